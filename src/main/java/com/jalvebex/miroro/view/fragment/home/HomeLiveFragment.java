/*
 * Shows live cards in a two-column pull-to-refresh grid, first filling it from the list stored by
 * HomeLiveDao and then reloading through HomeLivePresenter. The presenter is created in onCreate,
 * attached once the views exist in createView, and detached in onDestroyView. showState switches
 * between the empty view and the list. lastRefreshTime limits reloads: the first load always runs,
 * and later ones run only when the page shows again more than five minutes after it was hidden.
 */
package com.jalvebex.miroro.view.fragment.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.data.CategoryItem;
import com.jalvebex.miroro.data.Packet;
import com.jalvebex.miroro.database.HomeLiveDao;
import com.jalvebex.miroro.presenter.home.HomeLivePresenter;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.view.filter.PanelAdapter;
import com.jalvebex.miroro.view.adapter.OnItemClickListener;
import com.jalvebex.miroro.view.base.BaseFragment;
import com.jalvebex.miroro.widget.EmptyLoadingView;

import java.util.ArrayList;

import org.json.JSONObject;

import tv.miroro.zues.utils.Logger;
import tv.miroro.zues.utils.StringUtils;
import com.jalvebex.miroro.widget.adapterview.recyclerview.view.SwipRefreshRecyclerView;

public class HomeLiveFragment extends BaseFragment implements View.OnClickListener
{
	private SwipRefreshRecyclerView recyclerView;
	private EmptyLoadingView emptyView;

