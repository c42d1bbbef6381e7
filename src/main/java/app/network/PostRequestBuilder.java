package app.network;

import android.util.Log;

import b.a.a.a.h0.n.g;
import b.a.a.a.m0.d;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class PostRequestBuilder
{
  public final String url;
  public final JSONObject body;
  public String authorization;
  
  /**
   * Invalid JSON yields an empty object body instead of an exception.
   */
  public PostRequestBuilder(String url, String jsonString)
  {
    this.url = url;
    
    JSONObject bodyObject;
    try
    {
      bodyObject = new JSONObject(jsonString);
    }
    catch (JSONException e)
    {
      bodyObject = new JSONObject();
    }
    
    this.body = bodyObject;
  }
  
  public g buildRequest()
  {
    g request = new g(url);
    
    
    String auth = authorization;
    // The header is added only for a non-empty token.
    if (auth != null && !auth.isEmpty())
    {
      request.b("Authorization", authorization);
    }
    
    
    try
    {
      String bodyString = body.toString();
      
      // UTF-8 is always supported by Java, so this catch is not expected to run.
      byte[] bodyBytes = bodyString.getBytes("UTF-8"); 
      request.h = new d(bodyBytes, null);
    }
    catch(UnsupportedEncodingException e) 
    {
      Log.e("PostRequestBuilder", e.getMessage(), e);
    }
    
    return request;
  }
}
