/*
 * Turns IM client messages into app-side KasImMessage objects, and builds outgoing IM client
 * messages from plain values or from a KasImMessage. Each factory for an inbound IM message picks
 * a direction, sets sender, receiver and conversation, and wraps the payload in a message-body
 * object. Contacts are resolved through the ChatSessionCore singleton, which supplies the self
 * contact and a shared per-uid contact cache. Most user-chat factories call fillFromChat last, so
 * its id, time and chat type replace any values set earlier. The send-side builders set target
 * type 1 for user chats and 4 for gamemate chats, the same codes toChatType reads back.
 */
package tv.miroro.athena.model.im;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import cn.finalteam.rxgalleryfinal.bean.MediaBean;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.UUID;

import tv.miroro.athena.model.IMMessageListener;
import tv.miroro.athena.model.messagebody.EmojiMessageBody;
import tv.miroro.athena.model.messagebody.ImageMessageBody;
import com.jalvebex.miroro.im.bean.messagebody.MessageBody;
import tv.miroro.athena.model.messagebody.PlayMessageBody;
import tv.miroro.athena.model.messagebody.ShareMessageBody;
import tv.miroro.athena.model.messagebody.SystemMessageBody;
import tv.miroro.athena.model.messagebody.TencentMessageBody;
import tv.miroro.athena.model.messagebody.TextMessageBody;
import tv.miroro.athena.model.messagebody.VoiceMessageBody;
import tv.miroro.im.client.medal.Medal;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.category.chat.notify.ImUserAssistantChatMessage;
import tv.miroro.im.client.message.category.chat.ImUserAudioChatMessage;
import tv.miroro.im.client.message.category.chat.ImUserChatMessage;
import tv.miroro.im.client.message.category.chat.ImUserImageChatMessage;
import tv.miroro.im.client.message.category.chat.ImUserShareChatMessage;
import tv.miroro.im.client.message.category.chat.ImUserTencentChatMessage;
import tv.miroro.im.client.message.category.chat.ImUserTextChatMessage;
import tv.miroro.im.client.message.category.gamemate.chat.ImGamemateAudioChatMessage;
import tv.miroro.im.client.message.category.gamemate.chat.ImGamemateImageChatMessage;
import tv.miroro.im.client.message.category.gamemate.chat.ImGamemateTextChatMessage;
import tv.miroro.im.client.message.category.gamemate.order.ImGamemateOrderNotifyMessage;
import tv.miroro.im.client.user.ImUser;
import tv.miroro.im.core.ChatSessionCore;
import tv.miroro.im.core.utils.IMUtils;
import tv.miroro.zues.utils.Utils;

/**
 * Serializable, so the transient fields (settings, relation, listener) are not written and come
 * back as 0 or null after deserialization.
 */
public class KasImMessage implements Serializable {
    private static final String TAG = "KasImMessage";

    private static final long serialVersionUID = 1993912953473694145L;

    /**
     * Starts at -1, and no code here ever changes it.
     */
    public long _id = -1;

    /**
     * Stays -1 until a factory copies the server id or generates one.
     */
    public long mMsgId = -1;

    public int mMsgType;

    /**
     * Holds a Direct constant, set by newOutgoing or newIncoming.
     */
    public int mMsgDirect;

    public KasImUser mFrom;

    public KasImUser mTo;

    public boolean misNew;

    /**
     * Transient: deserialization skips this constructor, so a restored message reads 0 here.
     */
    public transient int mSettings;

    public transient int mRelation;

    /**
     * For one-to-one chats this is the other party's uid as a string, in both directions, so sent
     * and received messages with the same peer share one conversation key.
     */
    public String mConversation;

    public MessageBody mMessageBody;

    public long mTime;

    public boolean mListened;

    /**
     * Holds a ChatType constant, not the wire target type; toChatType converts between them.
     */
    public int mChatType;

    /**
     * For sent images this travels in the outgoing message's extra info and is read back from it,
     * so an echoed message can be matched to its local draft.
     */
    public String mLocalId;

    /**
     * Weak, so a message does not keep its listener alive; the listener can vanish without being
     * unset.
     */
    private transient WeakReference<IMMessageListener> listenerRef;

