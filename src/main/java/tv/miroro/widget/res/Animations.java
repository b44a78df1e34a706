package tv.miroro.widget.res;

import android.app.Activity;
import android.support.v4.app.FragmentTransaction;

import com.jalvebex.miroro.R;

/** Slide-in-from-the-right transitions for pages and screens. */
public class Animations {

    /** A page added in the transaction slides in from the right; popped, it slides back out. */
    public static void applyFragmentAnimation(FragmentTransaction transaction, boolean slide) {
        if (slide) {
            transaction.setCustomAnimations(R.anim.commonres_activity_enter_right, 0, 0, R.anim.commonres_activity_exit_right);
        }
    }

    /** Call after startActivity (enter) or finish (leave). */
    public static void applyActivityAnimation(Activity activity, boolean enter) {
        if (enter) {
            activity.overridePendingTransition(R.anim.commonres_activity_enter_right, 0);
        } else {
            activity.overridePendingTransition(0, R.anim.commonres_activity_exit_right);
        }
    }
}
