package com.talnobex.common;

/**
 * 开屏广告各平台回调
 */
public interface WmAdCommonListener {
    void onWmAdfailed(String error);

    void onWmAdPresent();

    void onWmAdXunFeiPresent(String imageUrl);

    void onWmAdDismissed();

    void onWmAdClick();
}
