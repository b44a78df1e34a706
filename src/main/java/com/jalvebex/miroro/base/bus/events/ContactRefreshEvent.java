package com.jalvebex.miroro.base.bus.events;

/** A user was followed or unfollowed. */
public class ContactRefreshEvent {
    public String id;
    public boolean subscribed;

    public ContactRefreshEvent() {
    }

    public ContactRefreshEvent(String id, boolean subscribed) {
        this.id = id;
        this.subscribed = subscribed;
    }
}
