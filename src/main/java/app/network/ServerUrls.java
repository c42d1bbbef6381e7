/*
 * Chooses, per environment, one site host and one API host out of six mirrors each, and builds
 * HTTPS URLs on them. The first request for a host shuffles its list and starts a HostProbe thread
 * that tries the hosts in turn. It then waits for that thread to write its pick into
 * resolvedHosts. The pick is cached in the matching static field, so later calls return at once.
 * envMode picks which of the three field pairs and host lists is used.
 */
package app.network;

import android.util.Log;

import cz.msebera.android.httpclient.HttpHost;

import com.bravivio.androidsdk.Environment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReferenceArray;

public class ServerUrls
{
  // 0 - Development, 1 - Production, any other value - Sandbox
  public static int envMode;
  
  /**
   * Each host field starts as the empty literal, which marks it as not yet resolved.
   */
  public static String devBaseHost;
  public static String devApiHost;
  public static String sandboxBaseHost;
  public static String sandboxApiHost;
  public static String prodBaseHost;
  public static String prodApiHost;
  // One slot per host list, filled by HostProbe's thread with the host it settled on
  public static AtomicReferenceArray<String> resolvedHosts;
  
  static
  {
    Environment environment = Environment.PRODUCTION;
    envMode = 1;
    devBaseHost = "";
    devApiHost = "";
    sandboxBaseHost = "";
    sandboxApiHost = "";
    prodBaseHost = "";
    prodApiHost = "";
    // Slot map matching each caller's hostIndex: 0 prod site, 1 sandbox site, 2 prod API, 3
    // sandbox API, 4 dev site, 5 dev API.
    resolvedHosts = new AtomicReferenceArray<String>(6);
  }
  
  // Probes the hosts in the background and waits up to five seconds for the result,
  // falling back to the first host of the list
  public static String resolveHost(List<String> baseHosts, String protocol, int hostIndex, int entryPoint)
  {
    // baseHosts must be non-empty, since get(0) throws otherwise. After a shuffle this is a random
    // mirror.
    String defaultHost = baseHosts.get(0);
    
    Thread thread = new Thread(new HostProbe(baseHosts, protocol, hostIndex, entryPoint));
    thread.start();
    
    Date startDate = new Date();
    
    // This polls the slot every millisecond. On timeout the probe thread is not stopped and may
    // still fill the slot later, but the caller has already cached the default.
    while(resolvedHosts.get(hostIndex) == null || resolvedHosts.get(hostIndex).length() == 0)
    {
      Date currentDate = new Date();
      
      if(currentDate.getTime() - startDate.getTime() > 5000)
      {
        return defaultHost;
      }
      
      try
      {
        Thread.sleep(1);
      }
      catch(InterruptedException e)
      {
        // An interrupt is only printed, and the wait goes on.
        e.printStackTrace();
      }
    }
    
    return resolvedHosts.get(hostIndex);
  }
  
