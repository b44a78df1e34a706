package com.jalvebex.miroro.constants;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.jalvebex.miroro.widget.PopupWebView;

/**
 * The "MiroRoJS" object a popup page in the player calls: closeView() hides the popup it is in.
 */
public class JsBridge {
    private final PopupWebView.OnHideListener listener;
    private Object popupView;

    public JsBridge(Context context, PopupWebView.OnHideListener listener) {
        this.listener = listener;
    }

    public void setPopupView(Object popupView) {
        this.popupView = popupView;
    }

    @JavascriptInterface
    public void closeView() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onHide(popupView);
                }
            }
        });
    }
}
