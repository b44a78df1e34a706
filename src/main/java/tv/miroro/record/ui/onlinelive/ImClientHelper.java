package tv.miroro.record.ui.onlinelive;

import android.app.Application;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import tv.miroro.im.client.ErrorResponse;
import tv.miroro.im.client.api.MicRoomApi;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.category.chat.ImUserShareChatMessage;
import tv.miroro.im.client.message.category.http.callback.SimpleCallback;
import tv.miroro.im.client.message.category.mic.ImMicRoomGiftMessage;
import tv.miroro.im.client.message.category.mic.content.ImMicRoomContentMessage;
import tv.miroro.im.client.nav.NavItem;
import tv.miroro.record.R;
import tv.miroro.record.RecordManager;
import tv.miroro.record.datastruct.ChatMessage;
import tv.miroro.record.utils.LogUtils;
import tv.miroro.record.utils.ShaPreUtil;
import tv.miroro.record.utils.SoundPlayer;
import tv.miroro.zues.toolkit.richtext.MessageSegment;
import tv.miroro.zues.toolkit.richtext.SegmentParser;

/**
 * im 辅助类
 */

public class ImClientHelper {

    private static final String TAG = "ImClientHelper";

    private ImClientCallback callback;

    /**
     * Eagerly created singleton. Its handler is built in a field initialiser, so it is bound to
     * the Looper of the thread that first loads this class, and every callback runs on that
     * thread.
     */
    private static ImClientHelper instance = new ImClientHelper();

    private long roomId;

    public static ImClientHelper getInstance() {

        return instance;
    }

    public interface ImClientCallback {

        void onMessages(List<ChatMessage> messages);

        void onShareMessages(List<ImUserShareChatMessage> messages);

        void onInviteResult(int code, String message);
    }


    /**
     * Holds the helper weakly. The what codes are 1 for an invite or revoke result, 2 for chat
     * messages and 3 for share messages.
     */
    private static class MessageHandler extends Handler {

        private WeakReference<ImClientHelper> helperRef;

