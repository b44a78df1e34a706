package com.talnobex.common;

/**
 * banner广告回调
 */
public interface WmBannerListener {
    void adReceived();

    void show();

    void onClick();

    void noAd(String error);
}
