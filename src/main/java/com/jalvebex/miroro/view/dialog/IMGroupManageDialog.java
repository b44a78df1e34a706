/*
 * Small menu for a group chat that opens the group's details, invites contacts, or clears the
 * group's chat history. The group arrives serialized in the arguments, and bindData shows its
 * name. The navigation rows open the next screen and dismiss, while clearing asks for confirmation
 * first. Clearing deletes the group's stored messages and its session, then posts a bus event
 * carrying the session id.
 */
package com.jalvebex.miroro.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.base.bus.BusProvider;
import com.jalvebex.miroro.base.bus.events.MessageEvent;
import com.jalvebex.miroro.constants.MyUserInfo;
import com.jalvebex.miroro.database.DBManager_Chat;
import com.jalvebex.miroro.im.bean.KasImGroup;
import com.jalvebex.miroro.im.controller.ChatSessionManager;
import com.jalvebex.miroro.login.LoginManager;
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.view.base.BaseDialog;

public class IMGroupManageDialog extends BaseDialog implements View.OnClickListener
{
    private TextView groupNameView;

    /**
     * Restored from the "group" argument in onCreate; only its name and groupId are read here.
     */
    private KasImGroup group;


    public static IMGroupManageDialog newInstance(KasImGroup group)
    {
        IMGroupManageDialog dialog = new IMGroupManageDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("group", group);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        group = (KasImGroup) bundle.getSerializable("group");
    }

    @Override
    public Dialog onCreateDialog(Context context)
    {
        Dialog dialog = new Dialog(context, R.style.alert_dialog);
        dialog.setContentView(R.layout.im_dialog_group_profile);
        dialog.getWindow().setWindowAnimations(R.style.alert_dialog_animation);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.powindow_circle_bg);
        // A tap outside closes the menu without running any action.
        dialog.setCanceledOnTouchOutside(true);
        groupNameView = (TextView) dialog.findViewById(R.id.tv_group_name);
        dialog.findViewById(R.id.rl_detail).setOnClickListener(this);
        dialog.findViewById(R.id.rl_invite).setOnClickListener(this);
        dialog.findViewById(R.id.rl_clear).setOnClickListener(this);
        return dialog;
    }

    @Override
    public void bindData(Dialog dialog)
    {
        groupNameView.setText(group.name);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // The navigation rows dismiss right after starting the next screen, so the menu does
            // not stay over it.
            case R.id.rl_detail:
                // 群详情
                Navigator.openGroupDetail(mContext, group.groupId);
                dismiss();
                break;
            case R.id.rl_invite:
                // 邀请联系人
                Navigator.openGroupInvite(mContext, group.groupId);
                dismiss();
                break;
            case R.id.rl_clear:
                // Delete Group Session
                new SweetAlertDialog(mContext)
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener()
                        {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog)
                            {
                                sweetAlertDialog.dismiss();
                            }
                        })
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener()
                        {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog)
                            {
                                // Confirming closes both the alert and this menu after the
                                // deletion; cancelling closes only the alert, so the menu stays
                                // open.
                                sweetAlertDialog.dismissWithAnimation();
                                deleteGroupSession();
                                dismiss();
                            }
                        })
                        .setCancelText(mContext.getString(R.string.alert_dialog_cancel))
                        .setConfirmText(mContext.getString(R.string.alert_dialog_ok))
                        .setContentText(mContext.getString(R.string.clear_history_messages_hint))
                        .show();
                break;
        }
    }

    /**
     * The message delete is keyed by the logged-in user's uid, or null when no user is logged in,
     * and by a session id derived from the group id.
     */
    private void deleteGroupSession()
    {
        MyUserInfo userInfo = LoginManager.getInstance().getUserInfo();
        String uid = userInfo != null ? String.valueOf(userInfo.uid) : null;
        String sessionid = ChatSessionManager.getGroupSessionId(group.groupId);
        // Messages are removed from the database before the session entry.
        DBManager_Chat.getInstance().deleteMessages(uid, sessionid);
        ChatSessionManager.getInstance().deleteSession(sessionid);

        // Event code 34 is posted only after both deletions, with the session id as its payload.
        BusProvider.post(new MessageEvent(34, sessionid));
    }
}