        public MessageHandler(ImClientHelper helper) {
            helperRef = new WeakReference<>(helper);
        }

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            ImClientHelper instance = helperRef.get();
            if (instance != null) {
                switch (msg.what) {
                    case 1:
                        if (instance.callback != null) {
                            // On success arg1 is 0 and obj is null, as obtainMessage leaves them,
                            // so the callback gets (0, null).
                            int errorCode = msg.arg1;
                            String error = (String) msg.obj;
                            instance.callback.onInviteResult(errorCode, error);
                        }
                        break;

                    case 2:
                        if (instance.callback != null) {
                            List<ChatMessage> messages = (List<ChatMessage>) msg.obj;
                            instance.callback.onMessages(messages);
                        }
                        break;

                    case 3:
                        // The sound plays even when no callback is set.
                        SoundPlayer.getInstance().play(2);
                        if (instance.callback != null) {
                            List<ImUserShareChatMessage> messages = (List<ImUserShareChatMessage>) msg.obj;
                            instance.callback.onShareMessages(messages);
                        }
                        break;
                }
            }
        }
    }

    private MessageHandler handler = new MessageHandler(this);

    private ImClientHelper() {
    }

    public void release() {

        LogUtils.debug(TAG, "release() <----");

        // Drops queued results so none reach a callback set later. The singleton stays usable once
        // setCallback is called again.
        handler.removeCallbacksAndMessages(null);
        callback = null;
    }

    public void dispatchMessages(List<ImMessage> messages) {

        // Null or empty input posts nothing.
        if (messages == null || messages.size() == 0) {
            return;
        }

        long uid = ShaPreUtil.getInstance().getUidAsLong();

        // Fresh lists are made on each call; they are handed to the handler and not reused.
        List<ImUserShareChatMessage> shareMessages = new ArrayList<>();
        List<ChatMessage> chatMessages = new ArrayList<>();

        for (ImMessage msg : messages) {

            if (msg instanceof ImUserShareChatMessage) {
                // Besides the class check, the type string must match exactly. The message is then
                // kept only with a nav item, a sender other than the current user, the current
                // user as addressee, and nav type 6.
                if (msg.getType().equals("ImUserShareChatMessage")) {
                    ImUserShareChatMessage shareMessage = (ImUserShareChatMessage) msg;
                    NavItem navItem = shareMessage.getNavItem();
                    if (navItem != null && uid != shareMessage.getUser().getUid() && uid == shareMessage.getToUid()) {
                        if (6 == navItem.getType()) {
                            shareMessages.add(shareMessage);
                        }
                    }
                }
            } else if (msg instanceof ImMicRoomGiftMessage) {

                ImMicRoomGiftMessage giftMessage = (ImMicRoomGiftMessage) msg;
                String toNick = giftMessage.getToUser().getNickname();
                String fromNick = giftMessage.getFromUser().getNickname();
                ChatMessage chatMessage = buildGiftMessage(fromNick, toNick, giftMessage.getGift().getName(), giftMessage.getGift().getIcon(), giftMessage.getCombo());

                // This is null when no Application is available, and such a gift is dropped.
                if (chatMessage != null) {
                    chatMessage.nickname = fromNick;
                    chatMessage.avatar = giftMessage.getFromUser().getAvatar();
                    chatMessages.add(chatMessage);
                }
            } else if (msg instanceof ImMicRoomContentMessage) {

                // With roomId 0 or unset, every content message is dropped.
                ImMicRoomContentMessage cm = (ImMicRoomContentMessage) msg;

                //收到信息后，判断房间roomId是否一致，只有一致的信息才下发
                if (roomId > 0 && cm.getRoom().getRoomId() == roomId) {
                    ArrayList<MessageSegment> spannables = SegmentParser.parse(cm.getContent());
                    ChatMessage chatMessage = new ChatMessage();
                    chatMessage.type = 41;
                    chatMessage.contentSegments = spannables;
                    // If parsing yields null, content stays unset but the message is still
                    // delivered.
                    if (spannables != null) {

                        StringBuffer content = new StringBuffer();
                        for (MessageSegment spannable : spannables) {
                            content.append(spannable.text);
                        }
                        chatMessage.content = content.toString();
                    }
                    chatMessages.add(chatMessage);
                }
            }
        }

        // Share messages are posted before chat messages, so for one batch onShareMessages runs
        // first.
        if (!shareMessages.isEmpty()) {
            Message msg = handler.obtainMessage(3);
            msg.obj = shareMessages;
            msg.sendToTarget();
        }

        if (!chatMessages.isEmpty()) {
            Message msg = handler.obtainMessage(2);
            msg.obj = chatMessages;
            msg.sendToTarget();
        }
    }

    /**
     * 构建送礼的聊天消息.
     *
     * @param fromNick   送礼者的昵称.
     * @param toNick     接收礼物者的昵称.
     * @param giftName   礼物名称
     * @param giftIcon   礼物图标
     * @param giftNum    礼物连击数
     * @return 聊天消息，获取不到 Application 时为 null
     */
    private ChatMessage buildGiftMessage(String fromNick, String toNick, String giftName, String giftIcon, int giftNum) {
        ChatMessage chatMessage = null;
        Application context = RecordManager.getInstance().getApplication();
        if (context != null) {
            chatMessage = new ChatMessage();
            chatMessage.type = 21;

            // Item order is text, gift icon, combo count; types 1, 2 and 4 tell them apart.
            ArrayList<MessageSegment> columns = new ArrayList<>();
            MessageSegment msgColumn = new MessageSegment();
            msgColumn.text = context.getString(R.string.csrec_fsc_mic_brocast_gift, fromNick, toNick,giftName);
            msgColumn.type = 1;
            columns.add(msgColumn);

            MessageSegment iconColumn = new MessageSegment();
            iconColumn.type = 2;
            iconColumn.image = giftIcon;
            columns.add(iconColumn);

            MessageSegment comboColumn = new MessageSegment();
            comboColumn.type = 4;
            comboColumn.count = giftNum;
            columns.add(comboColumn);

            chatMessage.contentSegments = columns;
        }
        return chatMessage;
    }

    /**
     * The result is relayed through the handler as what 1, so onInviteResult runs on the handler's
     * thread.
     */
    public void inviteToMicRoom(long receiverUid, int roomId) {
        MicRoomApi.invite(receiverUid, roomId, new SimpleCallback() {
            @Override
            public void onSuccess() {
                LogUtils.debug(TAG, "invite someone to mic room success");

                handler.obtainMessage(1).sendToTarget();
            }

            @Override
            public void onError(ErrorResponse errorResponse) {
                LogUtils.error(TAG, "invite someone to mic room failed,  code=" + errorResponse.getErrorCode() + " error=" + errorResponse.getErrorMessage());
                Message msg = handler.obtainMessage(1);
                msg.arg1 = errorResponse.getErrorCode();
                msg.obj = errorResponse.getErrorMessage();
                msg.sendToTarget();
            }
        });
    }

    /**
     * This reports through the same what 1 and onInviteResult as inviteToMicRoom, so the callback
     * cannot tell a revoke result from an invite result.
     */
    public void revokeMicRoomInvite(long receiverUid, int roomId) {
        MicRoomApi.revokeInvite(receiverUid, roomId, new SimpleCallback() {
            @Override
            public void onSuccess() {
                LogUtils.debug(TAG, "invite someone to mic room success");

                handler.obtainMessage(1).sendToTarget();
            }

            @Override
            public void onError(ErrorResponse errorResponse) {
                LogUtils.error(TAG, "invite someone to mic room failed,  code=" + errorResponse.getErrorCode() + " error=" + errorResponse.getErrorMessage());
                Message msg = handler.obtainMessage(1);
                msg.arg1 = errorResponse.getErrorCode();
                msg.obj = errorResponse.getErrorMessage();
                msg.sendToTarget();
            }
        });
    }

    public void setCallback(ImClientCallback callback) {
        this.callback = callback;
    }

    /**
     * A value of 0 or below makes dispatchMessages drop all room content messages.
     */
    public void setRoomId(long roomId) {

        this.roomId = roomId;
    }

}
