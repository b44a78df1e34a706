package tv.miroro.zues.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.io.Closeable;
import java.io.IOException;

/** Screen, network, package and window helpers; the no-argument ones use the context StringUtils.init keeps. */
public class DeviceUtils {

    public static void init(Context context) {
        if (StringUtils.context == null) {
            StringUtils.init(context);
        }
    }

    private static Context ctx(Context context) {
        return context != null ? context : StringUtils.context;
    }

    public static boolean isNetworkAvailable() {
        return isNetworkAvailable(StringUtils.context);
    }

    public static boolean isNetworkAvailable(Context context) {
        Context c = ctx(context);
        if (c == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isNetworkConnected() {
        return isNetworkAvailable(StringUtils.context);
    }

    public static boolean isWifi(Context context) {
        Context c = ctx(context);
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static DisplayMetrics getDisplayMetrics() {
        return getDisplayMetrics(StringUtils.context);
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return ctx(context).getResources().getDisplayMetrics();
    }

    /** The screen's size in pixels: x the width, y the height. */
    public static Point getScreenSize(Context context) {
        Context c = ctx(context);
        Point point = new Point();
        WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            Display display = wm.getDefaultDisplay();
            display.getSize(point);
        }
        if (point.x == 0 || point.y == 0) {
            DisplayMetrics dm = c.getResources().getDisplayMetrics();
            point.set(dm.widthPixels, dm.heightPixels);
        }
        return point;
    }

    public static float applyDimension(int unit, float value, Context context) {
        return TypedValue.applyDimension(unit, value, getDisplayMetrics(context));
    }

    public static float toPx(int unit, float value, Context context) {
        return applyDimension(unit, value, context);
    }

    public static int dpToPx(Context context, float dp) {
        return (int) (applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context) + 0.5f);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    /** The id of a drawable of this package by its name, 0 if there is none. */
    public static int getResourceId(Context context, String name) {
        return getResourceId(context, name, "drawable");
    }

    public static int getResourceId(Context context, String name, String type) {
        Context c = ctx(context);
        if (c == null || StringUtils.isBlank(name)) {
            return 0;
        }
        return c.getResources().getIdentifier(name.trim(), type, c.getPackageName());
    }

    public static String getVersionName(Context context) {
        Context c = ctx(context);
        try {
            PackageInfo info = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static int getVersionCode(Context context) {
        Context c = ctx(context);
        try {
            return c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        if (StringUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            ctx(context).getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean canResolveIntent(Context context, Intent intent) {
        return intent != null && !ctx(context).getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    public static boolean isIntentAvailable(Context context, Intent intent) {
        return canResolveIntent(context, intent);
    }

    public static boolean isIntentAvailable(Context context, String action) {
        return canResolveIntent(context, new Intent(action));
    }

    public static boolean supportsTranslucentStatus() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean supportsStatusBarColor() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean supportsRemoveGlobalLayoutListener() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /** Lays the activity's content under a transparent (or, before Lollipop, translucent) status bar. */
    public static void setTranslucentStatusBar(Activity activity) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        if (supportsStatusBarColor()) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (supportsTranslucentStatus()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public static void setupWindow(Activity activity) {
        setTranslucentStatusBar(activity);
    }

    public static void setupActivity(Activity activity) {
        setTranslucentStatusBar(activity);
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
