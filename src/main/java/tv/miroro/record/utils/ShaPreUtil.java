package tv.miroro.record.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.miroro.record.RecordManager;
import tv.miroro.record.customview.view.OnlineRestTimer;

/**
 * <pre>
 *     desc   : utils about SharePreference
 * </pre>
 */
public final class ShaPreUtil {
    private static ShaPreUtil instance = null;
    private SharedPreferences userPrefs = null;
    private SharedPreferences livePrefs = null;
    private SharedPreferences resourcePrefs = null;
    private int pendingCount = 0;

    public ShaPreUtil() {
        Application application = RecordManager.getInstance().getApplication();
        // When no Application is available, all three preference files stay null for this
        // instance. getInstance caches that instance.
        if (application != null) {
            userPrefs = application.getSharedPreferences("user_info",
                    Context.MODE_PRIVATE);
            livePrefs = application.getSharedPreferences("live_setting_info",
                    Context.MODE_PRIVATE);
            resourcePrefs = application.getSharedPreferences("resource_info",
                    Context.MODE_PRIVATE);
        }
    }

    /**
     * Creates the instance on first call and returns the same one afterwards.
     */
    public static ShaPreUtil getInstance() {
        if (instance == null) {
            instance = new ShaPreUtil();
        }
        return instance;
    }

    /**
     * 保存登录信息
     */
    public void saveLoginInfo(JSONObject dataJson) {
        // Does nothing for null data or missing user prefs. All edits are written together by the
        // synchronous commit at the end.
        if (dataJson != null && userPrefs != null) {
            SharedPreferences.Editor editor = userPrefs.edit();
            String token = dataJson.optString("token");
            // An empty or missing token keeps the one already stored.
            if (!TextUtils.isEmpty(token)) {
                editor.putString("token", token);
            }

            JSONArray roomInfo = dataJson.optJSONArray("roomList");
            if (roomInfo != null && roomInfo.length() > 0) {
                // Only the first room in roomList is used. The announcement goes to the live prefs
                // in its own commit, before the user prefs are committed.
                JSONObject tmpObj = roomInfo.optJSONObject(0);
                long roomId = tmpObj.optLong("id");
                String roomUrl = tmpObj.optString("shareUrl");
                //房间权限
                int authType = tmpObj.optInt("professional", 0);
                String anc = tmpObj.optString("announcement");
                setLiveAnnouncement(anc);
                editor.putLong("room_id", roomId);
                editor.putString("room_url", roomUrl);
                editor.putInt("auth_type", authType);

                TCAgent.setGlobalKV("房间号", String.valueOf(roomId));
            }

            JSONObject userInfo = dataJson.optJSONObject("user");
            if (userInfo != null) {
                // optString returns "" for missing fields, so absent user fields overwrite stored
                // values with empty strings.
                String userName = userInfo.optString("nickname");
                String uid = userInfo.optString("uid");
                String avatar = userInfo.optString("avatar");
                editor.putString("nickname", userName);
                editor.putString("uid", uid);
                editor.putString("avatar", avatar);
                editor.putString("gender",
                        userInfo.optString("gender"));
            }

            editor.commit();
        }
    }

    /**
     * 保存房间信息
     */
    public void saveRoomInfo(JSONObject dataJson) {
        if (dataJson != null && userPrefs != null) {
            JSONObject userObj = dataJson.optJSONObject("room");
            if (userObj != null) {
                SharedPreferences.Editor editor = userPrefs.edit();
                long roomId = userObj.optLong("id");
                // Room id and share URL are kept unless the response gives a positive id or a
                // non-empty URL. Auth type and announcement are always overwritten, with 0 and ""
                // when missing.
                if (roomId > 0) {
                    editor.putLong("room_id", roomId);
                }
                String roomUrl = userObj.optString("shareUrl");
                if (!TextUtils.isEmpty(roomUrl)) {
                    editor.putString("room_url", roomUrl);
                }

                //房间权限
                int authType = userObj.optInt("professional", 0);
                editor.putInt("auth_type", authType);

                String anc = userObj.optString("announcement");
                setLiveAnnouncement(anc);

                editor.commit();
            }
        }
    }

    public int getAuthType() {
        return getPrefInt("auth_type");
    }

    public int getPrefInt(String key) {
        // Returns 0 for keys that were never stored.
        return userPrefs.getInt(key, 0);
    }

    // 格式：房间号_次数，仅当房间号与当前房间一致时计数有效
    private int getLiveTimeCount() {
        int count = 0;
        String liveTime = resourcePrefs.getString("csrec_live_time", "");
        if (!TextUtils.isEmpty(liveTime)) {
            String[] strs = liveTime.split("_");
            if (strs.length > 1) {
                if (String.valueOf(getRoomId()).equals(strs[0])) {
                    // With the stored value "12345_3" and current room 12345 this gives 3. A
                    // different room gives 0. A non-numeric count throws NumberFormatException.
                    count = Integer.valueOf(strs[1]);
                }
            }
        }
        return count;
    }

