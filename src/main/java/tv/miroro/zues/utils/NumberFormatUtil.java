package tv.miroro.zues.utils;

import android.widget.EditText;

/** Number display names; each formats through {@link NumberUtils}. */
public class NumberFormatUtil {

    public static String format(String count) {
        return NumberUtils.formatCount(count);
    }

    public static String formatCount(String count) {
        return NumberUtils.formatCount(count);
    }

    public static String formatCount(long count) {
        return NumberUtils.formatCount(count);
    }

    public static String formatNumber(String count) {
        return NumberUtils.formatCount(count);
    }

    public static String formatTime(long time) {
        return NumberUtils.formatTime(time);
    }

    public static String formatTime(String time) {
        return NumberUtils.formatTime(time);
    }

    public static String formatPhoneNum(String phone) {
        return NumberUtils.formatPhone(phone);
    }

    public static void formatPhoneInput(CharSequence s, int start, int before, EditText editText) {
        NumberUtils.formatPhoneInput(s, start, before, editText);
    }
}
