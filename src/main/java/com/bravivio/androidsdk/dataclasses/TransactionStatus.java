/*
 * Pairs a transaction id with its current status string.
 */
package com.bravivio.androidsdk.dataclasses;

public class TransactionStatus {
    public String transactionId;
    public String status;
}
