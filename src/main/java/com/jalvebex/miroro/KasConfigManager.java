/*
 * Process-wide holder of the application object and of startup flags, plus a lazily created
 * singleton. The singleton carries mode switches and a weak reference to the activity in front,
 * which MiroRoTVApp sets on resume and clears on pause.
 */
package com.jalvebex.miroro;

import android.app.Activity;
import android.app.Application;

import java.lang.ref.WeakReference;

import tv.miroro.zues.utils.Logger;

public class KasConfigManager {

    private static volatile KasConfigManager instance;
    public static Application application = null;

    public static boolean initialized = false;
    /** Set when the function plug-in was updated and must be loaded again. */
    public static boolean funcSoUpdated = false;

    private final String tag = "KasConfigManager";

    public boolean debugMode = false;
    public boolean testMode = false;
    public boolean offlineMode = false;
    public boolean crashReportEnabled = false;
    public boolean analyticsEnabled = true;

    public int sessionCount = 0;
    public boolean pendingLaunch = false;
    public WeakReference<Activity> activityRef;
    public boolean downloadStarted = false;
    /** A deep-link action waiting for the login to finish (1 mic room, 2-4 QQ auth); -1 none. */
    public int pendingLoginAction = -1;

    public KasConfigManager() {
        Logger.info(tag, "Construct KasConfigManager");
    }

    /**
     * Double-checked locking on a volatile field: only one instance is created across threads, and
     * no thread sees a partly built one.
     */
    public static KasConfigManager getInstance() {
        if (instance == null) {
            synchronized (KasConfigManager.class) {
                if (instance == null) {
                    instance = new KasConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * Drops the activity reference and the instance; the next getInstance() builds a fresh one
     * with default field values.
     */
    public static void release() {
        if (instance != null) {
            instance.clearActivity();
        }
        instance = null;
    }

    private void clearActivity() {
        if (activityRef != null) {
            activityRef.clear();
            activityRef = null;
        }
    }


    /** True while one of the app's activities is in front. */
    public boolean isForeground() {
        // True from an activity's resume until its pause, and false once the weakly held activity
        // has been collected or below API 14, where no callbacks are registered.
        return activityRef != null && activityRef.get() != null;
    }

    public String getStatusText() {

        if (debugMode) {
            return "";
        } else if (testMode) {
            return "";
        } else {
            return "";
        }
    }

}
