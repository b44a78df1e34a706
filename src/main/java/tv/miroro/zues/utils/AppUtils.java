package tv.miroro.zues.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.support.v4.app.FragmentTransaction;

/** Screen, window and fragment helpers of the app; the work is {@link DeviceUtils}'. */
public class AppUtils {

    public static int dp2px(Context context, float dp) {
        return DeviceUtils.dpToPx(context, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return DeviceUtils.dpToPx(context, dp);
    }

    public static Point getScreenSize(Context context) {
        return DeviceUtils.getScreenSize(context);
    }

    public static boolean isNetworkAvailable() {
        return DeviceUtils.isNetworkAvailable();
    }

    public static float applyDimension(int unit, float value, Context context) {
        return DeviceUtils.applyDimension(unit, value, context);
    }

    public static void initWindow(Activity activity) {
        DeviceUtils.setTranslucentStatusBar(activity);
    }

    public static void setTranslucentStatus(Activity activity) {
        DeviceUtils.setTranslucentStatusBar(activity);
    }

    public static void setupActivityWindow(Activity activity) {
        DeviceUtils.setTranslucentStatusBar(activity);
    }

    /** Fades the fragments of this transaction in and out, forward or back. */
    public static void setFragmentAnimation(FragmentTransaction transaction, boolean forward) {
        if (forward) {
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out,
                    android.R.anim.fade_in, android.R.anim.fade_out);
        } else {
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }
}
