package com.jalvebex.miroro.base.bus.events;

/**
 * 主要内容获取失败事件
 */
public class MainContentFailEvent {
}
