/*
 * Shows a two-column grid of list items held by a VideoListPresenter, with an optional banner
 * header, pull-to-refresh and load-more paging. newInstance packs the target key, break point,
 * initial items, banner items and optional data info into arguments, and onCreate turns them into
 * the presenter. onCreateContentView builds the list, the grid spans, the empty view and the
 * banner. loadData attaches the presenter and starts it. Results come back through refreshData,
 * which rebinds rows and the banner, and showState, which switches between list, loading, empty
 * and no-more-data using the shared refreshing and autoLoadEnabled flags.
 */
package com.jalvebex.miroro.view.fragment;

import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.data.CategoryItem;
import com.jalvebex.miroro.presenter.video.VideoListPresenter;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.view.adapter.OnItemClickListener;
import com.jalvebex.miroro.view.filter.RoomListAdapter;
import com.jalvebex.miroro.view.base.BaseFragment;
import com.jalvebex.miroro.widget.EmptyLoadingView;
import com.jalvebex.miroro.widget.post.PostView;

import java.util.ArrayList;

import org.json.JSONObject;

import tv.miroro.zues.utils.DeviceUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.widget.adapterview.LoadMoreListener;
import tv.miroro.zues.widget.adapterview.PullToRefreshListener;
import tv.miroro.zues.widget.adapterview.RefreshChecker;
import com.jalvebex.miroro.widget.adapterview.recyclerview.view.SwipRefreshRecyclerView;

public class VideoListFragment extends BaseFragment {

	private SwipRefreshRecyclerView recyclerView;
	private EmptyLoadingView emptyView;

	/**
	 * True while a pull or programmatic refresh is in flight; showState 2 clears it and stops the
	 * spinner.
	 */
	private boolean refreshing = false;
	/**
	 * Stays true until the first successful load or the first load-more; while true, state 1 swaps
	 * the list for the full-screen loading view, and a reload click sets it back.
	 */
	private boolean autoLoadEnabled = true;

	private RoomListAdapter listAdapter;
	private VideoListPresenter presenter;

	private View posterContainer;
	private PostView posterView;
	private RefreshChecker refreshChecker;

	/**
	 * May run before the views exist; updateRefreshLayout then does nothing, and
	 * onCreateContentView calls it again so the checker still applies.
	 */
	public void setRefreshChecker(RefreshChecker refreshChecker) {
		this.refreshChecker = refreshChecker;
		updateRefreshLayout();
	}

	public static VideoListFragment newInstance(String target,String breakPoint,ArrayList<CategoryItem> mData,ArrayList<CategoryItem> posts,String dataInfo) {
		VideoListFragment fragment = new VideoListFragment();
		Bundle args = new Bundle();
		args.putString("targetKey", target);
		args.putSerializable("data", mData);
		args.putString("breakPoint", breakPoint);
		args.putSerializable("posterData", posts);
		// Stored only when non-empty, so onCreate reads null otherwise.
		if(!StringUtils.isEmpty(dataInfo))
			args.putString("dataInfo", dataInfo);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assumes arguments were set through newInstance; without them b is null.
		Bundle b= getArguments();
		String target = b.getString("targetKey");
		String bp = b.getString("breakPoint");
		ArrayList<CategoryItem> mData = (ArrayList<CategoryItem>)b.getSerializable("data");
		ArrayList<CategoryItem> posterData = (ArrayList<CategoryItem>)b.getSerializable("posterData");
		String dataInfo = b.getString("dataInfo");
		presenter = new VideoListPresenter(target,bp,mData,posterData,dataInfo);
	}

