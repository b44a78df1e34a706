package com.talnobex.common;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * 各平台模板广告的处理类
 */
public abstract class AbstractWMExpressSDKProcessor {
    protected Activity activity;

    public AbstractWMExpressSDKProcessor(Activity activity) {
        this.activity = activity;
    }

    public abstract void nativeExpressAd(ViewGroup viewGroup, String appid, String posid, WmExpressAdListener wmExpressAdListener);
}
