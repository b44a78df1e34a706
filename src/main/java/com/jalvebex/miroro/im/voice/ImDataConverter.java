/*
 * Converts between IM client objects and the app's chat models, and builds outgoing chat messages.
 * ImUser and ImGroupUser become UserProfile and GroupMember. Group data from a GroupInfo object or
 * a JSON object becomes GroupInfo2, and nav items become CategoryItem. toChatGroup builds a fresh
 * group and reuses toChatUser for the owner, while the fill methods overwrite an existing
 * GroupInfo2 in place. The message factories read the sender from the ChatSessionManager
 * singleton, so a session user must exist before any message is created.
 */
package com.jalvebex.miroro.im.voice;

import android.support.annotation.NonNull;

import com.jalvebex.miroro.data.CategoryItem;
import com.jalvebex.miroro.im.model.GroupInfo2;
import com.jalvebex.miroro.im.model.GroupMember;
import com.jalvebex.miroro.im.model.UserProfile;
import com.jalvebex.miroro.im.session.ChatSessionManager;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.im.client.json.ImJsonObject;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.category.chat.ImUserAudioChatMessage;
import tv.miroro.im.client.message.category.chat.ImUserImageChatMessage;
import tv.miroro.im.client.message.category.chat.ImUserTextChatMessage;
import tv.miroro.im.client.message.category.relation.group.GroupInfo;
import tv.miroro.im.client.message.category.relation.group.SimpleGroupInfo;
import tv.miroro.im.client.message.category.relation.group.im.ImGroupAudioChatMessage;
import tv.miroro.im.client.message.category.relation.group.im.ImGroupImageChatMessage;
import tv.miroro.im.client.message.category.relation.group.im.ImGroupTextChatMessage;
import tv.miroro.im.client.nav.NavItem;
import tv.miroro.im.client.user.ImGroupUser;
import tv.miroro.im.client.user.ImUser;
import tv.miroro.zues.utils.StringUtils;

/**
 * tv.miroro.im.client.user.ImUser数据转换类
 *
 */

public class ImDataConverter {
    /**
     * Copies each field by plain assignment, so the result holds whatever the source returns,
     * including null strings. The fan count goes into timestamp and the professional flag into
     * isFollowed.
     */
    public static UserProfile toChatUser(@NonNull ImUser user) {
        UserProfile cs = new UserProfile(String.valueOf(user.getUid()));
        cs.name = user.getNickname();
        cs.image = user.getAvatar();
        cs.gender = user.getGender();
        cs.signature = user.getSignature();
        cs.timestamp = user.getFansCount();
        // 1 在线, 2 离线
        cs.level = user.isOnline() ? 1 : 2;
        // The room id is stored as text, so a room id of 42 becomes remark "42".
        cs.remark = String.valueOf(user.getRoomId());
        cs.isFollowed = user.isProfessional();
        return cs;
    }

    /**
     * 获取新的GroupMember
     */
    public static GroupMember toChatGroupUser(@NonNull ImGroupUser user) {
        // Uses the same field mapping as toChatUser and adds the group-specific role and group id.
        GroupMember cs = new GroupMember(String.valueOf(user.getUid()));
        cs.name = user.getNickname();
        cs.image = user.getAvatar();
        cs.gender = user.getGender();
        cs.signature = user.getSignature();
        cs.timestamp = user.getFansCount();
        cs.level = user.isOnline() ? 1 : 2;
        cs.remark = String.valueOf(user.getRoomId());
        cs.isFollowed = user.isProfessional();
        // The role is copied unchanged into rank, and the group id is stored as its decimal string
        // in alias.
        cs.rank = user.getRole();
        cs.alias = String.valueOf(user.getGroupId());
        return cs;
    }

    /**
     * json对象转为GroupInfo2
     */
    public static GroupInfo2 toChatGroupFromJson(@NonNull ImJsonObject json) {
        // A missing targetKey gives a group with an empty-string id rather than null.
        String groupId = json.optString("targetKey", "");
        GroupInfo2 groupInfo = new GroupInfo2(groupId);
        groupInfo.name = json.optString("name", "");
        groupInfo.image = json.optString("cover", "");
        // Without a "meta" object, the group keeps only id, name and image, and the other fields
        // stay at GroupInfo2's defaults.
        ImJsonObject meta = json.optJsonObject("meta");
        if (meta != null) {
            // maxMembers is read from the "role" key and falls back to 3. onlineCount is read from
            // the "max" key and falls back to 0.
            groupInfo.maxMembers = meta.optInt("role", 3);
            groupInfo.count = meta.optInt("count", 0);
            groupInfo.announcement = meta.optString("announcement", "");
            groupInfo.onlineCount = meta.optInt("max", 0);
        }
        return groupInfo;
    }


