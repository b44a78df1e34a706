package com.jalvebex.miroro.base.bus.events;

/**
 * 弹幕开关切换事件
 */
public class UpdateBanrrageTurnEvent {
}
