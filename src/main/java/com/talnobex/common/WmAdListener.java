package com.talnobex.common;

/**
 * 开屏广告回调（给接入方）
 */
public interface WmAdListener extends WmAdCommonListener {
}
