package tv.miroro.athena.toolkit.http;

/**
 * Simple callback for Http request
 */
public interface SimpleHttpHandler {

    /**
     * Execute before request start.
     */
    void onStart();

    /**
     * Execute finally.
     */
    void onFinish();

    /**
     * Handle failure case
     *
     * @param status  HTTP status, or biz error code
     * @param message message
     */
    void onFailure(int status, String message);
}
