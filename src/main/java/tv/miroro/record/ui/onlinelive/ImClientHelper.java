/*
 * Sorts incoming IM messages into lists for the mic room's screens and sends mic-room requests,
 * handing every result to one registered callback. Each result goes through a Handler on the main
 * Looper, so the request callbacks and the dispatch calls may run on any thread while the callback
 * always runs on the main thread. The helper keeps two pieces of state: the current roomId, which
 * filters room content messages and mic applies, and the set of users invited in that room.
 * setRoomId must give a value above 0 before dispatching, or room messages are dropped. release
 * drops queued results, the callback, the room and the invited set.
 */
package tv.miroro.record.ui.onlinelive;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import tv.miroro.im.client.ErrorResponse;
import tv.miroro.im.client.api.MicRoomApi;
import tv.miroro.im.client.http.ImRequest;
import tv.miroro.im.client.http.ResponseCallback;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.category.chat.ImUserShareChatMessage;
import tv.miroro.im.client.message.category.http.callback.SimpleCallback;
import tv.miroro.im.client.message.category.mic.ImMicRoomGiftMessage;
import tv.miroro.im.client.message.category.mic.apply.ImMicRoomApplyNotifyMessage;
import tv.miroro.im.client.message.category.mic.content.ImMicRoomContentMessage;
import tv.miroro.im.client.nav.NavItem;
import tv.miroro.record.R;
import tv.miroro.record.RecordManager;
import tv.miroro.record.datastruct.ChatMessage;
import tv.miroro.record.datastruct.DanmuItem;
import tv.miroro.record.utils.LogUtils;
import tv.miroro.record.utils.ShaPreUtil;
import tv.miroro.record.utils.SoundPlayer;
import tv.miroro.zues.toolkit.richtext.MessageSegment;
import tv.miroro.zues.toolkit.richtext.SegmentParser;
import tv.miroro.zues.toolkit.span.SpanItem;

/**
 * im 辅助类: the mic room's IM. Sends mic invites and apply answers, and sorts the IM messages into
 * the room's messages, the mic shares addressed to the user and, for the room owner, mic applies.
 */

public class ImClientHelper {

    private static final String TAG = "ImClientHelper";

    /**
     * The only receiver of results. The handler reads it when a message is delivered, not when it
     * is sent, so a result queued before setCallback(null) is dropped.
     */
    private ImClientCallback callback;

    /**
     * Eagerly created singleton. Its handler runs on the main Looper, so every callback runs on
     * the main thread.
     */
    private static ImClientHelper instance = new ImClientHelper();

    /**
     * Stays 0 after release, and while it is 0 or below no content message or mic apply gets
     * through.
     */
    private long roomId;

    /**
     * Holds the uids added by the String overload of inviteToMicRoom. It is cleared when the room
     * changes and on release.
     */
    private final Set<Long> invitedUsers = new HashSet<>();

    public static ImClientHelper getInstance() {

        return instance;
    }

    public interface ImClientCallback {

        void onMessages(List<DanmuItem> messages);

        void onShareMessages(List<ImUserShareChatMessage> messages);

        void onInviteResult(int code, String message);

        /**
         * error大于0为失败，message为错误信息；否则message为申请id
         */
        void onApplyResult(int code, String message);

        void onMicApplies(List<ImMicRoomApplyNotifyMessage> applies);
    }


    /**
     * Holds the helper weakly. The what codes are 1 for an invite or revoke result, 2 for chat
     * messages, 3 for share messages, 4 for an apply result and 5 for mic applies.
     */
    private static class MessageHandler extends Handler {

        private WeakReference<ImClientHelper> helperRef;

