package com.jalvebex.miroro.base.bus.events;

/** The follow list changed; id and subscribed name the user when known. */
public class RefreshSubscribeEvent {
    public String id;
    public boolean subscribed;

    public RefreshSubscribeEvent() {
    }

    public RefreshSubscribeEvent(String id, boolean subscribed) {
        this.id = id;
        this.subscribed = subscribed;
    }
}
