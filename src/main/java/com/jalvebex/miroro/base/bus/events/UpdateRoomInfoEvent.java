package com.jalvebex.miroro.base.bus.events;

/**
 * 房间信息更新事件
 */
public class UpdateRoomInfoEvent {
}
