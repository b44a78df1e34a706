/*
 * Lists a group's managers inside IMGroupDetailActivity, using that activity's GroupInfo2.
 * loadData fetches the manager list from ChatManager, writes it into groupInfo.members and posts
 * bus event 18. This fragment's own subscriber reacts to 18 or 17 by copying groupInfo.members
 * into the adapter's list, so the rows are refreshed from groupInfo and not directly from the
 * response. Each row shows a rank badge, the name with a gender icon, the online status, the
 * avatar and a signature, and its details button opens a member-management dialog only when
 * ImUtils.isNotifiable allows it. The bus subscription starts in initView and ends in
 * releaseReferences.
 */
package com.jalvebex.miroro.view.fragment.im.group;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.base.bus.events.BusEvent;
import com.jalvebex.miroro.data.CategoryItem;
import com.jalvebex.miroro.im.ChatManager;
import com.jalvebex.miroro.im.ImListener;
import com.jalvebex.miroro.im.model.GroupInfo2;
import com.jalvebex.miroro.im.model.GroupMember;
import com.jalvebex.miroro.im.voice.ImUtils;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.view.activity.im.IMGroupDetailActivity;
import com.jalvebex.miroro.view.base.BaseFragment;
import com.jalvebex.miroro.view.base.ErrorMessages;
import com.jalvebex.miroro.view.dialog.im.IMManageGroupMemberDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import tv.miroro.zues.bus.RxBusHelper;
import com.hwangjr.rxbus.annotation.Subscribe;
import tv.miroro.zues.utils.DeviceUtils;
import tv.miroro.zues.utils.StringUtils;
import com.jalvebex.miroro.widget.spanny.Spanny;
import tv.miroro.zues.widget.adapterview.OnItemClickListener;
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.RecyclerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import tv.miroro.zues.widget.fresco.FrescoConfig;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

/**
 * @see com.jalvebex.miroro.view.activity.im.IMGroupDetailActivity
 */
public class GroupManagerListFragment extends BaseFragment
{
    private String groupId;
    /**
     * Taken from the host activity in onCreate, and loadData replaces its members list in place.
     */
    private GroupInfo2 groupInfo;
    private RecyclerAdapter<GroupMember> memberAdapter;
    /**
     * The adapter's backing list, which refreshMembers clears and refills in place so the adapter
     * keeps the same reference.
     */
    private List<GroupMember> members = new ArrayList<>();

