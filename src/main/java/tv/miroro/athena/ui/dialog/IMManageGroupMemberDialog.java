/*
 * Member action panel used from IMGroupDetailActivity: it reads the group id and the target member
 * from its arguments and the group info from the host activity. onViewCreated compares the
 * caller's role, found through ConversationUtils, with the member's role to decide which of the
 * three rows (make admin, remove admin, kick out) are shown. Each action first checks the network;
 * removing and kicking also ask for confirmation. Each then calls ChatApi. On success it updates
 * the member object and the group info in place, posts a GroupEvent and dismisses. On failure it
 * either opens login or shows a toast, preferring the server's message.
 */
package tv.miroro.athena.ui.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tv.miroro.athena.ChatApi;
import tv.miroro.athena.R;
import tv.miroro.athena.model.event.GroupEvent;
import tv.miroro.athena.model.group.GroupInfo2;
import tv.miroro.athena.model.group.GroupMember;
import tv.miroro.athena.net.api.ApiCallback;
import tv.miroro.athena.ui.activity.IMGroupDetailActivity;
import tv.miroro.athena.ui.base.IMBaseDialog;
import tv.miroro.athena.util.ConversationUtils;
import tv.miroro.zues.bus.RxBusHelper;
import tv.miroro.zues.utils.NetworkUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * 群成员操作面板 dialog
 */
public class IMManageGroupMemberDialog extends IMBaseDialog implements View.OnClickListener {

    private RelativeLayout addAdminView;

    private RelativeLayout kickOutView;

    private RelativeLayout removeAdminView;

    private TextView nicknameView;

    /**
     * Deserialized from the arguments; setAdmin changes its role field after a successful request.
     */
    private GroupMember contact;

    /**
     * Comes from the host activity rather than the arguments, so the success handlers update
     * whatever object getGroupInfo returned.
     */
    private GroupInfo2 groupInfo;

    private String groupId;

    /**
     * The "groupid" and "contact" keys here must match the ones read in onCreate.
     */
    public static IMManageGroupMemberDialog newInstance(String groupId, GroupMember account) {
        IMManageGroupMemberDialog dialog = new IMManageGroupMemberDialog();
        Bundle bundle = new Bundle();
        bundle.putString("groupid", groupId);
        bundle.putSerializable("contact", account);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        groupId = bundle.getString("groupid");
        contact = (GroupMember) bundle.getSerializable("contact");
    }

