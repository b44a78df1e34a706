/*
 * Converts IM client beans (users, group info, nav items and JSON) into the app's own contact,
 * group and list-item models, and builds outgoing user and group text or audio chat messages.
 * Every method is static and keeps no state, but the message builders read the sender from the
 * ChatSessionManager singleton, so a session must exist before they are called. The group methods
 * share one field mapping: toKasImGroupFromInfo and updateGroup copy the same fields and tags,
 * updateGroupWithTimestamp skips tags and stamps lastUpdate, and toKasImGroupWithManagers builds
 * on toKasImGroupFromInfo and adds the manager list to members.
 */
package com.jalvebex.miroro.im.utils;

import android.support.annotation.NonNull;

import com.jalvebex.miroro.constants.ListItem;
import com.jalvebex.miroro.im.bean.KasImContact;
import com.jalvebex.miroro.im.bean.KasImGroup;
import com.jalvebex.miroro.im.bean.KasImGroupContact;
import com.jalvebex.miroro.im.controller.ChatSessionManager;
import com.jalvebex.miroro.utils.KasUtil;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.im.client.json.SimpleJSONObject;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.category.chat.ImUserAudioChatMessage;
import tv.miroro.im.client.message.category.chat.ImUserTextChatMessage;
import tv.miroro.im.client.message.category.relation.group.GroupInfo;
import tv.miroro.im.client.message.category.relation.group.SimpleGroupInfo;
import tv.miroro.im.client.message.category.relation.group.im.ImGroupAudioChatMessage;
import tv.miroro.im.client.message.category.relation.group.im.ImGroupTextChatMessage;
import tv.miroro.im.client.nav.NavItem;
import tv.miroro.im.client.user.ImGroupUser;
import tv.miroro.im.client.user.ImUser;

public class BeanFactory {

    /**
     * Copies profile fields one to one, with the fans count stored in timestamp, the signature in
     * remark and isProfessional in isFollowed. relation becomes 1 when the user is online and 2
     * otherwise.
     */
    public static KasImContact toKasImContact(@NonNull ImUser user) {
        KasImContact contact = new KasImContact(String.valueOf(user.getUid()));
        contact.nickname = user.getNickname();
        contact.avatarUrl = user.getAvatar();
        contact.gender = user.getGender();
        contact.remark = user.getSignature();
        contact.timestamp = user.getFansCount();
        contact.relation = user.isOnline() ? 1 : 2;
        contact.roomNumber = String.valueOf(user.getRoomId());
        contact.isFollowed = user.isProfessional();
        return contact;
    }

    /**
     * Same mapping as toKasImContact, plus the user's role in rank and the group id, as a string,
     * in role; for example, group id 42 gives role "42".
     */
    public static KasImGroupContact toKasImGroupContact(@NonNull ImGroupUser user) {
        KasImGroupContact contact = new KasImGroupContact(String.valueOf(user.getUid()));
        contact.nickname = user.getNickname();
        contact.avatarUrl = user.getAvatar();
        contact.gender = user.getGender();
        contact.remark = user.getSignature();
        contact.timestamp = user.getFansCount();
        contact.relation = user.isOnline() ? 1 : 2;
        contact.roomNumber = String.valueOf(user.getRoomId());
        contact.isFollowed = user.isProfessional();
        contact.rank = user.getRole();
        contact.role = String.valueOf(user.getGroupId());
        return contact;
    }

    /**
     * Fields missing from the JSON fall back to empty strings, role 3 and zero counts. If there is
     * no meta object at all, the level, counts, description and max keep the values the KasImGroup
     * constructor gave them.
     */
    public static KasImGroup toKasImGroup(@NonNull SimpleJSONObject json) {
        String targetKey = json.optString("targetKey", "");
        KasImGroup group = new KasImGroup(targetKey);
        group.nickname = json.optString("name", "");
        group.avatarUrl = json.optString("cover", "");
        SimpleJSONObject meta = json.optJSONObject("meta");
        if (meta != null) {
            group.groupLevel = meta.optInt("role", 3);
            group.memberCount = meta.optInt("count", 0);
            group.description = meta.optString("announcement", "");
            group.maxMembers = meta.optInt("max", 0);
        }
        return group;
    }

