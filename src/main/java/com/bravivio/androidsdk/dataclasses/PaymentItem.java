/*
 * One product in a purchase: title, product id, price, quantity, extra and description. The
 * constructor sets all of them at once, without checks.
 */
package com.bravivio.androidsdk.dataclasses;

public class PaymentItem {
    public String title;
    public String productId;
    public int price;
    public int quantity;
    public String extra;
    public String description;

    public PaymentItem(String title, String productId, int price, int quantity, String extra, String description) {
        this.title = title;
        this.productId = productId;
        this.price = price;
        this.quantity = quantity;
        this.extra = extra;
        this.description = description;
    }
}