    /**
     * Defaults to the current time and no chat type; factories replace the time when the server
     * supplies one.
     */
    public KasImMessage(int msgType) {
        mMsgType = msgType;
        mTime = System.currentTimeMillis();
        mListened = false;
        misNew = false;
        mChatType = ChatType.NONE;
        mLocalId = "";
        mRelation = 0;
        mSettings = 0;
    }

    @Nullable
    public IMMessageListener getListener() {
        // Null both when no listener was set and when the referent has been garbage collected.
        return listenerRef != null ? listenerRef.get() : null;
    }

    /**
     * A null argument leaves any existing listener in place rather than clearing it.
     */
    public synchronized void setListener(IMMessageListener listener) {
        if (listener != null) {
            if (listenerRef != null) {
                listenerRef.clear();
                listenerRef = null;
            }

            this.listenerRef = new WeakReference<>(listener);
        }
    }

    /** Maps a message target type (1 = user, 4 = gamemate) to a chat type. */
    private static int toChatType(int targetType) {
        // For example, target type 4 gives GAMEMATE and target type 2 gives NONE.
        return targetType == 1 ? ChatType.USER : (targetType == 4 ? ChatType.GAMEMATE : ChatType.NONE);
    }

    private static int toTargetType(int chatType) {
        // Inverse of toChatType, except that NONE also maps to 1, so NONE → 1 → USER does not
        // round-trip.
        return chatType == ChatType.GAMEMATE ? 4 : 1;
    }

    /**
     * Sender is always the self contact; the caller must set mTo and the conversation.
     */
    private static KasImMessage newOutgoing(int msgType) {
        KasImMessage message = new KasImMessage(msgType);
        message.mMsgDirect = Direct.SEND;
        message.mFrom = ChatSessionCore.getInstance().getSelfContact();
        return message;
    }

    /**
     * Receiver is always the self contact; the caller must set mFrom and the conversation.
     */
    private static KasImMessage newIncoming(int msgType) {
        KasImMessage message = new KasImMessage(msgType);
        message.mMsgDirect = Direct.RECEIVE;
        message.mTo = ChatSessionCore.getInstance().getSelfContact();
        return message;
    }

    private static KasImContact toContact(ImUser u) {
        // The uid is turned into a string key for the shared contact cache, and the cached entry's
        // avatar and name are overwritten with the latest values on every call.
        KasImContact fu = ChatSessionCore.getInstance().getOrCreateContact(u.getUid() + "");
        fu.mImage = u.getAvatar();
        fu.mName = u.getNickname();
        return fu;
    }

    /**
     * Must run after the caller's own assignments, since it overwrites mChatType and mTime.
     */
    private static void fillFromChat(KasImMessage msg, ImUserChatMessage m) {
        msg.misNew = m.isNew();
        msg.mMsgId = m.getId();
        // A created time of 0 means the server gave none, so local time stands in.
        if (m.getCreatedTime() != 0) {
            msg.mTime = m.getCreatedTime();
        } else {
            msg.mTime = System.currentTimeMillis();
        }
        msg.mSettings = m.getSettings();
        msg.mRelation = m.getRelation();
        msg.mChatType = toChatType(m.getTargetType());
    }

    /** 创建文本消息 */
    public static KasImMessage createTextMessage(@NonNull ImUserTextChatMessage m, int msgType) {
        KasImMessage msgReturn = null;
        // Messages whose sender matches the signed-in user become outgoing, keyed by the recipient
        // uid; all others are incoming, keyed by the sender uid.
        if (IMUtils.syncSelfWithMessage(m)) {
            msgReturn = newOutgoing(msgType);
            msgReturn.mConversation = String.valueOf(m.getToUid());
            msgReturn.mTo = ChatSessionCore.getInstance().getOrCreateContact(String.valueOf(m.getToUid()));
        } else {
            msgReturn = newIncoming(msgType);
            msgReturn.mFrom = toContact(m.getUser());
            msgReturn.mConversation = String.valueOf(m.getUser().getUid());
        }
        // fillFromChat replaces this with the mapping of the message's target type.
        msgReturn.mChatType = ChatType.USER;
        msgReturn.mMessageBody = new TextMessageBody(m.getContent());
        fillFromChat(msgReturn, m);
        return msgReturn;
    }

