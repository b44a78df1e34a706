package com.jalvebex.miroro.base.bus.events;

/**
 * @module 加粉成功通知
 */

public class AddFanCommitSuccessEvent {
}
