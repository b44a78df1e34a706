package com.talnobex.common;

import android.content.Context;

/**
 * 激励视频广告的实现接口
 */
public interface IRewordInterface {
    void onDestroy();

    void onLoad();

    void onShow(Context activity);

    boolean isReady();
}
