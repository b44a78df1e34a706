/*
 * Popup web view on BaseWebView with a transparent background and a MiroRoGameHallJS bridge; like
 * HotelView, it gets its service from WebServiceMgr with type 1.
 */
package com.jalvebex.game.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.jalvebex.game.mgr.WebServiceMgr;
import com.jalvebex.game.web.MiroRoGameHallJS;
import com.jalvebex.game.web.JsCallNative;
import com.jalvebex.game.web.WebService;

public class PopWebview extends BaseWebView {
    private MiroRoGameHallJS jsBridge;

    public PopWebview(Context context) {
        super(context);
    }

    public PopWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PopWebview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    WebService getWebService() {
        if (mWebService == null) {
            mWebService = WebServiceMgr.createWebService(mContext, 1);
        }
        return mWebService;
    }

    @Override
    void onWebStart() {
        // Color 0 is fully transparent, so whatever is behind the popup shows through where the
        // page paints nothing.
        mWebView.setBackgroundColor(0);
        jsBridge = new MiroRoGameHallJS(mWebView);
        mWebView.addJavascriptInterface(jsBridge, "MiroRoGameHallJS");
    }

    @Override
    void onPageFinish() {

    }

    /**
     * The bridge is created in onWebStart during construction; this forwards the native callback
     * to it.
     */
    public void setJsCallNative(JsCallNative jsCallNative) {
        if (jsBridge != null) {
            jsBridge.setJsCallNative(jsCallNative);
        }
    }

    /**
     * Passes the host's resume on to the web service.
     */
    public void onResume() {
        if (mWebService != null) {
            mWebService.onResume();
        }
    }
}
