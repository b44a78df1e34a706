package tv.miroro.basis.http.listener;

import org.json.JSONObject;

/** The answer of an Http call: onStart, then the raw body with its JSON, or a code and messages. */
public abstract class JsonCallbackWrapper {

    public abstract void onStart();

    public abstract void onSuccess(String body, JSONObject json);

    public abstract void onFailure(int code, String message, String detail);
}
