package com.jalvebex.miroro.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A web page: shows url in a WebView (Activity_H5, VideoPlayer_UserPage). Build it through
 * View_H5_.builder() so that url and titleVisible arrive as arguments.
 */
public class View_H5 extends Fragment {
    public String url;
    public boolean titleVisible = true;
    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        loadUrl(url);
        return webView;
    }

    @Override
    public void onDestroyView() {
        webView = null;
        super.onDestroyView();
    }

    public void setTitleVisible(boolean titleVisible) {
        this.titleVisible = titleVisible;
    }

    public void loadUrl(String url) {
        this.url = url;
        if (webView != null && url != null) {
            webView.loadUrl(url);
        }
    }

    public boolean canGoBack() {
        return webView != null && webView.canGoBack();
    }

    public void handleKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && canGoBack()) {
            webView.goBack();
        }
    }
}
