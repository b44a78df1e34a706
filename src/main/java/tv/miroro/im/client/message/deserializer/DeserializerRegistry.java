package tv.miroro.im.client.message.deserializer;

import java.util.HashMap;

import tv.miroro.im.client.message.category.barrier.ImChatBarrierMessageJsonDeserializer;
import tv.miroro.im.client.message.category.chat.ImUserAudioChatMessageJsonDeserializer;
import tv.miroro.im.client.message.category.chat.ImUserImageChatMessage;
import tv.miroro.im.client.message.category.chat.ImUserImageChatMessageJsonDeserializer;
import tv.miroro.im.client.message.category.chat.ImUserTencentChatMessage;
import tv.miroro.im.client.message.category.chat.ImUserTencentChatMessageJsonDeserializer;
import tv.miroro.im.client.message.category.chat.ImUserShareChatMessageJsonDeserializer;
import tv.miroro.im.client.message.category.chat.ImUserTextChatMessageJsonDeserializer;
import tv.miroro.im.client.message.category.chat.ImUserUnSupportChatMessageJsonDeserializer;
import tv.miroro.im.client.message.category.chat.notify.ImUserAssistantChatMessageJsonDeserializer;
import tv.miroro.im.client.message.category.chat.notify.ImUserChatNotifyClearMessageJsonDeserializer;
import tv.miroro.im.client.message.category.chat.notify.ImQqverifyNotifyMessage;
import tv.miroro.im.client.message.category.gamemate.chat.ImGamemateAudioChatMessage;
import tv.miroro.im.client.message.category.gamemate.chat.ImGamemateChatMessageJsonDeserializer;
import tv.miroro.im.client.message.category.gamemate.chat.ImGamemateImageChatMessage;
import tv.miroro.im.client.message.category.gamemate.chat.ImGamemateTextChatMessage;
import tv.miroro.im.client.message.category.gamemate.order.ImGamemateOrderNotifyMessage;
import tv.miroro.im.client.message.category.gamemate.order.ImGamemateOrderNotifyMessageJsonDeserializer;
import tv.miroro.im.client.message.category.heartbeat.ImClientHeartbeatMessage;
import tv.miroro.im.client.message.category.login.ImLoginReplyMessageJsonDeserializer;
import tv.miroro.im.client.message.category.login.ImLogoutMessage;
import tv.miroro.im.client.message.category.mic.ImMicRoomGiftMessage;
import tv.miroro.im.client.message.category.mic.ImMicRoomGiftMessageJsonDeserializer;
import tv.miroro.im.client.message.category.mic.apply.ImMicRoomApplyNotifyMessage;
import tv.miroro.im.client.message.category.mic.apply.ImMicRoomApplyNotifyMessageJsonDeserializer;
import tv.miroro.im.client.message.category.mic.content.ImMicRoomContentMessage;
import tv.miroro.im.client.message.category.mic.content.ImMicRoomContentMessageJsonDeserializer;
import tv.miroro.im.client.message.category.relation.group.im.ImGroupAudioChatMessageJsonDeserializer;
import tv.miroro.im.client.message.category.relation.group.im.ImGroupImageChatMessage;
import tv.miroro.im.client.message.category.relation.group.im.ImGroupImageChatMessageJsonDeserializer;
import tv.miroro.im.client.message.category.relation.group.im.ImGroupPromptChatMessageJsonDeserializer;
import tv.miroro.im.client.message.category.relation.group.im.ImGroupShareChatMessageJsonDeserializer;
import tv.miroro.im.client.message.category.relation.group.im.ImGroupTextChatMessageJsonDeserializer;
import tv.miroro.im.client.message.category.relation.group.im.ImGroupUnSupportChatMessageJsonDeserializer;
import tv.miroro.im.client.message.category.relation.group.im.notify.ImGroupChatNotifyClearMessageJsonDeserializer;
import tv.miroro.im.client.message.category.relation.group.im.notify.ImGroupListChangeNotifyMessageJsonDeserializer;
import tv.miroro.im.client.message.category.user.im.ImUserLiveStatusMessageJsonDeserializer;

import static tv.miroro.im.client.message.ImMessageTypeConstant.*;

/**
 * One deserializer per message type the server sends, whatever the message's target type.
 */
public final class DeserializerRegistry {

    private static final HashMap<String, ImMessageDeserializer> deserializersByType = new HashMap<>();

