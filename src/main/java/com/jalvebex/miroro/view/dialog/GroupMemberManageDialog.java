/*
 * Shows the actions an owner or admin can take on one group member: make them admin, remove their
 * admin rights, or kick them out. newInstance packs the group id and member into the arguments,
 * and onCreate reads them back. onCreateDialog inflates the layout and wires the three rows to
 * onClick, then bindData picks which rows to show from the viewer's and the member's roles. Each
 * action checks the network, asks for confirmation where needed and calls ChatManager; on success
 * the callback updates the member and group, posts a bus event and dismisses the dialog.
 */
package com.jalvebex.miroro.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.base.bus.BusProvider;
import com.jalvebex.miroro.base.bus.events.MessageEvent;
import com.jalvebex.miroro.im.ChatManager;
import com.jalvebex.miroro.im.KasImCallback;
import com.jalvebex.miroro.im.bean.KasImGroup;
import com.jalvebex.miroro.im.bean.KasImGroupContact;
import com.jalvebex.miroro.im.utils.IMUtils;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.utils.T;
import com.jalvebex.miroro.view.activity.IMGroupDetailActivity;
import com.jalvebex.miroro.view.base.BaseDialog;

public class GroupMemberManageDialog extends BaseDialog implements View.OnClickListener
{
    private String mGroupId;
    /**
     * Member being acted on, restored from the arguments; setAdmin rewrites its role field in
     * place after a successful change.
     */
    private KasImGroupContact mUser;
    /**
     * Group fetched from the hosting activity in bindData; it is null until bindData runs, and the
     * success callbacks change it directly.
     */
    private KasImGroup mGroup;

    private TextView mNicknameText;
    private RelativeLayout mMakeAdminLayout;
    private RelativeLayout mRemoveAdminLayout;
    private RelativeLayout mKickOutLayout;

    /**
     * The keys "groupid" and "contact" must match the ones onCreate reads; the member goes in
     * through putSerializable.
     */
    public static GroupMemberManageDialog newInstance(String groupId, KasImGroupContact user)
    {
        GroupMemberManageDialog dialog = new GroupMemberManageDialog();
        Bundle bundle = new Bundle();
        bundle.putString("groupid", groupId);
        bundle.putSerializable("contact", user);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Values are read from the arguments rather than passed to a constructor, so they survive
        // the framework recreating the fragment.
        mGroupId = bundle.getString("groupid");
        mUser = (KasImGroupContact) bundle.getSerializable("contact");
    }

    @Override
    public Dialog onCreateDialog(Context context)
    {
        // The dialog is built on getActivity() rather than the passed context; the views are kept
        // in fields because bindData writes into them later.
        Dialog dialog = new Dialog(getActivity(), R.style.alert_dialog);
        dialog.setContentView(R.layout.im_dialog_manage_group_member);
        dialog.getWindow().setWindowAnimations(R.style.alert_dialog_animation);
        mNicknameText = (TextView) dialog.findViewById(R.id.tv_user_nickname);
        mMakeAdminLayout = (RelativeLayout) dialog.findViewById(R.id.rl_add_admin);
        mRemoveAdminLayout = (RelativeLayout) dialog.findViewById(R.id.rl_remove_admin);
        mKickOutLayout = (RelativeLayout) dialog.findViewById(R.id.rl_kick_out);
        mMakeAdminLayout.setOnClickListener(this);
        mRemoveAdminLayout.setOnClickListener(this);
        mKickOutLayout.setOnClickListener(this);
        return dialog;
    }

