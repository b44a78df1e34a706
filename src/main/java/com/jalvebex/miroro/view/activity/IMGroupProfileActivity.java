/*
 * Shows the profile of one chat group whose id arrives in the "groupid" intent extra: cover image,
 * tags, name, announcement and a horizontal strip of manager avatars. initView binds the views and
 * wires the manager adapter, the apply button and the reload listener. initData then either shows
 * status 3 when KasUtil reports no network or calls loadGroup. loadGroup asks ChatManager for the
 * group, and its callback switches page status, stores the result in group and refills the
 * managers list that the adapter reads. The apply button and the reload view both fall back to
 * loadGroup, so a missing group is fetched again rather than opened.
 */
package com.jalvebex.miroro.view.activity;

import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.im.ChatManager;
import com.jalvebex.miroro.im.KasImCallback;
import com.jalvebex.miroro.im.bean.KasImGroup;
import com.jalvebex.miroro.im.bean.KasImGroupContact;
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.view.base.BaseActivity;
import com.jalvebex.miroro.view.base.PageStatus;
import com.jalvebex.miroro.widget.EmptyLoadingView;
import tv.miroro.zues.widget.adapterview.OnItemClickListener;
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.RecyclerAdapter;
import tv.miroro.zues.widget.adapterview.recyclerview.itemdecration.VerticalDecoration;
import android.support.v7.widget.LinearLayoutManager;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

import java.util.ArrayList;
import java.util.List;

public class IMGroupProfileActivity extends BaseActivity implements View.OnClickListener
{
	private ScrollView contentScrollView;
	private FrescoThumbnailView groupImage;
	private LinearLayout tagsContainer;
	private TextView groupNameText;
	private TextView groupNoticeText;
	private LinearLayout managerListContainer;
	private RecyclerAdapter<KasImGroupContact> managerAdapter;
	private EmptyLoadingView emptyView;
	private TextView applyButton;

	/**
	 * Last group returned by a successful load; it stays null until then, and the apply button
	 * checks for that.
	 */
	private KasImGroup group;
	/**
	 * Backing list handed to managerAdapter; it is cleared and refilled in place so the adapter
	 * keeps the same reference.
	 */
	private List<KasImGroupContact> managers = new ArrayList<>();

	/**
	 * Read from the intent in initData and reused by every reload and retry.
	 */
	private String groupId;

