// Stand-in for the Sina Weibo SDK (not served here): the app's key, redirect URL and scope, which no
// server reads here.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
