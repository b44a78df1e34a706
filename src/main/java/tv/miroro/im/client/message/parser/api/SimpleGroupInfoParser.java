package tv.miroro.im.client.message.parser.api;

import tv.miroro.im.client.json.ImJsonObject;
import tv.miroro.im.client.json.JsonArray;
import tv.miroro.im.client.message.category.relation.group.SimpleGroupInfo;
import tv.miroro.im.client.message.deserializer.parser.GroupInfoParser;
import tv.miroro.im.client.message.parser.json.GroupUserListParser;

/**
 * A group ("group") with its managers ("managerList"); absent parts keep SimpleGroupInfo's defaults.
 */
public final class SimpleGroupInfoParser {

    public static SimpleGroupInfo parse(ImJsonObject json) {
        SimpleGroupInfo result = new SimpleGroupInfo();
        if (json != null) {
            if (json.has("group")) {
                result.setGroupInfo(GroupInfoParser.parse(json.getJsonObject("group")));
            }
            JsonArray managers = json.getJsonArray("managerList");
            if (managers != null) {
                result.setManagerList(GroupUserListParser.parse(managers));
            }
        }
        return result;
    }
}
