package com.jalvebex.game.web;

import android.webkit.WebView;

/** One web page of the game SDK (hall, popup or game), registered with WebServiceMgr. */
public interface WebService {
    WebView getWebView();

    void loadUrl(String url);

    void reload();

    void onResume();

    void onPause();

    void destroy();
}
