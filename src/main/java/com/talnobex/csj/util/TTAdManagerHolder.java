package com.talnobex.csj.util;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * 穿山甲 TTAdManager 的持有者
 */
public class TTAdManagerHolder {

    public static TTAdManager getInstance(Context context, String appId) {
        return TTAdSdk.getAdManager();
    }
}
