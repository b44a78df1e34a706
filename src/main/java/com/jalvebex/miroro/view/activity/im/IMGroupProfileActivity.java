/*
 * Shows one group's profile. It reads a group id from the launching intent, fetches the group
 * through ChatManager, and fills in the image, tags, name, notice and a horizontal strip of member
 * avatars. The load callbacks drive a page state that swaps the scroll content against an
 * EmptyLoadingView. The fetched group is kept in a field so the bottom button can open either the
 * group chat or the apply page. Views are dropped in onDestroy, which is why every callback checks
 * isFinishing and loadingView before touching the UI.
 */
package com.jalvebex.miroro.view.activity.im;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.im.ChatManager;
import com.jalvebex.miroro.im.ImListener;
import com.jalvebex.miroro.im.model.GroupInfo2;
import com.jalvebex.miroro.im.model.GroupMember;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.view.base.BaseActivity;
import com.jalvebex.miroro.view.base.ErrorMessages;
import com.jalvebex.miroro.widget.EmptyLoadingView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.miroro.zues.utils.DeviceUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.adapterview.OnItemClickListener;
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.RecyclerAdapter;
import tv.miroro.zues.widget.adapterview.recyclerview.decoration.divider.DividerBuilder;
import android.support.v7.widget.LinearLayoutManager;
import tv.miroro.zues.widget.fresco.FrescoConfig;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

/**
 * 群组资料页
 */
public class IMGroupProfileActivity extends BaseActivity implements View.OnClickListener
{
	private FrescoThumbnailView groupImage;
	private TextView nameText;

	private LinearLayout managerLayout;
	private RecyclerAdapter<GroupMember> managerAdapter;
	/**
	 * Backing list for managerAdapter. Each successful load clears and refills it in place, so the
	 * adapter keeps pointing at the same list object.
	 */
	private List<GroupMember> managers = new ArrayList<>();

	private LinearLayout tagsLayout;
	private TextView noticeText;
	private TextView applyButton;
	private ScrollView contentScroll;
	private EmptyLoadingView loadingView;

	private String groupId;
	/**
	 * Last group returned by the loader. It stays null until the first successful result, and
	 * onClick relies on that to retry loading instead of navigating.
	 */
	private GroupInfo2 group;

	/**
	 * Derived in showGroupInfo from the group's maxMembers. It decides both the button label and
	 * whether the button opens the chat or the apply page.
	 */
	private boolean isMember = false;

