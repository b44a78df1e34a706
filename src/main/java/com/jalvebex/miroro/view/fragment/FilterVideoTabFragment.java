/*
 * Hosts a tab strip of filter pages, creating a FilterVideoTabPresenter from its arguments and a
 * pager adapter whose pages are FilterResultFragment instances. createTabAdapter reads the
 * presenter's tabs, lists and posters, and sets the host activity's title when one is known. The
 * adapter remembers each page it creates by position, so a tab click can call startRefresh on that
 * page.
 */
package com.jalvebex.miroro.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.jalvebex.miroro.constants.GameTabItem;
import com.jalvebex.miroro.constants.ListItem;
import com.jalvebex.miroro.presenter.filter.FilterVideoTabPresenter;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.view.activity.FilterVideoActivity;
import com.jalvebex.miroro.view.activity.GameZoneVideoListActivity;
import com.jalvebex.miroro.view.adapter.BaseTabAdapter;
import com.jalvebex.miroro.view.base.BaseTabFragment;
import tv.miroro.zues.widget.adapterview.MyRecyclerScrollListener;
import com.jalvebex.miroro.widget.psts.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class FilterVideoTabFragment extends BaseTabFragment<ListItem> {

    public static FilterVideoTabFragment newInstance(String targetKey, String title) {
        FilterVideoTabFragment f = new FilterVideoTabFragment();
        Bundle args = new Bundle();
        args.putString("targetKey", targetKey);
        args.putString("title", title);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter must exist before the arguments are copied into it, because
        // createTabAdapter later reads them back from it.
        presenter = new FilterVideoTabPresenter();
        Bundle arguments = getArguments();
        presenter.targetKey = arguments.getString("targetKey");
        presenter.title = arguments.getString("title");
    }

    @Override
    public void createTabAdapter(boolean showPoster) {
        // When showPoster is true the preloaded flag is forced on; otherwise it follows
        // presenter.hasPreloadedData.
        if (showPoster) {
            tabAdapter = new Adapter(getChildFragmentManager(), presenter.tabItems,
                presenter.listItems, presenter.posterItems, presenter.breakPoint, presenter.targetKey, true, scrollListener);
        } else {
            tabAdapter = new Adapter(getChildFragmentManager(), presenter.tabItems,
                presenter.listItems, presenter.posterItems, presenter.breakPoint, presenter.targetKey,
                presenter.hasPreloadedData, scrollListener);
        }
        if (!KasUtil.isEmpty(presenter.title)) {
            // Only these two activity types receive the title; any other host keeps its own.
            if (context instanceof FilterVideoActivity) {
                ((FilterVideoActivity)context).setTitle(presenter.title);
            } else if (context instanceof GameZoneVideoListActivity) {
                ((GameZoneVideoListActivity)context).setTitle(presenter.title);
            }
        } 
    }

    private static class Adapter extends BaseTabAdapter<ListItem>
        implements PagerSlidingTabStrip.TabOnClickListener {
        private ArrayList<ListItem> posterItems;
        /**
         * Indexed by tab position; a slot stays null until getItem creates that page.
         */
        private List<FilterResultFragment> fragments = new ArrayList<>();

        public Adapter(FragmentManager fm, ArrayList<GameTabItem> tabItems,
            ArrayList<ListItem> items, ArrayList<ListItem> posterItems,
            String targetKey, String title, boolean showPoster, MyRecyclerScrollListener scrollListener) {
            super(fm, tabItems, items, targetKey, title, showPoster, scrollListener);
            this.posterItems = posterItems;
        }

        @Override
        public Fragment getItem(int position) {
            FilterResultFragment f;
            // Without the preloaded flag every page starts with no items, no posters and an empty
            // breakPoint, and loads its own list; an empty tab key never matches either.
            if (usePreloadedData) {
                String key = tabItems.get(position).targetKey;
                // only the initially selected tab reuses the preloaded list and posters
                if (!KasUtil.isEmpty(key) && key.equals(targetKey)) {
                    f = FilterResultFragment.newInstance(tabItems.get(position).targetKey,
                        breakPoint, items, posterItems);
                } else {
                    f = FilterResultFragment.newInstance(tabItems.get(position).targetKey, "", null, null);
                }
            } else {
                f = FilterResultFragment.newInstance(tabItems.get(position).targetKey, "", null, null);
            }
            // This runs before the page's view exists, so FilterResultFragment applies it once
            // createView runs.
            f.setScrollListener(scrollListener);
            // Pads with nulls so that pages created out of order fit, e.g. creating position 3
            // first on an empty list gives [null, null, null, page].
            while (fragments.size() <= position) {
                fragments.add(null);
            }
            fragments.set(position, f);
            return f;
        }

        @Override
        public void onTabClick(int position) {
            // A tab whose page has not been created yet is ignored.
            if (position < fragments.size() && fragments.get(position) != null) {
                fragments.get(position).startRefresh();
            }
        }
    }
}
