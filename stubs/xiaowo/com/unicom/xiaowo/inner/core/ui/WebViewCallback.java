// Part of the Xiaowo operator SDK's own order page (com.unicom.xiaowo; not served here), which
// WebViewActivity builds on: the page's JavaScript asks it to close or to retitle itself.
package com.unicom.xiaowo.inner.core.ui;

public interface WebViewCallback {
    void closePage();

    void refreshTitle(int type);
}
