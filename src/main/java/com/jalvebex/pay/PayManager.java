package com.jalvebex.pay;

import android.content.Context;

import org.json.JSONObject;

/**
 * Pays an order through PayActivity: the order goes to PayConfig, the rest through
 * JalvebexPayAPI. productInfo is the product as JSON under PayConfig's names (productId,
 * productName, productDesc, coinAmount, rewardTitle, rewardAmount). Its result comes back with
 * request code 888.
 */
public class PayManager {

    public static void pay(String appId, String secret, String price, String productInfo, String name,
                           String phoneNumber, Context context, PayParams params, String orderNo,
                           String orderNote, String callbackurl, String returnurl) {
        PayConfig.tradeNo = orderNo;
        PayConfig.payUserName = name;
        JSONObject product = new JSONObject();
        try {
            product = new JSONObject(productInfo);
        } catch (Exception e) {
            PayLogger.log("PayManager", "productInfo is not JSON: " + productInfo);
        }
        PayConfig.coinAmount = product.optString("coinAmount");
        PayConfig.rewardTitle = product.optString("rewardTitle");
        PayConfig.rewardAmount = product.optString("rewardAmount");
        PayPreference.PaySystemParam extra = new PayPreference.PaySystemParam();
        if (params != null) {
            extra.appKey = params.appkey;
            extra.appSource = params.appSource;
            extra.imei = params.imei;
            extra.token = params.token;
            extra.appVersion = params.appVersion;
            extra.identify = params.identifier;
        }
        JalvebexPayAPI.startPay(appId, secret, phoneNumber, "", price, callbackurl, context, extra);
        // startPay keeps the product fields empty; PayActivity reads them from the preferences when it shows
        PayPreference.productId = product.optString("productId");
        PayPreference.productName = product.optString("productName");
        PayPreference.productDesc = product.optString("productDesc");
        PayPreference.flushPreferences(context);
    }
}
