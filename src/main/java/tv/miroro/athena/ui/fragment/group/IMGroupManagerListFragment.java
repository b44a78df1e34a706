/*
 * Lists a group's members, with role icons, online status and a manage button for members that
 * canManage accepts. The member data comes from the GroupInfo2 of the IMGroupDetailActivity host.
 * loadData fetches members, writes them into groupDetail.members and posts a GroupEvent of type
 * 18. onMessageEvent, subscribed on the bus since createView, then copies groupDetail.members into
 * the adapter's list. Type 17 events trigger the same copy. releaseData unregisters from the bus
 * before dropping references.
 */
package tv.miroro.athena.ui.fragment.group;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import tv.miroro.athena.ChatApi;
import tv.miroro.athena.R;
import tv.miroro.athena.helper.ChatNavigator;
import tv.miroro.athena.helper.ConversationUtils;
import tv.miroro.athena.model.event.GroupEvent;
import tv.miroro.athena.model.group.GroupInfo2;
import tv.miroro.athena.model.group.GroupMember;
import tv.miroro.athena.net.api.ApiCallback;
import tv.miroro.athena.ui.activity.IMGroupDetailActivity;
import tv.miroro.athena.ui.base.ErrorCodeMapper;
import tv.miroro.athena.ui.base.IMBaseFragment;
import tv.miroro.athena.ui.dialog.IMManageGroupMemberDialog;
import tv.miroro.zues.bus.RxBusHelper;
import com.hwangjr.rxbus.annotation.Subscribe;
import tv.miroro.zues.utils.NetworkUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.adapterview.OnItemClickListener;
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.RecyclerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import tv.miroro.zues.widget.fresco.FrescoConstants;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import com.jalvebex.miroro.widget.spanny.Spanny;

/**
 * @desc:群管理列表
 */
public class IMGroupManagerListFragment extends IMBaseFragment {
    private String groupId;
    private RecyclerAdapter<GroupMember> memberAdapter;
    /**
     * The adapter's own list; it is filled only by refreshMembers, never directly by the network
     * callback.
     */
    private List<GroupMember> members = new ArrayList<>();
    /**
     * Taken from the host activity in onCreate; used for canManage checks and as the source that
     * refreshMembers copies from.
     */
    private GroupInfo2 groupDetail;

