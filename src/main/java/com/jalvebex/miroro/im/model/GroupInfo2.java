/*
 * A group record built on BaseUser that adds counts, flags, an owner, member and admin lists, an
 * announcement and tags. removeMember and removeUser edit the lists, and copyTo pushes the scalar
 * fields onto another instance. The JSON form carries only id, name and image.
 */
package com.jalvebex.miroro.im.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.zues.utils.StringUtils;

public class GroupInfo2 extends BaseUser implements Serializable {
    public GroupInfo2(String id) {
        super(id);
    }

    public int onlineCount, count, maxOnline;
    public int pendingCount;
    public boolean isOpen = true, isLocked = false;
    /**
     * transient, so Java serialization drops it and it comes back false.
     */
    public transient boolean isMuted;
    public UserProfile owner;
    public List<GroupMember> members = new ArrayList<GroupMember>();
    public String announcement = "";
    public List<GroupMember> admins = new ArrayList<GroupMember>();
    public int maxMembers = 3;
    /**
     * transient as well, so it comes back as 0 after deserialization.
     */
    public transient long lastTime = 0;

    public ArrayList<String> tags = new ArrayList<String>(3);

    public void addMember(GroupMember member) {
        if (member != null) {
            members.add(member);
        }
    }

    /**
     * Removes only the first member whose id matches and leaves count unchanged, unlike
     * removeUser.
     */
    public void removeMember(String uid) {
        if (StringUtils.isEmpty(uid)) {
            return;
        }
        // Breaking right after the remove keeps the index loop from skipping elements as the list
        // shifts.
        for (int i = 0; i < members.size(); i++) {
            GroupMember m = members.get(i);
            if (m.id.equals(uid)) {
                members.remove(m);
                break;
            }
        }
    }
    /**
     * Removes the uid from admins and then from members, first match in each. count drops by one
     * when the uid was found in either list.
     */
    public void removeUser(String uid)
    {
        if (StringUtils.isEmpty(uid)) {
            return;
        }
        boolean removed = false;
        for (int i = 0; i < admins.size(); i++) {
            GroupMember m = admins.get(i);
            if (m.id.equals(uid)) {
                removed = true;
                admins.remove(m);
                break;
            }
        }
        for (int i = 0; i < members.size(); i++) {
            GroupMember m = members.get(i);
            if (m.id.equals(uid)) {
                removed = true;
                members.remove(m);
                break;
            }
        }
        // count drops once per call: a uid found in both admins and members loses both entries but
        // lowers count by only 1.
        if (removed) {
            count--;
        }
    }

    /**
     * Copies the scalar fields and shares the same owner object; members, admins, isMuted and
     * lastTime are not copied.
     */
    public void copyTo(GroupInfo2 info) {
        info.id = id;
        info.name = name;
        info.image = image;
        info.announcement = announcement;
        info.onlineCount = onlineCount;
        info.count = count;
        info.maxOnline = maxOnline;
        info.pendingCount = pendingCount;
        info.isOpen = isOpen;
        info.isLocked = isLocked;
        info.owner = owner;
        info.maxMembers = maxMembers;
        // An empty source tag list leaves the target's tags untouched instead of clearing them.
        if (!StringUtils.isEmpty(tags)) {
            info.tags.clear();
            info.tags.addAll(tags);
        }
    }

    @Override
    public JSONObject toJson() throws JSONException {
        return super.toJson();
    }

    /**
     * Only id, name and image are restored; every other field keeps its default.
     */
    public static GroupInfo2 fromJson(JSONObject jo) {
        if (jo == null) return null;
        GroupInfo2 instance = new GroupInfo2(jo.optString("id"));
        instance.name = jo.optString("name");
        instance.image = jo.optString("image");
        return instance;
    }
}
