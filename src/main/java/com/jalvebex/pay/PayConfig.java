package com.jalvebex.pay;

import android.content.Context;

/**
 * The parameters of the payment PayActivity makes. load(ctx) takes the stored PayPreference
 * values (written by JalvebexPayAPI); the order fields are set by PayManager.
 */
public class PayConfig {
    public static String tradeNo = "";
    public static String money = "";
    public static String userId = "";
    public static String appId = "";
    public static String spbillIp = "";
    public static String notifyUrl = "";
    public static String kasUid = "";
    public static String productId = "";
    public static String productName = "";
    public static String productDesc = "";
    public static String coinAmount = "";
    public static String rewardTitle = "";
    public static String rewardAmount = "";
    public static String payUserName = "";
    public static String appkey = "";
    public static String appSource = "";
    public static String imei = "";
    public static String token = "";
    public static String appVersion = "";
    public static String identifier = "";

    public static void load(Context ctx) {
        PayPreference.initPreferences(ctx);
        money = PayPreference.price;
        userId = PayPreference.uid;
        appId = PayPreference.appId;
        notifyUrl = PayPreference.notifyUrl;
        kasUid = PayPreference.kasUid;
        productId = PayPreference.productId;
        productName = PayPreference.productName;
        productDesc = PayPreference.productDesc;
        appkey = PayPreference.appKey;
        appSource = PayPreference.appSource;
        imei = PayPreference.imei;
        token = PayPreference.token;
        appVersion = PayPreference.appVersion;
        identifier = PayPreference.identify;
    }
}
