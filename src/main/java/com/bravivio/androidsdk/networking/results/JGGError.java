/*
 * An immutable error made of a status code and a message; debugString formats them as "JGGError
 * [code] message".
 */
package com.bravivio.androidsdk.networking.results;

public class JGGError {
    public final int statusCode;
    public final String message;

    public JGGError(int statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }

    public String debugString() {
        return "JGGError [" + statusCode + "] " + message;
    }
}
