// Stand-in for the Xiaomi MiPush SDK (not served here): a push service is not rebuilt. It keeps
// the registration, user accounts and topics in memory and answers register and account commands
// as the SDK does, by a broadcast (action RECEIVE_MESSAGE, to this app) to its
// PushMessageReceiver; no push message ever arrives from a server.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class MiPushClient {
    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    public static final String COMMAND_REGISTER = "register";
    public static final String COMMAND_SET_ACCOUNT = "set-account";
    public static final String COMMAND_UNSET_ACCOUNT = "unset-account";

    private static String regId;
    private static final Set<String> accounts = new LinkedHashSet<>();
    private static final Set<String> topics = new LinkedHashSet<>();

    public static synchronized void registerPush(Context context, String id, String key) {
        if (regId == null) {
            regId = UUID.randomUUID().toString().replace("-", "");
        }
        answer(context, COMMAND_REGISTER, regId);
    }

    public static synchronized void unregisterPush(Context context) {
        regId = null;
        accounts.clear();
        topics.clear();
    }

    public static synchronized List<String> getAllUserAccount(Context context) {
        return new ArrayList<>(accounts);
    }

    public static synchronized void setUserAccount(Context context, String account, String category) {
        accounts.add(account);
        answer(context, COMMAND_SET_ACCOUNT, account);
    }

    public static synchronized void unsetUserAccount(Context context, String account, String category) {
        accounts.remove(account);
        answer(context, COMMAND_UNSET_ACCOUNT, account);
    }

    public static synchronized void subscribe(Context context, String topic, String category) {
        topics.add(topic);
    }

    public static synchronized void unsubscribe(Context context, String topic, String category) {
        topics.remove(topic);
    }

    private static void answer(Context context, String command, String argument) {
        MiPushCommandMessage message = new MiPushCommandMessage();
        message.setCommand(command);
        message.setCommandArguments(Collections.singletonList(argument));
        message.setResultCode(regId == null ? 1 : 0);
        context.sendBroadcast(new Intent(ACTION_RECEIVE_MESSAGE).setPackage(context.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_COMMAND, message));
    }
}
