// Part of the Xiaowo operator SDK's own order page (com.unicom.xiaowo; not served here), which
// WebViewActivity builds on: a long press on the page is taken, so no text menu opens over the order form.
package com.unicom.xiaowo.inner.core.ui;

import android.view.View;

class LongClickListener implements View.OnLongClickListener {
    LongClickListener(WebViewActivity activity) {
    }

    @Override
    public boolean onLongClick(View v) {
        return true;
    }
}
