package tv.miroro.zues.widget.kpswitch.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;

import cn.dreamtobe.kpswitch.IPanelHeightTarget;

/** The keyboard helpers of cn.dreamtobe.kpswitch, plus hiding the keyboard of a whole screen. */
public class KeyboardUtil extends cn.dreamtobe.kpswitch.util.KeyboardUtil {

    /**
     * Attaches a panel that follows the keyboard's height. The served library reads the window's
     * full-screen and translucent flags itself, so isFullScreen only documents the caller's host.
     */
    public static ViewTreeObserver.OnGlobalLayoutListener attachPanel(Activity activity, IPanelHeightTarget panel,
            OnKeyboardShowingListener listener, boolean isFullScreen) {
        return attach(activity, panel, listener);
    }

    /** Hides the soft keyboard of the screen, whichever view has the focus. */
    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        hideKeyboard(focus != null ? focus : activity.getWindow().getDecorView());
    }
}