    public void incrementLiveTime() {
        long roomId = getRoomId();
        if (roomId > 0) {
            // A room change restarts the count: stored "111_4" with current room 222 writes
            // "222_1". apply writes asynchronously.
            int countPri = getLiveTimeCount();
            resourcePrefs.edit().putString("csrec_live_time",
                    String.format(Locale.getDefault(), "%s_%d", String.valueOf(roomId), ++countPri)).apply();
        }
    }

    public boolean shouldShowLimitTip() {
        boolean should = false;
        int limitCount = 0;
        String liveTime = resourcePrefs.getString("csrec_live_time", "");
        if (!TextUtils.isEmpty(liveTime)) {
            String[] strs = liveTime.split("_");
            if (strs.length > 1) {
                if (String.valueOf(getRoomId()).equals(strs[0])) {
                    limitCount = Integer.valueOf(strs[1]);
                }
            }
        }

        // True once the current room's count is 5 or more and the auth type is 0.
        if (limitCount > 4) {
            if (getAuthType() == 0) {
                should = true;
            }
        }

        return should;
    }
    /**
     * 设置直播公告
     */
    public void setLiveAnnouncement(String liveAnnouncement) {
        if (livePrefs != null) {
            SharedPreferences.Editor editor = livePrefs.edit();
            editor.putString("live_announcement", liveAnnouncement);
            editor.commit();
        }
    }

    /**
     * 获取分类及分类id
     */
    public String[] getCategory() {
        // Stored as "id#name", so the result is normally {id, name}. With nothing stored it is a
        // single empty string, and a '#' inside the name gives extra parts.
        return userPrefs == null ? null : userPrefs.getString("category", "").split("#");
    }

    /**
     * 保存分类与分类id
     */
    public void saveCategory(String categoryId, String category) {
        if (userPrefs != null) {
            SharedPreferences.Editor editor = userPrefs.edit();
            editor.putString("category", categoryId
                    + "#" + category);
            editor.commit();
        }
    }

