package tv.miroro.internal.core.logger;

import tv.miroro.zues.utils.Logger;

/** The modules' logger object; it writes through the app's {@link Logger}. */
public class AndroidLog {

    private static final AndroidLog instance = new AndroidLog();

    public static AndroidLog getInstance() {
        return instance;
    }

    public void d(String tag, String msg) {
        Logger.debug(tag, msg);
    }

    public void log(String tag, String msg) {
        Logger.debug(tag, msg);
    }

    public void e(String tag, String msg) {
        Logger.error(tag, msg);
    }

    public void error(String tag, String msg, Throwable t) {
        Logger.error(tag, msg, t);
    }
}
