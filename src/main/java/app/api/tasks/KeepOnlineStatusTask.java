package app.api.tasks;

import b.a.a.a.m;
import b.a.a.a.o0.g.l;

import app.network.PostRequestBuilder;
import app.network.ServerUrls;

import com.bravivio.androidsdk.callbacks.ResultListener;
import com.bravivio.androidsdk.dataclasses.KeepOnlineStatusRequest;
import com.bravivio.androidsdk.dataclasses.KeepOnlineStatusResult;
import com.bravivio.androidsdk.networking.results.JGGError;

/**
 * Posts the access token to game/keep-online-status.
 */
public class KeepOnlineStatusTask extends HttpRequestTask<KeepOnlineStatusResult> {
    public final KeepOnlineStatusRequest request;

    public KeepOnlineStatusTask(String accessToken,
                                ResultListener<KeepOnlineStatusResult> successListener,
                                ResultListener<JGGError> errorListener) {
        super(successListener, errorListener);
        // The request object is built once, on the constructing thread. execute only serializes it
        // on the background thread.
        request = new KeepOnlineStatusRequest(accessToken);
    }

    @Override
    public b.a.a.a.o0.k.c execute(l httpClient) {
        a.a.a.e gson = new a.a.a.e();
        PostRequestBuilder postRequestBuilder = new PostRequestBuilder(ServerUrls.getApiUrl("game/keep-online-status"),
                gson.a(request));
        m host = ServerUrls.getApiHost();
        // The host is passed separately from the full URL held by the built request.
        return httpClient.a(host, postRequestBuilder.buildRequest());
    }

    @Override
    public KeepOnlineStatusResult parseResponse(String result) {
        a.a.a.e gson = new a.a.a.e();
        return (KeepOnlineStatusResult) gson.a(result, KeepOnlineStatusResult.class);
    }
}
