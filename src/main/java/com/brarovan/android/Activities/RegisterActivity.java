/*
 * Shows the registration page inside an embedded web view with JavaScript and pinch zoom enabled,
 * loading the apply URL from ApiConfig once the layout is set. A nested web client keeps the app's
 * progress dialog in step with page loads: it is shown when each page starts and dismissed when
 * that page finishes.
 */
package com.brarovan.android.Activities;

import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brarovan.android.MobileHelpers.service.ApiConfig;
import com.brarovan.android.MobileHelpers.service.ResourceHelper;
import com.brarovan.android.base.FingerprintActivity;
import com.brarovan.smartcash.R;

public class RegisterActivity extends FingerprintActivity {
    WebView webView;

    private void setupWebView() {
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(ResourceHelper.getString(getResources(), R.string.register_now));
        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // The client must be set before loadUrl, so that the first page's start and finish also
        // drive the progress dialog.
        webView.setWebViewClient(new RegisterWebViewClient());
        webView.getSettings().setSupportZoom(true);
        webView.setInitialScale(100);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // Remote inspection of the web view is switched on only on KitKat or later, and only for
        // builds carrying the debuggable flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
            WebView.setWebContentsDebuggingEnabled(true);
        webView.loadUrl(ApiConfig.getApplyUrl());
    }

    private class RegisterWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            getApp().hideProgress();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            getApp().showProgress(RegisterActivity.this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // This must follow setContentView, because setupWebView looks up R.id.webView in that
        // layout.
        setupWebView();

    }
}
