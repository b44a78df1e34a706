package tv.miroro.play.utils;

import com.jalvebex.miroro.parser.ApiCallback;
import com.jalvebex.miroro.parser.ApiClient;

import org.json.JSONObject;

import tv.miroro.basis.http.listener.JsonCallbackWrapper;

/**
 * The play module's server calls, over the app's HTTP client. A reply with code 0 goes to
 * onSuccess with its body; any other code, or a failed request, to onFailure.
 */
public class PlayApi {

    public static void getBlackList(String breakpoint, JsonCallbackWrapper callback) {
        ApiClient.getInstance().get("api/play/blacklist/list.htm", wrap(callback), "breakpoint", breakpoint == null ? "" : breakpoint);
    }

    public static void addToBlacklist(String uid, JsonCallbackWrapper callback) {
        ApiClient.getInstance().post("api/play/blacklist/add.htm", wrap(callback), "uid", uid);
    }

    public static void removeFromBlackList(String uid, JsonCallbackWrapper callback) {
        ApiClient.getInstance().post("api/play/blacklist/remove.htm", wrap(callback), "uid", uid);
    }

    /** data: true when the user follows uid. */
    public static void checkSubscribe(String uid, JsonCallbackWrapper callback) {
        ApiClient.getInstance().get("api/play/subscribe/check.htm", wrap(callback), "uid", uid);
    }

    public static void subscribe(String uid, String fromView, JsonCallbackWrapper callback) {
        ApiClient.getInstance().subscribe(wrap(callback), "", uid, fromView);
    }

    public static void unsubscribe(String uid, String fromView, JsonCallbackWrapper callback) {
        ApiClient.getInstance().unsubscribe(wrap(callback), "", uid, fromView);
    }

    /** data: the order's new state and remainFinishTime. */
    public static void agreeOrder(String orderId, JsonCallbackWrapper callback) {
        ApiClient.getInstance().post("api/play/order/agree.htm", wrap(callback), "orderId", orderId);
    }

    private static ApiCallback wrap(final JsonCallbackWrapper callback) {
        return new ApiCallback() {
            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onSuccess(String body, JSONObject json) {
                int code = json.optInt("code", -1);
                if (code == 0) {
                    callback.onSuccess(body, json);
                } else {
                    callback.onFailure(code, json.optString("message"), body);
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                callback.onFailure(errCode, null, errMsg);
            }
        };
    }
}
