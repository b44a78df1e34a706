/*
 * Hosts a WebView taken from a subclass-supplied WebService inside a RelativeLayout, and relays
 * the WebView's page start, progress, error and finish callbacks to an optional WebStatusListener.
 * Every constructor runs initWebView, which gets the service, installs the clients, adds the
 * WebView full size and then calls the onWebStart hook. Subclass hooks therefore run inside the
 * superclass constructor, before the subclass's own field initializers. A failed load is
 * remembered by tagging the WebView with "error", and loadUrl clears that tag.
 */
package com.jalvebex.game.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.jalvebex.game.mgr.WebServiceMgr;
import tv.miroro.zues.utils.JsonUtils;
import com.jalvebex.game.web.WebService;
import com.jalvebex.game.web.WebStatusListener;

import tv.miroro.zues.utils.Utils;

public abstract class BaseWebView extends RelativeLayout {
    protected WebService mWebService;
    protected WebView mWebView;
    protected WebStatusListener mStatusListener;
    protected Context mContext;

    public BaseWebView(Context context) {
        super(context);
        initWebView(context);
    }

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebView(context);
    }

    public BaseWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWebView(context);
    }

    /**
     * mContext is set first because subclass getWebService implementations pass it to
     * WebServiceMgr; mStatusListener is still null here, so every callback checks it before use.
     */
    private void initWebView(Context context) {
        mContext = context;
        mWebService = getWebService();
        mWebView = mWebService.getWebView();
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (null != mStatusListener) {
                    mStatusListener.onUrlStartLoading();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The tag is null after loadUrl, and String.valueOf turns that into "null", so
                // only a load that hit onReceivedError reports an error here; the subclass hook
                // runs in both cases.
                if ("error".equals(String.valueOf(view.getTag()))) {
                    if (null != mStatusListener) {
                        mStatusListener.onReceiveError();
                    }
                } else {
                    if (null != mStatusListener) {
                        mStatusListener.onUrlLoaded();
                    }
                }
                BaseWebView.this.onPageFinish();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // The tag lets onPageFinished tell a failed load from a good one, so the listener
                // hears onReceiveError here and again when the page finishes.
                view.setTag("error");
                try {
                    view.stopLoading();
                    view.clearView();
                } catch (Exception e) {

                }
                if (null != mStatusListener) {
                    mStatusListener.onReceiveError();
                }
            }

        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (null != mStatusListener) {
                    mStatusListener.onUrlLoading(newProgress);
                }
            }
        });
        RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        addView(mWebView, mParams);
        onWebStart();
    }

    public void setWebStatusListener(WebStatusListener webStatusListener) {
        mStatusListener = webStatusListener;
    }

    /**
     * Each load starts without the error mark, and callJs also goes through here.
     */
    public void loadUrl(String url) {
        if (mWebView != null) {
            mWebView.setTag(null);
            mWebView.loadUrl(url);
        }
    }

    /**
     * Unregisters the service from WebServiceMgr, then destroys it.
     */
    public void destroy() {
        if (mWebService != null) {
            WebServiceMgr.unregister(mWebService);
            mWebService.destroy();
        }
    }

    /**
     * Called from the constructor before subclass fields are initialized; the returned service
     * supplies the WebView.
     */
    abstract WebService getWebService();

    abstract void onPageFinish();

    abstract void onWebStart();

    public void callJs(String methodName, Object data) {
        if (Utils.isEmpty(methodName)) {
            return;
        }
        // The JSON text is placed inside single quotes, e.g. methodName "f" and JSON {"a":1} give
        // javascript:f('{"a":1}'); an empty method name sends nothing.
        String result = JsonUtils.toJson(data);
        loadUrl("javascript:" + methodName + "(\'" + result + "\')");
    }
}
