/*
 * Posts a purchase request as JSON to the API path "transaction/create" and maps the JSON reply
 * onto a CreateTransactionResult with Gson. The token and purchase are fixed at construction, and
 * the success and error listeners are handed to the HttpRequestTask constructor. execute builds
 * the POST through PostRequestBuilder and sends it to the host from ServerUrls.createApiHttpHost.
 */
package app.api.tasks;

import java.io.IOException;
import com.google.gson.Gson;

import app.network.PostRequestBuilder;
import app.network.ServerUrls;

import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.HttpHost;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;

import com.bravivio.androidsdk.callbacks.ResultListener;
import com.bravivio.androidsdk.dataclasses.CreateTransactionResult;
import com.bravivio.androidsdk.dataclasses.PurchaseRequest;
import com.bravivio.androidsdk.networking.results.JGGError;

public class CreateTransactionRequest extends HttpRequestTask<CreateTransactionResult>
{
  public final String authToken;
  public final PurchaseRequest purchaseRequest;
  
  public CreateTransactionRequest(String authToken, PurchaseRequest purchaseRequest,
  ResultListener<CreateTransactionResult> onSuccess, ResultListener<JGGError> onError)
  {
    super(onSuccess, onError);
    
    this.authToken = authToken;
    this.purchaseRequest = purchaseRequest;
  }
  
  @Override
  public CreateTransactionResult parseResponse(String jsonResponse) 
  {
    Gson gson = new Gson();
    return gson.fromJson(jsonResponse, CreateTransactionResult.class);
  }
  
  @Override
  public CloseableHttpResponse execute(CloseableHttpClient client) throws IOException
  {
    // The purchase request is serialized to a JSON string with Gson.
    Gson gson = new Gson();
    // The first API call for an environment can block here up to five seconds while mirrors are
    // probed. The builder reparses the Gson string into a JSONObject, and invalid output becomes
    // an empty "{}" body.
    PostRequestBuilder requestBuilder = new PostRequestBuilder(
        ServerUrls.getApiUrl("transaction/create"),
        gson.toJson(this.purchaseRequest));
    
    // A null or empty token means no Authorization header is sent.
    requestBuilder.authorization = this.authToken;
    
    // This holds only scheme and host. A gateway path part like "/prod" stays in the request URL.
    HttpHost apiHost = ServerUrls.createApiHttpHost();
    HttpPost postRequest = requestBuilder.buildRequest();
    return client.execute(apiHost, postRequest);
  }
}
