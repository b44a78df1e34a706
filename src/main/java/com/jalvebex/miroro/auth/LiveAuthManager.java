package com.jalvebex.miroro.auth;

import android.app.Activity;

import com.jalvebex.miroro.login.SnsAuthManager;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import tv.miroro.record.auth.AuthCallback;

/**
 * QQ authorization for going live, for a QQ group and for QQ pushes (Activity_Scheme): a valid
 * stored authorization answers from the cache unless forced, else QQ is asked through ShareSDK.
 */
public class LiveAuthManager {

    private static final LiveAuthManager instance = new LiveAuthManager();

    public static LiveAuthManager getInstance() {
        return instance;
    }

    public void authorizeLive(Activity activity, boolean force, AuthCallback callback) {
        authorize(activity, force, callback);
    }

    public void authorizeQq(Activity activity, boolean force, AuthCallback callback) {
        authorize(activity, force, callback);
    }

    public void authorizePush(Activity activity, AuthCallback callback) {
        authorize(activity, false, callback);
    }

    private void authorize(Activity activity, boolean force, final AuthCallback callback) {
        ShareSDK.initSDK(activity);
        Platform qq = ShareSDK.getPlatform(QQ.NAME);
        if (!force && qq.isAuthValid()) {
            answer(callback, true, qq.getDb());
            return;
        }
        SnsAuthManager.getInstance().loginWithShareSdk(activity, QQ.NAME, new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                answer(callback, false, platform.getDb());
            }

            @Override
            public void onError(Platform platform, int action, Throwable t) {
                if (callback != null) {
                    callback.onFailure(String.valueOf(t));
                }
            }

            @Override
            public void onCancel(Platform platform, int action) {
                if (callback != null) {
                    callback.onFailure("cancel");
                }
            }
        });
    }

    private static void answer(AuthCallback callback, boolean isCache, PlatformDb db) {
        if (callback != null) {
            callback.onSuccess(isCache, db.getUserId(), db.getToken(), String.valueOf(db.getExpiresIn()), "", "");
        }
    }
}
