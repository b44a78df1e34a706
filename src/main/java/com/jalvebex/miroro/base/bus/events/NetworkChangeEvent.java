package com.jalvebex.miroro.base.bus.events;

/**
 * 网络切换事件
 */
public class NetworkChangeEvent {
}
