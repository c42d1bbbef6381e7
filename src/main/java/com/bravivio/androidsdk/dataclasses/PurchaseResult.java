/*
 * Holds the transaction id and status that a purchase returns.
 */
package com.bravivio.androidsdk.dataclasses;

public class PurchaseResult {
    public String transactionId;
    public String status;
}
