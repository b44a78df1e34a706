/*
 * Runs a game zone's tabbed screen, with one GameVideoListFragment per tab and an optional more
 * button that lets the user pick or reorder games. onCreate fills a GameVideoTabPresenter from the
 * arguments, and setupAdapter builds the pager adapter over the presenter's tabs and items.
 * GameVideoPagerAdapter then creates a child list for each position. The chooser opened by the
 * more button answers through onActivityResult, which either jumps to a named tab or re-sorts the
 * tabs and refreshes the pager and the tab strip. Each valid tab selection is reported to
 * analytics with the tab's targetKey.
 */
package com.jalvebex.miroro.view.fragment.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvebex.miroro.data.CategoryItem;
import com.jalvebex.miroro.data.Group;
import com.jalvebex.miroro.data.Packet;
import com.jalvebex.miroro.data.Post;
import com.jalvebex.miroro.presenter.game.GameVideoTabPresenter;
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.toolkit.analytics.Analytics;
import com.jalvebex.miroro.view.activity.FilterLiveActivity;
import com.jalvebex.miroro.view.activity.GameZoneVideoListActivity;
import com.jalvebex.miroro.view.adapter.CategoryPagerAdapter;
import com.jalvebex.miroro.view.base.BaseTabFragment;

import java.util.ArrayList;

import tv.miroro.zues.utils.Logger;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.adapterview.ScrollCallback;
import tv.miroro.zues.widget.psts.PagerSlidingTabStrip;

public class GameVideoTabFragment extends BaseTabFragment<Packet> implements GameVideoListFragment.GameVideoListCallback
{
    /**
     * When this is 1, the tab bar's end view is replaced by a more button that opens the game
     * chooser.
     */
    private int tabBtnType;