    public static KasImGroup toKasImGroupFromInfo(@NonNull GroupInfo groupInfo) {
        KasImGroup group = new KasImGroup(String.valueOf(groupInfo.getGroupId()));
        group.nickname = groupInfo.getName();
        group.avatarUrl = groupInfo.getLogo();
        group.description = groupInfo.getAnnouncement();
        // The owner and the visitor's role are set only when the info carries them; otherwise
        // those fields keep their constructor values.
        ImUser user = groupInfo.getUser();
        if (user != null) {
            group.owner = toKasImContact(user);
        }
        group.maxMembers = groupInfo.getMaxCount();
        group.memberCount = groupInfo.getCount();
        // The type field receives the online room count, and adminCount receives the online user
        // count.
        group.type = groupInfo.getOnlineRoomCount();
        group.adminCount = groupInfo.getOnlineCount();
        ImGroupUser visitor = groupInfo.getVisitor();
        if (visitor != null) {
            group.groupLevel = visitor.getRole();
        }
        List<String> tagList = groupInfo.getTags();
        if (!KasUtil.isEmpty(tagList)) {
            if (group.tags == null) {
                group.tags = new ArrayList<>();
            }
            // Tags are appended without a duplicate check, unlike in updateGroup.
            for (String tag : tagList) {
                group.tags.add(tag);
            }
        }
        return group;
    }

    /**
     * Overwrites the existing group in place with the same fields as toKasImGroupFromInfo, and a
     * null group or info makes it a no-op. Name, logo and announcement are always replaced, while
     * an absent owner or visitor leaves the old owner and level.
     */
    public static void updateGroup(KasImGroup group, GroupInfo groupInfo) {
        if(null==group||null==groupInfo)
        {
            return;
        }
        group.nickname = groupInfo.getName();
        group.avatarUrl = groupInfo.getLogo();
        group.description = groupInfo.getAnnouncement();
        ImUser user = groupInfo.getUser();
        if (user != null) {
            group.owner = toKasImContact(user);
        }
        group.maxMembers = groupInfo.getMaxCount();
        group.memberCount = groupInfo.getCount();
        group.type = groupInfo.getOnlineRoomCount();
        group.adminCount = groupInfo.getOnlineCount();
        ImGroupUser visitor = groupInfo.getVisitor();
        if (visitor != null) {
            group.groupLevel = visitor.getRole();
        }
        List<String> tagList = groupInfo.getTags();
        if (!KasUtil.isEmpty(tagList)) {
            if (group.tags == null) {
                group.tags = new ArrayList<>();
            }
            for (String tag : tagList) {
                // Merges rather than replaces: existing tags are kept and only tags not already
                // present are added.
                if (!group.tags.contains(tag)) {
                    group.tags.add(tag);
                }
            }
        }
    }

    /**
     * Returns null when the wrapper or its group info is missing. Otherwise each manager is
     * converted with toKasImGroupContact and appended after any members the new group already
     * holds.
     */
    public static KasImGroup toKasImGroupWithManagers(SimpleGroupInfo simpleGroupInfo) {
        KasImGroup group = null;
        if (simpleGroupInfo != null && simpleGroupInfo.getGroupInfo() != null) {
            group = toKasImGroupFromInfo(simpleGroupInfo.getGroupInfo());
            if (group.members == null) {
                group.members = new ArrayList<>();
            }
            List<ImGroupUser> managers = simpleGroupInfo.getManagerList();
            if (!KasUtil.isEmpty(managers)) {
                for (ImGroupUser manager : managers) {
                    KasImGroupContact contact = toKasImGroupContact(manager);
                    group.members.add(contact);
                }
            }
        }
        return group;
    }

