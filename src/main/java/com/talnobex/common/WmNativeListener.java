package com.talnobex.common;

import java.util.List;

/**
 * 原生广告回调
 */
public interface WmNativeListener {
    void onNativepresent(List<NativeWmResponse> responses);

    void onNativeFail(String error);
}
