package com.jalvebex.miroro.toolkit.analytics;

import android.app.Activity;
import android.content.Context;

import com.jalvebex.miroro.KasConfigManager;
import com.tendcloud.tenddata.TCAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's event tracking: named events with a label and key/value pairs, page starts, and
 * the user id, handed to the analytics SDK (TalkingData).
 */
public class EventTracker {
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    private static Context context(Context context) {
        if (context != null) {
            return context;
        }
        return appContext != null ? appContext : KasConfigManager.application;
    }

    public static void onEvent(Context context, String eventId) {
        onEvent(context, eventId, null);
    }

    /** An event with an optional label and key, value, key, value ... pairs. */
    public static void onEvent(Context context, String eventId, String label, Object... keyValues) {
        Map<String, Object> map = new HashMap<String, Object>();
        if (keyValues != null) {
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                map.put(String.valueOf(keyValues[i]), keyValues[i + 1]);
            }
        }
        TCAgent.onEvent(context(context), eventId, label, map);
    }

    public static void onPageShow(Context context, Object page) {
        TCAgent.onPageStart(context(context), String.valueOf(page));
    }

    public static void onResume(Activity activity) {
        TCAgent.onResume(activity);
    }

    public static void onPause(Activity activity) {
        TCAgent.onPause(activity);
    }

    public static void setUserId(String userId) {
        TCAgent.setGlobalKV("userId", userId);
    }

    /** The recharge page was entered or clicked from label, in landscape or portrait. */
    public static void reportRecharge(Context context, String label, boolean landscape) {
        onEvent(context, "recharge", label, "landscape", landscape);
    }

    public static void trackHotWord(Context context, String word, boolean clicked) {
        onEvent(context, "hot_word", word, "clicked", clicked);
    }

    public static void trackDefinitionSwitch(Context context, boolean audio, boolean landscape) {
        onEvent(context, "definition_switch", audio ? "audio" : "video", "landscape", landscape);
    }
}