    /**
     * Always incoming, and the time is copied without the zero fallback used elsewhere.
     */
    public static KasImMessage createMsgFromGamemateOrder(ImGamemateOrderNotifyMessage m, int msgType) {
        KasImMessage msg = newIncoming(msgType);
        msg.mMessageBody = new TextMessageBody(m.getOrderInfo().getTitle());
        msg.mFrom = toContact(m.getUser());
        msg.mConversation = String.valueOf(m.getUser().getUid());
        msg.mChatType = toChatType(m.getTargetType());
        // The id comes from the hash of a random UUID string, so it differs on each call and
        // cannot be rebuilt from the order.
        msg.mMsgId = Math.abs(UUID.randomUUID().toString().hashCode());
        msg.mTime = m.getCreatedTime();
        return msg;
    }

    /**
     * Same direction rules as createTextMessage; the caller's emoji type and result id go into the
     * body beside the text.
     */
    public static KasImMessage createEmojiMessage(@NonNull ImUserTextChatMessage m, String emojiType, String resultId) {
        KasImMessage msgReturn = null;
        if (IMUtils.syncSelfWithMessage(m)) {
            msgReturn = newOutgoing(KasImMessage.Type.EMOJI);
            msgReturn.mConversation = String.valueOf(m.getToUid());
            msgReturn.mTo = ChatSessionCore.getInstance().getOrCreateContact(String.valueOf(m.getToUid()));
        } else {
            msgReturn = newIncoming(KasImMessage.Type.EMOJI);
            msgReturn.mFrom = toContact(m.getUser());
            msgReturn.mConversation = String.valueOf(m.getUser().getUid());
        }
        msgReturn.mChatType = ChatType.USER;
        EmojiMessageBody msgBody = new EmojiMessageBody();
        msgBody.mResultId = resultId;
        msgBody.mText = m.getContent();
        msgBody.mType = emojiType;
        msgReturn.mMessageBody = msgBody;
        fillFromChat(msgReturn, m);
        return msgReturn;
    }

    /** 创建文字消息 */
    public static ImMessage createTextSendMessage(String text, String toUid, String extra) {
        // Builds the wire message for a user text chat from plain values; the recipient uid string
        // is parsed to a long.
        ImMessage chatMsg;
        ImUserTextChatMessage chatTextMsg = new ImUserTextChatMessage();
        chatTextMsg.setUser(ChatSessionCore.getInstance().getSelfUser());
        chatTextMsg.setToUid(Utils.parseLong(toUid));
        chatTextMsg.setContent(text);
        // Extra info is set only when non-empty, so the wire field stays untouched otherwise.
        if (!Utils.isEmpty(extra)) {
            chatTextMsg.setExtraInfo(extra);
        }
        // Target type 1 is the code toChatType reads as a user chat.
        chatTextMsg.setTargetType(1);
        chatMsg = chatTextMsg;
        return chatMsg;
    }

    /**
     * Gamemate variant of createTextSendMessage; it differs only in message class and target type
     * 4.
     */
    public static ImMessage createGamemateTextMessage(String text, String toUid, String extra) {
        ImMessage chatMsg;
        ImGamemateTextChatMessage chatTextMsg = new ImGamemateTextChatMessage();
        chatTextMsg.setUser(ChatSessionCore.getInstance().getSelfUser());
        chatTextMsg.setToUid(Utils.parseLong(toUid));
        chatTextMsg.setContent(text);
        if (!Utils.isEmpty(extra)) {
            chatTextMsg.setExtraInfo(extra);
        }
        chatTextMsg.setTargetType(4);
        chatMsg = chatTextMsg;
        return chatMsg;
    }

    /** 创建语音消息 */
    public static KasImMessage createVoiceMessage(@NonNull ImUserAudioChatMessage m) {
        KasImMessage msgReturn = null;
        // Same direction rules as createTextMessage, plus a listened flag.
        if (IMUtils.syncSelfWithMessage(m)) {
            msgReturn = newOutgoing(KasImMessage.Type.VOICE);
            msgReturn.mConversation = String.valueOf(m.getToUid());
            msgReturn.mTo = ChatSessionCore.getInstance().getOrCreateContact(String.valueOf(m.getToUid()));
            // A clip the user sent counts as already heard; a received one starts unheard.
            msgReturn.mListened = true;
        } else {
            msgReturn = newIncoming(KasImMessage.Type.VOICE);
            msgReturn.mFrom = toContact(m.getUser());
            msgReturn.mConversation = String.valueOf(m.getUser().getUid());
            msgReturn.mListened = false;
        }
        msgReturn.mChatType = ChatType.USER;
        msgReturn.mMessageBody = new VoiceMessageBody(m.getUrl(), m.getDuration());
        fillFromChat(msgReturn, m);
        return msgReturn;
    }

