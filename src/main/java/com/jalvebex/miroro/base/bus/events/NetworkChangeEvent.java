/*
 * Bus event that carries a network type code, set once by its constructor.
 */
package com.jalvebex.miroro.base.bus.events;

/**
 * 网络切换事件
 */
public class NetworkChangeEvent {
    public int type;

    public NetworkChangeEvent(int type) {
        this.type = type;
    }
}
