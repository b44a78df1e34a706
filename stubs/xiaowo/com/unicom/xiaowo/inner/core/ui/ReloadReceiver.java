// Part of the Xiaowo operator SDK's own order page (com.unicom.xiaowo; not served here), which
// WebViewActivity builds on: the SDK's reload broadcast loads the page again.
package com.unicom.xiaowo.inner.core.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ReloadReceiver extends BroadcastReceiver {
    private final WebViewActivity activity;

    ReloadReceiver(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.webView.reload();
    }
}
