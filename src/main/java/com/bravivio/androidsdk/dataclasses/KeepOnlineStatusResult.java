/*
 * Holds the server's online flag; debugString formats it for logs.
 */
package com.bravivio.androidsdk.dataclasses;

public class KeepOnlineStatusResult {
    public boolean online;

    public String debugString() {
        return "KeepOnlineStatusResult online=" + online;
    }
}
