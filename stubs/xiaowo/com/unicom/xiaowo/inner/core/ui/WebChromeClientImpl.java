// Part of the Xiaowo operator SDK's own order page (com.unicom.xiaowo; not served here), which
// WebViewActivity builds on: the load progress shows in the title bar's progress bar.
package com.unicom.xiaowo.inner.core.ui;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class WebChromeClientImpl extends WebChromeClient {
    private final WebViewActivity activity;

    WebChromeClientImpl(WebViewActivity activity, byte unused) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (activity.progressBar != null) {
            activity.progressBar.setProgress(newProgress);
        }
    }
}
