package com.jalvebex.miroro.base.bus.events;

/**
 * Has no fields; subscribers react to the event type alone.
 */
public class ShowHisNewsDetailMenuEvent {
}
