package tv.miroro.athena.toolkit.http;

/**
 * Interface for Http request callback
 */
public interface HttpHandler<T> {

    /**
     * Execute before request start.
     */
    void onStart();

    /**
     * Handle Success case
     *
     * @param t success result
     */
    void onSuccess(T t);

    /**
     * Handle failure case
     *
     * @param status  HTTP status, or biz error code
     * @param message message
     */
    void onFailure(int status, String message);
}
