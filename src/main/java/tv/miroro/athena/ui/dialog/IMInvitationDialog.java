/*
 * Lists the pending share messages held by the chat session manager as invitations, letting the
 * user join one, open the sender's profile, or reject them all. The list is reloaded from the
 * manager when the view is created and whenever a bus message event of type 8 arrives. An event of
 * type 9, or an empty list, closes the dialog. Bus registration in initView is paired with
 * unregistration in onDestroyView, which also clears the manager's invitation state and asks it to
 * show the next agree message.
 */
package tv.miroro.athena.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.athena.ChatSessionManager;
import tv.miroro.athena.R;
import tv.miroro.athena.model.event.IMMessageEvent;
import tv.miroro.athena.model.im.KasImContact;
import tv.miroro.athena.model.im.KasImMessage;
import tv.miroro.athena.model.messagebody.ShareMessageBody;
import tv.miroro.athena.ui.adapter.invite.IMInvitationAdapter;
import tv.miroro.athena.ui.base.IMBaseDialog;
import tv.miroro.athena.utils.IMActivities;
import tv.miroro.athena.toolkit.http.HttpClient;
import tv.miroro.basis.router.Router;
import tv.miroro.basis.router.facade.business.Record;
import com.hwangjr.rxbus.annotation.Subscribe;
import tv.miroro.im.client.nav.NavItem;
import tv.miroro.nike.CSFeedbackMgr;
import tv.miroro.zues.bus.RxBusHelper;
import tv.miroro.zues.utils.AppUtils;
import tv.miroro.zues.utils.T;
import tv.miroro.zues.utils.Utils;
import tv.miroro.zues.widget.adapterview.recyclerview.layoutmanager.WrapContentGridLayoutManager;

/**
 * 连麦邀请弹窗
 */

public class IMInvitationDialog extends IMBaseDialog implements View.OnClickListener {

    private TextView rejectView;
    private final List<KasImMessage> messages = new ArrayList<>();
    private IMInvitationAdapter adapter;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Outside taps do not cancel, so the dialog closes only through a join, a reject, an event
        // or an empty list.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public View initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.im_dialog_invitation, container, false);
        rejectView = (TextView) view.findViewById(R.id.tv_reject_invite);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        // The list height is capped at the screen height minus 90dp top and bottom; e.g. a 1920px
        // screen at 3x density gives 1920 - 540 = 1380px.
        int maxHeight = AppUtils.getScreenSize(context).y - AppUtils.dp2px(context, 90f) * 2;
        recyclerView.setLayoutManager(new WrapContentGridLayoutManager(context, 1, maxHeight));
        // A click on the join button joins or opens the room; any other click in the row opens the
        // sender's profile.
        adapter = new IMInvitationAdapter(messages, (view1, message) -> {
            if (view1.getId() == R.id.tv_join) {
                handleMessageClick(message);
            } else {
                openUserProfile(message);
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        rejectView.setOnClickListener(this);

        RxBusHelper.register(this);

        return view;
    }

    @Override
    public void onViewCreated(View rootView) {
        refreshMessages();
    }

    @Override
    public void onDestroyView() {
        RxBusHelper.unregister(this);
        ChatSessionManager.getInstance().clearInvitationState();
        ChatSessionManager.getInstance().showNextAgreeMessage();
        super.onDestroyView();
    }

    @Subscribe
    public void onMessageEvent(IMMessageEvent event) {
        // Events arriving after destruction are ignored.
        if (!isDestroyed()) {
            if (event.type == 8) {
                refreshMessages();
            } else if (event.type == 9) {
                dismiss();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_reject_invite) {
            CSFeedbackMgr.getInstance().report("43");
            rejectInvitations();
            dismiss();
        }
    }

    private void refreshMessages() {
        // The manager's list is copied into the adapter's own list, so that list changes only
        // here.
        List<KasImMessage> list = ChatSessionManager.getInstance().getShareMessages();
        messages.clear();
        messages.addAll(list);
        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }
        // Zero messages dismisses; one uses the single-invite reject text; more put the count into
        // the reject-all text, e.g. 3 invitations.
        int cnt = list.size();
        if (cnt == 0) {
            dismiss();
        } else if (cnt == 1) {
            rejectView.setText(R.string.im_mic_invite_ignored_single);
        } else {
            rejectView.setText(context.getString(R.string.im_mic_invite_ignored_all, cnt));
        }
    }

    private void handleMessageClick(KasImMessage message) {
        Record record = Router.services().get(Record.class);
        ShareMessageBody body = (ShareMessageBody) message.mMessageBody;
        NavItem item = body.mItem;
        // Type 6 stops any running record service before entering the room; 501 navigates; other
        // types show a prompt string.
        switch (item.getType()) {
            case 6:
                if (null != record) {
                    record.stop();
                }
                joinRoom(item);
                break;

            case 501:
                openRoom(item);
                break;

            default:
                // 未知
                T.show(context, R.string.im_str_getnewversion);
                break;
        }
    }

    private void joinRoom(NavItem item) {
        CSFeedbackMgr.getInstance().report("44");
        IMActivities.enterRoom(context, item);
        // After entering, the agree queue and share messages are cleared so they do not show
        // again.
        ChatSessionManager.getInstance().clearAgreeQueue();
        ChatSessionManager.getInstance().clearShareMessages();
        dismiss();
    }

    private void openRoom(NavItem item) {
        IMActivities.navigate(context, item, null);
        dismiss();
    }

    private void openUserProfile(KasImMessage message) {
        KasImContact from = (KasImContact) message.mFrom;
        ShareMessageBody body = (ShareMessageBody) message.mMessageBody;
        NavItem item = body.mItem;
        // Only type 6 invitations open a profile, and only when the record service is available.
        switch (item.getType()) {
            case 6:
                Record record = Router.services().get(Record.class);
                if (null != record) {
                    record.openProfile(context, from.mId);
                }
                break;

            default:
                break;
        }
    }

    private void rejectInvitations() {
        if (!Utils.isEmpty(messages)) {
            List<String> idList = new ArrayList<>();
            for (KasImMessage message : messages) {
                ShareMessageBody body = (ShareMessageBody) message.mMessageBody;
                NavItem item = body.mItem;
                // Only type 6 items are refused remotely, by their meta target key; nothing is
                // sent if none qualify.
                if (null != item && item.getType() == 6) {
                    idList.add(item.getMetaTargetKey());
                }
            }
            if (!Utils.isEmpty(idList)) {
                HttpClient.getInstance().refuseAllInvites(idList, null);
            }
        }
    }
}
