package tv.miroro.basis.http.listener;

import org.json.JSONObject;

/**
 * The answer of an Http call: onStart, then the raw body with its JSON, or a code and messages.
 * By default each step is handed on to its call* hook, so a caller overrides either form.
 */
public abstract class JsonCallbackWrapper {

    public void onStart() {
        callStart();
    }

    public void onSuccess(String body, JSONObject json) {
        callSuccess(body, json);
    }

    public void onFailure(int code, String message, String detail) {
        callFailure(code, message, detail);
    }

    public void callStart() {
    }

    public void callSuccess(String body, JSONObject json) {
    }

    public void callFailure(int code, String message, String detail) {
    }
}
