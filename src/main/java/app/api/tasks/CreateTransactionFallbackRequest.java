package app.api.tasks;

import a.a.a.e;

import app.network.PostRequestBuilder;
import app.network.ServerUrls;

import b.a.a.a.h0.n.g;
import b.a.a.a.m;
import b.a.a.a.o0.g.l;
import b.a.a.a.o0.k.c;

import com.bravivio.androidsdk.callbacks.ResultListener;
import com.bravivio.androidsdk.dataclasses.CreateTransactionResult;
import com.bravivio.androidsdk.dataclasses.PurchaseRequest;
import com.bravivio.androidsdk.networking.results.JGGError;

/**
 * Same as CreateTransactionRequest except that it posts to transaction/createZ.
 */
public class CreateTransactionFallbackRequest extends HttpRequestTask
{
  public final String authToken;
  public final PurchaseRequest purchaseRequest;
  
  public CreateTransactionFallbackRequest(String authToken, PurchaseRequest purchaseRequest,
  ResultListener<CreateTransactionResult> onSuccess, ResultListener<JGGError> onError)
  {
    super(onSuccess, onError);
    
    this.authToken = authToken;
    this.purchaseRequest = purchaseRequest;
  }
  
  @Override
  public Object parseResponse(String jsonResponse) 
  {
    e gson = new e();
    return gson.a(jsonResponse, CreateTransactionResult.class);
  }
  
  @Override
  public c execute(l client)
  {
    // The purchase request is serialized to a JSON string with e.
    e gson = new e();
    PostRequestBuilder requestBuilder = new PostRequestBuilder(
        ServerUrls.getApiUrl("transaction/createZ"),
        gson.a(this.purchaseRequest));
    
    requestBuilder.authorization = this.authToken;
    
    // The client gets only the host, while the request URL keeps any path segment. The host was
    // already resolved and cached by getApiUrl above.
    m apiClient = ServerUrls.createApiClient();
    g postRequest = requestBuilder.buildRequest();
    c serverResponse = client.a(apiClient, postRequest);
    
    return serverResponse;
  }
}
