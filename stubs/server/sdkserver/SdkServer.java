/*
 * Serves a few SDK endpoints from in-memory maps, and start() must run before anything else, since
 * it creates the keystore, the TLS context and the server on a free port that host(), config() and
 * trustForThisRun() rely on. Each request goes through handle(), which picks its answer by path.
 * Tokens that signIn() stores in sessions gate the keep-online and getSdkConfigs answers.
 * Transactions made by /transaction/create become "Paid" only through confirmPurchase(), and
 * getTransactionStatus reports every other status, "Rewarded" included, as "Unpaid".
 */
package sdkserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the SDK's server and for the part of its sign-in and payment pages that answers the
 * SDK, which are not part of this project. It listens on 127.0.0.1 over HTTPS, with a certificate
 * for localhost that keytool makes when it starts, and answers from what it is sent and holds.
 */
public class SdkServer {
    private static final String PASSWORD = "standin";

    public final Map<String, JsonObject> sessions = new ConcurrentHashMap<>();
    public final Map<String, JsonObject> configs = new ConcurrentHashMap<>();
    public final Map<String, JsonObject> transactions = new ConcurrentHashMap<>();
    /** Posted SDK versions below this one are told to update. */
    public volatile String minimumSdkVersion = "1.0.0";
    /** Set by a test: the next created transaction answers "Rewarded". */
    public volatile boolean rewardNext;

    private final AtomicInteger ids = new AtomicInteger(1000);
    private HttpsServer server;
    private File keyStore;

    public SdkServer start() throws Exception {
        File dir = Files.createTempDirectory("sdkserver").toFile();
        keyStore = new File(dir, "localhost.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "localhost", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                "-dname", "CN=localhost", "-ext", "SAN=dns:localhost", "-storetype", "PKCS12",
                "-keystore", keyStore.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD)
                .redirectErrorStream(true).start();
        keytool.getInputStream().readAllBytes();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            store.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keys.init(store, PASSWORD.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(keys.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.setExecutor(Executors.newFixedThreadPool(4, task -> {
            Thread thread = new Thread(task, "sdkserver");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** host:port, as the SDK's host fields take it. */
    public String host() {
        return "localhost:" + server.getAddress().getPort();
    }

    /** Makes this JVM's default TLS trust take the server's certificate. */
    public void trustForThisRun() {
        System.setProperty("javax.net.ssl.trustStore", keyStore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    /** The sign-in page's part: a new session, as the page hands it to the SDK. */
    public String signIn(String nickname) {
        JsonObject session = new JsonObject();
        session.addProperty("accessToken", UUID.randomUUID().toString());
        session.addProperty("userId", String.valueOf(ids.incrementAndGet()));
        session.addProperty("nickname", nickname);
        sessions.put(session.get("accessToken").getAsString(), session);
        return session.toString();
    }

    /** The payment page's part: marks the transaction paid and gives the result the page hands on. */
    public String confirmPurchase(String transactionId) {
        JsonObject transaction = transactions.get(transactionId);
        transaction.addProperty("status", "Paid");
        JsonObject result = new JsonObject();
        result.addProperty("transactionId", transactionId);
        result.addProperty("status", "Paid");
        return result.toString();
    }

    /** The config that getSdkConfigs answers for a game; a test may change it. */
    public JsonObject config(String gameId) {
        return configs.computeIfAbsent(gameId, id -> {
            String site = "https://" + host();
            JsonObject config = new JsonObject();
            JsonObject showSdkBtn = new JsonObject();
            showSdkBtn.addProperty("android", true);
            config.add("showSdkBtn", showSdkBtn);
            JsonArray isShow = new JsonArray();
            for (int i = 0; i < 7; i++) {
                isShow.add(1);
            }
            config.add("isShow", isShow);
            config.addProperty("chatMessage", 0);
            config.addProperty("noticeMessage", 0);
            config.addProperty("chatSleep", 60);
            JsonObject customerService = new JsonObject();
            customerService.addProperty("customerType", 1);
            customerService.addProperty("inApp", true);
            config.add("customerService", customerService);
            config.add("chatLinks", link(site + "/chat/?gameId=" + id, true));
            config.add("apkDownload", link(site + "/download/" + id + ".apk", false));
            config.add("noticeLinks", link(site + "/notice/?gameId=" + id, true));
            return config;
        });
    }

    private static JsonObject link(String url, boolean inApp) {
        JsonObject link = new JsonObject();
        link.addProperty("url", url);
        link.addProperty("inApp", inApp);
        return link;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        String token = exchange.getRequestHeaders().getFirst("Authorization");
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject body = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        try {
            if (path.equals("/game/version-check")) {
                JsonObject result = new JsonObject();
                boolean old = compareVersions(string(body, "sdkVersion"), minimumSdkVersion) < 0;
                result.addProperty("requireUpdate", old);
                result.addProperty("updateUrl", "https://" + host() + "/update/?package=" + string(body, "packageName"));
                answer(exchange, 200, result);
            } else if (path.equals("/game/keep-online-status")) {
                if (sessions.containsKey(string(body, "accessToken"))) {
                    JsonObject result = new JsonObject();
                    result.addProperty("online", true);
                    answer(exchange, 200, result);
                } else {
                    answer(exchange, 401, message("Unknown access token"));
                }
            } else if (path.startsWith("/getSdkConfigs/")) {
                if (token == null || !sessions.containsKey(token)) {
                    answer(exchange, 401, message("Unknown access token"));
                } else {
                    answer(exchange, 200, config(path.substring("/getSdkConfigs/".length())));
                }
            } else if (path.equals("/transaction/create") || path.equals("/transaction/createZ")) {
                JsonElement products = body.get("products");
                if (products == null || !products.isJsonArray() || products.getAsJsonArray().size() == 0) {
                    answer(exchange, 400, message("No product in the request"));
                    return;
                }
                String id = "T" + ids.incrementAndGet();
                JsonObject transaction = new JsonObject();
                transaction.addProperty("transactionId", id);
                transaction.addProperty("status", rewardNext ? "Rewarded" : "Pending");
                rewardNext = false;
                transaction.addProperty("path", path);
                transaction.addProperty("accessToken", token);
                transaction.add("request", body);
                transactions.put(id, transaction);
                JsonObject result = new JsonObject();
                result.addProperty("transactionId", id);
                result.addProperty("status", transaction.get("status").getAsString());
                answer(exchange, 200, result);
            } else if (path.startsWith("/getTransactionStatus")) {
                String id = query != null && query.startsWith("transactionId=") ? query.substring(14) : "";
                JsonObject transaction = transactions.get(id);
                if (transaction == null) {
                    answer(exchange, 404, message("Unknown transaction " + id));
                    return;
                }
                JsonObject result = new JsonObject();
                result.addProperty("transactionId", id);
                String status = transaction.get("status").getAsString();
                result.addProperty("status", status.equals("Paid") ? "Paid" : "Unpaid");
                answer(exchange, 200, result);
            } else {
                answer(exchange, 404, message("Not found: " + path));
            }
        } catch (RuntimeException e) {
            answer(exchange, 400, message(e.toString()));
        }
    }

    private static String string(JsonObject body, String name) {
        JsonElement value = body.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static JsonObject message(String text) {
        JsonObject message = new JsonObject();
        message.addProperty("message", text);
        return message;
    }

    /** Compares dotted versions number by number; a missing number counts as 0. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    private static void answer(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = new Gson().toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
