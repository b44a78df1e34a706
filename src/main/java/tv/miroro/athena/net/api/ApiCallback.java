package tv.miroro.athena.net.api;

/**
 * Result of a request of the IM screens: onStart before it is sent, then onSuccess with the
 * parsed data or onFailure with the error code and message (onError by default).
 */
public abstract class ApiCallback {

    public void onStart() {
    }

    public abstract void onSuccess(Object data);

    public void onFailure(int code, String message) {
        onError(code, message);
    }

    public void onError(int code, String message) {
    }

    /** The request succeeded without data. */
    public void onEmpty() {
    }
}
