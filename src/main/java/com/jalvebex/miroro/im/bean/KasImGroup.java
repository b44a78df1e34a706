/*
 * Group model built on KasImUser that holds size limits, counts, flags, the owner, member and
 * admin lists, and tags. Members are added directly and removed by user id; removeAdmin also drops
 * the matching member entry. copyTo pushes the scalar fields and tags into another group object
 * but leaves its member and admin lists as they are. fromJson reads only id, name and image.
 */
package com.jalvebex.miroro.im.bean;

import com.jalvebex.miroro.utils.KasUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class KasImGroup extends KasImUser implements Serializable
{
    public int maxMembers;
    public int memberCount;
    public int adminCount;
    public int type;
    public boolean allowJoin = true;
    public boolean muted = false;
    public KasImContact owner;
    public List<KasImGroupContact> members = new ArrayList<>();
    public String description = "";
    public List<KasImGroupContact> admins = new ArrayList<>();
    public int groupLevel = 3;
    public ArrayList<String> tags;
    /**
     * Transient, like lastUpdate, so after deserialization loaded is false and lastUpdate is 0.
     */
    public transient boolean loaded;
    public transient long lastUpdate = 0;

    /**
     * The argument goes to KasImUser as the group's userId; fromJson passes the JSON id here.
     */
    public KasImGroup(String pinyin) {
        super(pinyin);
        // Tags always start as an empty list, never null, which copyTo relies on when it clears
        // the target's tags.
        tags = new ArrayList<>(3);
    }

    /**
     * Null is ignored; duplicates are not checked, so the same user can be added twice.
     */
    public void addMember(KasImGroupContact member) {
        if (member != null) {
            members.add(member);
        }
    }

    /**
     * Removes only the first member with a matching id. The match is found first and removed after
     * the loop, so the list is not changed during the indexed scan. A null or empty id does
     * nothing.
     */
    public void removeMember(String userId) {
        if (KasUtil.isEmpty(userId)) {
           return;
        }
        KasImGroupContact target = null;
        for (int i = 0; i < members.size(); i++) {
            KasImGroupContact member = members.get(i);
            if (member.userId.equals(userId)) {
                target = member;
                break;
            }
        }
        if (target != null) {
            members.remove(target);
        }
    }

    /**
     * Each list loses at most its first matching entry. memberCount drops by one only when an
     * admin entry matched, and the members list is searched even when no admin matched.
     */
    public void removeAdmin(String userId) {
        if (KasUtil.isEmpty(userId)) {
            return;
        }
        for (int i = 0; i < admins.size(); i++) {
            KasImGroupContact admin = admins.get(i);
            if (admin.userId.equals(userId)) {
                admins.remove(admin);
                this.memberCount--;
                break;
            }
        }
        for (int j = 0; j < members.size(); j++) {
            KasImGroupContact member = members.get(j);
            if (member.userId.equals(userId)) {
                members.remove(member);
                break;
            }
        }
    }

    /**
     * The owner is shared by reference, not copied. Tags are replaced only when this group has
     * some, so an empty or null source leaves the target's tags unchanged.
     */
    public void copyTo(KasImGroup group) {
        group.userId = this.userId;
        group.nickname = this.nickname;
        group.avatarUrl = this.avatarUrl;
        group.description = this.description;
        group.maxMembers = this.maxMembers;
        group.memberCount = this.memberCount;
        group.adminCount = this.adminCount;
        group.type = this.type;
        group.allowJoin = this.allowJoin;
        group.muted = this.muted;
        group.owner = this.owner;
        group.groupLevel = this.groupLevel;
        if (!KasUtil.isEmpty(this.tags)) {
            group.tags.clear();
            group.tags.addAll(this.tags);
        }
    }

    @Override
    public JSONObject toJsonObject() throws JSONException {
        JSONObject jsonObject = super.toJsonObject();

        return jsonObject;
    }

    /**
     * Like KasImContact.fromJson: null input gives null, and missing keys give empty strings.
     */
    public static KasImGroup fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        KasImGroup group = null;
        String userId = jsonObject.optString("id");
        group = new KasImGroup(userId);
        group.nickname = jsonObject.optString("name");
        group.avatarUrl = jsonObject.optString("image");
        return group;
    }
}
