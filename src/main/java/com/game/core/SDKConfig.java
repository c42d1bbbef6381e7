/*
 * Fetches a remote config on a pool thread and passes its "log_urls" array to a callback. A host
 * list and log file name come from the last saved download, or else from the asset
 * "sdk_config.txt". Each host is tried in order, and the first non-blank body is saved to shared
 * preferences before being parsed. That saved body is read again on the next call for
 * "sdk_config_urls" and "log_file". If no host answers, or the body is not JSON, the call sleeps
 * one second and submits itself again.
 */
package com.game.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.cocos2dx.lua.Tools;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SDKConfig {
    private static final String PREFS_SDK_CONFIGS = "sdk_configs";
    private final static String PREFS_FILE = "sdk_configs.xml";

    /**
     * Created lazily; getInstance is synchronized, so concurrent first calls still share one
     * instance.
     */
    private static SDKConfig instance;

    public static synchronized SDKConfig getInstance() {
        if (instance == null) {
            instance = new SDKConfig();
        }
        return instance;
    }


    /**
     * Runs on the pool thread, not the UI thread; the array is null when the downloaded JSON has
     * no "log_urls" array.
     */
    public interface Callback {
        void onResult(JSONArray urls);
    }

    public void getLoginDomains(Context context, Callback callback) {
        ThreadPoolUtil.submitTask(() -> {
            SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
            String sdkConfigStr = sharedPreferences.getString(PREFS_SDK_CONFIGS, null);
            boolean sdkConfigInSp = !Tools.isTrimEmpty(sdkConfigStr);

            JSONArray sdkConfigUrls = null;
            String logFile = "";
            // A saved body that is not JSON throws here, is only printed, and leads to the asset
            // fallback below.
            if (sdkConfigInSp) {
                try {
                    JSONObject configJSON = new JSONObject(sdkConfigStr);
                    Log.i(TAG, "read sdk config from sharedpref");

                    sdkConfigUrls = configJSON.optJSONArray("sdk_config_urls");
                    logFile = configJSON.optString("log_file");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // If either value is missing, both are taken from the asset, so a saved host list is
            // never paired with an asset file name.
            if (sdkConfigUrls == null || Tools.isTrimEmpty(logFile)) {
                JSONObject configJSON = Tools.readJsonFromAssets(context, "sdk_config.txt");
                if (configJSON == null) {
                    // A missing or unreadable asset ends the task without calling the callback.
                    return;
                }
                Log.i(TAG, "read sdk config from asset");
                sdkConfigUrls = configJSON.optJSONArray("sdk_config_urls");
                logFile = configJSON.optString("log_file");
            }

            if (sdkConfigUrls == null || sdkConfigUrls.length() == 0 || Tools.isTrimEmpty(logFile)) {
               Log.e(TAG, "sdkConfigUrls or logFile is empty");
               return;
            }

            String configContent = null;
            // Blank entries are skipped, and the loop stops at the first host that returns a
            // non-blank body.
            for (int i = 0; i < sdkConfigUrls.length(); i++) {
                String sdkConfigUrl = sdkConfigUrls.optString(i);

                if (!Tools.isTrimEmpty(sdkConfigUrl)) {
                    String content = downloadSDKConfigContent(sdkConfigUrl, logFile);

                    if (!Tools.isTrimEmpty(content)) {
                        configContent = content;
                        break;
                    } else {
                        Log.e(TAG, String.format("sdkConfigUrl is not reachable now: %s", sdkConfigUrl));
                    }
                }
            }
            if (Tools.isTrimEmpty(configContent)) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                // This submits a fresh task to the pool and ends the current one, so retries
                // repeat until some host answers.
                getLoginDomains(context, callback);
                return;
            }

            // The body is stored before it is parsed, so a non-JSON body is also saved and will
            // fail the parse at the top of the next call.
            sharedPreferences.edit().putString(PREFS_SDK_CONFIGS, configContent).apply();

            try {
                JSONObject sdkConfigJSON = new JSONObject(configContent);
                callback.onResult(sdkConfigJSON.optJSONArray("log_urls"));
            } catch (JSONException e) {
                // A body that is not JSON, such as a sign-in page of the network, counts as no
                // answer: wait one second and start over, as above.
                e.printStackTrace();
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException interrupted) {
                    throw new RuntimeException(interrupted);
                }
                getLoginDomains(context, callback);
            }

        });
    }

    private static final String TAG = "game_log";

    private String downloadSDKConfigContent(String sdkConfigHost, String logFileName) {
        // A new client is built for every host, with a 5 second connect timeout and a 3 second
        // read timeout. This limits how long one dead host holds up the loop.
        OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(3, TimeUnit.SECONDS)
                .build();

        // The current time in seconds is appended as "t", so the URL changes each second, as in
        // host + "/logfiles/" + file + "?t=1000".
        long t = System.currentTimeMillis() / 1000;
        String url = String.format("%s/logfiles/%s?t=%d", sdkConfigHost, logFileName, t);
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();

        try {
            Response response = okHttpClient.newCall(request).execute();
            final Headers headers = response.headers();
            // Every response header is printed to standard output.
            for (int i = 0; i < headers.size(); i++) {
                System.out.println(headers.name(i) + ": " + headers.value(i));
            }

            // Only 2xx responses return a body; the response is closed on both paths.
            if (response.isSuccessful()) {
                String body = response.body().string();
                response.close();
                return body;
            }

            Log.e(TAG, String.format("ERROR: '%s' is not reachable, code %d, message %s", url, response.code(), response.message()));

            response.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returns "" after a non-2xx response or any exception, which the caller's blank check
        // treats as an unreachable host.
        return "";
    }

}
