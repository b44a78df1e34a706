package com.jalvebex.miroro.constants;

/**
 * 发弹幕的回应：房间给当前用户的弹幕装饰
 */
public class RoomSource implements java.io.Serializable {
    public DanmuDecoration decoration;
}
