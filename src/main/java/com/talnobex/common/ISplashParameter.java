package com.talnobex.common;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * 开屏广告的请求参数
 */
public interface ISplashParameter {
    void setImplement(ISplashInterface splashInterface);

    Activity getSplashAct();

    ViewGroup getSplashViewGroup();

    String getAppToken();

    String getAppSign();

    String getAdslotId();

    WmAdListener getSplashListener();
}
