package com.jalvebex.miroro.view.fragment.gamecenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

import com.jalvebex.game.GameHotelService;
import com.jalvebex.game.bean.GameShareInfo;
import com.jalvebex.game.mgr.HttpMgr;
import com.jalvebex.game.toolkit.share.ShareCallBack;
import com.jalvebex.game.ui.activity.GameNextActivity;
import com.jalvebex.miroro.parser.ApiCallback;
import com.jalvebex.miroro.parser.ApiClient;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.toolkit.update.UpdateRequest;
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.utils.KasUtil;

import org.json.JSONObject;

/**
 * The app's side of the game SDK, handed to GameHotelMgr.init: requests and pages go through
 * ApiClient's base with the user's session; a success answers the reply's body, a failure (a reply
 * whose code is not 0, or no reply) its code as text, as the SDK's callers read them. Pages open in
 * GameNextActivity.
 */
public class GameCenterHotelService implements GameHotelService {

    @Override
    public void get(String url, HttpMgr.HttpCallback callback, Object... params) {
        ApiClient.getInstance().get(url, wrap(callback), params);
    }

    @Override
    public void post(String url, HttpMgr.HttpCallback callback, Object... params) {
        ApiClient.getInstance().post(url, wrap(callback), params);
    }

    @Override
    public void requestCommon(final String url, final HttpMgr.HttpCallback callback, Object... params) {
        // the update server's signed query (osmcommon, beside the API as the app's own update
        // check is), answered as it came (XML), or its code
        UpdateRequest.request(url.startsWith("http") ? url : ApiClient.baseUrl + url, new ApiCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String body, JSONObject json) {
                callback.onResponse(body);
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                callback.onResponse(String.valueOf(errCode));
            }
        }, params);
    }

    @Override
    public void fetchToken(HttpMgr.HttpCallback callback) {
        callback.onResponse(ApiClient.getInstance().token);
    }

    @Override
    public String processUrl(String url) {
        if (!url.startsWith("http")) { // the hall's pages beside the API (an empty playground URL)
            url = ApiClient.baseUrl + url;
        }
        String token = ApiClient.getInstance().token;
        if (token == null || url.contains("token=")) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + "token=" + token;
    }

    @Override
    public View createLoadingView(Context context) {
        return new ProgressBar(context);
    }

    @Override
    public void login(Context context) {
        Navigator.openUserLogin(context, null, true);
    }

    @Override
    public void recharge(Context context) {
        openWeb(context, ApiClient.buildUrl(4), null);
    }

    /** Shares the page link through the system's share sheet. */
    @Override
    public void share(Context context, GameShareInfo foreign, GameShareInfo local, ShareCallBack callBack) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, local.name);
        intent.putExtra(Intent.EXTRA_TEXT, local.desc + " " + local.shareUrl);
        context.startActivity(Intent.createChooser(intent, local.name));
    }

    @Override
    public void openWeb(Context context, String url, String title) {
        Intent intent = new Intent(context, GameNextActivity.class);
        intent.putExtra("url", processUrl(url));
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    public void showUserProfile(Context context, String userId) {
        KasUtil.openUserSpace(context, userId);
    }

    @Override
    public void enterLiveRoom(Context context, String roomId) {
        LoginHelper.open(context, "1", roomId, null, null);
    }

    @Override
    public void onActivityResumed() {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    private static ApiCallback wrap(final HttpMgr.HttpCallback callback) {
        if (callback == null) {
            return null;
        }
        return new ApiCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String body, JSONObject json) {
                int code = json.optInt("code");
                callback.onResponse(code == 0 ? body : String.valueOf(code));
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                callback.onResponse(String.valueOf(errCode));
            }
        };
    }
}
