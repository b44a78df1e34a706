/*
 * Group action panel that takes a GroupInfo2 through its arguments and shows the group's name with
 * three actions. Detail and invite open screens through ChatNavigator and close the panel.
 * Clearing history first asks for confirmation, then deletes the stored messages of the group
 * conversation for the current user, clears the in-memory conversation, and posts a GroupEvent on
 * the bus so other screens can refresh. The group is read in onCreate, the name view is found in
 * createView, and the name is filled in during onViewCreated, so this order is required.
 */
package tv.miroro.athena.ui.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tv.miroro.athena.ChatManager;
import tv.miroro.athena.R;
import tv.miroro.athena.model.event.GroupEvent;
import tv.miroro.athena.model.group.GroupInfo2;
import tv.miroro.athena.model.store.ConversationStore;
import tv.miroro.athena.model.user.Account;
import tv.miroro.athena.ui.base.IMBaseDialog;
import tv.miroro.athena.util.ChatNavigator;
import tv.miroro.zues.bus.RxBusHelper;
import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * 群操作面板 dialog
 */
public class IMManageGroupDialog extends IMBaseDialog implements View.OnClickListener {

    private GroupInfo2 group;

    private TextView groupNameView;

    /**
     * Storing the group in the arguments lets it survive recreation; the "group" key must match
     * the one read in onCreate.
     */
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
        // Runs before createView and onViewCreated, so group is already set when onViewCreated and
        // the click handlers use it.
        group = (GroupInfo2) bundle.getSerializable("group");
    }

    @Override
    public View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.im_dialog_group_profile, container, false);
        // Held in a field because the text is set later in onViewCreated, not here.
        groupNameView = (TextView) view.findViewById(R.id.tv_group_name);
        view.findViewById(R.id.rl_detail).setOnClickListener(this);
        view.findViewById(R.id.rl_invite).setOnClickListener(this);
        view.findViewById(R.id.rl_clear).setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View rootView) {
        groupNameView.setText(group.name);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.rl_detail) {
            //群详情
            ChatNavigator.openGroupDetail(context, group.id);
            // Each navigation action closes the panel right after starting the new screen.
            dismiss();
        } else if (viewId == R.id.rl_invite) {
            ChatNavigator.openGroupInvite(context, group.id);
            dismiss();
        } else if (viewId == R.id.rl_clear) {
            //清空聊天记录
            new SweetAlertDialog(context).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    // Cancel closes only the confirmation alert and leaves this panel open.
                    sweetAlertDialog.dismiss();
                }
            }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    // On confirm the alert is closed, history is cleared at once (no network
                    // call), and then this panel is dismissed.
                    sweetAlertDialog.dismissWithAnimation();
                    clearChatHistory();
                    dismiss();
                }
            })
                    .setCancelText(context.getString(R.string.im_cancel))
                    .setConfirmText(context.getString(R.string.im_confirm))
                    .setContentText(context.getString(R.string.im_clear_history_messages_hint)).show();
        }
    }

    private void clearChatHistory() {
        // Without a current user nothing is deleted and no event is posted, but the panel is still
        // dismissed by the caller.
        Account account = ChatManager.getCurrentUser();
        if (account != null) {
            String userId = account.uid;
            // The group's conversation id comes from ChatManager and is derived from the group id,
            // not equal to it.
            String conversationId = ChatManager.getGroupConversationId(group.id);
            // Stored messages are deleted first, then the in-memory conversation, and only then is
            // the event posted, so listeners see both already cleared.
            ConversationStore.getInstance().deleteMessages(userId, conversationId);
            ChatManager.getInstance().clearConversation(conversationId);
            RxBusHelper.post(new GroupEvent(34, conversationId));
        }
    }
}
