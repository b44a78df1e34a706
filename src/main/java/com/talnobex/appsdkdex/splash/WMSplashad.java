/*
 * Stores the settings for one splash ad, along with the ViewGroup passed as the ad parent. It then
 * gets a loader from AdLoaderFactory and passes itself to fetchSplash. The settings are read back
 * through the getters, and the splash control calls forward to the delegate given to setImplement.
 * Failures during setup are reported through the listener's onWmAdfailed.
 */
package com.talnobex.appsdkdex.splash;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.talnobex.appsdkdex.AdLoaderFactory;
import com.talnobex.common.IAdLoader;
import com.talnobex.common.ISplashInterface;
import com.talnobex.common.ISplashParameter;
import com.talnobex.common.WmAdListener;

/**
 * 开屏广告 入口
 */
public class WMSplashad implements ISplashInterface, ISplashParameter {
    private Activity activity;
    private ViewGroup mAdsParent;
    private String mAppToken;
    private String mAppSign;
    private String adslotId;
    private WmAdListener adListener;
    private IAdLoader iAdLoader;
    private ISplashInterface splashInterface;

    /**
     * A null listener ends construction after a log line, with all fields left unset. No other
     * argument is checked, so a null activity shows up as an exception in the catch block.
     */
    public WMSplashad(Activity activity,

                      ViewGroup mAdsParent,
                      String mAppToken, String mAppSign, String adslotId, WmAdListener adListener) {
        try {
            if (adListener == null) {
                Log.d("WMSplashadDex", "监听器不能为空");
                return;
            }
            this.activity = activity;
            this.mAdsParent = mAdsParent;
            this.mAppToken = mAppToken;
            this.mAppSign = mAppSign;
            this.adslotId = adslotId;
            this.adListener = adListener;
            // Any exception from here on ends construction and is reported to the listener as a failure.
            iAdLoader = AdLoaderFactory.getAdLoader(activity.getApplicationContext(), this.mAppToken, this.mAppSign);
            if (iAdLoader != null) {
                iAdLoader.fetchSplash(this);
            } else {
                adListener.onWmAdfailed("10001广告初始化失败");
            }

        } catch (Throwable throwable) {
            // adListener here is the constructor argument, already known to be non-null once the
            // first check has passed.
            if (adListener != null) {
                adListener.onWmAdfailed("10001广告初始化失败");
            }
        }
    }

    @Override
    public void onLoad() {
        // onLoad and onShow do not catch anything, so delegate exceptions reach the caller.
        if (splashInterface != null) {
            splashInterface.onLoad();
        }
    }

    @Override
    public void onShow(final Context activity) {
        if (splashInterface != null) {
            splashInterface.onShow(activity);
        }
    }


    @Override
    public boolean isReady() {
        return splashInterface != null && splashInterface.isReady();
    }

    @Override
    public void wmSplashOnDestroy() {
        // The delegate is not null-checked. If setImplement was never called, the resulting
        // NullPointerException is caught and ignored. Only Exception is caught, so Errors from the
        // delegate still propagate.
        try {
            splashInterface.wmSplashOnDestroy();
        } catch (Exception th) {

        }
    }

    @Override
    public void setImplement(ISplashInterface splashInterface) {
        this.splashInterface = splashInterface;
    }

    @Override
    public Activity getSplashAct() {
        return activity;
    }

    @Override
    public ViewGroup getSplashViewGroup() {
        return mAdsParent;
    }

    @Override
    public String getAppToken() {
        return mAppToken;
    }

    @Override
    public String getAppSign() {
        return mAppSign;
    }

    @Override
    public String getAdslotId() {
        return adslotId;
    }

    @Override
    public WmAdListener getSplashListener() {
        return this.adListener;
    }
}
