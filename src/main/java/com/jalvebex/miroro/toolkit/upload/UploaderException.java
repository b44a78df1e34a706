package com.jalvebex.miroro.toolkit.upload;

/** An upload failure: its code (2 error, 3 failed, 4 cancelled, 5 retry, 6 invalid request) and detail. */
public class UploaderException extends Exception {
    public final int code;

    public UploaderException(int code, String message) {
        super(message);
        this.code = code;
    }
}
