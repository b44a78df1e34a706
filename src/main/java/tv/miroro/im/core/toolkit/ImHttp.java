package tv.miroro.im.core.toolkit;

import android.support.annotation.Nullable;

import java.util.Map;

import org.json.JSONObject;

import tv.miroro.basis.http.Http;
import tv.miroro.basis.http.listener.JsonCallbackWrapper;
import tv.miroro.basis.http.model.RequestTag;
import tv.miroro.basis.router.Router;
import tv.miroro.im.client.http.HttpClient;
import tv.miroro.im.client.http.ResponseCallback;

/**
 * Adapts HttpClient to the Http service, which is looked up through Router on every call.
 */
public class ImHttp implements HttpClient {

    @Override
    public void get(String url, Map<String, Object> params, ResponseCallback httpResultListener) {
        // With no Http service registered, the request is dropped and the listener is never
        // called.
        Http http = Router.getInstance().getService(Http.class);
        if (http != null) {
            // Every request gets a new RequestTag, and the second argument is always an empty
            // string.
            http.get(url, "", params, RequestTag.create(), new JsonCallbackWrapper() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(String s, JSONObject jsonObject) {
                    // Only the raw response string is passed on, and the parsed JSONObject is
                    // discarded.
                    if (httpResultListener != null) {
                        httpResultListener.onResponse(s);
                    }
                }

                @Override
                public void onFailure(int i, @Nullable String s, @Nullable String s1) {
                    // Forwards the first message string and drops the code and the third argument.
                    // A null listener still sends the request and ignores its result.
                    if (httpResultListener != null) {
                        httpResultListener.onFailure(s);
                    }
                }
            });
        }
    }

    @Override
    public void post(String url, Map<String, Object> params, ResponseCallback httpResultListener) {
        Http http = Router.getInstance().getService(Http.class);
        // Same behaviour as get, including the silent drop when no Http service is found.
        if (http != null) {
            http.post(url, "", params, RequestTag.create(), new JsonCallbackWrapper() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(String s, JSONObject jsonObject) {
                    if (httpResultListener != null) {
                        httpResultListener.onResponse(s);
                    }
                }

                @Override
                public void onFailure(int i, @Nullable String s, @Nullable String s1) {
                    if (httpResultListener != null) {
                        httpResultListener.onFailure(s);
                    }
                }
            });
        }
    }

}
