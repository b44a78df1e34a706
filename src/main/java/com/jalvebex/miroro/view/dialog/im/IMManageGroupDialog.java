/*
 * Offers three actions on one group: open its detail screen, open its invite screen, or clear its
 * stored and in-memory chat history after a confirmation prompt. The group arrives serialized in
 * the arguments under "group" and is read back in onCreate, so the dialog is built through
 * newInstance. The two navigation actions close the dialog right away. The clear action closes it
 * only once the prompt is confirmed.
 */
package com.jalvebex.miroro.view.dialog.im;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.base.bus.events.BusEvent;
import com.jalvebex.miroro.data.RoomInfo;
import com.jalvebex.miroro.database.ChatDatabaseManager;
import com.jalvebex.miroro.im.model.GroupInfo2;
import com.jalvebex.miroro.im.session.ChatSessionManager;
import com.jalvebex.miroro.login.LoginManager;
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.view.base.BaseDialog;

import tv.miroro.zues.bus.RxBusHelper;
import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * Group actions: open details, invite members, clear the chat history.
 */
public class IMManageGroupDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Read from the arguments in onCreate; onViewCreated and the click handlers assume it is
     * non-null.
     */
    private GroupInfo2 group;
    private TextView groupNameView;

    public static IMManageGroupDialog newInstance(GroupInfo2 group) {
        IMManageGroupDialog dialog = new IMManageGroupDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("group", group);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Because the group is read from the arguments rather than kept only in a field, it is
        // still there when the fragment is recreated.
        this.group = (GroupInfo2) bundle.getSerializable("group");
    }

    @Override
    public View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.im_dialog_group_profile, container, false);
        groupNameView = (TextView) rootView.findViewById(R.id.tv_group_name);
        rootView.findViewById(R.id.rl_detail).setOnClickListener(this);
        rootView.findViewById(R.id.rl_invite).setOnClickListener(this);
        rootView.findViewById(R.id.rl_clear).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onViewCreated(View rootView) {
        groupNameView.setText(group.name);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_detail:
                Navigator.openGroupDetail(context, group.id);
                dismiss();
                break;
            case R.id.rl_invite:
                Navigator.openGroupInvite(context, group.id);
                dismiss();
                break;
            case R.id.rl_clear:
                // Cancel only closes the prompt and leaves this dialog open. Confirm clears the
                // history and closes both.
                new SweetAlertDialog(context)
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismiss();
                            }
                        })
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismissWithAnimation();
                                clearChatHistory();
                                dismiss();
                            }
                        })
                        .setCancelText(context.getString(R.string.alert_dialog_cancel))
                        .setConfirmText(context.getString(R.string.alert_dialog_ok))
                        .setContentText(context.getString(R.string.clear_history_messages_hint))
                        .show();
            default:
                break;
        }
    }

    private void clearChatHistory() {
        RoomInfo u = LoginManager.getInstance().getUser();
        String dbName = null;
        if (u != null) {
            // The database name is the user's startTime as text, e.g. 1500 becomes "1500". With no
            // user logged in it stays null and is passed on as null.
            dbName = String.valueOf(u.startTime);
        }
        // Group sessions use the id from toGroupId. The contact dialog passes the raw uid
        // instead.
        String groupId = ChatSessionManager.toGroupId(group.id);
        // Drops the stored table first, then empties the in-memory session, then posts event 34
        // carrying the same group id for subscribers.
        ChatDatabaseManager.getInstance().dropMessageTable(dbName, groupId);
        ChatSessionManager.getInstance().clearConversationMessages(groupId);
        RxBusHelper.sendEvent(new BusEvent(34, groupId));
    }
}
