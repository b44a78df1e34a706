package com.jalvebex.miroro.view.base;

/** Maps a request's error code to the page state a screen shows (see PageStatus). */
public class ErrorMessages {
    public static int getLoadState(int code) {
        return PageStatus.fromErrorCode(code);
    }

    public static int toLoadState(int code) {
        return getLoadState(code);
    }

    public static int toViewState(int code) {
        return getLoadState(code);
    }

    public static int toPageState(int code) {
        return getLoadState(code);
    }

    public static int toEmptyState(int code) {
        return getLoadState(code);
    }

    public static int fromErrorCode(int code) {
        return getLoadState(code);
    }

    public static int fromCode(int code) {
        return getLoadState(code);
    }

    public static int stateForCode(int code) {
        return getLoadState(code);
    }

    public static int getMessage(int code) {
        return getLoadState(code);
    }

    public static int getErrorMessage(int code) {
        return getLoadState(code);
    }
}
