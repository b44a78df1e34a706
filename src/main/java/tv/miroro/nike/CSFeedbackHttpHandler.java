/*
 * Feedback request callbacks: start, failure with status and content, success with parsed JSON.
 */
package tv.miroro.nike;

import org.json.JSONObject;

public interface CSFeedbackHttpHandler {

    void onStart();

    void onFailure(int status, String content);

    void onSuccess(String requestUrl, JSONObject response);


}
