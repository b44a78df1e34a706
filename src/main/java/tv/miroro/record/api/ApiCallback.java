package tv.miroro.record.api;

import tv.miroro.record.datastruct.ApiResponse;

/**
 * Result of an ApiClient request, delivered on the main thread: onSuccess with the parsed reply
 * when the server answers code 0, else onFailure with the server's code and message (or the HTTP
 * status, or -1 without a readable reply); a server code also comes with the reply, its "data"
 * as text.
 */
public abstract class ApiCallback<T> {

    public abstract void onSuccess(T result);

    public void onFailure(int code, String message) {
    }

    public void onFailure(int code, String message, ApiResponse<String> response) {
        onFailure(code, message);
    }
}
