package tv.miroro.zues.utils;

import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Display forms of counts, sizes, times and phone numbers. */
public class NumberUtils {

    private static final long TEN_THOUSAND = 10000L;
    private static final long HUNDRED_MILLION = 100000000L;

    /** A count as shown: up to 9999 as it is, then in 万 (ten thousands) and 亿 (hundred millions), one decimal. */
    public static String formatCount(long count) {
        if (count < TEN_THOUSAND) {
            return String.valueOf(count);
        }
        if (count < HUNDRED_MILLION) {
            return trimZero(String.format(Locale.US, "%.1f", count / (double) TEN_THOUSAND)) + "万";
        }
        return trimZero(String.format(Locale.US, "%.1f", count / (double) HUNDRED_MILLION)) + "亿";
    }

    public static String formatCount(String count) {
        if (StringUtils.isBlank(count)) {
            return "0";
        }
        long value = StringUtils.parseLong(count, Long.MIN_VALUE);
        return value == Long.MIN_VALUE ? count : formatCount(value);
    }

    public static String format(String count) {
        return formatCount(count);
    }

    public static String format(long count) {
        return formatCount(count);
    }

    public static String formatNumber(String count) {
        return formatCount(count);
    }

    public static String formatNumber(long count) {
        return formatCount(count);
    }

    private static String trimZero(String decimal) {
        return decimal.endsWith(".0") ? decimal.substring(0, decimal.length() - 2) : decimal;
    }

    /** A byte count with its unit, one decimal: 512B, 1.5KB, 3.2MB, 1.0GB. */
    public static String formatSize(long bytes) {
        if (bytes < 1024) {
            return bytes + "B";
        }
        if (bytes < 1024L * 1024) {
            return String.format(Locale.US, "%.1fKB", bytes / 1024.0);
        }
        if (bytes < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.1fMB", bytes / (1024.0 * 1024));
        }
        return String.format(Locale.US, "%.1fGB", bytes / (1024.0 * 1024 * 1024));
    }

    public static String formatSize(String bytes) {
        return formatSize(StringUtils.parseLong(bytes));
    }

    /**
     * A past moment as shown in lists: 刚刚 within a minute, N分钟前 within an hour, N小时前 the same
     * day, 昨天 HH:mm, MM-dd this year, else yyyy-MM-dd. Times under 10^11 are taken as seconds.
     * 0 or less gives "".
     */
    public static String formatTime(long time) {
        if (time <= 0) {
            return "";
        }
        long millis = time < 100000000000L ? time * 1000 : time;
        long now = System.currentTimeMillis();
        long diff = now - millis;
        if (diff < 60 * 1000L) {
            return "刚刚";
        }
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(now);
        if (diff < 60 * 60 * 1000L) {
            return diff / (60 * 1000L) + "分钟前";
        }
        boolean sameYear = then.get(Calendar.YEAR) == today.get(Calendar.YEAR);
        if (sameYear && then.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
            return diff / (60 * 60 * 1000L) + "小时前";
        }
        Calendar yesterday = (Calendar) today.clone();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        if (then.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR)
                && then.get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR)) {
            return "昨天 " + new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(millis));
        }
        String pattern = sameYear ? "MM-dd" : "yyyy-MM-dd";
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    public static String formatTime(String time) {
        return formatTime(StringUtils.parseLong(time));
    }

    /** A mobile number in groups of 3, 4 and 4 digits: 138 1234 5678. */
    public static String formatPhone(String phone) {
        if (phone == null) {
            return "";
        }
        String digits = phone.replace(" ", "");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i == 3 || i == 7) {
                sb.append(' ');
            }
            sb.append(digits.charAt(i));
        }
        return sb.toString();
    }

    public static String formatPhoneNumber(String phone) {
        return formatPhone(phone);
    }

    public static String formatPhoneNum(String phone) {
        return formatPhone(phone);
    }

    /**
     * For onTextChanged of a phone field: puts the text back in 3-4-4 groups while typing and
     * keeps the cursor after the changed character.
     */
    public static void formatPhoneInput(CharSequence s, int start, int before, EditText editText) {
        if (s == null || s.length() == 0 || editText == null) {
            return;
        }
        String text = s.toString();
        String formatted = formatPhone(text);
        if (formatted.equals(text)) {
            return;
        }
        int index = start + 1;
        if (before == 0) {
            if (index < formatted.length() && formatted.charAt(index - 1) == ' ') {
                index++;
            }
        } else if (index > 0 && index <= text.length() && text.charAt(index - 1) == ' ') {
            index--;
        } else {
            index = start;
        }
        editText.setText(formatted);
        editText.setSelection(Math.max(0, Math.min(index, formatted.length())));
    }
}
