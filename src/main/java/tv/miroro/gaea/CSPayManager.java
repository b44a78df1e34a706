package tv.miroro.gaea;

import com.jalvebex.miroro.parser.ApiCallback;
import com.jalvebex.miroro.parser.ApiClient;

import org.json.JSONObject;

import tv.miroro.gaea.http.HttpHandler;

/**
 * Sends the pay module's requests (name/value pairs after the handler) through the app's
 * ApiClient; a null handler sends and ignores the answer.
 */
public class CSPayManager {
    private static final CSPayManager INSTANCE = new CSPayManager();

    public static CSPayManager getInstance() {
        return INSTANCE;
    }

    public void get(String url, HttpHandler handler, Object... nameValues) {
        ApiClient.getInstance().get(url, wrap(handler), nameValues);
    }

    public void post(String url, HttpHandler handler, Object... nameValues) {
        ApiClient.getInstance().post(url, wrap(handler), nameValues);
    }

    private static ApiCallback wrap(final HttpHandler handler) {
        if (handler == null) {
            return null;
        }
        return new ApiCallback() {
            @Override
            public void onStart() {
                handler.onStart();
            }

            @Override
            public void onSuccess(String body, JSONObject json) {
                handler.onSuccess(body, json);
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                handler.onFailure(errCode, errMsg);
            }
        };
    }
}
