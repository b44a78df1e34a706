/*
 * Shows the members of one group in a vertical list, taking the group object from the hosting
 * IMGroupDetailActivity. loadData fetches the members through ChatApi, replaces group.members with
 * the result and posts a GroupEvent of type 17. The fragment's own subscriber, registered in
 * createView, answers type 17 or 18 by copying group.members into the list the adapter reads, and
 * answers type 19 by fetching again. Tapping a row opens the member's user space, while the detail
 * icon opens a management dialog, but only when ConversationUtils.canManage allows it.
 * releaseResources unregisters from the bus and drops every reference.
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

import tv.miroro.athena.R;
import tv.miroro.athena.ChatApi;
import tv.miroro.athena.net.api.ApiCallback;
import tv.miroro.athena.util.ChatNavigator;
import tv.miroro.athena.util.ConversationUtils;
import tv.miroro.athena.model.group.GroupInfo2;
import tv.miroro.athena.model.group.GroupMember;
import tv.miroro.athena.model.event.GroupEvent;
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
import com.jalvebex.miroro.widget.spanny.Spanny;
import tv.miroro.zues.widget.fresco.FrescoConstants;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

/**
 * 群成员列表fragment
 */
public class IMGroupMemberListFragment extends IMBaseFragment {

    /**
     * Read from the "groupid" argument in onCreate, then used for the members request and for the
     * management dialog.
     */
    private String groupId;
    /**
     * Shared with the host activity: loadData writes fetched members into its members list, and
     * refreshMembers and canManage read from it.
     */
    private GroupInfo2 group;
    /**
     * The adapter's backing list. Only refreshMembers fills it, so rows appear once a GroupEvent
     * of type 17 or 18 arrives, not straight from the request.
     */
    private List<GroupMember> members = new ArrayList<>();
    private RecyclerAdapter<GroupMember> adapter;

