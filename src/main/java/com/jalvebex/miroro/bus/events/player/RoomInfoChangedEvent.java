package com.jalvebex.miroro.bus.events.player;

/**
 * 房间标题或分类改变的事件
 */
public class RoomInfoChangedEvent {
}
