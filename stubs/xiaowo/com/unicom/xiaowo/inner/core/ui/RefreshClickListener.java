// Part of the Xiaowo operator SDK's own order page (com.unicom.xiaowo; not served here), which
// WebViewActivity builds on: a custom title bar's refresh loads the page again.
package com.unicom.xiaowo.inner.core.ui;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {
    private final WebViewActivity activity;

    RefreshClickListener(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.webView.reload();
    }
}
