package com.talnobex.common;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * 普通激励视频广告的请求参数
 */
public interface IRewardOrdinaryParameter {
    void setImplement(IRewardOrdinaryInterface rewardOrdinaryInterface);

    Activity getRewardOrdinaryAct();

    ViewGroup getRewardOrdinaryGroup();

    String getAppToken();

    String getAppSign();

    String getAdslotId();

    int getOrientation();

    String getUserId();

    WmRewardOrdinalListener getWmRewardOrdinalListener();
}
