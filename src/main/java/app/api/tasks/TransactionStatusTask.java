/*
 * Asks the server for the status of one transaction through a GET request whose query string
 * carries the transaction id, and maps the JSON reply onto a TransactionStatus. HttpRequestTask
 * calls execute on a background thread and passes the body to parseResponse only on status 200.
 * Otherwise the body's "message" field, or the raw body when that cannot be read, reaches the
 * error listener.
 */
package app.api.tasks;

import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;
import com.google.gson.Gson;
import java.io.IOException;
import android.util.Pair;

import cz.msebera.android.httpclient.HttpHost;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;

import app.network.ServerUrls;

import com.bravivio.androidsdk.callbacks.ResultListener;
import com.bravivio.androidsdk.dataclasses.TransactionStatus;
import com.bravivio.androidsdk.networking.results.JGGError;

import java.util.ArrayList;

public class TransactionStatusTask extends HttpRequestTask<TransactionStatus> {

    public final String transactionId;

    public TransactionStatusTask(String transactionId,
                                 ResultListener<TransactionStatus> successListener,
                                 ResultListener<JGGError> errorListener) {
        super(successListener, errorListener);
        this.transactionId = transactionId;
    }

    @Override
    public TransactionStatus parseResponse(String result) {
        Gson gson = new Gson();
        return gson.fromJson(result, TransactionStatus.class);
    }

    @Override
    public CloseableHttpResponse execute(CloseableHttpClient httpClient) throws IOException {
        String url = ServerUrls.getApiUrl("getTransactionStatus");
        ArrayList<Pair<String, String>> parameters = new ArrayList<Pair<String, String>>();
        parameters.add(new Pair<String, String>("transactionId", transactionId));
        HttpHost host = ServerUrls.createApiHttpHost();

        // The query string is assembled by hand: "/?" follows the endpoint URL, then name=value
        // pairs joined by "&". For url U and transactionId "t42" this yields U/?transactionId=t42.
        StringBuilder urlWithParameters = new StringBuilder(url);
        if (!parameters.isEmpty()) {
            urlWithParameters.append("/?");
            for (int i = 0; i < parameters.size(); ++i) {
                Pair<String, String> param = parameters.get(i);
                urlWithParameters.append(param.first).append("=").append(param.second);
                // The "&" goes only between pairs, never after the last one; with the single pair
                // here, none is written.
                if (i < parameters.size() - 1) {
                    urlWithParameters.append("&");
                }
            }
        }

        HttpGet httpGet = new HttpGet(urlWithParameters.toString());
        return httpClient.execute(host, httpGet);
    }
}
