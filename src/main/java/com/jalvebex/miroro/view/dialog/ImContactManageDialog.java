/*
 * Menu for a one-to-one chat that opens the contact's profile or clears the conversation history.
 * The contact's uid and display name come in through the arguments, and bindData shows the name.
 * The profile row opens a UserProfileDialog on the host's fragment manager. The clear row asks for
 * confirmation before deleting the stored messages and the session, then posts a bus event.
 */
package com.jalvebex.miroro.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.base.bus.BusProvider;
import com.jalvebex.miroro.base.bus.events.MessageEvent;
import com.jalvebex.miroro.constants.MyUserInfo;
import com.jalvebex.miroro.database.DBManager_Chat;
import com.jalvebex.miroro.im.controller.ChatSessionManager;
import com.jalvebex.miroro.login.LoginManager;
import com.jalvebex.miroro.view.base.BaseDialog;

public class ImContactManageDialog extends BaseDialog implements View.OnClickListener
{
    /**
     * The contact's uid also serves directly as the session id in deleteContactSession, whereas
     * the group menu derives its session id.
     */
    private String uid;
    private String name;

    private TextView nameView;

    public static ImContactManageDialog newInstance(String uid, String name)
    {
        ImContactManageDialog dialog = new ImContactManageDialog();
        Bundle bundle = new Bundle();
        bundle.putString("uid", uid);
        bundle.putString("name", name);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        uid = bundle.getString("uid");
        name = bundle.getString("name");
    }

    @Override
    public Dialog onCreateDialog(Context context)
    {
        Dialog dialog = new Dialog(context, R.style.alert_dialog);
        dialog.setContentView(R.layout.im_dialog_contact_manage);
        dialog.getWindow().setWindowAnimations(R.style.alert_dialog_animation);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.powindow_circle_bg);
        dialog.setCanceledOnTouchOutside(true);
        nameView = (TextView) dialog.findViewById(R.id.tv_name);
        dialog.findViewById(R.id.rl_detail).setOnClickListener(this);
        dialog.findViewById(R.id.rl_clear).setOnClickListener(this);
        return dialog;
    }

    @Override
    public void bindData(Dialog dialog)
    {
        nameView.setText(name);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.rl_detail:
                // 用户资料
                openProfile();
                // The profile dialog is already shown when this menu dismisses itself.
                dismiss();
                break;
            case R.id.rl_clear:
                // Delete Contact Session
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
                                // Confirming closes the alert and this menu after the deletion;
                                // cancelling closes only the alert.
                                sweetAlertDialog.dismissWithAnimation();
                                deleteContactSession();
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
     * Casting mContext needs a FragmentActivity host; the viewer's uid is passed as null when no
     * user is logged in, and 2 is passed through unchanged as the first argument.
     */
    private void openProfile()
    {
        MyUserInfo userInfo = LoginManager.getInstance().getUserInfo();
        String fromeID = userInfo != null ? String.valueOf(userInfo.uid) : null;
        UserProfileDialog.newInstance(2, uid, fromeID)
                .show(((FragmentActivity) mContext).getSupportFragmentManager(), "userprofile");
    }

    /**
     * Deletes messages keyed by the current user's uid (null when logged out) and the contact uid,
     * then the session under the contact uid, then posts event code 34 with that uid.
     */
    private void deleteContactSession()
    {
        MyUserInfo userInfo = LoginManager.getInstance().getUserInfo();
        String fromeID = userInfo != null ? String.valueOf(userInfo.uid) : null;
        DBManager_Chat.getInstance().deleteMessages(fromeID, uid);
        ChatSessionManager.getInstance().deleteSession(uid);
        BusProvider.post(new MessageEvent(34, uid));
    }
}
