/*
 * Starts a payment: the caller's values go into PayPreference's static fields, are persisted, and
 * PayActivity is launched for a result. startPay is the public entry and passes empty strings for
 * the user and product fields, so on this path those are stored empty.
 */
package com.jalvebex.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.jalvebex.miroro.utils.KasLog;

public class JalvebexPayAPI {
    /***
     * 处理支付
     *
     * @param appID     应用APP_ID
     * @param secret    应用密钥
     * @param uid       支付用户的uid
     * @param loginType 支付用户登录平台类型
     * @param price     支付的que数量
     * @param notifyUrl 通知地址
     * @param ctx       上下文
     * @param extra     其他参数  ->PaySystemParam
     */
    public static void startPay(String appID, String secret,
                                String uid, String loginType,
                                String price, String notifyUrl,
                                Context ctx, PayPreference.PaySystemParam extra) {
        // Payment logging follows the app's own log setting.
        PayLogger.setDebug(KasLog.isLogEnabled());
        launchPay(appID, secret,
                uid, loginType, price,
                notifyUrl,
                "", "", "", "", ctx, extra);
    }

    /**
     * Works in a fixed order: clear all sixteen fields, persist the cleared state, copy in each
     * argument that is non-null and non-empty, persist again, then launch. Clearing first means a
     * value from an earlier payment never survives when the new call omits it; a null or empty
     * argument leaves its field empty rather than failing.
     */
    private static void launchPay(String appID, String secret,
                                  String uid, String loginType, String price,
                                  String notifyUrl, String kasUid,
                                  String productID, String productName, String productDesc,
                                  Context ctx, PayPreference.PaySystemParam extra) {
        // 以下均为必须
        PayPreference.loginType = "";
        PayPreference.price = "";
        PayPreference.uid = "";
        PayPreference.appId = "";
        PayPreference.secret = "";
        PayPreference.notifyUrl = "";

        // 以下均为可选
        PayPreference.kasUid = "";
        PayPreference.productId = "";
        PayPreference.productName = "";
        PayPreference.productDesc = "";

        // 以下均为可选
        PayPreference.appKey = "";
        PayPreference.appSource = "";
        PayPreference.token = "";
        PayPreference.appVersion = "";
        PayPreference.identify = "";
        PayPreference.imei = "";

        // 初始化本地保存缓存
        PayPreference.flushPreferences(ctx);

        // 必须参数
        if (loginType != null && loginType.length() > 0)
            PayPreference.loginType = loginType;
        if (price != null && price.length() > 0)
            PayPreference.price = price;
        if (uid != null && uid.length() > 0)
            PayPreference.uid = uid;
        if (appID != null && appID.length() > 0)
            PayPreference.appId = appID;
        if (secret != null && secret.length() > 0)
            PayPreference.secret = secret;
        if (notifyUrl != null && notifyUrl.length() > 0)
            PayPreference.notifyUrl = notifyUrl;

        // 可选参数
        if (kasUid != null && kasUid.length() > 0)
            PayPreference.kasUid = kasUid;
        if (productID != null && productID.length() > 0)
            PayPreference.productId = productID;
        if (productName != null && productName.length() > 0)
            PayPreference.productName = productName;
        if (productDesc != null && productDesc.length() > 0)
            PayPreference.productDesc = productDesc;

        // 初始化扩展参数
        if (extra != null) {
            // Each extension field is taken only when set; a null extra skips this block and keeps
            // all six empty.
            if (extra.appKey != null && extra.appKey.length() > 0)
                PayPreference.appKey = extra.appKey;
            if (extra.appSource != null && extra.appSource.length() > 0)
                PayPreference.appSource = extra.appSource;
            if (extra.appVersion != null && extra.appVersion.length() > 0)
                PayPreference.appVersion = extra.appVersion;
            if (extra.identify != null && extra.identify.length() > 0)
                PayPreference.identify = extra.identify;
            if (extra.imei != null && extra.imei.length() > 0)
                PayPreference.imei = extra.imei;
            if (extra.token != null && extra.token.length() > 0)
                PayPreference.token = extra.token;
        }

        // This write stores the new values, each encrypted by PayPreference before saving.
        PayPreference.flushPreferences(ctx);

        // 启动支付
        PayActivity.kid = "432178901";
        // ctx must be an Activity, or the cast throws ClassCastException; the result returns to
        // that Activity with request code 888. kid is set as a static beforehand so it is in place
        // when PayActivity runs.
        Intent intent = new Intent(ctx, PayActivity.class);
        ((Activity) ctx).startActivityForResult(intent, 888);
    }
}
