/*
 * Static wrapper around the AppLog analytics library that turns reporting on only for one channel.
 * init checks the stored login channel against CHANNEL_ID: on a match it sets enabled and
 * initializes AppLog with an AppContext giving the app name, channel and app id. Each other method
 * first checks enabled, so calls made before init or on another channel do nothing. trackEvent
 * turns alternating key and value arguments into a Bundle for AppLogNewUtils.logEventV3WithBundle,
 * and the other track methods call into it or into the same logger.
 */
package com.jalvebex.miroro.toolkit.analyse;

import android.content.Context;
import android.os.Bundle;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.ss.android.common.AppContext;
import com.ss.android.common.applog.AppLog;
import com.ss.android.common.lib.AppLogNewUtils;

import tv.miroro.zues.utils.KasLog;
import tv.miroro.zues.utils.Utils;

public class TTAnalyse {
    private static final String TAG = "TTAnalyse";
    private static final String CHANNEL_ID = "207";
    // app id registered with AppLog
    private static final int APP_AID = 0;

    public static final String EVENT_REGISTER = "register";
    public static final String EVENT_RECHARGE = "recharge";
    public static final String EVENT_SEND_BARRAGE = "send_barrage";

    /**
     * True only after init found the matching channel; every tracking method reads it before doing
     * anything.
     */
    private static boolean enabled = false;
    /**
     * volatile so the check outside the lock sees a value another thread set; after it is true,
     * init returns at once.
     */
    private static volatile boolean initialized = false;

    public static void init(final Context context) {
        if (!initialized) {
            synchronized (TTAnalyse.class) {
                // LoginHelper.getChannel must not return null here, because equals is called on it.
                if (LoginHelper.getChannel(context).equals(CHANNEL_ID)) {
                    enabled = true;
                    KasLog.debug(TAG, "initTTAnalyse: ");
                    // AppLog gets the app name from the context's app_name string resource, the
                    // fixed channel and APP_AID.
                    AppContext appContext = new AppContext() {
                        @Override
                        public String getAppName() {
                            return context.getResources().getString(R.string.app_name);
                        }

                        @Override
                        public String getChannel() {
                            return CHANNEL_ID;
                        }

                        @Override
                        public int getAid() {
                            return APP_AID;
                        }
                    };
                    AppLog.init(context, appContext);
                } else {
                    enabled = false;
                }
                // Set in both branches, so a channel that does not match is not checked again and
                // enabled stays false.
                initialized = true;
            }
        }
    }

    public static void onPause(Context context) {
        if (enabled) {
            KasLog.debug(TAG, "onPause: ");
            AppLog.onPause(context);
        }
    }

    public static void onResume(Context context) {
        if (enabled) {
            KasLog.debug(TAG, "onResume: ");
            AppLog.onResume(context);
        }
    }

    public static void trackPage(String pageName) {
        // A null or empty page name is dropped.
        if (enabled && !Utils.isEmpty(pageName)) {
            AppLog.onPageStart(pageName);
        }
    }

    /**
     * Logs the register event with uid and nickName as bundle strings; the values are not checked
     * for empty.
     */
    public static void trackRegister(String uid, String nickName) {
        if (enabled) {
            Bundle bundle = new Bundle();
            bundle.putString("uid", uid);
            bundle.putString("nickName", nickName);
            AppLogNewUtils.logEventV3WithBundle(EVENT_REGISTER, bundle);
        }
    }

    /**
     * Example: trackEvent("x", "level", 3, "room", null) stores level as "3", and because
     * String.valueOf of a null Object gives "null", room is stored as "null"; a null event is sent
     * as "".
     */
    public static void trackEvent(String event, Object... keysAndValues) {
        if (enabled) {
            if (event == null) {
                event = "";
            }
            Bundle bundle = new Bundle();
            if (keysAndValues != null && keysAndValues.length > 0) {
                try {
                    int len = keysAndValues.length;
                    // The exception is caught just below, before anything is put, so an odd count
                    // still logs the event with an empty bundle.
                    if (len % 2 != 0) {
                        throw new IllegalArgumentException("Supplied arguments must be even");
                    }
                    for (int i = 0; i < len; i += 2) {
                        final String key = String.valueOf(keysAndValues[i]);
                        final String value = String.valueOf(keysAndValues[i + 1]);
                        // A pair is skipped only when key or value is empty; a pair with an empty
                        // string is dropped but the other pairs are kept.
                        if (!Utils.isEmpty(key) && !Utils.isEmpty(value)) {
                            bundle.putString(key, value);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            AppLogNewUtils.logEventV3WithBundle(event, bundle);
        }
    }

    public static void trackRecharge() {
        if (enabled) {
            // Logs the event with no parameters; trackEvent checks enabled again itself.
            trackEvent(EVENT_RECHARGE);
        }
    }

    public static void trackSendBarrage() {
        if (enabled) {
            trackEvent(EVENT_SEND_BARRAGE);
        }
    }
}
