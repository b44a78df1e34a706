package tv.miroro.im.core.toolkit;

import tv.miroro.im.client.log.ImLogger;
import tv.miroro.zues.utils.KasLog;

/**
 * The IM client's log lines, written to the app's log under one tag.
 */
public class ImLog implements ImLogger {
    private static final String TAG = "ImClient";

    @Override
    public void info(String msg) {
        KasLog.d(TAG, msg);
    }

    @Override
    public void warn(String msg) {
        KasLog.warn(TAG, msg);
    }

    @Override
    public void error(String msg) {
        KasLog.e(TAG, msg);
    }

    @Override
    public void error(String msg, Exception e) {
        KasLog.e(TAG, msg, e);
    }
}
