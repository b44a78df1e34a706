/*
 * Host hooks for feedback: a keyed value lookup plus get and post requests.
 */
package tv.miroro.nike;

public interface CSFeedbackBridge {

    String getValue(String key, Object... param);

    void post(String url, CSFeedbackHttpHandler handler, Object... param);

    void get(String url, CSFeedbackHttpHandler handler, Object... param);
}
