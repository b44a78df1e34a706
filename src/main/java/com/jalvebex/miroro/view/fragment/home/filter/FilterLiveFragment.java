/*
 * Shows the live filter groups from ApiClient in a three-column grid and reports the user's pick.
 * initData builds the adapter and starts loadFilters. The load callback refills the shared items
 * list, which both the adapter and the span lookup read, and switches between the loading, list
 * and empty states. A click flags one group through its muted field, puts the group's name and an
 * arrow drawable in the title, and passes the click to the callback chosen in onAttach. Once a
 * group is picked, tapping the title hides the panel, and toggleFilter shows it again.
 */
package com.jalvebex.miroro.view.fragment.home.filter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.data.CacheEntry;
import com.jalvebex.miroro.data.Group;
import com.jalvebex.miroro.parser.ApiCallback;
import com.jalvebex.miroro.parser.ApiClient;
import com.jalvebex.miroro.parser.SearchParser;
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.view.adapter.FilterAdapter;
import com.jalvebex.miroro.view.adapter.OnItemClickListener;
import com.jalvebex.miroro.view.base.BaseFragment;
import com.jalvebex.miroro.widget.EmptyLoadingView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.miroro.zues.utils.StringUtils;

/**
 * Grid of live filters for the home screen. Picking a filter marks it as the single selected
 * group, shows its name in the title and forwards the click to the hosting activity.
 */
public class FilterLiveFragment extends BaseFragment implements View.OnClickListener {
    private RecyclerView recyclerView;
	private FilterAdapter adapter;
	/**
	 * Only a successful load fills this list. The adapter and the span lookup both read this same
	 * object, so it must be changed in place and followed by notifyDataSetChanged.
	 */
	private List<Group> items = new ArrayList();
	/**
	 * Set in onAttach, so it exists before any grid click can reach it.
	 */
	public OnItemClickListener callback;
	private TextView titleName;
	private ImageView searchIcon;
	private EmptyLoadingView emptyView;
    private ImageView backIcon;
	/**
	 * The group currently flagged muted, or null until the first pick. The title tap hides the
	 * panel only once this is set.
	 */
	private Group selectedItem;