	@Override
	protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_filter_live_result, container, false);
		emptyView = (EmptyLoadingView) view.findViewById(R.id.empty_view);
		recyclerView = (SwipRefreshRecyclerView) view.findViewById(R.id.lv_list);
		recyclerView.getRecyclerView().setClipToPadding(false);
		recyclerView.getRecyclerView().setClipChildren(false);
		recyclerView.setCanLoadMore(true);
		recyclerView.setPullToRefreshListener(new PullToRefreshListener() {
			@Override
			public void onRefresh() {
				refreshing = true;
				presenter.loadPage(true);
			}
		});
		recyclerView.setLoadMoreListener(new LoadMoreListener() {
			@Override
			public void onLoadMore() {
				autoLoadEnabled = false;
				presenter.loadPage(false);
			}
		});
		initAdapter();
		recyclerView.setAdapter(listAdapter);

		// Headers and footers span both columns, view types 1 and 2 take one column, and every
		// other row spans both.
		final GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
		gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				int spanSize = 2;
				if (recyclerView.isHeaderPosition(position) || recyclerView.isFooterPosition(position)) {
					spanSize = 2;
				} else {
					// Header rows shift adapter indexes; with the banner header present, grid
					// position 3 maps to adapter position 2. Positions outside the item list keep
					// span 2.
					int adapterPos = position - recyclerView.getHeaderViewsCount();
					if (adapterPos >= 0 && adapterPos < presenter.items.size()) {
						// only view types 1 and 2 take half a row
						switch (listAdapter.getItemViewType(adapterPos)) {
							case 1:
							case 2:
								spanSize = 1;
								break;
							default:
								spanSize = 2;
								break;
						}
					}
				}
				return spanSize;
			}
		});
		recyclerView.setLayoutManager(gridLayoutManager);
		updateRefreshLayout();

		emptyView.setReloadListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				autoLoadEnabled = true;
				presenter.loadPage(true);
			}
		});

		// Inflated once here but added as a header only in refreshData, when banner items exist.
		posterContainer = inflater.inflate(R.layout.list_item_poster_view, recyclerView, false);
		posterView = (PostView) posterContainer.findViewById(R.id.banner);
		posterView.setShowTitle(true);
		ViewGroup.LayoutParams layoutParams = posterView.getLayoutParams();
		Point screen = DeviceUtils.getScreenSize(context);
		layoutParams.width = screen.x;
		// Banner keeps a 2.5:1 shape at full screen width, e.g. 1080 px wide gives 432 px tall.
		layoutParams.height = (int)(screen.x / 2.5f);
		posterView.setLayoutParams(layoutParams);
		int margin = context.getResources().getDimensionPixelSize(R.dimen.home_live_space);
		posterContainer.setPadding(-margin, -2*margin, -margin, 2*margin);
		return view;
	}

	private void updateRefreshLayout() {
		if (recyclerView != null) {
			// With a passing checker, the refresh spinner travels 0 to 50 dp and the top padding
			// is tab_height_add_space. Otherwise it travels -20 to 30 dp under a margin_10 top
			// padding. Both keep 5 dp side padding.
			if (refreshChecker != null && refreshChecker.check()) {
				int start = DeviceUtils.dp2px(context, 0.0f);
				int end = DeviceUtils.dp2px(context, 50.0f);
				recyclerView.setProgressViewOffset(true, start, end);
				recyclerView.setRefreshChecker(refreshChecker);
				recyclerView.getRecyclerView().setPadding(DeviceUtils.dp2px(context, 5.0f),
					getResources().getDimensionPixelSize(R.dimen.tab_height_add_space), DeviceUtils.dp2px(context, 5.0f), 0);
			} else {
				int start = DeviceUtils.dp2px(context, -20.0f);
				int end = DeviceUtils.dp2px(context, 30.0f);
				recyclerView.setProgressViewOffset(true, start, end);
				recyclerView.getRecyclerView().setPadding(DeviceUtils.dp2px(context, 5.0f),
					getResources().getDimensionPixelSize(R.dimen.margin_10), DeviceUtils.dp2px(context, 5.0f),
					0);
			}
		}
	}

	private void initAdapter() {
		listAdapter = new RoomListAdapter("", presenter.items, new OnItemClickListener<CategoryItem>() {
			@Override
			public void onItemClick(View view, CategoryItem position) {
				// The group-apply view acts only for type "9". Any other clicked view opens the
				// item with tracking JSON whose _fromPos is "4" for displayStyle "6" and "5"
				// otherwise.
				switch (view.getId()) {
					case R.id.iv_group_apply:
						if ("9".equals(position.type)) {
							Navigator.openGroupApply(getContext(), position.name, position.targetKey);
						}
						break;
					default:
						JSONObject obj = LoginHelper.buildJson("_fromView", "7",
							"_fromPos", "6".equals(position.displayStyle)? "4" : "5",
							"_listKey", presenter.listId);
						LoginHelper.openItem(getContext(), position, obj);
						break;
				}
			}
		});
	}

	/**
	 * fromCursor true means itemCount items were appended at positionStart. Otherwise the whole
	 * list is rebound. The banner header is added at most once and removed when there are no
	 * posts, and its posts are reset on every call.
	 */
	public void refreshData(boolean fromCursor, int positionStart, int itemCount) {
		// With no presenter the banner is left untouched, but the adapter is still notified below.
		if(presenter != null)
		{
			if(!StringUtils.isEmpty(presenter.extraItems)){
				// The containment check keeps repeated calls from adding the header twice.
				if (!recyclerView.containsHeaderView(posterContainer)) {
					recyclerView.addHeaderView(posterContainer);
				}
				posterView.setPosts(presenter.extraItems, null, new PostView.OnPostClickListener() {
					@Override
					public void onPostClick(View view, int position, Object data) {
						// Banner clicks are tracked with _fromPos "1"; a null item is ignored.
						JSONObject obj = LoginHelper.buildJson("_fromView", "7",
							"_fromPos", "1",
							"_listKey", presenter.listId);
						CategoryItem item = (CategoryItem) data;
						if (item != null) {
							LoginHelper.openItem(context, item, obj);
						}
					}
				});
			} else if (recyclerView.containsHeaderView(posterContainer)) {
				recyclerView.removeHeaderView(posterContainer);
			}
		}
		if (listAdapter != null) {
			// For an append, e.g. 20 rows present and 10 added, positionStart 20 and itemCount 10
			// bind only the new rows.
			if (fromCursor) {
				listAdapter.notifyItemRangeInserted(positionStart, itemCount);
			} else {
				listAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void showState(int state) {
		switch (state)
		{
			case 1:
				// The loading view appears only for the first load, never during a pull refresh or
				// after a success, so the list stays visible then.
				if (!refreshing && autoLoadEnabled) {
					recyclerView.setVisibility(View.GONE);
					emptyView.showView(1);
				}
				break;
			// Success stops any refresh spinner, turns off the full-screen loading view for later
			// loads, shows the list and ends the load-more footer.
			case 2:
				if(refreshing){
					recyclerView.stopRefreshing();
					refreshing = false;
				}
				autoLoadEnabled = false;
				recyclerView.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
				recyclerView.finishLoadMore();
				break;
			// These states replace the list with the empty view in that mode; requestData uses 3
			// when offline.
			case 3:
			case 4:
			case 5:
			case 6:
				recyclerView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
				emptyView.showView(state);
				break;
			// No more data: after a toast, load-more stays off until state 8 turns it back on.
			case 7:
				ToastUtils.show(context, R.string.str_nomoredata);
				recyclerView.setCanLoadMore(false);
				break;
			case 8:
				recyclerView.setCanLoadMore(true);
				break;
			default:
				break;
			}
	}
	@Override
	protected void loadData() {
		// Attaching first gives the presenter its view before requestData starts it.
		if(presenter != null)
			presenter.attach(this);
		requestData();
	}

	@Override
	public void onDestroyView() {
		// Detaches before the views are cleared; onClearViews nulls them, which is why refresh and
		// onRequestResult check recyclerView for null.
		if(presenter != null)
			presenter.detach();
		super.onDestroyView();
	}

	@Override
	protected void onClearViews() {
		recyclerView = null;
		emptyView = null;
		listAdapter = null;
	}
	private void requestData() {
		if(presenter != null){
			// Offline requests never reach the presenter and go straight to state 3.
			if (!DeviceUtils.isNetworkAvailable()) {
				showState(3);
			} else {
				presenter.start();
			}
		}

	}
	/**
	 * 刷新数据
	 */
	public void refresh(){
		if(recyclerView != null){
			// Skipped while the spinner already shows, so a second page-one load is not started;
			// scrolling to the top first keeps the spinner in view.
			if(!recyclerView.isRefreshing()){
				refreshing = true;
				recyclerView.scrollToPosition(0);
				recyclerView.setRefreshing(true);
				presenter.loadPage(true);
			}
		}
	}

	@Override
	public void onRequestResult(boolean success, int request, String note) {
		super.onRequestResult(success, request, note);
		// A failure only ends the load-more footer here; the rest is left to the base class.
		if (!success) {
			if(recyclerView != null) {
				recyclerView.finishLoadMore();
			}
		}
	}
}
