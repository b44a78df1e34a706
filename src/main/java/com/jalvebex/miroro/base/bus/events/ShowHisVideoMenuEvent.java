package com.jalvebex.miroro.base.bus.events;

/**
 * @module 历史视频显示菜单
 */
public class ShowHisVideoMenuEvent {
}
