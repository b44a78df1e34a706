/*
 * Records common user actions such as login, registration, quests, level changes, shopping and
 * payment as named events. Each method fills a Bundle and hands it to
 * AppLogNewUtils.logEventV3WithBundle, which turns it into a JSON payload. String arguments that
 * are null or empty are left out of the bundle. Int and boolean arguments are always written, with
 * booleans sent as the strings "yes" or "no". The quest, level and purchase methods also update
 * user properties through AppLog.setUserProperties after logging the event.
 */
package com.ss.android.common.lib;

import android.os.Bundle;

import com.bytedance.common.utility.StringUtils;
import com.ss.android.common.applog.AppLog;

import java.util.HashMap;

public class EventUtils {
    public static void trackLogin(String method, boolean success) {
        Bundle bundle = new Bundle();
        if (!StringUtils.isEmpty(method)) {
            bundle.putString("method", method);
        }
        // The outcome is sent as the text "yes" or "no" rather than as a boolean, the same form
        // every method here uses.
        bundle.putString("is_success", success ? "yes" : "no");
        AppLogNewUtils.logEventV3WithBundle("login_in", bundle);
    }

    public static void trackRegister(String method, boolean success) {
        Bundle bundle = new Bundle();
        if (!StringUtils.isEmpty(method)) {
            bundle.putString("method", method);
        }
        bundle.putString("is_success", success ? "yes" : "no");
        AppLogNewUtils.logEventV3WithBundle("register", bundle);
    }

    public static void trackAccountAccess(String accountType, boolean success) {
        Bundle bundle = new Bundle();
        if (!StringUtils.isEmpty(accountType)) {
            bundle.putString("account_type", accountType);
        }
        bundle.putString("is_success", success ? "yes" : "no");
        AppLogNewUtils.logEventV3WithBundle("access_account", bundle);
    }

    public static void trackQuest(String quest_id, String quest_type, String quest_name, int quest_no, boolean success, String description) {
        Bundle bundle = new Bundle();
        if (!StringUtils.isEmpty(quest_id)) {
            bundle.putString("quest_id", quest_id);
        }
        if (!StringUtils.isEmpty(quest_type)) {
            bundle.putString("quest_type", quest_type);
        }
        if (!StringUtils.isEmpty(quest_name)) {
            bundle.putString("quest_name", quest_name);
        }
        // quest_no is always sent, even when it is 0, since an int has no empty case to skip.
        bundle.putInt("quest_no", quest_no);
        bundle.putString("is_success", success ? "yes" : "no");
        if (!StringUtils.isEmpty(description)) {
            bundle.putString("description", description);
        }
        AppLogNewUtils.logEventV3WithBundle("quest", bundle);
        // After the event, the user is marked with is_quested set to true whatever the success
        // flag was.
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("is_quested", Boolean.valueOf(true));
        AppLog.setUserProperties(hashMap);
    }

    public static void trackLevelUpdate(int level) {
        Bundle bundle = new Bundle();
        // The level goes both into the event and into the user's level property, so each call also
        // sets that property to this value.
        bundle.putInt("level", level);
        AppLogNewUtils.logEventV3WithBundle("update_level", bundle);
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("level", Integer.valueOf(level));
        AppLog.setUserProperties(hashMap);
    }

    public static void trackViewContent(String content_type, String content_name, String content_id) {
        Bundle bundle = new Bundle();
        if (!StringUtils.isEmpty(content_type)) {
            bundle.putString("content_type", content_type);
        }
        if (!StringUtils.isEmpty(content_name)) {
            bundle.putString("content_name", content_name);
        }
        if (!StringUtils.isEmpty(content_id)) {
            bundle.putString("content_id", content_id);
        }
        // If all three strings are empty, the event still goes out carrying only the _event_v3
        // flag.
        AppLogNewUtils.logEventV3WithBundle("view_content", bundle);
    }

    public static void trackAddCart(String content_type, String content_name, String content_id, int content_num, boolean success) {
        Bundle bundle = new Bundle();
        if (!StringUtils.isEmpty(content_type)) {
            bundle.putString("content_type", content_type);
        }
        if (!StringUtils.isEmpty(content_name)) {
            bundle.putString("content_name", content_name);
        }
        if (!StringUtils.isEmpty(content_id)) {
            bundle.putString("content_id", content_id);
        }
        bundle.putInt("content_num", content_num);
        bundle.putString("is_success", success ? "yes" : "no");
        AppLogNewUtils.logEventV3WithBundle("add_cart", bundle);
    }

    public static void trackCheckout(String content_type, String content_name, String content_id, int content_num, boolean is_virtual_currency, String virtual_currency, String currency, boolean success) {
        Bundle bundle = new Bundle();
        if (!StringUtils.isEmpty(content_type)) {
            bundle.putString("content_type", content_type);
        }
        if (!StringUtils.isEmpty(content_name)) {
            bundle.putString("content_name", content_name);
        }
        if (!StringUtils.isEmpty(content_id)) {
            bundle.putString("content_id", content_id);
        }
        bundle.putInt("content_num", content_num);
        // is_virtual_currency is always sent as yes or no, while the two currency names are
        // dropped when empty.
        bundle.putString("is_virtual_currency", is_virtual_currency ? "yes" : "no");
        if (!StringUtils.isEmpty(virtual_currency)) {
            bundle.putString("virtual_currency", virtual_currency);
        }
        if (!StringUtils.isEmpty(currency)) {
            bundle.putString("currency", currency);
        }
        bundle.putString("is_success", success ? "yes" : "no");
        AppLogNewUtils.logEventV3WithBundle("checkout", bundle);
    }

    public static void trackPurchase(String content_type, String content_name, String content_id, int content_num, String payment_channel, String currency, boolean success, int currency_amount) {
        Bundle bundle = new Bundle();
        if (!StringUtils.isEmpty(content_type)) {
            bundle.putString("content_type", content_type);
        }
        if (!StringUtils.isEmpty(content_name)) {
            bundle.putString("content_name", content_name);
        }
        if (!StringUtils.isEmpty(content_id)) {
            bundle.putString("content_id", content_id);
        }
        bundle.putInt("content_num", content_num);
        if (!StringUtils.isEmpty(payment_channel)) {
            bundle.putString("payment_channel", payment_channel);
        }
        if (!StringUtils.isEmpty(currency)) {
            bundle.putString("currency", currency);
        }
        bundle.putString("is_success", success ? "yes" : "no");
        // currency_amount is logged exactly as given, including 0 or negative values.
        bundle.putInt("currency_amount", currency_amount);
        AppLogNewUtils.logEventV3WithBundle("purchase", bundle);
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("is_paid", Boolean.valueOf(true));
        // The total is this amount plus the one AppLog reports, so 30 added to a reported 100
        // sends 130. It is added even when success is false, and is_paid is set to true either
        // way.
        hashMap.put("total_currency_amount", currency_amount + AppLog.getTotalCurrencyAmount());
        AppLog.setUserProperties(hashMap);
    }

    public static void trackPaymentChannelAccess(String payment_channel, boolean success) {
        Bundle bundle = new Bundle();
        if (!StringUtils.isEmpty(payment_channel)) {
            bundle.putString("payment_channel", payment_channel);
        }
        bundle.putString("is_success", success ? "yes" : "no");
        AppLogNewUtils.logEventV3WithBundle("access_payment_channel", bundle);
    }
}
