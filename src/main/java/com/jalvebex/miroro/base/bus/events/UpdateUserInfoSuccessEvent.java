package com.jalvebex.miroro.base.bus.events;

/**
 * @module 用户信息更新成功
 */
public class UpdateUserInfoSuccessEvent {
}
