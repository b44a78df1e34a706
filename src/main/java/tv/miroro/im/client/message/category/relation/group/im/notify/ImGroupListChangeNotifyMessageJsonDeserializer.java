/*
 * Builds an ImGroupListChangeNotifyMessage from a JSON object. The nested "groupInfo" object is
 * handed to GroupInfoParser, and the parsed group is set on a new message together with the
 * "modifyType" integer, and that message is returned.
 */
package tv.miroro.im.client.message.category.relation.group.im.notify;

import tv.miroro.im.client.json.ImJsonObject;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.deserializer.parser.GroupInfoParser;
import tv.miroro.im.client.message.deserializer.ImMessageDeserializer;
import tv.miroro.im.client.message.category.relation.group.GroupInfo;

public class ImGroupListChangeNotifyMessageJsonDeserializer implements ImMessageDeserializer {

    @Override
    public ImMessage deserialize(ImJsonObject reader) {
        GroupInfo groupInfo = GroupInfoParser.parse(reader.getObject("groupInfo"));
        // 0 is passed as the fallback here, so a payload without the modifyType key is read as
        // type 0 rather than failing.
        int modifyType = reader.getInt("modifyType", 0);

        ImGroupListChangeNotifyMessage imGroupListChangeNotifyMessage = new ImGroupListChangeNotifyMessage();
        imGroupListChangeNotifyMessage.setModifyType(modifyType);
        imGroupListChangeNotifyMessage.setGroupInfo(groupInfo);
        return imGroupListChangeNotifyMessage;
    }
}