	private PanelAdapter adapter;
	/**
	 * Set once cached or loaded items are on screen; while true, showState(1) leaves the list
	 * visible instead of swapping in the empty view.
	 */
	private boolean hasData = false;
	HomeLivePresenter presenter;
	/**
	 * Zero means no load has run yet; it is stamped at the first load and again each time the page
	 * is hidden.
	 */
	private long lastRefreshTime = 0;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		Logger.d(TAG, "onCreate()<----");
		super.onCreate(savedInstanceState);
		// setUserVisibleHint can arrive before onCreate, which is why callers check presenter for
		// null.
		presenter = new HomeLivePresenter();
		Logger.d(TAG, "onCreate()---->");
	}

	@Override
	protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_home_live, container, false);
		recyclerView = v.findViewById(R.id.home_live_recycler_view);
		recyclerView.setCanLoadMore(false);
		// With clipping off and side padding set, items scroll into the padded margins instead of
		// being cut at them.
		recyclerView.getRecyclerView().setClipToPadding(false);
		recyclerView.getRecyclerView().setClipChildren(false);
		int padding = context.getResources().getDimensionPixelSize(R.dimen.home_live_space);
		recyclerView.getRecyclerView().setPadding(padding, 0, padding, 0);

		emptyView = v.findViewById(R.id.empty_view);
		recyclerView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				// The swipe gesture already shows the spinner, so no loading state is requested
				// here.
				refresh(false);
			}
		});

		adapter = new PanelAdapter("1", new OnItemClickListener<Packet>()
		{
			@Override
			public void onItemClick(View itemView, Packet liveCard)
			{
				// A card opens something only when moreNav has a non-empty type; other taps do
				// nothing.
				if ((liveCard.moreNav != null) && !(StringUtils.isEmpty(liveCard.moreNav.type))) {
					JSONObject extra = LoginHelper.buildJson("_fromView", "1");
					LoginHelper.openItem(context, liveCard.moreNav, extra);
				}
			}
		}, new OnItemClickListener<CategoryItem>()
		{

			@Override
			public void onItemClick(View view, CategoryItem action)
			{
				JSONObject extra = LoginHelper.buildJson("_fromView", "1", "_fromPos", "3");
				LoginHelper.openItem(context, action, extra);
			}
		});
		
		recyclerView.setAdapter(adapter);
		GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
		gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
		{
			@Override
            public int getSpanSize(int position)
            {
				// headers and footers take the full row
				if (recyclerView.isHeaderPosition(position) || recyclerView.isFooterPosition(position)) {
					return 2;
				}
				// Converts a list position to an adapter position, e.g. with one header, list
				// position 3 is adapter item 2.
				int rpos = position - recyclerView.getHeaderViewsCount();
				int type = adapter.getItemViewType(rpos);

				// small live cards take half a row
				switch (type) {
					case 11:
					case 12:
						return 1;
					default:
						return 2;
				}
            }
		});
		recyclerView.setLayoutManager(gridLayoutManager);
		
		View footView = inflater.inflate(R.layout.footer_home_follow, container, false);
		TextView title = footView.findViewById(R.id.tv_text);
		title.setText(context.getString(R.string.str_home_live_bottom));
		title.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.icon_little_refresh), null, null, null);
		// onClick matches on R.id.footer_home_follow, so the footer layout's root view must carry
		// that id or taps do nothing.
		footView.setOnClickListener(this);
		recyclerView.addFooterView(footView);

		emptyView.setReloadListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				refresh(false);
			}
		});

		// Returning true consumes every touch on the root so it does not pass to views behind this
		// page.
		v.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent)
			{
				return true;
			}
		});

		// Attached only after the views exist, since isAttached gates the visibility-driven
		// reloads.
		presenter.attach(this);

		return v;
	}

	@Override
	protected void loadData()
	{
		// Cached items are shown at once; refreshIfStale then always reloads on the first call
		// because lastRefreshTime is still zero.
		ArrayList<Packet> list = ((HomeLiveDao) HomeLiveDao.getInstance()).getHomeLives();
        if (!StringUtils.isListEmpty(list))
        {
            hasData = true;
            presenter.lives = list;
            updateList(list);
        }
		refreshIfStale();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && presenter != null && presenter.isAttached())
		{
			refreshIfStale();
		}else if (!isVisibleToUser && presenter != null && presenter.isAttached())
		{
			// Stamping the time on hide means, e.g., hidden at t and shown at t + 6 min gives a
			// gap over 5 min, so it reloads with a spinner.
			lastRefreshTime = System.currentTimeMillis();
		}
	}

	@Override
	public void onDestroyView()
	{
		if (presenter != null)
		{
			// Detached before the base teardown so the presenter no longer refers to this fragment
			// while its views go away.
			presenter.detach();
		}
		super.onDestroyView();
	}

	@Override
	protected void releaseViews()
	{
		recyclerView = null;
		emptyView = null;
	}

	@Override
	public void showState(int state)
	{
		switch (state)
		{
			// Over cached data this state changes nothing, so a reload does not blank the list.
			case 1:
			{
				if (!hasData)
				{
					emptyView.showView(1);
					recyclerView.setVisibility(View.GONE);
				}
			}
				break;
			case 2:
			{
				hasData = true;
				emptyView.showView(2);
				recyclerView.stopRefreshing();
				recyclerView.setVisibility(View.VISIBLE);
			}
				break;
			// These states clear hasData and pass the same code to the empty view while hiding the
			// list.
			case 3:
			case 4:
			case 6:
			{
				hasData = false;
				recyclerView.stopRefreshing();
				emptyView.showView(state);
				recyclerView.setVisibility(View.GONE);
			}
				break;
		}
	}

	public void updateList(ArrayList<Packet> dataList)
	{
		// Before createView the adapter is null and the update is dropped.
		if (adapter != null)
		{
			adapter.setItems(dataList);
			adapter.notifyDataSetChanged();
		}
	}

	public void refreshIfStale()
	{
		if (presenter != null)
		{
			long current = System.currentTimeMillis();
			if (lastRefreshTime == 0)
			{
				// First load runs without a spinner and stamps the time so later calls measure
				// from it.
				refresh(false);
				lastRefreshTime = current;
			}else if ((current - lastRefreshTime) > 5 * 60 * 1000)
			{
				refresh(true);
			}
		}
	}

	public void refresh(boolean showLoading)
	{
		Logger.i(TAG, "refresh");
		if (showLoading)
		{
			// Skips when a refresh is already running so two loads don't overlap, and does nothing
			// once the views are released; scrolling to the top keeps the spinner in sight.
			if (recyclerView != null && !recyclerView.isRefreshing())
			{
				recyclerView.scrollToPosition(0);
				recyclerView.setRefreshing(true);
				presenter.loadLives();
			}
		}else
		{
			presenter.loadLives();
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.footer_home_follow:
				refresh(true);
				break;
		}
	}
}