	@Override
	public void initView()
	{
		setContentView(R.layout.im_activity_group_profile);

		contentScroll = (ScrollView) findViewById(R.id.sv_content);
		groupImage = (FrescoThumbnailView) findViewById(R.id.iv_group_image);
		tagsLayout = (LinearLayout) findViewById(R.id.ll_group_tags);
		nameText = (TextView) findViewById(R.id.tv_group_name);
		noticeText = (TextView) findViewById(R.id.tv_group_notice);
		managerLayout = (LinearLayout) findViewById(R.id.ll_manager_list);
		RecyclerView managerList = (RecyclerView) findViewById(R.id.lv_manager_list);
		loadingView = (EmptyLoadingView) findViewById(R.id.empty_view);
		applyButton = (TextView) findViewById(R.id.tv_apply_for_group);

		managerList.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager
				.HORIZONTAL, false));
		managerAdapter = new RecyclerAdapter<GroupMember>(managers,
				R.layout.im_item_group_profile_manager_list, new OnItemClickListener()
		{
			@Override
			public void onItemClick(View view, int position)
			{
				// Tapping an avatar opens that member's user profile, passing a JSON object whose
				// _fromView is "31".
				GroupMember member = managers.get(position);

				JSONObject jsData = LoginHelper.buildJson(new Object[]{"_fromView", "31"});
				Navigator.showUserProfile(mContext, jsData, null, member.id, null, false);
			}
		})
		{
			@Override
			public void bindItem(ViewHolder holder, GroupMember item)
			{
				holder.setImage(R.id.iv_image, item.image, R.drawable.default_user_icon, FrescoConfig.ImageScale.ALT_SCALE,
						FrescoConfig.ImageScale.ALT_SCALE);
			}
		};
		managerList.setAdapter(managerAdapter);
		// A transparent divider sized by margin_15 acts as spacing between avatars, and
		// showLastDivider adds it after the last one too.
		DividerBuilder dividerBuilder = new DividerBuilder(mContext);
		dividerBuilder.colorResId(android.R.color.transparent).showLastDivider()
				.sizeResId(R.dimen.margin_15);
		managerList.addItemDecoration(dividerBuilder.build());

		applyButton.setOnClickListener(this);

		loadingView.setReloadListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A retry reuses the id read in initData.
				loadGroup(groupId);
			}
		});
	}

	@Override
	public void initData()
	{
		groupId = getIntent().getStringExtra("groupid");
		if (!DeviceUtils.isNetworkAvailable())
		{
			// Without a network no request is made, and state 3, one of the error states, hides
			// the content.
			setPageState(3);
		}
		else
		{
			loadGroup(groupId);
		}
	}

	@Override
	public void setPageState(int state)
	{
		// Only states 1 to 6 are handled, so any other value leaves both views unchanged. Loading
		// and error states hide the scroll content; only state 2 shows it.
		switch (state)
		{
			// loading
			case 1:
				contentScroll.setVisibility(View.GONE);
				loadingView.showView(1);
				break;

			// content shown
			case 2:
				contentScroll.setVisibility(View.VISIBLE);
				loadingView.showView(2);
				break;

			// error and empty states
			case 3:
			case 4:
			case 5:
			case 6:
				contentScroll.setVisibility(View.GONE);
				loadingView.showView(state);
				break;
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.tv_apply_for_group:
				// Pressing the button before any group has loaded, for example after an error,
				// starts another load rather than navigating with a null group.
				if (group == null)
				{
					loadGroup(groupId);
					return;
				}

				if (isMember)
				{
					Navigator.startGroupChat(mContext, group.id, group.name, group.image);
					// The profile closes after opening the chat, but stays open after opening the
					// apply page.
					finish();
				}
				else
				{
					Navigator.openGroupApply(mContext, group.id, group.name);
				}
				break;
		}
	}

	private void showGroupInfo(GroupInfo2 info)
	{
		if (info != null)
		{
			groupImage.loadImage(info.image, R.drawable.im_default_group_icon);

			List<String> tags = info.tags;
			// An empty tag list hides the tag row entirely. Otherwise the old tag views are
			// removed first, so a reload does not append duplicates.
			if (StringUtils.isEmpty(tags))
			{
				tagsLayout.setVisibility(View.GONE);
			}
			else
			{
				tagsLayout.setVisibility(View.VISIBLE);
				tagsLayout.removeAllViews();
				for (int i = 0; i < tags.size(); i++)
				{
					View child = LayoutInflater.from(mContext).inflate(R.layout.layout_user_game_tag, tagsLayout, false);
					TextView tagText = (TextView) child.findViewById(R.id.tv_game_tag_content);
					tagText.setText(tags.get(i));
					// The shared tag layout carries a remove icon, which is hidden here because
					// the profile only displays tags.
					child.findViewById(R.id.iv_game_tag_remove).setVisibility(View.GONE);
					tagsLayout.addView(child);
				}
			}

			nameText.setText(info.name);
			noticeText.setText(info.announcement);

			// Here group is the same object passed in as info, because onResult stores it before
			// calling this method. A maxMembers of -1 gives the apply label; any other value gives
			// the send-message label.
			isMember = group.maxMembers != -1;
			applyButton.setText(isMember ? R.string.im_group_detail_sendmessage : R.string.im_group_detail_apply);
		}
	}

	private void loadGroup(String groupId)
	{
		ChatManager.getInstance().getSimpleGroupInfo(groupId, new ImListener()
		{
			@Override
			public void onLoaded()
			{
				// The callback can arrive after the page is closing or destroyed; the UI is then left
				// alone.
				if (isFinishing() || loadingView == null)
				{
					return;
				}

				setPageState(1);
			}

			@Override
			public void onResult(Object o)
			{
				if (isFinishing() || loadingView == null)
				{
					return;
				}

				// The content state is set before the views are filled, so the scroll view becomes
				// visible.
				setPageState(2);

				group = (GroupInfo2) o;
				showGroupInfo(group);

				managers.clear();
				// The member strip comes straight from group.members and replaces the previous
				// contents.
				managers.addAll(group.members);
				managerLayout.setVisibility(View.VISIBLE);
				managerAdapter.notifyDataSetChanged();
			}

			@Override
			public void onError(int code, String msg)
			{
				if (isFinishing() || loadingView == null)
				{
					return;
				}

				// Content is shown first. For an unauthorized code it stays visible under the
				// login prompt; for any other code it is mapped to an error page state that hides
				// it again.
				setPageState(2);
				if (ChatManager.isUnauthorized(code))
				{
					LoginHelper.showLogin(mContext, null);
				}
				else
				{
					setPageState(ErrorMessages.toPageState(code));
				}
			}
		});
	}

	@Override
	public void onDestroy()
	{
		// References are dropped on destroy, so callbacks must not touch views after isFinishing
		// is true or the views have been dropped.
		loadingView = null;
		contentScroll = null;
		groupImage = null;
		tagsLayout = null;
		nameText = null;
		noticeText = null;
		managerLayout = null;
		applyButton = null;
		groupId = null;
		group = null;
		managerAdapter = null;

		if (managers != null)
		{
			managers.clear();
			managers = null;
		}

		super.onDestroy();
	}
}
