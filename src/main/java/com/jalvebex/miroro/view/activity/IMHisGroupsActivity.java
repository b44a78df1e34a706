/*
 * Lists the chat groups of the user whose id arrives in the "uid" extra, loaded page by page
 * through ChatManager.getUserGroups. breakpoint is the paging cursor: it is empty for a first
 * page, a pull-to-refresh or a reload, and each page's FlowWrapper supplies the next value for
 * onLoadMore. isRefreshing tells the shared callback to end the swipe spinner and replace the list
 * instead of appending to it. Raw SimpleJSONObject items become KasImGroup rows through
 * parseGroup, and row taps open either the group profile or the apply page.
 */
package com.jalvebex.miroro.view.activity;

import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.im.ChatManager;
import com.jalvebex.miroro.im.KasImCallback;
import com.jalvebex.miroro.im.bean.KasImGroup;
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.utils.T;
import com.jalvebex.miroro.view.base.BaseActivity;
import com.jalvebex.miroro.view.base.PageStatus;
import com.jalvebex.miroro.widget.EmptyLoadingView;
import com.jalvebex.miroro.widget.PullToRefreshRecyclerView;
import tv.miroro.zues.widget.adapterview.OnItemClickListener;
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.RecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.im.client.json.SimpleJSONObject;
import tv.miroro.im.client.message.category.FlowWrapper;

public class IMHisGroupsActivity extends BaseActivity
{
	private PullToRefreshRecyclerView groupsList;
	private EmptyLoadingView emptyView;
	private RecyclerAdapter<KasImGroup> groupsAdapter;
	/**
	 * Backing list shared with groupsAdapter; pages are appended to it and it is cleared in place
	 * on a fresh load.
	 */
	private List<KasImGroup> groups = new ArrayList<>();
	/**
	 * Set only by pull-to-refresh and cleared by whichever callback ends that refresh.
	 */
	private boolean isRefreshing;

	private String uid = "";
	/**
	 * Empty means start from the first page; otherwise it holds the cursor from the last page
	 * received.
	 */
	private String breakpoint = "";

