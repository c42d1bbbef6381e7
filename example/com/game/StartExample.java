/*
 * Drives the SDK end to end in one Robolectric test. It points both server hosts at a local
 * SdkServer, builds GameSdkActivity, then calls login, pay and switchAccount in that order, as the
 * game's Lua code would. After login and after pay, nextPage waits for the WebViewActivity the SDK
 * starts. answer then feeds that page a jggsdk: link carrying the server's JSON. step prints
 * progress and any new GameHelper.calls entries, which are the calls made back into Lua.
 */
package com.game;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import app.network.ServerUrls;

import com.bravivio.androidsdk.JGGSDK;
import com.bravivio.androidsdk.WebViewActivity;
import com.game.core.GameHelper;
import com.game.sdk.GameSdkActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sdkserver.SdkServer;

/**
 * The start: does the host's part. It starts the stand-in server, points the SDK at it, starts
 * GameSdkActivity under Robolectric and calls login, pay and switchAccount as the game's Lua code
 * would, playing the pages with what the stand-in issues.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    private GameSdkActivity game;
    /**
     * Index of the first GameHelper.calls entry not yet printed; step advances it.
     */
    private int luaCalls;

    @Test
    public void run() throws Exception {
        SdkServer server = new SdkServer().start();
        server.trustForThisRun();
        // Both hosts are set before the activity is built, so the SDK's requests from then on go
        // to the local server.
        ServerUrls.prodApiHost = server.host();
        ServerUrls.prodBaseHost = server.host();
        step("stand-in server on https://" + server.host());

        game = Robolectric.buildActivity(GameSdkActivity.class).setup().get();
        step("GameSdkActivity started: gameId=" + JGGSDK.gameId + ", attributionId=" + JGGSDK.attributionId);

        game.login();
        WebViewActivity login = nextPage();
        String session = server.signIn("hero");
        step("sign-in page answers " + session);
        answer(login, session);

        game.pay("O1001#Gems#GEMS_100#100 gems#700#role-1#https://game.example/notify#extra");
        WebViewActivity confirm = nextPage();
        String url = confirm.getIntent().getStringExtra("uri");
        // The id is everything after "&transactionId=", whose 15 characters are skipped, so it
        // must be the last URL parameter: "...&transactionId=T7" gives "T7".
        String transactionId = url.substring(url.indexOf("&transactionId=") + 15);
        step("server holds " + server.transactions.get(transactionId));
        answer(confirm, server.confirmPurchase(transactionId));
        step("payment page answered; the transaction is " + server.transactions.get(transactionId).get("status"));

        game.switchAccount();
        step("switched account");
        server.stop();
    }

    private void step(String text) {
        System.out.println("[start] " + text);
        while (luaCalls < GameHelper.calls.size()) {
            System.out.println("[start] call into Lua: " + GameHelper.calls.get(luaCalls++));
        }
    }

    /** Lets the SDK's server calls finish and opens the page that it started. */
    private WebViewActivity nextPage() throws InterruptedException {
        // Polls up to 1000 times, 10 ms apart. Each pass lets background calls finish and runs
        // queued main-looper work, until an activity start shows up.
        for (int i = 0; i < 1000 && shadowOf(game).peekNextStartedActivity() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent intent = shadowOf(game).getNextStartedActivity();
        step("page opened: " + intent.getStringExtra("uri"));
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    private void answer(WebViewActivity page, String json) {
        WebView view = page.webView;
        // Hands the link to the page's WebViewClient as if the page had navigated to it.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "jggsdk:" + json);
        step("page closed: " + page.isFinishing());
    }
}
