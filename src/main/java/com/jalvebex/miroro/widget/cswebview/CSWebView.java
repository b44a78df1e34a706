package com.jalvebex.miroro.widget.cswebview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.jalvebex.miroro.widget.PopupWebView;

/**
 * The app's in-page web view (agreement page, popup web views): JavaScript and DOM storage on, its
 * page events going to a CSWebViewClient.
 */
public class CSWebView extends WebView {
    private PopupWebView.CloseH5Listener closeListener;

    public CSWebView(Context context) {
        super(context);
    }

    public CSWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CSWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Sets up webView for the app's pages. With a closeListener, the page can close its host by
     * calling MiroRoJS.closeView(), the app's page-bridge call for closing.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public static void setupWebView(CSWebView webView, Context context, CSWebViewClient client,
                                    PopupWebView.CloseH5Listener closeListener) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(client);
        webView.closeListener = closeListener;
        if (closeListener != null) {
            webView.addJavascriptInterface(webView, "MiroRoJS");
        }
    }

    @JavascriptInterface
    public void closeView() {
        final PopupWebView.CloseH5Listener listener = closeListener;
        if (listener != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onClose(CSWebView.this);
                }
            });
        }
    }
}
