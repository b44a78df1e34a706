package com.jalvebex.miroro.bus.events.player;

/**
 * 播放器设置事件
 */
public class SettingEvent {
}