    public static IMGroupManagerListFragment newInstance(String groupId) {
        IMGroupManagerListFragment imGroupMemberListFragment = new IMGroupManagerListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("groupid", groupId);
        imGroupMemberListFragment.setArguments(bundle);
        return imGroupMemberListFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        groupId = getArguments().getString("groupid");
        // The host must be IMGroupDetailActivity; any other host makes this cast throw.
        groupDetail = ((IMGroupDetailActivity) activity).getGroupInfo();
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View areaView = inflater.inflate(R.layout.im_fragment_group_member_list,
                container, false);
        RecyclerView memberListView = (RecyclerView) areaView
                .findViewById(R.id.lv_contact_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        memberListView.setLayoutManager(layoutManager);
        memberAdapter = new RecyclerAdapter<GroupMember>(members, R.layout.im_item_group_member, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A click on the detail icon opens the manage dialog for that member; a click
                // anywhere else opens the member through ChatNavigator with source parameters.
                GroupMember member = members.get(position);
                if (view.getId() == R.id.iv_detail) {
                    IMManageGroupMemberDialog dialog = IMManageGroupMemberDialog.
                            newInstance(groupId, member);
                    dialog.show(getFragmentManager(), "managegroupmember");
                } else {
                    JSONObject params = ConversationUtils.buildParams("_fromView", "7",
                            "categoryname", "群管理列表");
                    ChatNavigator.navigate(activity, member.id, params);
                }
            }
        }) {
            @Override
            public void bindItem(ViewHolder holder, GroupMember member) {
                FrescoThumbnailView iconView = (FrescoThumbnailView) holder.getView(R.id.iv_image);
                int defaultIcon = R.drawable.im_default_user_icon;
                int gender = R.drawable.im_user_man_small;
                // The male icons are the default; only the exact string "female" switches both the
                // gender icon and the default avatar.
                if (member.gender.equals("female")) {
                    gender = R.drawable.im_user_female_small;
                    defaultIcon = R.drawable.im_default_user_icon_f;
                }
                TextView textName = (TextView) holder.getView(R.id.tv_name);
                Spanny builder = new Spanny();
                // Role 2 gets the im_group_item_manager icon and role 1 the im_group_item_creator
                // icon, each followed by a space; other roles get no prefix.
                if (member.role == 2) {
                    builder.appendIcon(activity, R.drawable.im_group_item_manager, R.dimen.im_gender_icon_size,
                            R.dimen.im_gender_icon_size).append(" ");
                } else if (member.role == 1) {
                    builder.appendIcon(activity, R.drawable.im_group_item_creator, R.dimen.im_gender_icon_size,
                            R.dimen.im_gender_icon_size).append(" ");
                }
                builder.append(member.nickname).append(" ").appendIcon(activity, gender, R.dimen.im_gender_icon_size,
                        R.dimen.im_gender_icon_size);
                textName.setText(builder);
                //在线状态
                TextView onlineView = (TextView) holder.getView(R.id.tv_online_status);
                // The badge is reset first because holders are reused; only onlineStatus 2 turns
                // it back on.
                iconView.setBadgeVisible(false);
                // isOnlineNow takes priority; otherwise onlineStatus 1 gives the same online text,
                // and any other status leaves the text blank.
                if (ConversationUtils.isOnlineNow(member)) {
                    onlineView.setText(String.format(Locale.CHINA, "%s%s",
                            activity.getString(R.string.im_contact_list_online), " "));
                } else {
                    switch (member.onlineStatus) {
                        case 1:
                            onlineView.setText(String.format(Locale.CHINA, "%s%s",
                                    activity.getString(R.string.im_contact_list_online), " "));
                            break;
                        case 2:
                            onlineView.setText("");
                            iconView.setBadgeVisible(true);
                            break;
                        default:
                            onlineView.setText("");
                            break;
                    }
                }
                iconView.setImageUrl(member.avatarUrl, defaultIcon, FrescoConstants.FrescoImageDefaults.SCALE_TYPE, FrescoConstants.FrescoImageDefaults.SCALE_TYPE);
                String signature = member.signature;
                // With no signature, the member's id is shown through the im_profile_id format.
                if (StringUtils.isEmpty(member.signature)) {
                    signature = activity.getString(R.string.im_profile_id, member.id);
                }
                holder.setText(R.id.tv_signature, signature);
                ImageView imageView = (ImageView) holder.getView(R.id.iv_detail);
                // The detail icon is clickable, and routed to the item click listener, only for
                // members that canManage accepts against groupDetail; other rows get the plain
                // icon and no click.
                if (ConversationUtils.canManage(member, groupDetail)) {
                    imageView.setImageResource(R.drawable.im_message_list_header_more);
                    imageView.setClickable(true);
                    holder.addOnClickListener(R.id.iv_detail);
                } else {
                    imageView.setImageResource(R.drawable.im_member_more_normal);
                    imageView.setClickable(false);
                }
            }
        };
        memberListView.setAdapter(memberAdapter);
        // Registered here so the event that loadData posts reaches onMessageEvent; releaseData
        // unregisters.
        RxBusHelper.register(this);
        return areaView;
    }

    @Override
    protected void loadData() {
        // Without network, no request is made and state 3 is shown.
        if (!NetworkUtils.isAvailable()) {
            showState(3);
            return;
        }
        ChatApi.getApiService().getGroupMembers(groupId, new ApiCallback() {
            @Override
            public void onStart() {
                if (!isReleased()) {
                    showState(1);
                }
            }

            @Override
            public void onSuccess(Object proData) {
                if (!isReleased()) {
                    showState(2);
                    List<GroupMember> memberList = (List<GroupMember>) proData;
                    // Replaces the shared member list in place, then posts type 18 so
                    // onMessageEvent copies it into the adapter's list.
                    groupDetail.members.clear();
                    groupDetail.members.addAll(memberList);
                    RxBusHelper.post(new GroupEvent(18, null));
                }
            }

            @Override
            public void onFailure(int errorCode, String errorDesc) {
                if (!isReleased()) {
                    // State 2 is shown first, then replaced by the login prompt or by the state
                    // mapped from errorCode.
                    showState(2);
                    if (ChatApi.isLoginRequired(errorCode)) {
                        ChatApi.showLogin(activity, null);
                    } else {
                        showState(ErrorCodeMapper.getMessage(errorCode));
                    }
                }
            }
        });
    }

    @Override
    protected void releaseData() {
        RxBusHelper.unregister(this);
        if (members != null) {
            members.clear();
            members = null;
        }
        memberAdapter = null;
        groupId = null;
        groupDetail = null;
    }

    @Subscribe
    public void onMessageEvent(GroupEvent event) {
        // Events can arrive after release; this guard keeps refreshMembers away from the nulled
        // list and adapter.
        if (isReleased()) {
            return;
        }
        if (event.type == 18 || event.type == 17) {
            refreshMembers();
        }
    }

    private void refreshMembers() {
        // Clears before copying so removed members disappear; a missing groupDetail or member list
        // leaves the view empty.
        members.clear();
        if (groupDetail != null && groupDetail.members != null) {
            members.addAll(groupDetail.members);
        }
        memberAdapter.notifyDataSetChanged();
    }
}
