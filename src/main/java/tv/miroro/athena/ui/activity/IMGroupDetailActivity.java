/*
 * Shows a group's profile above a two-tab pager of member and manager lists: cover, name, id,
 * member counts, notice and tags. Floating buttons let the user invite members or apply to join.
 * setupViews creates one GroupInfo holding only the id, wires the views and registers on RxBus.
 * loadGroupInfo copies each fetched result into that same object, sets isJoined and renders
 * through bindGroupInfo. Afterwards, GroupEvent and EditGroupEvent bus messages update that shared
 * object and the views, until onDestroy unregisters. Avatar, notice and tag editing are gated by
 * canEditGroup. An avatar change uploads the file, saves the returned URL, then posts a type 4
 * event that this screen handles itself.
 */
package tv.miroro.athena.ui.activity;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import tv.miroro.athena.ChatApi;
import tv.miroro.athena.R;
import tv.miroro.athena.net.api.ApiCallback;
import tv.miroro.athena.data.http.ApiService;
import tv.miroro.athena.data.http.UploadCallback;
import tv.miroro.athena.helper.ChatNavigator;
import tv.miroro.athena.helper.ConversationUtils;
import tv.miroro.athena.model.group.GroupInfo;
import tv.miroro.athena.model.event.EditGroupEvent;
import tv.miroro.athena.model.event.GroupEvent;
import tv.miroro.athena.ui.base.IMBaseActivity;
import tv.miroro.athena.ui.dialog.ChooseAvatarDialog;
import tv.miroro.athena.ui.fragment.group.IMGroupManagerListFragment;
import tv.miroro.athena.ui.fragment.group.IMGroupMemberListFragment;
import tv.miroro.athena.widget.ParallaxSupportView;
import tv.miroro.zues.bus.RxBusHelper;
import com.hwangjr.rxbus.annotation.Subscribe;
import tv.miroro.zues.toolkit.view.ViewUtils;
import tv.miroro.zues.utils.NetworkUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.utils.UriPathUtils;
import tv.miroro.zues.utils.systemBar.StatusBarUtils;
import com.jalvebex.miroro.widget.spanny.VerticalImageSpan;
import com.jalvebex.miroro.widget.spanny.Spanny;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.psts.PagerSlidingTabStrip;

