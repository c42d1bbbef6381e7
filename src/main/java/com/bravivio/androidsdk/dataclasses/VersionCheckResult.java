/*
 * Whether the server requires an update and its URL; debugString prints both.
 */
package com.bravivio.androidsdk.dataclasses;

public class VersionCheckResult {
    public boolean requireUpdate;
    public String updateUrl;

    public String debugString() {
        return "VersionCheckResult requireUpdate=" + requireUpdate + " updateUrl=" + updateUrl;
    }
}
