package tv.miroro.zues.utils;

/** Count and time display names; each formats through {@link NumberUtils}. */
public class FormatUtils {

    public static String formatCount(String count) {
        return NumberUtils.formatCount(count);
    }

    public static String formatCount(long count) {
        return NumberUtils.formatCount(count);
    }

    public static String formatNumber(String count) {
        return NumberUtils.formatCount(count);
    }

    public static String formatNumber(long count) {
        return NumberUtils.formatCount(count);
    }

    public static String formatTime(long time) {
        return NumberUtils.formatTime(time);
    }

    public static String formatTime(String time) {
        return NumberUtils.formatTime(time);
    }
}
