package com.jalvebex.miroro.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;

import com.jalvebex.miroro.constants.ListItem;
import com.jalvebex.miroro.constants.RichText;
import com.jalvebex.miroro.constants.TimeLine;
import com.jalvebex.miroro.login.LoginManager;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.prefs.PrefsManager;

import tv.miroro.zues.widget.emoji.EmojiManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

/**
 * The app's everyday helpers: empty checks, number parsing and formatting, image urls,
 * statistics JSON, and the item router and login gate of LoginHelper under the names the
 * screens call.
 */
public class KasUtil {

    // ---- empty checks ----

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static boolean isEmpty(JSONArray array) {
        return array == null || array.length() == 0;
    }

    /** Text with something other than white space. */
    public static boolean isValidText(String s) {
        return s != null && s.trim().length() > 0;
    }

    public static String safeString(String s) {
        return s == null ? "" : s;
    }

    // ---- numbers ----

    /** The number in s, 0 when s is not one. */
    public static int parseInt(String s) {
        try {
            return isEmpty(s) ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static long parseLong(String s) {
        try {
            return isEmpty(s) ? 0L : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /** Counts of ten thousand and more as "1.2万"; smaller ones as they are; not a number stays as given. */
    public static String formatCount(String count) {
        if (isEmpty(count)) {
            return "0";
        }
        long n;
        try {
            n = Long.parseLong(count.trim());
        } catch (NumberFormatException e) {
            return count;
        }
        if (n < 10000) {
            return String.valueOf(n);
        }
        String s = String.format(Locale.US, "%.1f", n / 10000.0);
        if (s.endsWith(".0")) {
            s = s.substring(0, s.length() - 2);
        }
        return s + "万";
    }

    /** Seconds as m:ss, or h:mm:ss from an hour on. */
    public static String formatTime(int seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        int h = seconds / 3600;
        int m = seconds % 3600 / 60;
        int s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s) : String.format(Locale.US, "%d:%02d", m, s);
    }

    /** part of total in whole percent, 0 when total is 0. */
    public static int getPercent(long part, long total) {
        return total <= 0 ? 0 : (int) (part * 100 / total);
    }

    // ---- errors and urls ----

    /**
     * Deals with the error codes every screen treats alike: 401 (login expired) asks the user to
     * log in again. Returns false for any other code, so the caller shows its own message.
     */
    public static boolean handleErrorCode(Context context, int code, String message, String json) {
        if (code == 401) {
            LoginHelper.reLogin(context, message);
            return true;
        }
        return false;
    }

    /** The url with the logged-in user's token added, as the H5 pages expect. */
    public static String appendUrlParams(String url) {
        String token = com.jalvebex.miroro.parser.ApiClient.getInstance().token;
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(token)) {
            return url;
        }
        return Uri.parse(url).buildUpon().appendQueryParameter("token", token).build().toString();
    }

    // ---- image urls ----

    /** The small variant of an image url: the same url asking for a thumbnail. */
    public static String getThumbnailUrl(String url) {
        if (isEmpty(url) || url.contains("thumb=1")) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + "thumb=1";
    }

    // ---- statistics JSON ----

    public static JSONObject buildJson(Object... keyValues) {
        return LoginHelper.buildJson(keyValues);
    }

    public static String buildJsonString(Object... keyValues) {
        return LoginHelper.buildJsonString(keyValues);
    }

    /** The JSON text json with key set to value; json that is not JSON starts empty. */
    public static String appendParams(String json, String key, String value) {
        JSONObject jo;
        try {
            jo = isEmpty(json) ? new JSONObject() : new JSONObject(json);
            jo.put(key, value);
        } catch (Exception e) {
            jo = buildJson(key, value);
        }
        return jo.toString();
    }

    // ---- routing and login ----

    /** Opens the screen for a list item by its type (see LoginHelper.open). */
    public static void openListItem(Context context, ListItem item, JSONObject extras) {
        if (item == null) {
            return;
        }
        String type = isEmpty(item.type) ? item.mType : item.type;
        String key = isEmpty(item.targetKey) ? item.mTargetKey : item.targetKey;
        LoginHelper.open(context, type, key, isEmpty(item.name) ? item.title : item.name, extras);
    }

    /**
     * Starts downloading a game: the node is handed to the download engine under its own field
     * names (as the game page fills them: taskId, title, icon url, apk url, file name and path,
     * package, detail page).
     */
    public static void startDownload(Context context, com.jalvebex.miroro.constants.DownloadNode node, LoginHelper.NetworkCallback cancelCallback) {
        com.jalvebex.miroro.down.bean.DownloadNode task = new com.jalvebex.miroro.down.bean.DownloadNode();
        task.taskId = node.gameId;
        task.title = node.name;
        task.url = node.icon;
        task.thumbnail = node.url;
        task.extra1 = node.fileName;
        task.extra2 = node.filePath;
        task.extra4 = node.packageName;
        task.extra6 = node.detailUrl;
        new com.jalvebex.miroro.down.json.DownloadHelper().tryDownload(context, task, cancelCallback);
    }

    public static void openUserSpace(Context context, String uid) {
        LoginHelper.open(context, "5", uid, null, null);
    }

    /** True when a user is logged in; otherwise opens the login page. */
    public static boolean checkLogin(Context context, String json) {
        return LoginHelper.checkLogin(context, json);
    }

    public static boolean isAuthenticated(Context context) {
        return LoginManager.getInstance().isLoggedIn();
    }

    public static void startLogin(Context context, String json) {
        LoginHelper.showLogin(context, json);
    }

    /** The session ended: the stored login is dropped and the login page opens. */
    public static void relogin(Context context, String message) {
        LoginHelper.reLogin(context, message);
    }

    public static void clearLoginInfo() {
        LoginHelper.clearLoginInfo();
    }

    public static Uri getMainPageUri() {
        return LoginHelper.getMainUri();
    }

    public static Uri getRoomUri(String roomId) {
        return LoginHelper.getRoomUri(roomId);
    }

    public static Uri getVideoUri(String videoId) {
        return LoginHelper.getVideoUri(videoId);
    }

    public static Uri getUserProfileUri(String uid) {
        return LoginHelper.getUserProfileUri(uid);
    }

    public static Uri getGameZoneUri(String gameId) {
        return LoginHelper.getGameZoneUri(gameId);
    }

    public static Uri getListUri(String targetKey, String title) {
        return LoginHelper.getListUri(targetKey, title);
    }

    public static Uri getH5Uri(String url, String title) {
        return LoginHelper.getH5Uri(url, title);
    }

    public static String getApkSource(Context context) {
        return LoginHelper.getApkSource(context);
    }

    public static boolean isWifiOnly() {
        return PrefsManager.getInstance().onlyWifi;
    }

    public static boolean isNetworkAvailable() {
        return AppUtils.isNetworkAvailable();
    }

    // ---- screens ----

    public static Point getScreenSize(Context context) {
        return AppUtils.getScreenSize(context);
    }

    public static int applyDimension(int unit, float value, Context context) {
        return AppUtils.applyDimension(unit, value, context);
    }

    /** A closing screen slides out. */
    public static void onActivityFinish(Context context, boolean enter) {
        LoginHelper.applyTransition(context, enter);
    }

    public static void setFragmentAnimation(FragmentTransaction transaction, boolean enter) {
        LoginHelper.applyTransition(transaction, enter);
    }

    public static void hideSoftInput(Activity activity) {
        if (activity == null || activity.getCurrentFocus() == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    public static boolean hasActivityForIntent(Context context, Intent intent) {
        return AppUtils.isIntentAvailable(context, intent);
    }

    // ---- text ----

    public static CharSequence toHtml(String html) {
        return isEmpty(html) ? "" : Html.fromHtml(html);
    }

    /** A post's text with its emoji codes drawn as images of emojiSize px. */
    public static CharSequence buildContentText(Context context, String content, int emojiSize) {
        return EmojiManager.getInstance().createSpannable(context, content, emojiSize, null);
    }

    /** A post's text, cut to maxLength characters with an ellipsis when maxLength is positive. */
    public static CharSequence buildTimeLineContent(Context context, TimeLine timeLine, int maxLength, int textWidth) {
        String content = timeLine == null ? null : timeLine.mContent;
        if (isEmpty(content)) {
            return "";
        }
        if (maxLength > 0 && content.length() > maxLength) {
            return content.substring(0, maxLength) + "…";
        }
        return content;
    }

    /**
     * Rich-text segments from their JSON array ({type, content, fontColor, fontSizeLevel,
     * background, fontStyle, image, urlDesc, url}); plain text is one text segment.
     */
    public static ArrayList<RichText> parseRichText(String text) {
        ArrayList<RichText> list = new ArrayList<RichText>();
        if (isEmpty(text)) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(text);
            for (int i = 0; i < array.length(); i++) {
                JSONObject jo = array.optJSONObject(i);
                if (jo == null) {
                    continue;
                }
                RichText rt = new RichText();
                rt.type = jo.optInt("type");
                rt.content = jo.optString("content");
                rt.fontColor = jo.optString("fontColor");
                rt.fontSizeLevel = jo.optInt("fontSizeLevel");
                rt.background = jo.optString("background");
                rt.fontStyle = jo.optInt("fontStyle");
                rt.image = jo.optString("image");
                rt.urlDesc = jo.optString("urlDesc");
                rt.url = jo.optString("url");
                list.add(rt);
            }
        } catch (Exception e) {
            RichText rt = new RichText();
            rt.content = text;
            list.add(rt);
        }
        return list;
    }
}