    /**
     * 获取新的GroupInfo2
     */
    public static GroupInfo2 toChatGroup(@NonNull GroupInfo groupInfo) {

        // Produces a new GroupInfo2 each call, so tags are added to whatever list the constructor
        // leaves, with no duplicate check.
        GroupInfo2 cs = new GroupInfo2(String.valueOf(groupInfo.getGroupId()));
        cs.name = groupInfo.getName();
        cs.image = groupInfo.getLogo();
        cs.announcement = groupInfo.getAnnouncement();
        // The owner is converted only when present, so a group without one keeps a null owner.
        ImUser owner = groupInfo.getUser();
        if (owner != null) {
            cs.owner = ImDataConverter.toChatUser(owner);
        }
        // Max count goes into onlineCount, online room count into pendingCount and online count
        // into maxOnline. fillChatGroup and fillChatGroupWithTime use the same mapping.
        cs.onlineCount = groupInfo.getMaxCount();
        cs.count = groupInfo.getCount();
        cs.pendingCount = groupInfo.getOnlineRoomCount();
        cs.maxOnline = groupInfo.getOnlineCount();
        ImGroupUser imGroupUser = groupInfo.getVisitor();
        if (imGroupUser != null) {
            cs.maxMembers = imGroupUser.getRole();//当前用户的role
        }
        List<String> tags = groupInfo.getTags();
        if (!StringUtils.isEmpty(tags)) {
            if (cs.tags == null) {
                cs.tags = new ArrayList<>();
            }
            for (String tag :
                    tags) {
                cs.tags.add(tag);
            }
        }
        return cs;
    }

    /**
     * Refreshes an existing group in place and does nothing when either argument is null. Scalar
     * fields are overwritten, but owner and maxMembers keep their old values when the source lacks
     * an owner or visitor.
     */
    public static void fillChatGroup(GroupInfo2 cs, GroupInfo groupInfo) {
        if (cs == null || groupInfo == null) {
            return;
        }
        cs.name = groupInfo.getName();
        cs.image = groupInfo.getLogo();
        cs.announcement = groupInfo.getAnnouncement();
        ImUser owner = groupInfo.getUser();
        if (owner != null) {
            cs.owner = ImDataConverter.toChatUser(owner);
        }
        cs.onlineCount = groupInfo.getMaxCount();
        cs.count = groupInfo.getCount();
        cs.pendingCount = groupInfo.getOnlineRoomCount();
        cs.maxOnline = groupInfo.getOnlineCount();
        ImGroupUser imGroupUser = groupInfo.getVisitor();
        if (imGroupUser != null) {
            cs.maxMembers = imGroupUser.getRole();//当前用户的role
        }
        List<String> tags = groupInfo.getTags();
        // Tags are appended, not replaced; a tag the group already has is not added again.
        if (!StringUtils.isEmpty(tags)) {
            if (cs.tags == null) {
                cs.tags = new ArrayList<>();
            }
            for (String tag :
                    tags) {
                // The contains check scans the list, so merging m new tags into n existing ones
                // costs about n·m comparisons.
                if (!cs.tags.contains(tag)) {
                    cs.tags.add(tag);
                }
            }
        }
    }

    /**
     * 包含管理员信息
     */
    public static GroupInfo2 toChatGroupWithManagers(SimpleGroupInfo simpleGroupInfo) {
        // A null wrapper or a wrapper without group info gives null rather than an empty group, so
        // callers must check the result.
        if (simpleGroupInfo == null || simpleGroupInfo.getGroupInfo() == null) {
            return null;
        }
        GroupInfo2 cs = toChatGroup(simpleGroupInfo.getGroupInfo());
        if (cs.members == null) {
            cs.members = new ArrayList<>();
        }
        // Managers are appended after any members the new group already holds. Each one goes
        // through toChatGroupUser, so rank carries the manager's role.
        List<ImGroupUser> imGroupUser = simpleGroupInfo.getManagerList();
        if (!StringUtils.isEmpty(imGroupUser)) {
            for (ImGroupUser user :
                    imGroupUser) {
                GroupMember member = toChatGroupUser(user);
                cs.members.add(member);
            }
        }
        return cs;
    }

    /**
     * Refreshes the same fields as fillChatGroup but leaves tags untouched, then stamps the
     * refresh time.
     */
    public static void fillChatGroupWithTime(GroupInfo2 cs, GroupInfo groupInfo) {
        if (cs == null || groupInfo == null) {
            return;
        }

        cs.name = groupInfo.getName();
        cs.image = groupInfo.getLogo();
        cs.announcement = groupInfo.getAnnouncement();
        ImUser owner = groupInfo.getUser();
        if (owner != null) {
            cs.owner = ImDataConverter.toChatUser(owner);
        }
        cs.onlineCount = groupInfo.getMaxCount();
        cs.count = groupInfo.getCount();
        cs.pendingCount = groupInfo.getOnlineRoomCount();
        cs.maxOnline = groupInfo.getOnlineCount();
        ImGroupUser imGroupUser = groupInfo.getVisitor();
        if (imGroupUser != null) {
            cs.maxMembers = imGroupUser.getRole();//当前用户的role
        }
        // lastTime is wall-clock milliseconds at the moment of the refresh, not a time taken from
        // the server.
        cs.lastTime = System.currentTimeMillis();
    }


