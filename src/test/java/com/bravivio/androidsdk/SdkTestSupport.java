package com.bravivio.androidsdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.webkit.WebView;

import app.network.ServerUrls;
import app.payment.overlay.FloatBallController;

import com.game.sdk.GameSdkActivity;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemClock;

import sdkserver.SdkServer;

/** Shared by the tests: one stand-in server, and the SDK's static state set back before each test. */
public final class SdkTestSupport {
    public static SdkServer server;

    private SdkTestSupport() {
    }

    /** Starts the server once, points the SDK at it and sets the SDK's statics back. */
    public static SdkServer setUp() throws Exception {
        if (server == null) {
            server = new SdkServer().start();
            server.trustForThisRun();
        }
        ServerUrls.prodApiHost = server.host();
        ServerUrls.prodBaseHost = server.host();
        server.minimumSdkVersion = "1.0.0";
        server.configs.clear();
        server.transactions.clear();
        server.rewardNext = false;
        // background work runs in execute(); its result comes with the next idle()
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        set("initialized", false);
        set("clickTimer", System.currentTimeMillis() - 10000);
        set("rewardTransactionId", "");
        set("configDelayMillis", 30 * 1000L);
        set("customerServiceInApp", false);
        set("_accessToken", null);
        JGGSDK.mActivity = null;
        FloatBallController controller = FloatBallController.Holder.INSTANCE;
        controller.attached = false;
        controller.activity = null;
        controller.clickListener = null;
        return server;
    }

    public static void set(String field, Object value) throws Exception {
        Field f = JGGSDK.class.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** One round of the SDK's config poll for a session that the server issued. */
    public static void pollConfig(String sessionJson) throws Exception {
        set("_accessToken", JsonParser.parseString(sessionJson).getAsJsonObject().get("accessToken").getAsString());
        Method getConfig = JGGSDK.class.getDeclaredMethod("getConfig");
        getConfig.setAccessible(true);
        getConfig.invoke(null);
        idle();
    }

    public static GameSdkActivity startGame() {
        return Robolectric.buildActivity(GameSdkActivity.class).setup().get();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets animations run: the clock moves on a frame at a time, and what is due runs. */
    public static void frames(int count) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < count; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            for (int k = 0; k < 8; k++) {
                Duration next = looper.getNextScheduledTaskTime();
                if (next.isZero() || next.toMillis() > SystemClock.uptimeMillis()) {
                    break;
                }
                looper.runOneTask();
            }
        }
    }

    /** Opens the WebViewActivity that the given activity started last. */
    public static WebViewActivity openedPage(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    public static String loadedUrl(WebViewActivity page) {
        return shadowOf(page.webView).getLastLoadedUrl();
    }

    /** The page's part: its jggsdk: link with the given JSON. */
    public static void answer(WebViewActivity page, String json) {
        WebView view = page.webView;
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "jggsdk:" + json);
    }
}
