package com.jalvebex.miroro.base.bus.events;

/** A notice for the current screen, by type. */
public class NotifyEvent {
    public int type;
}
