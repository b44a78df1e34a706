package com.tm.sdk.proxy;

/**
 * 接入方设置的事件监听
 */
public interface TMEventListener {
}
