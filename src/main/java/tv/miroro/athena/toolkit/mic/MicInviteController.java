/*
 * Collects incoming mic-invite chat messages for the current game into one shared list and drives
 * the invite UI for the activity given to init. addInvite filters each message by body type,
 * sender and game, stamps it with a local id, keeps at most one invite per sender and caps the
 * list, newest first, then shows the invite dialog or posts a bus event. joinMic asks the server
 * to accept an invite; on success the mic room is opened, that invite is dropped and a two-minute
 * timer is armed. When that timer fires, it clears the remaining invites if recording is active.
 * release undoes init, after which methods guarded by isActivityGone do nothing.
 */
package tv.miroro.athena.toolkit.mic;

import android.annotation.SuppressLint;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import io.reactivex.disposables.Disposable;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

import tv.miroro.athena.R;
import tv.miroro.athena.model.event.IMMessageEvent;
import tv.miroro.athena.model.im.KasImMessage;
import tv.miroro.athena.model.im.KasImUser;
import tv.miroro.athena.model.messagebody.ShareMessageBody;
import tv.miroro.athena.ui.dialog.IMMicInviteDialog;
import tv.miroro.basis.router.Router;
import tv.miroro.basis.router.facade.business.Record;
import tv.miroro.basis.router.facade.listener.Callback;
import tv.miroro.zues.toolkit.rx.RxExecutor;
import com.hwangjr.rxbus.thread.EventThread;
import tv.miroro.im.client.nav.NavItem;
import tv.miroro.im.core.ChatManager;
import tv.miroro.im.core.utils.ImApi;
import tv.miroro.nike.CSFeedbackMgr;
import tv.miroro.zues.bus.RxBusHelper;
import tv.miroro.zues.utils.AppUtils;
import tv.miroro.zues.utils.T;
import tv.miroro.zues.utils.Utils;

public class MicInviteController {

    /**
     * Mic game id that matches every game, bypassing the comparison with gameId.
     */
    private static final String anyGameId = "-1";
    /**
     * Delay, in minutes, before the post-join timer checks whether recording is active.
     */
    private static final long inviteTimeoutMinutes = 2L;

    /**
     * Upper bound on stored invites; once reached, the oldest (last) entry is evicted to make
     * room.
     */
    private static final int maxInviteCount = 50;

    /**
     * The singleton holds an activity reference in a static field, so release must run to drop it.
     */
    @SuppressLint("StaticFieldLeak")
    private static final MicInviteController instance = new MicInviteController();

    public static MicInviteController getInstance() {
        return instance;
    }

    private FragmentActivity activity;
    private String gameId = "";

    /**
     * Ordered newest first, holding at most one message per sender id.
     */
    private final LinkedList<KasImMessage> inviteMessages = new LinkedList<>();
    /**
     * Local id source: the first accepted invite gets 1, the next 2, and so on, overwriting any id
     * the message carried.
     */
    private final AtomicLong messageIdGenerator = new AtomicLong();

    private Disposable timeoutDisposable;

    /**
     * While zero, a new invite opens the dialog; any other value makes showInviteDialog post a bus
     * event instead. Adjusted only through addInviteCount.
     */
    private int inviteCount;

    /**
     * Must run before addInvite, which ignores everything while no live activity is set; with the
     * default empty gameId only any-game invites would pass.
     */
    public void init(FragmentActivity activity, String gameId) {
        this.activity = activity;
        this.gameId = gameId;
    }

    /**
     * Clears the IM callback, any pending timeout, the invite list and the activity reference.
     */
    public void release(FragmentActivity activity) {
        ImApi.setCallback((Callback) null);
        cancelTimeout();
        inviteMessages.clear();
        this.activity = null;
    }

    public void addInvite(KasImMessage message) {
        if (isActivityGone() || message == null) {
            return;
        }

        if (!(message.mMessageBody instanceof ShareMessageBody)) {
            return;
        }

        NavItem item = ((ShareMessageBody) message.mMessageBody).mItem;
        if (item == null) {
            return;
        }

        KasImUser from = message.mFrom;
        if (from == null || Utils.isEmpty(from.mId)) {
            return;
        }

        // Example: with gameId "5", a mic game id of "5" or "-1" passes, while "" or "7" is
        // dropped.
        if (!anyGameId.equals(item.getMicGameId())) {
            if (Utils.isEmpty(item.getMicGameId()) || !item.getMicGameId().equals(gameId)) {
                return;
            }
        }

        CSFeedbackMgr.getInstance().trackEvent("61");

        // Ids are assigned only to messages that survived every filter.
        message.mMsgId = messageIdGenerator.addAndGet(1);

        Iterator<KasImMessage> iterator = inviteMessages.iterator();
        //去除重复邀请
        while (iterator.hasNext()) {
            KasImMessage msg = iterator.next();
            KasImUser user = msg.mFrom;
            // Stored messages always have a sender, since addInvite rejects those without one.
            if (from.mId.equals(user.mId)) {
                iterator.remove();
            }
        }

        // Example: with 50 stored and a new sender, the 50th is removed and the new one added in
        // front, so the size stays 50.
        if (inviteMessages.size() >= maxInviteCount) {
            inviteMessages.removeLast();
            inviteMessages.addFirst(message);
        } else {
            inviteMessages.addFirst(message);
        }

        showInviteDialog();
    }

