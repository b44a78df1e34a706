/*
 * Builds GroupInfo objects from JSON, filling scalar fields through opt accessors with defaults
 * and parsing nested objects through the user deserializers. The nested creator user, the visitor
 * and the tag list are set only when their keys are present. SimpleGroupInfoDeserializer calls
 * this parser for its "group" object.
 */
package tv.miroro.im.client.message.json.util;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.im.client.json.SimpleJSONArray;
import tv.miroro.im.client.json.SimpleJSONObject;
import tv.miroro.im.client.message.category.relation.group.GroupInfo;

public final class GroupInfoDeserializer {
    public static GroupInfo parseGroupInfo(SimpleJSONObject jsonObject) {
        GroupInfo groupInfo = new GroupInfo();
        // A null input returns a GroupInfo on which no setter has run, so callers never receive
        // null from this method.
        if (jsonObject != null) {
            // A missing groupId reads as -1, which no real id is expected to use.
            groupInfo.setGroupId(jsonObject.optLong("groupId", -1L));

            SimpleJSONObject json = jsonObject.optJSONObject("user");
            if (json != null) {
                groupInfo.setUser(ImUserDeserializer.parseUser(json));
            }
            groupInfo.setName(jsonObject.optString("name", ""));
            groupInfo.setCount(jsonObject.optInt("count", 0));
            // maxCount falls back to 100 rather than 0 when the key is absent.
            groupInfo.setMaxCount(jsonObject.optInt("maxCount", 100));
            groupInfo.setOnlineCount(jsonObject.optInt("onlineCount", 0));
            groupInfo.setOnlineRoomCount(jsonObject.optInt("onlineRoomCount", 0));
            groupInfo.setAnnouncement(jsonObject.optString("announcement", ""));
            groupInfo.setLogo(jsonObject.optString("logo", ""));
            groupInfo.setCreatedTime(jsonObject.optLong("createdTime", 0L));
            // The visitor is parsed as a group user, so it carries role and group fields, unlike
            // the creator parsed above as a plain user.
            SimpleJSONObject visitorJson = jsonObject.optJSONObject("visitor");
            if (visitorJson != null) {
                groupInfo.setVisitor(ImGroupUserDeserializer.parseGroupUser(visitorJson));
            }
            // Without a tags array setTags is never called, so the tags stay at whatever GroupInfo
            // starts with; each element is read as a string.
            SimpleJSONArray tagListArray = jsonObject.optJSONArray("tags");
            if (tagListArray != null) {
                List<String> tagList = new ArrayList<>();
                for (int i = 0; i < tagListArray.size(); i++) {
                    tagList.add(tagListArray.getString(i));
                }
                groupInfo.setTags(tagList);
            }
        }
        return groupInfo;
    }

    /**
     * Parses each element in order, and the array must be non-null.
     */
    public static List<GroupInfo> parseGroupInfoList(SimpleJSONArray jsonArray) {
        List<GroupInfo> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.size(); i++) {
            list.add(parseGroupInfo(jsonArray.getJSONObject(i)));
        }
        return list;
    }


}
