/*
 * Shows a tabbed pager of video lists, one page per game category, inside the base tab fragment.
 * onCreate copies the arguments into a VideoTabConfig. setupAdapter builds a pager adapter whose
 * pages are VideoListFragments, and the first page whose key matches the target key is pre-filled
 * with the config's items. Tab selection reports an analytics event, and updateCategory changes
 * the target key and title and loads again. A title tap opens the tab button page only when the
 * tab button type is 1.
 */
package com.jalvebex.miroro.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvebex.miroro.data.CategoryItem;
import com.jalvebex.miroro.constants.GameCategory;
import com.jalvebex.miroro.data.Group;
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.presenter.tab.VideoTabConfig;
import com.jalvebex.miroro.toolkit.analytics.Analytics;
import com.jalvebex.miroro.view.activity.FilterLiveActivity;
import com.jalvebex.miroro.view.activity.GameZoneVideoListActivity;
import com.jalvebex.miroro.view.adapter.BaseTabPagerAdapter;
import com.jalvebex.miroro.view.base.BaseTabFragment;

import java.util.ArrayList;

import tv.miroro.zues.utils.Logger;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.adapterview.RefreshChecker;
import tv.miroro.zues.widget.psts.PagerSlidingTabStrip;

public class VideoTabFragment extends BaseTabFragment<CategoryItem> {
    /**
     * This may be null, because newInstance stores it only when non-empty. The adapter turns null
     * into an empty string.
     */
    private String dataInfo = "";
    /**
     * This is read from the "tabBtnType" argument. newInstance never stores that key, so getInt
     * gives 0 for fragments made there.
     */
    private int tabBtnType;
    /**
     * Static, so it is shared by all instances in the process. Each adapter keeps its own flag
     * for its pre-filled page.
     */
    private static boolean firstTab = true;

    /**
     * dataInfo is put in the arguments only when it is non-empty.
     */
    public static VideoTabFragment newInstance( String targetKey, String title, String dataInfo)
    {
        VideoTabFragment fragment = new VideoTabFragment();
        Bundle args = new Bundle();
        Logger.debug("tester", "VideoTabFragment.newInstance: , targetKey = " + targetKey + ", title = " + title);
        args.putString("targetKey", targetKey);
        args.putString("title", title);
        if(!StringUtils.isEmpty(dataInfo)){
            args.putString("dataInfo", dataInfo);
        }
        fragment.setArguments(args);
        return fragment;
    }

     @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        config = new VideoTabConfig();
        Bundle bundle = getArguments();
        config.targetKey =  bundle.getString("targetKey");
        config.title = bundle.getString("title");
        dataInfo = bundle.getString("dataInfo");
        tabBtnType =bundle.getInt("tabBtnType");
        config.dataInfo = dataInfo;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view= super.onCreateView(inflater, container, savedInstanceState);

        // The click listener is installed only for a non-zero type, and only type 1 navigates.
        if(tabBtnType !=0){

            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(tabBtnType ==1) {
                        Navigator.openTabButtonPage(getActivity());
                    }
                }
            });
        }

        return view;

    }

    /** The title was tapped in the host: tab button type 1 opens its page. */
    public void onTitleClicked() {
        if (tabBtnType == 1) {
            Navigator.openTabButtonPage(getActivity());
        }
    }

    /** Shows another category: its tabs are loaded again. */
    public void updateCategory(Group category) {
        config.targetKey = category.targetKey;
        config.title = category.name;
        loadData();
    }

    @Override
    public void setupAdapter(boolean scrollable){
        // A scrollable strip forces selectFirst to true. Otherwise the config's setting is used.
        if(scrollable){
            pagerAdapter = new VideoTabPagerAdapter(getChildFragmentManager(), config.categories, config.items,
                    config.extraItems, config.listTitle, config.targetKey, true, tabListener,dataInfo);
        }else{
            pagerAdapter = new VideoTabPagerAdapter(getChildFragmentManager(), config.categories, config.items,
                    config.extraItems, config.listTitle, config.targetKey, config.selectFirst, tabListener,dataInfo);
        }
        // The title goes to the host only when it is non-empty and the host is one of the two
        // listed activities. Other hosts are left untouched.
        if (!StringUtils.isEmpty(config.title)) {
            if (context instanceof FilterLiveActivity) {
                ((FilterLiveActivity) context).setTitleText(config.title);
            } else if (context instanceof GameZoneVideoListActivity) {
                ((GameZoneVideoListActivity) context).setTitle(config.title);
            }
        }
    }

    @Override
    protected void onTabSelected(int position) {
        super.onTabSelected(position);
        // Out-of-range positions and empty or missing categories report nothing. The event carries
        // both this fragment's key and the selected category's key.
        if (config != null && !StringUtils.isEmpty(config.categories) && position < config.categories.size()) {
            GameCategory gameCategory = config.categories.get(position);
            if (gameCategory != null) {
                Analytics.report("type", "4", "_clickPos", "18", "_targetKey", config.targetKey,  "_subTargetKey", gameCategory.targetKey);
            }
        }
    }

    private static class VideoTabPagerAdapter extends BaseTabPagerAdapter<CategoryItem> implements PagerSlidingTabStrip.TabRefreshListener {
        private ArrayList<CategoryItem> extraItems;
        private String extraInfo;
        private VideoListFragment currentFragment;
        /**
         * This is per adapter, and it makes only the first created page whose key matches get the
         * pre-filled items.
         */
        private boolean firstTab = true;

        public VideoTabPagerAdapter(FragmentManager fm, ArrayList<GameCategory> categories, ArrayList<CategoryItem> items,
                                     ArrayList<CategoryItem> extraItems, String listTitle, String targetKey, boolean selectFirst, RefreshChecker listener,String dataInfo) {
            super(fm, categories, items, listTitle, targetKey, selectFirst, listener);
            this.extraItems = extraItems;
            extraInfo = StringUtils.isEmpty(dataInfo) ? "" : dataInfo;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            // Empty categories or a position past their end return null.
            if(!StringUtils.isEmpty(categories) && position < categories.size()) {
                if (selectFirst) {
                    String targetKey = categories.get(position).targetKey;
                    // For example, with target key "a" and categories [b, a, a], page 1 is created
                    // with the items and page 2 with none. Page 1 also loads empty if it is
                    // created again later.
                    if (!StringUtils.isEmpty(targetKey) && targetKey.equals(this.targetKey) && firstTab) {
                        fragment = VideoListFragment.newInstance(categories.get(position).targetKey, title, items, extraItems, extraInfo);
                        firstTab = false;
                    } else {
                        fragment = VideoListFragment.newInstance(categories.get(position).targetKey,"", null, null, extraInfo);
                    }
                } else {
                    fragment = VideoListFragment.newInstance(categories.get(position).targetKey,"", null, null, extraInfo);
                }
                ((VideoListFragment)fragment).setRefreshChecker(clickListener);
            }
            return fragment;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // The cast holds because getItem only creates VideoListFragment pages.
            currentFragment = (VideoListFragment) object;
            super.setPrimaryItem(container, position, object);
        }

        @Override
        public void onTabRefresh(int position) {
            // Scrolls the page last set as primary to its top and reloads it. Before any page is
            // primary, this does nothing.
            if (currentFragment != null) {
                currentFragment.refresh();
            }
        }
    }
}
