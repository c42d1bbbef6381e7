/*
 * Drives the SDK's public calls from a Robolectric game activity against the local server: login
 * and session storage, the update check, logout, purchase and credit pages, the click guard, the
 * config and keep-online polls, and link handling. A web page's part is played by building the
 * WebViewActivity that the SDK started and handing its WebViewClient a jggsdk: link that carries
 * the server's JSON. The private statics of JGGSDK, such as the poll handler, its runnables and
 * the click timer, are read and written by reflection. The tests therefore depend on those exact
 * field names.
 */
package com.bravivio.androidsdk;

import static com.bravivio.androidsdk.SdkTestSupport.answer;
import static com.bravivio.androidsdk.SdkTestSupport.idle;
import static com.bravivio.androidsdk.SdkTestSupport.loadedUrl;
import static com.bravivio.androidsdk.SdkTestSupport.openedPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;

import app.network.ServerUrls;
import app.payment.ExternalLinkWebViewClient;
import app.payment.overlay.FloatBallController;

import com.bravivio.androidsdk.dataclasses.PaymentItem;
import com.bravivio.androidsdk.dataclasses.PurchaseRequest;
import com.bravivio.androidsdk.dataclasses.PurchaseResult;
import com.bravivio.androidsdk.dataclasses.Session;
import com.bravivio.androidsdk.networking.results.JGGError;
import com.game.sdk.GameSdkActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sdk.common.data.prefs.PrefsUtil;
import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class SdkFlowTest {
    private SdkServer server;
    private GameSdkActivity game;
    /**
     * Each list collects what the SDK delivers to one of the listeners passed in, so a count
     * checks how often a listener fired.
     */
    private final List<Session> sessions = new ArrayList<>();
    private final List<PurchaseResult> purchases = new ArrayList<>();
    private final List<JGGError> errors = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.setUp();
        game = SdkTestSupport.startGame();
    }

    /**
     * Reads a private static field of JGGSDK; the null receiver works only because the field is
     * static.
     */
    private static Object field(String name) throws Exception {
        Field field = JGGSDK.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /**
     * Reports whether the named JGGSDK runnable is still waiting on the SDK's timePostHandler,
     * which is how the polls reschedule themselves.
     */
    private static boolean scheduled(String runnable) throws Exception {
        return ((Handler) field("timePostHandler")).hasCallbacks((Runnable) field(runnable));
    }

    /**
     * Logs in through the page flow: the SDK opens the login page, the page answers with the
     * server's session for "hero", and idle lets the SDK act on it.
     */
    private WebViewActivity login() {
        JGGSDK.login(sessions::add, errors::add, game);
        idle();
        WebViewActivity page = openedPage(game);
        answer(page, server.signIn("hero"));
        idle();
        return page;
    }

    /**
     * A request with one product priced 5000, which each purchase and credit test sends.
     */
    private static PurchaseRequest request() {
        PurchaseRequest request = new PurchaseRequest();
        request.callbackUrl = "https://game.example/notify";
        request.products.add(new PaymentItem("Gems", "GEMS_100", 5000, 1, "extra", "100 gems"));
        return request;
    }

    private String startedTransaction() {
        String url = loadedUrl(openedPage(game));
        // 15 is the length of "&transactionId=", so the substring is everything after it to the
        // end of the URL.
        return url.substring(url.indexOf("&transactionId=") + 15);
    }

    @Test
    public void loginStoresTheSessionOnceAndStartsBothPolls() throws Exception {
        JGGSDK.login(sessions::add, errors::add, game);
        idle();
        WebViewActivity page = openedPage(game);
        // With no stored session, the login page URL carries only the game and attribution ids.
        assertEquals("https://" + server.host() + "/login/?gameId=1001&attributionId=0", loadedUrl(page));
        String session = server.signIn("hero");
        // The page answers twice with the same session, but only one Session reaches the listener.
        answer(page, session);
        answer(page, session);
        idle();

        assertEquals(1, sessions.size());
        assertEquals("hero", sessions.get(0).nickname);
        assertTrue(page.isFinishing());
        assertEquals(sessions.get(0).accessToken, PrefsUtil.getSession(game).accessToken);
        // The config request that login starts is answered by the time of the idle above, and that
        // answer turns the ball on.
        assertTrue("the config answer shows the ball", JGGSDK.isShowFloatBall());
        assertTrue(scheduled("configRunnable"));
        assertTrue(scheduled("checkATRunnable"));

        // A second login finds the stored session and adds its access token to the login page URL.
        JGGSDK.login(sessions::add, errors::add, game);
        idle();
        assertTrue(loadedUrl(openedPage(game)).endsWith("&accessToken=" + sessions.get(0).accessToken));
    }

    @Test
    public void aRequiredUpdateOpensTheUpdateUrlAndAFailedCheckReachesTheFailureListener() throws Exception {
        // 2.0 is above the SDK's 1.1.5, so login opens the update URL in a view intent and
        // finishes the game activity instead of opening a login page.
        server.minimumSdkVersion = "2.0";
        JGGSDK.login(sessions::add, errors::add, game);
        idle();
        Intent update = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, update.getAction());
        assertTrue(update.getDataString().contains("/update/?package="));
        assertTrue(game.isFinishing());

        // With the API host on a closed port, the version check fails, and the failure reaches the
        // login's failure listener as 500 with no session delivered.
        try (ServerSocket socket = new ServerSocket(0)) {
            ServerUrls.prodApiHost = "localhost:" + socket.getLocalPort();
        }
        JGGSDK.login(sessions::add, errors::add, game);
        idle();
        assertEquals(500, errors.get(0).statusCode);
        assertTrue(sessions.isEmpty());
    }

    @Test
    public void logoutStopsBothPollsAndClearsTheStorage() throws Exception {
        // Both poll requests are sent before logout; their answers only arrive at the idle after
        // logout, which must not schedule either poll again.
        login();
        ((Runnable) field("configRunnable")).run();
        ((Runnable) field("checkATRunnable")).run();
        JGGSDK.logout(game);
        assertNull(PrefsUtil.getSession(game));
        assertTrue(game.getSharedPreferences("JGG_SDK_STORAGE", Context.MODE_PRIVATE).getAll().isEmpty());
        idle();
        assertFalse("answers to polls sent before logout", scheduled("configRunnable"));
        assertFalse(scheduled("checkATRunnable"));
    }

    @Test
    public void aPurchaseOpensTheConfirmPageAndDeliversItsResultOnce() throws Exception {
        login();
        String token = sessions.get(0).accessToken;
        JGGSDK.makePurchase(request(), purchases::add, errors::add, game);
        idle();
        WebViewActivity page = openedPage(game);
        String url = loadedUrl(page);
        assertTrue(url, url.startsWith("https://" + server.host() + "/confirm-purchase/?gameId=1001&attributionId=0&accessToken="
                + token + "&transactionId=T"));
        // Skips the 15 characters of "&transactionId=" to read the id that the SDK created for
        // this page.
        String transactionId = url.substring(url.indexOf("&transactionId=") + 15);
        String result = server.confirmPurchase(transactionId);
        // Answering with the server's result for the confirmed transaction delivers one Paid
        // result and closes the page.
        answer(page, result);
        assertEquals(1, purchases.size());
        assertTrue(page.isFinishing());
        assertEquals("Paid", purchases.get(0).status);
        assertEquals("/transaction/create", server.transactions.get(transactionId).get("path").getAsString());
    }

    @Test
    public void theGuardDropsCallsWithinOneSecondOrTwentyWhileARewardIsKept() throws Exception {
        // The second call comes within a second of the first, so only one transaction reaches the
        // server.
        JGGSDK.makePurchase(request(), purchases::add, errors::add, game);
        JGGSDK.makePurchase(request(), purchases::add, errors::add, game);
        idle();
        assertEquals("the second call is dropped", 1, server.transactions.size());

        // Moving the click time 1.5 seconds back clears the one-second window, and rewardNext
        // makes the server answer this credit with a reward.
        SdkTestSupport.set("clickTimer", System.currentTimeMillis() - 1500);
        server.rewardNext = true;
        JGGSDK.makeCredit(request(), purchases::add, errors::add, game, false);
        idle();
        assertEquals(2, server.transactions.size());
        // Takes the first purchase's page off the queue, so that the null that follows is about
        // the credit alone.
        shadowOf(game).getNextStartedActivity();
        assertNull("Rewarded opens no page", shadowOf(game).getNextStartedActivity());

        // Five seconds later a purchase is still dropped while the reward's transaction id is
        // kept; at 21 seconds, past the twenty-second window, it goes through and a third
        // transaction is made.
        SdkTestSupport.set("clickTimer", System.currentTimeMillis() - 5000);
        JGGSDK.makePurchase(request(), purchases::add, errors::add, game);
        idle();
        assertEquals("dropped while the reward id is kept", 2, server.transactions.size());
        SdkTestSupport.set("clickTimer", System.currentTimeMillis() - 21000);
        JGGSDK.makePurchase(request(), purchases::add, errors::add, game);
        idle();
        assertEquals(3, server.transactions.size());
    }

    @Test
    public void aCreditOpensTheConfirmOrTheSdkCallbackPage() throws Exception {
        // Without a login, the confirm page URL has no access token, and the transaction id
        // follows the attribution id directly.
        JGGSDK.makeCredit(request(), purchases::add, errors::add, game, false);
        idle();
        WebViewActivity page = openedPage(game);
        assertTrue(loadedUrl(page).startsWith("https://" + server.host() + "/confirm-purchase/?gameId=1001&attributionId=0&transactionId=T"));

        SdkTestSupport.set("clickTimer", System.currentTimeMillis() - 1500);
        // With the last argument true, the SDK opens the sdk-callback page with showReturnBtn=1
        // and creates the transaction through the createZ path.
        JGGSDK.makeCredit(request(), purchases::add, errors::add, game, true);
        idle();
        page = openedPage(game);
        String url = loadedUrl(page);
        assertTrue(url, url.startsWith("https://" + server.host() + "/sdk-callback/?gameId=1001&attributionId=0&transactionId=T"));
        assertTrue(url.endsWith("&showReturnBtn=1"));
        // The id lies between "&transactionId=" (15 characters) and "&showReturnBtn".
        String transactionId = url.substring(url.indexOf("&transactionId=") + 15, url.indexOf("&showReturnBtn"));
        answer(page, server.confirmPurchase(transactionId));
        assertEquals(1, purchases.size());
        assertEquals("/transaction/createZ", server.transactions.get(transactionId).get("path").getAsString());
    }

    @Test
    public void theConfigPollAppliesEachAnswerAndReschedules() throws Exception {
        // Edits the config that the server answers with for game 1001, so that the poll below
        // applies these values.
        JsonObject config = server.config("1001");
        config.getAsJsonObject("showSdkBtn").addProperty("android", false);
        JsonArray isShow = config.getAsJsonArray("isShow");
        isShow.set(0, new JsonPrimitive(0));
        isShow.set(3, new JsonPrimitive(0));
        config.addProperty("chatMessage", 3);
        config.addProperty("noticeMessage", 1);
        config.addProperty("chatSleep", 45);
        config.getAsJsonObject("customerService").addProperty("customerType", 2);
        // The ball is shown first, so that its hiding can only come from the answer's android flag
        // being false.
        JGGSDK.showFloatBall();
        // Runs one config request with a token that the server issued and waits for its answer.
        SdkTestSupport.pollConfig(server.signIn("hero"));

        FloatBallController controller = FloatBallController.Holder.INSTANCE;
        View panel = controller.floatMenu.menuLayout.rightView;
        assertFalse(JGGSDK.isShowFloatBall());
        assertEquals(View.GONE, panel.findViewById(R.id.support_item).getVisibility());
        assertEquals(View.GONE, panel.findViewById(R.id.chat_item).getVisibility());
        // Only the notice count is expected to turn on its dot, and that one dot is enough to
        // light the ball's red dot.
        assertEquals(View.VISIBLE, panel.findViewById(R.id.notice_red_dot).getVisibility());
        assertTrue("the notice dot alone lights the ball", controller.floatBall.showRedDot);
        assertEquals(2, JGGSDK.customerType);
        assertEquals(config.getAsJsonObject("apkDownload").get("url").getAsString(), JGGSDK.downloadUrl);
        // The chatSleep of 45 seconds becomes a 45000 ms poll delay, taking over from the 30000
        // that setUp restores.
        assertEquals(45000L, field("configDelayMillis"));
        assertTrue(scheduled("configRunnable"));

        // An unknown token makes the next request fail; the pending run is removed first, so the
        // check below sees only what the failing run schedules.
        SdkTestSupport.set("_accessToken", "unknown");
        ((Handler) field("timePostHandler")).removeCallbacks((Runnable) field("configRunnable"));
        ((Runnable) field("configRunnable")).run();
        idle();
        assertTrue("a failure reschedules too", scheduled("configRunnable"));
    }

    @Test
    public void theKeepOnlineCheckReschedulesAndA401EndsTheProcess() throws Exception {
        Runnable check = (Runnable) field("checkATRunnable");
        // With a token the server issued, a check succeeds and schedules the next one.
        SdkTestSupport.set("_accessToken", JsonParser.parseString(server.signIn("hero")).getAsJsonObject()
                .get("accessToken").getAsString());
        check.run();
        idle();
        assertTrue(scheduled("checkATRunnable"));

        // Kept, so that the 401 case below reaches the real server after the closed-port case.
        String host = ServerUrls.prodApiHost;
        try (ServerSocket socket = new ServerSocket(0)) {
            ServerUrls.prodApiHost = "localhost:" + socket.getLocalPort();
        }
        ((Handler) field("timePostHandler")).removeCallbacks(check);
        check.run();
        idle();
        assertTrue("a failed connection reschedules", scheduled("checkATRunnable"));

        ServerUrls.prodApiHost = host;
        SdkTestSupport.set("_accessToken", "unknown");
        SecurityManager previous = System.getSecurityManager();
        // This manager allows everything but exit, which it turns into an exception carrying the
        // status, so the SDK's exit on a 401 does not end the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            check.run();
            idle();
            fail("a 401 ends the process");
        } catch (Throwable ended) {
            while (ended.getCause() != null) {
                ended = ended.getCause();
            }
            assertEquals("exit 0", ended.getMessage());
        } finally {
            // The earlier manager is put back even when the assertion fails, so later tests can
            // exit normally again.
            System.setSecurityManager(previous);
        }
        // The check that ended the process did not schedule another.
        assertFalse(scheduled("checkATRunnable"));
    }

    @Test
    public void linksOpenInAppOrOutsideAndNeverBeforeInitOrWhenEmpty() throws Exception {
        // An empty link and a null link start no activity.
        JGGSDK.openLinkInApp("");
        JGGSDK.openLinkOutApp(null);
        assertNull(shadowOf(game).getNextStartedActivity());
        JGGSDK.openLinkInApp("https://example.com/page");
        assertEquals("https://example.com/page", shadowOf(game).getNextStartedActivity().getStringExtra("uri"));
        JGGSDK.openLinkOutApp("https://example.com/out");
        assertEquals(Intent.ACTION_VIEW, shadowOf(game).getNextStartedActivity().getAction());

        // Customer support needs a config answer first; afterwards it opens a WebViewActivity with
        // the game's support URL.
        SdkTestSupport.pollConfig(server.signIn("hero"));
        JGGSDK.showCustomerSupport(game);
        Intent support = shadowOf(game).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), support.getComponent().getClassName());
        assertTrue(support.getStringExtra("uri").endsWith("/game-support/?gameId=1001"));
        assertEquals("1.1.5", JGGSDK.getVersionCode());
    }

    @Test
    public void linksBeforeInitAreIgnored() throws Exception {
        // Calling setUp again clears initialized and the SDK's activity, so no link has an
        // activity to start from; the check is made on the application.
        SdkTestSupport.setUp();
        JGGSDK.openLinkInApp("https://example.com/page");
        JGGSDK.openLinkOutApp("https://example.com/out");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void pageLinksAnswerTheSdkGoToTheBrowserOrStayInTheWebView() {
        List<String> answers = new ArrayList<>();
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("uri", "https://example.com/")).setup().get();
        WebView view = page.webView;
        ExternalLinkWebViewClient client = new ExternalLinkWebViewClient(page, answers::add);

        // An .apk link is sent to the browser in a view intent and not loaded in the page.
        assertTrue(client.shouldOverrideUrlLoading(view, "https://example.com/file.apk"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(page).getNextStartedActivity().getAction());
        assertFalse(client.shouldOverrideUrlLoading(view, "https://example.com/next"));
        // While Robolectric resolves any intent, the market: link is handed off and the client
        // returns true.
        assertTrue("an app takes it", client.shouldOverrideUrlLoading(view, "market://details?id=game"));
        shadowOf(page).getNextStartedActivity();
        // With activity checks on, only activities that are declared resolve, so no app takes the
        // market: link and it stays in the WebView.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertFalse("no app takes it", client.shouldOverrideUrlLoading(view, "market://details?id=game"));
        // A jggsdk: link passes its JSON after the prefix to the listener and finishes the page.
        assertTrue(client.shouldOverrideUrlLoading(view, "jggsdk:{\"ok\":1}"));
        assertEquals("{\"ok\":1}", answers.get(0));
        assertTrue(page.isFinishing());
    }
}
