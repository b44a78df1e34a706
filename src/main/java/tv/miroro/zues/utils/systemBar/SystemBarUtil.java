package tv.miroro.zues.utils.systemBar;

import android.app.Activity;
import android.content.Context;

/** System bar heights under other names; the work is {@link StatusBarUtils}'. */
public class SystemBarUtil {

    public static int getStatusBarHeight(Context context) {
        return StatusBarUtils.getStatusBarHeight(context);
    }

    public static int getSystemBarHeight(Context context) {
        return StatusBarUtils.getStatusBarHeight(context);
    }

    public static int getNavigationBarHeight(Context context) {
        return StatusBarUtils.getNavigationBarHeight(context);
    }

    public static boolean hasNavigationBar(Activity activity) {
        return StatusBarUtils.hasNavigationBar(activity);
    }

    public static boolean isNavigationBarVisible(Activity activity) {
        return StatusBarUtils.isNavigationBarVisible(activity);
    }
}
