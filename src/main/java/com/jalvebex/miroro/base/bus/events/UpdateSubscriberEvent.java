/*
 * Carries a single boolean flag, false unless set after construction.
 */
package com.jalvebex.miroro.base.bus.events;

public class UpdateSubscriberEvent {

    public boolean subscribed;
}
