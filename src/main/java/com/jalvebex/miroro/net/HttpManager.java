package com.jalvebex.miroro.net;

import com.jalvebex.miroro.parser.ApiCallback;
import com.jalvebex.miroro.parser.ApiClient;

/**
 * The HTTP facade of the contact list. It sends through ApiClient.
 */
public class HttpManager {
    private static HttpManager instance;

    public static synchronized HttpManager getInstance() {
        if (instance == null) {
            instance = new HttpManager();
        }
        return instance;
    }

    public void getContactList(String breakpoint, ApiCallback cb) {
        ApiClient.getInstance().get("api/subscribe/list.htm", cb, "breakpoint", breakpoint);
    }
}
