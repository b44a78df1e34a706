// Part of the Xiaowo operator SDK's own order page (com.unicom.xiaowo; not served here), which
// WebViewActivity builds on: a custom title bar's close ends the order page.
package com.unicom.xiaowo.inner.core.ui;

import android.view.View;

class CloseClickListener2 implements View.OnClickListener {
    private final WebViewActivity activity;

    CloseClickListener2(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
