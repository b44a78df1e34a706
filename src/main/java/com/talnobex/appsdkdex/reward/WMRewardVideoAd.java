/*
 * Holds the settings for one rewarded video ad, gets a loader from AdLoaderFactory and passes
 * itself to the loader's fetchReword so the settings can be read through the getters. Load, show,
 * readiness and destroy calls are forwarded to the delegate installed by setImplement. Before that
 * they do nothing, and isReady is false. Setup problems go to the listener's onAdError.
 */
package com.talnobex.appsdkdex.reward;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.talnobex.appsdkdex.AdLoaderFactory;
import com.talnobex.common.IAdLoader;
import com.talnobex.common.IRewordInterface;
import com.talnobex.common.IRewordParameter;
import com.talnobex.common.WmRewardListener;

/**
 * 激励广告 入口
 */
public class WMRewardVideoAd implements IRewordInterface, IRewordParameter {
    private Activity activity;
    private String mAppToken;
    private String mAppSign;
    private String adslotId;
    private int orientation;
    private String userId;//应用内用户ID
    private IAdLoader iAdLoader;
    private WmRewardListener wmRewardListener;
    private IRewordInterface rewordInterface;

    /**
     * Only the listener is checked for null. A null activity makes getApplicationContext throw,
     * and that exception reaches the catch block below. Other values are stored as given, even
     * when null.
     */
    public WMRewardVideoAd(
            Activity activity,
            String mAppToken, String mAppSign, String adslotId, int orientation, String userId, WmRewardListener wmRewardListener) {
        try {
            if (wmRewardListener == null) {
                Log.d("WMRewardVideoAd", "监听器不能为空");
                return;
            }
            this.activity = activity;
            this.mAppToken = mAppToken;
            this.mAppSign = mAppSign;
            this.adslotId = adslotId;
            this.orientation = orientation;
            this.userId = userId;
            this.wmRewardListener = wmRewardListener;
            iAdLoader = AdLoaderFactory.getAdLoader(activity.getApplicationContext(), this.mAppToken, this.mAppSign);
            if (iAdLoader != null) {
                iAdLoader.fetchReword(this);
            } else {
                wmRewardListener.onAdError("10001广告初始化失败");
            }
        } catch (Throwable throwable) {
            // The listener is assigned before the first call that can throw, so it is non-null
            // here. Unlike the null-loader branch, the message has the exception's text appended
            // to the error code.
            this.wmRewardListener.onAdError("10001广告初始化失败" + throwable.toString());
        }

    }

    @Override
    public void onDestroy() {
        // Each forwarding call in this class except isReady swallows any Throwable from the
        // delegate, so a failing load, show or destroy is silent to the caller.
        try {
            if (rewordInterface != null) {
                rewordInterface.onDestroy();
            }
        } catch (Throwable thr) {

        }
    }

    @Override
    public void onLoad() {
        try {
            if (rewordInterface != null) {
                rewordInterface.onLoad();
            }
        } catch (Throwable thr) {

        }
    }

    @Override
    public void onShow(Context activity) {
        try {
            if (rewordInterface != null) {
                rewordInterface.onShow(activity);
            }
        } catch (Throwable thr) {

        }
    }

    @Override
    public boolean isReady() {
        return rewordInterface != null && rewordInterface.isReady();
    }

    @Override
    public void setImplement(IRewordInterface rewordInterface) {
        this.rewordInterface = rewordInterface;
    }

    @Override
    public Activity getRewordAct() {
        return activity;
    }

    @Override
    public String getAppToken() {
        return this.mAppToken;
    }

    @Override
    public String getAppSign() {
        return this.mAppSign;
    }

    @Override
    public String getAdslotId() {
        return this.adslotId;
    }

    @Override
    public int getOrientation() {
        return this.orientation;
    }

    @Override
    public String getUserId() {
        return this.userId;
    }

    @Override
    public WmRewardListener getRewardListener() {
        return this.wmRewardListener;
    }
}
