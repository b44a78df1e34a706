package com.jalvebex.miroro.base.bus.events;

/** A group was renamed or edited. */
public class EditGroupNameEvent {
    public String groupId;
    public String name;
}
