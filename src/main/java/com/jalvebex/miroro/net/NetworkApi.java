package com.jalvebex.miroro.net;

import com.jalvebex.miroro.parser.ApiCallback;
import com.jalvebex.miroro.parser.ApiClient;

/**
 * The HTTP facade of the user-info screen. It sends through ApiClient.
 */
public class NetworkApi {
    private static NetworkApi instance;

    public static synchronized NetworkApi getInstance() {
        if (instance == null) {
            instance = new NetworkApi();
        }
        return instance;
    }

    public static String getWebUrl(int n) {
        return ApiClient.buildUrl(n);
    }

    public void getUserInfo(ApiCallback cb, String uid) {
        ApiClient.getInstance().getUserProfile(uid, null, cb);
    }

    public void updateGender(ApiCallback cb, String gender) {
        ApiClient.getInstance().post("api/user/modify.htm", cb, "gender", gender);
    }
}
