package tv.miroro.athena.model.event;

/** An IM error: code (1 not logged in, 2 ... 6 kinds of failure) and its message. */
public class IMErrorEvent {
    public int code;
    public String message;

    public IMErrorEvent(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
