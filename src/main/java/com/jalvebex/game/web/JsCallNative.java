package com.jalvebex.game.web;

/**
 * JS 调用 Native 的回调接口
 */
public interface JsCallNative {
	void callFromJs(String method, Object... args);
}