  public static String getSiteUrl(String urlPath)
  {
    String protocol = "https";
    String host = "";
    
    switch(envMode)
    {
      case 0:
      {
        // Resolution runs only while the field still holds its initial empty literal. After that
        // the stored host is reused.
        if(devBaseHost == "")
        {
          ArrayList<String> baseHosts = new ArrayList<String>(6);
          baseHosts.add("cdn-dev.example");
          baseHosts.add("sdk-dev.mirror-one.example");
          baseHosts.add("sdk-dev.mirror-two.example");
          baseHosts.add("sdk-dev.mirror-three.example");
          baseHosts.add("sdk-dev.mirror-four.example");
          baseHosts.add("sdk-dev.mirror-five.example");
          // Because the probe keeps the first host that answers, shuffling changes which mirror
          // tends to be picked from run to run.
          shuffle(baseHosts);
          devBaseHost = resolveHost(baseHosts, protocol, 4,0);
        }
        
        host = devBaseHost;
        break;
      }
      
      // Although default is placed before case 1, it only catches values other than 0 and 1.
      default:
      {
        if(sandboxBaseHost == "")
        {
          ArrayList<String> baseHosts = new ArrayList<String>(6);
          baseHosts.add("cdn-sandbox.example");
          baseHosts.add("sdk-sandbox.mirror-one.example");
          baseHosts.add("sdk-sandbox.mirror-two.example");
          baseHosts.add("sdk-sandbox.mirror-three.example");
          baseHosts.add("sdk-sandbox.mirror-four.example");
          baseHosts.add("sdk-sandbox.mirror-five.example");
          shuffle(baseHosts);
          sandboxBaseHost = resolveHost(baseHosts, protocol, 1,0);
        }
        
        host = sandboxBaseHost;
        
        break;
      }
      case 1:
      {
        System.out.println("111="+prodBaseHost);
        if(prodBaseHost == "")
        {
          ArrayList<String> baseHosts = new ArrayList<String>(6);
          baseHosts.add("cdn-prod.example");
          baseHosts.add("sdk.mirror-one.example");
          baseHosts.add("sdk.mirror-two.example");
          baseHosts.add("sdk.mirror-three.example");
          baseHosts.add("sdk.mirror-four.example");
          baseHosts.add("sdk.mirror-five.example");
          shuffle(baseHosts);
          prodBaseHost = resolveHost(baseHosts, protocol, 0,0);
        }
        System.out.println("222="+prodBaseHost);
        host = prodBaseHost;
        
        break;
      }
    }
    
    String resolvedUrl = String.format("%s://%s/%s", protocol, host, urlPath);
    Log.d("getSiteUrl", resolvedUrl);
    
    return resolvedUrl;
    
  }
  
  public static <T> void shuffle(List<T> list)
  {
    int num = list.size();
    Random random = new Random();
    
    // Each position i in turn is swapped with a random index drawn from the whole list. An empty
    // or one-element list comes back unchanged.
    for(int i = 0; i < num; i++)
    {
      int index = random.nextInt(num);
      T tmp = list.get(i);
      list.set(i, list.get(index));
      list.set(index, tmp);
    }
  }
  
  /**
   * This uses the same lazy, cached resolution as getSiteUrl, but probes with endpoint type 1. The
   * gateway entries carry a path part, such as "gateway-prod.example/prod".
   */
  public static String getApiHost()
  {
    switch(envMode)
    {
      case 0:
      {
        if(devApiHost == "")
        {
          ArrayList<String> baseHosts = new ArrayList<String>(6);
          baseHosts.add("gateway-dev.example/dev");
          baseHosts.add("api-dev.mirror-one.example");
          baseHosts.add("api-dev.mirror-two.example");
          baseHosts.add("api-dev.mirror-three.example");
          baseHosts.add("api-dev.mirror-four.example");
          baseHosts.add("api-dev.mirror-five.example");
          shuffle(baseHosts);
          devApiHost = resolveHost(baseHosts, "https", 5,1);
        }
        
        return devApiHost;
      }
      
      default:
      {
        if(sandboxApiHost == "")
        {
          ArrayList<String> baseHosts = new ArrayList<String>(6);
          baseHosts.add("gateway-sandbox.example/sandbox");
          baseHosts.add("api-sandbox.mirror-one.example");
          baseHosts.add("api-sandbox.mirror-two.example");
          baseHosts.add("api-sandbox.mirror-three.example");
          baseHosts.add("api-sandbox.mirror-four.example");
          baseHosts.add("api-sandbox.mirror-five.example");
          shuffle(baseHosts);
          sandboxApiHost = resolveHost(baseHosts, "https", 3,1);
        }
        
        return sandboxApiHost;
      }
      
      case 1:
      {
        System.out.println("111="+prodApiHost);
        if(prodApiHost == "")
        {
          ArrayList<String> baseHosts = new ArrayList<String>(6);
          baseHosts.add("gateway-prod.example/prod");
          baseHosts.add("api.mirror-one.example");
          baseHosts.add("api.mirror-two.example");
          baseHosts.add("api.mirror-three.example");
          baseHosts.add("api.mirror-four.example");
          baseHosts.add("api.mirror-five.example");
          shuffle(baseHosts);
          prodApiHost = resolveHost(baseHosts, "https", 2,1);
        }
        System.out.println("222="+prodApiHost);
        return prodApiHost;
      }
    }
  }
  
