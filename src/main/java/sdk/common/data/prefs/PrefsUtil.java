package sdk.common.data.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;

import app.ui.touch.EditorApplyMethod;

import com.bravivio.androidsdk.dataclasses.Session;
import com.google.gson.Gson;

/**
 * The SDK's values, kept in the preferences file JGG_SDK_STORAGE beside the cached session.
 */
public class PrefsUtil {
    public static final String FILE = "JGG_SDK_STORAGE";

    /** Opens the file once, so that its first read is already loaded. */
    public static void init(Context context) {
        prefs(context);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Reads the value of the default's type; the default when the key is absent. */
    public static Object getValue(Context context, String key, Object defaultValue) {
        SharedPreferences preferences = prefs(context);
        if (defaultValue instanceof Integer) {
            return preferences.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return preferences.getBoolean(key, (Boolean) defaultValue);
        }
        return preferences.getString(key, (String) defaultValue);
    }

    public static void putValue(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply where the platform has it, else commit
        try {
            if (EditorApplyMethod.applyMethod != null) {
                EditorApplyMethod.applyMethod.invoke(editor);
                return;
            }
        } catch (ReflectiveOperationException e) {
            // falls back to commit
        }
        editor.commit();
    }

    /** The session that login stored under CACHED_JGG_TOKEN, null when none. */
    public static Session getSession(Context context) {
        String json = prefs(context).getString("CACHED_JGG_TOKEN", null);
        return json == null ? null : new Gson().fromJson(json, Session.class);
    }

    /**
     * An overlay window inside the activity. Only a focusable window gets the Back key.
     */
    public static WindowManager.LayoutParams getLayoutParams(Context context, boolean backKeyEnabled) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        params.format = PixelFormat.RGBA_8888;
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        if (!backKeyEnabled) {
            params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }
        return params;
    }
}
