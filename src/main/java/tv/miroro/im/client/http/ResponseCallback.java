/*
 * Receives either the response body or, on failure, an error body that may be null.
 */
package tv.miroro.im.client.http;

public interface ResponseCallback {
    void onResponse(String response);

    void onFailure(String error);
}