    /**
     * Wire audio message for a user chat: target type 1, sender is the self user.
     */
    public static ImMessage createVoiceSendMessage(String url, int duration, String toUid) {
        ImMessage chatMsg;
        ImUserAudioChatMessage chatAudioMsg = new ImUserAudioChatMessage();
        chatAudioMsg.setUser(ChatSessionCore.getInstance().getSelfUser());
        chatAudioMsg.setToUid(Utils.parseLong(toUid));
        chatAudioMsg.setUrl(url);
        chatAudioMsg.setDuration(duration);
        chatAudioMsg.setTargetType(1);
        chatMsg = chatAudioMsg;
        return chatMsg;
    }

    /**
     * Gamemate counterpart of createVoiceSendMessage, with target type 4.
     */
    public static ImMessage createGamemateVoiceSendMessage(String url, int duration, String toUid) {
        ImMessage chatMsg;
        ImGamemateAudioChatMessage chatAudioMsg = new ImGamemateAudioChatMessage();
        chatAudioMsg.setUser(ChatSessionCore.getInstance().getSelfUser());
        chatAudioMsg.setToUid(Utils.parseLong(toUid));
        chatAudioMsg.setUrl(url);
        chatAudioMsg.setDuration(duration);
        chatAudioMsg.setTargetType(4);
        chatMsg = chatAudioMsg;
        return chatMsg;
    }

    /**
     * Always incoming, with no direction check; all three image URLs are copied and the local path
     * is left empty.
     */
    public static KasImMessage createImageReceiveMessage(@NonNull ImUserImageChatMessage m) {
        KasImMessage msgReturn = null;
        msgReturn = newIncoming(Type.IMAGE);
        msgReturn.mChatType = ChatType.USER;
        msgReturn.mConversation = String.valueOf(m.getUser().getUid());
        msgReturn.mFrom = toContact(m.getUser());

        ImageMessageBody imageBody = new ImageMessageBody();

        imageBody.mOriginUrl = m.getPicture();
        imageBody.mNormalUrl = m.getNormal();
        imageBody.mThumbnailUrl = m.getThumbnail();
        imageBody.mWidth = m.getWidth();
        imageBody.mHeight = m.getHeight();
        imageBody.mLocalPath = "";
        // Receive and server-echo paths set state 2; a locally picked image starts at 1.
        imageBody.mState = 2;

        msgReturn.mMessageBody = imageBody;
        msgReturn.mLocalId = "";
        fillFromChat(msgReturn, m);
        return msgReturn;
    }

    /**
     * Always outgoing; built from the server's copy of an image this user sent.
     */
    public static KasImMessage createImageSendMessage(@NonNull ImUserImageChatMessage m) {
        KasImMessage msgReturn = null;
        msgReturn = newOutgoing(Type.IMAGE);
        msgReturn.mChatType = ChatType.USER;
        msgReturn.mConversation = String.valueOf(m.getToUid());
        msgReturn.mTo = ChatSessionCore.getInstance().getOrCreateContact(String.valueOf(m.getToUid()));

        ImageMessageBody imageBody = new ImageMessageBody();
        imageBody.mOriginUrl = m.getPicture();
        imageBody.mNormalUrl = m.getNormal();
        imageBody.mThumbnailUrl = m.getThumbnail();
        imageBody.mWidth = m.getWidth();
        imageBody.mHeight = m.getHeight();
        imageBody.mState = 2;

        msgReturn.mMessageBody = imageBody;
        // Restores the local id that createImageSendMessage(KasImMessage) put into extra info.
        msgReturn.mLocalId = m.getExtraInfo();
        fillFromChat(msgReturn, m);
        return msgReturn;
    }

