package tv.miroro.record.common.utils.systemBar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import tv.miroro.record.common.R;

/**
 * Status bar colouring. Light mode (dark icons on a light bar) is available from API 23.
 */
public class SystemBarUtil {

    public static final int LIGHT_STATUS_BAR_COLOR = R.color.common_light_status_bar;
    public static final int DEFAULT_STATUS_BAR_COLOR = R.color.common_default_status_bar;

    /**
     * 1 when the bar can show dark icons, 0 otherwise.
     */
    public static int getLightModeType(Activity activity) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? 1 : 0;
    }

    /**
     * Sets the bar to color darkened by alpha (0..255); on a light colour with light mode the icons
     * turn dark.
     */
    public static void setStatusBarColor(Activity activity, int color, int alpha) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        float a = 1 - alpha / 255f;
        window.setStatusBarColor(Color.argb(255, (int) (Color.red(color) * a), (int) (Color.green(color) * a), (int) (Color.blue(color) * a)));
        if (getLightModeType(activity) > 0) {
            View decor = window.getDecorView();
            int flags = decor.getSystemUiVisibility();
            boolean light = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) * a / 1000 > 160;
            decor.setSystemUiVisibility(light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