  public static HttpHost createApiHttpHost()
  {
    String[] urlPathSegments = getApiHost().split("/");
    String baseHost = urlPathSegments[0];
    String apiBaseUrl = "https://" + baseHost;
    
    return HttpHost.create(apiBaseUrl);
  }
  
  public static String getApiUrl(String urlPath)
  {
    String protocol = "https";
    String host = getApiHost();
    String resolvedUrl = String.format("%s://%s/%s", protocol, host, urlPath);
    Log.d("getApiUrl", resolvedUrl);
    
    return resolvedUrl;
  }
  
  /**
   * Tries the hosts in list order and writes the chosen one into resolvedHosts at index slot.
   */
  public static class HostProbe implements Runnable
  {
    public List<String> hosts;
    public String scheme;
    public int slot;
    public int endpointType;
    
    public HostProbe(List<String> endpoints, String scheme, int slot, int endpointType)
    {
      this.hosts = endpoints;
      this.scheme = scheme;
      this.slot = slot;
      this.endpointType = endpointType;
    }
    
    @Override
    public void run()
    {
      Boolean statusOK;
      
      String endPoint = "/login";
      String activeHost="";
      
      for(String host : this.hosts)
      {
        activeHost = host;
        endPoint="";
        
        // Endpoint type 0 probes "/login", type 1 probes "/game/version-check", and any other
        // value probes the bare host.
        if(this.endpointType==0)
        {
          endPoint = "/login";
        }
        
        if(this.endpointType==1)
        {
          endPoint = "/game/version-check";
        }
        
        statusOK=false;
        String hostPath = host+endPoint;
        String urlString = this.scheme + "://" + hostPath;
        
        // A failed connect breaks out of this labeled block and skips the status read, so the loop
        // moves on to the next host.
        probe:
        try
        {
          URL url = new URL(urlString);
          HttpURLConnection httpUrlConn = (HttpURLConnection) url.openConnection();
          httpUrlConn.setUseCaches(false);
          httpUrlConn.setInstanceFollowRedirects(true);
          // With one-second connect and read limits, dead mirrors can outlast resolveHost's
          // five-second wait. For example, six hosts that each time out on connect take about six
          // seconds.
          httpUrlConn.setConnectTimeout(1000);// milliseconds
          httpUrlConn.setReadTimeout(1000);// milliseconds
          int statusCode;
          
          System.out.println("000="+urlString);
          try
          {
            httpUrlConn.connect();
            System.out.println("999="+hostPath);
          }
          catch(Exception e)
          {
            e.printStackTrace();
            System.out.println("444="+hostPath);
            statusOK=false;
            break probe;
          }
          
          statusCode = httpUrlConn.getResponseCode();
          httpUrlConn.disconnect();
          
          // Any status from 100 to 499 counts as reachable, so a 401 or 404 still selects the
          // host. A 5xx moves on to the next one.
          if(statusCode >= 100 && statusCode < 500)
          {
            System.out.println("888= "+statusCode);
            System.out.println("888="+hostPath);
            statusOK=true;
          }
          else
          {
            statusOK=false;
          }
        }
        catch(Exception e)
        {
          e.printStackTrace();
          System.out.println("4444="+hostPath);
          statusOK=false;
        }
        
        if(statusOK)
        {
          break;
        }
        
        System.out.println("555="+activeHost);
      }
      
      System.out.println("666="+activeHost);
      // If no host passes, activeHost is still the last one tried, so the slot gets the final list
      // entry and does not stay empty. For example, with [a, b, c] all failing, c is stored.
      ServerUrls.resolvedHosts.set(this.slot, activeHost);
    }
  }
}
