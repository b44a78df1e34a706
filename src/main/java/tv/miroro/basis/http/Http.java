package tv.miroro.basis.http;

import java.util.Map;

import tv.miroro.basis.http.listener.JsonCallbackWrapper;
import tv.miroro.basis.http.model.RequestTag;

/** The app's HTTP service for the modules, registered in the Router by the app. */
public interface Http {

    void get(String url, String path, Map<String, Object> params, RequestTag tag, JsonCallbackWrapper callback);

    void post(String url, String path, Map<String, Object> params, RequestTag tag, JsonCallbackWrapper callback);
}
