/*
 * Get and post pass the raw response body to a ResponseCallback, while sendGet and sendPost turn
 * their varargs into a parameter map and pass the parsed JSON to an HttpHandler through wrap. If
 * the Http service is not registered, these four methods send nothing and never call back.
 * Downloads go straight to ApiClient, and uploads go through the routed Upload service.
 */
package tv.miroro.im.core.toolkit;

import android.support.annotation.Nullable;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

import com.jalvebex.miroro.parser.ApiClient;

import tv.miroro.athena.toolkit.http.HttpHandler;
import tv.miroro.athena.toolkit.http.IMHttpExecutor;
import tv.miroro.athena.toolkit.http.UploadHandler;
import tv.miroro.basis.http.Http;
import tv.miroro.basis.http.listener.JsonCallbackWrapper;
import tv.miroro.basis.http.model.RequestTag;
import tv.miroro.basis.router.Router;
import tv.miroro.basis.router.facade.component.Upload;
import tv.miroro.im.client.http.ResponseCallback;

/**
 * Adapts the IM client's HttpClient and athena's IMHttpExecutor to the Http service, which is
 * looked up through Router on every call. A relative URL goes to the app's API base.
 */
public class ImHttp implements IMHttpExecutor {

    @Override
    public void get(String url, Map<String, Object> params, ResponseCallback httpResultListener) {
        Http http = Router.getInstance().getService(Http.class);
        if (http != null) {
            // Each request gets a new RequestTag; onStart is left empty, so a ResponseCallback
            // hears only of success or failure.
            http.get(url, "", params, RequestTag.create(), new JsonCallbackWrapper() {
                @Override
                public void onStart() {

                }

                // Only the raw body string is passed on; the parsed JSON object is discarded.
                @Override
                public void onSuccess(String body, JSONObject json) {
                    if (httpResultListener != null) {
                        httpResultListener.onResponse(body);
                    }
                }

                @Override
                public void onFailure(int code, @Nullable String message, @Nullable String detail) {
                    // Forwards the first message string and drops the code and the third argument.
                    // A null listener still sends the request and ignores its result.
                    if (httpResultListener != null) {
                        httpResultListener.onFailure(message);
                    }
                }
            });
        }
    }

    @Override
    public void post(String url, Map<String, Object> params, ResponseCallback httpResultListener) {
        Http http = Router.getInstance().getService(Http.class);
        if (http != null) {
            http.post(url, "", params, RequestTag.create(), new JsonCallbackWrapper() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(String body, JSONObject json) {
                    if (httpResultListener != null) {
                        httpResultListener.onResponse(body);
                    }
                }

                // Same mapping as in get: only the message reaches the listener.
                @Override
                public void onFailure(int code, @Nullable String message, @Nullable String detail) {
                    if (httpResultListener != null) {
                        httpResultListener.onFailure(message);
                    }
                }
            });
        }
    }

    /**
     * Example: sendGet(url, t, "uid", 5, "page", null) sends only uid=5, because toMap drops the
     * null value.
     */
    @Override
    public void sendGet(String url, HttpHandler<JSONObject> t, Object... params) {
        Http http = Router.getInstance().getService(Http.class);
        if (http != null) {
            http.get(url, "", toMap(params), RequestTag.create(), wrap(t));
        }
    }

    @Override
    public void sendPost(String url, HttpHandler<JSONObject> t, Object... params) {
        Http http = Router.getInstance().getService(Http.class);
        if (http != null) {
            http.post(url, "", toMap(params), RequestTag.create(), wrap(t));
        }
    }

    /** Fetches the file at the URL bizId into f. */
    @Override
    public void downloadFile(String bizId, File f, HttpHandler<File> t) {
        // The ApiClient failure callback carries no detail, so every failure reaches t as code -1
        // with an empty message.
        ApiClient.getInstance().download(bizId, f, new ApiClient.DownloadCallback() {
            @Override
            public void onStart() {
                if (t != null) {
                    t.onStart();
                }
            }

            @Override
            public void onSuccess(File result) {
                if (t != null) {
                    t.onSuccess(result);
                }
            }

            @Override
            public void onFailure() {
                if (t != null) {
                    t.onFailure(-1, "");
                }
            }
        });
    }

    /** Uploads f under the upload code bizId for the user name; onSuccess gets the file's URL. */
    @Override
    public void uploadFile(String bizId, String name, File f, UploadHandler t) {
        // Unlike the other methods, this one calls t without a null check, so a handler must be
        // supplied; a missing Upload service fails at once with code -1 and an empty message.
        Upload upload = Router.getInstance().getService(Upload.class);
        if (upload == null) {
            t.onFailure(-1, "");
            return;
        }
        upload.upload(bizId, name, f, new Upload.UploadHandler() {
            @Override
            public void onProgress(int progress) {
                t.onProgress(progress);
            }

            @Override
            public void onStart() {
                t.onStart();
            }

            @Override
            public void onSuccess(String url) {
                t.onSuccess(url);
            }

            // The throwable is dropped; only code and message are forwarded.
            @Override
            public void onFailure(int code, String message, Throwable throwable) {
                t.onFailure(code, message);
            }
        });
    }

    /** Alternating names and values into a map; a null value is left out. */
    private static Map<String, Object> toMap(Object... params) {
        Map<String, Object> map = new LinkedHashMap<>();
        // The loop needs an index and the one after it, so a trailing name with no value is
        // ignored. Names go through String.valueOf, so a null name becomes "null", and a repeated
        // name keeps its first position but takes the later non-null value.
        for (int i = 0; i + 1 < params.length; i += 2) {
            if (params[i + 1] != null) {
                map.put(String.valueOf(params[i]), params[i + 1]);
            }
        }
        return map;
    }

    /** The whole JSON reply to the handler; a null handler drops it. */
    private static JsonCallbackWrapper wrap(final HttpHandler<JSONObject> t) {
        return new JsonCallbackWrapper() {
            @Override
            public void onStart() {
                if (t != null) {
                    t.onStart();
                }
            }

            // Passes on the parsed JSON and drops the raw body, the reverse of get and post.
            @Override
            public void onSuccess(String body, JSONObject json) {
                if (t != null) {
                    t.onSuccess(json);
                }
            }

            // The detail string is dropped; code and message pass through unchanged.
            @Override
            public void onFailure(int code, @Nullable String message, @Nullable String detail) {
                if (t != null) {
                    t.onFailure(code, message);
                }
            }
        };
    }
}
