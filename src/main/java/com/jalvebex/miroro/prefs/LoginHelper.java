package com.jalvebex.miroro.prefs;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Base64;

import com.jalvebex.miroro.ChannelUtil;
import com.jalvebex.miroro.KasConfigManager;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.constants.ActionParams;
import com.jalvebex.miroro.constants.DynamicsItem;
import com.jalvebex.miroro.data.CategoryItem;
import com.jalvebex.miroro.login.LoginManager;
import com.jalvebex.miroro.utils.KasLog;
import com.jalvebex.miroro.utils.ShareUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import tv.miroro.hades.model.ShareInfo;

/**
 * Login gate and action router: opens the login page when no user is logged in, routes a list
 * item or a deep-link action to its screen by type (1 room, 2 list, 3 video, 5 user space,
 * 7 web page, 8 dynamic), builds the statistics extras ({"_fromView": .., "_fromPos": ..}) the
 * screens pass on, and keeps small app-wide settings (channel, stored password, caches).
 */
public class LoginHelper {
    private static final String TAG = "LoginHelper";

    /** Told when a download the user confirmed (or cancelled in a network warning) goes on. */
    public interface NetworkCallback {
        void onStarted();
    }
    private static final String SCHEME = "chushoutv://";
    private static final String PKG = "com.jalvebex.miroro.";

    /** The install channel (APK entry "cschannel_X"), "100" by default. */
    public static String getChannel(Context context) {
        return ChannelUtil.getChannel(context);
    }

    public static String getApkSource(Context context) {
        return getChannel(context != null ? context : KasConfigManager.application);
    }

    /** Loads the stored settings once, at app start. */
    public static void init() {
        PrefsManager.getInstance();
    }

