package com.evvinex.playparksdk.internal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebViewClient;

import com.evvinex.playparksdk.internal.component.CustomWebView;

/**
 * Shows one of the server's pages (login, top-up or payment gateway) with PPSJavaScriptInterface
 * registered, so that the page's answer reaches the pending request of the activity's mode.
 */
public class PPSWebViewActivity extends Activity {
    /**
     * Both extras are read back in onCreate; a missing mode extra reads as 0.
     */
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_MODE = "mode";

    public static void start(Activity activity, String url, int mode) {
        Intent intent = new Intent(activity, PPSWebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_MODE, mode);
        // Started from the caller's activity, so Android needs no new-task flag for it.
        activity.startActivity(intent);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CustomWebView webView = new CustomWebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // Keeps the page's links inside this view.
        webView.setWebViewClient(new WebViewClient());
        // Registered before loadUrl, since an interface added later only reaches pages loaded
        // after it.
        webView.addJavascriptInterface(new PPSJavaScriptInterface(this, webView, getIntent().getIntExtra(EXTRA_MODE, 0)), PPSConstants.JS_INTERFACE_NAME);
        setContentView(webView);
        // JavaScript is already on at this point, so the first page can call the interface.
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}
