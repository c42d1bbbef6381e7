package app.api.tasks;

import android.os.AsyncTask;
import android.util.Log;

import b.a.a.a.o0.f.l;
import b.a.a.a.o0.g.i;
import b.a.a.a.o0.g.k;
import b.a.a.a.o0.g.p;
import b.a.a.a.o0.h.m;
import b.a.a.a.o0.i.g0;
import b.a.a.a.o0.i.n;
import b.a.a.a.o0.i.t;
import b.a.a.a.o0.k.j;
import b.a.a.a.q;
import b.a.a.a.t0.h;

import com.bravivio.androidsdk.callbacks.ResultListener;
import com.bravivio.androidsdk.networking.results.JGGError;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply execute, which runs on the background thread, and parseResponse, which runs
 * from onPostExecute on the main thread. The HTTP status is passed from the background step to the
 * main-thread step through statusCode.
 */
public abstract class HttpRequestTask<T> extends AsyncTask<Void, Void, String> {

    public final ResultListener<T> successListener;
    public final ResultListener<JGGError> errorListener;
    public int statusCode;

    public HttpRequestTask(ResultListener<T> successListener, ResultListener<JGGError> errorListener) {
        this.successListener = successListener;
        this.errorListener = errorListener;
    }

    @Override
    public String doInBackground(Void... params) {
        // Build the HTTP client with the default TLS context, socket factories, interceptors,
        // auth schemes and cookie specs
        k clientBuilder = new k();
        b.a.a.a.k0.q.d suffixMatcher = b.a.a.a.k0.q.e.a();
        b.a.a.a.t0.e requestExecutor = new b.a.a.a.t0.e(3000);
        b.a.a.a.k0.p.d hostnameVerifier = new b.a.a.a.k0.p.d(suffixMatcher);
        Object defaultSslValue = b.a.a.a.k0.p.f.a_4;
        SSLContext sslContext;
        try {
            sslContext = SSLContext.getInstance("TLS");
            // Passing nulls selects the platform's default key managers, trust managers and random
            // source.
            sslContext.init(null, null, null);
        } catch (NoSuchAlgorithmException ex) {
            String message = ex.getMessage();
            throw new b.a.a.a.u0.a_2(message, ex);
        } catch (KeyManagementException ex) {
            String message = ex.getMessage();
            throw new b.a.a.a.u0.a_2(message, ex);
        }
        SSLSocketFactory socketFactory = a.a.a.x.a_2.a(sslContext, "SSL context").getSocketFactory();
        b.a.a.a.k0.p.f sslSocketFactory = new b.a.a.a.k0.p.f(socketFactory, null, null, hostnameVerifier);
        HashMap socketFactories = new HashMap<>();
        b.a.a.a.k0.o.c plainSocketFactory = b.a.a.a.k0.o.c.a;
        a.a.a.x.a_2.c("http", "ID");
        a.a.a.x.a_2.a(plainSocketFactory, "Item");
        Locale locale = Locale.ROOT;
        // Registry keys are lowercase. Using Locale.ROOT keeps the lowercasing independent of the
        // device locale.
        socketFactories.put("http".toLowerCase(locale), plainSocketFactory);
        a.a.a.x.a_2.c("https", "ID");
        a.a.a.x.a_2.a(sslSocketFactory, "Item");
        socketFactories.put("https".toLowerCase(locale), sslSocketFactory);
        b.a.a.a.j0.d socketFactoryRegistry = new b.a.a.a.j0.d<>(socketFactories);
        TimeUnit builderTimeUnit = clientBuilder.a;
        // If the builder has no unit set, milliseconds are used.
        TimeUnit unit = builderTimeUnit == null ? TimeUnit.MILLISECONDS : builderTimeUnit;
        b.a.a.a.o0.h.e connectionOperator = new b.a.a.a.o0.h.e(socketFactoryRegistry, null, null);
        m connectionManager = new m(connectionOperator, null, -1L, unit);
        b.a.a.a.o0.g.e reuseStrategy = b.a.a.a.o0.g.e.a;
        b.a.a.a.o0.g.f keepAliveStrategy = b.a.a.a.o0.g.f.a_4;
        p targetAuthStrategy = p.e;
        b.a.a.a.o0.g.m proxyAuthStrategy = b.a.a.a.o0.g.m.e;
        i userTokenHandler = i.a;
        ClassLoader classLoader = k.class.getClassLoader();
        a.a.a.x.a_2.a((Object) "cz.msebera.android.httpclient.client", "Package identifier");
        // getClassLoader returns null for classes loaded by the bootstrap loader, so the thread's
        // context loader is used instead.
        if (classLoader == null) {
            classLoader = Thread.currentThread().getContextClassLoader();
        }
        Properties properties = null;
        try {
            // The resource path becomes "cz/msebera/android/httpclient/client/version.properties".
            InputStream resourceAsStream = classLoader.getResourceAsStream(new StringBuilder()
                    .append("cz.msebera.android.httpclient.client".replace('.', '/'))
                    .append("/version.properties").toString());
            if (resourceAsStream != null) {
                try {
                    Properties loaded = new Properties();
                    loaded.load(resourceAsStream);
                    properties = loaded;
                } finally {
                    resourceAsStream.close();
                }
            }
        } catch (IOException ex) {
            // Unreadable version properties leave the version unavailable
        }
        b.a.a.a.v0.d versionInfo;
        if (properties != null) {
            a.a.a.x.a_2.a((Object) "cz.msebera.android.httpclient.client", "Package identifier");
            String module = (String) properties.get("info.module");
            // An empty module is treated as absent. Release and timestamp are also dropped when
            // they still hold an unfilled build placeholder.
            String moduleName = module != null && module.length() < 1 ? null : module;
            String release = (String) properties.get("info.release");
            String releaseName = release != null && (release.length() < 1 || release.equals("${pom.version}"))
                    ? null : release;
            String timestamp = (String) properties.get("info.timestamp");
            String timestampValue = timestamp != null
                    && (timestamp.length() < 1 || timestamp.equals("${mvn.timestamp}")) ? null : timestamp;
            String classLoaderName = classLoader != null ? classLoader.toString() : null;
            versionInfo = new b.a.a.a.v0.d("cz.msebera.android.httpclient.client", moduleName, releaseName,
                    timestampValue, classLoaderName);
        } else {
            versionInfo = null;
        }
        // Without version.properties the result is "Apache-HttpClient/UNAVAILABLE (Java/" plus the
        // java.version property and ")".
        String userAgent = String.format("%s/%s (Java/%s)", "Apache-HttpClient",
                versionInfo != null ? versionInfo.c : "UNAVAILABLE", System.getProperty("java.version"));
        q[] proxyInterceptors = {new h(), new b.a.a.a.t0.i(userAgent)};
        b.a.a.a.t0.f proxyProcessor = new b.a.a.a.t0.f(proxyInterceptors, null);
        b.a.a.a.o0.k.d mainExecutor = new b.a.a.a.o0.k.d(requestExecutor, connectionManager, reuseStrategy,
                keepAliveStrategy, proxyProcessor, targetAuthStrategy, proxyAuthStrategy, userTokenHandler);
        q[] defaultInterceptors = {new b.a.a.a.h0.o.f(null), new b.a.a.a.t0.g(false), new h(),
                new b.a.a.a.h0.o.e(), new b.a.a.a.t0.i(userAgent), new b.a.a.a.h0.o.g()};
        LinkedList requestInterceptors = new LinkedList<>();
        HashMap requestInterceptorsByClass = new HashMap<>();
        // The bound 6 must match the length of defaultInterceptors. Null entries are skipped. A
        // later interceptor of the same class replaces an earlier one and moves to the end. The
        // list order is the order the interceptors run in.
        for (int index = 0; index < 6; index++) {
            q interceptor = defaultInterceptors[index];
            if (interceptor != null) {
                Object previous = requestInterceptorsByClass.remove(interceptor.getClass());
                if (previous != null) {
                    requestInterceptors.remove(previous);
                }
                requestInterceptorsByClass.put(interceptor.getClass(), interceptor);
                requestInterceptors.addLast(interceptor);
            }
        }
        // Each addition below uses the same replace-by-class rule, so the cookie, encoding and
        // auth interceptors follow the six defaults in that order.
        b.a.a.a.h0.o.c cookieInterceptor = new b.a.a.a.h0.o.c();
        Object previousCookieInterceptor = requestInterceptorsByClass.remove(b.a.a.a.h0.o.c.class);
        if (previousCookieInterceptor != null) {
            requestInterceptors.remove(previousCookieInterceptor);
        }
        requestInterceptorsByClass.put(b.a.a.a.h0.o.c.class, cookieInterceptor);
        requestInterceptors.addLast(cookieInterceptor);
        b.a.a.a.h0.o.b_2 encodingInterceptor = new b.a.a.a.h0.o.b_2(null);
        Object previousEncodingInterceptor = requestInterceptorsByClass.remove(b.a.a.a.h0.o.b_2.class);
        if (previousEncodingInterceptor != null) {
            requestInterceptors.remove(previousEncodingInterceptor);
        }
        requestInterceptorsByClass.put(b.a.a.a.h0.o.b_2.class, encodingInterceptor);
        requestInterceptors.addLast(encodingInterceptor);
        b.a.a.a.h0.o.d authInterceptor = new b.a.a.a.h0.o.d();
        Object previousAuthInterceptor = requestInterceptorsByClass.remove(b.a.a.a.h0.o.d.class);
        if (previousAuthInterceptor != null) {
            requestInterceptors.remove(previousAuthInterceptor);
        }
        requestInterceptorsByClass.put(b.a.a.a.h0.o.d.class, authInterceptor);
        requestInterceptors.addLast(authInterceptor);
        b.a.a.a.h0.o.i cookieResponseInterceptor = new b.a.a.a.h0.o.i();
        LinkedList responseInterceptors = new LinkedList<>();
        HashMap responseInterceptorsByClass = new HashMap<>();
        // The response map is still empty here, so this first removal finds nothing.
        Object previousCookieResponseInterceptor = responseInterceptorsByClass.remove(b.a.a.a.h0.o.i.class);
        if (previousCookieResponseInterceptor != null) {
            responseInterceptors.remove(previousCookieResponseInterceptor);
        }
        responseInterceptorsByClass.put(b.a.a.a.h0.o.i.class, cookieResponseInterceptor);
        responseInterceptors.addLast(cookieResponseInterceptor);
        b.a.a.a.h0.o.h encodingResponseInterceptor = new b.a.a.a.h0.o.h(null);
        Object previousEncodingResponseInterceptor = responseInterceptorsByClass.remove(b.a.a.a.h0.o.h.class);
        if (previousEncodingResponseInterceptor != null) {
            responseInterceptors.remove(previousEncodingResponseInterceptor);
        }
        responseInterceptorsByClass.put(b.a.a.a.h0.o.h.class, encodingResponseInterceptor);
        responseInterceptors.addLast(encodingResponseInterceptor);
        // httpProcessor gets its own copies, so later changes to the lists above do not reach it.
        LinkedList requestInterceptorsCopy = new LinkedList<>(requestInterceptors);
        LinkedList responseInterceptorsCopy = new LinkedList<>(responseInterceptors);
        b.a.a.a.t0.f httpProcessor = new b.a.a.a.t0.f(requestInterceptorsCopy, responseInterceptorsCopy);
        b.a.a.a.o0.k.e protocolExecutor = new b.a.a.a.o0.k.e(mainExecutor, httpProcessor);
        b.a.a.a.o0.g.g retryHandler = b.a.a.a.o0.g.g.a;
        // Execution nests from the outside in: redirectExecutor, then retryExecutor, then
        // protocolExecutor, then mainExecutor. The outermost layer is the one handed to
        // httpClient.
        j retryExecutor = new j(protocolExecutor, retryHandler);
        b.a.a.a.o0.h.j schemePortResolver = b.a.a.a.o0.h.j.a_4;
        b.a.a.a.o0.h.i routePlanner = new b.a.a.a.o0.h.i(schemePortResolver);
        b.a.a.a.o0.g.h redirectStrategy = b.a.a.a.o0.g.h.a_4;
        b.a.a.a.o0.k.f redirectExecutor = new b.a.a.a.o0.k.f(retryExecutor, routePlanner, redirectStrategy);
        HashMap authSchemes = new HashMap<>();
        b.a.a.a.o0.f.c basicScheme = new b.a.a.a.o0.f.c(null);
        a.a.a.x.a_2.c("Basic", "ID");
        a.a.a.x.a_2.a(basicScheme, "Item");
        Locale rootLocale = Locale.ROOT;
        // Scheme names are stored lowercase, with the same locale rule as the socket factories.
        authSchemes.put("Basic".toLowerCase(rootLocale), basicScheme);
        b.a.a.a.o0.f.e digestScheme = new b.a.a.a.o0.f.e(null);
        a.a.a.x.a_2.c("Digest", "ID");
        a.a.a.x.a_2.a(digestScheme, "Item");
        authSchemes.put("Digest".toLowerCase(rootLocale), digestScheme);
        l ntlmScheme = new l();
        a.a.a.x.a_2.c("NTLM", "ID");
        a.a.a.x.a_2.a(ntlmScheme, "Item");
        authSchemes.put("NTLM".toLowerCase(rootLocale), ntlmScheme);
        b.a.a.a.j0.d authSchemeRegistry = new b.a.a.a.j0.d<>(authSchemes);
        b.a.a.a.o0.i.l.b_2 defaultLevel = b.a.a.a.o0.i.l.b_2.DEFAULT;
        b.a.a.a.o0.i.l defaultCookieSpec = new b.a.a.a.o0.i.l(defaultLevel, suffixMatcher, null, false);
        g0.b_2 relaxedLevel = g0.b_2.RELAXED;
        g0 relaxedCookieSpec = new g0(relaxedLevel, suffixMatcher);
        g0.b_2 strictLevel = g0.b_2.STRICT;
        g0 strictCookieSpec = new g0(strictLevel, suffixMatcher);
        // "default", "best-match" and "compatibility" share one spec instance. "standard" uses the
        // relaxed level and "standard-strict" the strict one.
        b.a.a.a.j0.d cookieSpecRegistry = new b.a.a.a.j0.e<>().a("default", defaultCookieSpec)
                .a("best-match", defaultCookieSpec).a("compatibility", defaultCookieSpec)
                .a("standard", relaxedCookieSpec).a("standard-strict", strictCookieSpec)
                .a("netscape", new t(null)).a("ignoreCookies", new n()).a();
        b.a.a.a.o0.g.c cookieStore = new b.a.a.a.o0.g.c();
        b.a.a.a.o0.g.d credentialsProvider = new b.a.a.a.o0.g.d();
        ArrayList<Closeable> closeables = new ArrayList<>(1);
        closeables.add(new b.a.a.a.o0.g.j(clientBuilder, connectionManager));
        b.a.a.a.h0.l.a_2 requestConfig = b.a.a.a.h0.l.a_2.a;
        b.a.a.a.o0.g.l httpClient = new b.a.a.a.o0.g.l(redirectExecutor, connectionManager, routePlanner,
                cookieSpecRegistry, authSchemeRegistry, cookieStore, credentialsProvider, requestConfig, closeables);

        // Execute HTTP request
        String result;
        try {
            b.a.a.a.o0.k.c response = execute(httpClient);
            statusCode = response.a.d().getStatusCode();
            // The body is read into a String before the response is closed.
            result = b.a.a.a.v0.c.b(response.a.b());
            response.close();
            httpClient.close();
        } catch (Exception e) {
            // Any failure, including one thrown from a subclass's execute, is reported as status
            // 500. The exception message then takes the place of the body text.
            statusCode = 500;
            result = e.getMessage();
        }
        return result;
    }

    @Override
    public void onPostExecute(String result) {
        // Only exactly 200 counts as success. Other 2xx codes take the error path.
        if (statusCode == 200) {
            T jggResult = parseResponse(result);
            successListener.callback(jggResult);
        } else {
            // Get error message
            try {
                // Error bodies are expected as JSON with a "message" field. If the body is not
                // JSON or the field is missing, a JSONException is logged and the raw text is
                // kept.
                String message = new JSONObject(result).getString("message");
                result = message;
            } catch (JSONException e) {
                Log.d("JGGHttpUtilities", e.getMessage());
            }

            JGGError jggError = new JGGError(statusCode, result);
            errorListener.callback(jggError);
        }
    }

    /**
     * Execute HTTP request
     *
     * @return response
     */
    public abstract b.a.a.a.o0.k.c execute(b.a.a.a.o0.g.l httpClient);

    /**
     * Parse response
     *
     * @return typed result
     */
    public abstract T parseResponse(String result);
}
