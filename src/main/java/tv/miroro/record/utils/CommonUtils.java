/*
 * Static helpers for formatting times, file sizes and counts, showing toasts, toggling the soft
 * keyboard, checking network and service state, choosing overlay window types and matching URL
 * hosts. The gift helpers also read and index the game JSON stored by UserManager. The methods are
 * independent of each other. showAppToast, showCustomToast, appendImageText and
 * formatCountWithUnit read the Application, resources or strings from the RecordManager singleton.
 * findGift reparses the stored JSON through loadGiftMap on every call.
 */
package tv.miroro.record.utils;

import android.app.Activity;
import android.app.ActivityManager;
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
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.jalvebex.miroro.record.ProcessHelper;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.record.R;
import tv.miroro.record.RecordManager;
import tv.miroro.record.customview.toast.ToastFactory;
import android.graphics.drawable.BitmapDrawable;
import tv.miroro.record.datastruct.GameCategory;
import tv.miroro.record.datastruct.GameInfo;

public class CommonUtils
{

    /**
     * showAppToast reuses this one toast, so a new message replaces the shown text instead of
     * queuing another toast.
     */
    private static Toast toast = null;
    public static String lastPath = null;


    /**
     * Splits the seconds into hours, minutes and seconds, each padded to two digits, then drops
     * the hour part when it is "00". For example, 3725 gives 01:02:05, 125 gives 02:05 and 0 gives
     * 00:00 directly. Hours are not capped, so 360000 gives 100:00:00.
     */
    public static String formatDuration(long second) {
        String timestr = "";
        if (second == 0) {
            timestr = "00:00";
        } else {
            long hour = second / 3600;
            timestr += (hour < 10 ? ("0" + hour) : (hour + "")) + ":";
            long minute = second % 3600 / 60;
            timestr += (minute < 10 ? ("0" + minute) : (minute + "")) + ":";
            long sec = second % 3600 % 60;
            timestr += (sec < 10 ? ("0" + sec) : (sec + ""));

            String[] arr = timestr.split(":");
            if (arr[0].equals("00")) {
                timestr = arr[1] + ":" + arr[2];
            }
        }
        return timestr;
    }

    public static int dpToPx(float dp, Resources r) {
        // applyDimension returns a float that the cast truncates: 1.5 dp at density 3 is 4.5,
        // which gives 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }

    public static final void showToast(Context context, String text) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
        toast.show();
    }

    public static final void showAppToast(String msg) {
        // When RecordManager has no Application yet, nothing is shown and the cached toast stays
        // untouched.
        Context context = RecordManager.getInstance().getApplication();
        if (context != null) {
            if (toast == null) {
                toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
            } else {
                toast.setText(msg);
            }
            toast.show();
        }
    }

    public static final void showCustomToast(String msg) {
        Context context = RecordManager.getInstance().getApplication();
        ToastFactory.create(context, msg, Toast.LENGTH_LONG).show();
    }

