package tv.miroro.record.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import tv.miroro.record.RecordManager;
import tv.miroro.record.api.ApiClient;
import tv.miroro.record.datastruct.TagCategory;

/**
 * The logged-in streamer as the record screens see him: the login data that ShaPreUtil keeps
 * (uid, token, room, announcement, categories), plus the live settings and one-time tips kept
 * here in the "record_user" preferences.
 */
public class UserManager {

    private static UserManager instance;
    private SharedPreferences prefs;

    public static synchronized UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        if (prefs == null) {
            prefs = RecordManager.getInstance().getApplication().getSharedPreferences("record_user", Context.MODE_PRIVATE);
        }
        return prefs;
    }

    private ShaPreUtil store() {
        return ShaPreUtil.getInstance();
    }

    public long getUid() {
        return store().getUidAsLong();
    }

    public long getUserId() {
        return store().getUidAsLong();
    }

    public String getToken() {
        return store().getToken();
    }

    public long getRoomId() {
        return store().getRoomId();
    }

    public String getNickname() {
        return store().getNickname();
    }

    public String getAvatar() {
        return store().getAvatar();
    }

    public String getAvatarUrl() {
        return store().getAvatar();
    }

    public String getGender() {
        return store().getGender();
    }

    public String getShareUrl() {
        return store().getRoomUrl();
    }

    public int getInt(String key) {
        return store().getPrefInt(key);
    }

    /** 0 for a streamer not yet verified, 1 once verified ("auth_type" of the room). */
    public int getAuthState() {
        return store().getAuthType();
    }

    /** Counts one more live of an unverified streamer. */
    public void markUnauthLive() {
        store().incrementLiveTime();
    }

    /** Fetches the user data again; key names the value the caller waits for. */
    public void refresh(String key) {
        ApiClient.getInstance().refreshUserInfo(null);
    }

    public String getAnnounce() {
        return store().getLiveAnnouncement();
    }

    public void setAnnounce(String announce) {
        store().setLiveAnnouncement(announce);
    }

    public String getLiveTitle() {
        return store().getLiveTitle();
    }

    public void setLiveTitle(String title) {
        store().setLiveTitle(title);
    }

    public String getRoomTitle() {
        return prefs().getString("room_title", getLiveTitle());
    }

    public String getRtcRoomId() {
        return String.valueOf(getRoomId());
    }

    public String getBackgroundUrl() {
        return prefs().getString("background_url", "");
    }

    public String[] getCategory() {
        return store().getCategory();
    }

    public void saveCategory(String categoryId, String category) {
        store().saveCategory(categoryId, category);
    }

    /** The dynamic category chosen last, as {id, name}. */
    public String[] getLastCategory() {
        return prefs().getString("last_category", "").split("#");
    }

    public void saveLastCategory(String categoryId, String category) {
        prefs().edit().putString("last_category", categoryId + "#" + category).apply();
    }

    public Set<Integer> getFilterSet() {
        return store().getLiveMsgTypes();
    }

    public void setFilterTags(String tags) {
        store().setLiveMsgType(tags);
    }

    public String getGameName() {
        return store().getLiveGameName();
    }

    public String getGameId() {
        return prefs().getString("game_id", "");
    }

    public void setGame(String name, String gameId) {
        store().setLiveGameName(name);
        prefs().edit().putString("game_id", gameId).apply();
    }

    public void saveGameInfo(String name, String tag) {
        setGame(name, tag);
    }

    public void addGameHistory(String name, String gameId) {
        if (!TextUtils.isEmpty(name)) {
            store().addLiveGameName(name);
        }
    }

    /** The game names used before, sorted. */
    public List<String> getMyTags() {
        return store().getLiveGameNames();
    }

    /** The game names used before that are no panel's name. */
    public List<String> getCustomTags() {
        List<String> tags = new ArrayList<String>(getMyTags());
        tags.removeAll(getPanelNames());
        return tags;
    }

    /** The raw reply of the tag categories. */
    public void saveCategoryJson(JSONObject data) {
        prefs().edit().putString("game_json", data == null ? "" : data.toString()).apply();
    }

    public String getGameJson() {
        return prefs().getString("game_json", "");
    }

    public void setCategories(List<TagCategory> categories) {
        Set<String> names = new HashSet<String>();
        for (TagCategory category : categories) {
            names.add(category.name);
        }
        prefs().edit().putStringSet("panel_names", names).apply();
    }

    /** The names of the tag panel's categories, which no game or room may take. */
    public Set<String> getPanelNames() {
        return prefs().getStringSet("panel_names", new HashSet<String>());
    }

    public String getVideoSetting() {
        return prefs().getString("video_setting", "");
    }

    public void setVideoSetting(String setting) {
        prefs().edit().putString("video_setting", setting).apply();
    }

    public String getSharePlatform() {
        return prefs().getString("share_platform", "");
    }

    public void setSharePlatform(String platform) {
        prefs().edit().putString("share_platform", platform).apply();
    }

    public int getPrivateTipCount() {
        return prefs().getInt("private_tip_count", 0);
    }

    public void setPrivateTipCount(int count) {
        prefs().edit().putInt("private_tip_count", count).apply();
    }

    public boolean isDensityTipEnabled() {
        return prefs().getBoolean("density_tip", true);
    }

    public void setDensityTipEnabled(boolean enabled) {
        prefs().edit().putBoolean("density_tip", enabled).apply();
    }

    public boolean isScreenTipEnabled() {
        return prefs().getBoolean("screen_tip", true);
    }

    public void setScreenTipEnabled(boolean enabled) {
        prefs().edit().putBoolean("screen_tip", enabled).apply();
    }

    public boolean isGenderTipShown() {
        return prefs().getBoolean("gender_tip", false);
    }

    public void setGenderTipShown() {
        prefs().edit().putBoolean("gender_tip", true).apply();
    }

    public boolean isShowRoomGuide() {
        return prefs().getBoolean("room_guide", true);
    }

    public void setShowRoomGuide(boolean show) {
        prefs().edit().putBoolean("room_guide", show).apply();
    }

    /** True the first time only: the tip on packing up the mic room. */
    public boolean isShowPackUpTip() {
        return store().consumeFirstMicPackup();
    }

    /** When the QQ sign-in of the user expires, in milliseconds; 0 without one. */
    public long getExpireTime() {
        return prefs().getLong("qq_expire_time", 0);
    }

    public boolean isQQLoggedIn() {
        return getExpireTime() > System.currentTimeMillis();
    }

    public boolean isQQAccountBound() {
        return isQQLoggedIn();
    }
}