    static {
        deserializersByType.put("ImLoginReplyMessage", new ImLoginReplyMessageJsonDeserializer());
        deserializersByType.put(ImLogoutMessage.TYPE, json -> {
            ImLogoutMessage message = new ImLogoutMessage();
            message.setCode(json.getInt("code", 1000));
            message.setMessage(json.getString("message", ""));
            return message;
        });
        deserializersByType.put(ImClientHeartbeatMessage.TYPE, json -> new ImClientHeartbeatMessage());

        deserializersByType.put(TYPE_USER_TEXT_CHAT_MESSAGE, new ImUserTextChatMessageJsonDeserializer());
        deserializersByType.put(TYPE_USER_AUDIO_CHAT_MESSAGE, new ImUserAudioChatMessageJsonDeserializer());
        deserializersByType.put(ImUserImageChatMessage.TYPE, new ImUserImageChatMessageJsonDeserializer());
        deserializersByType.put(ImUserTencentChatMessage.TYPE, new ImUserTencentChatMessageJsonDeserializer());
        deserializersByType.put(ImQqverifyNotifyMessage.TYPE, json -> {
            ImQqverifyNotifyMessage message = new ImQqverifyNotifyMessage();
            message.setContent(json.getString("content", ""));
            return message;
        });
        deserializersByType.put(ImGamemateTextChatMessage.TYPE, new ImGamemateChatMessageJsonDeserializer(ImGamemateTextChatMessage.TYPE));
        deserializersByType.put(ImGamemateAudioChatMessage.TYPE, new ImGamemateChatMessageJsonDeserializer(ImGamemateAudioChatMessage.TYPE));
        deserializersByType.put(ImGamemateImageChatMessage.TYPE, new ImGamemateChatMessageJsonDeserializer(ImGamemateImageChatMessage.TYPE));
        deserializersByType.put(ImGamemateOrderNotifyMessage.TYPE, new ImGamemateOrderNotifyMessageJsonDeserializer());
        deserializersByType.put(TYPE_USER_SHARE_CHAT_MESSAGE, new ImUserShareChatMessageJsonDeserializer());
        deserializersByType.put(IM_USER_UN_SUPPORT_CHAT_MESSAGE, new ImUserUnSupportChatMessageJsonDeserializer());
        deserializersByType.put(TYPE_IM_USER_ASSISTANT_CHAT_MESSAGE, new ImUserAssistantChatMessageJsonDeserializer());
        deserializersByType.put(TYPE_USER_CHAT_NOTIFY_CLEAR_MESSAGE, new ImUserChatNotifyClearMessageJsonDeserializer());
        deserializersByType.put(TYPE_IM_CHAT_BARRIER_MESSAGE, new ImChatBarrierMessageJsonDeserializer());
        deserializersByType.put(TYPE_USER_LIVE_STATUS_MESSAGE, new ImUserLiveStatusMessageJsonDeserializer());

        deserializersByType.put(TYPE_GROUP_TEXT_CHAT_MESSAGE, new ImGroupTextChatMessageJsonDeserializer());
        deserializersByType.put(TYPE_GROUP_AUDIO_CHAT_MESSAGE, new ImGroupAudioChatMessageJsonDeserializer());
        deserializersByType.put(ImGroupImageChatMessage.TYPE_GROUP_IMAGE_CHAT_MESSAGE, new ImGroupImageChatMessageJsonDeserializer());
        deserializersByType.put(TYPE_GROUP_SHARE_CHAT_MESSAGE, new ImGroupShareChatMessageJsonDeserializer());
        deserializersByType.put(IM_GROUP_UN_SUPPORT_CHAT_MESSAGE, new ImGroupUnSupportChatMessageJsonDeserializer());
        deserializersByType.put(TYPE_GROUP_PROMPT_CHAT_MESSAGE, new ImGroupPromptChatMessageJsonDeserializer());
        deserializersByType.put(TYPE_GROUP_CHAT_NOTIFY_CLEAR_MESSAGE, new ImGroupChatNotifyClearMessageJsonDeserializer());
        deserializersByType.put(TYPE_IM_GROUP_LIST_NOTIFY_MESSAGE, new ImGroupListChangeNotifyMessageJsonDeserializer());

        deserializersByType.put(ImMicRoomGiftMessage.TYPE_IM_MIC_GIFT_MESSAGE, new ImMicRoomGiftMessageJsonDeserializer());
        deserializersByType.put(ImMicRoomContentMessage.TYPE, new ImMicRoomContentMessageJsonDeserializer());
        deserializersByType.put(ImMicRoomApplyNotifyMessage.TYPE, new ImMicRoomApplyNotifyMessageJsonDeserializer());
    }

    /**
     * Null for a type this client doesn't know; MessageParser then drops the message.
     */
    public static ImMessageDeserializer getDeserializer(String type, int targetType) {
        return deserializersByType.get(type);
    }
}
