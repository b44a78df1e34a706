package com.jalvebex.miroro.base.bus.events;

/**
 * @module 历史消息显示菜单
 */
public class ShowHisNewsMenuEvent {
}
