package tv.miroro.record.datastruct;

/**
 * A server reply: its code and message, the data of type T, and for lists the paging cursor,
 * the count of this page and the total; for a stream URL request also the live mode.
 */
public class ApiResponse<T> {
    public int code;
    public String message;
    public T data;
    public String cursor;
    public int count;
    public int total;
    public int liveMode;
    public String streamUrl;
}
