package com.talnobex.common;

/**
 * 原生广告的展示、点击、失败上报
 */
public interface NativeUpLoad {
    void showUpload();

    void clickUpload();

    void errorUpload();
}
