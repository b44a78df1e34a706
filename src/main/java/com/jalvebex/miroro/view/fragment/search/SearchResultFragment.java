/*
 * Hosts the search result tabs: each category from the presenter gets its own page in a ViewPager
 * with a tab strip, and a category with a negative type, or a result that has only panels, gets a
 * digest page. search forwards the keyword to the presenter, which is attached in initData
 * together with a bus registration and detached in onDestroyView. showResults rebuilds the
 * fragments and tabItems lists that ResultPagerAdapter reads by index, then sets up the pager and
 * selects the first page. Bus event 60 from a digest page switches to the tab whose target key
 * matches, and selecting a page asks a list page to load once.
 */
package com.jalvebex.miroro.view.fragment.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.base.bus.events.BusEvent;
import com.jalvebex.miroro.data.CategoryItem;
import com.jalvebex.miroro.data.Packet;
import com.jalvebex.miroro.presenter.search.SearchResultPresenter;
import com.jalvebex.miroro.view.base.BaseFragment;
import com.jalvebex.miroro.view.fragment.ListItemFragment;
import com.jalvebex.miroro.widget.EmptyLoadingView;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.zues.bus.RxBusHelper;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.psts.PagerSlidingTabStrip;

/**
 * 搜索结果页
 */

public class SearchResultFragment extends BaseFragment implements ViewPager.OnPageChangeListener
{

    private PagerSlidingTabStrip tabStrip;
    private ViewPager            viewPager;

    /**
     * Pages that ResultPagerAdapter reads by index; index-aligned with tabItems whenever
     * categories exist.
     */
    private List<BaseFragment> fragments = new ArrayList<>();

    /**
     * The category behind each tab, used for titles and for matching target keys; stays empty when
     * only a lone digest page is shown.
     */
    private List<CategoryItem> tabItems  = new ArrayList<>();

    private SearchResultPresenter presenter;

    private ResultPagerAdapter pagerAdapter;

    private EmptyLoadingView emptyView;

    public SearchResultFragment()
    {

    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        presenter = new SearchResultPresenter();
    }


    @Override
    protected View initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_search_result, container, false);
        tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.tabs);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        emptyView = (EmptyLoadingView) rootView.findViewById(R.id.empty_view);
        return rootView;
    }


    @Override
    protected void initData()
    {
        presenter.attach(this);
        // Registered after the presenter is attached and unregistered in onDestroyView before it
        // is detached, so events are received only between initData and onDestroyView.
        RxBusHelper.register2(this);
    }

    @Override
    public void onDestroyView()
    {
        RxBusHelper.unregister2(this);
        presenter.detach();
        super.onDestroyView();
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onMessageEvent(BusEvent busEvent)
    {
        // Events that arrive once isFinishing reports true are dropped.
        if (isFinishing())
        {
            return;
        }
        switch(busEvent.type)
        {
            // 精华页中点击了分类标题, 切换到对应的tab
            case 60:
                if (busEvent.data instanceof String)
                {
                    String giftID = (String) busEvent.data;
                    // There is no break, so if several tabs share the key the last match is the
                    // one left selected.
                    for (int i = 0; i < tabItems.size(); i++)
                    {
                        CategoryItem item = tabItems.get(i);
                        if (giftID.equals(item.targetKey))
                        {
                            // Skips a matching tab that has no page at the same index.
                            if ((i >= 0) && (i < fragments.size()))
                            {
                                viewPager.setCurrentItem(i);
                                tabStrip.selectTab(i);
                            }
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void showState(int state)
    {
        // States 3 to 6 share one branch that hides the tabs and pager and passes the state
        // straight on to the empty view; an unlisted state changes nothing.
        switch(state)
        {
            case 1:
                tabStrip.setVisibility(View.GONE);
                viewPager.setVisibility(View.GONE);
                emptyView.showView(1);
                break;
            case 2:
                tabStrip.setVisibility(View.VISIBLE);
                viewPager.setVisibility(View.VISIBLE);
                emptyView.showView(2);
                break;
            case 3:
            case 4:
            case 5:
            case 6:
                tabStrip.setVisibility(View.GONE);
                viewPager.setVisibility(View.GONE);
                emptyView.showView(state);
                break;
        }
    }

    public void search(String keyword)
    {
        presenter.search(keyword);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {

    }

    @Override
    public void onPageSelected(int position)
    {
        // Only list pages are told to load; digest pages already have their data from their
        // arguments.
        BaseFragment targetFragment = fragments.get(position);
        if (targetFragment instanceof ListItemFragment)
        {
            ((ListItemFragment) targetFragment).loadOnce();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {

    }

    public void showResults(List<CategoryItem> categoryItems, ArrayList<Packet> pannelList)
    {
        // Both lists are cleared first so each call replaces the previous result rather than
        // appending to it.
        fragments.clear();
        tabItems.clear();
        if (StringUtils.isListEmpty(categoryItems))
        {
            // With no categories there are no tabs; a lone digest page is added only when there
            // are panels.
            if (!StringUtils.isListEmpty(pannelList))
            {
                fragments.add(SearchResultDigestFragment.newInstance(pannelList));
            }
        }
        else
        {
            for (CategoryItem item : categoryItems)
            {
                // 类型小于0的显示精华页
                if (StringUtils.parseInt(item.type) < 0)
                {
                    // Each such category gets a digest page built from the whole panel list, not a
                    // per-category part of it.
                    fragments.add(SearchResultDigestFragment.newInstance(pannelList));
                    tabItems.add(item);
                }
                else
                {
                    fragments.add(ListItemFragment.newInstanceWithItem("6", item));
                    tabItems.add(item);
                }
            }
        }
        if (StringUtils.isListEmpty(fragments))
        {
            // Nothing to show, so state 6 is set instead of building the pager.
            setLoadState(6);
        }
        else
        {
            if (fragments.size() == 1)
            {
                // A single page needs no tab strip, only the pager.
                tabStrip.setVisibility(View.GONE);
                viewPager.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }
            else
            {
                tabStrip.setVisibility(View.VISIBLE);
                viewPager.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }
            // A new adapter is built on every call so the pager picks up the rebuilt lists.
            pagerAdapter = new ResultPagerAdapter(getChildFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            // A limit equal to the page count keeps every page alive; with 4 tabs all 4 pages stay
            // created.
            viewPager.setOffscreenPageLimit(fragments.size());
            tabStrip.setViewPager(viewPager);
            viewPager.setCurrentItem(0);
            tabStrip.selectTab(0);
            // Removing before adding keeps this listener registered once, however many times
            // showResults runs.
            viewPager.removeOnPageChangeListener(this);
            viewPager.addOnPageChangeListener(this);
        }


    }

    /**
     * Reads the outer lists live rather than keeping copies; showResults builds a fresh adapter
     * after changing them.
     */
    private class ResultPagerAdapter extends FragmentStatePagerAdapter
    {

        @Override
        public Fragment getItem(int position)
        {
            return getFragmentAt(position);
        }

        public ResultPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        public BaseFragment getFragmentAt(int i)
        {
            return fragments.get(i);
        }

        @Override
        public int getCount()
        {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            // Returns an empty title when there is no category at that index, as with the lone
            // digest page.
            if ((position >= 0) && (position < tabItems.size()))
            {
                CategoryItem item = tabItems.get(position);
                return item.name;
            }
            return "";
        }
    }
}
