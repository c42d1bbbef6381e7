/*
 * Posts a VersionCheckRequest built from an Android Context to the server's version-check endpoint
 * as JSON, and maps the reply onto a VersionCheckResult. HttpRequestTask runs execute on the
 * background thread and calls parseResponse only when the status is 200. Errors, including
 * exceptions thrown by execute, go to the error listener.
 */
package app.api.tasks;

import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;
import com.google.gson.Gson;
import java.io.IOException;
import android.content.Context;

import cz.msebera.android.httpclient.HttpHost;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;

import app.network.PostRequestBuilder;
import app.network.ServerUrls;

import com.bravivio.androidsdk.callbacks.ResultListener;
import com.bravivio.androidsdk.dataclasses.VersionCheckRequest;
import com.bravivio.androidsdk.dataclasses.VersionCheckResult;
import com.bravivio.androidsdk.networking.results.JGGError;

public class VersionCheckTask extends HttpRequestTask<VersionCheckResult> {

    public final VersionCheckRequest request;

    public VersionCheckTask(Context context,
                            ResultListener<VersionCheckResult> successListener,
                            ResultListener<JGGError> errorListener) {
        super(successListener, errorListener);
        // The request is created from the Context in the constructor, on the thread that creates
        // the task, not in the background; execute only serializes it later.
        request = new VersionCheckRequest(context);
    }

    @Override
    public CloseableHttpResponse execute(CloseableHttpClient httpClient) throws IOException {
        Gson gson = new Gson();
        PostRequestBuilder postRequestBuilder = new PostRequestBuilder(ServerUrls.getApiUrl("game/version-check"),
                gson.toJson(request));
        HttpHost host = ServerUrls.createApiHttpHost();
        return httpClient.execute(host, postRequestBuilder.buildRequest());
    }

    @Override
    public VersionCheckResult parseResponse(String result) {
        Gson gson = new Gson();
        return gson.fromJson(result, VersionCheckResult.class);
    }
}