    /**
     * 获取发送消息
     *
     * @param toUid     目标用户UID
     * @param extraInfo 额外信息
     */
    public static ImMessage createUserTextMessage(String content, String toUid, String extraInfo) {
        ImUserTextChatMessage m = new ImUserTextChatMessage();
        // The sender is the session's own ImUser object, unlike the group factories, which build a
        // new ImUser holding only a uid.
        m.setUser(ChatSessionManager.getInstance().toImUser());
        // Long.valueOf requires toUid to be a decimal number and throws NumberFormatException for
        // null or non-numeric text, for example "abc". The audio and image factories parse it the
        // same way.
        m.setToUid(Long.valueOf(toUid));
        m.setContent(content);
        // Extra info is attached only when it is non-empty, so an empty string leaves the
        // message's own default.
        if (!StringUtils.isEmpty(extraInfo)) {
            m.setExtraInfo(extraInfo);
        }
        return m;
    }

    public static ImMessage createUserAudioMessage(String url, int duration, String toUid) {
        ImUserAudioChatMessage m = new ImUserAudioChatMessage();
        m.setUser(ChatSessionManager.getInstance().toImUser());
        m.setToUid(Long.valueOf(toUid));
        m.setUrl(url);
        m.setDuration(duration);
        return m;
    }


    public static ImMessage createUserImageMessage(String url, String toUid) {
        ImUserImageChatMessage m = new ImUserImageChatMessage();
        m.setUser(ChatSessionManager.getInstance().toImUser());
        m.setToUid(Long.valueOf(toUid));
        m.setPicture(url);
        return m;
    }

    public static ImMessage createGroupTextMessage(String content, String groupId, String extraInfo) {
        ImGroupTextChatMessage m = new ImGroupTextChatMessage();
        // The sender carries only a uid. When the session has no ImUser, the uid is never set and
        // the message goes out with the ImUser default.
        ImUser user = new ImUser();
        if (ChatSessionManager.getInstance().toImUser() != null) {
            user.setUid(StringUtils.parseLong(ChatSessionManager.getInstance().getCurrentUser().id));
        }
        m.setUser(user);
        m.setContent(content);
        // Both ids here go through StringUtils.parseLong rather than Long.valueOf, so this method
        // depends on that helper's handling of bad input.
        m.setGroupId(StringUtils.parseLong(groupId));
        if (!StringUtils.isEmpty(extraInfo)) {
            m.setExtraInfo(extraInfo);
        }
        return m;
    }

    public static ImMessage createGroupAudioMessage(String url, int duration, String groupId) {
        ImGroupAudioChatMessage m = new ImGroupAudioChatMessage();
        ImUser user = new ImUser();
        // The current session user must exist and have a numeric id, because Long.valueOf is
        // applied to it directly. The image factory below has the same requirement.
        user.setUid(Long.valueOf(ChatSessionManager.getInstance().getCurrentUser().id));
        m.setUser(user);
        m.setUrl(url);
        m.setDuration(duration);
        m.setGroupId(StringUtils.parseLong(groupId));
        return m;
    }


    public static ImMessage createGroupImageMessage(String url, String groupId) {
        ImGroupImageChatMessage m = new ImGroupImageChatMessage();
        ImUser user = new ImUser();
        user.setUid(Long.valueOf(ChatSessionManager.getInstance().getCurrentUser().id));
        m.setUser(user);
        m.setPicture(url);
        m.setGroupId(StringUtils.parseLong(groupId));
        return m;
    }


    /**
     * Maps a navigation entry to a display card. Numeric online count and type become decimal
     * strings, for example an online count of 12 becomes "12".
     */
    public static CategoryItem toNavCard(@NonNull NavItem navItem) {
        CategoryItem car = new CategoryItem();
        car.avatar = navItem.getAvatar();
        car.cover = navItem.getCover();
        car.creator = navItem.getCreator();
        car.gameName = navItem.getGameName();
        car.name = navItem.getName();
        car.gender = navItem.getGender();
        car.onlineCount = String.valueOf(navItem.getOnlineCount());
        car.type = String.valueOf(navItem.getType());
        car.targetKey = navItem.getTargetKey();
        // targetId receives the target key as well, so both card fields hold the same value.
        car.targetId = navItem.getTargetKey();
        return car;
    }
}
