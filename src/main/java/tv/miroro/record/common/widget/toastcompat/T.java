package tv.miroro.record.common.widget.toastcompat;

import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.widget.Toast;

import tv.miroro.record.common.utils.AppUtils;

/**
 * Short toasts on the application context set by AppUtils.init. An empty text shows nothing.
 */
public class T {

    public static void show(CharSequence text) {
        if (!TextUtils.isEmpty(text) && AppUtils.getAppContext() != null) {
            Toast.makeText(AppUtils.getAppContext(), text, Toast.LENGTH_SHORT).show();
        }
    }

    public static void show(@StringRes int resId) {
        if (AppUtils.getAppContext() != null) {
            show(AppUtils.getAppContext().getString(resId));
        }
    }
}
