package com.jalvebex.miroro.base.bus.events;

/**
 * 打开房间事件：播放页收到后进入 roomId 的房间
 */
public class StartRoomEvent {
    public String roomId;
}
