/*
 * Runs an IM keyword search and shows each result group as a tab page in a ViewPager under a
 * PagerSlidingTabStrip. searchKeyword decides whether a request is needed. searchRemote clears the
 * shared page lists when the request starts, rebuilds them from the parsed result on success, then
 * installs a fresh Adapter and calls updatePages to show or hide the strip. The fragments, titles
 * and categoryFragments lists are read live by the inner Adapter, the page listener and the bus
 * handler, so they must be changed together. Bus events of type 27 that carry a category string
 * switch to that category's tab.
 */
package com.jalvebex.miroro.view.fragment;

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
import com.jalvebex.miroro.base.bus.BusProvider;
import com.jalvebex.miroro.base.bus.events.MessageEvent;
import com.jalvebex.miroro.constants.ParserRet;
import com.jalvebex.miroro.im.bean.KasImSearchItem;
import com.jalvebex.miroro.im.bean.KasImSearchResult;
import com.jalvebex.miroro.myhttp.MyHttpHandler;
import com.jalvebex.miroro.myhttp.MyHttpMgr;
import com.jalvebex.miroro.myhttp.Parser_IM;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.view.base.BaseFragment;
import com.jalvebex.miroro.view.base.PageStatus;
import com.jalvebex.miroro.widget.EmptyLoadingView;
import com.jalvebex.miroro.widget.psts.PagerSlidingTabStrip;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class IMSearchHomeFragment extends BaseFragment implements ViewPager.OnPageChangeListener {
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private Adapter adapter;
    private EmptyLoadingView emptyView;

    /**
     * Pages in tab order. The Adapter reads this list directly, so every change must be followed
     * by notifyDataSetChanged on both the adapter and the tab strip.
     */
    private List<BaseFragment> fragments = new ArrayList<>();
    /**
     * Tab titles in step with fragments, but possibly shorter. A digest-only result adds a page
     * with no title, which is why getPageTitle checks the range.
     */
    private List<CharSequence> titles = new ArrayList<>();
    /**
     * Maps a category key to its page so selectCategory can find that page's index. Only category
     * pages go in here, never digest pages.
     */
    private Map<String, BaseFragment> categoryFragments = new HashMap<>();

    //last search keyword
    private String keyword = "";
    //is result received from the server
    private boolean resultReceived = false;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.im_fragment_search_home, container, false);
        tabStrip = (PagerSlidingTabStrip) v.findViewById(R.id.tabs);
        viewPager = (ViewPager) v.findViewById(R.id.viewpager);
        emptyView = (EmptyLoadingView) v.findViewById(R.id.empty_view);
        // Retries the last keyword. resultReceived is still false after a failed or skipped
        // request, so searchKeyword sends a new request even when the keyword is unchanged.
        emptyView.setReloadListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchKeyword(keyword);
            }
        });
        return v;
    }

    @Override
    protected void initView() {
        // Registration lets onMessageEvent receive bus events. It is undone in onDestroy.
        BusProvider.register(this);

        adapter = new Adapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        tabStrip.setViewPager(viewPager);

        viewPager.addOnPageChangeListener(this);

        // If no search has filled the page list yet, this hides both the strip and the pager.
        updatePages();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.unregister(this);
    }

    @Override
    public void updateState(int state) {
        // State 1 is set when a request starts and hides the tabs. State 2 shows them after a
        // reply. States 3 to 6 hide them and let the empty view draw the state: 3 is used when
        // there is no network, 6 when a good reply produced no pages, and the rest come from
        // PageStatus.fromErrorCode.
        switch (state) {
            case 1:
                tabStrip.setVisibility(View.GONE);
                viewPager.setVisibility(View.GONE);
                emptyView.showView(1);
                break;
            case 2:
                tabStrip.setVisibility(View.VISIBLE);
                viewPager.setVisibility(View.VISIBLE);
                emptyView.showView(2);
                adapter.notifyDataSetChanged();
                break;
            case 3:
            case 4:
            case 5:
            case 6:
                tabStrip.setVisibility(View.GONE);
                viewPager.setVisibility(View.GONE);
                emptyView.showView(state);
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        // Any other event type, or a payload that is not a String, is ignored.
        if (event.type == 27 && event.data instanceof String) {
            selectCategory((String) event.data);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        if (position >= 0 && position < fragments.size()) {
            BaseFragment fragment = fragments.get(position);
            // Category pages load their content only when first shown. Digest pages need no call
            // here.
            if (fragment instanceof IMSearchCategoryFragment) {
                ((IMSearchCategoryFragment)fragment).loadIfNotLoaded();
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void selectCategory(String category) {
        BaseFragment fragment = categoryFragments.get(category);
        if (fragment != null) {
            // indexOf returns -1 when the mapped page is not in the list, and the range check
            // skips that case.
            int index = fragments.indexOf(fragment);
            if (index >= 0 && index < fragments.size()) {
                viewPager.setCurrentItem(index);
                tabStrip.updateSelectedTab(index);
            }
        }
    }

    private void updatePages() {
        // With one page the strip is hidden because a single tab has nothing to switch to. With
        // two or more it is shown, and both views are reset to the first page.
        if (fragments.size() <= 0) {
            tabStrip.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
        } else {
            if (fragments.size() == 1) {
                tabStrip.setVisibility(View.GONE);
            } else {
                tabStrip.setVisibility(View.VISIBLE);
            }
            viewPager.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
            tabStrip.notifyDataSetChanged();
            tabStrip.updateSelectedTab(0);
            viewPager.setCurrentItem(0);
        }
    }

    private void searchRemote(final String keyword) {
        // With no network no request is sent. keyword is already stored, so the reload button can
        // retry later.
        if (!KasUtil.isNetworkAvailable()) {
            updateState(3);
            return;
        }

        MyHttpMgr.getInstance().searchIm(keyword, new MyHttpHandler() {
            @Override
            public void onStart() {
                // Callbacks can arrive after the view is gone, so UI and list changes happen only
                // while the view exists.
                if (!isViewDestroyed()) {
                    fragments.clear();
                    titles.clear();
                    categoryFragments.clear();
                    adapter.notifyDataSetChanged();
                    tabStrip.notifyDataSetChanged();
                    updateState(1);
                }
            }

            @Override
            public void onSuccess(String msg, JSONObject obj) {
                // Drops stale replies. For example, search "a", then "b": when the reply for "a"
                // arrives, it does not match the current keyword "b" and is ignored.
                if (!isViewDestroyed() && keyword.equals(IMSearchHomeFragment.this.keyword)) {
                    // Shows the pager before parsing. If parsing fails, onFailure then replaces
                    // this with an error state.
                    updateState(2);
                    ParserRet ret = Parser_IM.parseSearchResult(obj);
                    int iError = ret.code;
                    String errorMsg = ret.message;
                    if ((iError == 0) && (ret.data != null)) {
                        KasImSearchResult searchResult = (KasImSearchResult) ret.data;
                        resultReceived = true;
                        for (int i = 0; i < searchResult.items.size(); i++) {
                            KasImSearchItem item = searchResult.items.get(i);
                            // A negative type gives one digest page holding all digests. Other
                            // items become category pages, but only if their category is
                            // non-empty; items without a category are skipped.
                            if (KasUtil.parseInt(item.type) < 0) {
                                IMSearchDigestFragment fragment = IMSearchDigestFragment.newInstance(searchResult.digests);
                                fragments.add(fragment);
                                titles.add(item.name);
                            } else {
                                if (!KasUtil.isEmpty(item.category)) {
                                    // Looks up the per-category value in categoryTotals by the
                                    // item's category and passes it as the page's second argument.
                                    long categoryListId = searchResult.categoryTotals.get(item.category);
                                    IMSearchCategoryFragment settingFragment = IMSearchCategoryFragment.newInstance(item.category, categoryListId);
                                    fragments.add(settingFragment);
                                    titles.add(item.name);
                                    categoryFragments.put(item.category, settingFragment);
                                }
                            }
                        }

                        // Digest-only result. No title is added, so this tab's title comes back as
                        // "".
                        if (KasUtil.isEmpty(searchResult.items) && !KasUtil.isEmpty(searchResult.digests)) {
                            //only digest results
                            IMSearchDigestFragment fragment = IMSearchDigestFragment.newInstance(searchResult.digests);
                            fragments.add(fragment);
                        }

                        // A new adapter has no cached pages, so the pager asks getItem for every
                        // position again instead of reusing pages from the previous search.
                        adapter = new Adapter(getChildFragmentManager());
                        viewPager.setAdapter(adapter);
                        tabStrip.setViewPager(viewPager);
                        updatePages();
                        if (KasUtil.isEmpty(fragments)) {
                            updateState(6);
                        }
                    } else {
                        // A non-zero code or null data goes through onFailure, so the error code
                        // picks the state.
                        onFailure(iError, errorMsg);
                    }
                }
            }

            @Override
            public void onFailure(int iError, String error) {
                if (!isViewDestroyed()) {
                    updateState(PageStatus.fromErrorCode(iError));
                }
            }
        });
    }

    public void searchKeyword(String keyword) {
        // Searches only when the keyword changed or the last search did not succeed. For example,
        // repeating "a" after a successful "a" sends nothing.
        if (!this.keyword.equals(keyword) || !resultReceived) {
            this.keyword = keyword;
            resultReceived = false;
            searchRemote(keyword);
        }
    }

    /**
     * Reads the outer lists live, so getCount always follows fragments.size().
     */
    private class Adapter extends FragmentStatePagerAdapter {
        public Adapter(FragmentManager fm) {
            super(fm);
        }

        public BaseFragment getFragment(int position) {
            return fragments.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return getFragment(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The range check covers titles being shorter than fragments.
            return position >= 0 && position < titles.size() ? titles.get(position) : "";
        }
    }
}
