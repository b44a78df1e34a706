/*
 * Holds one shared pair of Otto buses in a static instance behind static methods: post, register
 * and unregister use the main-thread bus, the Async variants the any-thread bus. A null event is
 * dropped before reaching a bus. Failures in register and unregister, such as Otto rejecting an
 * object never registered, are printed and swallowed.
 */
package com.jalvebex.miroro.base.bus;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public class BusProvider {
    /**
     * Only this instance backs the static methods; a BusProvider made with the public constructor
     * gets its own buses that they never use.
     */
    private static BusProvider instance = new BusProvider();
    private Bus mainBus;
    private Bus asyncBus;

    public BusProvider() {
        // mainBus uses ThreadEnforcer.MAIN and asyncBus ThreadEnforcer.ANY. Objects registered on
        // one bus receive only posts made to that same bus.
        mainBus = new Bus(ThreadEnforcer.MAIN);
        asyncBus = new Bus(ThreadEnforcer.ANY);
    }

    private Bus getMainBus() {
        return mainBus;
    }

    private Bus getAsyncBus() {
        return asyncBus;
    }

    public static void post(Object event) {
        if ((null != event) && (null != instance.getMainBus())) {
            // The main bus enforces the main thread, so posting from another thread throws
            // IllegalStateException out of this method uncaught.
            instance.getMainBus().post(event);
        }
    }

    public static void postAsync(Object event) {
        if ((null != event) && (null != instance.getAsyncBus())) {
            instance.getAsyncBus().post(event);
        }
    }

    public static void register(Object event) {
        try {
            if (null != instance.getMainBus()) {
                instance.getMainBus().register(event);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void unregister(Object event) {
        try {
            if (null != instance.getMainBus()) {
                instance.getMainBus().unregister(event);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void registerAsync(Object event) {
        try {
            if (null != instance.getAsyncBus()) {
                instance.getAsyncBus().register(event);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void unregisterAsync(Object event) {
        try {
            if (null != instance.getAsyncBus()) {
                instance.getAsyncBus().unregister(event);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
