package tv.miroro.play.data;

/** A reply of the play API: its code, message and data. */
public class Response<T> {
    public int code;
    public String message;
    public T data;
}
