// Stand-in for the Xiaomi MiPush SDK (not served here): a push service is not rebuilt. It keeps
// the registration, user accounts and topics in memory and delivers nothing.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class MiPushClient {
    private static String appId;
    private static final Set<String> accounts = new LinkedHashSet<>();
    private static final Set<String> topics = new LinkedHashSet<>();

    public static synchronized void registerPush(Context context, String id, String key) {
        appId = id;
    }

    public static synchronized void unregisterPush(Context context) {
        appId = null;
        accounts.clear();
        topics.clear();
    }

    public static synchronized List<String> getAllUserAccount(Context context) {
        return new ArrayList<>(accounts);
    }

    public static synchronized void setUserAccount(Context context, String account, String category) {
        accounts.add(account);
    }

    public static synchronized void unsetUserAccount(Context context, String account, String category) {
        accounts.remove(account);
    }

    public static synchronized void subscribe(Context context, String topic, String category) {
        topics.add(topic);
    }

    public static synchronized void unsubscribe(Context context, String topic, String category) {
        topics.remove(topic);
    }
}
