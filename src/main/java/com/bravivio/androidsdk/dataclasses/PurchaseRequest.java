/*
 * A callback URL plus products, which start as an empty mutable list.
 */
package com.bravivio.androidsdk.dataclasses;

import java.util.ArrayList;
import java.util.List;

public class PurchaseRequest {
    public String callbackUrl;
    public List<PaymentItem> products = new ArrayList<>();
}
