/*
 * Decides where each navigation in a WebView hosted by an activity goes. A jggsdk: URL passes its
 * result string to the listener and finishes the activity. URLs containing download, .apk, _blank
 * or newwindow open through an ACTION_VIEW intent. http, https and ftp pages stay in the WebView.
 * Any other scheme is tried as an intent URI, and falls back to the WebView's default handling if
 * that fails.
 */
package app.payment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bravivio.androidsdk.callbacks.ResultListener;

import java.net.URISyntaxException;

public class ExternalLinkWebViewClient extends WebViewClient {

    public Activity activity;
    public ResultListener<String> resultListener;

    public ExternalLinkWebViewClient(Activity activity, ResultListener<String> resultListener) {
        this.activity = activity;
        this.resultListener = resultListener;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.d("JGGWebViewClient", url);
        if (url.startsWith("jggsdk:")) {
            // substring(7) drops the seven characters of the jggsdk: prefix, so jggsdk:ok yields
            // ok.
            String answer = url.substring(7);
            Log.d("JGGWebViewClient",answer);
            if(resultListener != null) {
                resultListener.callback(answer);
            }
            // The activity finishes even when no listener is set, so a result URL always ends the
            // page.
            activity.finish();
            return true;
        }
        else if (url.contains("download") || url.contains(".apk") || url.contains("_blank") || url.contains("newwindow")) {
            // The test matches a substring anywhere in the URL, so a query such as ?file=download
            // also leaves the WebView.
            Uri webpage = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
            activity.startActivity(intent);
            Log.d("JGGWebViewClient", url);
            return true;
        }
        if (url.startsWith("http") || url.startsWith("https") ||url.startsWith("ftp")) {
            // Let the WebView handle these urls itself
            return super.shouldOverrideUrlLoading(view, url);
        }
        else {
            // Otherwise allow the OS to handle it
            // Or the webView itself
            boolean isOpenNative = false;
            try {
                // URI_INTENT_SCHEME parses intent: URIs as well as plain scheme URIs. Adding
                // CATEGORY_BROWSABLE and clearing the component and selector limits the launch to
                // activities that accept browsable links, instead of a target named in the URI.
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                activity.startActivity(intent);
                // The flag is set only after startActivity returns. A parse error or a missing
                // activity leaves it false, and the WebView's default handling runs.
                isOpenNative = true;
            } catch (ActivityNotFoundException | URISyntaxException ex) {
            }
            if (isOpenNative) {
                return true;
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }
        }
    }
}
