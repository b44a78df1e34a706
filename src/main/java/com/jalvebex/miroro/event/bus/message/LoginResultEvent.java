package com.jalvebex.miroro.event.bus.message;

/** The outcome of a login attempt: result 0 is success, anything else the server's error code. */
public class LoginResultEvent {
    public int result;

    public LoginResultEvent(int result) {
        this.result = result;
    }
}
