package com.talnobex.common;

import android.content.Context;

/**
 * 普通激励视频广告的实现接口
 */
public interface IRewardOrdinaryInterface {
    void onLoad();

    void onShow(Context activity);

    boolean isReady();

    void onDestroy();
}
