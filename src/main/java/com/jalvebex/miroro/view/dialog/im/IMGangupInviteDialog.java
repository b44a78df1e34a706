/*
 * Shows a one-column list of pending invitation messages, each holding a navigation item, and lets
 * the user join one room or reject all of them. The list is filled from the session manager's
 * pending messages once the view exists. A bus event can later replace it with the chat manager's
 * cached chats, or close the dialog. Every refill clears and refills the same invitees list and
 * then notifies the adapter. Bus subscription starts in onViewCreated and ends in onDestroy, which
 * also resets the chat manager's invite state.
 */
package com.jalvebex.miroro.view.dialog.im;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.base.bus.events.BusEvent;
import com.jalvebex.miroro.im.ChatManager;
import com.jalvebex.miroro.im.model.ChatMessage;
import com.jalvebex.miroro.im.message.content.NavContent;
import com.jalvebex.miroro.im.session.ChatSessionManager;
import com.jalvebex.miroro.parser.ApiClient;
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.view.base.BaseDialog;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.im.client.nav.NavItem;
import tv.miroro.zues.bus.RxBusHelper;
import com.hwangjr.rxbus.annotation.Subscribe;
import tv.miroro.zues.utils.DeviceUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.adapterview.OnItemClickListener;
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.RecyclerAdapter;
import tv.miroro.zues.widget.adapterview.recyclerview.layoutmanager.WrapContentGridLayoutManager;
import tv.miroro.zues.widget.fresco.FrescoConfig;

/**
 * Lists pending gang-up invitations; the user may join one or reject all of them.
 */
public class IMGangupInviteDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Handed to the adapter by reference and refilled in place, never replaced, so the adapter
     * always sees the current contents.
     */
    private List<ChatMessage> invitees = new ArrayList<>();

    private RecyclerAdapter<ChatMessage> adapter;

    @Override
    public View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_im_gangup_invite, container, false);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        // One column; the layout manager also gets half the screen height, e.g. 960 on a screen
        // 1920 pixels tall.
        recyclerView.setLayoutManager(new WrapContentGridLayoutManager(context, 1, DeviceUtils.getScreenSize(context).y / 2));
        adapter = new RecyclerAdapter<ChatMessage>(invitees, R.layout.item_im_gangup_invite_dialog, new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int pos) {
                switch (v.getId()) {
                    case R.id.tv_join:
                        // Ignores a stale position, e.g. a click that arrives after a bus event
                        // has shrunk the list.
                        if (pos < 0 || pos >= invitees.size()) return;
                        ChatMessage cm = invitees.get(pos);
                        // Each message's content must be a NavContent or this cast throws. An
                        // invitation with a null navItem makes the join click do nothing.
                        NavContent navContent = (NavContent) cm.content;
                        NavItem item = navContent.navItem;
                        if (item == null) return;
                        // Opens the room with both keys of the item, then closes the dialog.
                        Navigator.openPublicRoomWithKey(context, item.getTargetKey(), item.getMetaTargetKey());
                        dismiss();
                        break;
                    default:
                        break;
                }
            }
        }) {
            @Override
            public void bindItem(ViewHolder holder, ChatMessage data) {
                // Shows the sender avatar, with the default icon as fallback. An item without a
                // navItem shows an empty description. The join button is registered as a clickable
                // child, which is how tv_join clicks reach the listener above.
                holder.setImage(R.id.iv_image, data.sender.image, R.drawable.default_user_icon, FrescoConfig.ImageScale.DEFAULT, FrescoConfig.ImageScale.DEFAULT);
                NavContent navContent = (NavContent) data.content;
                NavItem item = navContent.navItem;
                holder.setText(R.id.tv_title, data.sender.name)
                        .setText(R.id.tv_content, item != null ? item.getDesc() : "")
                        .addOnClickListener(R.id.tv_join);
            }
        };
        recyclerView.setAdapter(adapter);

        rootView.findViewById(R.id.tv_reject_invite).setOnClickListener(this);
        // A touch outside the dialog does not close it.
        getDialog().setCanceledOnTouchOutside(false);
        return rootView;
    }

    @Override
    public void onViewCreated(View rootView) {
        RxBusHelper.subscribe(this);

        invitees.clear();
        List<ChatMessage> temp = ChatSessionManager.getInstance().getPendingMessages();
        // With nothing pending, the dialog closes at once instead of showing an empty list.
        if (StringUtils.isEmpty(temp)) {
            dismiss();
        } else {
            invitees.addAll(temp);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        RxBusHelper.unsubscribe(this);
        // Runs whichever way the dialog is closed, whether by join, reject, event 38 or the
        // empty-list case.
        ChatManager.getInstance().resetInviteState();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_reject_invite:
                // Sends the rejection before dismissing, while invitees still holds the list.
                rejectInvites();
                dismiss();
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onMessageEvent(BusEvent event) {
        // Events are ignored once the dialog is destroyed.
        if (isDestroyed()) return;
        // Type 37 replaces the whole list with the chat manager's cached chats; this can leave it
        // empty without closing the dialog. Type 38 closes the dialog. Other types are ignored.
        if (event.type == 37) {
            List<ChatMessage> temp = ChatManager.getInstance().getCachedChats();
            invitees.clear();
            if (!StringUtils.isEmpty(temp)) {
                invitees.addAll(temp);
            }
            // adapter stays null until createView runs, so an event before then only updates the
            // list.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if (event.type == 38) {
            dismiss();
        }
    }

    public void rejectInvites() {
        // Collects the meta target key of each invitation that has a navItem. For example, three
        // invitations, one without a navItem, give two ids. Nothing is sent if no id is collected.
        // The request passes null as its second argument, so no result is handled here.
        if (StringUtils.isEmpty(invitees)) return;
        List<String> roomIds = new ArrayList<>();
        for (ChatMessage cm : invitees) {
            NavContent navContent = (NavContent) cm.content;
            NavItem item = navContent.navItem;
            if (item != null) {
                roomIds.add(item.getMetaTargetKey());
            }
        }
        if (!StringUtils.isEmpty(roomIds)) {
            ApiClient.getInstance().rejectGangupInvites(roomIds, null);
        }
    }
}
