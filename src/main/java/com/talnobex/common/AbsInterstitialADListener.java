package com.talnobex.common;

/**
 * 插屏广告回调
 */
public interface AbsInterstitialADListener {
    void onReceive();

    void onAdOpen();

    void onADClicked();

    void onAdDismiss();

    void onNoAd(String error);
}
