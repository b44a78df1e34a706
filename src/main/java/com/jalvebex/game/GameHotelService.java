package com.jalvebex.game;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.jalvebex.game.bean.GameShareInfo;
import com.jalvebex.game.mgr.HttpMgr;
import com.jalvebex.game.mgr.WebServiceMgr;
import com.jalvebex.game.toolkit.share.ShareCallBack;

/**
 * What the host app does for the game SDK (GameHotelMgr.init): HTTP with its session, sign-in,
 * recharge, share, and its own screens. A failed request answers the callback with the error
 * code as text.
 */
public interface GameHotelService {

    /** Tells the open hall pages that a host screen (sign-in, recharge) has returned. */
    Notifier notifier = new Notifier();

    /** Used until the host hands in its service: requests fail with -1, nothing opens. */
    GameHotelService NO_OP_SERVICE = new GameHotelService() {
        @Override
        public void get(String url, HttpMgr.HttpCallback callback, Object... params) {
            if (callback != null) {
                callback.onResponse("-1");
            }
        }

        @Override
        public void post(String url, HttpMgr.HttpCallback callback, Object... params) {
            get(url, callback, params);
        }

        @Override
        public void requestCommon(String url, HttpMgr.HttpCallback callback, Object... params) {
            get(url, callback, params);
        }

        @Override
        public void fetchToken(HttpMgr.HttpCallback callback) {
        }

        @Override
        public String processUrl(String url) {
            return url;
        }

        @Override
        public View createLoadingView(Context context) {
            return null;
        }

        @Override
        public void login(Context context) {
        }

        @Override
        public void recharge(Context context) {
        }

        @Override
        public void share(Context context, GameShareInfo foreign, GameShareInfo local, ShareCallBack callBack) {
        }

        @Override
        public void openWeb(Context context, String url, String title) {
        }

        @Override
        public void showUserProfile(Context context, String userId) {
        }

        @Override
        public void enterLiveRoom(Context context, String roomId) {
        }

        @Override
        public void onActivityResumed() {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }
    };

    void get(String url, HttpMgr.HttpCallback callback, Object... params);

    void post(String url, HttpMgr.HttpCallback callback, Object... params);

    void requestCommon(String url, HttpMgr.HttpCallback callback, Object... params);

    /** Answers the callback with a fresh request token ("_t"). */
    void fetchToken(HttpMgr.HttpCallback callback);

    String processUrl(String url);

    View createLoadingView(Context context);

    void login(Context context);

    void recharge(Context context);

    void share(Context context, GameShareInfo foreign, GameShareInfo local, ShareCallBack callBack);

    void openWeb(Context context, String url, String title);

    void showUserProfile(Context context, String userId);

    void enterLiveRoom(Context context, String roomId);

    void onActivityResumed();

    void onActivityPaused(Activity activity);

    class Notifier {
        public void notifyResult() {
            WebServiceMgr.notifyGpageRefresh();
        }
    }
}
