/*
 * Collects a URL, a JSON body and an optional Authorization value, then turns them into an
 * HttpPost. The body is stored as a JSONObject and written out as UTF-8 bytes.
 */
package app.network;

import android.util.Log;

import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class PostRequestBuilder
{
  public final String url;
  public final JSONObject body;
  public String authorization;
  
  public PostRequestBuilder(String url, String jsonString)
  {
    this.url = url;
    
    JSONObject bodyObject;
    try
    {
      // If the string is not valid JSON, the catch below substitutes an empty object, so the
      // request is sent with "{}".
      bodyObject = new JSONObject(jsonString);
    }
    catch (JSONException e)
    {
      bodyObject = new JSONObject();
    }
    
    this.body = bodyObject;
  }
  
  public HttpPost buildRequest()
  {
    HttpPost request = new HttpPost(url);
    
    
    // The header is added only for a non-null, non-empty value.
    if (authorization != null && !authorization.isEmpty())
    {
      request.setHeader("Authorization", authorization);
    }
    
    
    try
    {
      String bodyString = body.toString();
      
      byte[] bodyBytes = bodyString.getBytes("UTF-8"); 
      // The entity is given no content type, only the raw UTF-8 bytes of the JSON text.
      request.setEntity(new ByteArrayEntity(bodyBytes, null));
    }
    catch(UnsupportedEncodingException e) 
    {
      // On an encoding failure the request is still returned, without a body.
      Log.e("PostRequestBuilder", e.getMessage(), e);
    }
    
    return request;
  }
}
