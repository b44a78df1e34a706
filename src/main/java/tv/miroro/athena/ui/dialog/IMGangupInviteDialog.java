/*
 * Presents the gangup invites held by AppManager as a one-column list from which the user can join
 * one or reject them all. onViewCreated copies AppManager's invites into the local list and
 * dismisses at once if there are none. A bus event of type 37 copies them again, and type 38
 * dismisses. Joining opens the invite's room or gangup, then clears and refreshes AppManager's
 * invites. Rejecting sends each invite's meta target key to the server. onDestroy unsubscribes and
 * tells the data manager the dialog closed.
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

import tv.miroro.athena.AppManager;
import tv.miroro.athena.IMManager;
import tv.miroro.athena.R;
import tv.miroro.athena.model.entity.InviteItem;
import com.jalvebex.miroro.base.bus.events.BusEvent;
import tv.miroro.athena.model.nav.NavHolder;
import tv.miroro.athena.net.api.IMApi;
import tv.miroro.athena.route.ChatNavigator;
import tv.miroro.athena.ui.base.IMBaseDialog;
import tv.miroro.im.client.nav.NavItem;
import tv.miroro.zues.bus.RxBusHelper;
import com.hwangjr.rxbus.annotation.Subscribe;
import tv.miroro.zues.utils.DeviceUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.adapterview.OnItemClickListener;
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.RecyclerAdapter;
import tv.miroro.zues.widget.adapterview.recyclerview.layoutmanager.WrapContentGridLayoutManager;
import tv.miroro.zues.widget.fresco.FrescoConfig;

public class IMGangupInviteDialog extends IMBaseDialog implements View.OnClickListener {

    private RecyclerAdapter<InviteItem> inviteAdapter;
    /**
     * Backs inviteAdapter; every read casts an item's payload to NavHolder.
     */
    private List<InviteItem> invites = new ArrayList<>();

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.im_dialog_im_gangup_invite, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        // One column, with half the screen height passed to the layout manager.
        recyclerView.setLayoutManager(new WrapContentGridLayoutManager(context, 1, DeviceUtils.getScreenSize(context).y / 2));
        inviteAdapter = new RecyclerAdapter<InviteItem>(invites, R.layout.im_item_im_gangup_invite_dialog, new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Only join-button clicks at a position inside the list are handled.
                if (v.getId() == R.id.tv_join && position >= 0 && position < invites.size()) {
                    // Dismissed before navigating, so an invite without a NavItem still closes the
                    // dialog.
                    dismiss();
                    NavItem navItemInfo = ((NavHolder) invites.get(position).payload).navItem;
                    if (navItemInfo == null) return;
                    // A non-zero room id opens the room; otherwise the gangup opens from the
                    // item's target keys and source fields.
                    if (navItemInfo.getRoomId() != 0) {
                        IMManager.getRoomNavigator().openRoom(context, navItemInfo);
                    } else {
                        ChatNavigator.openGangup(context, navItemInfo.getTargetKey(), navItemInfo.getMetaTargetKey(), navItemInfo.getSs(), navItemInfo.getFromSource());
                    }
                    AppManager.getInstance().clearGangupInvites();
                    AppManager.getInstance().refreshGangupInvites();
                }
            }
        }) {
            @Override
            public void bindItem(RecyclerAdapter.ViewHolder holder, InviteItem itemData) {
                holder.setImage(R.id.iv_image, itemData.contact.avatar, R.drawable.im_default_user_icon, FrescoConfig.ImageSize.ICON, FrescoConfig.ImageSize.ICON);
                NavItem navItemInfo = ((NavHolder) itemData.payload).navItem;
                holder.setText(R.id.tv_title, itemData.contact.name);
                holder.setText(R.id.tv_content, navItemInfo != null ? navItemInfo.getDesc() : "");
                holder.addOnClickListener(R.id.tv_join);
            }
        };
        recyclerView.setAdapter(inviteAdapter);
        view.findViewById(R.id.tv_reject_invite).setOnClickListener(this);
        // Touches outside the dialog do not cancel it.
        getDialog().setCanceledOnTouchOutside(false);
        return view;
    }

    @Override
    public void onViewCreated(View view) {
        // Subscribed before loading so a later type 37 event refreshes the list.
        RxBusHelper.subscribe(this);
        invites.clear();
        List<InviteItem> presetInvites = AppManager.getInstance().getGangupInvites();
        if (StringUtils.isEmptyList(presetInvites)) {
            dismiss();
        } else {
            invites.addAll(presetInvites);
            inviteAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        RxBusHelper.unsubscribe(this);
        // Runs however the dialog closes, whether by join, reject, event or an empty list.
        IMManager.getDataManager().onGangupInviteDialogClosed();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_reject_invite) {
            // Rejection reads invites before dismiss, so it covers the list as currently shown.
            rejectInvites();
            dismiss();
        }
    }

    @Subscribe
    public void onMessageEvent(BusEvent event) {
        if (isViewDestroyed()) {
            return;
        }
        // Type 37 replaces the list with AppManager's current invites and may leave it empty
        // without dismissing.
        if (event.type == 37) {
            // This local shadows the field, which is reached through this.
            List<InviteItem> invites = AppManager.getInstance().getGangupInvites();
            this.invites.clear();
            if (!StringUtils.isEmptyList(invites)) {
                this.invites.addAll(invites);
            }
            if (inviteAdapter != null) {
                inviteAdapter.notifyDataSetChanged();
            }
        } else if (event.type == 38) {
            dismiss();
        }
    }

    public void rejectInvites() {
        // Invites without a NavItem are skipped, and no request is sent if no keys remain.
        if (!StringUtils.isEmptyList(invites)) {
            List<String> metaTargets = new ArrayList<>();
            for (InviteItem inviteInfo : invites) {
                NavItem navItemInfo = ((NavHolder) inviteInfo.payload).navItem;
                if (navItemInfo != null) {
                    metaTargets.add(navItemInfo.getMetaTargetKey());
                }
            }
            if (!StringUtils.isEmptyList(metaTargets)) {
                // The callback is null, so the result is not observed here.
                IMApi.getInstance().rejectGangupInvites(metaTargets, null);
            }
        }
    }
}
