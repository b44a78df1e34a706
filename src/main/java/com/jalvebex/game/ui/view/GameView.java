/*
 * Game screen built on BaseWebView: it gets its web service from WebServiceMgr with type 2,
 * exposes a MiroRoGameJS bridge to page script, and loads a game URL with forced caching when the
 * WebView is a GameWebView.
 */
package com.jalvebex.game.ui.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.jalvebex.cachewebview.WebViewCache;
import com.jalvebex.game.GameHotelConstants;
import com.jalvebex.game.mgr.WebServiceMgr;
import com.jalvebex.game.web.MiroRoGameJS;
import com.jalvebex.game.web.JsCallNative;
import com.jalvebex.game.web.WebService;

public class GameView extends BaseWebView {
    private MiroRoGameJS jsBridge;

    public GameView(Context context) {
        super(context);
    }

    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public WebService getWebService() {
        if (mWebService == null) {
            mWebService = WebServiceMgr.createWebService(mContext, 2);
        }
        return mWebService;
    }

    @Override
    void onWebStart() {
        // mContext must be an Activity, or this cast throws ClassCastException while the view is
        // being constructed.
        jsBridge = new MiroRoGameJS((Activity) mContext, mWebView); // the game screen, which the bridge shows its dialogs on
        mWebView.addJavascriptInterface(jsBridge, "MiroRoGameJS");
    }

    @Override
    void onPageFinish() {

    }

    /**
     * The cache name joins id and package, e.g. id "7" and package "a.b" give "7_a.b"; then the
     * load starts and the game start time is stamped.
     */
    public void loadGame(String gameId, String gameName, String gamePackage, String gameUrl) {
        if (mWebView instanceof GameWebView) {
            ((GameWebView) mWebView).setGameName(gameId + "_" + gamePackage);
            ((GameWebView) mWebView).setCacheStrategy(WebViewCache.CacheStrategy.FORCE);
        }
        loadUrl(gameUrl); // clears the error mark of an earlier failed load
        GameHotelConstants.GameTimeCount.GAME_TIME_MARK_2 = System.currentTimeMillis();
    }

    /**
     * jsBridge is set in onWebStart during construction, so after the view is built this forwards
     * the callback to the bridge.
     */
    public void setJsCallNative(JsCallNative jsCallNative) {
        if (jsBridge != null) {
            jsBridge.setJsCallNative(jsCallNative);
        }
    }
}
