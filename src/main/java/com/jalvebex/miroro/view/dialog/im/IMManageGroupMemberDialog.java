/*
 * Lets the current user grant or revoke one member's admin role in a group, or remove the member.
 * It shows only the actions that the user's own role allows over that member's role. The group id
 * and member come from the arguments, but the group itself is taken from the hosting
 * IMGroupDetailActivity when the view is created. Each action first checks the network; demotion
 * and removal also ask for confirmation. A successful request updates the member and the group,
 * posts bus events and closes the dialog. A failure shows a message, or the login screen when the
 * error counts as unauthorized.
 */
package com.jalvebex.miroro.view.dialog.im;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.base.bus.events.BusEvent;
import com.jalvebex.miroro.im.ChatManager;
import com.jalvebex.miroro.im.ImListener;
import com.jalvebex.miroro.im.model.GroupInfo2;
import com.jalvebex.miroro.im.model.GroupMember;
import com.jalvebex.miroro.im.voice.ImUtils;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.view.activity.im.IMGroupDetailActivity;
import com.jalvebex.miroro.view.base.BaseDialog;

import tv.miroro.zues.bus.RxBusHelper;
import tv.miroro.zues.utils.DeviceUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * Member actions in a group: make or remove admin, kick out.
 */
public class IMManageGroupMemberDialog extends BaseDialog implements View.OnClickListener {

    private TextView nicknameView;
    private RelativeLayout addAdminView;
    private RelativeLayout removeAdminView;
    private RelativeLayout kickOutView;

    /**
     * The member being acted on; its rank field is changed in place after a successful role
     * change.
     */
    private GroupMember contact;
    private String groupId;
    /**
     * Set in onViewCreated from the host activity, not from the arguments; it is null before then.
     */
    private GroupInfo2 group;

    public static IMManageGroupMemberDialog newInstance(String groupId, GroupMember contact) {
        IMManageGroupMemberDialog dialog = new IMManageGroupMemberDialog();
        Bundle bundle = new Bundle();
        bundle.putString("groupid", groupId);
        bundle.putSerializable("contact", contact);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        this.groupId = bundle.getString("groupid");
        this.contact = (GroupMember) bundle.getSerializable("contact");
    }

