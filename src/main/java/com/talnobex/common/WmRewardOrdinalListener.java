package com.talnobex.common;

/**
 * 普通激励视频广告回调
 */
public interface WmRewardOrdinalListener extends WmRewardListener {
}