    /**
     * Refreshes the same scalar fields as updateGroup but leaves tags untouched, then records the
     * current wall-clock time in lastUpdate.
     */
    public static void updateGroupWithTimestamp(KasImGroup group, GroupInfo groupInfo) {
        if(null==group||null==groupInfo)
        {
            return;
        }
        group.nickname = groupInfo.getName();
        group.avatarUrl = groupInfo.getLogo();
        group.description = groupInfo.getAnnouncement();
        ImUser user = groupInfo.getUser();
        if (user != null) {
            group.owner = toKasImContact(user);
        }
        group.maxMembers = groupInfo.getMaxCount();
        group.memberCount = groupInfo.getCount();
        group.type = groupInfo.getOnlineRoomCount();
        group.adminCount = groupInfo.getOnlineCount();
        ImGroupUser visitor = groupInfo.getVisitor();
        if (visitor != null) {
            group.groupLevel = visitor.getRole();
        }
        group.lastUpdate = System.currentTimeMillis();
    }

    public static ImMessage createTextMessage(String content, String toUid, String extra) {
        ImUserTextChatMessage message = new ImUserTextChatMessage();
        message.setUser(ChatSessionManager.getInstance().toImUser());
        // Long.valueOf throws NumberFormatException when toUid is null or not a decimal number,
        // for example "abc".
        message.setToUid(Long.valueOf(toUid));
        message.setContent(content);
        // Extra info is attached only when non-empty; otherwise it is left unset.
        if (!KasUtil.isEmpty(extra)) {
            message.setExtraInfo(extra);
        }
        return message;
    }

    public static ImMessage createAudioMessage(String url, int duration, String toUid) {
        ImUserAudioChatMessage message = new ImUserAudioChatMessage();
        message.setUser(ChatSessionManager.getInstance().toImUser());
        message.setToUid(Long.valueOf(toUid));
        message.setUrl(url);
        message.setDuration(duration);
        return message;
    }

    public static ImMessage createGroupTextMessage(String content, String groupId, String extra) {
        ImGroupTextChatMessage message = new ImGroupTextChatMessage();
        // Sends a bare ImUser holding only the uid, taken from the self contact, instead of the
        // full session user used by the one-to-one builders. If the session has no user, the uid
        // is never set.
        ImUser imUser = new ImUser();
        if (ChatSessionManager.getInstance().toImUser() != null) {
            long duid = KasUtil.parseLong(ChatSessionManager.getInstance().getSelfContact().userId);
            imUser.setUid(duid);
        }
        message.setUser(imUser);
        message.setContent(content);
        message.setGroupId(KasUtil.parseLong(groupId));
        if (!KasUtil.isEmpty(extra)) {
            message.setExtraInfo(extra);
        }
        return message;
    }

    public static ImMessage createGroupAudioMessage(String url, int duration, String groupId) {
        ImGroupAudioChatMessage message = new ImGroupAudioChatMessage();
        ImUser imUser = new ImUser();
        // Reads the self contact's userId directly; Long.valueOf throws NumberFormatException when
        // it is null or not numeric.
        long duid = Long.valueOf(ChatSessionManager.getInstance().getSelfContact().userId);
        imUser.setUid(duid);
        message.setUser(imUser);
        message.setUrl(url);
        message.setDuration(duration);
        message.setGroupId(KasUtil.parseLong(groupId));
        return message;
    }

    /**
     * The numeric online count and type become strings, so 120 gives "120", and the nav item's
     * targetKey fills both targetKey and targetId.
     */
    public static ListItem toListItem(@NonNull NavItem navItem) {
        ListItem item = new ListItem();
        item.avatar = navItem.getAvatar();
        item.cover = navItem.getCover();
        item.creator = navItem.getCreator();
        item.gameName = navItem.getGameName();
        item.name = navItem.getName();
        item.gender = navItem.getGender();
        item.onlineCount = String.valueOf(navItem.getOnlineCount());
        item.type = String.valueOf(navItem.getType());
        item.targetKey = navItem.getTargetKey();
        item.targetId = navItem.getTargetKey();
        return item;
    }


}
