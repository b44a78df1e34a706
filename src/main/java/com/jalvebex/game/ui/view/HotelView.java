/*
 * Hall page view on BaseWebView that keeps its WebView hidden until a page finishes and, if that
 * takes over 400 ms, centres a loading view from the hotel service. onWebStart registers a
 * MiroRoGameHallJS bridge, hides the WebView and schedules the delayed check. onPageFinish sets
 * the finished flag, shows the WebView and removes the placeholder.
 */
package com.jalvebex.game.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jalvebex.cachewebview.CacheWebView;
import com.jalvebex.game.mgr.GameHotelMgr;
import com.jalvebex.game.mgr.WebServiceMgr;
import com.jalvebex.game.web.MiroRoGameHallJS;
import com.jalvebex.game.web.WebService;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import tv.miroro.zues.toolkit.rx.RxExecutor;
import com.hwangjr.rxbus.thread.EventThread;

public class HotelView extends BaseWebView {
    private HotelView hostView;
    private View placeholderView;

    /**
     * Written by onPageFinish and read by the delayed task, which resets it to false when it finds
     * it true.
     */
    private AtomicBoolean pageFinised = new AtomicBoolean(false);
    private Disposable delayedTask;
    protected final CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    public HotelView(Context context) {
        super(context);
    }

    public HotelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HotelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * False when there is no WebView or it is scrolled down; a scroll position of zero or less
     * counts as top.
     */
    public boolean scrollAtTop() {
        return !(mWebView == null || mWebView.getScrollY() > 0);

    }

    @Override
    public WebService getWebService() {
        if (mWebService == null) {
            mWebService = WebServiceMgr.createWebService(mContext, 1);
        }
        return mWebService;
    }

    @Override
    void onWebStart() {
        if (null != mWebView) {
            mWebView.addJavascriptInterface(new MiroRoGameHallJS(mWebView), "MiroRoGameHallJS");
            // Kept so the anonymous Runnable can add the placeholder to this layout.
            hostView = this;
            mWebView.setVisibility(View.GONE);
            // Show a placeholder view if the page has not finished loading after 400 ms
            delayedTask = RxExecutor.postDelayed(mCompositeDisposable, EventThread.MAIN_THREAD, 400, TimeUnit.MILLISECONDS, new Runnable() {
                @Override
                public void run() {
                    // A true flag means the page already finished, so it is reset and nothing is
                    // shown; otherwise the loading view is created.
                    if (!pageFinised.compareAndSet(true, false)) {
                        placeholderView = GameHotelMgr.getInstance().getHotelService().createLoadingView(mWebView.getContext());
                        if (placeholderView != null) {
                            // addView throws if the child still has a parent, so the loading view
                            // is detached first.
                            if (placeholderView.getParent() != null) {
                                ViewGroup viewGroup = (ViewGroup) placeholderView.getParent();
                                viewGroup.removeView(placeholderView);
                            }
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                            hostView.addView(placeholderView, layoutParams);
                        }
                    }
                }
            });
        }
    }

    @Override
    void onPageFinish() {
        pageFinised.set(true);
        // onPageFinish also runs after a failed load, so the WebView is shown and the placeholder
        // removed either way.
        mCompositeDisposable.delete(delayedTask);
        mWebView.setVisibility(View.VISIBLE);
        if (null != placeholderView) {
            placeholderView.setVisibility(View.GONE);
            removeView(placeholderView);
        }
    }

    public void loadWeb() {
        // The path is appended with no separator, so the base must end with a slash, e.g. "base/"
        // gives "base/m/playground.htm" before buildUrl finishes it.
        String str = GameHotelMgr.getInstance().getPlaygroundUrl() + "m/playground.htm";
        str = GameHotelMgr.getInstance().buildUrl(str);
        loadUrl(str);
    }

    public void loadEmptyWeb() {
        loadUrl("");
        if (mWebView instanceof CacheWebView) {
            ((CacheWebView) mWebView).clear();
        }
    }

    /**
     * Calls the page's onCSGUpdateInfo with the map ReviewPassed=1 as JSON.
     */
    public void onRefresh() {
        Map<String, String> map = new HashMap<>();
        map.put("ReviewPassed", "1");
        callJs("onCSGUpdateInfo", map);
    }
}
