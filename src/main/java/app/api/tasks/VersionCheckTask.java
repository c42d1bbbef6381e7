package app.api.tasks;

import android.content.Context;

import b.a.a.a.m;
import b.a.a.a.o0.g.l;

import app.network.PostRequestBuilder;
import app.network.ServerUrls;

import com.bravivio.androidsdk.callbacks.ResultListener;
import com.bravivio.androidsdk.dataclasses.VersionCheckRequest;
import com.bravivio.androidsdk.dataclasses.VersionCheckResult;
import com.bravivio.androidsdk.networking.results.JGGError;

/**
 * Posts a VersionCheckRequest built from the Context to game/version-check.
 */
public class VersionCheckTask extends HttpRequestTask<VersionCheckResult> {

    public final VersionCheckRequest request;

    public VersionCheckTask(Context context,
                            ResultListener<VersionCheckResult> successListener,
                            ResultListener<JGGError> errorListener) {
        super(successListener, errorListener);
        // The Context is read here, on the caller's thread, before doInBackground runs.
        request = new VersionCheckRequest(context);
    }

    @Override
    public b.a.a.a.o0.k.c execute(l httpClient) {
        a.a.a.e gson = new a.a.a.e();
        // The body is the gson serialization of the request built in the constructor.
        PostRequestBuilder postRequestBuilder = new PostRequestBuilder(ServerUrls.getApiUrl("game/version-check"),
                gson.a(request));
        m host = ServerUrls.getApiHost();
        return httpClient.a(host, postRequestBuilder.buildRequest());
    }

    @Override
    public VersionCheckResult parseResponse(String result) {
        a.a.a.e gson = new a.a.a.e();
        return (VersionCheckResult) gson.a(result, VersionCheckResult.class);
    }
}
