package app.api.tasks;

import android.os.AsyncTask;
import android.util.Log;

import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;
import cz.msebera.android.httpclient.client.utils.HttpClientUtils;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;
import cz.msebera.android.httpclient.util.EntityUtils;

import com.bravivio.androidsdk.callbacks.ResultListener;
import com.bravivio.androidsdk.networking.results.JGGError;

import java.io.IOException;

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
        CloseableHttpClient httpClient = HttpClientBuilder.create().build();

        // Execute HTTP request
        String result;
        try {
            CloseableHttpResponse response = execute(httpClient);
            statusCode = response.getStatusLine().getStatusCode();
            // The body is read into a String before the response is closed.
            result = EntityUtils.toString(response.getEntity());
            response.close();
            httpClient.close();
        } catch (Exception e) {
            // Any failure, including one thrown from a subclass's execute, is reported as status
            // 500. The exception message then takes the place of the body text ("null" when the
            // exception has none). Closing the client also closes the response's connection.
            statusCode = 500;
            result = String.valueOf(e.getMessage());
            HttpClientUtils.closeQuietly(httpClient);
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
                result = new JSONObject(result).getString("message");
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
    public abstract CloseableHttpResponse execute(CloseableHttpClient httpClient) throws IOException;

    /**
     * Parse response
     *
     * @return typed result
     */
    public abstract T parseResponse(String result);
}
