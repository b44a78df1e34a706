package tv.miroro.record.common.utils;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import tv.miroro.record.common.analyse.ABTestBehavior;
import tv.miroro.record.common.analyse.AnalyseBehavior;

/**
 * Application context and small helpers of the record common module. init is called with the
 * application before any toast is shown.
 */
public class AppUtils {

    private static Context appContext;
    private static AnalyseBehavior analyseBehavior;
    private static ABTestBehavior abTestBehavior;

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

    /**
     * Null until an A/B test hook is installed; callers then record nothing.
     */
    public static ABTestBehavior getABTestBehavior() {
        return abTestBehavior;
    }

    public static void setOnlineStyle(ImageView view) {
        view.clearColorFilter();
    }

    /**
     * An offline user's avatar is drawn in grey.
     */
    public static void setOfflineStyle(ImageView view) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        view.setColorFilter(new ColorMatrixColorFilter(matrix));
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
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
