package com.talnobex.common;

/**
 * 模板广告回调
 */
public interface WmExpressAdListener {
    void onADExposure();

    void onADClicked();

    void onADClosed();

    void onNoAD(String error);
}
