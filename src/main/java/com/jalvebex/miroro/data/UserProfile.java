/*
 * Serializable user profile holding identity and location strings, counters, timestamps, a
 * ProfileExtra, and lists of contacts, hobbies, tips, devices, friends, references and badges.
 * Most strings and every list start empty. clear() drops identity, location and education strings
 * and three lists, and Playlist.release() calls it on its profile before discarding it.
 */
package com.jalvebex.miroro.data;

import com.jalvebex.miroro.im.model.GroupInfo2;

import java.util.ArrayList;
import java.util.List;

public class UserProfile implements java.io.Serializable {
    public String coverUrl;
    public String loadingText;
    public String onlineCount;
    public String avatarUrl;
    public String roomId;
    public String title;
    public int levelFlag;
    public static class Reference implements java.io.Serializable {
        public String title;
        public String url;
    }

    public static class Tip implements java.io.Serializable {
        public String text;
        public String link;
    }

    public boolean verified;
    public boolean online;
    public boolean blocked = false;
    public int level;
    public String nickname = "";
    public String avatar = "";
    public String signature = "";
    public String region = "";
    public String userKey = "";
    public String birthday = "";
    public String phone = "";
    /**
     * gender starts as "male" rather than empty, so a profile that never sets it reads as male.
     */
    public String gender = "male";
    public String bio = "";
    public ProfileExtra settings = new ProfileExtra();
    public int rank = 0;
    public int score;
    public int followers;
    public int following;
    public long updateAt;
    public long lastLogin;
    public ArrayList<Contact> tags = new ArrayList<>();
    public ArrayList<String> hobbies = new ArrayList<>();
    public ArrayList<Tip> albums = new ArrayList<>();
    public List<GroupInfo2> devices = new ArrayList<>();
    public List<String> friends = new ArrayList<>();
    public List<Reference> badges = new ArrayList<>();
    public String school = "";
    public String occupation = "";
    public long expireAt;
    public long createdAt;
    public long lastSeen;
    public String location = "";
    public String nameplate = "";
    public String country = "";
    public String province = "";
    public String city = "";
    public ArrayList<UserBadge> badgeList = new ArrayList<>();
    public String wallet = "";
    public String remark = "";

    /**
     * badgeList, hobbies and tags are cleared before being nulled, so other holders of those lists
     * see them emptied. The cleared strings become null rather than empty, so readers need null
     * checks. birthday, location, nameplate, wallet, albums, devices, friends, badges and every
     * numeric field keep their values.
     */
    public void clear() {
        nickname = null;
        avatar = null;
        signature = null;
        region = null;
        userKey = null;
        phone = null;
        gender = null;
        bio = null;
        settings = null;
        city = null;
        province = null;
        country = null;
        school = null;
        occupation = null;
        if (badgeList != null) {
            badgeList.clear();
            badgeList = null;
        }
        if (hobbies != null) {
            hobbies.clear();
            hobbies = null;
        }
        if (tags != null) {
            tags.clear();
            tags = null;
        }
        remark = null;
    }
}
