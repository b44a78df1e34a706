package com.talnobex.common;

import android.app.Activity;

/**
 * 各平台原生广告的处理类
 */
public abstract class AbstractWMNativeSDKProcessor {
    protected Activity activity;

    public AbstractWMNativeSDKProcessor(Activity activity) {
        this.activity = activity;
    }

    public abstract void nativeAd(String appid, String posid, WmNativeListener wmNativeListener, NativeUpLoad nativeUpLoad);
}
