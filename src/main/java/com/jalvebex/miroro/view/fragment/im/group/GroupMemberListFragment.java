/*
 * Shows the members of one group in a vertical list and, on tap, opens a member's profile or a
 * management dialog. The group id comes from the fragment arguments, and the GroupInfo2 comes from
 * the host activity. loadData fetches members through ChatManager, writes them into
 * groupInfo.admins and posts bus event 17. onMessageEvent, subscribed in createView, answers 17 or
 * 18 by copying groupInfo.admins into the adapter's backing list, and answers 19 by fetching
 * again. A fetch therefore reaches the screen only through that bus round-trip; the fetch callback
 * never touches the list itself.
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

public class GroupMemberListFragment extends BaseFragment
{
	/**
	 * Backing list handed to the adapter; refreshList refills it in place so the adapter keeps
	 * reading the same object.
	 */
	private List<GroupMember> members=new ArrayList<>();
	private RecyclerAdapter<GroupMember> adapter;
	private String groupId;
	private GroupInfo2 groupInfo;

	public static GroupMemberListFragment newInstance(String groupId)
	{
		GroupMemberListFragment fragment=new GroupMemberListFragment();
		Bundle args=new Bundle();
		args.putString("groupid", groupId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		groupId=getArguments().getString("groupid");
		// The host must be an IMGroupDetailActivity or this cast throws; the reference is shared,
		// so members written into it later are seen by the activity too.
		groupInfo=((IMGroupDetailActivity)mActivity).getGroupInfo();
	}

	@Override
	protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		View view=inflater.inflate(R.layout.im_fragment_group_member_list, container, false);
		RecyclerView listView=(RecyclerView)view.findViewById(R.id.lv_contact_list);
		listView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
		adapter=new RecyclerAdapter<GroupMember>(members, R.layout.im_item_group_member, new OnItemClickListener()
		{
			@Override
			public void onItemClick(View view, int position)
			{
				// position indexes members directly, which works because no header row is added to
				// this adapter.
				GroupMember item=members.get(position);

				switch(view.getId())
				{
					// Reachable only on rows where bindItem registered iv_detail for clicks, that
					// is where ImUtils.isNotifiable allowed it.
					case R.id.iv_detail:
					{
						IMManageGroupMemberDialog dialog=IMManageGroupMemberDialog.newInstance(groupId, item);
						// Shows the dialog under the tag "managegroupmember".
						dialog.show(getFragmentManager(), "managegroupmember");
					}
					break;
					// Any other clicked view opens the member as a category item of type "5" keyed
					// by the member id, with stat info naming this list as the source.
					default:
					{
						CategoryItem category=new CategoryItem();
						category.targetKey=item.id;
						category.type="5";
						JSONObject statInfo=LoginHelper.buildJson("_fromView", "7", "categoryname", "群成员列表");
						LoginHelper.openItem(mActivity, category, statInfo);
					}
				}
			}
		})
		{
			@Override
			public void bindItem(ViewHolder holder, GroupMember item)
			{
				FrescoThumbnailView ivImage=(FrescoThumbnailView)holder.getView(R.id.iv_image);
				int defImage;
				int genderImage;

				// Any gender value other than exactly "female" gets the male default avatar and
				// gender icon.
				if(item.gender.equals("female"))
				{
					defImage=R.drawable.default_user_icon_f;
					genderImage=R.drawable.user_female_small;
				}
				else
				{
					defImage=R.drawable.default_user_icon;
					genderImage=R.drawable.user_man_small;
				}
				TextView tvName=(TextView)holder.getView(R.id.tv_name);
				Spanny sb=new Spanny();
				// Rank 2 gets the im_group_item_manager badge, rank 1 the im_group_item_creator
				// badge, any other rank no badge; the gender icon always follows the name.
				if(item.rank==2)
				{
					sb.appendDrawable(mActivity, R.drawable.im_group_item_manager, R.dimen.im_gender_icon_size, R.dimen.im_gender_icon_size).append(" ");
				}
				else if(item.rank==1)
				{
					sb.appendDrawable(mActivity, R.drawable.im_group_item_creator, R.dimen.im_gender_icon_size, R.dimen.im_gender_icon_size).append(" ");
				}
				sb.append(item.name).append(" ").appendDrawable(mActivity, genderImage, R.dimen.im_gender_icon_size, R.dimen.im_gender_icon_size);
				tvName.setText(sb);
				// Reset on every bind because view holders are recycled; a row last bound to an
				// offline member would otherwise stay gray.
				ivImage.setGrayscale(false);
				TextView tvOnlineStatus=(TextView)holder.getView(R.id.tv_online_status);
				// The signed-in user is always shown as online, whatever its level.
				if(ImUtils.isCurrentUserItem(item))//自己
				{
					tvOnlineStatus.setText(String.format(Locale.CHINA, "%s%s", mActivity.getString(R.string.im_contact_list_online), " "));
				}
				else
				{
					switch(item.level)
					{
						case 1://在线
							tvOnlineStatus.setText(String.format(Locale.CHINA, "%s%s", mActivity.getString(R.string.im_contact_list_online), " "));
							break;
						// Level 2 is the only case that grays the avatar; unknown levels just
						// clear the status text.
						case 2://离线
							tvOnlineStatus.setText("");
							ivImage.setGrayscale(true);
							break;
						default:
							tvOnlineStatus.setText("");
							break;
					}
				}
				ivImage.loadImage(item.image, defImage, FrescoConfig.ImageScale.DEFAULT, FrescoConfig.ImageScale.DEFAULT);
				String signature=item.signature;
				// An empty signature falls back to the profile_id string filled with the member
				// id.
				holder.setText(R.id.tv_signature, StringUtils.isEmpty(item.signature)?mActivity.getString(R.string.profile_id, item.id):signature);
				ImageView ivDetail=(ImageView)holder.getView(R.id.iv_detail);
				// Rows failing isNotifiable get the plain icon and no registered click, so the
				// dialog branch above cannot fire for them.
				if(ImUtils.isNotifiable(item, groupInfo))
				{
					ivDetail.setImageResource(R.drawable.im_message_list_header_more);
					ivDetail.setClickable(true);
					holder.addOnClickListener(R.id.iv_detail);
				}
				else
				{
					ivDetail.setImageResource(R.drawable.im_member_more_normal);
					ivDetail.setClickable(false);
				}
			}
		};
		listView.setAdapter(adapter);
		// This subscription is what delivers the fragment's own event 17 back to onMessageEvent;
		// without it fetched members never reach the list.
		RxBusHelper.subscribe(this);
		return view;
	}

	@Override
	protected void loadData()
	{
		if(!DeviceUtils.isNetworkAvailable())
		{
			showState(3);
		}
		else
		{
			ChatManager.getInstance().getGroupMemberList(groupId, new ImListener()
			{
				@Override
				public void onLoaded()
				{
					if(isActivityInvalid())
					{
						return;
					}
					showState(1);
				}

				@Override
				public void onResult(Object object)
				{
					// With no groupInfo there is nowhere to store the result, so it is dropped and
					// the state is left unchanged.
					if(isActivityInvalid() || groupInfo==null)
					{
						return;
					}
					showState(2);
					// The payload is cast to List<GroupMember> and replaces the contents of
					// groupInfo.admins in place, keeping the same list object.
					List<GroupMember> admins=(List<GroupMember>)object;
					groupInfo.admins.clear();
					groupInfo.admins.addAll(admins);
					// Event 17 returns to onMessageEvent and triggers refreshList, which is how
					// the new members get displayed.
					RxBusHelper.sendEvent(new BusEvent(17, null));
				}

				@Override
				public void onError(int code, String reason)
				{
					if(isActivityInvalid())
					{
						return;
					}
					showState(2);
					// Unauthorized codes open the login screen instead of showing an error state.
					if(ChatManager.isUnauthorized(code))
					{
						LoginHelper.showLogin(mActivity, null);
					}
					else
					{
						showState(ErrorMessages.getErrorMessage(code));
					}
				}
			});
		}
	}

	@Override
	protected void releaseResources()
	{
		// Unsubscribed first so no later bus event reaches refreshList after members and adapter
		// are nulled below.
		RxBusHelper.unsubscribe(this);
		if(members!=null)
		{
			members.clear();
			members=null;
		}
		adapter=null;
		groupId=null;
		groupInfo=null;
	}

	@Subscribe
	public void onMessageEvent(BusEvent event)
	{
		if(isActivityInvalid())
		{
			return;
		}
		// 17 and 18 only redraw from the cached groupInfo; 19 fetches again through loadData;
		// other types are ignored.
		if(event.type==18 || event.type==17)
		{
			refreshList();
		}
		else if(event.type==19)
		{
			loadData();
		}
	}

	private void refreshList()
	{
		// Clear then copy, so repeated events never pile up duplicates; without groupInfo or its
		// admins the list ends up empty.
		members.clear();
		if(groupInfo!=null&&groupInfo.admins!=null)
		{
			members.addAll(groupInfo.admins);
		}
		adapter.notifyDataSetChanged();
	}
}
