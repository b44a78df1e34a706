package tv.miroro.record.ui.onlinelive;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.json.JSONObject;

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
import tv.miroro.record.utils.UserManager;
import tv.miroro.zues.toolkit.richtext.MessageSegment;
import tv.miroro.zues.toolkit.richtext.SegmentParser;
import tv.miroro.zues.toolkit.span.SpanItem;

/**
 * 连麦房间的IM收发：发出邀请/同意申请，把收到的IM消息分成聊天、分享邀请和上麦申请，
 * 在主线程交给回调
 */
public class InviteSender {

    public interface MicRoomImCallback {
        /**
         * error大于0为失败，desc为错误信息；否则desc为邀请id
         */
        void onInviteResult(int error, String desc);

        /**
         * error大于0为失败，desc为错误信息；否则desc为申请id
         */
        void onApplyResult(int error, String desc);

        void onDanmus(List<DanmuItem> danmus);

        void onShareMessages(List<ImUserShareChatMessage> messages);

        void onMicApplies(List<ImMicRoomApplyNotifyMessage> applies);
    }

    private static final int MSG_INVITE_RESULT = 1;
    private static final int MSG_APPLY_RESULT = 2;
    private static final int MSG_DANMUS = 3;
    private static final int MSG_SHARES = 4;
    private static final int MSG_APPLIES = 5;

    private static InviteSender instance = new InviteSender();

    private MicRoomImCallback callback;
    private long roomId;
    private final Set<Long> invitedUsers = new HashSet<>();

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (callback == null) {
                return;
            }
            switch (msg.what) {
                case MSG_INVITE_RESULT:
                    callback.onInviteResult(msg.arg1, (String) msg.obj);
                    break;
                case MSG_APPLY_RESULT:
                    callback.onApplyResult(msg.arg1, (String) msg.obj);
                    break;
                case MSG_DANMUS:
                    callback.onDanmus((List<DanmuItem>) msg.obj);
                    break;
                case MSG_SHARES:
                    callback.onShareMessages((List<ImUserShareChatMessage>) msg.obj);
                    break;
                case MSG_APPLIES:
                    callback.onMicApplies((List<ImMicRoomApplyNotifyMessage>) msg.obj);
                    break;
            }
        }
    };

    public static InviteSender getInstance() {
        return instance;
    }

    private InviteSender() {
    }

    public void setCallback(MicRoomImCallback callback) {
        this.callback = callback;
    }

    /**
     * 只下发这个房间的内容消息，0表示不在房间里
     */
    public void setRoomId(long roomId) {
        if (this.roomId != roomId) {
            invitedUsers.clear();
        }
        this.roomId = roomId;
    }

    /**
     * 在这个房间里已经邀请过的用户
     */
    public Set<Long> getInvitedUsers() {
        return invitedUsers;
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        callback = null;
        roomId = 0;
        invitedUsers.clear();
    }

    /**
     * 向某个用户发一条连麦动作（type: 1好友邀请，5上麦邀请，7管理员邀请，9最近联系人邀请）
     */
    public void sendMicAction(int type, String uid, int roomId) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", type);
        params.put("roomId", roomId);
        params.put("targetKey", uid);
        invitedUsers.add(Long.valueOf(uid));
        ImRequest.post("/api/mic/room/invite.htm", params, new ResultCallback(MSG_INVITE_RESULT, "inviteId"));
    }

    /**
     * 同意一条上麦申请
     */
    public void sendMicApplyResult(String applyId, int roomId) {
        Map<String, Object> params = new HashMap<>();
        params.put("applyId", applyId);
        params.put("roomId", roomId);
        ImRequest.post("/api/mic/room/apply/accept.htm", params, new ResultCallback(MSG_APPLY_RESULT, "applyId"));
    }

    /**
     * 分拣IM消息：本房间的内容和礼物消息转成弹幕，发给自己的连麦分享（导航类型6）交给分享回调，
     * 自己是房主时本房间的上麦申请交给申请回调
     */
    public void onImMessages(long ownerUid, List<ImMessage> messages) {
        if (messages == null || messages.isEmpty()) {
            return;
        }
        long uid = UserManager.getInstance().getUserId();
        List<DanmuItem> danmus = new ArrayList<>();
        List<ImUserShareChatMessage> shares = new ArrayList<>();
        List<ImMicRoomApplyNotifyMessage> applies = new ArrayList<>();
        for (ImMessage msg : messages) {
            if (msg instanceof ImUserShareChatMessage) {
                ImUserShareChatMessage share = (ImUserShareChatMessage) msg;
                NavItem nav = share.getNavItem();
                if (nav != null && nav.getType() == 6 && share.getUser().getUid() != uid && share.getToUid() == uid) {
                    shares.add(share);
                }
            } else if (msg instanceof ImMicRoomApplyNotifyMessage) {
                ImMicRoomApplyNotifyMessage apply = (ImMicRoomApplyNotifyMessage) msg;
                if (ownerUid == uid && roomId > 0 && apply.getMicId() == roomId) {
                    applies.add(apply);
                }
            } else if (msg instanceof ImMicRoomContentMessage) {
                ImMicRoomContentMessage content = (ImMicRoomContentMessage) msg;
                if (roomId > 0 && content.getRoom().getRoomId() == roomId) {
                    DanmuItem item = new DanmuItem();
                    item.type = -3;
                    item.code = 7;
                    StringBuilder text = new StringBuilder();
                    ArrayList<MessageSegment> segments = SegmentParser.parse(content.getContent());
                    if (segments != null) {
                        for (MessageSegment segment : segments) {
                            text.append(segment.text);
                        }
                    }
                    item.text = text.toString();
                    danmus.add(item);
                }
            } else if (msg instanceof ImMicRoomGiftMessage) {
                ImMicRoomGiftMessage gift = (ImMicRoomGiftMessage) msg;
                DanmuItem item = new DanmuItem();
                item.type = -2;
                item.uid = gift.getFromUser().getUid();
                item.userName = gift.getFromUser().getNickname();
                item.nameSpans = new ArrayList<>();
                item.nameSpans.add(textSpan(item.userName));
                item.contentSpans = new ArrayList<>();
                item.contentSpans.add(textSpan("→ "));
                item.contentSpans.add(textSpan(gift.getToUser().getNickname()));
                item.contentSpans.add(textSpan(" " + gift.getGift().getName() + " x" + gift.getCombo()));
                SpanItem icon = new SpanItem();
                icon.type = 2;
                icon.url = gift.getGift().getIcon();
                item.contentSpans.add(icon);
                danmus.add(item);
            }
        }
        post(MSG_SHARES, shares);
        post(MSG_APPLIES, applies);
        post(MSG_DANMUS, danmus);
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
            handler.obtainMessage(what, code, 0, desc).sendToTarget();
        }

        @Override
        public void onFailure(String error) {
            onResponse(error == null ? "{\"code\":1}" : error);
        }
    }
}
