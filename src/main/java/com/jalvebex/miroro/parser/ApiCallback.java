package com.jalvebex.miroro.parser;

import org.json.JSONObject;

/**
 * Result of an ApiClient request, on the main thread. onSuccess gets the raw body and the whole
 * reply object ({code, message, data}) whatever its code; onFailure gets a transport failure
 * (HTTP status, or -1 when there was no reply or it was no JSON).
 */
public interface ApiCallback {
    void onStart();

    void onSuccess(String body, JSONObject json);

    void onFailure(int errCode, String errMsg);
}
