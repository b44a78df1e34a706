package com.jalvebex.miroro.base.bus.events;

/** An app-wide bus event: its type (6 login, 7 logout, ...) and its payload. */
public class BusEvent {
    public int type;
    public Object data;

    public BusEvent(int type, Object data) {
        this.type = type;
        this.data = data;
    }
}
