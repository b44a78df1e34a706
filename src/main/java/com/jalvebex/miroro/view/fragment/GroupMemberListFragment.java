/*
 * Shows all members of one IM group in a RecyclerView. Each row gives the role icon, nickname with
 * gender icon, online state, avatar, signature and, where allowed, a manage icon. loadData fetches
 * the members through ChatManager, writes them into the members list of the group object supplied
 * by the host IMGroupDetailActivity, and posts a type-17 MessageEvent. The fragment's bus
 * subscriber answers 17 and 18 by copying group.members into the adapter's list, and answers 19 by
 * fetching again. The fragment subscribes in initView and unsubscribes in onDestroy.
 */
package com.jalvebex.miroro.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.base.bus.BusProvider;
import com.jalvebex.miroro.base.bus.events.MessageEvent;
import com.jalvebex.miroro.im.ChatManager;
import com.jalvebex.miroro.im.KasImCallback;
import com.jalvebex.miroro.im.bean.KasImGroup;
import com.jalvebex.miroro.im.bean.KasImGroupContact;
import com.jalvebex.miroro.im.utils.IMUtils;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.view.activity.IMGroupDetailActivity;
import com.jalvebex.miroro.view.base.BaseFragment;
import com.jalvebex.miroro.view.base.PageStatus;
import com.jalvebex.miroro.view.dialog.GroupMemberManageDialog;
import android.support.v7.widget.LinearLayoutManager;
import tv.miroro.zues.widget.adapterview.OnItemClickListener;
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.RecyclerAdapter;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import com.jalvebex.miroro.widget.spanny.Spanny;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * IM群成员列表
 */
public class GroupMemberListFragment extends BaseFragment {
    /**
     * Adapter backing list, rebuilt only in refreshContacts from group.members and read by
     * position in the click listener.
     */
    private List<KasImGroupContact> contacts = new ArrayList<>();
    private RecyclerAdapter<KasImGroupContact> adapter;
    private String groupId;
    private KasImGroup group;

    /**
     * Puts the group id under "groupid", the key onCreate reads.
     */
    public static GroupMemberListFragment newInstance(String groupId) {
        GroupMemberListFragment fragment = new GroupMemberListFragment();
        Bundle b = new Bundle();
        b.putString("groupid", groupId);
        fragment.setArguments(b);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        groupId = b.getString("groupid");
        // Requires an IMGroupDetailActivity host. loadData fills this group's members list.
        group = ((IMGroupDetailActivity) activity).getGroup();
    }