    private String dataInfo = "";
    /**
     * dataInfo is stored only when non-empty; otherwise onCreate reads null, and that null becomes
     * the presenter's filter.
     */
    public static GameVideoTabFragment newInstance(final String targetKey, final String name, final String dataInfo,int tabBtnType)
    {
        GameVideoTabFragment fragment = new GameVideoTabFragment();
        Bundle b = new Bundle();
        Logger.debug("devtag", "VideoTabFragment.newInstance: " + ", targetKey = " + targetKey + ", title = " + name);
        b.putString("targetKey", targetKey);
        b.putString("title", name);
        b.putInt("tabBtnType", tabBtnType);
        if (!StringUtils.isEmpty(dataInfo))
        {
            b.putString("dataInfo", dataInfo);
        }
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Pager adapter whose pages are game video lists; it hands the shared poster, zone and tab
     * data to each child list.
     */
    private static class GameVideoPagerAdapter extends CategoryPagerAdapter<Packet> implements PagerSlidingTabStrip.TabRefreshListener
    {
        private GameVideoListFragment.GameVideoListCallback listener;
        private ArrayList<CategoryItem> posterList;
        private Post gameZoneItem;
        private ArrayList<Group> tabList;
        private String dataInfo;

        public GameVideoPagerAdapter(FragmentManager fm, ArrayList<Group> tabs , ArrayList<Packet> items, ArrayList<CategoryItem> posterList, String channelId, String name, boolean needloadData, ScrollCallback saveRefreshListener, String dataInfo, Post gameZoneItem, GameVideoListFragment.GameVideoListCallback listener)
        {
            super(fm, tabs, items, channelId, name, needloadData, saveRefreshListener);
            this.listener = listener;
            this.posterList = posterList;
            this.gameZoneItem = gameZoneItem;
            tabList = tabs;
            this.dataInfo = dataInfo;
        }

        @Override
        public Fragment getItem(int position)
        {
            GameVideoListFragment f;
            // Returns null when there are no items or when the position is past the end.
            if (StringUtils.isEmptyList(items) || position >= items.size())
            {
                return null;
            }
            else
            {
                // The child gets the preloaded values and posterList, with title as its breakPoint
                // argument, only when the adapter is enabled and the tab's targetKey equals name.
                // Every other tab starts with no preloaded data.
                if (enabled)
                {
                    String strKey = items.get(position).targetKey;
                    if (StringUtils.isEmpty(strKey) || !strKey.equals(name))
                    {
                        f = GameVideoListFragment.newInstance(items.get(position).targetKey, "", null, null, dataInfo, gameZoneItem, tabList, false);
                    }
                    else
                    {
                        f = GameVideoListFragment.newInstance(items.get(position).targetKey, title, values, posterList,dataInfo, gameZoneItem, tabList, false);
                    }
                }
                else
                {
                    f = GameVideoListFragment.newInstance(items.get(position).targetKey, "", null, null, dataInfo, gameZoneItem, tabList, false);
                }
            }
            // Every child shares the host as its listener and gets adapterListener as its scroll
            // receiver, which sets the child's padding and refresh offset.
            f.setListener(listener);
            f.setRefreshView((ScrollCallback) adapterListener);
            return f;
        }
        /**
         * Tab refresh requests are ignored.
         */
        @Override
        public void onTabRefresh(int position) {

        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        presenter = new GameVideoTabPresenter();
        Bundle bundle = getArguments();
        // The targetKey argument becomes both the presenter's targetKey and its starting
        // nextCursor.
        presenter.nextCursor = presenter.targetKey = bundle.getString("targetKey");
        presenter.title = bundle.getString("title");
        dataInfo = bundle.getString("dataInfo");
        tabBtnType = bundle.getInt("tabBtnType");
        ((GameVideoTabPresenter)presenter).filter = dataInfo;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Tab customisation applies only while the tab bar is shown.
        if (!isTabBarHidden()) {
            // Type 1 swaps the end view for the more button. The button opens the game chooser
            // with request code 10008 and the current tabs, and the answer comes back in
            // onActivityResult.
            if(tabBtnType == 1) {
                tabEndView.setVisibility(View.GONE);
                moreLayout.setVisibility(View.VISIBLE);
                moreDivider.setVisibility(View.VISIBLE);
                moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(tabBtnType == 1) {
                            Navigator.openGameCategoryForResult(GameVideoTabFragment.this.getActivity(), 10008, presenter.tabs);
                        }
                    }
                });
            }
            // 17 sp is converted to pixels for the tab text, e.g. 51 px at a scaled density of 3.
            tabStrip.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 17, this.getResources().getDisplayMetrics()));
        }
        return v;
    }

    /**
     * 为ViewPager构造PagerAdapter
     */
    @Override
    public void setupAdapter(boolean needLoadData)
    {
        // needLoadData forces the adapter's load flag to true; otherwise presenter.isLoading is
        // passed. In both cases presenter.cursor is given as channelId and presenter.targetKey as
        // name.
        if (needLoadData)
        {
            pagerAdapter = new GameVideoPagerAdapter(getChildFragmentManager(), presenter.tabs, presenter.items
                    , presenter.feedItems, presenter.cursor, presenter.targetKey, true, scrollCallback, dataInfo, presenter.tabInfo, this);
        }
        else
        {
            pagerAdapter = new GameVideoPagerAdapter(getChildFragmentManager(), presenter.tabs, presenter.items
                    , presenter.feedItems, presenter.cursor, presenter.targetKey, presenter.isLoading, scrollCallback, dataInfo, presenter.tabInfo, this);
        }
        // A non-empty title goes to the host activity through the setter that activity type has;
        // other hosts keep their title.
        if (!StringUtils.isEmpty(presenter.title))
        {
            if (context instanceof FilterLiveActivity)
            {
                ((FilterLiveActivity) context).setTitleText(presenter.title);
            }
            else if (context instanceof GameZoneVideoListActivity){
                ((GameZoneVideoListActivity) context).setTitle(presenter.title);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request 10008 is handled. A returned name selects that tab;
        // otherwise a non-empty listData reorders the tabs through sortItems.
        if (requestCode == 10008  && resultCode == Activity.RESULT_OK) {
            if(data != null) {
                String gameName = data.getStringExtra("name");
                if(!StringUtils.isEmpty(gameName)) {
                    selectTabByName(gameName);
                } else {
                    ArrayList<Group> gameTabs = (ArrayList<Group>)data.getSerializableExtra("listData");
                    if(!StringUtils.isEmptyList(gameTabs)) {
                        ((GameVideoTabPresenter)presenter).sortItems(gameTabs);
                        if (pagerAdapter != null && tabStrip != null) {
                            // The adapter takes the re-sorted tabs and the strip redraws, but only
                            // when both exist.
                            pagerAdapter.setItems(presenter.tabs);
                            tabStrip.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }

    private void selectTabByName(String name) {
        int index = findTabIndex(name);
        // The index is -1 when no tab matches, and the bounds check keeps it inside the tab list.
        // The strip and the pager switch together, without a scroll animation.
        if(index != -1 && index < presenter.tabs.size()) {
            tabStrip.selectTab(index);
            viewPager.setCurrentItem(index, false);
        }
    }
    /**
     * 根据名字查询要切换的tab
     */
    private int findTabIndex(String tabName) {
        int result = -1;
        if(!StringUtils.isEmpty(tabName)) {
            if(!StringUtils.isEmptyList(presenter.tabs)) {
                // Returns the first tab whose name equals tabName exactly; an empty name, an empty
                // tab list or no match gives -1.
                for (int i = 0; i < presenter.tabs.size(); i++) {
                    Group group = presenter.tabs.get(i);
                    if (group != null && tabName.equals(group.name)) {
                        result = i;
                        break;
                    }
                }
            }
        }
        return result;
    }

    @Override
    protected void onTabSelected(int position) {
        super.onTabSelected(position);
        // Reports the selected tab's targetKey only for a position inside the tab list that holds
        // a non-null group.
        if(presenter != null && !StringUtils.isEmptyList(presenter.tabs) && position < presenter.tabs.size()) {
            Group g = presenter.tabs.get(position);
            if(g != null) {
                Analytics.report("type", "4",
                        "_clickPos", "19",
                        "_targetKey", g.targetKey);
            }
        }
    }
}
