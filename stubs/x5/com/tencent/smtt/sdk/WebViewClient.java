// Stand-in for Tencent's X5/TBS web view SDK (not served here): the page-load callbacks.
package com.tencent.smtt.sdk;

public class WebViewClient {
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }
}
