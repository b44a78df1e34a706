package tv.miroro.im.client.message.deserializer.parser;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.im.client.json.ImJsonObject;
import tv.miroro.im.client.json.JsonArray;
import tv.miroro.im.client.message.category.relation.group.GroupInfo;

/**
 * Groups in the IM JSON. A missing object gives an empty GroupInfo; owner, visitor and tags stay
 * unset when absent.
 */
public final class GroupInfoParser {

    public static GroupInfo parse(ImJsonObject json) {
        GroupInfo groupInfo = new GroupInfo();
        if (json != null) {
            groupInfo.setGroupId(json.getLong("groupId", -1L));
            if (json.has("user")) {
                groupInfo.setUser(ImUserParser.parse(json.getJsonObject("user")));
            }
            groupInfo.setName(json.getString("name", ""));
            groupInfo.setCount(json.getInt("count", 0));
            groupInfo.setMaxCount(json.getInt("maxCount", 100));
            groupInfo.setOnlineCount(json.getInt("onlineCount", 0));
            groupInfo.setOnlineRoomCount(json.getInt("onlineRoomCount", 0));
            groupInfo.setAnnouncement(json.getString("announcement", ""));
            groupInfo.setLogo(json.getString("logo", ""));
            groupInfo.setCreatedTime(json.getLong("createdTime", 0L));
            if (json.has("visitor")) {
                groupInfo.setVisitor(ImUserParser.parseGroupUser(json.getJsonObject("visitor")));
            }
            JsonArray tags = json.getJsonArray("tags");
            if (tags != null) {
                List<String> tagList = new ArrayList<>();
                for (int i = 0; i < tags.length(); i++) {
                    tagList.add(tags.getString(i));
                }
                groupInfo.setTags(tagList);
            }
        }
        return groupInfo;
    }

    public static GroupInfo parseGroupInfo(ImJsonObject json) {
        return parse(json);
    }

    public static List<GroupInfo> parseGroupInfoList(JsonArray array) {
        List<GroupInfo> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(parse(array.getJsonObject(i)));
        }
        return list;
    }
}
