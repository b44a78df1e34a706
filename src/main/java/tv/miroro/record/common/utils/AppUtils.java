package tv.miroro.record.common.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import tv.miroro.record.common.analyse.AnalyseBehavior;

/**
 * Application context and small helpers of the record common module. init is called with the
 * application before any toast is shown.
 */
public class AppUtils {

    private static Context appContext;
    private static AnalyseBehavior analyseBehavior;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Null until an analytics hook is installed; BaseActivity then skips the calls.
     */
    public static AnalyseBehavior getAnalyseBehavior() {
        return analyseBehavior;
    }

    public static boolean isEmpty(CharSequence text) {
        return TextUtils.isEmpty(text);
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
