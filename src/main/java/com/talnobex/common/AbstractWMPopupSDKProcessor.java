package com.talnobex.common;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * 各平台插屏广告的处理类
 */
public abstract class AbstractWMPopupSDKProcessor {
    protected Activity activity;

    public AbstractWMPopupSDKProcessor(Activity activity) {
        this.activity = activity;
    }

    public abstract Object topup(String appid, String posid, AbsInterstitialADListener listener);

    public abstract Object topupXunfei(ViewGroup adContainer, String appid, String posid, AbsInterstitialADListener listener);

    public abstract void loadAd();

    public abstract void showAd();

    public abstract void closeAd();

    public abstract void destroyAd();
}
