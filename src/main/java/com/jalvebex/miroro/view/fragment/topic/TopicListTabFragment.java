/*
 * Builds the topic tab pager. The fragment reads a default topic id from its arguments, hands it
 * to TopicTabPresenter, and builds an Adapter from the presenter's tabs, items and category ids.
 * The Adapter makes one TopicListFragment per tab and preloads topics only into the selected tab
 * when filtering by category. It also keeps a position-indexed list of those fragments, so
 * clicking a tab strip entry scrolls that tab's list back to the top.
 */
package com.jalvebex.miroro.view.fragment.topic;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import com.jalvebex.miroro.constants.GameTabItem;
import com.jalvebex.miroro.constants.Topic;
import com.jalvebex.miroro.presenter.topic.TopicTabPresenter;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.view.adapter.BaseTabAdapter;
import com.jalvebex.miroro.view.base.BaseTabFragment;
import tv.miroro.zues.widget.adapterview.MyRecyclerScrollListener;
import com.jalvebex.miroro.widget.psts.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class TopicListTabFragment extends BaseTabFragment<Topic>{
    public static TopicListTabFragment newInstance(String defaultTopicId){
        TopicListTabFragment fragment = new TopicListTabFragment();
        Bundle bundle = new Bundle();
        // Stored under "categoryId", the key onCreate reads back.
        bundle.putString("categoryId",defaultTopicId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing key falls back to "-1".
        String defaultTopicId = getArguments().getString("categoryId","-1");
        presenter = new TopicTabPresenter(defaultTopicId,"");
    }

    @Override
    public void createAdapter(boolean flag) {
        // true forces the filter flag on; false uses the presenter's own filter setting.
        if (flag){
            adapter = new Adapter(getChildFragmentManager(),presenter.tabs,presenter.items,presenter.defaultCategoryId,presenter.currentCategoryId,true,scrollListener);
        } else {
            adapter = new Adapter(getChildFragmentManager(),presenter.tabs,presenter.items,presenter.defaultCategoryId,presenter.currentCategoryId,presenter.filter,scrollListener);
        }
    }

    private static class Adapter extends BaseTabAdapter<Topic> implements PagerSlidingTabStrip.TabOnClickListener {
        private List<TopicListFragment> fragments = new ArrayList<>();
        public Adapter(FragmentManager fm, ArrayList<GameTabItem> tabs,
                                          ArrayList<Topic> tabContent, String defaultCid,
                                          String curCid,
                                          boolean filter,
                                          MyRecyclerScrollListener listener){
            super(fm,tabs,tabContent,defaultCid,curCid,filter,listener);
        }

        @Override
        public Fragment getItem(int position) {
            TopicListFragment f;
            // Only the tab whose id matches selectedTabId gets the default topic id and the
            // preloaded topics; every other tab, and every tab when not filtering, starts with an
            // empty id and null topics.
            if (filterByCategory){
                if (!KasUtil.isEmpty(tabs.get(position).id) && tabs.get(position).id.equals(selectedTabId)){
                    f = TopicListFragment.newInstance(tabs.get(position).id,defaultTopicId,topics);
                } else{
                    f = TopicListFragment.newInstance(tabs.get(position).id,"",null);
                }
            } else {
                f = TopicListFragment.newInstance(tabs.get(position).id,"",null);
            }
            f.setScrollListener(listener);
            // Recorded at its tab position; onTabClick looks fragments up by their index in this
            // list.
            setFragment(position, f);
            return f;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Records whatever fragment the superclass returns, including one it hands back
            // without going through getItem, so onTabClick reaches the fragment actually shown.
            Object item = super.instantiateItem(container, position);
            if (item instanceof TopicListFragment) {
                setFragment(position, (TopicListFragment) item);
            }
            return item;
        }

        private void setFragment(int position, TopicListFragment f) {
            // Pads with nulls up to position: for example, position 2 on an empty list adds three
            // nulls and then sets index 2.
            while (fragments.size() <= position) {
                fragments.add(null);
            }
            fragments.set(position, f);
        }


        @Override
        public void onTabClick(int index) {
            // Indices with no recorded fragment are ignored.
            if (index >= 0 && index < fragments.size() && fragments.get(index) != null){
                fragments.get(index).scrollToTop();
            }

        }
    }

}