    /**
     * 设置用户登陆状态
     */
    public void setUserLogin(boolean isLogin) {
        Application application = RecordManager.getInstance().getApplication();
        if (application != null) {
            // The login flag lives in its own "login" file, so clearUserInfo and clearLiveInfo do
            // not reset it.
            SharedPreferences sharePre = application.getSharedPreferences(
                    "login", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharePre.edit();
            editor.putBoolean("user_login", isLogin);
            editor.commit();
        }
    }

    /**
     * 获取用户登陆状态
     */
    public boolean isUserLogin() {
        // Counts as logged in when there is no Application or no stored flag.
        boolean isLogin = true;
        Application application = RecordManager.getInstance().getApplication();
        if (application != null) {
            SharedPreferences sharePre = application.getSharedPreferences(
                    "login", Context.MODE_PRIVATE);
            isLogin = sharePre.getBoolean("user_login", true);
        }
        return isLogin;
    }

    public boolean consumeFirstMicPackup() {
        // True only until the first call that finds user prefs, and again after clearUserInfo,
        // because clearing removes the flag.
        boolean firstMicPackup = true;
        if (userPrefs != null) {
            firstMicPackup = userPrefs.getBoolean("first_mic_packup", true);
            if (firstMicPackup) {
                SharedPreferences.Editor editor = userPrefs.edit();
                editor.putBoolean("first_mic_packup", false);
                editor.commit();
            }
        }
        return firstMicPackup;
    }

    /**
     * 获取直播公告
     */
    public String getLiveAnnouncement() {
        return livePrefs.getString("live_announcement", "");
    }

    /**
     * 清除所有信息
     */
    public void clearAll() {
        clearUserInfo();
        clearLiveInfo();
    }

    /**
     * 清除用户信息（保留用户账号）
     */
    public void clearUserInfo() {
        SharedPreferences.Editor editor = userPrefs.edit();
        // The account is read before the clear and written back afterwards. Every other user_info
        // key, including token, uid and room id, is removed.
        String userAcc = getUserAccount();
        // 清除用户全部偏好数据
        editor.clear();
        editor.commit();

        setUserAccount(userAcc);
    }

    /**
     * 清除直播数据
     */
    public void clearLiveInfo() {
        // Clears only the live settings. The login flag and resource prefs are kept.
        SharedPreferences.Editor editor = livePrefs.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * 设置直播标题
     */
    public void setLiveTitle(String liveTitle) {
        SharedPreferences.Editor editor = livePrefs.edit();
        editor.putString("live_title", liveTitle);
        editor.commit();
    }

    /**
     * 设置直播游戏名称
     */
    public void setLiveGameName(String liveGameName) {
        SharedPreferences.Editor editor = livePrefs.edit();
        editor.putString("live_game_name", liveGameName);
        editor.commit();
    }

    /**
     * 添加直播游戏名称
     */
    public void addLiveGameName(String liveGameName) {
        Set<String> gameNameSet = livePrefs.getStringSet(
                "live_game_name_set", new HashSet<String>());
        // Nothing is written when the name is already present. The stored set is copied before
        // adding, because the instance returned by getStringSet must not be modified.
        if (!gameNameSet.contains(liveGameName)) {
            gameNameSet = new HashSet<>(gameNameSet);
            gameNameSet.add(liveGameName);
            SharedPreferences.Editor editor = livePrefs.edit();
            editor.putStringSet("live_game_name_set", gameNameSet);
            editor.commit();
        }
    }

    /**
     * 设置用户账号
     */
    public void setUserAccount(String account) {
        SharedPreferences.Editor editor = userPrefs.edit();
        editor.putString("user_account", account);
        editor.commit();
    }

    /**
     * 获取用户账号
     */
    public String getUserAccount() {
        return userPrefs.getString("user_account", "");
    }

    /**
     * 获取房间号
     */
    public long getRoomId() {
        return userPrefs.getLong("room_id", 0);
    }

    /**
     * 获取用户id
     */
    public String getUid() {
        return userPrefs.getString("uid", null);
    }

    /**
     * 获取用户id
     */
    public long getUidAsLong() {
        String uid = getUid();
        // Returns -1 when no uid is stored. A non-numeric uid throws NumberFormatException.
        return !TextUtils.isEmpty(uid) ? Long.parseLong(uid) : -1;
    }

    /**
     * 获取用户昵称
     */
    public String getNickname() {
        return userPrefs.getString("nickname", "");
    }

    /**
     * 获取用户头像
     */
    public String getAvatar() {
        return userPrefs.getString("avatar", "");
    }

    /**
     * The uid the mic-room engine joins with: the user id.
     */
    public long getRtcUid() {
        return getUidAsLong();
    }

    public String getGender() {
        return userPrefs.getString("gender", "");
    }

    public String getToken() {
        return userPrefs.getString("token", null);
    }

    /**
     * 获取房间分享地址
     */
    public String getRoomUrl() {
        return userPrefs.getString("room_url", "");
    }

    /**
     * 获取直播标题
     */
    public String getLiveTitle() {
        return livePrefs.getString("live_title", "");
    }

    /**
     * 获取直播游戏名称
     */
    public String getLiveGameName() {
        return livePrefs.getString("live_game_name", "");
    }

    /**
     * 获取直播游戏名称列表（已排序）
     */
    public List<String> getLiveGameNames() {
        Set<String> set = livePrefs.getStringSet("live_game_name_set", null);
        // Sorted in natural String order. Returns an empty list when nothing is stored.
        List<String> names = new ArrayList<>();
        if (set != null) {
            names.addAll(set);
            Collections.sort(names);
        }
        return names;
    }

    /**
     * 设置直播消息类型
     */
    public void setLiveMsgType(String msgType) {
        SharedPreferences.Editor editor = livePrefs.edit();
        editor.putString("live_msg_type", msgType);
        editor.commit();
    }

    /**
     * 获取直播消息类型
     */
    public Set<Integer> getLiveMsgTypes() {
        String liveMsgType = livePrefs.getString("live_msg_type", "");
        Set<Integer> set = new HashSet<>();
        // Values are '#'-joined integers, e.g. "1#3#" gives {1, 3}. Blank pieces are skipped, and
        // a non-numeric piece throws NumberFormatException.
        for (String str : liveMsgType.split("#")) {
            if (!TextUtils.isEmpty(str.trim())) {
                set.add(Integer.parseInt(str));
            }
        }
        return set;
    }

    public void setRestTimeAndLeft(String restTimeAndLeft) {
        SharedPreferences.Editor editor = resourcePrefs.edit();
        editor.putString("rest_time_and_left", restTimeAndLeft);
        editor.commit();
    }

    // 格式：时间戳_剩余值
    public String getRestTimeAndLeft() {
        // The default is not saved and is built from the current time on every call, so with
        // nothing stored each call returns a different timestamp.
        return resourcePrefs.getString("rest_time_and_left",
                System.currentTimeMillis() + "_" + OnlineRestTimer.getPeriodMs());
    }

    public boolean shouldShowMicRoomTip() {
        // Shown by default until it is set to false.
        return resourcePrefs.getBoolean("show_mic_room_tip", true);
    }

    public void setShowMicRoomTip(boolean show) {
        if (resourcePrefs != null) {
            SharedPreferences.Editor editor = resourcePrefs.edit();
            editor.putBoolean("show_mic_room_tip", show);
            editor.commit();
        }
    }
}
