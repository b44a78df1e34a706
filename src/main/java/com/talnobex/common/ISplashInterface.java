package com.talnobex.common;

import android.content.Context;

/**
 * 开屏广告的实现接口
 */
public interface ISplashInterface {
    void onLoad();

    void onShow(Context activity);

    boolean isReady();

    void wmSplashOnDestroy();
}
