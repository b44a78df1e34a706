package tv.miroro.zues.utils;

import java.util.Locale;

/** Times as shown: a past moment, or a play length. */
public class TimeUtils {

    public static String formatTime(long time) {
        return NumberUtils.formatTime(time);
    }

    public static String formatTime(String time) {
        return NumberUtils.formatTime(time);
    }

    /** A length in milliseconds as mm:ss, or hh:mm:ss when withHours is set. */
    public static String formatTime(long millis, boolean withHours) {
        long total = Math.max(0, millis) / 1000;
        long hours = total / 3600;
        long minutes = (total % 3600) / 60;
        long seconds = total % 60;
        if (withHours) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", hours * 60 + minutes, seconds);
    }
}
