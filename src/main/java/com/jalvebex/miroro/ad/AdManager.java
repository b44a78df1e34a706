package com.jalvebex.miroro.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.jalvebex.miroro.KasConfigManager;
import com.jalvebex.miroro.constants.ListItem;

/**
 * The app's ad bookkeeping: how often an ad code may show (its interval since the last show),
 * the shows and closes of ads, and the size of an ad's cover.
 */
public class AdManager {
    private static final AdManager instance = new AdManager();

    public static AdManager getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        return KasConfigManager.application.getSharedPreferences("ad_manager", Context.MODE_PRIVATE);
    }

    /** True when the code never showed, or showed at least intervalSeconds ago. */
    public boolean canShow(String code, int intervalSeconds) {
        long last = prefs().getLong("shown_" + code, 0);
        return System.currentTimeMillis() - last >= intervalSeconds * 1000L;
    }

    public void reportShow(ListItem item) {
        if (item.mAdExtraInfo != null) {
            prefs().edit().putLong("shown_" + item.mAdExtraInfo.mCode, System.currentTimeMillis())
                    .putInt("shows_" + item.mAdExtraInfo.mCode, prefs().getInt("shows_" + item.mAdExtraInfo.mCode, 0) + 1).apply();
        }
    }

    public void reportClose(ListItem item) {
        if (item.mAdExtraInfo != null) {
            prefs().edit().putInt("closes_" + item.mAdExtraInfo.mCode, prefs().getInt("closes_" + item.mAdExtraInfo.mCode, 0) + 1).apply();
        }
    }

    /**
     * Sizes the cover from the ad's own image size and returns 1, or returns 0 when that size is
     * unknown; the caller then gives the cover its fixed aspect. A list item carries no image
     * size, so this answers 0.
     */
    public int layoutAdView(ListItem item, View coverView, int width, int height, int size) {
        return 0;
    }
}