	@Override public void initView()
	{
		setContentView(R.layout.im_activity_group_profile);
		contentScrollView = (ScrollView)findViewById(R.id.sv_content);
		groupImage = (FrescoThumbnailView)findViewById(R.id.iv_group_image);
		tagsContainer = (LinearLayout)findViewById(R.id.ll_group_tags);
		groupNameText = (TextView)findViewById(R.id.tv_group_name);
		groupNoticeText = (TextView)findViewById(R.id.tv_group_notice);
		managerListContainer = (LinearLayout)findViewById(R.id.ll_manager_list);
		RecyclerView managerList = (RecyclerView)findViewById(R.id.lv_manager_list);
		emptyView = (EmptyLoadingView)findViewById(R.id.empty_view);
		applyButton = (TextView)findViewById(R.id.tv_apply_for_group);

		// Horizontal and not reversed, so managers appear left to right in list order.
		managerList.setLayoutManager(new LinearLayoutManager(context, OrientationHelper.HORIZONTAL, false));
		managerAdapter = new RecyclerAdapter<KasImGroupContact>(managers, R.layout.im_item_group_profile_manager_list, new OnItemClickListener() {
			@Override public void onItemClick(View view, int position) {
				// The position indexes the same managers list the adapter was built on, so a tap
				// maps straight to the contact shown.
				KasImGroupContact contact = managers.get(position);
				KasUtil.showUserPage(context, contact.uid);
			}
		})
		{
			@Override public void bindItem(RecyclerAdapter.ViewHolder h, KasImGroupContact group) {
				// Only the avatar is bound; default_user_icon is passed as the fallback image.
				h.setImage(R.id.iv_image, group.avatar, R.drawable.default_user_icon);
			}
		};
		managerList.setAdapter(managerAdapter);
		VerticalDecoration.Builder builder = new VerticalDecoration.Builder(context);
		((VerticalDecoration.Builder)builder.setColorResource(android.R.color.transparent).withDefaults()).setMarginResource(R.dimen.margin_15);
		managerList.addItemDecoration(builder.build());

		applyButton.setOnClickListener(this);

		emptyView.setReloadListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				loadGroup(groupId);
			}
		});
	}

	@Override public void initData()
	{
		groupId = getIntent().getStringExtra("groupid");
		// Without a network no request is made; the reload view's listener retries later.
		if (!KasUtil.isNetworkAvailable())
		{
			showPageStatus(3);
		}
		else
		{
			loadGroup(groupId);
		}
	}

	/**
	 * Codes 1 and 3 to 6 hide the scrolled content and pass the code to emptyView; 2 shows the
	 * content and passes 2; any other code changes nothing.
	 */
	@Override public void showPageStatus(int statuCode)
	{
		switch (statuCode)
		{
			case 1:
				contentScrollView.setVisibility(View.GONE);
				emptyView.showView(1);
				break;
			case 2:
				contentScrollView.setVisibility(View.VISIBLE);
				emptyView.showView(2);
				break;
			case 3:
			case 4:
			case 5:
			case 6:
				contentScrollView.setVisibility(View.GONE);
				emptyView.showView(statuCode);
				break;
			default:
				break;
		}
	}

	@Override public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_apply_for_group:
				{
					// Before a successful load there is no id or name to pass on, so a tap retries
					// the fetch instead of opening the apply page.
					if (group == null) {
						loadGroup(groupId);
					}
					else {
						Navigator.openGroupApply(context, group.id, group.name);
					}
				}
				break;
		}
	}

	private void showGroup(KasImGroup group) {
		if (group != null) {
			groupImage.loadImage(group.cover, KasUtil.getThumbnail(group.cover), R.drawable.im_default_group_icon);
			List<String> tags = group.tags;
			if (KasUtil.isEmpty(tags)) {
				tagsContainer.setVisibility(View.GONE);
			}
			else {
				tagsContainer.setVisibility(View.VISIBLE);
				// Old tag views are removed first so a second load does not append a duplicate
				// set.
				tagsContainer.removeAllViews();
				for (int i = 0; i < tags.size(); i++) {
					LayoutInflater inflater = LayoutInflater.from(context);
					View itemView = inflater.inflate(R.layout.layout_user_game_tag, tagsContainer, false);
					((TextView)itemView.findViewById(R.id.tv_game_tag_content)).setText(tags.get(i));
					// The shared tag layout has a remove icon, hidden here because tags are only
					// displayed.
					itemView.findViewById(R.id.iv_game_tag_remove).setVisibility(View.GONE);
					tagsContainer.addView(itemView);
				}
			}
			groupNameText.setText(group.name);
			groupNoticeText.setText(group.announcement);
		}
	}

	private void loadGroup(String groupId)
	{
		ChatManager.getInstance().getGroupInfo(groupId, new KasImCallback() {
			@Override public void onEmpty() {
				// The callback can arrive after the screen is closing, so each branch checks
				// isFinishing before touching views.
				if (!isFinishing())
				{
					showPageStatus(1);
				}
			}

			@Override public void onSuccess(Object obj) {
				if (!isFinishing())
				{
					// The content is made visible before it is filled, so the group fields and
					// manager strip render into a shown layout.
					showPageStatus(2);

					group = (KasImGroup)obj;
					showGroup(group);
					managers.clear();
					managers.addAll(group.managers);
					managerListContainer.setVisibility(View.VISIBLE);
					managerAdapter.notifyDataSetChanged();
				}
			}

			@Override public void onError(int errorCode, String errorMsg) {
				if (!isFinishing())
				{
					// Status 2 comes first; on a login error it stays and login starts, otherwise
					// PageStatus maps errorCode to an empty-view state that replaces it.
					showPageStatus(2);

					if (ChatManager.isLoginError(errorCode))
					{
						KasUtil.startLogin(context, null);
					}
					else
					{
						showPageStatus(PageStatus.fromErrorCode(errorCode));
					}
				}
			}
		});
	}
}