	/** The filter page hosted on its own (SingleFragmentWithoutTitleActivity): title, when given, replaces the page's own. */
	public static FilterLiveFragment newInstance(String title, String fromView, String targetKey, int type) {
		FilterLiveFragment fragment = new FilterLiveFragment();
		Bundle args = new Bundle();
		args.putString("title", title);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_live_filter, container, false);
		titleName = (TextView) view.findViewById(R.id.tv_tittle_name);
		// The default title stays unless the arguments carry a non-empty one.
		titleName.setText(getString(R.string.home_filter));
		if (getArguments() != null && !StringUtils.isEmpty(getArguments().getString("title"))) {
			titleName.setText(getArguments().getString("title"));
		}
		searchIcon = (ImageView) view.findViewById(R.id.iv_search);
		searchIcon.setOnClickListener(this);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
        // Take items [Header, a, b, c, d]: the header spans all 3 columns, a, b and c fill the
        // next row, and d starts a third row. Positions outside the list count as one column.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // header rows take the whole row, other items one of three columns
                return position >= 0 && position < items.size() ? "Header".equals(items.get(position).type) ? 3 : 1 : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        emptyView = (EmptyLoadingView) view.findViewById(R.id.empty_view);
		// Retrying from the empty view reruns the same request and keeps the existing adapter.
		emptyView.setReloadListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadFilters();
			}
		});
        backIcon=(ImageView)view.findViewById(R.id.back_icon);
        backIcon.setOnClickListener(this);
		titleName.setOnClickListener(this);
		return view;
	}

	@Override
	protected void initData() {
		adapter = new FilterAdapter(context, items, new OnItemClickListener<Group>() {
			@Override
			public void onItemClick(View view, Group item) {
				// setCompoundDrawables draws nothing for a drawable without bounds, so the bounds
				// are set to its minimum size first.
				Drawable drawable = getResources().getDrawable(R.drawable.filter_btn_up);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				titleName.setCompoundDrawables(null, null, drawable, null);
				// Clearing the previous pick first keeps at most one group flagged. Picking the
				// same group again just sets the flag back.
				if (selectedItem != null) {
					selectedItem.muted = false;
				}
				item.muted = true;
				selectedItem = item;
				titleName.setText(item.name);
				// Redraws every cell so both the old pick and the new pick update.
				adapter.notifyDataSetChanged();
				callback.onItemClick(view, item);
			}
		});
		recyclerView.setAdapter(adapter);
		loadFilters();
	}

	/**
	 * Every callback step returns early once the view is gone, because the reply can arrive after
	 * releaseViews has cleared the fields.
	 */
	private void loadFilters() {
		ApiClient.getInstance().getLiveFilters(new ApiCallback() {
			@Override
			public void onStart() {
				if (isViewDestroyed()) {
					return;
				}
				showState(1);
			}

			@Override
			public void onSuccess(String requestName, JSONObject response) {
				if (isViewDestroyed()) {
					return;
				}
				// The list is shown first and may be replaced by the empty view below.
				showState(2);
				CacheEntry cache = SearchParser.parseSearchPanels(response);
				// A zero count with a payload means success. For example, a payload of 12 groups
				// replaces items wholesale, while an empty payload shows state 6 and leaves the
				// old items untouched behind it.
				if (cache.count == 0 && cache.payload != null) {
					List results = (List) cache.payload;
					if (results == null || results.size() <= 0) {
						showState(6);
					} else {
						items.clear();
						items.addAll(results);
						adapter.notifyDataSetChanged();
					}
				} else {
					// a non-zero code is passed on as a failure
					onFailure(cache.count, cache.tag);
				}
			}

			@Override
			public void onFailure(int errCode, String err) {
				if (isViewDestroyed()) {
					return;
				}
				showState(2);
				// Passes whether no filters have been loaded yet, along with the code and the
				// message.
				showLoadError(StringUtils.isEmpty(items), errCode, err);
			}
		});
	}

	@Override
	public void showState(int state) {
		// 1 shows loading, 2 shows the list, 3 to 6 show the empty view in that state
		switch (state) {
			case 1:
                recyclerView.setVisibility(View.GONE);
				emptyView.showView(1);
				break;
			case 2:
                recyclerView.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
				break;
			case 3:
			case 4:
			case 5:
			case 6:
                recyclerView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
				emptyView.showView(state);
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_search:
				Navigator.openSearch(context);
				break;
            case R.id.back_icon:
                ((Activity)context).finish();
                break;
			case R.id.tv_tittle_name:
				// With no pick the title tap does nothing, so the panel can't be hidden before a
				// filter is chosen.
				if(selectedItem!=null) {
					hideFragment();
				}
				break;
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The hosting activity hears the picks; a host that doesn't (the page on its own) opens
		// the picked filter's list.
		callback = getActivity() instanceof OnItemClickListener ? (OnItemClickListener) getActivity()
				: (OnItemClickListener<Group>) (view, item) -> Navigator.openVideoList(context, item.targetKey, item.name, null);
	}

	/** Shows the panel when hidden, hides it when shown. */
	public void toggleFilter() {
		if (isHidden()) {
			// commitAllowingStateLoss lets the show go through even after the state has been
			// saved, where commit would throw.
			getFragmentManager().beginTransaction().show(this).commitAllowingStateLoss();
		} else {
			hideFragment();
		}
	}

	@Override
	public void hideFragment() {
		// A fragment that isn't added is skipped, since getFragmentManager has no manager to
		// return then.
		if (isAdded()) {
			FragmentManager fm = getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.hide(this);
			ft.commitAllowingStateLoss();
		}
	}

	@Override
	protected void releaseViews() {
		// items is cleared and then set to null, so any later use relies on the isViewDestroyed
		// checks in the load callbacks.
		recyclerView = null;
		emptyView = null;
		adapter = null;
		items.clear();
		items = null;
		callback = null;
		selectedItem = null;
	}
}
