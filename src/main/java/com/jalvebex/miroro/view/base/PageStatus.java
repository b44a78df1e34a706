package com.jalvebex.miroro.view.base;

/**
 * Page states the screens show: 1 loading, 2 content, 3 no network, 4 load failed,
 * 5 login needed, 6 empty, 7 no more data.
 */
public class PageStatus {
    public static final int LOADING = 1;
    public static final int CONTENT = 2;
    public static final int NO_NETWORK = 3;
    public static final int ERROR = 4;
    public static final int NEED_LOGIN = 5;
    public static final int EMPTY = 6;
    public static final int NO_MORE = 7;

    /** The page state for a failed request's error code. */
    public static int fromErrorCode(int code) {
        if (code == -1 || code == -2) {
            return NO_NETWORK;
        }
        if (code == 401 || code == 1101 || code == 1102) {
            return NEED_LOGIN;
        }
        return ERROR;
    }

    public static int fromCode(int code) {
        return fromErrorCode(code);
    }
}
