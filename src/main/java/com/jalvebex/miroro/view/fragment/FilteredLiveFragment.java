/*
 * Shows a three-column grid of live filter tabs fetched from the server, with full-width "Header"
 * rows, in a panel with back, search and title controls. loadFilters drives updateStatus through
 * loading, content, empty and error states, and the reload button repeats it. Choosing a tab marks
 * it as the single selection, puts its name in the title and forwards it to the host activity. A
 * title click then hides the panel. The host activity must implement ListItemClickListener, since
 * onAttach casts it.
 */
package com.jalvebex.miroro.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.constants.GameTabItem;
import com.jalvebex.miroro.constants.ParserRet;
import com.jalvebex.miroro.myhttp.MyHttpHandler;
import com.jalvebex.miroro.myhttp.MyHttpMgr;
import com.jalvebex.miroro.myhttp.Parser_List;
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.utils.AppUtils;
import tv.miroro.zues.widget.adapterview.ListItemClickListener;
import com.jalvebex.miroro.view.adapter.LiveFilterAdapter;
import com.jalvebex.miroro.view.base.BaseFragment;
import com.jalvebex.miroro.view.base.PageStatus;
import com.jalvebex.miroro.widget.EmptyLoadingView;
import com.jalvebex.miroro.widget.adapterview.recyclerview.view.SwipRefreshRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FilteredLiveFragment extends BaseFragment implements View.OnClickListener {

    private TextView titleView;
    private ImageView backIcon, searchIcon;

    private SwipRefreshRecyclerView recyclerView;
    private EmptyLoadingView emptyView;
    private List<GameTabItem> filterItems = new ArrayList<>();
    private LiveFilterAdapter filterAdapter;
    /**
     * Taken from the host activity in onAttach and cleared in releaseViews.
     */
    public ListItemClickListener itemClickListener;
    /**
     * The one item currently marked selected; it is null until the user picks a tab, and while
     * null a title click does not hide the panel.
     */
    private GameTabItem selectedItem;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_live_filter, container, false);
        titleView = (TextView) rootView.findViewById(R.id.tv_tittle_name);
        titleView.setText(getString(R.string.home_filter));
        searchIcon = (ImageView) rootView.findViewById(R.id.iv_search);
        searchIcon.setOnClickListener(this);

        recyclerView = (SwipRefreshRecyclerView) rootView.findViewById(R.id.recycler_view);
        // Pull-to-refresh is off, so the empty view's reload button is the only way to fetch
        // again.
        recyclerView.setPullEnabled(false);

        GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Positions outside the list fall back to a single column.
                if (position >= 0 && position < filterItems.size()) {
                    GameTabItem item = filterItems.get(position);
                    if ("Header".equals(item.type)) {
                        return 3;
                    }
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);

        emptyView = (EmptyLoadingView) rootView.findViewById(R.id.empty_view);
        emptyView.setReloadListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFilters();
            }
        });

        backIcon = (ImageView) rootView.findViewById(R.id.back_icon);
        backIcon.setOnClickListener(this);
        titleView.setOnClickListener(this);
        return rootView;
    }

    @Override
    protected void initData() {
        filterAdapter = new LiveFilterAdapter(context, filterItems, new ListItemClickListener<GameTabItem>() {
            @Override
            public void onItemClick(View v, GameTabItem item) {
                // setCompoundDrawables draws nothing without bounds, so the bounds are first set
                // to the drawable's minimum size.
                Drawable drawable = getResources().getDrawable(R.drawable.filter_btn_up);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                titleView.setCompoundDrawables(null, null, drawable, null);

                // Clearing the previous flag keeps only one item selected; notifyDataSetChanged
                // then redraws both items.
                if (selectedItem != null) {
                    selectedItem.selected = false;
                }
                item.selected = true;
                selectedItem = item;

                titleView.setText(item.name);
                filterAdapter.notifyDataSetChanged();
                itemClickListener.onItemClick(v, item);
            }
        });
        recyclerView.setAdapter(filterAdapter);
        // The adapter is set before the first fetch so that the result can be shown through
        // notifyDataSetChanged.
        loadFilters();
    }

    private void loadFilters() {
        // With no network, status 3 is shown and no request is sent.
        if (!AppUtils.isNetworkAvailable()) {
            updateStatus(3);
        } else {
            MyHttpMgr.getInstance().getLiveFilterTabs(new MyHttpHandler() {
                @Override
                public void onStart() {
                    // Each callback checks isViewDestroyed because the response can arrive after
                    // releaseViews has nulled the views.
                    if (!isViewDestroyed()) {
                        updateStatus(1);
                    }
                }

                @Override
                public void onSuccess(String flag, JSONObject jo) {
                    if (!isViewDestroyed()) {
                        // The content status is set before parsing; an empty or failed result then
                        // overrides it with status 6 or an error status.
                        updateStatus(2);
                        ParserRet ret = Parser_List.parseLiveFilterTabs(jo);
                        if (ret.code == 0 && ret.data != null) {
                            List<GameTabItem> tabs = (List<GameTabItem>) ret.data;
                            if (tabs == null || tabs.size() <= 0) {
                                updateStatus(6);
                            } else {
                                // Clears before adding, so a reload replaces the tabs instead of
                                // appending to them.
                                filterItems.clear();
                                filterItems.addAll(tabs);
                                filterAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // A non-zero code or missing data is reported like a network failure,
                            // using the parser's code and message.
                            onFailure(ret.code, ret.message);
                        }
                    }
                }

                @Override
                public void onFailure(int error, String msg) {
                    if (!isViewDestroyed()) {
                        // PageStatus converts the error code to one of the states that
                        // updateStatus shows.
                        updateStatus(PageStatus.fromErrorCode(error));
                    }
                }
            });
        }
    }

    @Override
    public void updateStatus(int pageStatus) {
        switch (pageStatus) {
            case 1:
                // Statuses 1 to 6 switch between the grid and the empty/loading view; any other
                // value leaves both as they are.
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
                emptyView.showView(pageStatus);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_icon:
                ((Activity)context).finish();
                break;
            case R.id.iv_search:
                Navigator.openSearch(context);
                break;
            case R.id.tv_tittle_name:
                if (selectedItem != null) {
                    dismiss();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        itemClickListener = (ListItemClickListener) getActivity();
    }

    @Override
    public void dismiss() {
        if (isAdded()) {
            // commitAllowingStateLoss lets the hide go through even after the activity has saved
            // its state, though the hide can then be lost on restore.
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.hide(this);
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    protected void releaseViews() {
        recyclerView = null;
        emptyView = null;
        filterAdapter = null;
        filterItems.clear();
        filterItems = null;
        itemClickListener = null;
        selectedItem = null;
    }
}
