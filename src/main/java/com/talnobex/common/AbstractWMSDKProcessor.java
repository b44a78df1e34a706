package com.talnobex.common;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * 各平台开屏及banner广告的处理类
 */
public abstract class AbstractWMSDKProcessor {
    protected Activity activity;

    public AbstractWMSDKProcessor(Activity activity) {
        this.activity = activity;
    }

    public abstract void splash(Activity activity, ViewGroup adContainer, String appid, String posId, WmAdCommonListener wmAdCommonListener);

    public abstract void banner(ViewGroup viewGroup, String appid, String posid, WmBannerListener wmBannerListener);

    public abstract void bannerDestroy();

    public abstract void splashDestroy();
}
