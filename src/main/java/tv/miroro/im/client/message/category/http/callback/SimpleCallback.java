/*
 * Callback for an operation that reports only success or an ErrorResponse.
 */
package tv.miroro.im.client.message.category.http.callback;

import tv.miroro.im.client.ErrorResponse;

public interface SimpleCallback {
    void onSuccess();
    void onError(ErrorResponse errorResponse);
}
