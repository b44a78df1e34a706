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
import com.jalvebex.miroro.prefs.Navigator;

import org.json.JSONObject;

/**
 * The app's side of the game SDK, handed to GameHotelMgr.init: requests go through ApiClient with
 * the user's session; a failure answers its status code as text. Pages open in GameNextActivity.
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
    public void requestCommon(String url, HttpMgr.HttpCallback callback, Object... params) {
        get(url, callback, params);
    }

    @Override
    public void fetchToken(HttpMgr.HttpCallback callback) {
        callback.onResponse(ApiClient.getInstance().token);
    }

    @Override
    public String processUrl(String url) {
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
        Navigator.openUserRoomInfo(context, userId);
    }

    @Override
    public void enterLiveRoom(Context context, String roomId) {
        Navigator.openRoomByRoomId(context, roomId);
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
                callback.onResponse(body);
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                callback.onResponse(String.valueOf(errCode));
            }
        };
    }
}
