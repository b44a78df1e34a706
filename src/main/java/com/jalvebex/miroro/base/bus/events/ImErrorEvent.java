package com.jalvebex.miroro.base.bus.events;

/** An IM connection state or error: state (1 kicked, 2 auth, 4 login, 5 other), the server code and message. */
public class ImErrorEvent {
    public int state;
    public int code;
    public String message;

    public ImErrorEvent(int state, int code, String message) {
        this.state = state;
        this.code = code;
        this.message = message;
    }
}
