package tv.miroro.zues.utils.systemBar;

import android.app.Activity;

/** Tints an activity's status bar while enabled; disabled, the bar is left transparent. */
public class SystemBarController {

    private final Activity activity;
    private boolean tintEnabled;
    private int tintColor;

    public SystemBarController(Activity activity) {
        this.activity = activity;
    }

    public void setTintEnabled(boolean enabled) {
        tintEnabled = enabled;
        StatusBarUtils.setStatusBarColor(activity, enabled ? tintColor : 0);
    }

    public void setTintColor(int color) {
        tintColor = color;
        if (tintEnabled) {
            StatusBarUtils.setStatusBarColor(activity, color);
        }
    }
}
