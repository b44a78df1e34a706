package com.jalvebex.miroro.base.bus.events;

/**
 * 主要内容获取成功时通知事件
 */
public class MainContentGotEvent {
}