    /**
     * Reverse of the local-image factory: turns a pending KasImMessage into a wire message for its
     * chat type.
     */
    public static ImMessage createImageSendMessage(KasImMessage msg) {
        ImUserImageChatMessage chatMsg = null;
        // The gamemate class can be assigned to the user-image variable as a subtype, so one set
        // of setters serves both.
        if (msg.mChatType == ChatType.GAMEMATE) {
            chatMsg = new ImGamemateImageChatMessage();
            chatMsg.setTargetType(4);
        } else if (msg.mChatType == ChatType.USER) {
            chatMsg = new ImUserImageChatMessage();
            chatMsg.setTargetType(1);
        }
        // A chat type of NONE builds nothing, and the method returns null.
        if (chatMsg != null) {
            chatMsg.setUser(ChatSessionCore.getInstance().getSelfUser());
            chatMsg.setToUid(Utils.parseLong(msg.mTo.mId));
            // The body must be an ImageMessageBody and mTo must be set, or this throws.
            ImageMessageBody imageBody = (ImageMessageBody) msg.mMessageBody;
            chatMsg.setPicture(imageBody.mOriginUrl);
            chatMsg.setWidth(imageBody.mWidth);
            chatMsg.setHeight(imageBody.mHeight);
            chatMsg.setExtraInfo(msg.mLocalId);
            chatMsg.setCas(imageBody.mCas);
        }
        return chatMsg;
    }

    /**
     * Creates the local draft for a picked image before any upload.
     */
    public static KasImMessage createImageSendMessage(String currentUserId, MediaBean image, String cas, int chatType) {
        KasImMessage msg = null;
        msg = newOutgoing(Type.IMAGE);
        // Provisional; the chatType argument replaces it at the end.
        msg.mChatType = ChatType.USER;
        msg.mConversation = currentUserId;
        msg.mFrom = ChatSessionCore.getInstance().getSelfContact();
        msg.mTo = ChatSessionCore.getInstance().getOrCreateContact(currentUserId);
        msg.misNew = false;
        msg.mTime = System.currentTimeMillis();

        ImageMessageBody body = new ImageMessageBody();
        body.mWidth = image.getWidth();
        body.mHeight = image.getHeight();
        body.mLocalPath = image.getOriginalPath();
        // State 1 marks the local draft, unlike the 2 set on receive and echo paths.
        body.mState = 1;
        body.mCas = cas;
        msg.mMessageBody = body;

        // The id comes from the signed-in uid, the peer id and the file path, and the same value
        // is kept as the local id string for matching the server echo.
        int msgId = IMUtils.generateUniqueId(ChatSessionCore.getUserInfo().uid, currentUserId, image.getOriginalPath());
        msg.mMsgId = msgId;
        msg.mLocalId = String.valueOf(msgId);
        msg.mChatType = chatType;
        return msg;
    }

    /**
     * Same direction rules as createTextMessage; the body holds only the nav item.
     */
    public static KasImMessage createShareMessage(ImUserShareChatMessage m) {
        KasImMessage msgReturn = null;
        if (IMUtils.syncSelfWithMessage(m)) {
            msgReturn = newOutgoing(KasImMessage.Type.SHARE);
            msgReturn.mConversation = String.valueOf(m.getToUid());
            msgReturn.mTo = ChatSessionCore.getInstance().getOrCreateContact(String.valueOf(m.getToUid()));
        } else {
            msgReturn = newIncoming(KasImMessage.Type.SHARE);
            msgReturn.mFrom = toContact(m.getUser());
            msgReturn.mConversation = String.valueOf(m.getUser().getUid());
        }
        msgReturn.mChatType = ChatType.USER;
        ShareMessageBody msgBody = new ShareMessageBody();
        msgBody.mItem = m.getNavItem();
        msgReturn.mMessageBody = msgBody;
        fillFromChat(msgReturn, m);
        return msgReturn;
    }

    /**
     * 创建系统消息
     */
    public static KasImMessage createSystemMsg(ImUserAssistantChatMessage m) {
        KasImMessage msgReturn = null;
        msgReturn = newIncoming(Type.SYSTEM);
        // Nav item types 300 and 301 turn a SYSTEM message into NOTICE; all other types stay
        // SYSTEM.
        int navItemType = m.getNavItem().getType();
        if (navItemType == 300 || navItemType == 301) {
            msgReturn.mMsgType = Type.NOTICE;
        }
        msgReturn.mChatType = ChatType.USER;
        // System messages always come from contact "100" and share the conversation "100".
        msgReturn.mFrom = ChatSessionCore.getInstance().getOrCreateContact("100");
        msgReturn.mConversation = "100";

        SystemMessageBody msgBody = new SystemMessageBody();
        msgBody.mItem = m.getNavItem();
        msgBody.setContent(m.getContent());
        msgReturn.mMessageBody = msgBody;
        fillFromChat(msgReturn, m);
        return msgReturn;
    }

