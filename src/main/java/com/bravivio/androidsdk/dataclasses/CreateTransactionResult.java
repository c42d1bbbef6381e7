/*
 * Holds a created transaction's id and status; debugString formats both for logs.
 */
package com.bravivio.androidsdk.dataclasses;

public class CreateTransactionResult {
    public String status;
    public String transactionId;

    public String debugString() {
        return "CreateTransactionResult transactionId=" + transactionId + " status=" + status;
    }
}
