package com.jalvebex.game.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/** Screen shape checks for the game screens: tall (18:9 and up) screens and their notch. */
public class FullScreenPhoneUtils {

    public static boolean isFullScreenPhone() {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        int longSide = Math.max(dm.widthPixels, dm.heightPixels);
        int shortSide = Math.min(dm.widthPixels, dm.heightPixels);
        return shortSide > 0 && longSide / (float) shortSide >= 1.97f;
    }

    /** The platform's notch height resource ("notch_height"), where the device declares one. */
    public static boolean hasNotch() {
        return getNotchSize()[1] > 0;
    }

    /** {width, height} of the notch in px: the screen's width and the declared notch height. */
    public static int[] getNotchSize() {
        Resources res = Resources.getSystem();
        int id = res.getIdentifier("notch_height", "dimen", "android");
        int height = id > 0 ? res.getDimensionPixelSize(id) : 0;
        return new int[]{height > 0 ? res.getDisplayMetrics().widthPixels : 0, height};
    }
}
