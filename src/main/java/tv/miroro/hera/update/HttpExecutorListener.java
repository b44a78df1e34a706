/*
 * Runs a request of the given type with params, reporting through HttpsResultListener.
 */
package tv.miroro.hera.update;

public interface HttpExecutorListener {

    void execute(String requestType, HttpsResultListener listener, Object... params);
}
