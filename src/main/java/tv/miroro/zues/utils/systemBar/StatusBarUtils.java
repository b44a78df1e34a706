package tv.miroro.zues.utils.systemBar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import tv.miroro.zues.R;
import tv.miroro.zues.utils.DeviceUtils;

/** Status bar colour and the heights of the bars an activity lays its content under. */
public class StatusBarUtils {

    /** Colour resources of the status bar: the default one, and the dark one under a light bar's mask. */
    public static final int defaultColor = R.color.zues_status_bar_default;
    public static final int maskedColor = R.color.zues_status_bar_masked;

    public static int getStatusBarHeight(Context context) {
        return dimen(context, "status_bar_height", 25);
    }

    public static int getNavigationBarHeight(Context context) {
        return dimen(context, "navigation_bar_height", 0);
    }

    private static int dimen(Context context, String name, int fallbackDp) {
        int id = context.getResources().getIdentifier(name, "dimen", "android");
        if (id > 0) {
            int size = context.getResources().getDimensionPixelSize(id);
            if (size > 0) {
                return size;
            }
        }
        return DeviceUtils.dpToPx(context, fallbackDp);
    }

    /** The height of the action bar of the theme (actionBarSize), 48dp where the theme gives none. */
    public static int getActionBarHeight(Context context) {
        TypedValue tv = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            int size = TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
            if (size > 0) {
                return size;
            }
        }
        return DeviceUtils.dpToPx(context, 48);
    }

    public static int getToolbarHeight(Context context) {
        return getActionBarHeight(context);
    }

    public static int getTitleBarHeight(Context context) {
        return getActionBarHeight(context);
    }

    /**
     * Colours the status bar; alpha (0-255) darkens the colour toward black. Before Lollipop the
     * bar is only made translucent.
     */
    public static void setColor(Activity activity, int color, int alpha) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(blend(color, alpha));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public static void setStatusBarColor(Activity activity, int color) {
        setColor(activity, color, 0);
    }

    static int blend(int color, int alpha) {
        if (alpha <= 0) {
            return color;
        }
        float a = 1 - Math.min(alpha, 255) / 255f;
        int red = (int) (Color.red(color) * a + 0.5);
        int green = (int) (Color.green(color) * a + 0.5);
        int blue = (int) (Color.blue(color) * a + 0.5);
        return Color.argb(255, red, green, blue);
    }

    /** Lays the content under a transparent status bar. */
    public static void setTranslucent(Activity activity) {
        DeviceUtils.setTranslucentStatusBar(activity);
    }

    public static void setupStatusBar(Activity activity) {
        DeviceUtils.setTranslucentStatusBar(activity);
    }

    /** Whether the device shows a navigation bar: the real screen is larger than the window's share. */
    public static boolean hasNavigationBar(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics real = new DisplayMetrics();
        display.getRealMetrics(real);
        DisplayMetrics app = new DisplayMetrics();
        display.getMetrics(app);
        return real.heightPixels > app.heightPixels || real.widthPixels > app.widthPixels;
    }

    /** Whether the navigation bar shows now: present and not hidden by the window's UI flags. */
    public static boolean isNavigationBarVisible(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        return hasNavigationBar(activity)
                && (decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0;
    }
}
