package tv.miroro.record.event;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The record module's event bus: one Otto bus for posts from any thread.
 */
public class BusProvider {

    private static final BusProvider instance = new BusProvider();
    private final Bus bus = new Bus(ThreadEnforcer.ANY);

    public static BusProvider getInstance() {
        return instance;
    }

    public Bus getBus() {
        return bus;
    }
}
