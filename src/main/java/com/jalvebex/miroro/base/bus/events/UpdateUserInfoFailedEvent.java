package com.jalvebex.miroro.base.bus.events;

/**
 * @module 用户信息更新失败
 */
public class UpdateUserInfoFailedEvent {
}
