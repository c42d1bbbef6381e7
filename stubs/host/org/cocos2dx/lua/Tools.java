package org.cocos2dx.lua;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the game's own helper class, which is not part of this project: the few helpers
 * that the SDK glue calls.
 */
public class Tools {

    public static boolean isTrimEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }

    /** The asset's text as JSON, null when it is missing or no JSON object. */
    public static JSONObject readJsonFromAssets(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    public static String getStringMetaData(Context context, String key) {
        Object value = metaData(context).get(key);
        return value == null ? null : String.valueOf(value);
    }

    /** -1 when the key is absent. */
    public static int getIntMetaData(Context context, String key) {
        return metaData(context).getInt(key, -1);
    }

    /** The activity's meta-data for an Activity, else the application's. */
    private static Bundle metaData(Context context) {
        Bundle metaData = null;
        try {
            PackageManager pm = context.getPackageManager();
            if (context instanceof Activity) {
                metaData = pm.getActivityInfo(((Activity) context).getComponentName(), PackageManager.GET_META_DATA).metaData;
            } else {
                metaData = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // no meta-data
        }
        return metaData == null ? new Bundle() : metaData;
    }
}
