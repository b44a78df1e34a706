/*
 * Receives the result text on success or a message on error.
 */
package tv.miroro.hera.update;

public interface HttpsResultListener {

    void onSuccess(String result);

    void onError(String msg);

}