    @Override
    public void bindData(Dialog dialog)
    {
        // Depends on the views found in onCreateDialog, so it must run after that method; mUser
        // comes from onCreate.
        mNicknameText.setText(mUser.nickname);

        // This cast means the dialog only works inside IMGroupDetailActivity; any other host
        // throws ClassCastException here.
        mGroup = ((IMGroupDetailActivity) mContext).getGroup();
        boolean isOwner = IMUtils.isGroupOwner(mGroup);
        boolean isAdmin = IMUtils.isGroupAdmin(mGroup);
        // Role 2 is the value setAdmin writes on promotion, so it counts as admin here; any other
        // value, including the 3 written on demotion, counts as non-admin.
        boolean userIsAdmin = mUser.role == 2;
        // Rules for the rows: an admin member seen by the owner shows remove-admin and kick; an
        // admin member seen by anyone else shows nothing; a non-admin member seen by the owner or
        // an admin shows make-admin and kick; in every other case all rows are hidden. For
        // example, an admin viewing another admin sees no actions, and every branch sets all three
        // rows.
        if (userIsAdmin)
        {
            // 用户是管理员
            if (isOwner)
            {
                // 点击者是群主，显示取消管理员和踢出群聊
                mRemoveAdminLayout.setVisibility(View.VISIBLE);
                mMakeAdminLayout.setVisibility(View.GONE);
                mKickOutLayout.setVisibility(View.VISIBLE);
            } else
            {
                mRemoveAdminLayout.setVisibility(View.GONE);
                mMakeAdminLayout.setVisibility(View.GONE);
                mKickOutLayout.setVisibility(View.GONE);
            }
        } else
        {
            // 用户不是管理员
            if (isOwner || isAdmin)
            {
                mMakeAdminLayout.setVisibility(View.VISIBLE);
                mRemoveAdminLayout.setVisibility(View.GONE);
                mKickOutLayout.setVisibility(View.VISIBLE);
            } else
            {
                mRemoveAdminLayout.setVisibility(View.GONE);
                mMakeAdminLayout.setVisibility(View.GONE);
                mKickOutLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // Each action checks connectivity first; with no network only a toast appears and no
            // request is sent.
            case R.id.rl_add_admin:
                if (!KasUtil.isNetworkAvailable())
                    T.show(mContext, R.string.s_no_available_network);
                else
                    setAdmin(true);
                break;
            // Removing admin rights and kicking out both need confirmation, while making an admin
            // runs at once.
            case R.id.rl_remove_admin:
                if (!KasUtil.isNetworkAvailable())
                    T.show(mContext, R.string.s_no_available_network);
                else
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
                                    // setAdmin(false) runs only on confirm; cancel just closes the
                                    // alert and leaves this dialog open.
                                    sweetAlertDialog.dismissWithAnimation();
                                    setAdmin(false);
                                }
                            })
                            .setCancelText(mContext.getString(R.string.alert_dialog_cancel))
                            .setConfirmText(mContext.getString(R.string.alert_dialog_ok))
                            .setContentText(mContext.getString(R.string.im_group_remove_admin_confirm, mUser.nickname))
                            .show();
                break;
            case R.id.rl_kick_out:
                if (!KasUtil.isNetworkAvailable())
                    T.show(mContext, R.string.s_no_available_network);
                else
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
                                    sweetAlertDialog.dismissWithAnimation();
                                    kickOut();
                                }
                            })
                            .setCancelText(mContext.getString(R.string.alert_dialog_cancel))
                            .setConfirmText(mContext.getString(R.string.alert_dialog_ok))
                            .setContentText(mContext.getString(R.string.im_group_kick_out_confirm, mUser.nickname))
                            .show();
                break;
        }
    }

    /**
     * add=true promotes and add=false demotes, through one ChatManager call and one callback; the
     * add flag picks the role value, the group update and the messages.
     */
    private void setAdmin(final boolean add)
    {
        ChatManager.getInstance().setGroupAdmin(mGroupId, mUser.uid, add, new KasImCallback()
        {
            @Override
            public void onStart()
            {
                // Callbacks can arrive after the host activity is gone, and returning early keeps
                // them off its UI and context.
                if (isActivityDestroyed()) // activity destroyed
                    return;

                showLoading(true);
            }

            @Override
            public void onSuccess(Object t)
            {
                if (isActivityDestroyed()) // activity destroyed
                    return;

                showLoading(false);
                if (add)
                {
                    // The role is written before the group's admin list changes, so the member
                    // object matches the new state: 2 on promotion, 3 on demotion.
                    mUser.role = 2;
                    mGroup.addAdmin(mUser);
                    T.show(mContext, mContext.getString(R.string.im_group_make_admin_success, mUser.nickname));
                } else
                {
                    mUser.role = 3;
                    mGroup.removeAdmin(mUser.uid);
                    T.show(mContext, R.string.im_group_remove_admin_success);
                }

                // 刷新群信息
                BusProvider.post(new MessageEvent(18, null));
                // The dialog dismisses only after the group is updated and event code 18 is
                // posted; on failure it stays open so the action can be tried again.
                GroupMemberManageDialog.this.dismiss();
            }

            @Override
            public void onFailure(int errCode, String error)
            {
                if (isActivityDestroyed()) // activity destroyed
                    return;

                showLoading(false);
                // An auth failure only triggers relogin, with no toast; any other error shows the
                // server's text, or a local fallback when that text is empty.
                if (ChatManager.isAuthFailed(errCode))
                    KasUtil.relogin(mContext, null);
                else
                {
                    if (add)
                    {
                        // The make-admin fallback message is formatted with the member's uid,
                        // while the remove-admin fallback takes no argument.
                        if (KasUtil.isEmpty(error))
                            error = mContext.getString(R.string.im_group_make_admin_failture, mUser.uid);
                    } else
                    {
                        if (KasUtil.isEmpty(error))
                            error = mContext.getString(R.string.im_group_remove_admin_failture);
                    }
                    T.show(mContext, error);
                }
            }
        });

    }

    /**
     * Uses the same callback pattern as setAdmin, but on success it removes the member from mGroup
     * and posts event code 17 before dismissing.
     */
    private void kickOut()
    {
        ChatManager.getInstance().kickOutGroupMember(mGroupId, mUser.uid, new KasImCallback()
        {
            @Override
            public void onStart()
            {
                if (isActivityDestroyed()) // activity destroyed
                    return;

                showLoading(true);
            }

            @Override
            public void onSuccess(Object t)
            {
                if (isActivityDestroyed()) // activity destroyed
                    return;

                showLoading(false);
                T.show(mContext, mContext.getString( R.string.im_group_kick_out_success, mUser.nickname));
                mGroup.removeMember(mUser.uid);

                // 刷新群信息
                BusProvider.post(new MessageEvent(17, null));
                GroupMemberManageDialog.this.dismiss();
            }

            @Override
            public void onFailure(int errCode, String error)
            {
                if (isActivityDestroyed()) // activity destroyed
                    return;

                // On auth failure only relogin runs; otherwise loading is hidden and the server
                // text is shown, or a fallback built from the nickname when that text is empty.
                if (ChatManager.isAuthFailed(errCode))
                    KasUtil.relogin(mContext, null);
                else
                {
                    showLoading(false);
                    if (KasUtil.isEmpty(error))
                        error = mContext.getString(R.string.im_group_kick_out_failture, mUser.nickname);
                    T.show(mContext, error);
                }
            }
        });
    }
}
