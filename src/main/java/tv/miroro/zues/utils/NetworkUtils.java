package tv.miroro.zues.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;

import tv.miroro.zues.R;

/** Network checks and the screen and package helpers that share {@link DeviceUtils}' work. */
public class NetworkUtils {

    public static void init(Context context) {
        DeviceUtils.init(context);
    }

    public static void register(Context context) {
        DeviceUtils.init(context);
    }

    public static boolean isNetworkAvailable() {
        return DeviceUtils.isNetworkAvailable();
    }

    public static boolean isNetworkAvailable(Context context) {
        return DeviceUtils.isNetworkAvailable(context);
    }

    public static boolean isAvailable() {
        return DeviceUtils.isNetworkAvailable();
    }

    public static boolean isConnected() {
        return DeviceUtils.isNetworkAvailable();
    }

    /** Tells the user with a toast when there is no network; answers whether there is one. */
    public static boolean checkNetwork(Context context) {
        boolean available = DeviceUtils.isNetworkAvailable(context);
        if (!available) {
            ToastUtils.show(context, R.string.zues_no_network);
        }
        return available;
    }

    public static Point getScreenSize(Context context) {
        return DeviceUtils.getScreenSize(context);
    }

    public static float applyDimension(int unit, float value, Context context) {
        return DeviceUtils.applyDimension(unit, value, context);
    }

    public static int dpToPx(Context context, float dp) {
        return DeviceUtils.dpToPx(context, dp);
    }

    public static int dp2px(Context context, float dp) {
        return DeviceUtils.dpToPx(context, dp);
    }

    public static int dip2px(Context context, float dp) {
        return DeviceUtils.dpToPx(context, dp);
    }

    public static String getVersionName(Context context) {
        return DeviceUtils.getVersionName(context);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        return DeviceUtils.isAppInstalled(context, packageName);
    }

    public static boolean canHandleIntent(Context context, Intent intent) {
        return DeviceUtils.canResolveIntent(context, intent);
    }

    public static boolean canResolveIntent(Context context, Intent intent) {
        return DeviceUtils.canResolveIntent(context, intent);
    }

    public static boolean isPad(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** Whether the screen keeps room for a navigation bar: its real size is larger than the app's. */
    public static boolean hasNavigationBar(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics real = new DisplayMetrics();
        display.getRealMetrics(real);
        DisplayMetrics app = new DisplayMetrics();
        display.getMetrics(app);
        return real.heightPixels - app.heightPixels > 0 || real.widthPixels - app.widthPixels > 0;
    }
}
