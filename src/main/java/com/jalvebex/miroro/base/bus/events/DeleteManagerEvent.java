package com.jalvebex.miroro.base.bus.events;

/** A room manager was removed. */
public class DeleteManagerEvent {
    public String uid;
    public String nickname;
}
