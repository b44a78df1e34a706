package com.jalvebex.pay;

import android.content.Context;

/**
 * Pays an order through PayActivity: the order goes to PayConfig, the rest through
 * JalvebexPayAPI. Its result comes back with request code 888.
 */
public class PayManager {

    public static void pay(String appId, String secret, String price, String productInfo, String name,
                           String phoneNumber, Context context, PayParams params, String orderNo,
                           String orderNote, String callbackurl, String returnurl) {
        PayConfig.tradeNo = orderNo;
        PayConfig.payUserName = name;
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
    }
}