	@Override public void initView()
	{
		setContentView(R.layout.im_activity_his_groups);
		groupsList = (PullToRefreshRecyclerView)findViewById(R.id.lv_his_groups);
		emptyView = (EmptyLoadingView)findViewById(R.id.empty_view);

		groupsAdapter = new RecyclerAdapter<KasImGroup>(groups, R.layout.im_item_search_group, new OnItemClickListener() {
			@Override public void onItemClick(View view, int position)
			{
				KasImGroup group = groups.get(position);

				switch (view.getId()) {
					case R.id.iv_group_right_button: {
						// The right button opens the apply page only for status -1; for other
						// statuses that tap does nothing, while taps elsewhere in the row open the
						// profile.
						if (group.status == -1) {
							Navigator.openGroupApply(context, group.id, group.name);
						}
					}
					break;
					default: {
						Navigator.openGroupProfile(context, group.id);
					}
					break;
				}
			}
		})
		{
			@Override public void bindItem(RecyclerAdapter.ViewHolder h, KasImGroup group)
			{
				// addOnClickListener registers the right button so onItemClick receives its view
				// id.
				h.addOnClickListener(R.id.iv_group_right_button).setImage(R.id.iv_group_image, group.cover, R.drawable.im_default_group_icon)
						.setText(R.id.tv_nickname, group.name);
				TextView rightButton = (TextView)h.getView(R.id.iv_group_right_button);
				String text = "";
				int resId = 0;
				// Statuses 1, 2 and 3 share one look and are not clickable; -1 shows the apply
				// look and is clickable; any other value, such as 0, leaves resId 0 and text
				// empty, so the button has no icon and no label.
				switch (group.status) {
					case 1:
						resId = R.drawable.im_add_already_subscried;
						text = getString(R.string.group_status_01);
						rightButton.setClickable(false);
						break;
					case 2:
						resId = R.drawable.im_add_already_subscried;
						text = getString(R.string.group_status_01);
						rightButton.setClickable(false);
						break;
					case 3:
						resId = R.drawable.im_add_already_subscried;
						text = getString(R.string.group_status_01);
						rightButton.setClickable(false);
						break;
					case -1:
						resId = R.drawable.im_apply_group;
						text = getString(R.string.group_status_03);
						rightButton.setClickable(true);
						break;
					default:
						break;
				}
				// The icon goes in the top slot, above the label.
				rightButton.setCompoundDrawablesWithIntrinsicBounds(null,
						resId != 0 ? ContextCompat.getDrawable(context, resId) : null, null, null);
				rightButton.setCompoundDrawablePadding(context.getResources().getDimensionPixelSize(R.dimen.small_drawable_padding));
				rightButton.setText(text);

				TextView memberCount = (TextView)h.getView(R.id.tv_group_member_size);
				StringBuilder builder = new StringBuilder();
				// A full group gets the group_size_max prefix and loses the right button; for
				// example 50 of 50 hides it, while 49 of 50 shows it.
				if (group.memberCount == group.maxCount) {
					builder.append(getString(R.string.group_size_max));
					rightButton.setVisibility(View.GONE);
				}
				else {
					rightButton.setVisibility(View.VISIBLE);
				}
				builder.append(getString(R.string.room_group_count, group.memberCount, group.maxCount));
				memberCount.setText(builder.toString());
			}
		};
		groupsList.setAdapter(groupsAdapter);
		groupsList.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override public void onRefresh() {
				isRefreshing = true;
				// A refresh restarts from the first page; the old rows stay until the new ones
				// arrive.
				breakpoint = "";
				loadGroups();
			}
		});
		groupsList.setPagingableListener(new PullToRefreshRecyclerView.PagingableListener() {
			@Override public void onLoadMore() {
				loadGroups();
			}
		});
		emptyView.setReloadListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				// A reload also restarts paging, but isRefreshing stays false, so the callback
				// takes the first-page path and shows status 2 on success.
				breakpoint = "";
				loadGroups();
			}
		});
	}

	@Override public void initData()
	{
		uid = getIntent().getStringExtra("uid");
		if (!KasUtil.isNetworkAvailable())
		{
			showPageStatus(3);
		}
		else
		{
			loadGroups();
		}
	}

	/**
	 * Same mapping as the other screens: 1 and 3 to 6 hide the list and pass the code to
	 * emptyView, 2 shows it.
	 */
	@Override public void showPageStatus(int i)
	{
		switch (i) {
			case 1: {
				groupsList.setVisibility(View.GONE);
				emptyView.showView(1);
			}
			break;
			case 2: {
				groupsList.setVisibility(View.VISIBLE);
				emptyView.showView(2);
			}
			break;
			case 3:
			case 4:
			case 5:
			case 6: {
				groupsList.setVisibility(View.GONE);
				emptyView.showView(i);
			}
			break;
			default:
				break;
		}
	}

	public void loadGroups() {
		ChatManager.getInstance().getUserGroups(uid, breakpoint, new KasImCallback() {
			@Override public void onEmpty() {
				if (!isFinishing()) {
					// Status 1 is shown only for an empty first page outside a refresh; an empty
					// refresh just stops the spinner and keeps the old rows.
					if ((!isRefreshing) && (KasUtil.isEmpty(breakpoint))) {
						showPageStatus(1);
					}
					if (isRefreshing) {
						groupsList.completeRefresh();
						isRefreshing = false;
					}
				}
			}

			@Override public void onSuccess(Object obj) {
				if (!isFinishing()) {
					if (isRefreshing) {
						// The old rows are dropped only here, once the refresh has a reply.
						groups.clear();
						groupsList.completeRefresh();
						isRefreshing = false;
					}
					else
					{
						showPageStatus(2);
						// A first page replaces the list; later pages, with a non-empty cursor,
						// append to it.
						if (KasUtil.isEmpty(breakpoint)) {
							groups.clear();
						}
					}

					final FlowWrapper wrapper = (FlowWrapper)obj;
					final List list = wrapper.getItems();
					// An empty page with no rows at all shows status 6; otherwise paging stops and
					// a no-more-data message is shown.
					if (KasUtil.isEmpty(list)) {
						if (KasUtil.isEmpty(groups))
						{
							showPageStatus(6);
						}
						else
						{
							groupsList.setHasMoreItems(false, false);
							T.showMessage(context, R.string.str_nomoredata);
						}
					}
					else {
						for (SimpleJSONObject object : (List<SimpleJSONObject>)list) {
							KasImGroup group = parseGroup(object);
							if (group != null) {
								groups.add(group);
							}
						}
						// Paging stays open after every non-empty page; e.g. a first page of 20
						// rows stores cursor B, and the next onLoadMore asks for the page after B.
						groupsList.setHasMoreItems(true, false);
						breakpoint = wrapper.getBreakpoint();
						groupsAdapter.notifyDataSetChanged();
					}
				}
			}

			@Override public void onError(int errorCode, String errorMsg) {
				if (!isFinishing()) {
					// A login error ends any refresh, shows the list and starts login.
					if (ChatManager.isLoginError(errorCode)) {
						if (isRefreshing) {
							groupsList.completeRefresh();
							isRefreshing = false;
						}
						showPageStatus(2);
						KasUtil.startLogin(context, null);
					}
					else if (isRefreshing) {
						groupsList.completeRefresh();
						isRefreshing = false;
						String text = errorMsg;
						if (KasUtil.isEmpty(errorMsg)) {
							text = context.getString(R.string.s_network_busy);
						}
						T.showText(context, text);
					}
					else {
						showPageStatus(2);
						// A failed first page is mapped by PageStatus to an empty-view state; a
						// failed later page keeps the rows and shows a message.
						if (KasUtil.isEmpty(breakpoint)) {
							showPageStatus(PageStatus.fromErrorCode(errorCode));
						}
						else {
							String text = errorMsg;
							if (KasUtil.isEmpty(errorMsg)) {
								text = context.getString(R.string.s_network_busy);
							}
							T.showText(context, text);
						}
					}
				}
			}
		});
	}

	/**
	 * Builds a group from targetKey and the name and cover fields; without a meta object, count,
	 * announcement and max keep the defaults of KasImGroup; a null object gives null, which the
	 * caller skips.
	 */
	private KasImGroup parseGroup(SimpleJSONObject object) {
		KasImGroup group = null;
		if (object != null) {
			String targetKey = object.optString("targetKey", "");
			group = new KasImGroup(targetKey);
			group.name = object.optString("name", "");
			group.cover = object.optString("cover", "");
			SimpleJSONObject meta = object.optJSONObject("meta");
			if (meta != null) {
				group.memberCount = meta.optInt("count", 0);
				group.announcement = meta.optString("announcement", "");
				group.maxCount = meta.optInt("max", 0);
			}
			// Every parsed group gets status -1, which bindItem draws as the clickable apply
			// button.
			group.status = -1;
		}
		return group;
	}
}
