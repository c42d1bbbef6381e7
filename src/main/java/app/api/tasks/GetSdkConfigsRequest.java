/*
 * Sends an authenticated GET to the API path "getSdkConfigs/" followed by JGGSDK.gameId, and maps
 * the JSON reply onto GetSdkConfigsResult with Gson. execute assembles the URL, attaching any
 * entries of a local parameter list as a query string. It then runs the request against the host
 * from ServerUrls.createApiHttpHost.
 */
package app.api.tasks;

import cz.msebera.android.httpclient.client.methods.HttpGet;
import com.google.gson.Gson;
import java.io.IOException;
import android.util.Pair;

import app.network.ServerUrls;

import cz.msebera.android.httpclient.HttpHost;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;

import com.bravivio.androidsdk.JGGSDK;
import com.bravivio.androidsdk.callbacks.ResultListener;
import com.bravivio.androidsdk.dataclasses.GetSdkConfigsResult;
import com.bravivio.androidsdk.networking.results.JGGError;

import java.util.ArrayList;

public class GetSdkConfigsRequest extends HttpRequestTask<GetSdkConfigsResult>
{
  public String authToken = null;
  
  public GetSdkConfigsRequest(String authToken,
  ResultListener<GetSdkConfigsResult> onSuccess,
  ResultListener<JGGError> onError)
  {
    super(onSuccess, onError);
    this.authToken = authToken;
  }
  
  @Override
  public GetSdkConfigsResult parseResponse(final String jsonResponse)
  {
    return new Gson().fromJson(jsonResponse, GetSdkConfigsResult.class);
  }
  
  @Override
  public CloseableHttpResponse execute(CloseableHttpClient client) throws IOException
  {
    // This calls getApiHost, which on its first use for the current environment can block up to
    // five seconds while mirrors are probed.
    String url = ServerUrls.getApiUrl("getSdkConfigs/" + JGGSDK.gameId);
    ArrayList<Pair<String, String>> parameters = new ArrayList<Pair<String, String>>();
    
    StringBuilder getUrlWithParametersBuilder = new StringBuilder();
    
    getUrlWithParametersBuilder.append(url);
    
    // For example, parameters [("a","1"),("b","2")] append "/?a=1&b=2". Keys and values go in as
    // they are, and an empty list leaves the URL untouched.
    if(!parameters.isEmpty())
    {
      getUrlWithParametersBuilder.append("/?");
      for(int i = 0; i < parameters.size(); i++)
      {
        Pair<String, String> parameter = parameters.get(i);
        getUrlWithParametersBuilder.append(parameter.first);
        getUrlWithParametersBuilder.append("=");
        getUrlWithParametersBuilder.append(parameter.second);
        
        // This keeps the "&" separator off the last pair.
        if(i < parameters.size() - 1)
        {
          getUrlWithParametersBuilder.append("&");
        }
      }
    }
    
    String getUrlWithParameters = getUrlWithParametersBuilder.toString();
    HttpGet getRequest = new HttpGet(getUrlWithParameters);
    // Unlike PostRequestBuilder, this sets the header whatever the token holds, including null.
    getRequest.setHeader("Authorization", this.authToken);
    
    HttpHost apiHost = ServerUrls.createApiHttpHost();
    return client.execute(apiHost, getRequest);
  }
}
