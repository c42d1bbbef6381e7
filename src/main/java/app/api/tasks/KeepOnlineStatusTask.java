/*
 * Sends an access token to the server's keep-online-status endpoint as a JSON POST and turns the
 * reply into a KeepOnlineStatusResult. HttpRequestTask runs execute on a background thread and
 * calls parseResponse only when the status is 200. Other statuses, and exceptions from execute
 * (reported as 500), go to the error listener instead.
 */
package app.api.tasks;

import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;
import com.google.gson.Gson;
import java.io.IOException;
import cz.msebera.android.httpclient.HttpHost;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;

import app.network.PostRequestBuilder;
import app.network.ServerUrls;

import com.bravivio.androidsdk.callbacks.ResultListener;
import com.bravivio.androidsdk.dataclasses.KeepOnlineStatusRequest;
import com.bravivio.androidsdk.dataclasses.KeepOnlineStatusResult;
import com.bravivio.androidsdk.networking.results.JGGError;

public class KeepOnlineStatusTask extends HttpRequestTask<KeepOnlineStatusResult> {
    public final KeepOnlineStatusRequest request;

    public KeepOnlineStatusTask(String accessToken,
                                ResultListener<KeepOnlineStatusResult> successListener,
                                ResultListener<JGGError> errorListener) {
        super(successListener, errorListener);
        // The request is built in the constructor, on the thread that creates the task, so the
        // token is fixed before execute runs.
        request = new KeepOnlineStatusRequest(accessToken);
    }

    @Override
    public CloseableHttpResponse execute(CloseableHttpClient httpClient) throws IOException {
        Gson gson = new Gson();
        // The request is serialized to JSON here, on the background thread, and handed to
        // PostRequestBuilder together with the endpoint URL.
        PostRequestBuilder postRequestBuilder = new PostRequestBuilder(ServerUrls.getApiUrl("game/keep-online-status"),
                gson.toJson(request));
        HttpHost host = ServerUrls.createApiHttpHost();
        return httpClient.execute(host, postRequestBuilder.buildRequest());
    }

    @Override
    public KeepOnlineStatusResult parseResponse(String result) {
        Gson gson = new Gson();
        return gson.fromJson(result, KeepOnlineStatusResult.class);
    }
}
