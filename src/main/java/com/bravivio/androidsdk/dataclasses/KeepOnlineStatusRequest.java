/*
 * Wraps the access token sent with a keep-online status request.
 */
package com.bravivio.androidsdk.dataclasses;

public class KeepOnlineStatusRequest {
    public String accessToken;

    public KeepOnlineStatusRequest(String accessToken) {
        this.accessToken = accessToken;
    }
}
