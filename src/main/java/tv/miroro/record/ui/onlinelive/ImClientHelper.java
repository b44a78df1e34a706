package tv.miroro.record.ui.onlinelive;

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

import tv.miroro.im.client.http.ImRequest;
import tv.miroro.im.client.http.ResponseCallback;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.category.chat.ImUserShareChatMessage;
import tv.miroro.im.client.message.category.mic.ImMicRoomGiftMessage;
import tv.miroro.im.client.message.category.mic.apply.ImMicRoomApplyNotifyMessage;
import tv.miroro.im.client.message.category.mic.content.ImMicRoomContentMessage;
import tv.miroro.im.client.nav.NavItem;
import tv.miroro.record.datastruct.DanmuItem;
import tv.miroro.record.utils.LogUtils;
import tv.miroro.record.utils.ShaPreUtil;
import tv.miroro.record.utils.SoundPlayer;
import tv.miroro.zues.toolkit.richtext.MessageSegment;
import tv.miroro.zues.toolkit.richtext.SegmentParser;
import tv.miroro.zues.toolkit.span.SpanItem;

/**
 * im 辅助类: the mic room's IM. Sends mic invites and apply answers, and sorts the IM messages into
 * the room's danmus, the mic shares addressed to the user and, for the room owner, mic applies;
 * every result reaches the callback on the main thread.
 */

public class ImClientHelper {

    private static final String TAG = "ImClientHelper";

    private ImClientCallback callback;

    /**
     * Eagerly created singleton. Its handler runs on the main Looper, so every callback runs on
     * the main thread.
     */
    private static ImClientHelper instance = new ImClientHelper();

    private long roomId;

    private final Set<Long> invitedUsers = new HashSet<>();

    public static ImClientHelper getInstance() {

        return instance;
    }

    public interface ImClientCallback {

        /**
         * error大于0为失败，message为错误信息；否则message为邀请id
         */
        void onInviteResult(int code, String message);

        /**
         * error大于0为失败，message为错误信息；否则message为申请id
         */
        void onApplyResult(int code, String message);

        void onMessages(List<DanmuItem> messages);

        void onShareMessages(List<ImUserShareChatMessage> messages);

        void onMicApplies(List<ImMicRoomApplyNotifyMessage> applies);
    }


    /**
     * Holds the helper weakly. The what codes are 1 for an invite result, 2 for danmus, 3 for
     * share messages, 4 for an apply result and 5 for mic applies.
     */
    private static class MessageHandler extends Handler {

        private WeakReference<ImClientHelper> helperRef;

