package com.jalvebex.miroro.widget.cswebview;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Passes a CSWebView's page events to its Callback; URLs load in the same view.
 */
public class CSWebViewClient extends WebViewClient {

    public interface Callback {
        default void onUrlLoading(CSWebView webView, String url) {
        }

        void onPageStarted(CSWebView webView, String url, Bitmap favicon);

        void onPageFinished(CSWebView webView, String url);

        void onReceivedError(CSWebView webView, int errorCode, String description, String failingUrl);

        default void onLoadResource(CSWebView webView, String url) {
        }
    }

    private final Callback callback;

    public CSWebViewClient(Callback callback) {
        this.callback = callback;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (callback != null && view instanceof CSWebView) {
            callback.onUrlLoading((CSWebView) view, url);
        }
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (callback != null && view instanceof CSWebView) {
            callback.onPageStarted((CSWebView) view, url, favicon);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (callback != null && view instanceof CSWebView) {
            callback.onPageFinished((CSWebView) view, url);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (callback != null && view instanceof CSWebView) {
            callback.onReceivedError((CSWebView) view, errorCode, description, failingUrl);
        }
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
        if (callback != null && view instanceof CSWebView) {
            callback.onLoadResource((CSWebView) view, url);
        }
    }
}
