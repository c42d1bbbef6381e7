/*
 * Tests the game-side glue in GameSdkActivity, GameHelper and SDKConfig against the local server:
 * init from the activity's meta-data, handing the login session to Lua through GameHelper's
 * recorded calls, parsing of the '#'-separated pay string and its price conversion, account
 * switching, and SDKConfig's fallback across cached config hosts. GameHelper.calls is cleared
 * before each game starts, so the recorded calls count from that start. Login and pay go through
 * the same page and transaction flow as the SDK's own tests.
 */
package com.game;

import static com.bravivio.androidsdk.SdkTestSupport.answer;
import static com.bravivio.androidsdk.SdkTestSupport.idle;
import static com.bravivio.androidsdk.SdkTestSupport.openedPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import app.network.ServerUrls;

import com.bravivio.androidsdk.Environment;
import com.bravivio.androidsdk.JGGSDK;
import com.bravivio.androidsdk.SdkTestSupport;
import com.bravivio.androidsdk.dataclasses.Session;
import com.game.core.GameHelper;
import com.game.core.SDKConfig;
import com.game.sdk.GameSdkActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import sdk.common.data.prefs.PrefsUtil;
import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class GameSdkTest {
    private SdkServer server;
    private GameSdkActivity game;

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.setUp();
        // Cleared before the game starts, so that any call the start records stays in the list.
        GameHelper.calls.clear();
        game = SdkTestSupport.startGame();
    }

    private void login() {
        game.login();
        idle();
        answer(openedPage(game), server.signIn("hero"));
        idle();
    }

    /**
     * Pays with a '#'-separated string and returns the request that the server stored for the new
     * transaction.
     */
    private JsonObject paid(String payment) throws Exception {
        int before = server.transactions.size();
        // The click time is set 10 seconds back, so the one-second guard does not drop this
        // payment.
        SdkTestSupport.set("clickTimer", System.currentTimeMillis() - 10000);
        game.pay(payment);
        idle();
        assertEquals(before + 1, server.transactions.size());
        // Picks the transaction whose id sorts last as a string, taken as the one just made.
        return server.transactions.values().stream()
                .max((a, b) -> a.get("transactionId").getAsString().compareTo(b.get("transactionId").getAsString()))
                .get().getAsJsonObject("request");
    }

    @Test
    public void theStartInitsTheSdkWithTheMetaData() {
        assertEquals("1001", JGGSDK.gameId);
        // The attribution id given as -1 is stored as "0".
        assertEquals("-1 becomes 0", "0", JGGSDK.attributionId);
        assertEquals(game, JGGSDK.mActivity);
        // The SDK is already initialized by the activity, so this second init changes no values.
        JGGSDK.init("2002", "7", Environment.PRODUCTION, game);
        assertEquals("a second init only logs", "1001", JGGSDK.gameId);
    }

    @Test
    public void loginHandsTheSessionToLuaAndAFailureShowsAToast() throws Exception {
        login();
        Session session = PrefsUtil.getSession(game);
        // The Lua callback gets status 1 and the user id, then "#hero", then three empty
        // '#'-separated fields.
        assertEquals("sdkBackLogin(1, " + session.userId + "#hero###)", GameHelper.calls.get(0));

        try (ServerSocket socket = new ServerSocket(0)) {
            ServerUrls.prodApiHost = "localhost:" + socket.getLocalPort();
        }
        // With the API host on a closed port, login fails, and the game shows a toast that starts
        // with the 500 status in brackets.
        game.login();
        idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("[500] "));
    }

    @Test
    public void payConvertsThePriceAndPassesTheCallbackUrl() throws Exception {
        // The fifth field, 700, is sent as a price of 5000, and the seventh becomes the callback
        // URL; the third field is the product id.
        JsonObject request = paid("O1#Gems#GEMS_100#100 gems#700#role-1#https://game.example/notify#extra");
        assertEquals("https://game.example/notify", request.get("callbackUrl").getAsString());
        JsonObject item = request.getAsJsonArray("products").get(0).getAsJsonObject();
        assertEquals(5000, item.get("price").getAsInt());
        assertEquals("GEMS_100", item.get("productId").getAsString());

        // A price of 13 in the string is sent as 51.
        JsonObject cheap = paid("O2#Stone#STONE#a stone#13#role-1#https://game.example/notify#extra");
        assertEquals(51, cheap.getAsJsonArray("products").get(0).getAsJsonObject().get("price").getAsInt());
    }

    @Test
    public void switchAccountLogsOutAndTellsLua() {
        login();
        assertTrue(game.isSwitchAccount());
        // Switching logs out, clears the stored session, and tells Lua with status 0 and an empty
        // argument.
        game.switchAccount();
        assertNull(PrefsUtil.getSession(game));
        assertEquals("sdkBackSwitchAccount(0, )", GameHelper.calls.get(GameHelper.calls.size() - 1));
    }

    @Test
    public void loginDomainsComeFromTheFirstConfigHostThatAnswers() throws Exception {
        HttpServer local = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String served = "{\"log_urls\":[\"https://log.example/a\"]}";
        String portal = "<html>sign in to the network</html>";
        AtomicInteger calls = new AtomicInteger();
        // The first request gets an HTML page with status 200, and every later one gets the JSON
        // config.
        local.createContext("/logfiles/log_config.json", exchange -> {
            byte[] body = (calls.getAndIncrement() == 0 ? portal : served).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        local.start();
        SharedPreferences prefs = game.getSharedPreferences("sdk_configs.xml", Context.MODE_PRIVATE);
        JsonObject cached = new JsonObject();
        try (ServerSocket socket = new ServerSocket(0)) {
            // The socket closes when this block ends, before the call below, so the first URL is a
            // refused port; the second has no handler on the local server; the third reaches the
            // handler.
            String base = "http://localhost:" + local.getAddress().getPort();
            cached.add("sdk_config_urls", new Gson().toJsonTree(new String[] {
                "http://localhost:" + socket.getLocalPort(), base + "/missing", base}));
            cached.addProperty("log_file", "log_config.json");
            prefs.edit().putString("sdk_configs", cached.toString()).commit();
        }
        CompletableFuture<JSONArray> urls = new CompletableFuture<>();
        // getLoginDomains answers on another thread, so the future waits for the first log URL it
        // reports.
        SDKConfig.getInstance().getLoginDomains(game, urls::complete);
        try {
            // The first answer is a page, not JSON: it is cached, and the call starts over a
            // second later. The config goes back into the cache so that the retry reaches the host.
            for (int i = 0; i < 2000 && !portal.equals(prefs.getString("sdk_configs", null)); i++) {
                Thread.sleep(10);
            }
            // Restores the cached host list, so that the retry a second later reaches the local
            // server again and gets the JSON.
            prefs.edit().putString("sdk_configs", cached.toString()).commit();
            assertEquals("https://log.example/a", urls.get(20, TimeUnit.SECONDS).getString(0));
            // The JSON that finally answered replaces the cached config.
            assertEquals(served, game.getSharedPreferences("sdk_configs.xml", Context.MODE_PRIVATE)
                    .getString("sdk_configs", null));
        } finally {
            local.stop(0);
        }
    }
}
