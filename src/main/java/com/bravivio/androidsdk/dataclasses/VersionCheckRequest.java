package com.bravivio.androidsdk.dataclasses;

import android.content.Context;

import com.bravivio.androidsdk.JGGSDK;

/**
 * What the server judges the version by: the game's package and the SDK version.
 */
public class VersionCheckRequest {
    public String packageName;
    public String sdkVersion;

    public VersionCheckRequest(Context context) {
        packageName = context.getPackageName();
        sdkVersion = JGGSDK.getVersionCode();
    }
}
