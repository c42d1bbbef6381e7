/*
 * A signed-in user's access token, user id and nickname, parsed from JSON by PrefsUtil.getSession.
 */
package com.bravivio.androidsdk.dataclasses;

public class Session {
    public String accessToken;
    public String userId;
    public String nickname;
}
