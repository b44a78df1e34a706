/*
 * Turns a clear-history notice into an ImUserChatNotifyClearMessage holding only targetUid, which
 * is read without a default.
 */
package tv.miroro.im.client.message.category.chat.notify;

import tv.miroro.im.client.json.ImJsonObject;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.deserializer.ImMessageDeserializer;

/**
 * 用户聊天清空历史聊天通知的反序列化器
 * 清空历史聊天的通知Deserialize
 */
public class ImUserChatNotifyClearMessageJsonDeserializer implements ImMessageDeserializer {

    @Override
    public ImMessage deserialize(ImJsonObject jsonObject) {
        ImUserChatNotifyClearMessage imChatNotifyClearInfo = new ImUserChatNotifyClearMessage();
        // No other key is read; the rest of the payload is ignored.
        long targetUid = jsonObject.getLong("targetUid");
        imChatNotifyClearInfo.setTargetUid(targetUid);
        return imChatNotifyClearInfo;
    }
}
