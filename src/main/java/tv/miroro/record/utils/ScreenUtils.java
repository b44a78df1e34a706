package tv.miroro.record.utils;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;

/**
 * Screen sizes and the blank-text checks of the record screens.
 */
public class ScreenUtils {

    /** The screen in pixels, as AppUtils measures it. */
    public static Point getScreenSize(Context context) {
        return AppUtils.getScreenSize(context);
    }

    public static Point getDisplaySize(Context context) {
        return AppUtils.getScreenSize(context);
    }

    /** True for null, "" and blank text. */
    public static boolean isEmpty(CharSequence text) {
        return text == null || TextUtils.getTrimmedLength(text) == 0;
    }

    public static boolean isEmptyString(String text) {
        return isEmpty(text);
    }

    public static boolean isValid(String text) {
        return !isEmpty(text);
    }
}