    @Override
    public View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.im_dialog_manage_group_member, container, false);
        nicknameView = (TextView) contentView.findViewById(R.id.tv_user_nickname);
        addAdminView = (RelativeLayout) contentView.findViewById(R.id.rl_add_admin);
        removeAdminView = (RelativeLayout) contentView.findViewById(R.id.rl_remove_admin);
        kickOutView = (RelativeLayout) contentView.findViewById(R.id.rl_kick_out);
        addAdminView.setOnClickListener(this);
        removeAdminView.setOnClickListener(this);
        kickOutView.setOnClickListener(this);
        return contentView;
    }

    @Override
    public void onViewCreated(View rootView) {
        nicknameView.setText(contact.name);
        // The host context must be an IMGroupDetailActivity; any other host makes this cast throw
        // ClassCastException.
        groupInfo = ((IMGroupDetailActivity) context).getGroupInfo();

        boolean me_is_owner = ConversationUtils.isGroupOwner(groupInfo);
        boolean me_is_admin = ConversationUtils.isGroupAdmin(groupInfo);
        // Role 2 counts as admin here, matching setAdmin, which sets 2 when promoting and 3 when
        // demoting.
        boolean contact_is_admin = (contact.role == 2);

        // Only one of add and remove admin is ever visible. For example, an admin who opens this
        // panel on another admin sees no rows at all, because only the owner can act on an admin.
        if (contact_is_admin) {
            //被操作对象为管理员
            //群主操作显示“解除管理员、踢出群聊”，其他人不显示操作项
            if (me_is_owner) {
                removeAdminView.setVisibility(View.VISIBLE);
                addAdminView.setVisibility(View.GONE);
                kickOutView.setVisibility(View.VISIBLE);
            } else {
                removeAdminView.setVisibility(View.GONE);
                addAdminView.setVisibility(View.GONE);
                kickOutView.setVisibility(View.GONE);
            }
        } else {
            //被操作对象为普通用户
            if (me_is_owner || me_is_admin) {
                //群主或管理员操作显示“设置管理员、踢出群聊”
                addAdminView.setVisibility(View.VISIBLE);
                removeAdminView.setVisibility(View.GONE);
                kickOutView.setVisibility(View.VISIBLE);
            } else {
                //普通成员不显示操作项
                removeAdminView.setVisibility(View.GONE);
                addAdminView.setVisibility(View.GONE);
                kickOutView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Every action checks the network first; with no network it shows a toast and returns
        // without sending any request or confirmation.
        if (id == R.id.rl_add_admin) {
            //设置管理员
            if (!NetworkUtils.isNetworkAvailable()) {
                ToastUtils.show(context, R.string.im_s_no_available_network);
                return;
            }
            // Promotion skips the confirmation step and sends the request right away.
            setAdmin(true);
        } else if (id == R.id.rl_remove_admin) {
            //取消管理员
            if (!NetworkUtils.isNetworkAvailable()) {
                ToastUtils.show(context, R.string.im_s_no_available_network);
                return;
            }

            // The confirmation text includes the member's name; cancel only closes the alert, and
            // confirm calls setAdmin(false).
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
                    .setCancelText(context.getString(R.string.im_cancel))
                    .setConfirmText(context.getString(R.string.im_confirm))
                    .setContentText(context.getString(R.string.im_group_remove_admin_confirm, contact.name))
            .show();
        } else if (id == R.id.rl_kick_out) {
            //踢出群聊
            if (!NetworkUtils.isNetworkAvailable()) {
                ToastUtils.show(context, R.string.im_s_no_available_network);
                return;
            }

            // Same confirmation flow as removing an admin, but confirm calls kickOut instead.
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
                    .setCancelText(context.getString(R.string.im_cancel))
                    .setConfirmText(context.getString(R.string.im_confirm))
                    .setContentText(context.getString(R.string.im_group_kick_out_confirm, contact.name))
                    .show();
        }
    }

    /**
     * One request serves both directions; the admin flag picks the local update and the toast
     * texts in the callbacks.
     */
    private void setAdmin(final boolean admin) {
        ChatApi.getInstance().setGroupAdmin(groupId, contact.id, admin, new ApiCallback() {
            @Override
            public void onStart() {
                // Every callback checks isViewDestroyed first. If the view is gone, no UI work is
                // done, and a successful result then also leaves contact and groupInfo unchanged
                // and posts no event.
                if (!isViewDestroyed()) {
                    showLoading(true);
                }
            }

            @Override
            public void onSuccess(Object model) {
                if (!isViewDestroyed()) {
                    showLoading(false);
                    if (admin) {
                        // The role is set before addAdmin, so the object added to the group
                        // already has role 2.
                        contact.role = 2;
                        groupInfo.addAdmin(contact);
                        ToastUtils.show(context, context.getString(R.string.im_group_make_admin_success, contact.name));
                    } else {
                        contact.role = 3;
                        // Demotion removes the admin entry by member id and sets the member's role
                        // to 3.
                        groupInfo.removeAdmin(contact.id);
                        ToastUtils.show(context, R.string.im_group_remove_admin_success);
                    }
                    // Posted after the local updates so listeners read the group info already
                    // changed; the panel closes only on success.
                    RxBusHelper.post(new GroupEvent(18, null));
                    dismiss();
                }
            }

            @Override
            public void onFailure(int status, String msg) {
                if (!isViewDestroyed()) {
                    showLoading(false);
                    // Statuses that ChatApi treats as needing login open the login flow instead of
                    // showing an error toast.
                    if (ChatApi.isLoginRequired(status)) {
                        ChatApi.showLogin(context, null);
                    } else {
                        String message;
                        if (admin) {
                            // A non-empty server message is shown as it is; otherwise the local
                            // failure string is used, with the member's name when promoting.
                            message = StringUtils.isEmpty(msg)?context.getString(R.string.im_group_make_admin_failture, contact.name):msg;
                        } else {
                            message = StringUtils.isEmpty(msg)?context.getString(R.string.im_group_remove_admin_failture):msg;
                        }
                        ToastUtils.show(context, message);
                    }
                }
            }
        });
    }

    private void kickOut() {
        // Same callback pattern as setAdmin: loading is shown at start and hidden on either
        // outcome while the view exists.
        ChatApi.getInstance().kickGroupMember(groupId, contact.id, new ApiCallback() {
            @Override
            public void onStart() {
                if (!isViewDestroyed()) {
                    showLoading(true);
                }
            }

            @Override
            public void onSuccess(Object model) {
                if (!isViewDestroyed()) {
                    showLoading(false);
                    ToastUtils.show(context, context.getString(R.string.im_group_kick_out_success, contact.name));
                    // The member is removed from the group info by id before the event is posted,
                    // so listeners see the smaller member list.
                    groupInfo.removeMember(contact.id);
                    RxBusHelper.post(new GroupEvent(17, null));
                    dismiss();
                }
            }

            @Override
            public void onFailure(int status, String msg) {
                if (!isViewDestroyed()) {
                    // Both branches hide the loading indicator; the login path shows no toast.
                    if (ChatApi.isLoginRequired(status)) {
                        showLoading(false);
                        ChatApi.showLogin(context, null);
                    } else {
                        showLoading(false);
                        String message = StringUtils.isEmpty(msg)?context.getString(R.string.im_group_kick_out_failture, contact.name):msg;
                        ToastUtils.show(context, message);
                    }
                }
            }
        });
    }
}
