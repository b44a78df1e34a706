package com.jalvebex.miroro.base.bus.events;

/** A bus message: what happened (type) and its payload (data). */
public class MessageEvent {
    public int type;
    public Object data;

    public MessageEvent(int type, Object data) {
        this.type = type;
        this.data = data;
    }
}
