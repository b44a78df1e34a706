package com.jalvebex.miroro.base.bus.event;

/** Asks a screen to refresh: type says what (6 main, 11 tags, 13 nickname, 44 h5 ...), data carries the new value. */
public class RefreshEvent {
    public int type;
    public Object data;

    public RefreshEvent(int type, Object data) {
        this.type = type;
        this.data = data;
    }
}
