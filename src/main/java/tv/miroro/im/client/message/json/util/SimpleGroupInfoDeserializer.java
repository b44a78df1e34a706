/*
 * Builds a SimpleGroupInfo from a JSON object by passing its nested "group" object to
 * GroupInfoDeserializer and its "managerList" array to ImGroupUserDeserializer. Each part is set
 * only when its key is present, and a null input returns an empty result.
 */
package tv.miroro.im.client.message.json.util;

import tv.miroro.im.client.json.SimpleJSONArray;
import tv.miroro.im.client.json.SimpleJSONObject;
import tv.miroro.im.client.message.category.relation.group.SimpleGroupInfo;

public final class SimpleGroupInfoDeserializer {
    public static SimpleGroupInfo parseSimpleGroupInfo(SimpleJSONObject jsonObject) {
        SimpleGroupInfo result = new SimpleGroupInfo();
        if (jsonObject != null) {
            SimpleJSONObject groupInfo = jsonObject.optJSONObject("group");
            if (groupInfo != null) {
                result.setGroupInfo(GroupInfoDeserializer.parseGroupInfo(groupInfo));
            }

            // The array is read from the managerList key, and its entries become group users
            // stored as the manager list.
            SimpleJSONArray memberListJson = jsonObject.optJSONArray("managerList");
            if (memberListJson != null) {
                result.setManagerList(ImGroupUserDeserializer.parseGroupUserList(memberListJson));
            }
        }
        return result;
    }
}
