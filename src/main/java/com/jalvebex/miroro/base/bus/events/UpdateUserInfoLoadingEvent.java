package com.jalvebex.miroro.base.bus.events;

/**
 * @module 用户信息Loading
 */
public class UpdateUserInfoLoadingEvent {
}
