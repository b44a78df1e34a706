/*
 * Request callbacks: start, failure with status and content, success with parsed JSON.
 */
package tv.miroro.gaea.http;

import org.json.JSONObject;

public interface HttpHandler {

    void onStart();

    void onFailure(int status, String content);

    void onSuccess(String requestUrl, JSONObject response);


}