    public static void hideKeyboard(View view) {
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager.isActive()) {
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    public static void showKeyboard(View view) {
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        }
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            // Reports connected when any listed network is in the CONNECTED state, not only the
            // active one; NetworkUtils.isNetworkAvailable checks just the active network.
            NetworkInfo[] networkInfos = manager.getAllNetworkInfo();
            if (networkInfos != null) {
                for (int i = 0; i < networkInfos.length; i++) {
                    if (networkInfos[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Copies the content behind the URI into the wallpaper file for the current room in 1 KB
     * chunks, overwriting earlier content. Exceptions are swallowed, so the caller gets no result
     * or error signal.
     */
    public static void copyUriToFile(Context context, Uri sourceFileUri) {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = context.getContentResolver().openInputStream(sourceFileUri);
            File targetFile = getWallpaperFile();
            if (!targetFile.exists()) {
                targetFile.createNewFile();
            }
            outputStream = new FileOutputStream(targetFile);
            byte[] buffer = new byte[1024];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
        } catch (Exception e) {
        } finally {
            // Both streams are closed on every path; closeQuietly accepts the null left when
            // opening a stream failed.
            closeQuietly(inputStream);
            closeQuietly(outputStream);
        }
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
            }
        }
    }

    public static File getWallpaperFile() {
        // The name is keyed by the room id from ShaPreUtil, giving one wallpaper_<id>.jpg per
        // room. The leading slash still resolves inside thumbnailDir because File treats the name
        // as a child of that folder.
        String fileName = String.format(Locale.getDefault(), "/wallpaper_%d.jpg", ShaPreUtil.getInstance().getRoomId());
        File targetFile = new File(FileUtils.thumbnailDir, fileName);
        return targetFile;
    }

    public static Uri getWallpaperUri() {
        File wallpaperFile = getWallpaperFile();
        return Uri.fromFile(wallpaperFile);
    }

    /**
     * Appends one space after the text and puts an ImageSpan over that space, so the bitmap is
     * drawn at the end. The drawable is a square whose side comes from the csrec_gift_w_h
     * dimension through RecordManager.
     */
    public static SpannableStringBuilder appendImageText(String text, Bitmap bitmap) {
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        stringBuilder.append(text);
        stringBuilder.append(" ");
        Drawable drawable = new BitmapDrawable(RecordManager.getInstance().getApplication().getResources(), bitmap);
        int size = RecordManager.getInstance().getDimensionPixelSize(R.dimen.csrec_gift_w_h, 30);

        drawable.setBounds(0, 0, size, size);
        ImageSpan imageSpan = new ImageSpan(drawable);
        // The span covers only the final character, which is the added space; for "abc" it runs
        // from index 3 to 4.
        stringBuilder.setSpan(imageSpan, stringBuilder.length() - 1, stringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return stringBuilder;
    }

    /**
     * Returns an empty string for a null context or when the package lookup throws.
     */
    public static String getVersionName(Context context) {
        String result = "";
        if (context != null) {
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                result = packageInfo.versionName;
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * 判断服务是否开启
     */
    public static boolean isServiceRunning(Context context, final String className) {
        // The service matches only on an exact class name, so a null className never matches.
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo info : services) {
            if (className != null && className.equals(info.service.getClassName())) {
                isRunning = true;
            }
        }
        // Below API 21 the service list alone decides nothing. On 19 and 20 the result also needs
        // ProcessHelper to report recording; below 19 it is always false.
        if (Build.VERSION.SDK_INT < 21) {
            if (Build.VERSION.SDK_INT >= 19) {
                isRunning = isRunning && ProcessHelper.getInstance().isRecording();
            } else {
                isRunning = false;
            }
        }
        return isRunning;
    }

    /**
     * Converts bytes to megabytes and keeps the first three characters of the plain decimal
     * string, dropping a trailing dot. For example, 1572864 bytes is 1.5, which gives 1.5M. A
     * value of 12.345 cuts to "12.", which gives 12M, and 123.4 gives 123M.
     */
    public static String formatFileSize(long bytes) {
        String result = "";
        float size = bytes / 1024.0f;
        size /= 1024;
        if (size < 1000) {
            result = new BigDecimal(String.valueOf(size)).toPlainString();
            result = result.substring(0, 3);
            if (result.endsWith(".")) {
                result = result.replace(".", "");
            }
            result += "M";
        } else {
            // From 1000 MB up the value is divided by 1024 again, so 1000 MB shows as 0.9G and
            // 2048 MB as 2.0G.
            size /= 1024;
            result = String.valueOf(size);
            result = result.substring(0, 3);
            if (result.endsWith(".")) {
                result = result.replace(".", "");
            }
            result += "G";
        }
        return result;
    }

    public static String formatCount(String count) {
        // Uses unit type 1, the ten-thousand scale.
        return formatCountWithUnit(count, 1);
    }

    /**
     * @param unitType 1为万  2位百万
     */
    public static String formatCountWithUnit(String dCount, int unitType) {
        long count = 0;
        String result = "";
        // Input that does not parse as a whole number is returned unchanged.
        try {
            count = Long.parseLong(dCount);
        } catch (NumberFormatException e) {
            return dCount;
        }
        result = dCount;
        DecimalFormat decimalFormat = new DecimalFormat("#.#");
        // Type 1 divides by 10^4 or 10^8 and type 2 by 10^6 or 10^8; other types, and counts below
        // the smaller threshold, return the input as given. The #.# pattern keeps at most one
        // decimal. For example, 123456 with type 1 gives 12.3 followed by the csrec_str_wan
        // string, and 150000000 gives 1.5 followed by csrec_str_yi.
        switch (unitType) {
            case 1:
                if (count >= 1.0E8f) {
                    result = decimalFormat.format(count / 1.0E8f) + RecordManager.getInstance().getString(R.string.csrec_str_yi);
                } else if (count >= 10000f) {
                    result = decimalFormat.format(count / 10000f) + RecordManager.getInstance().getString(R.string.csrec_str_wan);
                }
                break;
            case 2:
                if (count >= 1.0E8f) {
                    result = decimalFormat.format(count / 1.0E8f) + RecordManager.getInstance().getString(R.string.csrec_str_yi);
                } else if (count >= 1.0E6f) {
                    result = decimalFormat.format(count / 1.0E6f) + RecordManager.getInstance().getString(R.string.csrec_str_bai_wan);
                }
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * When anim is true, the new screen enters from the given side while the old one fades out.
     * When it is false, the screen below fades in while the current one exits to that side. Any
     * gravity other than RIGHT or BOTTOM leaves the default transition. overridePendingTransition
     * affects only the startActivity or finish just before it.
     */
    public static void applyActivityTransition(Activity activity, boolean anim, int gravity) {
        if (activity == null) {
            return;
        }
        if (gravity == Gravity.RIGHT) {
            if (anim) {
                activity.overridePendingTransition(R.anim.csrec_activity_enter_right, android.R.anim.fade_out);
            } else {
                activity.overridePendingTransition(android.R.anim.fade_in, R.anim.csrec_activity_exit_right);
            }
        } else if (gravity == Gravity.BOTTOM) {
            if (anim) {
                activity.overridePendingTransition(R.anim.csrec_activity_enter_bottom, android.R.anim.fade_out);
            } else {
                activity.overridePendingTransition(android.R.anim.fade_in, R.anim.csrec_activity_exit_bottom);
            }
        }
    }

    public static boolean isIntentResolvable(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        // Only activities that match the default category are counted; a null or empty list gives
        // false.
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        boolean isResolvable = activities != null && activities.size() > 0;
        return isResolvable;
    }

    public static int getOverlayWindowType() {
        // TYPE_TOAST is used on API 19 through 23 and TYPE_SYSTEM_ALERT on all other levels,
        // including 24 and later.
        int type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 24) {
            type = WindowManager.LayoutParams.TYPE_TOAST;
        }
        return type;
    }

    public static void setOverlayType(WindowManager.LayoutParams lp) {
        if (lp != null) {
            lp.type = getOverlayWindowType();
        }
    }

    public static boolean isOwnHostUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // A null or empty URL, or one without a host, returns false before any matching.
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(Locale.US);
        // The lower-cased host matches two domains with their subdomains, one fixed address, any
        // 192.168.x.x address, any acmecorp.<letters> host with optional subdomains, or the host
        // of the ApiClient base URL. For example, api.mainsite.example matches, while
        // xmainsite.example does not.
        if (isHostOrSubdomain(host, "mainsite.example")
                || isHostOrSubdomain(host, "videosite.example")
                || host.equals("203.0.113.10")
                || host.matches("192\\.168\\.\\d{1,3}\\.\\d{1,3}")
                || host.matches("(?:.+\\.)?acmecorp\\.[a-z]+")
                || host.equals(Uri.parse(com.jalvebex.miroro.parser.ApiClient.baseUrl).getHost())) { // the API base setting's host
            return true;
        }

        return false;
    }

    private static boolean isHostOrSubdomain(String host, String domain) {
        // Requiring the dot before the domain keeps hosts that only end in the same letters, such
        // as xmainsite.example, from matching.
        return host.equals(domain) || host.endsWith("." + domain);
    }

    /**
     * Parses the stored game JSON on every call and indexes each game of each category in its data
     * array by name; a later game with the same name replaces an earlier one. Returns null when
     * the stored text is empty. Returns an empty map when the text is not a valid JSON object.
     */
    public static HashMap<String, GameInfo> loadGiftMap() {
        HashMap<String, GameInfo> giftMap = null;
        String json = UserManager.getInstance().getGameJson();
        if (!json.equals("")) {
            giftMap = new HashMap<String, GameInfo>();
            try {
                JSONObject jsonObject = new JSONObject(json);
                JSONArray categoryJsonArray = jsonObject.optJSONArray("data");
                if (categoryJsonArray != null) {
                    for (int i = 0; i < categoryJsonArray.length(); i++) {
                        JSONObject category = categoryJsonArray.optJSONObject(i);
                        GameCategory gameCategory = new GameCategory(category);
                        ArrayList<GameInfo> games = gameCategory.games;
                        if (games != null) {
                            for (GameInfo game : games) {
                                giftMap.put(game.name, game);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return giftMap;
    }

    public static boolean isInCachedSet(String name) {
        // Returns false when UserManager has no panel name set.
        Set<String> tags = UserManager.getInstance().getPanelNames();
        if (tags == null) {
            return false;
        }
        return tags.contains(name);
    }

    /**
     * Never returns null. With no map or an empty name it returns a blank GameInfo; an unknown
     * name gets a blank GameInfo that carries that name.
     */
    public static GameInfo findGift(String giftname) {
        GameInfo gameInfo = new GameInfo("", "");
        HashMap<String, GameInfo> giftMap = loadGiftMap();
        if (giftMap != null && !TextUtils.isEmpty(giftname)) {
            gameInfo = giftMap.get(giftname);
            if (gameInfo == null) {
                gameInfo = new GameInfo("", "");
                gameInfo.name = giftname;
            }
        }
        return gameInfo;
    }
}