    /**
     * 创建腾讯消息
     */
    public static KasImMessage createTencentMsg(ImUserTencentChatMessage m) {
        // Always incoming, sender taken from the message, receiver and conversation fixed to
        // "200".
        KasImMessage msgReturn = null;
        msgReturn = newIncoming(Type.TENCENT);
        msgReturn.mChatType = ChatType.USER;
        msgReturn.mFrom = toContact(m.getFrom());
        msgReturn.mTo = ChatSessionCore.getInstance().getOrCreateContact("200");
        msgReturn.mConversation = "200";
        TencentMessageBody msgBody = new TencentMessageBody();
        msgBody.mItem = m.getNavItem();
        List<Medal> medals = m.getMedalList();
        // A null medal list leaves the body's medal list as built; each medal contributes its
        // item.
        if (medals != null) {
            for (Medal medal : medals) {
                msgBody.mMedalList.add(medal.getMedalItem());
            }
        }
        msgReturn.mMessageBody = msgBody;

        fillFromChat(msgReturn, m);
        return msgReturn;
    }

    public static KasImMessage createPlayMsg(ImGamemateOrderNotifyMessage m) {
        KasImMessage msg = null;
        // Direction is decided by comparing the message's user with the contact, not with
        // IMUtils.syncSelfWithMessage.
        if (IMUtils.syncContactWithUser(m.getUser())) {
            msg = newOutgoing(Type.PLAY);
            msg.mConversation = String.valueOf(m.getToUid());
            msg.mTo = ChatSessionCore.getInstance().getOrCreateContact(String.valueOf(m.getToUid()));
        } else {
            msg = newIncoming(Type.PLAY);
            msg.mFrom = toContact(m.getUser());
            msg.mConversation = String.valueOf(m.getUser().getUid());
        }
        msg.mChatType = ChatType.USER;
        PlayMessageBody msgBody = new PlayMessageBody();
        msgBody.orderInfo = m.getOrderInfo();
        msg.mMessageBody = msgBody;
        // This path does not call fillFromChat, so it repeats its zero-time fallback here.
        if (m.getCreatedTime() != 0) {
            msg.mTime = m.getCreatedTime();
        } else {
            msg.mTime = System.currentTimeMillis();
        }
        // With uid 5, recipient 9 and time 1000 the string is "5_91000"; there is no separator
        // between recipient and time, and the id is the absolute value of its hash.
        String str = m.getUser().getUid() + "_" + m.getToUid() + System.currentTimeMillis();
        msg.mMsgId = Math.abs(str.hashCode());
        // Replaces the USER value set above with the mapping of the target type.
        msg.mChatType = toChatType(m.getTargetType());
        return msg;
    }

    /**
     * Returns this so a receiver can be set in a call chain.
     */
    public KasImMessage setReceiver(String imId) {
        mTo = ChatSessionCore.getInstance().getOrCreateContact(imId);
        return this;
    }

    /**
     * Values stored in mMsgType; createSystemMsg may switch SYSTEM to NOTICE.
     */
    public static final class Type {
        /** 普通消息类型 */
        public static final int TEXT = 1;

        public static final int EMOJI = 2;

        public static final int VOICE = 3;

        public static final int SHARE = 4;

        public static final int SYSTEM = 5;

        public static final int OTHER = 6;

        public static final int IMAGE = 7;

        public static final int TENCENT = 8;

        /**
         * Chosen only by createSystemMsg, for nav item types 300 and 301.
         */
        public static final int NOTICE = 9;

        public static final int PLAY = 10;
    }

    /**
     * Values stored in mMsgDirect.
     */
    public static final class Direct {
        /** 发送消息 */
        public static final int SEND = 1;
        /** 接收消息 */
        public static final int RECEIVE = 2;
    }

    /**
     * App-side chat kinds; on the wire, USER is target type 1 and GAMEMATE is 4.
     */
    public static final class ChatType {

        public static final int NONE = 0;

        public static final int USER = 1;

        public static final int GAMEMATE = 2;
    }

}
