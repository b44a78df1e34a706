package com.jalvebex.miroro.base.bus.events;

/**
 * 用户特权（等级、粉丝牌）变化后刷新的事件
 */
public class RefreshPrivilegeEvent {
}
