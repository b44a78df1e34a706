package com.jalvebex.miroro.base.bus.events;

/**
 * @module 历史消息详情显示菜单
 */
public class ShowHisMessageDetailMenuEvent {
}