    /**
     * Stores groupId under "groupid", the same key onCreate reads back.
     */
    public static IMGroupMemberListFragment newInstance(String groupId) {
        IMGroupMemberListFragment fragment = new IMGroupMemberListFragment();
        Bundle args = new Bundle();
        args.putString("groupid", groupId);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        groupId = args.getString("groupid");
        // The cast requires the hosting context to be an IMGroupDetailActivity; any other host
        // throws ClassCastException here.
        group = ((IMGroupDetailActivity)context).getGroupInfo();
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.im_fragment_group_member_list, container, false);
        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.lv_contact_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.VERTICAL, false));
        adapter = new RecyclerAdapter<GroupMember>(members, R.layout.im_item_group_member, new OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // The position indexes the same members list the adapter was built on, so
                        // the clicked row and the member match.
                        GroupMember member = IMGroupMemberListFragment.this.members.get(position);
                        // The detail icon only reports clicks when bindItem registered it, which
                        // happens only for members that can be managed.
                        if (view.getId() == R.id.iv_detail) {
                            IMManageGroupMemberDialog dialog = IMManageGroupMemberDialog.newInstance(groupId,member);
                            dialog.show(getFragmentManager(), "managegroupmember");
                        } else {
                            // Extra data handed to the user space screen, naming this list as
                            // where the visit came from.
                            JSONObject extra = ConversationUtils.buildJson("_fromView", "7",
                                    "categoryname", "群成员列表");
                            ChatNavigator.openUserSpace(context, member.id, extra);
                        }
                    }
                }) {
                    @Override
                    public void bindItem(ViewHolder holder, GroupMember member) {
                        FrescoThumbnailView userImage = (FrescoThumbnailView) holder.getView(R.id.iv_image);
                        // The male icons are the defaults, and only a gender equal to "female"
                        // switches both the gender badge and the fallback avatar.
                        int defaultImg = R.drawable.im_default_user_icon;
                        int genderImg = R.drawable.im_user_man_small;
                        if (member.gender.equals("female")) {
                            genderImg = R.drawable.im_user_female_small;
                            defaultImg = R.drawable.im_default_user_icon_f;
                        }
                        TextView name = (TextView) holder.getView(R.id.tv_name);
                        Spanny iconTextBuilder = new Spanny();
                        // Role 2 puts the manager icon before the name and role 1 the creator
                        // icon; any other role gets no prefix. For example, a role 1 member named
                        // Ann reads as creator icon, space, Ann, space, gender icon.
                        if (member.role == 2) {
                            iconTextBuilder.appendIcon(context, R.drawable.im_group_item_manager, R.dimen.im_gender_icon_size, R.dimen.im_gender_icon_size)
                                    .append(" ");
                        } else if (member.role == 1) {
                            iconTextBuilder.appendIcon(context, R.drawable.im_group_item_creator, R.dimen.im_gender_icon_size, R.dimen.im_gender_icon_size)
                                    .append(" ");
                        }
                        iconTextBuilder.append(member.name).append(" ")
                                .appendIcon(context, genderImg, R.dimen.im_gender_icon_size, R.dimen.im_gender_icon_size);
                        name.setText(iconTextBuilder);

                        // Reset on every bind because holders are recycled; a row reused after an
                        // onlineStatus 2 member would otherwise stay grey.
                        userImage.setGrayscale(false);

                        //tv_online_status
                        TextView onlineTextView = (TextView) holder.getView(R.id.tv_online_status);

                        // A member that ConversationUtils.isOnline accepts shows the online label
                        // whatever onlineStatus holds. Otherwise status 1 also shows it, status 2
                        // clears the label and greys the avatar, and any other value only clears
                        // the label.
                        if(ConversationUtils.isOnline(member)){
                            onlineTextView.setText(String.format(Locale.CHINA, "%s%s",
                                    context.getString(R.string.im_contact_list_online), " "));
                        }else {
                            switch (member.onlineStatus) {
                                case 1:
                                    onlineTextView.setText(String.format(Locale.CHINA, "%s%s",
                                            context.getString(R.string.im_contact_list_online), " "));
                                    break;
                                case 2:
                                    onlineTextView.setText("");
                                    userImage.setGrayscale(true);
                                    break;
                                default:
                                    onlineTextView.setText("");
                            }
                        }

                        userImage.loadImage(member.avatar,defaultImg,FrescoConstants.FrescoImageDefaults.DEFAULT_SIZE,FrescoConstants.FrescoImageDefaults.DEFAULT_SIZE);

                        String signature = member.signature;
                        // With no signature, the row shows the im_profile_id string formatted with
                        // the member id.
                        if(StringUtils.isEmpty(signature)){
                            signature = context.getString(R.string.im_profile_id,member.id);
                        }

                        holder.setText(R.id.tv_signature,signature);

                        ImageView moreImg = (ImageView) holder.getView(R.id.iv_detail);
                        // Both branches set clickability, so a recycled holder never keeps the
                        // previous member's state. The click listener is added only in the
                        // manageable case.
                        if (ConversationUtils.canManage(member,group)) {
                            moreImg.setImageResource(R.drawable.im_message_list_header_more);
                            moreImg.setClickable(true);
                            holder.addOnClickListener(R.id.iv_detail);
                        } else {
                            moreImg.setImageResource(R.drawable.im_member_more_normal);
                            moreImg.setClickable(false);
                        }
                    }
                };
        recyclerView.setAdapter(adapter);
        // Registered here and unregistered in releaseResources; onMessageEvent acts only while the
        // view is not destroyed.
        RxBusHelper.register(this);
        return v;
    }

    @Override
    protected void loadData() {
        // With no network, no request is made and only showState(3) runs.
        if(!NetworkUtils.isAvailable()){
            showState(3);
        }else {
            ChatApi.getInstance().getGroupMembers(groupId, new ApiCallback() {
                @Override
                public void onStart() {
                    if(!isViewDestroyed()) {
                        showState(1);
                    }
                }

                @Override
                public void onSuccess(Object result) {
                    if (!isViewDestroyed()) {
                        showState(2);
                        // The result is cast unchecked to a list of GroupMember. group.members is
                        // cleared and refilled, then the type 17 event makes refreshMembers copy
                        // it into the displayed list.
                        List<GroupMember> memberList = (List<GroupMember>) result;
                        group.members.clear();
                        group.members.addAll(memberList);
                        RxBusHelper.post(new GroupEvent(17,null));

                    }
                }

                @Override
                public void onFailure(int code, String error) {
                    // A login-required code opens the login screen; any other code shows its
                    // mapped error message as a toast.
                    if (!isViewDestroyed()) {
                        showState(2);
                        if (ChatApi.isLoginRequired(code)) {
                            ChatApi.showLogin(context,null);
                        } else {
                            showToast(ErrorCodeMapper.getErrorMessage(code));
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void releaseResources() {
        RxBusHelper.unregister(this);
        // members becomes null here, so refreshMembers must not run after releaseResources.
        if (members != null) {
            members.clear();
            members = null;
        }
        adapter = null;
        groupId = null;
        group = null;
    }

    @Subscribe
    public void onMessageEvent(GroupEvent info) {
        if (!isViewDestroyed()) {
            // Types 17 and 18 only re-copy the cached group.members, while type 19 issues a new
            // network request through loadData. Other types are ignored.
            if (info.type == 18 || info.type == 17) {
                refreshMembers();
            } else if(info.type == 19){
                loadData();
            }
        }
    }


    private void refreshMembers(){
        // Clearing first makes the list mirror group.members exactly; if the group or its member
        // list is null, the list ends up empty.
        members.clear();
        if(group != null && group.members != null) {
            members.addAll(group.members);
        }
        adapter.notifyDataSetChanged();
    }

}
