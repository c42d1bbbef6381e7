package com.bravivio.androidsdk;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import app.payment.ExternalLinkWebViewClient;
import app.payment.overlay.FloatBallController;
import app.payment.overlay.attach.AttachRunnable;

import com.bravivio.androidsdk.callbacks.ResultListener;

/**
 * Shows the SDK's pages. A page answers through a jggsdk: link, which the client hands to the
 * "callback" extra before it closes the page.
 */
public class WebViewActivity extends Activity {
    public WebView webView;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        ResultListener<String> callback = (ResultListener<String>) getIntent().getSerializableExtra("callback");
        webView.setWebViewClient(new ExternalLinkWebViewClient(this, callback));
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("uri"));

        // With MenuConfig.attachWebView the ball moves over to this page's window.
        FloatBallController controller = FloatBallController.Holder.INSTANCE;
        if (controller.attached && controller.floatMenu.config.attachWebView) {
            webView.post(new AttachRunnable(controller.floatMenu, getWindowManager()));
        }
    }
}
