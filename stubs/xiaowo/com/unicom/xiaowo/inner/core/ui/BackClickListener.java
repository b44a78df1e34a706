// Part of the Xiaowo operator SDK's own order page (com.unicom.xiaowo; not served here), which
// WebViewActivity builds on: the title's back goes back a page, or closes the order page on its first.
package com.unicom.xiaowo.inner.core.ui;

import android.view.View;

class BackClickListener implements View.OnClickListener {
    private final WebViewActivity activity;

    BackClickListener(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.webView.canGoBack()) {
            activity.webView.goBack();
        } else {
            activity.finish();
        }
    }
}
