// Part of the Xiaowo operator SDK's own order page (com.unicom.xiaowo; not served here), which
// WebViewActivity builds on: WebViewLogic's page requests, done on the UI thread.
package com.unicom.xiaowo.inner.core.ui;

class CallbackListener implements WebViewCallback {
    private final WebViewActivity activity;

    CallbackListener(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void closePage() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        });
    }

    @Override
    public void refreshTitle(final int type) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.pageType = type;
                activity.updateTitle();
            }
        });
    }
}
