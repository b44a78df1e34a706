/*
 * Pluggable transport that sends GET or POST requests and reports results through
 * ResponseCallback.
 */
package tv.miroro.im.client.http;

import java.util.Map;

public interface HttpClient {
    void get(String url, Map<String, Object> params, ResponseCallback callback);

    void post(String url, Map<String, Object> params, ResponseCallback callback);
}