        public MessageHandler(ImClientHelper helper) {
            // The handler is bound to the main Looper, so results sent from network or IM threads
            // are delivered on the main thread.
            super(Looper.getMainLooper());
            helperRef = new WeakReference<>(helper);
        }

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            // If the helper has been collected, the message is dropped without reaching the
            // callback.
            ImClientHelper instance = helperRef.get();
            if (instance != null) {
                switch (msg.what) {
                    case 1:
                        if (instance.callback != null) {
                            // On success the message is sent with no arg1 or obj, so the callback
                            // receives code 0 and a null message.
                            int errorCode = msg.arg1;
                            String error = (String) msg.obj;
                            instance.callback.onInviteResult(errorCode, error);
                        }
                        break;

                    case 2:
                        if (instance.callback != null) {
                            List<DanmuItem> messages = (List<DanmuItem>) msg.obj;
                            instance.callback.onMessages(messages);
                        }
                        break;

                    case 3:
                        // The sound plays for every share batch, even when no callback is set.
                        SoundPlayer.getInstance().play(2);
                        if (instance.callback != null) {
                            List<ImUserShareChatMessage> messages = (List<ImUserShareChatMessage>) msg.obj;
                            instance.callback.onShareMessages(messages);
                        }
                        break;

                    case 4:
                        if (instance.callback != null) {
                            instance.callback.onApplyResult(msg.arg1, (String) msg.obj);
                        }
                        break;

                    case 5:
                        if (instance.callback != null) {
                            instance.callback.onMicApplies((List<ImMicRoomApplyNotifyMessage>) msg.obj);
                        }
                        break;
                }
            }
        }
    }

    /**
     * One handler per helper. Every result path sends to it, so results reach the callback in the
     * order they were sent.
     */
    private MessageHandler handler = new MessageHandler(this);

    private ImClientHelper() {
    }

    public void release() {

        LogUtils.debug(TAG, "release() <----");

        // Removing all pending messages means a result queued before release can no longer reach a
        // later callback.
        handler.removeCallbacksAndMessages(null);
        callback = null;
        roomId = 0;
        invitedUsers.clear();
    }

    /**
     * dispatchMessages for the room whose owner is ownerUid: when that is the user, the room's mic
     * applies go to onMicApplies as well.
     */
    public void dispatchMessages(long ownerUid, List<ImMessage> messages) {
        // The general path runs first, so share (3) and chat (2) results are queued ahead of the
        // applies (5).
        dispatchMessages(messages);
        List<ImMicRoomApplyNotifyMessage> applies = new ArrayList<>();
        // Applies are collected only when the given owner is the user and a room is set. For
        // anyone else the list stays empty and nothing is sent.
        if (messages != null && ownerUid == ShaPreUtil.getInstance().getUidAsLong() && roomId > 0) {
            for (ImMessage msg : messages) {
                // An apply counts only if its mic id equals the current roomId. For example, with
                // roomId 12 an apply for mic 12 is kept and one for mic 13 is skipped.
                if (msg instanceof ImMicRoomApplyNotifyMessage && ((ImMicRoomApplyNotifyMessage) msg).getMicId() == roomId) {
                    applies.add((ImMicRoomApplyNotifyMessage) msg);
                }
            }
        }
        if (!applies.isEmpty()) {
            handler.obtainMessage(5, applies).sendToTarget();
        }
    }

    public void dispatchMessages(List<ImMessage> messages) {

        // A null or empty batch sends nothing, so the callback never sees an empty list.
        if (messages == null || messages.size() == 0) {
            return;
        }

        // The user's uid is read once per batch and used to decide which shares are addressed to
        // the user.
        long uid = ShaPreUtil.getInstance().getUidAsLong();

        List<ImUserShareChatMessage> shareMessages = new ArrayList<>();
        List<ChatMessage> chatMessages = new ArrayList<>();

        for (ImMessage msg : messages) {

            if (msg instanceof ImUserShareChatMessage) {
                // Besides the instanceof test, the type string must equal the class name exactly.
                if (msg.getType().equals("ImUserShareChatMessage")) {
                    ImUserShareChatMessage shareMessage = (ImUserShareChatMessage) msg;
                    NavItem navItem = shareMessage.getNavItem();
                    // A share needs a nav item, must not come from the user, and must be addressed
                    // to the user. For example, a share from uid 5 to the user is kept, while the
                    // user's own share to someone else is dropped. getUser() must not return null.
                    if (navItem != null && uid != shareMessage.getUser().getUid() && uid == shareMessage.getToUid()) {
                        if (6 == navItem.getType()) {
                            shareMessages.add(shareMessage);
                        }
                    }
                }
            } else if (msg instanceof ImMicRoomGiftMessage) {

                ImMicRoomGiftMessage giftMessage = (ImMicRoomGiftMessage) msg;
                // The to user, from user and gift must not be null, or this line and the next
                // throw.
                String toNick = giftMessage.getToUser().getNickname();
                String fromNick = giftMessage.getFromUser().getNickname();
                ChatMessage chatMessage = buildGiftMessage(fromNick, toNick, giftMessage.getGift().getName(), giftMessage.getGift().getIcon(), giftMessage.getCombo());

                if (chatMessage != null) {
                    // buildGiftMessage fills only type and segments. The sender's nickname and
                    // avatar are set here so that toDanmus can copy them into userName and avatar.
                    chatMessage.nickname = fromNick;
                    chatMessage.avatar = giftMessage.getFromUser().getAvatar();
                    chatMessages.add(chatMessage);
                }
            } else if (msg instanceof ImMicRoomContentMessage) {

                ImMicRoomContentMessage cm = (ImMicRoomContentMessage) msg;

                //收到信息后，判断房间roomId是否一致，只有一致的信息才下发
                if (roomId > 0 && cm.getRoom().getRoomId() == roomId) {
                    // When the parser returns null, content keeps the ChatMessage default and only
                    // the segments field is null.
                    ArrayList<MessageSegment> spannables = SegmentParser.parse(cm.getContent());
                    ChatMessage chatMessage = new ChatMessage();
                    chatMessage.type = 41;
                    chatMessage.contentSegments = spannables;
                    if (spannables != null) {

                        // The plain text joins the segment texts in order. For example, segments
                        // "Hi " and "there" give "Hi there".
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

        // Each list is sent only when it has entries. Shares are queued before chat, so they are
        // delivered first.
        if (!shareMessages.isEmpty()) {
            Message msg = handler.obtainMessage(3);
            msg.obj = shareMessages;
            msg.sendToTarget();
        }

        if (!chatMessages.isEmpty()) {
            Message msg = handler.obtainMessage(2);
            // The conversion to DanmuItem runs on the dispatching thread, so the main thread only
            // delivers the finished list.
            msg.obj = toDanmus(chatMessages);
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
        // The segments are always built in the order text (type 1), icon (type 2), combo (type 4).
        // toDanmus relies on types 2 and 4 to turn them into an image span and a count span.
        ChatMessage chatMessage = null;
        Application context = RecordManager.getInstance().getApplication();
        if (context != null) {
            chatMessage = new ChatMessage();
            chatMessage.type = 21;

            ArrayList<MessageSegment> columns = new ArrayList<>();
            MessageSegment msgColumn = new MessageSegment();
            // The string resource receives the sender, receiver and gift name in that order.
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
     * The room's messages as its pages show them: a gift (type 21) as a mic-room gift line (-2,
     * its text, icon and combo), a room message (41) as an IM notice (-3, code 7).
     */
    private static List<DanmuItem> toDanmus(List<ChatMessage> messages) {
        List<DanmuItem> items = new ArrayList<>();
        for (ChatMessage message : messages) {
            DanmuItem item = new DanmuItem();
            // Any type other than 21 becomes -3. The dispatch path only builds types 21 and 41.
            item.type = message.type == 21 ? -2 : -3;
            item.code = 7;
            item.userName = message.nickname;
            item.avatar = message.avatar;
            item.text = message.content;
            // Only gifts get spans. A room message carries its joined text only.
            if (message.type == 21) {
                item.contentSpans = new ArrayList<>();
                for (MessageSegment segment : message.contentSegments) {
                    SpanItem span = new SpanItem();
                    // For example, a text segment, an icon URL and a combo of 3 become spans (-1,
                    // text), (2, URL) and (-1, " x3"). url is copied from every segment, so it is
                    // null for text spans.
                    span.type = segment.type == 2 ? 2 : -1;
                    span.url = segment.image;
                    span.text = segment.type == 4 ? " x" + segment.count : segment.text;
                    item.contentSpans.add(span);
                }
            }
            items.add(item);
        }
        return items;
    }

    /**
     * The roomId passed in is used as given. It is not checked against the current room and does
     * not touch invitedUsers.
     */
    public void inviteToMicRoom(long receiverUid, int roomId) {
        MicRoomApi.inviteTypeOne(receiverUid, roomId, new SimpleCallback() {
            @Override
            public void onSuccess() {
                LogUtils.debug(TAG, "invite someone to mic room success");

                // Success and failure share what 1. Only arg1 tells them apart: 0 on success, the
                // error code on failure.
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

    public void revokeMicRoomInvite(long receiverUid, int roomId) {
        // A revoke reports on the same what 1 as an invite, so onInviteResult cannot tell the two
        // apart.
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

    /**
     * The invite of the room's pages: type is the list the user was picked from (1 friends, 3
     * danmu, 4 gifts, 5 the mic, 7 admins, 9 recent contacts). The user counts as invited in this
     * room, and the invite goes out through inviteToMicRoom.
     */
    public void inviteToMicRoom(int type, String receiverUid, int roomId) {
        // A receiverUid that is not a number throws NumberFormatException here, so nothing is
        // added and no request is sent. Otherwise the user stays in the set even if the invite
        // fails.
        invitedUsers.add(Long.valueOf(receiverUid));
        inviteToMicRoom(Long.parseLong(receiverUid), roomId);
    }

    /**
     * 同意一条上麦申请; the result comes back as what 4, with the apply id on success.
     */
    public void acceptMicApply(String applyId, int roomId) {
        Map<String, Object> params = new HashMap<>();
        params.put("applyId", applyId);
        params.put("roomId", roomId);
        ImRequest.post("/api/mic/room/apply/accept.htm", params, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                // code starts at 1, so a body that cannot be parsed is reported as a failure.
                int code = 1;
                String desc;
                try {
                    JSONObject json = new JSONObject(response);
                    code = json.optInt("code", 1);
                    JSONObject data = json.optJSONObject("data");
                    // For example, {"code":0,"data":{"applyId":"42"}} gives (0, "42"),
                    // {"code":3,"message":"full"} gives (3, "full"), and code 0 with no data gives
                    // (0, "").
                    desc = code == 0 ? (data != null ? data.optString("applyId") : "") : json.optString("message");
                } catch (Exception e) {
                    // When the body is not JSON, the raw text becomes the message and code stays
                    // 1.
                    desc = response;
                }
                // arg2 is always 0, and only arg1 and obj reach onApplyResult.
                handler.obtainMessage(4, code, 0, desc).sendToTarget();
            }

            @Override
            public void onFailure(String error) {
                // A failure goes through the same parsing. A null error becomes code 1 with an
                // empty message, and a plain error string becomes code 1 with that string as the
                // message.
                onResponse(error == null ? "{\"code\":1}" : error);
            }
        });
    }

    /**
     * 在这个房间里已经邀请过的用户
     */
    public Set<Long> getInvitedUsers() {
        // The live set is returned, so a caller sees later adds and clears.
        return invitedUsers;
    }

    public void setCallback(ImClientCallback callback) {
        this.callback = callback;
    }

    /**
     * A value of 0 or below makes dispatchMessages drop all room content messages. Another room
     * forgets who was invited.
     */
    public void setRoomId(long roomId) {

        // Setting the same id keeps the set. For example, setRoomId(7) twice keeps the invited
        // users, while setRoomId(8) afterwards clears them.
        if (this.roomId != roomId) {
            invitedUsers.clear();
        }
        this.roomId = roomId;
    }

}