    /** Reads the current network and storage state into KasConfigManager (wifi, mobile, storage). */
    public static void initDefaults() {
        NetworkInfo info = activeNetwork();
        boolean connected = info != null && info.isConnected();
        KasConfigManager.getInstance().debugMode = connected && info.getType() == ConnectivityManager.TYPE_WIFI;
        KasConfigManager.getInstance().testMode = connected && info.getType() == ConnectivityManager.TYPE_MOBILE;
        KasConfigManager.getInstance().offlineMode = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()); // storage present
    }

    private static NetworkInfo activeNetwork() {
        Context context = KasConfigManager.application;
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isMobileNetwork() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /** Wi-Fi only, unless mobile data was allowed for this run (KasConfigManager.analyticsEnabled cleared). */
    public static boolean isWifiOnly() {
        return PrefsManager.getInstance().onlyWifi && KasConfigManager.getInstance().analyticsEnabled;
    }

    /** The mobile-data download warning shows until the user asks for no more. */
    public static boolean isMobileDownloadTipEnabled() {
        return !PrefsManager.getInstance().isNomoreWarning();
    }

    public static String getToken() {
        return LoginManager.getInstance().isLoggedIn() ? LoginManager.getInstance().getUser().title : "";
    }

    /** A new random installation identifier. */
    public static String createIdentifier() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    // ---- login gate ----

    /** True when a user is logged in; otherwise opens the login page and returns false. */
    public static boolean checkLogin(Context context, String json) {
        if (LoginManager.getInstance().isLoggedIn()) {
            return true;
        }
        showLogin(context, json);
        return false;
    }

    /** Opens the login page; json carries the statistics of where it was asked from. */
    public static void showLogin(Context context, String json) {
        Intent intent;
        if (context == null) {
            context = KasConfigManager.application;
            intent = screen(context, "view.activity.login.UserLoginActivity");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent = screen(context, "view.activity.login.UserLoginActivity");
        }
        intent.putExtra("json_str", json);
        intent.putExtra("canGoback", true);
        context.startActivity(intent);
        applyTransition(context, true);
    }

    /** The server refused the session: the stored login is dropped and the login page opens. */
    public static void reLogin(Context context, String message) {
        if (!TextUtils.isEmpty(message) && context != null) {
            android.widget.Toast.makeText(context, message, android.widget.Toast.LENGTH_SHORT).show();
        }
        clearLoginInfo();
        showLogin(context, null);
    }

    /** Forgets the logged-in user and the stored account. */
    public static void clearLoginInfo() {
        LoginManager.getInstance().clearUser();
        PrefsManager.getInstance().resetSettings();
    }

    // ---- stored password ----

    private static SecretKeySpec key() throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest((PKG + "prefs").getBytes("UTF-8"));
        byte[] k = new byte[16];
        System.arraycopy(digest, 0, k, 0, 16);
        return new SecretKeySpec(k, "AES");
    }

    /** The password as stored in the preferences; null stays null. */
    public static String encrypt(String plain) {
        if (plain == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key());
            return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            KasLog.error(TAG, "encrypt: " + e);
            return null;
        }
    }

    /** The stored password back in plain text; an unreadable value gives null. */
    public static String decrypt(String stored) {
        if (TextUtils.isEmpty(stored)) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key());
            return new String(cipher.doFinal(Base64.decode(stored, Base64.NO_WRAP)), "UTF-8");
        } catch (Exception e) {
            KasLog.error(TAG, "decrypt: " + e);
            return null;
        }
    }

    // ---- routing ----

    private static Intent screen(Context context, String name) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context.getPackageName(), PKG + name));
        return intent;
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            applyTransition(context, true);
        } catch (RuntimeException e) {
            KasLog.error(TAG, "cannot open " + intent.getComponent() + ": " + e);
        }
    }

    /**
     * Opens the screen for an item by its type: 1 room (targetKey), 2 list (targetKey, name),
     * 3 video (targetKey or id), 5 user space (id or targetKey), 7 web page (targetKey, name),
     * 8 dynamic (id or targetKey). Returns false for an unknown type.
     */
    public static boolean open(Context context, String type, String key, String title, JSONObject extras) {
        if (context == null || type == null) {
            return false;
        }
        String json = extras == null ? null : extras.toString();
        Intent intent;
        switch (type) {
            case "1":
                intent = screen(context, "player.VideoPlayer_");
                intent.putExtra("roomId", key);
                break;
            case "3":
                intent = screen(context, "player.VideoPlayer_");
                intent.putExtra("videoId", key);
                break;
            case "2":
                intent = screen(context, "view.activity.GameZoneVideoListActivity");
                intent.putExtra("targetKey", key);
                intent.putExtra("title", title);
                break;
            case "5":
                intent = screen(context, "ui.Activity_MyRoom_");
                intent.putExtra("mUserid", key);
                intent.putExtra("mDataInfo", json);
                break;
            case "7":
                intent = screen(context, "ui.Activity_H5");
                Bundle bundle = new Bundle();
                bundle.putString("", decodeUrl(key));
                bundle.putString("mTitle", title);
                bundle.putBoolean("mCanBack", true);
                intent.putExtra("extra", bundle);
                break;
            case "8":
                intent = screen(context, "view.activity.dynamics.DynamicsDetailActivity");
                intent.putExtra("timelineid", key);
                break;
            default:
                KasLog.info(TAG, "no screen for item type " + type);
                return false;
        }
        intent.putExtra("json_str", json);
        start(context, intent);
        return true;
    }

    /** Opens a deep-link or push action: an ActionParams is a nav item (see openItem). */
    public static void openAction(Context context, ActionParams params, JSONObject extras) {
        openItem(context, params, extras);
    }

    /** Opens a list item (see open). */
    public static void openItem(Context context, CategoryItem item, JSONObject extras) {
        if (item == null) {
            return;
        }
        String key = TextUtils.isEmpty(item.targetKey) ? item.id : item.targetKey;
        String title = TextUtils.isEmpty(item.name) ? item.title : item.name;
        open(context, item.type, key, title, extras);
    }

    /** Opens the space of the user the item names (its targetKey), as a type "5" item does. */
    public static void openUserPage(Context context, CategoryItem item, JSONObject extras) {
        if (item != null) {
            open(context, "5", item.targetKey, item.name, extras);
        }
    }

    // ---- push / deep-link uris ----

    public static Uri getMainUri() {
        return Uri.parse(SCHEME + "main");
    }

    public static Uri getRoomUri(String roomId) {
        return Uri.parse(SCHEME + "room?roomId=" + encode(roomId));
    }

    public static Uri getVideoUri(String videoId) {
        return Uri.parse(SCHEME + "playvideo?videoId=" + encode(videoId));
    }

    public static Uri getUserProfileUri(String uid) {
        return Uri.parse(SCHEME + "userprofile?uid=" + encode(uid));
    }

    public static Uri getGameZoneUri(String gameId) {
        return Uri.parse(SCHEME + "gamezone?gameId=" + encode(gameId));
    }

    public static Uri getListUri(String targetKey, String title) {
        return Uri.parse(SCHEME + "list?targetKey=" + encode(targetKey) + "&title=" + encode(title));
    }

    public static Uri getH5Uri(String url, String title) {
        return Uri.parse(SCHEME + "h5?url=" + encode(url) + "&h5NormalTitle=" + encode(title));
    }

    public static Uri getMicRoomUri(String micRoomId, String key) {
        return Uri.parse(SCHEME + "micRoom?micRoomId=" + encode(micRoomId) + "&key=" + encode(key));
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /** A url that came percent-encoded, decoded once; others come back as they are. */
    public static String decodeUrl(String url) {
        if (url == null || !url.contains("%")) {
            return url;
        }
        try {
            return URLDecoder.decode(url, "UTF-8");
        } catch (Exception e) {
            return url;
        }
    }

    /** Adds the keys of a JSON object to a url as query parameters. */
    public static String appendParams(String url, String json) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(json)) {
            return url;
        }
        try {
            JSONObject jo = new JSONObject(json);
            Uri.Builder b = Uri.parse(url).buildUpon();
            java.util.Iterator<String> keys = jo.keys();
            while (keys.hasNext()) {
                String k = keys.next();
                b.appendQueryParameter(k, jo.optString(k));
            }
            return b.build().toString();
        } catch (JSONException e) {
            return url;
        }
    }

    /** The url with the user id appended as "uid" (left out when empty). */
    public static String buildUrl(String url, String uid) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(uid)) {
            return url;
        }
        return Uri.parse(url).buildUpon().appendQueryParameter("uid", uid).build().toString();
    }

    // ---- statistics extras ----

    /** A JSON object from key, value, key, value ...; null values are left out. */
    public static JSONObject buildJson(Object... keyValues) {
        JSONObject jo = new JSONObject();
        if (keyValues == null) {
            return jo;
        }
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if (keyValues[i] != null && keyValues[i + 1] != null) {
                try {
                    jo.put(String.valueOf(keyValues[i]), keyValues[i + 1]);
                } catch (JSONException e) {
                    KasLog.error(TAG, e.toString());
                }
            }
        }
        return jo;
    }

    /** The JSON text json (or an empty object) with key, value, key, value ... put into it. */
    public static String appendExtra(String json, Object... keyValues) {
        JSONObject jo;
        try {
            jo = TextUtils.isEmpty(json) ? new JSONObject() : new JSONObject(json);
        } catch (JSONException e) {
            jo = new JSONObject();
        }
        for (int i = 0; keyValues != null && i + 1 < keyValues.length; i += 2) {
            try {
                jo.put(String.valueOf(keyValues[i]), keyValues[i + 1]);
            } catch (JSONException e) {
                KasLog.error(TAG, e.toString());
            }
        }
        return jo.toString();
    }

    public static String buildJsonString(Object... keyValues) {
        return buildJson(keyValues).toString();
    }

    // ---- transitions ----

    /** Fades a new screen in (enter), or slides the closing one out to the right. */
    public static void applyTransition(Context context, boolean enter) {
        if (context instanceof Activity) {
            if (enter) {
                ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            } else {
                ((Activity) context).overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
        }
    }

    public static void applyTransition(FragmentTransaction transaction, boolean enter) {
        if (enter) {
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        } else {
            transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
    }

    // ---- files, apps, caches ----

    /** Downloads url to localPath in the background; a partial file is removed. */
    public static void downloadFile(final String url, final String localPath) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(localPath)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                File target = new File(localPath);
                File tmp = new File(localPath + ".tmp");
                HttpURLConnection conn = null;
                try {
                    if (target.getParentFile() != null) {
                        target.getParentFile().mkdirs();
                    }
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    InputStream in = conn.getInputStream();
                    FileOutputStream out = new FileOutputStream(tmp);
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                    out.close();
                    in.close();
                    tmp.renameTo(target);
                } catch (Exception e) {
                    KasLog.error(TAG, "download " + url + ": " + e);
                    tmp.delete();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }

    /** The path a downloaded file of this name is saved to. */
    public static String buildSavePath(String fileName) {
        File dir = KasConfigManager.application.getExternalFilesDir("download");
        if (dir == null) {
            dir = new File(KasConfigManager.application.getFilesDir(), "download");
        }
        dir.mkdirs();
        return new File(dir, fileName).getAbsolutePath();
    }

    /** Starts an installed app; newTask starts it in a task of its own. */
    public static boolean launchApp(Context context, String packageName, boolean newTask) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return false;
        }
        if (newTask || !(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }

    public static void saveGameCategorySort(List<String> sort) {
        PrefsManager.getInstance().setGameCategorySort(sort == null ? "" : TextUtils.join(",", sort));
    }

    /** Java serialization of a cached object; null when it cannot be written. */
    public static byte[] serialize(Object obj) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream os = new ObjectOutputStream(bos);
            os.writeObject(obj);
            os.close();
            return bos.toByteArray();
        } catch (Exception e) {
            KasLog.error(TAG, "serialize: " + e);
            return null;
        }
    }

    public static Object deserialize(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            ObjectInputStream is = new ObjectInputStream(new ByteArrayInputStream(data));
            Object obj = is.readObject();
            is.close();
            return obj;
        } catch (Exception e) {
            KasLog.error(TAG, "deserialize: " + e);
            return null;
        }
    }

    /** Empties the image cache folders; all also empties the download folder. */
    public static void clearDiskCache(boolean all) {
        Context context = KasConfigManager.application;
        if (context == null) {
            return;
        }
        deleteContents(context.getCacheDir());
        if (all) {
            deleteContents(context.getExternalFilesDir("download"));
        }
    }

    private static void deleteContents(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                deleteContents(f);
            }
            f.delete();
        }
    }

    /** Drops what the app holds in memory and can load again. */
    public static void clearMemoryCache() {
        System.gc();
    }

    public static void trimMemory() {
        clearMemoryCache();
    }

    /** Shares a feed post (type 8) the way the dynamics list shares a timeline. */
    public static void share(Context context, DynamicsItem item, String json) {
        if (item == null) {
            return;
        }
        ShareInfo info = new ShareInfo();
        info.mThumbnail = item.creator == null ? null : item.creator.avatar;
        info.mContent = context.getString(R.string.share_timeline_content, item.content == null ? "" : item.content);
        info.mTargetKey = item.id;
        info.mShareType = "8";
        info.mTitle = context.getString(R.string.share_timeline_title, item.creator == null ? "" : item.creator.nickname);
        ShareUtils.share(context, "8", item.id, info, json, false);
    }

    /** Shares a room (type 1) or video (type 3): content's texts, the room's share settings filling what it lacks. */
    public static void share(Context context, ShareInfo settings, ShareInfo content, String from, boolean landscape) {
        if (content == null) {
            content = settings;
        } else if (settings != null) {
            content.mTitle = TextUtils.isEmpty(content.mTitle) ? settings.mTitle : content.mTitle;
            content.mContent = TextUtils.isEmpty(content.mContent) ? settings.mContent : content.mContent;
            content.mThumbnail = TextUtils.isEmpty(content.mThumbnail) ? settings.mThumbnail : content.mThumbnail;
        }
        if (content != null) {
            ShareUtils.share(context, content.mShareType, content.mTargetKey, content, from, landscape);
        }
    }

    /** Shares a user profile: the page fills content's title (hobby), text (job) and share type (wechat); the link is the settings' url, sent after the text. */
    public static void share(Context context, com.jalvebex.miroro.data.ProfileExtra settings, com.jalvebex.miroro.data.ProfileExtra content, String from) {
        ShareInfo info = new ShareInfo();
        info.mTitle = content.hobby;
        info.mContent = content.job + "\n" + settings.url;
        info.mShareType = content.wechat;
        info.mTargetKey = settings.url;
        ShareUtils.share(context, info.mShareType, info.mTargetKey, info, from, false);
    }
}
