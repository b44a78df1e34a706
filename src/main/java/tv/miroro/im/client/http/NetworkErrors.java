/*
 * Supplies one shared ErrorResponse with code 400, reported when a failed request carries no error
 * body.
 */
package tv.miroro.im.client.http;

import tv.miroro.im.client.ErrorResponse;

public class NetworkErrors {

    private final static ErrorResponse networkError = new ErrorResponse(400, "网络有点小问题哦!");

    public static ErrorResponse getNetworkError() {
        return networkError;
    }
}
