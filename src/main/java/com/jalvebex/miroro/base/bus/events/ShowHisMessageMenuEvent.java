/*
 * Empty marker event; its type alone is the signal when posted.
 */
package com.jalvebex.miroro.base.bus.events;

public class ShowHisMessageMenuEvent {
}
