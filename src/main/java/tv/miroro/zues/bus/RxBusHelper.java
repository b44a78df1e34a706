package tv.miroro.zues.bus;

import com.hwangjr.rxbus.RxBus;

/**
 * Static shortcuts to the shared RxBus.get() instance. Every method below, deprecated or not, ends
 * in one of these three, so all names behave the same.
 */
public class RxBusHelper {

    public static void post2(Object event) {
        RxBus.get().post(event);
    }

    public static void register2(Object subscriber) {
        try {
            RxBus.get().register(subscriber);
        } catch (IllegalArgumentException alreadyRegistered) {
            // callers register in more than one step (View_UserLogin in onCreate and createView);
            // the subscriber stays registered once
        }
    }

    public static void unregister2(Object subscriber) {
        try {
            RxBus.get().unregister(subscriber);
        } catch (IllegalArgumentException notRegistered) {
            // callers unregister under two names (UserProfileDialog.onDestroy): the second finds nothing
        }
    }

    public static void post(Object event) {
        post2(event);
    }

    public static void register(Object subscriber) {
        register2(subscriber);
    }

    public static void unregister(Object subscriber) {
        unregister2(subscriber);
    }

    /********** Deprecated methods **********/
    @Deprecated
    public static void sendEvent(Object event) {
        post2(event);
    }

    @Deprecated
    public static void sendEventLegacy(Object event) {
        post2(event);
    }

    @Deprecated
    public static void subscribe(Object subscriber) {
        register2(subscriber);
    }

    @Deprecated
    public static void unsubscribe(Object subscriber) {
        unregister2(subscriber);
    }

    @Deprecated
    public static void subscribeLegacy(Object subscriber) {
        register2(subscriber);
    }

    @Deprecated
    public static void unsubscribeLegacy(Object subscriber) {
        unregister2(subscriber);
    }

}