    @Override
    protected View initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.im_fragment_group_member_list, container, false);
        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.lv_contact_list);
        // 1: vertical orientation
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, 1, false));
        OnItemClickListener l = new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Rows map one to one onto contacts, so the adapter position picks the tapped
                // member.
                KasImGroupContact contact = contacts.get(position);
                switch (v.getId()) {
                    // Reached only when the more icon was registered for clicks in bindItem,
                    // meaning canManage allowed it.
                    case R.id.iv_detail:
                        GroupMemberManageDialog dialog = GroupMemberManageDialog.newInstance(groupId, contact);
                        dialog.show(getFragmentManager(), "managegroupmember");
                        break;
                    default:
                        KasUtil.openUserPage(activity, contact.uid);
                        break;
                }
            }
        };
        adapter = new RecyclerAdapter<KasImGroupContact>(contacts, R.layout.im_item_group_member, l) {
            @Override
            public void bindItem(RecyclerAdapter.ViewHolder holder, KasImGroupContact contact) {
                FrescoThumbnailView ivAvatar = (FrescoThumbnailView) holder.getView(R.id.iv_image);
                int defaultAvatar, defaultGenderIcon;
                // Exactly "female" selects the female default avatar and icon; anything else
                // selects the male ones. A null gender would throw here.
                if (contact.gender.equals("female")) {
                    defaultAvatar = R.drawable.default_user_icon_f;
                    defaultGenderIcon = R.drawable.user_female_small;
                } else {
                    defaultAvatar = R.drawable.default_user_icon;
                    defaultGenderIcon = R.drawable.user_man_small;
                }
                TextView tvName = (TextView) holder.getView(R.id.tv_name);
                Spanny spanny = new Spanny();
                // Name text is an optional role icon (2 manager, 1 creator) plus a space, then the
                // nickname, a space and the gender icon.
                if (contact.role == 2) {
                    spanny.appendDrawable(activity, R.drawable.im_group_item_manager, R.dimen.im_gender_icon_size, R.dimen.im_gender_icon_size).append(" ");
                } else if (contact.role == 1) {
                    spanny.appendDrawable(activity, R.drawable.im_group_item_creator, R.dimen.im_gender_icon_size, R.dimen.im_gender_icon_size).append(" ");
                }
                spanny.append(contact.nickname).append(" ").appendDrawable(activity, defaultGenderIcon, R.dimen.im_gender_icon_size, R.dimen.im_gender_icon_size);
                tvName.setText(spanny);
                // Cleared on every bind, since reused rows would otherwise keep a previous
                // contact's badge.
                ivAvatar.setBadgeVisible(false);
                TextView tvStatus = (TextView) holder.getView(R.id.tv_online_status);
                // The viewer's own row shows online regardless of state.
                if (IMUtils.isSelf(contact)) {
                    tvStatus.setText(String.format(Locale.CHINA, "%s%s", activity.getString(R.string.im_contact_list_online), " "));
                } else {
                    // State 1 shows the online text and state 2 shows the avatar badge with no
                    // text; any other state shows nothing.
                    switch (contact.state) {
                        case 1://在线
                            tvStatus.setText(String.format(Locale.CHINA, "%s%s", activity.getString(R.string.im_contact_list_online), " "));
                            break;
                        case 2:
                            tvStatus.setText("");
                            ivAvatar.setBadgeVisible(true);
                            break;
                        default:
                            tvStatus.setText("");
                            break;
                    }
                }
                ivAvatar.loadImage(contact.avatar, defaultAvatar, activity.getResources().getDimensionPixelSize(R.dimen.subc_user_thumb_width), activity.getResources().getDimensionPixelSize(R.dimen.subc_user_thumb_width));

                String sig = contact.signature;
                // Falls back to the profile_id text with the uid when the signature is empty.
                if (KasUtil.isEmpty(contact.signature)) {
                    sig = activity.getString(R.string.profile_id, contact.uid);
                }
                holder.setText(R.id.tv_signature, sig);
                ImageView operateIv = (ImageView) holder.getView(R.id.iv_detail);
                // Non-manageable members get an unclickable icon and no click hook, so the dialog
                // is offered only where canManage returns true.
                if (IMUtils.canManage(contact, group)) {
                    operateIv.setImageResource(R.drawable.im_message_list_header_more);
                    operateIv.setClickable(true);
                    holder.addOnClickListener(R.id.iv_detail);
                } else {
                    operateIv.setImageResource(R.drawable.im_member_more_normal);
                    operateIv.setClickable(false);
                }
            }
        };
        recyclerView.setAdapter(adapter);
        // Subscribing after the adapter is set keeps refreshContacts from reaching a null adapter.
        BusProvider.register(this);
        return v;
    }

    @Override
    protected void loadData() {
        // Without a network no request is made; status 3 is shown.
        if (!KasUtil.isNetworkAvailable()) {
            // 3: no network
            showPageStatus(3);
        } else {
            ChatManager.getInstance().getGroupMembers(groupId, new KasImCallback() {
                @Override
                public void onStart() {
                    // Callbacks may run after the fragment has left its activity; each one then
                    // does nothing.
                    if (!isActivityDetached()) {
                        showPageStatus(1);
                    }
                }

                @Override
                public void onSuccess(Object obj) {
                    if (!isActivityDetached()) {
                        showPageStatus(2);
                        @SuppressWarnings("unchecked")
                        List<KasImGroupContact> contacts = (List<KasImGroupContact>) obj;
                        // The members are replaced as a whole, so the list mirrors the latest
                        // server result.
                        group.members.clear();
                        group.members.addAll(contacts);
                        // The list is updated indirectly: onMessageEvent receives this 17 and
                        // calls refreshContacts.
                        BusProvider.post(new MessageEvent(17, null));
                    }
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    if (!isActivityDetached()) {
                        // Status 2 ends loading before the login screen opens or the error status
                        // derived from errorCode is shown.
                        showPageStatus(2);
                        if (ChatManager.needLogin(errorCode)) {
                            KasUtil.startLogin(activity, null);
                        } else {
                            showPageStatus(PageStatus.fromErrorCode(errorCode));
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.unregister(this);
    }

    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        switch (event.type) {
            // Type 18 is also posted by the manager list's load, so both manager and member loads
            // redraw this list from group.members.
            case 18:
            case 17:
                refreshContacts();
                break;
            // Type 19 triggers a full fetch from the server instead of a redraw from the cached
            // group.
            case 19:
                loadData();
                break;
        }
    }


    /**
     * A null group or members list leaves the rows empty rather than failing.
     */
    private void refreshContacts() {
        contacts.clear();
        if (group != null && group.members != null) {
            contacts.addAll(group.members);
        }
        adapter.notifyDataSetChanged();
    }
}
