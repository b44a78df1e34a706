package com.jalvebex.miroro.base.bus.events;

/**
 * 初速 框架界面主页 初始化完成通知事件
 */
public class MiroRoMainInitEvent {
}