    public static GroupManagerListFragment newInstance(String groudId)
    {
        GroupManagerListFragment fragment = new GroupManagerListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("groupid", groudId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        groupId = getArguments().getString("groupid");
        // Assumes mContext is already the host IMGroupDetailActivity at this point, and any other
        // host throws a ClassCastException.
        groupInfo = ((IMGroupDetailActivity) mContext).getGroupInfo();
    }

    @Override
    protected View initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.im_fragment_group_member_list, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.lv_contact_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        memberAdapter = new RecyclerAdapter<GroupMember>(members, R.layout.im_item_group_member, new OnItemClickListener()
        {
            @Override
            public void onItemClick(View view, int position)
            {
                // position indexes members, the same list the adapter was built with.
                GroupMember gm = members.get(position);
                switch (view.getId()){
                    // The details icon opens the management dialog, and taps on it are registered
                    // only for rows that pass isNotifiable in bindItem.
                    case R.id.iv_detail:
                        IMManageGroupMemberDialog dialog = IMManageGroupMemberDialog.newInstance(groupId,gm);
                        dialog.show(getFragmentManager(),"managegroupmember");
                        break;
                    default:
                        // Any other tap opens the member as a CategoryItem of type "5", with the
                        // member id as targetKey and this list's name as the category.
                        CategoryItem item = new CategoryItem();
                        item.targetKey = gm.id;
                        item.type = "5";
                        JSONObject js = LoginHelper.buildJson("_fromView","7","categoryname","群管理列表");
                        LoginHelper.openItem(mContext, item, js);
                        break;
                }
            }
        })
        {
            @Override
            public void bindItem(ViewHolder holder, GroupMember item)
            {
                // 头像
                FrescoThumbnailView mThumbnail = (FrescoThumbnailView) holder.getView(R.id.iv_image);
                int defAvatar;
                int genderRes;
                // Only the exact value "female" picks the female avatar and icon, and any other
                // value gets the default ones.
                if (item.gender.equals("female"))
                {
                    defAvatar = R.drawable.default_user_icon_f;
                    genderRes = R.drawable.user_female_small;
                } else
                {
                    defAvatar = R.drawable.default_user_icon;
                    genderRes = R.drawable.user_man_small;
                }

                // 姓名+性别
                TextView mTvName = (TextView) holder.getView(R.id.tv_name);
                Spanny nameLine = new Spanny();
                // Rank 2 gets the im_group_item_manager badge, rank 1 gets the
                // im_group_item_creator badge, and any other rank gets no badge before the name.
                if(item.rank == 2){
                    nameLine.appendDrawable(GroupManagerListFragment.this.mContext,R.drawable.im_group_item_manager, R.dimen.im_gender_icon_size, R.dimen.im_gender_icon_size).append(" ");
                }else if(item.rank == 1){
                    nameLine.appendDrawable(GroupManagerListFragment.this.mContext,R.drawable.im_group_item_creator, R.dimen.im_gender_icon_size, R.dimen.im_gender_icon_size).append(" ");
                }
                nameLine.append(item.name)
                        .append(" ")
                        .appendDrawable(GroupManagerListFragment.this.mContext, genderRes, R.dimen.im_gender_icon_size, R.dimen.im_gender_icon_size);
                mTvName.setText(nameLine);
                TextView mTvOnlineStatus = (TextView) holder.getView(R.id.tv_online_status);
                // The badge is reset first because view holders are reused, and only level 2 turns
                // it back on.
                mThumbnail.setBadgeVisible(false);
                // The current user always shows the online text. Other members show it at level 1,
                // show empty text plus the badge at level 2, and show empty text otherwise. The
                // "%s%s" format adds a trailing space to the online text.
                if (ImUtils.isCurrentUserItem(item))
                {
                    mTvOnlineStatus.setText(String.format(Locale.CHINA,"%s%s", GroupManagerListFragment.this.mContext.getString(R.string.im_contact_list_online), " "));
                } else
                {
                    switch (item.level)
                    {
                        case 1:
                            mTvOnlineStatus.setText(String.format(Locale.CHINA,"%s%s", GroupManagerListFragment.this.mContext.getString(R.string.im_contact_list_online), " "));
                            break;
                        case 2:
                            mTvOnlineStatus.setText("");
                            mThumbnail.setBadgeVisible(true);
                            break;
                        default:
                            mTvOnlineStatus.setText("");
                            break;
                    }
                }
                mThumbnail.loadImage(item.image, defAvatar,
                        FrescoConfig.ImageScale.DEFAULT,
                        FrescoConfig.ImageScale.DEFAULT);
                String sign = item.signature;
                // When the signature is empty, the profile_id string formatted with the member id
                // is shown instead.
                holder.setText(R.id.tv_signature, StringUtils.isEmpty(item.signature) ? GroupManagerListFragment.this.mContext.getString(R.string.profile_id, item.id) : sign);

                ImageView detail = (ImageView) holder.getView(R.id.iv_detail);
                // A member who passes isNotifiable gets the active icon and a registered click,
                // and any other member gets the inactive icon and is not clickable.
                if(ImUtils.isNotifiable(item,groupInfo)){
                    detail.setImageResource(R.drawable.im_message_list_header_more);
                    detail.setClickable(true);
                    holder.addOnClickListener(R.id.iv_detail);
                }else{
                    detail.setImageResource(R.drawable.im_member_more_normal);
                    detail.setClickable(false);
                }
            }
        };
        recyclerView.setAdapter(memberAdapter);
        // Subscribes only after memberAdapter exists, because the event handler calls
        // notifyDataSetChanged on it.
        RxBusHelper.subscribe(this);
        return view;
    }

    @Override
    protected void loadData()
    {
        // With no network, state 3 is shown and no request is sent.
        if(!DeviceUtils.isNetworkAvailable()){
            setViewState(3);
            return;
        }
        ChatManager.getInstance().getGroupManagerList(groupId, new ImListener()
        {
            @Override
            public void onLoaded()
            {
                if(isViewDestroyed()){
                    return;
                }
                setViewState(1);
            }

            @Override
            public void onResult(Object object)
            {
                if(isViewDestroyed()){
                    return;
                }
                setViewState(2);
                List<GroupMember> mts = (List<GroupMember>) object;
                // Replaces the shared member list in place, and the posted event 18 then makes
                // onMessageEvent copy it into the adapter.
                groupInfo.members.clear();
                groupInfo.members.addAll(mts);
                RxBusHelper.sendEvent(new BusEvent(18, null));
            }

            @Override
            public void onError(int code, String msg)
            {
                if(isViewDestroyed()){
                    return;
                }
                // State 2 is set first, then a new login starts or the mapped error state is
                // shown.
                setViewState(2);
                if (ChatManager.isUnauthorized(code))
                {
                    LoginHelper.reLogin(mContext, null);
                } else
                {
                    setViewState(ErrorMessages.getMessage(code));
                }

            }
        });
    }

    @Override
    protected void releaseReferences()
    {
        // Unsubscribes before nulling the fields, so no bus event reaches a null adapter.
        RxBusHelper.unsubscribe(this);
        if (members != null)
        {
            members.clear();
            members = null;
        }
        memberAdapter = null;
        groupId = null;
        groupInfo = null;
    }

    @Subscribe
    public void onMessageEvent(BusEvent event)
    {
        if(isViewDestroyed()){
            return;
        }
        // Both event 18 from loadData and event 17 trigger a refresh from groupInfo.
        if (event.type == 18 || event.type == 17)
        {
            refreshMembers();
        }
    }

    private void refreshMembers()
    {
        // If groupInfo or its members are null, the list is left empty and the adapter still gets
        // notified.
        members.clear();
        if (groupInfo != null && groupInfo.members != null)
        {
            members.addAll(groupInfo.members);
        }
        memberAdapter.notifyDataSetChanged();
    }
}
