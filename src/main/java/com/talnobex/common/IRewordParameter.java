package com.talnobex.common;

import android.app.Activity;

/**
 * 激励视频广告的请求参数
 */
public interface IRewordParameter {
    void setImplement(IRewordInterface rewordInterface);

    Activity getRewordAct();

    String getAppToken();

    String getAppSign();

    String getAdslotId();

    int getOrientation();

    String getUserId();

    WmRewardListener getRewardListener();
}
