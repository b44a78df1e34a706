/*
 * Static helpers for the recorder's UI and device queries: formatting durations, sizes and counts,
 * toasts, the soft keyboard, network and service checks, activity transitions and overlay window
 * types. Most helpers keep no state. The one cached Toast is shared by every showAppToast call,
 * and several helpers pull the Application, strings and dimensions from the RecordManager
 * singleton. The wallpaper helpers work together: getWallpaperFile names one file per room id from
 * ShaPreUtil, copyUriToFile fills it from a content Uri, and getWallpaperUri exposes it.
 */
package tv.miroro.record.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.jalvebex.miroro.record.ProcessHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;

import tv.miroro.record.RecordManager;
import tv.miroro.record.R;
import com.makeramen.roundedimageview.RoundedDrawable;

public class MiroRoLuUtils {
    public static String recordFilePath = null;
    /**
     * Takes a count of seconds and gives HH:MM:SS, dropping the hour part when it is 00: 3725
     * gives 01:02:05, 125 gives 02:05 and 0 gives 00:00; hours of 100 or more print all their
     * digits.
     */
    public static String formatDuration(long time) {
        String res = "00:00";
        if (time == 0) {
            return res;
        }
        long hour = time / 3600;
        res = (hour < 10 ? "0" + hour : String.valueOf(hour)) + ":";
        long min = time % 3600 / 60;
        res += (min < 10 ? "0" + min : String.valueOf(min)) + ":";
        long sec = time % 3600 % 60;
        res += sec < 10 ? "0" + sec : String.valueOf(sec);
        // Splitting the built string is how the zero hour is found and removed.
        String[] tmp = res.split(":");
        if (tmp[0].equals("00")) {
            res = tmp[1] + ":" + tmp[2];
        }
        return res;
    }

    public static int dpToPx(float dp, Resources r) {
        // Scales by the display density and truncates: 10 dp at density 2.625 is 26.25 and returns
        // 26.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, r.getDisplayMetrics());
    }

