package tv.miroro.record.network;

/**
 * Result of an ApiActionImpl request, delivered on the main thread. onCodeResult also gets the
 * server's error code and the parsed result; shouldRetry false keeps a 401 from posting the
 * re-login event.
 */
public abstract class ApiActionHandler<T> {

    public abstract void onSuccess(T result);

    public abstract void onError(int code, String message);

    public void onCodeResult(int code, String message, Object result) {
    }

    public boolean shouldRetry() {
        return true;
    }
}