    /**
     * Returns the live list, not a copy, so callers see and affect the same invites.
     */
    public List<KasImMessage> getInvites() {
        return inviteMessages;
    }

    public void addInviteCount(int add) {
        this.inviteCount += add;
    }

    /**
     * Differs from dismissInvites only in the tracked event code.
     */
    public void clearInvites() {
        inviteMessages.clear();
        CSFeedbackMgr.getInstance().trackEvent("66");
    }

    public void dismissInvites() {
        inviteMessages.clear();
        CSFeedbackMgr.getInstance().trackEvent("67");
    }

    /**
     * Requires msg.mFrom to be non-null; does nothing when no Record service is registered.
     */
    public void openSenderRecord(KasImMessage msg) {
        if (isActivityGone()) {
            return;
        }
        CSFeedbackMgr.report("1003", "1003", "116");
        Record record = Router.getInstance().getService(Record.class);
        if (record != null) {
            record.openRecord(activity, msg.mFrom.mId);
        }
    }

    /**
     * Assumes the message holds a ShareMessageBody with a non-null item, which holds for invites
     * stored by addInvite.
     */
    public void joinMic(KasImMessage msg) {
        if (msg == null) {
            return;
        }
        CSFeedbackMgr.getInstance().trackEvent("62");
        NavItem item = ((ShareMessageBody) msg.mMessageBody).mItem;
        ImApi.acceptMicInvite(item.getTargetKey(), item.getMc(), new Callback<JSONObject>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(JSONObject data) {
                // A null response is routed through onFailure with code -1, so the user gets the
                // generic or offline message.
                if (data == null) {
                    onFailure(-1, "", null);
                } else {
                    int code = data.optInt("code", -1);
                    String message = data.optString("message", "");
                    JSONObject body = data.optJSONObject("data");
                    // Success requires code 0 and a data object; the mc field carries the token
                    // for the mic room.
                    if (code == 0 && body != null) {
                        CSFeedbackMgr.getInstance().trackEvent("63");
                        String micRoomId = body.optString("micRoomId", "");
                        String token = body.optString("mc", "");
                        String targetKey = body.optString("targetKey", "");
                        handleJoinSuccess(msg, micRoomId, token, targetKey);
                    } else {
                        onFailure(code, message, null);
                    }
                }
            }

            @Override
            public void onFailure(int code, String message, @Nullable Throwable throwable) {
                CSFeedbackMgr.getInstance().trackEvent("64");
                if (!isActivityGone()) {
                    String errorMsg;
                    // Offline takes priority; otherwise the server message is shown, falling back
                    // to the generic join-failure text when it is empty.
                    if (!AppUtils.isNetworkAvailable()) {
                        errorMsg = Utils.getContext().getString(R.string.im_s_no_available_network);
                    } else {
                        if (Utils.isEmpty(message)) {
                            errorMsg = Utils.getContext().getString(R.string.im_mic_invite_join_fail);
                        } else {
                            errorMsg = message;
                        }
                    }
                    T.show(activity, errorMsg);
                }
            }
        });
    }

    /**
     * The dialog opens only when inviteCount is zero and invites exist; otherwise an
     * IMMessageEvent of type 10 is posted.
     */
    private void showInviteDialog() {
        if (!isActivityGone()) {
            if (inviteCount == 0 && inviteMessages.size() > 0) {
                new IMMicInviteDialog().show(activity.getSupportFragmentManager(), "micinviteList");
            } else {
                RxBusHelper.post(new IMMessageEvent(10, null));
            }
        }
    }

    /**
     * Order matters: open the room, remove the accepted invite, refresh the UI, then replace any
     * older timer before possibly arming a new one.
     */
    private void handleJoinSuccess(KasImMessage msg, String micRoomId, String token, String targetKey) {
        ChatManager.getImBridge().openMicRoom(activity, targetKey, token, micRoomId);
        inviteMessages.remove(msg);
        showInviteDialog();
        cancelTimeout();

        // Armed only while invites remain; after two minutes, with the activity alive and Record
        // reporting recording, the rest are cleared and the UI refreshed.
        if (inviteMessages.size() > 0) {
            timeoutDisposable = RxExecutor.postDelayed(null, EventThread.MAIN_THREAD, inviteTimeoutMinutes, TimeUnit.MINUTES, new Runnable() {
                @Override
                public void run() {
                    if (isActivityGone()) {
                        return;
                    }
                    Record record = Router.getInstance().getService(Record.class);
                    boolean isRecording = record != null && record.isRecording();
                    if (isRecording) {
                        inviteMessages.clear();
                        showInviteDialog();
                    }
                }
            });
        }
    }

    /**
     * Disposes and clears the handle, so repeated calls are no-ops.
     */
    private void cancelTimeout() {
        if (timeoutDisposable != null) {
            timeoutDisposable.dispose();
            timeoutDisposable = null;
        }
    }

    private boolean isActivityGone() {
        return activity == null || activity.isFinishing();
    }
}
