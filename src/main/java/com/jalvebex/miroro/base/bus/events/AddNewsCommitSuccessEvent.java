package com.jalvebex.miroro.base.bus.events;

/**
 * 发布动态成功通知事件
 */
public class AddNewsCommitSuccessEvent {
}