        public MessageHandler(ImClientHelper helper) {
            super(Looper.getMainLooper());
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
                        // The sound plays even when no callback is set.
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

    private MessageHandler handler = new MessageHandler(this);

    private ImClientHelper() {
    }

    public void release() {

        LogUtils.debug(TAG, "release() <----");

        // Drops queued results so none reach a callback set later. The singleton stays usable once
        // setCallback is called again.
        handler.removeCallbacksAndMessages(null);
        callback = null;
        roomId = 0;
        invitedUsers.clear();
    }

    /**
     * 分拣IM消息：本房间的内容和礼物消息转成弹幕，发给自己的连麦分享（导航类型6）交给分享回调，
     * 自己是房主（ownerUid）时本房间的上麦申请交给申请回调
     */
    public void dispatchMessages(long ownerUid, List<ImMessage> messages) {

        // Null or empty input posts nothing.
        if (messages == null || messages.size() == 0) {
            return;
        }

        long uid = ShaPreUtil.getInstance().getUidAsLong();

        // Fresh lists are made on each call; they are handed to the handler and not reused.
        List<ImUserShareChatMessage> shareMessages = new ArrayList<>();
        List<DanmuItem> chatMessages = new ArrayList<>();
        List<ImMicRoomApplyNotifyMessage> applies = new ArrayList<>();

        for (ImMessage msg : messages) {

            if (msg instanceof ImUserShareChatMessage) {
                // The message is kept only with a nav item of type 6, a sender other than the
                // current user, and the current user as addressee.
                ImUserShareChatMessage shareMessage = (ImUserShareChatMessage) msg;
                NavItem navItem = shareMessage.getNavItem();
                if (navItem != null && uid != shareMessage.getUser().getUid() && uid == shareMessage.getToUid()) {
                    if (6 == navItem.getType()) {
                        shareMessages.add(shareMessage);
                    }
                }
            } else if (msg instanceof ImMicRoomApplyNotifyMessage) {
                ImMicRoomApplyNotifyMessage apply = (ImMicRoomApplyNotifyMessage) msg;
                if (ownerUid == uid && roomId > 0 && apply.getMicId() == roomId) {
                    applies.add(apply);
                }
            } else if (msg instanceof ImMicRoomGiftMessage) {

                ImMicRoomGiftMessage giftMessage = (ImMicRoomGiftMessage) msg;
                DanmuItem item = new DanmuItem();
                item.type = -2;
                item.uid = giftMessage.getFromUser().getUid();
                item.userName = giftMessage.getFromUser().getNickname();
                item.nameSpans = new ArrayList<>();
                item.nameSpans.add(textSpan(item.userName));
                item.contentSpans = new ArrayList<>();
                item.contentSpans.add(textSpan("→ "));
                item.contentSpans.add(textSpan(giftMessage.getToUser().getNickname()));
                item.contentSpans.add(textSpan(" " + giftMessage.getGift().getName() + " x" + giftMessage.getCombo()));
                SpanItem icon = new SpanItem();
                icon.type = 2;
                icon.url = giftMessage.getGift().getIcon();
                item.contentSpans.add(icon);
                chatMessages.add(item);
            } else if (msg instanceof ImMicRoomContentMessage) {

                // With roomId 0 or unset, every content message is dropped.
                ImMicRoomContentMessage cm = (ImMicRoomContentMessage) msg;

                //收到信息后，判断房间roomId是否一致，只有一致的信息才下发
                if (roomId > 0 && cm.getRoom().getRoomId() == roomId) {
                    ArrayList<MessageSegment> spannables = SegmentParser.parse(cm.getContent());
                    DanmuItem chatMessage = new DanmuItem();
                    chatMessage.type = -3;
                    chatMessage.code = 7;
                    StringBuffer content = new StringBuffer();
                    if (spannables != null) {
                        for (MessageSegment spannable : spannables) {
                            content.append(spannable.text);
                        }
                    }
                    chatMessage.text = content.toString();
                    chatMessages.add(chatMessage);
                }
            }
        }

        // Share messages are posted before the others, so for one batch onShareMessages runs
        // first.
        post(3, shareMessages);
        post(5, applies);
        post(2, chatMessages);
    }

    private static SpanItem textSpan(String text) {
        SpanItem span = new SpanItem();
        span.type = -1;
        span.text = text == null ? "" : text;
        return span;
    }

    private void post(int what, List<?> list) {
        if (!list.isEmpty()) {
            handler.obtainMessage(what, list).sendToTarget();
        }
    }

    /**
     * 向某个用户发一条连麦动作（type: 1好友邀请，5上麦邀请，7管理员邀请，9最近联系人邀请）。
     * The result is relayed through the handler as what 1, with the invite id on success.
     */
    public void inviteToMicRoom(int type, String receiverUid, int roomId) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", type);
        params.put("roomId", roomId);
        params.put("targetKey", receiverUid);
        invitedUsers.add(Long.valueOf(receiverUid));
        ImRequest.post("/api/mic/room/invite.htm", params, new ResultCallback(1, "inviteId"));
    }

    /**
     * 同意一条上麦申请; the result comes back as what 4, with the apply id on success.
     */
    public void acceptMicApply(String applyId, int roomId) {
        Map<String, Object> params = new HashMap<>();
        params.put("applyId", applyId);
        params.put("roomId", roomId);
        ImRequest.post("/api/mic/room/apply/accept.htm", params, new ResultCallback(4, "applyId"));
    }

    /**
     * 在这个房间里已经邀请过的用户
     */
    public Set<Long> getInvitedUsers() {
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

        if (this.roomId != roomId) {
            invitedUsers.clear();
        }
        this.roomId = roomId;
    }

    /**
     * 成功时把返回data里idKey的值（没有时为空串）当作desc，失败时为错误码和信息；
     * 没有回包（网络错误）时错误码为1
     */
    private class ResultCallback implements ResponseCallback {
        private final int what;
        private final String idKey;

        ResultCallback(int what, String idKey) {
            this.what = what;
            this.idKey = idKey;
        }

        @Override
        public void onResponse(String response) {
            int code = 1;
            String desc = null;
            try {
                JSONObject json = new JSONObject(response);
                code = json.optInt("code", 1);
                JSONObject data = json.optJSONObject("data");
                desc = code == 0 ? (data != null ? data.optString(idKey) : "") : json.optString("message");
            } catch (Exception e) {
                desc = response;
            }
            if (code != 0) {
                LogUtils.error(TAG, "mic room request failed, code=" + code + " error=" + desc);
            }
            handler.obtainMessage(what, code, 0, desc).sendToTarget();
        }

        @Override
        public void onFailure(String error) {
            onResponse(error == null ? "{\"code\":1}" : error);
        }
    }

}
