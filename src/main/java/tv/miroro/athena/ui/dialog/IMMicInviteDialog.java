/*
 * Lists the pending mic invites held by MicInviteController in a one-column list. Each row has a
 * join action, and the dialog has one reject-all action. Joining opens the invite's target, clears
 * all invites and closes the IM screen. Rejecting sends the meta target keys of every listed
 * invite in a single refuseAllInvites request. While the view exists, the dialog is registered on
 * the RxBus and adds one to the controller's invite count. onDestroy undoes both. Bus event 10
 * reloads the list from the controller and event 38 dismisses the dialog.
 */
package tv.miroro.athena.ui.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.athena.R;
import tv.miroro.athena.model.event.IMMessageEvent;
import tv.miroro.athena.model.im.KasImMessage;
import tv.miroro.athena.model.messagebody.ShareMessageBody;
import tv.miroro.athena.toolkit.mic.MicInviteController;
import tv.miroro.athena.ui.base.IMBaseDialog;
import tv.miroro.athena.toolkit.http.HttpClient;
import tv.miroro.im.client.nav.NavItem;
import tv.miroro.im.core.ChatManager;
import tv.miroro.zues.bus.RxBusHelper;
import com.hwangjr.rxbus.annotation.Subscribe;
import tv.miroro.zues.utils.NetworkUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.adapterview.OnItemClickListener;
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.RecyclerAdapter;
import tv.miroro.zues.widget.adapterview.recyclerview.layoutmanager.WrapContentGridLayoutManager;
import tv.miroro.zues.widget.fresco.FrescoConstants;

/**
 * 连麦邀请Dialog
 *
 */
public class IMMicInviteDialog extends IMBaseDialog implements View.OnClickListener {
    /**
     * Backing list handed to the adapter. It is cleared and refilled in place rather than
     * replaced, so the adapter keeps seeing it after notifyDataSetChanged.
     */
    private List<KasImMessage> items = new ArrayList<>();
    private RecyclerAdapter<KasImMessage> adapter;

    @Override
    public View initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View itemView = inflater.inflate(R.layout.im_dialog_im_gangup_invite, container, false);

        RecyclerView recyclerView = itemView.findViewById(R.id.recycler_view);
        // One span; the third argument is half the screen height.
        recyclerView.setLayoutManager(new WrapContentGridLayoutManager(context, 1, NetworkUtils.getScreenSize(context).y / 2));
        adapter = new RecyclerAdapter<KasImMessage>(items,
                R.layout.im_item_im_gangup_invite_dialog, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Only taps on the join view count. The bounds check drops taps whose position no
                // longer fits after items was refilled.
                if (view.getId() == R.id.tv_join && position >= 0 && position < items.size()) {
                    // 跳转处理
                    IMMicInviteDialog.this.dismiss();
                    final NavItem navItem = ((ShareMessageBody) items.get(position).mMessageBody).mItem;
                    // A positive room id opens the room with its mic room; otherwise the
                    // inviter's mic room alone is opened.
                    if (navItem.getRoomId() > 0) {
                        ChatManager.getImBridge().openNavTarget(context, navItem);
                    } else {
                        ChatManager.getImBridge().openMicRoom(context, navItem.getTargetKey(), navItem.getMc(),
                                navItem.getMetaTargetKey());
                    }
                    // Same teardown as the agree dialog's countdown: all pending invites are
                    // dropped and the IM screen closes.
                    MicInviteController.getInstance().clearInvites();
                    ChatManager.getImBridge().closeIm(context);
                }
            }
        }) {
            @Override
            public void bindItem(ViewHolder holder, KasImMessage message) {
                holder.setImage(R.id.iv_image, message.mFrom.mImage, R.drawable.im_default_user_icon, FrescoConstants.FrescoImageDefaults.DEFAULT_SIZE, FrescoConstants.FrescoImageDefaults.DEFAULT_SIZE);

                final NavItem navItem = ((ShareMessageBody) message.mMessageBody).mItem;
                // Registering tv_join as a click child routes its taps to the OnItemClickListener
                // above, where the view id is checked.
                holder.setText(R.id.tv_title, message.mFrom.mName).setText(R.id.tv_content, navItem.getDesc()).addOnClickListener(R.id.tv_join);
            }
        };
        recyclerView.setAdapter(adapter);

        itemView.findViewById(R.id.tv_reject_invite).setOnClickListener(this);

        getDialog().setCanceledOnTouchOutside(false);
        return itemView;
    }

    @Override
    public void onViewCreated(View view) {
        // Paired with unregister and the -1 count in onDestroy, so the controller's count reflects
        // this dialog being open.
        RxBusHelper.register(this);
        MicInviteController.getInstance().addInviteCount(1);

        items.clear();
        List<KasImMessage> messages = MicInviteController.getInstance().getInvites();
        // With no invites there is nothing to show, so the dialog closes at once.
        if (StringUtils.isEmpty(messages)) {
            dismiss();
        } else {
            items.addAll(messages);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        RxBusHelper.unregister(this);
        MicInviteController.getInstance().addInviteCount(-1);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_reject_invite) {
            // Called before dismiss, while items still holds the invites being refused.
            rejectInvites();
            dismiss();
        }
    }

    @Subscribe
    public void onMessageEvent(final IMMessageEvent event) {
        // Events that arrive after destruction are ignored, so views are not touched.
        if (isDestroyed()) return;

        // Refresh from the manager, which posts 10 when an invite comes while the list is open; an
        // empty result leaves items cleared.
        if (event.type == 10) {
            List<KasImMessage> messages = MicInviteController.getInstance().getInvites();
            items.clear();
            if (!StringUtils.isEmpty(messages)) {
                items.addAll(messages);
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if (event.type == 38) {
            dismiss();
        }
    }

    /**
     * Collects the meta target key of each listed invite whose NavItem is non-null. The request is
     * sent only when at least one key was found; an empty list sends nothing.
     */
    public void rejectInvites() {
        if (!StringUtils.isEmpty(items)) {
            List<String> metaKeys = new ArrayList<>();
            for (KasImMessage message : items) {
                final NavItem navItem = ((ShareMessageBody) message.mMessageBody).mItem;
                if (navItem != null) {
                    metaKeys.add(navItem.getMetaTargetKey());
                }
            }
            if (!StringUtils.isEmpty(metaKeys)) {
                HttpClient.getInstance().refuseAllInvites(metaKeys, null);
            }
        }
    }
}
