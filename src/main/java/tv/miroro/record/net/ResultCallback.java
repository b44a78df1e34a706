package tv.miroro.record.net;

/**
 * Result of a RecordApi request, delivered on the main thread. onResult also gets the server's
 * error code and the paged result; allowCallback false keeps a 401 from posting the re-login
 * event.
 */
public abstract class ResultCallback<T> {

    public abstract void onSuccess(T result);

    public abstract void onFailure(int errorCode, String msg);

    public void onResult(int code, String message, Object result) {
    }

    public boolean allowCallback() {
        return true;
    }
}
