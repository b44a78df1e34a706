package tv.miroro.im.client.log;

/**
 * The IM client's logger: a Logger whose debug and plain log lines go to info.
 */
public interface ImLogger extends Logger {

    default void debug(String msg) {
        info(msg);
    }

    default void log(String msg) {
        info(msg);
    }
}
