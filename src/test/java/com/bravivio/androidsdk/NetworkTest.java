/*
 * Tests the SDK's network calls against the local SdkServer, which SdkTestSupport.setUp starts
 * once and resets before each test: the version check, configs, keep-online, creating and
 * verifying transactions, error mapping, POST building and host probing. The success and failure
 * listeners append to one shared results list, so each check reads whatever arrived last. last()
 * runs the main looper first, because a task's answer only reaches its listener on the next idle.
 * Tests that point ServerUrls.prodApiHost at a closed port rely on the next setUp to point it
 * back.
 */
package com.bravivio.androidsdk;

import static com.bravivio.androidsdk.SdkTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.api.tasks.CreateTransactionFallbackRequest;
import app.api.tasks.CreateTransactionRequest;
import app.api.tasks.TransactionStatusTask;
import app.network.PostRequestBuilder;
import app.network.ServerUrls;

import com.bravivio.androidsdk.callbacks.ResultListener;
import com.bravivio.androidsdk.dataclasses.CreateTransactionResult;
import com.bravivio.androidsdk.dataclasses.GetSdkConfigsResult;
import com.bravivio.androidsdk.dataclasses.KeepOnlineStatusResult;
import com.bravivio.androidsdk.dataclasses.PaymentItem;
import com.bravivio.androidsdk.dataclasses.PurchaseRequest;
import com.bravivio.androidsdk.dataclasses.TransactionStatus;
import com.bravivio.androidsdk.dataclasses.VersionCheckResult;
import com.bravivio.androidsdk.networking.results.JGGError;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    private SdkServer server;
    private Context context;
    /**
     * Success results and JGGError failures land here in arrival order, so a cast on the read
     * shows which listener fired.
     */
    private final List<Object> results = new ArrayList<>();
    private final ResultListener<Object> ok = results::add;
    private final ResultListener<JGGError> failed = results::add;

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.setUp();
        context = RuntimeEnvironment.getApplication();
        // No game activity is started in these tests, so the game id that the chat link is checked
        // against is set directly.
        JGGSDK.gameId = "1001";
    }

    /**
     * ResultListener<Object> cannot be cast straight to ResultListener<T>; going through the
     * wildcard type lets one list-adding listener serve every result type. Erasure means no check
     * happens here, and the cast back happens where a result is read.
     */
    @SuppressWarnings("unchecked")
    private <T> ResultListener<T> ok() {
        return (ResultListener<T>) (ResultListener<?>) ok;
    }

    /**
     * If nothing has arrived after idling, results.get(-1) throws an IndexOutOfBoundsException and
     * the test fails there.
     */
    private Object last() {
        idle();
        return results.get(results.size() - 1);
    }

    /**
     * Signs in through the server so that the token is one the server issued and will accept.
     */
    private String token() {
        return JsonParser.parseString(server.signIn("hero")).getAsJsonObject().get("accessToken").getAsString();
    }

    @Test
    public void checkVersionAsksForAnUpdateBelowTheMinimum() {
        // setUp sets the minimum to "1.0.0", which the SDK's version (1.1.5, checked in
        // SdkFlowTest) meets.
        JGGSDK.checkVersion(context, ok(), failed);
        assertFalse(((VersionCheckResult) last()).requireUpdate);

        // 1.1.5 is below 1.2, so the check now asks for an update, and the update URL carries this
        // app's package name.
        server.minimumSdkVersion = "1.2";
        JGGSDK.checkVersion(context, ok(), failed);
        VersionCheckResult result = (VersionCheckResult) last();
        assertTrue(result.requireUpdate);
        assertTrue(result.updateUrl.contains(context.getPackageName()));
    }

    @Test
    public void sdkConfigsAnswerAnIssuedTokenAndRefuseOthersWithTheMessage() {
        JGGSDK.getSdkConfigs(token(), ok(), failed);
        GetSdkConfigsResult config = (GetSdkConfigsResult) last();
        assertTrue(config.showSdkBtn.android);
        assertEquals(7, config.isShow.length);
        assertTrue(config.chatLinks.url.contains("gameId=1001"));

        // A token the server never issued comes back as a 401 failure, with the server's message
        // passed through unchanged.
        JGGSDK.getSdkConfigs("unknown", ok(), failed);
        JGGError error = (JGGError) last();
        assertEquals(401, error.statusCode);
        assertEquals("Unknown access token", error.message);
    }

    @Test
    public void keepOnlineStatusIs200ForAnIssuedTokenAnd401Else() {
        JGGSDK.keepOnlineStatus(token(), ok(), failed);
        assertTrue(((KeepOnlineStatusResult) last()).online);

        JGGSDK.keepOnlineStatus("unknown", ok(), failed);
        assertEquals(401, ((JGGError) last()).statusCode);
    }

    @Test
    public void createdTransactionsAreVerifiedOnBothPaths() {
        String token = token();
        PurchaseRequest request = new PurchaseRequest();
        request.callbackUrl = "https://game.example/notify";
        request.products.add(new PaymentItem("Gems", "GEMS_100", 5000, 1, "extra", "100 gems"));

        // The main create path answers with a Pending transaction; the fallback path below records
        // its path, token and request on the server.
        new CreateTransactionRequest(token, request, ok(), failed).execute();
        CreateTransactionResult created = (CreateTransactionResult) last();
        assertEquals("Pending", created.status);
        new CreateTransactionFallbackRequest(token, request, ok(), failed).execute();
        CreateTransactionResult fallback = (CreateTransactionResult) last();
        JsonObject stored = server.transactions.get(fallback.transactionId);
        assertEquals("/transaction/createZ", stored.get("path").getAsString());
        assertEquals(token, stored.get("accessToken").getAsString());
        // The price of 5000 reaches the server as sent, with no conversion on either path.
        assertEquals(5000, stored.getAsJsonObject("request").getAsJsonArray("products").get(0)
                .getAsJsonObject().get("price").getAsInt());

        // The first verification reports Unpaid; after confirmPurchase marks the transaction paid
        // on the server, the same id reports Paid.
        JGGSDK.verifyPurchase(created.transactionId, ok(), failed);
        assertEquals("Unpaid", ((TransactionStatus) last()).status);
        server.confirmPurchase(created.transactionId);
        JGGSDK.verifyPurchase(created.transactionId, ok(), failed);
        assertEquals("Paid", ((TransactionStatus) last()).status);

        // T0 was never issued, so the status request fails with 404.
        JGGSDK.verifyPurchase("T0", ok(), failed);
        assertEquals(404, ((JGGError) last()).statusCode);
        // A request with no products is refused with 400, and the server's message becomes the
        // error message.
        new CreateTransactionRequest(token, new PurchaseRequest(), ok(), failed).execute();
        JGGError error = (JGGError) last();
        assertEquals(400, error.statusCode);
        assertEquals("No product in the request", error.message);
    }

    @Test
    public void errorsKeepARawBodyAndARefusedConnectionIs500() throws Exception {
        // onPostExecute is called directly on the test thread, so the failure is already in
        // results and no idle is needed before results.get(0).
        TransactionStatusTask task = new TransactionStatusTask("T1", ok(), failed);
        task.statusCode = 502;
        // A body that is not JSON is still reported, becoming the error message as is.
        task.onPostExecute("Bad gateway");
        assertEquals("Bad gateway", ((JGGError) results.get(0)).message);

        // Binding port 0 gets a free port, and closing the socket leaves nothing listening there,
        // so the connection is refused; the SDK reports that as 500.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        ServerUrls.prodApiHost = "localhost:" + closedPort;
        JGGSDK.verifyPurchase("T1", ok(), failed);
        assertEquals(500, ((JGGError) last()).statusCode);
    }

    @Test
    public void postRequestsCarryAuthorizationOnlyForANonEmptyToken() {
        // A body that is not valid JSON is replaced by an empty object "{}".
        PostRequestBuilder builder = new PostRequestBuilder("https://localhost/x", "not json");
        assertEquals("{}", builder.body.toString());
        // A null token and an empty token both leave the Authorization header off; only a
        // non-empty token sets it.
        assertNull(builder.buildRequest().getFirstHeader("Authorization"));
        builder.authorization = "";
        assertNull(builder.buildRequest().getFirstHeader("Authorization"));
        builder.authorization = "token";
        assertEquals("token", builder.buildRequest().getFirstHeader("Authorization").getValue());
    }

    @Test
    public void hostProbeKeepsTheFirstHostThatAnswersBelow500() throws Exception {
        List<HttpServer> servers = new ArrayList<>();
        List<String> hosts = new ArrayList<>();
        // hosts gets four entries in order: a closed port, then servers answering 503, 404 and
        // 200.
        try (ServerSocket socket = new ServerSocket(0)) {
            hosts.add("localhost:" + socket.getLocalPort());
        }
        for (int status : new int[] {503, 404, 200}) {
            HttpServer local = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            local.createContext("/", exchange -> {
                // A length of -1 sends the status with no body.
                exchange.sendResponseHeaders(status, -1);
                exchange.close();
            });
            local.start();
            servers.add(local);
            hosts.add("localhost:" + local.getAddress().getPort());
        }
        try {
            // The closed port and the 503 are passed over, and the 404 is the first answer below
            // 500, so hosts.get(2) is stored under key 4 rather than the 200 host.
            new ServerUrls.HostProbe(hosts, "http", 4, 0).run();
            assertEquals(hosts.get(2), ServerUrls.resolvedHosts.get(4));
            // Neither the closed port nor the 503 answers below 500, so the last host tried,
            // hosts.get(1), is stored under key 5.
            new ServerUrls.HostProbe(Arrays.asList(hosts.get(0), hosts.get(1)), "http", 5, 1).run();
            assertEquals("the last host tried", hosts.get(1), ServerUrls.resolvedHosts.get(5));
        } finally {
            // The HTTP servers are stopped even when an assertion fails, so their ports do not
            // stay bound for later tests.
            servers.forEach(local -> local.stop(0));
        }
    }
}
