package tv.miroro.record.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import tv.miroro.record.customview.toast.ToastFactory;
import tv.miroro.record.datastruct.GameInfo;

/**
 * Toasts, keyboard, formatting and small device checks for the record screens; the shared ones
 * are CommonUtils' own, the rest are named as these callers call them.
 */
public class ToastUtils extends CommonUtils {

    public static void show(String msg) {
        showAppToast(msg);
    }

    public static void show(Context context, String msg) {
        showToast(context, msg);
    }

    public static void showToast(String msg) {
        showAppToast(msg);
    }

    public static void showLong(String msg) {
        showAppToast(msg);
    }

    public static void showError(String msg) {
        showAppToast(msg);
    }

    public static void showContextToast(Context context, String msg) {
        showToast(context, msg);
    }

    public static void showWithContext(Context context, String msg) {
        showToast(context, msg);
    }

    /** A toast on the given background colour, placed at gravity and offset. */
    public static void showToast(Context context, String msg, int color, int gravity, int x, int y) {
        TextView view = new TextView(context);
        view.setText(msg);
        view.setTextColor(0xffffffff);
        view.setBackgroundColor(color);
        int padding = dpToPx(8, context.getResources());
        view.setPadding(padding, padding, padding, padding);
        ToastFactory.create(context, msg, Toast.LENGTH_SHORT).setView(view).setGravity(gravity, x, y).show();
    }

    public static void hideSoftInput(View view) {
        hideKeyboard(view);
    }

    public static boolean canHandleIntent(Context context, Intent intent) {
        return isIntentResolvable(context, intent);
    }

    public static boolean canResolve(Context context, Intent intent) {
        return isIntentResolvable(context, intent);
    }

    public static boolean isTrustedUrl(String url) {
        return isOwnHostUrl(url);
    }

    public static void overrideTransition(Activity activity, boolean anim, int gravity) {
        applyActivityTransition(activity, anim, gravity);
    }

    public static String formatSize(long bytes) {
        return formatFileSize(bytes);
    }

    /** Date and time of a millisecond timestamp, as "yyyy-MM-dd HH:mm". */
    public static String formatTime(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
    }

    public static boolean isNetworkAvailable(Context context) {
        return isNetworkConnected(context);
    }

    public static GameInfo getGameInfo(String name) {
        return findGift(name);
    }

    public static boolean isNameExists(String name) {
        return isInCachedSet(name);
    }

    /** The room's cached background picture. */
    public static File getScreenCacheFile() {
        return getWallpaperFile();
    }

    public static Uri getScreenCacheUri() {
        return getWallpaperUri();
    }

    public static void saveImage(Context context, Uri uri) {
        copyUriToFile(context, uri);
    }

    /** SCREEN_ORIENTATION_LANDSCAPE or _PORTRAIT, as the activity now stands. */
    public static int getScreenOrientation(Activity activity) {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    public static boolean isQQInstalled(Context context) {
        return isPackageInstalled(context, "com.tencent.mobileqq");
    }

    /** Face verification runs on the device itself when it has a front camera. */
    public static boolean isFaceSupported(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
    }

    private static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
