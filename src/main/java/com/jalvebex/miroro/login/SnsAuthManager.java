/*
 * Starts third-party sign-in for WeChat, Weibo and QQ. The Weibo flow keeps its SsoHandler until
 * the host activity forwards its result through onActivityResult; on a valid token
 * WeiboAuthCallback writes the uid, token and expiry into the stored Sina auth and starts a silent
 * LoginManager.loginWithType with type 1. WeChat only sends an authorization request through the
 * IWXAPI object registered in the constructor, and QQ goes through ShareSDK with the caller's
 * listener.
 */
package com.jalvebex.miroro.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import com.jalvebex.miroro.KasConfigManager;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.prefs.PrefsManager;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import tv.miroro.zues.utils.Logger;
import tv.miroro.zues.utils.StringUtils;

/**
 * SnsAuth管理类<br>
 */
public class SnsAuthManager {

    /**
     * 微博登录回调监听
     */
    private class WeiboAuthCallback implements WeiboAuthListener {
        /**
         * Used for the toasts and as the context of the silent login.
         */
        private Context context;

        public WeiboAuthCallback(Context c) {
            context = c;
        }

        @Override
        public void onComplete(Bundle values) {
            Logger.d("WeiboManager", "sina login onComplete");
            // 从 Bundle 中解析 Token
            Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);

            if (accessToken.isSessionValid()) {
                // 保存 Token
                String token = accessToken.getToken();
                String expires_in = String.valueOf(accessToken.getExpiresTime());
                String uid = accessToken.getUid();
                Logger.e("WeiboManager", "expires_in: " + expires_in + "uid: " + uid);
                // The stored array is reused and its first three entries overwritten, so
                // getSinaAuth must return at least three slots; loginWithType reads them back as
                // uid, token and expiry for type 1.
                String[] auth = PrefsManager.getInstance().getSinaAuth();
                auth[0] = uid;
                auth[1] = token;
                auth[2] = expires_in;
                PrefsManager.getInstance().saveSinaAuth(auth, null);
                // Silent, so there is no progress dialog or success toast, and the outcome arrives
                // as LoginManager's bus events.
                LoginManager.getInstance().loginWithType(true, context, 1, null);
            }
            else {
                // An invalid session may still carry a code in the Bundle, and it is appended to
                // the failure toast.
                String code = values.getString("code");
                String message = context.getString(R.string.str_auth_failed);
                if (!TextUtils.isEmpty(code)) {
                    message = message + "\nObtained the code: " + code;
                }
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Cancelling the authorization does nothing.
         */
        @Override
        public void onCancel() {
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Logger.e("", "onWeiboException=" + e.getMessage());
            // Every Weibo SDK error shows the same network-busy toast; the detail goes only to the
            // log.
            Toast.makeText(context, context.getString(R.string.s_network_busy), Toast.LENGTH_SHORT).show();
        }
    }

    public static SnsAuthManager getInstance() {
        if (instance == null) {
            synchronized (SnsAuthManager.class) {
                if (instance == null) {
                    instance = new SnsAuthManager();
                }
            }
        }
        return instance;
    }

    /**
     * 转发微博授权结果
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The activity that called loginWithWeibo must call this from its own onActivityResult, or
        // the SsoHandler never receives the result.
        getInstance().handleWeiboResult(requestCode, resultCode, data);
    }

    private volatile static SnsAuthManager instance;
    private IWXAPI wxApi;
    /**
     * Set by loginWithWeibo and cleared once its result is handled.
     */
    private SsoHandler ssoHandler = null;

    private SnsAuthManager() {
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(KasConfigManager.application.getApplicationContext(), "YOUR_WECHAT_APP_ID",
                                                    true);
            // The app is registered with WeChat once, when the singleton is built, before any
            // sendReq.
            wxApi.registerApp("YOUR_WECHAT_APP_ID");
        }
    }

    /**
     * 微信登录相关
     */
    public void loginWithWechat(Context context) {
        // Without the WeChat app installed, only a toast is shown and no request is sent.
        if (!wxApi.isWXAppInstalled()) {
            Toast.makeText(context, R.string.download_wechat_first, Toast.LENGTH_SHORT).show();
        }
        else {
            SendAuth.Req req = new SendAuth.Req();
            // snsapi_userinfo asks for permission to read the user's profile; WeChat returns the
            // state string with its response.
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo";
            wxApi.sendReq(req);
        }
    }

    /**
     * 微博登录
     *
     * @param context
     */
    public void loginWithWeibo(Context context) {
        // context must be an Activity, because the SsoHandler below is built with a cast, and a
        // second call replaces any pending handler.
        AuthInfo weiboAuth = new AuthInfo(context, "YOUR_WEIBO_APP_KEY", "http://www.streaming.example",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        // 认证配置到 SsoHandler 中
        // 结合上下文，生成一个 SsoHandler 对象
        ssoHandler = new SsoHandler((Activity) context, weiboAuth);
        // 调用 SsoHandler 的 authorize 方法函数，用来发起授权，并且在授权回调中接收 Code

        ssoHandler.authorize(new WeiboAuthCallback(context));
    }

    /**
     * 使用shareSDK接口方式来认证QQ
     */
    public void loginWithShareSdk(Context context, String platfromName, PlatformActionListener listener) {
        // A null context, an empty platform name or a null listener makes this return without
        // doing anything.
        if (context == null || StringUtils.isEmpty(platfromName) || listener == null) {
            return;
        }
        ShareSDK.initSDK(context);
        Platform platForm = ShareSDK.getPlatform(platfromName);
        // A still-valid earlier authorization is removed so the user authorizes again.
        if (platForm.isAuthValid()) {
            platForm.removeAccount(true);
        }
        platForm.SSOSetting(false);
        // Only QQ gets the listener; for Sina Weibo no listener is set here.
        if (platfromName.equals(SinaWeibo.NAME)) {

        }
        else if (platfromName.equals(QQ.NAME)) {
            platForm.setPlatformActionListener(listener);
        }
        // showUser with null asks the platform for the authorizing user's own profile, which
        // starts the authorization, and results reach the listener.
        platForm.showUser(null);
    }

    /**
     * 微博授权回调
     */
    public void handleWeiboResult(int requestCode, int resultcode, Intent data) {

        // With no pending Weibo flow the result is ignored. The handler is dropped after one use
        // so a later result is not routed to it.
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultcode, data);
            ssoHandler = null;
        }
    }

    public IWXAPI getWxApi() {
        return wxApi;
    }
}
