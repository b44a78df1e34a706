package tv.miroro.zues.widget.kpswitch.util;

import android.app.Activity;
import android.view.View;

/** The keyboard helpers of cn.dreamtobe.kpswitch, plus hiding the keyboard of a whole screen. */
public class KeyboardUtil extends cn.dreamtobe.kpswitch.util.KeyboardUtil {

    /** Hides the soft keyboard of the screen, whichever view has the focus. */
    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        hideKeyboard(focus != null ? focus : activity.getWindow().getDecorView());
    }
}
