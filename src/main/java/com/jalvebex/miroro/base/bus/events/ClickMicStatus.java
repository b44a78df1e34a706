package com.jalvebex.miroro.base.bus.events;

/** The mic status view was clicked. */
public class ClickMicStatus {
}
