// Part of the Xiaowo operator SDK's own order page (com.unicom.xiaowo; not served here), which
// WebViewActivity builds on: pages load inside it; the
// order result's "xiaowocall/" address goes to the SDK and closes the page; a failed load shows the
// error view.
package com.unicom.xiaowo.inner.core.ui;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class WebViewClientImpl extends WebViewClient {
    private final WebViewActivity activity;

    WebViewClientImpl(WebViewActivity activity, byte unused) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.contains("xiaowocall/")) {
            WebViewActivity.xiaowoOrderCheckCallback(activity, url);
            activity.finish();
            return true;
        }
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (activity.progressBar != null) {
            activity.progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (activity.progressBar != null) {
            activity.progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        activity.webView.setVisibility(View.GONE);
        activity.emptyView.setVisibility(View.VISIBLE);
    }
}
