/*
 * Collects the settings for one general-purpose rewarded ad, checks them, gets a loader from
 * AdLoaderFactory and hands itself to that loader's fetchRewordOrdinary as the source of those
 * settings. The getters expose the stored settings and listener. The ad control calls (onLoad,
 * onShow, isReady, onDestroy) forward to whatever delegate was passed to setImplement. Until a
 * delegate is set, load, show and destroy do nothing and isReady reports false. Setup failures are
 * reported through the listener's onAdError instead of being thrown.
 */
package com.talnobex.appsdkdex.ordinary;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.talnobex.appsdkdex.AdLoaderFactory;
import com.talnobex.common.IAdLoader;
import com.talnobex.common.IRewardOrdinaryInterface;
import com.talnobex.common.IRewardOrdinaryParameter;
import com.talnobex.common.WmRewardOrdinalListener;

/**
 * 通用激励广告入口
 */
public class WMRewardOrdinaryVideoAd implements IRewardOrdinaryInterface, IRewardOrdinaryParameter {
    private Activity activity;
    private ViewGroup viewGroup;
    private String mAppToken;
    private String mAppSign;
    private String adslotId;
    private String userId;
    private int orientation;
    private IAdLoader iAdLoader;
    private WmRewardOrdinalListener wmRewardListener;
    private IRewardOrdinaryInterface rewardOrdinaryInterface;

    /**
     * Without a listener there is no way to report failure, so construction stops after a log line
     * and every field stays null or zero. The listener is stored before the parameter check so
     * that later failures, including those caught below, can reach it. viewGroup and userId are
     * not checked and may be null.
     */
    public WMRewardOrdinaryVideoAd(
            Activity activity, ViewGroup viewGroup,
            String mAppToken, String mAppSign, String adslotId, int orientation, String userId, WmRewardOrdinalListener wmRewardListener) {
        try {
            if (wmRewardListener == null) {
                Log.d("NativePot", "监听器不能为空");
                return;
            }
            this.wmRewardListener = wmRewardListener;
            if (activity == null || mAppToken == null || mAppToken == null || mAppSign == null || adslotId == null) {
                wmRewardListener.onAdError("有必须参数为空");
                return;
            }
            this.activity = activity;
            this.mAppToken = mAppToken;
            this.mAppSign = mAppSign;
            this.adslotId = adslotId;
            this.userId = userId;
            this.orientation = orientation;
            this.viewGroup = viewGroup;
            // The factory gets the application context rather than the activity. A null loader is
            // reported with the same message as a thrown exception.
            iAdLoader = AdLoaderFactory.getAdLoader(activity.getApplicationContext(), this.mAppToken, this.mAppSign);
            if (iAdLoader != null) {
                iAdLoader.fetchRewordOrdinary(this);
            } else {
                wmRewardListener.onAdError("10001广告初始化失败");
            }

        } catch (Throwable throwable) {
            // The inner try keeps an exception thrown by the listener's own onAdError from
            // escaping the constructor.
            try {
                if (this.wmRewardListener != null) {
                    this.wmRewardListener.onAdError("10001广告初始化失败");
                }
            } catch (Throwable ignored) {
            }
        }
    }

    @Override
    public void onLoad() {
        // Exceptions from the delegate are not caught here or in onShow, unlike onDestroy, so they
        // reach the caller.
        if (rewardOrdinaryInterface != null) {
            rewardOrdinaryInterface.onLoad();
        }
    }

    @Override
    public void onShow(Context activity) {
        if (rewardOrdinaryInterface != null) {
            rewardOrdinaryInterface.onShow(activity);
        }
    }

    @Override
    public boolean isReady() {
        return rewardOrdinaryInterface != null && rewardOrdinaryInterface.isReady();
    }

    @Override
    public void onDestroy() {
        try {
            if (rewardOrdinaryInterface != null) {
                rewardOrdinaryInterface.onDestroy();
            }
        } catch (Throwable th) {

        }
    }

    @Override
    public void setImplement(IRewardOrdinaryInterface rewardOrdinaryInterface) {
        this.rewardOrdinaryInterface = rewardOrdinaryInterface;
    }

    @Override
    public Activity getRewardOrdinaryAct() {
        return activity;
    }

    @Override
    public ViewGroup getRewardOrdinaryGroup() {
        return viewGroup;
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
    public WmRewardOrdinalListener getWmRewardOrdinalListener() {
        return this.wmRewardListener;
    }
}