    /**
     * Makes a new long toast on each call, so quick calls queue one after another.
     */
    public static final void showToast(Context c, String text) {
        Toast toast = Toast.makeText(c, text, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Shared by showAppToast and created lazily from the Application, so repeated messages update
     * one toast instead of stacking.
     */
    private static Toast toast = null;

    public static final void showAppToast(String msg) {
        // With no Application yet, the message is dropped.
        Application app = RecordManager.getInstance().getApplication();
        if (app != null) {
            if (toast == null) {
                toast = Toast.makeText(app, msg, Toast.LENGTH_LONG);
            } else {
                toast.setText(msg);
            }
            toast.show();
        }
    }

    public static void hideSoftInput(View v) {
        if (v == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides only when the input method is active; the view's window token picks the window.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    public static void showSoftInput(View v) {
        if (v == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED asks for the keyboard even when the user did not request it.
        imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conManager != null) {
            NetworkInfo[] networkInfo = conManager.getAllNetworkInfo();
            if (networkInfo != null) {
                // Returns true on the first network of any type in the CONNECTED state; no manager
                // or no networks gives false.
                for (int i = 0; i < networkInfo.length; i++) {
                    if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static void copyUriToFile(Context context, Uri srcUri) {
        InputStream is = null;
        OutputStream os = null;
        // Any exception ends the copy silently, and a partly written file may remain; the finally
        // block closes whichever streams were opened and ignores close errors.
        try {
            is = context.getContentResolver().openInputStream(srcUri);
            // The target file is created if absent and then overwritten from its start.
            File file = getWallpaperFile();
            if (!file.exists()) {
                file.createNewFile();
            }
            os = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int length = -1;
            while ((length = is.read(buffer)) != -1) {
                os.write(buffer, 0, length);
            }
            is.close();
            os.close();
        } catch (Exception e) {
        } finally {
            try {
                if (is != null) is.close();
            } catch (Exception ignored) {
            }
            try {
                if (os != null) os.close();
            } catch (Exception ignored) {
            }
        }
    }


    public static File getWallpaperFile() {
        // One file per room: a room id of 42 gives wallpaper_42.jpg inside FileUtils.thumbnailDir.
        String fileName = String.format(Locale.getDefault(), "/wallpaper_%d.jpg", ShaPreUtil.getInstance().getRoomId());
        return new File(FileUtils.thumbnailDir, fileName);
    }


    public static Uri getWallpaperUri() {
        return Uri.fromFile(getWallpaperFile());
    }

    public static SpannableStringBuilder buildImageSpanText(String text, Bitmap bitmap) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(text);
        builder.append(" ");
        Drawable drawable = new RoundedDrawable(bitmap);
        // The image is drawn as a square of this many pixels, read from R.dimen.csrec_gift_w_h
        // with 30 passed as the second argument.
        int wh = RecordManager.getInstance().getDimensionPixelSize(R.dimen.csrec_gift_w_h, 30);
        drawable.setBounds(0, 0, wh, wh);
        ImageSpan imagespan = new ImageSpan(drawable);
        // The image replaces the trailing space
        builder.setSpan(imagespan, builder.length() - 1, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return builder;
    }

    public static String getVersionName(Context c) {
        // Stays empty when the context is null or the package lookup throws.
        String result = "";
        try {
            if (c != null) {
                PackageManager pm = c.getPackageManager();
                PackageInfo pi = pm.getPackageInfo(c.getPackageName(), 0);
                result = pi.versionName;
            }
        } catch (Exception e) {
        }
        return result;
    }

    public static boolean isServiceRunning(Context context, String serviceName) {
        boolean result = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service; the loop keeps going after a match,
        // which only ever sets result to true.
        List<ActivityManager.RunningServiceInfo> lists = am.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo info : lists) {
            if (serviceName != null && serviceName.equals(info.service.getClassName())) {
                result = true;
            }
        }
        // Below Lollipop the process state is checked as well; below KitKat the result is always false
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                result = result && ProcessHelper.getInstance().isRecording();
            } else {
                result = false;
            }

        }
        return result;
    }

    /**
     * Divides the argument by 1024 twice and keeps the first three characters, so digits are
     * truncated, not rounded: 5242880 gives 5.0M, 10485760 gives 10. and then 10M, and a quotient
     * of 5.99 gives 5.9M.
     */
    public static String formatFileSize(long kb) {
        float mb = kb / 1024.0f / 1024.0f;
        String result;
        if (mb < 1000) {
            // Locale.US keeps the decimal point a dot, which the endsWith check depends on.
            result = String.format(Locale.US, "%f", mb).substring(0, 3);
            if (result.endsWith("."))
                result = result.replace(".", "") + "M";
            else
                result += "M";
        } else {
            // From 1000 upward the value is divided by 1024 again: 1536 gives 1.5G.
            result = String.valueOf(mb / 1024.0f).substring(0, 3);

            if (result.endsWith("."))
                result = result.replace(".", "") + "G";
            else
                result += "G";
        }
        return result;
    }

    public static String formatCount(String count) {
        // Uses unit 1, the scale built from R.string.csrec_str_yi and R.string.csrec_str_wan.
        return formatCountWithUnit(count, 1);
    }

    /**
     * Non-numeric input, numbers below the thresholds and any unit other than 1 or 2 come back
     * unchanged. Otherwise the number is divided, formatted with at most one decimal by the #.#
     * pattern, and followed by the unit string from RecordManager.
     */
    public static String formatCountWithUnit(String count, int unit) {
        String result = count;
        long num = 0;
        try {
            num = Long.parseLong(count);
        } catch (NumberFormatException exp) {
            return count;
        }
        DecimalFormat format = new DecimalFormat("#.#");
        switch (unit) {
            case 1: {
                // Unit 1 steps at 1e8 and 10000: 12345 becomes 1.2 followed by
                // R.string.csrec_str_wan, and 9999 stays 9999.
                if (num >= 1e8f) {
                    result = format.format(num / 1e8f) + RecordManager.getInstance().getString(R.string.csrec_str_yi);
                } else if (num >= 10000) {
                    result = format.format(num / 10000.0f) + RecordManager.getInstance().getString(R.string.csrec_str_wan);
                }
            }
            break;
            case 2: {
                // Unit 2 steps at 1e8 and 1e6 instead: 2500000 becomes 2.5 followed by
                // R.string.csrec_str_bai_wan.
                if (num >= 1e8f) {
                    result = format.format(num / 1e8f) + RecordManager.getInstance().getString(R.string.csrec_str_yi);
                } else if (num >= 1e6f) {
                    result = format.format(num / 1e6f) + RecordManager.getInstance().getString(R.string.csrec_str_bai_wan);
                }
            }
            break;
        }
        return result;
    }

    public static void overridePageTransition(Activity activity, boolean isOpenAnima, int executeType) {
        if (null == activity) {
            return;
        }
            // Only Gravity.RIGHT and Gravity.BOTTOM pick animations; any other value leaves the
            // default transition. Opening pairs the custom enter animation with the system
            // fade_out, and closing pairs the system fade_in with the custom exit animation.
            if (executeType == Gravity.RIGHT) {
                if (isOpenAnima) {
                    activity.overridePendingTransition(R.anim.csrec_activity_enter_right, android.R.anim.fade_out);
                } else {
                    activity.overridePendingTransition(android.R.anim.fade_in, R.anim.csrec_activity_exit_right);
                }
            } else if (executeType == Gravity.BOTTOM) {
                if (isOpenAnima) {
                    activity.overridePendingTransition(R.anim.csrec_activity_enter_bottom, android.R.anim.fade_out);
                } else {
                    activity.overridePendingTransition(android.R.anim.fade_in, R.anim.csrec_activity_exit_bottom);
                }
            }
    }

    public static boolean isIntentResolvable(Context context, Intent intent) {
        // True when at least one activity can handle the intent as a default-category match, so
        // starting it will find a target.
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list != null && list.size() > 0;
    }

    // Toast window type on API 19 to 23, phone window type otherwise
    public static int getWindowType() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT
                < Build.VERSION_CODES.N) {
            return WindowManager.LayoutParams.TYPE_TOAST;
        } else {
            return WindowManager.LayoutParams.TYPE_PHONE;
        }
    }

    public static void setWindowType(WindowManager.LayoutParams layoutParams) {
        if (null != layoutParams) {
            // A null params object is ignored; otherwise the type from getWindowType overwrites
            // whatever was set.
            layoutParams.type = getWindowType();
        }
    }
}