public class IMGroupDetailActivity extends IMBaseActivity implements
		AppBarLayout.OnOffsetChangedListener, View.OnClickListener {

	/**
	 * Tab type codes; GroupPagerAdapter maps each to a fragment and a title.
	 */
	private static final int GROUP_ALL = 1;
	private static final int GROUP_MANAGER = 2;

	/**
	 * Tab order by pager position: 0 is all members, 1 is managers. getCount returns this array's
	 * length.
	 */
	public static final int tabTypes[] = { GROUP_ALL, GROUP_MANAGER };

	/**
	 * Read from the "groupid" extra; incoming bus events are matched against it.
	 */
	private String groupId;

	/**
	 * Becomes true once any getGroupDetail call succeeds. Until then, taps on settings, notice,
	 * apply or tags retry the load instead of acting.
	 */
	private boolean isJoined;

	private TextView titleText;
	private ImageView settingsButton;
	private ParallaxSupportView backgroundView;
	private ImageView headBackground;
	private FrescoThumbnailView avatarView;
	private ImageView editAvatarButton;
	private TextView nicknameView;
	private TextView tvGroupInfo;
	private TextView tvGroupNotice;
	private LinearLayout llGroupTags;
	private TextView tvMemberSize;
	private RelativeLayout rlListContainer;

	private FloatingActionsMenu fabMenu;
	private FloatingActionButton inviteButton;
	private FloatingActionButton applyButton;

	private RelativeLayout topLayout;

	/**
	 * The single instance for the screen's lifetime: loads copy into it and the update methods
	 * write into it. canEditGroup reads it, so its role must be current before edit controls are
	 * decided.
	 */
	private GroupInfo groupInfo;

	/**
	 * Created on first use and reused; its listener is set again on every show.
	 */
	private ChooseAvatarDialog avatarDialog;

	@Override
	public void setupViews() {
		groupId = getIntent().getStringExtra("groupid");
		// Created before any fetch so canEditGroup and the event handlers never see null.
		groupInfo = new GroupInfo(groupId);

		setContentView(R.layout.im_fragment_group_detail);
		topLayout = (RelativeLayout) findViewById(R.id.rl_top);

		// From KitKat on, the coordinator is shifted up by the status bar height and the header,
		// title bar and toolbar are pushed down by it. With a 24px status bar and 56px toolbar,
		// the title bar and toolbar become 80px tall with a 24px top margin. The top layout's
		// margin becomes 24px plus 10dp.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			final int mStatusHeight = StatusBarUtils.getStatusBarHeight(context);
			int mToolbarHeight = StatusBarUtils.getToolbarHeight(context);
			CoordinatorLayout cdl = (CoordinatorLayout) findViewById(R.id.cdl);
			cdl.setPadding(0, -mStatusHeight, 0, 0);

			ViewGroup.MarginLayoutParams llp = (ViewGroup.MarginLayoutParams) topLayout.getLayoutParams();
			llp.setMargins(0, mStatusHeight + NetworkUtils.dpToPx(context, 10), 0, 0);

			llp = (ViewGroup.MarginLayoutParams) ((RelativeLayout) (findViewById(R.id.title_view))).getLayoutParams();
			llp.height = mStatusHeight + mToolbarHeight;
			llp.setMargins(0, mStatusHeight, 0, 0);

			llp = (ViewGroup.MarginLayoutParams) ((RelativeLayout) (findViewById(R.id.title_view_content)))
					.getLayoutParams();
			llp.setMargins(0, mStatusHeight, 0, 0);

			llp = (ViewGroup.MarginLayoutParams) ((Toolbar) (findViewById(R.id.toolbar)))
					.getLayoutParams();
			llp.height = mToolbarHeight + mStatusHeight;
			llp.setMargins(0, mStatusHeight, 0, 0);
		}

		AppBarLayout mAppBarLayout = (AppBarLayout) findViewById(R.id.appbar);
		titleText = (TextView) findViewById(R.id.tittle_name);
		settingsButton = (ImageView) findViewById(R.id.iv_group_detail_settings);
		backgroundView = (ParallaxSupportView) findViewById(R.id.iv_background);
		headBackground = (ImageView) findViewById(R.id.iv_head_icon_bg);
		avatarView = (FrescoThumbnailView)findViewById(R.id.iv_userpage_avatar);
		editAvatarButton = (ImageView) findViewById(R.id.iv_userpage_edit_avatar);
		nicknameView = (TextView) findViewById(R.id.tv_userpage_nickname);
		tvGroupInfo = (TextView) findViewById(R.id.tv_group_info);
		tvGroupNotice = (TextView) findViewById(R.id.tv_group_notice);
		llGroupTags = (LinearLayout) findViewById(R.id.ll_group_tags);
		tvMemberSize = (TextView) findViewById(R.id.tv_group_member_size);

		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		ViewPager viewpager = (ViewPager) findViewById(R.id.viewpager);
		rlListContainer = (RelativeLayout) findViewById(R.id.rl_list_container);

		fabMenu = (FloatingActionsMenu) findViewById(R.id.menu_enter);
		inviteButton = (FloatingActionButton) findViewById(R.id.btn_invite);
		applyButton = (FloatingActionButton) findViewById(R.id.btn_apply);

		mAppBarLayout.addOnOffsetChangedListener(this);
		settingsButton.setOnClickListener(this);
		avatarView.setOnClickListener(this);
		editAvatarButton.setOnClickListener(this);
		tvGroupNotice.setOnClickListener(this);
		llGroupTags.setOnClickListener(this);
		findViewById(R.id.back_icon).setOnClickListener(this);

		// Any touch on the menu area collapses an open FAB menu. Returning false lets the touch
		// continue to the views beneath.
		findViewById(R.id.rl_menu).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (fabMenu.isExpanded()) {
					fabMenu.collapse();
				}
				return false;
			}
		});
		inviteButton.setOnClickListener(this);
		applyButton.setOnClickListener(this);

		GroupPagerAdapter mPagerAdapter = new GroupPagerAdapter(
				getSupportFragmentManager());

		viewpager.setAdapter(mPagerAdapter);
		tabs.setViewPager(viewpager);
		viewpager.setCurrentItem(0);
		tabs.selectTab(0);

		// Registered once the views exist, because the handlers write to them; onDestroy
		// unregisters.
		RxBusHelper.register(this);
	}

	@Override
	public void initData() {
		// Offline: shows status 3 and makes no request.
		if (!NetworkUtils.isNetworkAvailable()) {
			showStatus(3);
		} else {
			loadGroupInfo();
		}
	}

	@Override
	protected void onDestroy() {
		RxBusHelper.unregister(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.back_icon) {
			((Activity)context).finish();
		} else if (id == R.id.iv_group_detail_settings) {
			// Before a successful load, tapping settings retries the fetch rather than opening
			// settings with an incomplete groupInfo.
			if (!isJoined) {
				loadGroupInfo();
			} else {
				ChatNavigator.openGroupSettings(context, groupInfo);
			}
		} else if (id == R.id.iv_userpage_avatar || id == R.id.iv_userpage_edit_avatar) {
			// Taps on the avatar or its edit icon do nothing unless canEditGroup is true.
			if (canEditGroup()) {
				showAvatarPicker();
			}
		} else if (id == R.id.tv_group_notice) {
			if (!isJoined) {
				loadGroupInfo();
			} else {
				if (canEditGroup()) {
					ChatNavigator.openEditGroupNotice(context, groupId, groupInfo.notice);
				}
			}
		} else if (id == R.id.btn_invite) {
			if (fabMenu.isExpanded()) {
				fabMenu.collapse();
			}
			ChatNavigator.openInviteMembers(context, groupId);
		} else if (id == R.id.btn_apply) { // 申请加入群聊
			if (fabMenu.isExpanded()) {
				fabMenu.collapse();
			}
			// The network check comes first, so offline taps neither retry the load nor open the
			// apply screen.
			if (!NetworkUtils.isNetworkAvailable()) {
				ToastUtils.show(context, R.string.im_s_no_available_network);
				return;
			}
			if (!isJoined) {
				loadGroupInfo();
			} else {
				ChatNavigator.openGroupApply(context, groupInfo.groupId, groupInfo.name);
			}
		} else if (id == R.id.ll_group_tags) {
			if (!isJoined) {
				loadGroupInfo();
			} else {
				if (canEditGroup()) {
					ChatNavigator.openEditGroupTags(context, groupInfo.groupId, groupInfo.tags);
				}
			}
		}
	}

	/**
	 * The fraction is 0 when the app bar is fully expanded and 1 when fully collapsed. For
	 * example, a range of 400 and an offset of -100 give 0.25, so the header gets alpha 0.75 and
	 * the title 0.25.
	 */
	@Override
	public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
		int maxScroll = appBarLayout.getTotalScrollRange();
		float percentage = (float) Math.abs(offset) / (float) maxScroll;
		ViewUtils.setAlpha(topLayout, 1 - percentage);
		ViewUtils.setAlpha(titleText, percentage);
	}

	@Override
	protected int getStatusBarStyle() {
		StatusBarUtils.getStatusBarHeight(this);
		return 1;
	}

	/**
	 * Notice updates (type 3) are applied without a group id check. Cover (4) and leave (1, 2)
	 * events must name this groupId.
	 */
	@Subscribe
	public void onMessageEvent(GroupEvent event) {
		if (isFinishing()) {
			return;
		}
		// 3: notice changed, 4: cover changed, 1/2: group left, 17: member count changed, 32: tags changed
		if (event.type == 3) {
			if (event.data instanceof String) {
				String newNotice = (String) event.data;
				updateNotice(newNotice);
			}
		} else if (event.type == 4) {
			if (event.data instanceof GroupInfo && groupId != null
					&& groupId.equals(((GroupInfo) event.data).groupId)) {
				GroupInfo newInfo = (GroupInfo) event.data;
				updateCover(newInfo.cover);
			}
		} else if (event.type == 1) {
			if (event.data instanceof String && ((String) event.data).equals(groupId)) {
				finish();
			}
		} else if (event.type == 2) {
			if (event.data instanceof String && ((String) event.data).equals(groupId)) {
				finish();
			}
		} else if (event.type == 17) {
			// The event data is not read; counts are redrawn from the memberCount already held in
			// groupInfo.
			if (isJoined) {
				Spanny iconTextBuilder = new Spanny();
				iconTextBuilder.appendDrawable(context, R.drawable.im_group_detail_members, R.dimen.im_group_detail_count_icon, R.dimen.im_group_detail_count_icon).append(" ");
				iconTextBuilder.append(getString(R.string.im_group_detail_total, groupInfo.memberCount));
				tvMemberSize.setText(iconTextBuilder);

				iconTextBuilder = new Spanny();
				iconTextBuilder.append(getString(R.string.im_profile_id, groupInfo.groupId));
				iconTextBuilder.append("    ");
				iconTextBuilder.append(getString(R.string.im_group_settings_people, groupInfo.memberCount, groupInfo.maxMembers));
				tvGroupInfo.setText(iconTextBuilder);
			}
		} else if (event.type == 32) {
			// Tags are replaced in place, creating the list first if the group had none.
			ArrayList<String> newTags = (ArrayList<String>) event.data;
			if (groupInfo.tags == null) {
				groupInfo.tags = new ArrayList<>();
			}
			groupInfo.tags.clear();
			groupInfo.tags.addAll(newTags);
			updateTags(groupInfo.tags);
		}
	}

	@Subscribe
	public void onEditGroupEvent(EditGroupEvent event) {
		// Events for other groups, or arriving while groupId is empty, are ignored.
		if (isFinishing() || StringUtils.isEmpty(groupId) || !groupId.equals(event.groupId)) {
			return;
		}

		bindGroupInfo(event.groupInfo);
	}

	/**
	 * Fetches instead of rendering when no load has succeeded yet; otherwise refreshes every
	 * section from info. Only cover, name and notice are copied into groupInfo here. Roles other
	 * than 1, 2, 3 and -1 leave the FAB and settings visibility unchanged.
	 */
	private void bindGroupInfo(GroupInfo info) {
		if (!isJoined) {
			loadGroupInfo();
		} else {
			updateCover(info.cover);
			updateName(info.name);
			Spanny builder = new Spanny();
			builder.append(getString(R.string.im_profile_id, info.groupId));
			builder.append("    ");
			builder.append(getString(R.string.im_group_settings_people, info.memberCount, info.maxMembers));
			tvGroupInfo.setText(builder);
			updateNotice(info.notice);
			updateTags(info.tags);
			// Plain count text here; the type 17 handler draws the same count with an icon.
			tvMemberSize.setText(getString(R.string.im_group_detail_total, info.memberCount));

			// roles 1, 2 and 3 are group members, -1 is not a member
			if (info.role == 1
					|| info.role == 2
					|| info.role == 3) {
				fabMenu.setVisibility(View.VISIBLE);
				applyButton.setVisibility(View.GONE);
				inviteButton.setVisibility(View.VISIBLE);
				settingsButton.setVisibility(View.VISIBLE);
			} else if (info.role == -1) {
				fabMenu.setVisibility(View.VISIBLE);
				applyButton.setVisibility(View.VISIBLE);
				inviteButton.setVisibility(View.GONE);
				settingsButton.setVisibility(View.GONE);
			}
			rlListContainer.setVisibility(View.VISIBLE);
		}
	}

	private void updateName(String name) {
		groupInfo.name = name;
		titleText.setText(name);
		nicknameView.setText(name);
	}

	/**
	 * Stores the cover, then shows it as the single parallax background and as the avatar, falling
	 * back to the default group icon. The edit icon follows canEditGroup.
	 */
	private void updateCover(String cover) {
		groupInfo.cover = cover;
		backgroundView.setImageUrls(new String[] { cover });
		headBackground.setVisibility(View.VISIBLE);
		avatarView.loadImage(cover, R.drawable.im_default_group_icon);
		if (canEditGroup()) {
			editAvatarButton.setVisibility(View.VISIBLE);
		} else {
			editAvatarButton.setVisibility(View.GONE);
		}
	}

	/**
	 * An empty notice becomes an edit prompt, with a pencil icon when the drawable resolves, for
	 * editors. Other users see it hidden. A non-empty notice is always shown but is clickable only
	 * for editors.
	 */
	private void updateNotice(String newNotice) {
		groupInfo.notice = newNotice;
		boolean canEdit = canEditGroup();
		if (StringUtils.isEmpty(newNotice)) {
			if (canEdit) {
				Spanny iconTextBuilder = new Spanny();
				Drawable drawable = ContextCompat.getDrawable(context, R.drawable.im_userpage_edit_autograph);
				if (drawable != null) {
					iconTextBuilder.appendImageSpan("", new VerticalImageSpan(drawable)).append("  ");
				}
				iconTextBuilder.append(context.getString(R.string.im_group_detail_edit_notice));
				tvGroupNotice.setText(iconTextBuilder);
				tvGroupNotice.setVisibility(View.VISIBLE);
			} else {
				tvGroupNotice.setVisibility(View.GONE);
			}
		} else {
			tvGroupNotice.setVisibility(View.VISIBLE);
			tvGroupNotice.setText(newNotice);
			if (canEdit) {
				tvGroupNotice.setClickable(true);
			} else {
				tvGroupNotice.setClickable(false);
			}
		}
	}

	/**
	 * Rebuilds the tag chips from scratch on each call. An empty list shows one "add tag" chip for
	 * editors and hides the row for others.
	 */
	private void updateTags(ArrayList<String> tags) {
		llGroupTags.removeAllViews();
		View v;
		TextView tv;
		if (StringUtils.isEmpty(tags)) {
			if (canEditGroup()) {
				v = LayoutInflater.from(context).inflate(R.layout.im_userpage_game_tag, llGroupTags, false);
				tv = (TextView) v.findViewById(R.id.tv_userpage_game_tag);
				tv.setText(R.string.im_usrpage_add_tag);
				llGroupTags.addView(v);
				llGroupTags.setVisibility(View.VISIBLE);
			} else {
				llGroupTags.setVisibility(View.GONE);
			}
		} else {
			llGroupTags.setVisibility(View.VISIBLE);
			int size = tags.size();
			for (int i = 0; i < size; i++) {
				v = LayoutInflater.from(context).inflate(R.layout.im_userpage_game_tag, llGroupTags, false);
				tv = (TextView) v.findViewById(R.id.tv_userpage_game_tag);
				tv.setText(tags.get(i));
				llGroupTags.addView(v);
			}
			if (canEditGroup()) {
				llGroupTags.setClickable(true);
			} else {
				llGroupTags.setClickable(false);
			}
		}
	}

	/**
	 * A URI whose file path cannot be resolved is dropped silently.
	 */
	private void showAvatarPicker() {
		if (avatarDialog == null) {
			avatarDialog = new ChooseAvatarDialog();
		}
		avatarDialog.setAvatarListener(new ChooseAvatarDialog.AvatarSelectListener() {
			@Override
			public void onAvatarSelected(Uri uri) {
				String path = UriPathUtils.getPath(context, uri);
				if (path != null) {
					uploadAvatar(path);
				}
			}
		});
		avatarDialog.show(getSupportFragmentManager(), "choose");
	}

	/**
	 * Delegates to ConversationUtils.isGroupManager with the current groupInfo.
	 */
	private boolean canEditGroup() {
		return ConversationUtils.isGroupManager(groupInfo);
	}

	private class GroupPagerAdapter extends FragmentPagerAdapter {

		public GroupPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Position indexes tabTypes; a type matched by no case yields a null fragment.
			int type = tabTypes[position];
			Fragment fragment = null;
			switch (type) {
				case GROUP_ALL:
					fragment = IMGroupMemberListFragment.newInstance(groupId);
					break;
				case GROUP_MANAGER:
					fragment = IMGroupManagerListFragment.newInstance(groupId);
					break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return tabTypes.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			int type = tabTypes[position];
			// A type matched by no case gets an empty title.
			String title = "";
			switch (type) {
				case GROUP_ALL:
					title = getString(R.string.im_group_detail_all);
					break;
				case GROUP_MANAGER:
					title = getString(R.string.im_group_detail_manage);
					break;
			}
			return title;
		}
	}

	/**
	 * Shows status 1 while loading and status 2 on both success and failure. On success it renders
	 * the result; on failure it prompts for login or shows a toast.
	 */
	private void loadGroupInfo() {
		ChatApi.getInstance().getGroupDetail(groupId, new ApiCallback() {
			@Override
			public void onStart() {
				if (isFinishing()) {
					return;
				}
				showStatus(1);
			}

			@Override
			public void onSuccess(Object data) {
				if (isFinishing()) {
					return;
				}
				// Set before binding so bindGroupInfo renders rather than calling loadGroupInfo
				// again.
				isJoined = true;
				showStatus(2);
				GroupInfo groupInfo = (GroupInfo)data;
				// Copied into the existing object instead of replacing the field, so the instance
				// already handed out stays current.
				groupInfo.copyTo(IMGroupDetailActivity.this.groupInfo);
				bindGroupInfo(IMGroupDetailActivity.this.groupInfo);
			}

			@Override
			public void onFailure(int errCode, String errMsg) {
				if (isFinishing()) {
					return;
				}
				showStatus(2);
				if (ChatApi.isLoginRequired(errCode)) {
					ChatApi.showLogin(context, null);
				} else {
					if (StringUtils.isEmpty(errMsg)) {
						errMsg = getString(R.string.im_group_detail_get_failed);
					}
					ToastUtils.show(context, errMsg);
				}
			}
		});
	}

	/**
	 * Loading starts immediately. A missing file just clears it with no message. A successful
	 * upload chains to saveGroupAvatar, which clears loading itself.
	 */
	private void uploadAvatar(String filepath) {
		setLoading(true);
		File file = new File(filepath);
		if (!file.exists()) {
			setLoading(false);
		} else {
			// "11" is the upload type for a group avatar
			ApiService.getInstance().uploadFile("11", groupId, file, new UploadCallback() {
						@Override
						public void onProgress(int progress) {

						}

						@Override
						public void onStart() {

						}

						@Override
						public void onSuccess(String url) {
							if (isFinishing()) {
								return;
							}
							saveGroupAvatar(url);
						}

						@Override
						public void onFailure(int errCode, String errMsg) {
							if (isFinishing()) {
								return;
							}
							setLoading(false);
							if (StringUtils.isEmpty(errMsg)) {
								errMsg = getString(R.string.im_edit_failed);
							}
							ToastUtils.show(context, errMsg);
						}
					});
		}
	}

	private void saveGroupAvatar(String url) {
		ChatApi.getInstance().updateGroupAvatar(groupInfo.groupId, url, new ApiCallback() {
			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(Object data) {
				if (isFinishing()) {
					return;
				}
				setLoading(false);
				GroupInfo newInfo = (GroupInfo) data;
				// The cover is not updated directly. This activity receives the posted type 4
				// event and calls updateCover when the group id matches.
				RxBusHelper.post(new GroupEvent(4, newInfo));
				ToastUtils.show(context, R.string.im_change_tags_success);
			}

			@Override
			public void onFailure(int errCode, String errMsg) {
				if (isFinishing()) {
					return;
				}
				setLoading(false);
				if (ChatApi.isLoginRequired(errCode)) {
					ChatApi.showLogin(context, null);
				} else {
					if (StringUtils.isEmpty(errMsg)) {
						errMsg = getString(R.string.im_edit_failed);
					}
					ToastUtils.show(context, errMsg);
				}
			}
		});
	}

	/**
	 * Returns the live instance that this screen keeps mutating.
	 */
	public GroupInfo getGroupInfo() {
		return groupInfo;
	}
}
