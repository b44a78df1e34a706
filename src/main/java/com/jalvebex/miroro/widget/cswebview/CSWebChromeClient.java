package com.jalvebex.miroro.widget.cswebview;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Reports the page's title once the page gives it.
 */
public class CSWebChromeClient extends WebChromeClient {

    public interface receivedTitle {
        void onReceivedTitle(String title);
    }

    private final receivedTitle titleListener;

    public CSWebChromeClient(receivedTitle titleListener) {
        this.titleListener = titleListener;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (titleListener != null) {
            titleListener.onReceivedTitle(title);
        }
    }
}
