package com.talnobex.common;

/**
 * 激励视频广告回调
 */
public interface WmRewardListener {
    void onAdShow();

    void onAdBarClick();

    void onVideoCompleted();

    void onRewardVertify(String info);

    void onAdClose();

    void onAdError(String error);
}