    @Override
    public View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.im_dialog_manage_group_member, container, false);
        nicknameView = (TextView) rootView.findViewById(R.id.tv_user_nickname);
        addAdminView = (RelativeLayout) rootView.findViewById(R.id.rl_add_admin);
        removeAdminView = (RelativeLayout) rootView.findViewById(R.id.rl_remove_admin);
        kickOutView = (RelativeLayout) rootView.findViewById(R.id.rl_kick_out);

        addAdminView.setOnClickListener(this);
        removeAdminView.setOnClickListener(this);
        kickOutView.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onViewCreated(View rootView) {
        nicknameView.setText(contact.name);
        // This cast requires the host to be IMGroupDetailActivity; any other host throws here.
        group = ((IMGroupDetailActivity) context).getGroupInfo();
        boolean isOwner = ImUtils.isOwnedByCurrentUser(this.group);
        boolean isAdmin = ImUtils.isAdmin(this.group);

        // Only the owner may act on an admin; owner or admins may act on other members
        boolean targetIsAdmin = (contact.rank == 2);
        if (targetIsAdmin) {
            if (isOwner) {
                removeAdminView.setVisibility(View.VISIBLE);
                addAdminView.setVisibility(View.GONE);
                kickOutView.setVisibility(View.VISIBLE);
            } else {
                removeAdminView.setVisibility(View.GONE);
                addAdminView.setVisibility(View.GONE);
                kickOutView.setVisibility(View.GONE);
            }
        } else {
            if (isOwner || isAdmin) {
                addAdminView.setVisibility(View.VISIBLE);
                removeAdminView.setVisibility(View.GONE);
                kickOutView.setVisibility(View.VISIBLE);
            } else {
                removeAdminView.setVisibility(View.GONE);
                addAdminView.setVisibility(View.GONE);
                kickOutView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_add_admin:
                // Making someone admin goes straight to the request with no prompt; only demotion
                // and kick-out are confirmed first.
                if (!DeviceUtils.isNetworkAvailable()) {
                    ToastUtils.show(context, R.string.s_no_available_network);
                    return;
                }
                setAdmin(true);
                break;

            case R.id.rl_remove_admin:
                if (!DeviceUtils.isNetworkAvailable()) {
                    ToastUtils.show(context, R.string.s_no_available_network);
                    return;
                }
                // The prompt names the member. This dialog stays open until the request succeeds.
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
                                setAdmin(false);
                            }
                        })
                        .setCancelText(context.getString(R.string.alert_dialog_cancel))
                        .setConfirmText(context.getString(R.string.alert_dialog_ok))
                        .setContentText(context.getString(R.string.im_group_remove_admin_confirm, contact.name))
                        .show();
                break;

            case R.id.rl_kick_out:
                if (!DeviceUtils.isNetworkAvailable()) {
                    ToastUtils.show(context, R.string.s_no_available_network);
                    return;
                }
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
                                kickOut();
                            }
                        })
                        .setCancelText(context.getString(R.string.alert_dialog_cancel))
                        .setConfirmText(context.getString(R.string.alert_dialog_ok))
                        .setContentText(context.getString(R.string.im_group_kick_out_confirm, contact.name))
                        .show();
                break;
            default:
                break;
        }
    }

    /**
     * Sends the request to grant or revoke admin for the member. onLoaded shows the spinner and
     * both outcomes hide it. Every callback does nothing once the dialog is destroyed, so a late
     * reply changes neither the member nor the group.
     */
    private void setAdmin(final boolean isAdmin) {
        ChatManager.getInstance().modifyGroupManager(groupId, contact.id, isAdmin, new ImListener() {
            @Override
            public void onLoaded() {
                if (!isDestroyed()) {
                    showLoading(true);
                }
            }

            @Override
            public void onResult(Object data) {
                if (!isDestroyed()) {
                    showLoading(false);
                    // On grant, the member's rank becomes 2 and the member is passed to the
                    // group's addMember. On revoke, the rank becomes 3 and the id is passed to
                    // removeMember.
                    if (isAdmin) {
                        contact.rank = 2;
                        group.addMember(contact);
                        ToastUtils.show(context, context.getString(R.string.im_group_make_admin_success, contact.name));
                    } else {
                        contact.rank = 3;
                        group.removeMember(contact.id);
                        RxBusHelper.sendEvent(new BusEvent(19, null)); // the full list's copy of the member reloads its role
                        ToastUtils.show(context, R.string.im_group_remove_admin_success);
                    }
                    // Event 18 is posted for both grant and revoke, after event 19 in the revoke
                    // case, and then the dialog closes.
                    RxBusHelper.sendEvent(new BusEvent(18, null));
                    dismiss();
                }
            }

            @Override
            public void onError(int error, String msg) {
                if (!isDestroyed()) {
                    showLoading(false);
                    // An unauthorized error opens the login screen instead of showing a toast.
                    // Otherwise the server message is shown, with a local string when it is empty.
                    // For example, a failed grant with an empty message shows the make-admin
                    // failure text naming the member.
                    if (ChatManager.isUnauthorized(error)) {
                        LoginHelper.showLogin(context, null);
                    } else {
                        String errorMsg = msg;
                        if (isAdmin) {
                            if (StringUtils.isEmpty(errorMsg)) errorMsg = context.getString(R.string.im_group_make_admin_failture, contact.name);
                        } else {
                            if (StringUtils.isEmpty(errorMsg)) errorMsg = context.getString(R.string.im_group_remove_admin_failture);
                        }
                        ToastUtils.show(context, errorMsg);
                    }
                }
            }
        });
    }

    /**
     * Removes the member from the group, with the same spinner handling and destroyed-dialog
     * checks as setAdmin.
     */
    private void kickOut() {
        ChatManager.getInstance().removeFromGroup(groupId, contact.id, new ImListener() {
            @Override
            public void onLoaded() {
                if (!isDestroyed()) {
                    showLoading(true);
                }
            }

            @Override
            public void onResult(Object data) {
                if (!isDestroyed()) {
                    showLoading(false);
                    ToastUtils.show(context, context.getString(R.string.im_group_kick_out_success, contact.name));
                    // The member leaves the group through removeUser, not removeMember as in a
                    // demotion. Then event 17 is posted and the dialog closes.
                    group.removeUser(contact.id);
                    RxBusHelper.sendEvent(new BusEvent(17, null));
                    dismiss();
                }
            }

            @Override
            public void onError(int error, String msg) {
                if (!isDestroyed()) {
                    // Both branches hide the spinner. An empty server message is replaced by the
                    // kick-out failure text naming the member.
                    if (ChatManager.isUnauthorized(error)) {
                        showLoading(false);
                        LoginHelper.showLogin(context, null);
                    } else {
                        showLoading(false);
                        String errorMsg = msg;
                        if (StringUtils.isEmpty(errorMsg)) errorMsg = context.getString(R.string.im_group_kick_out_failture, contact.name);
                        ToastUtils.show(context, errorMsg);
                    }
                }
            }
        });
    }
}
