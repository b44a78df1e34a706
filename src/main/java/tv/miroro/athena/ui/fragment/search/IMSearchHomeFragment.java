/*
 * Runs a keyword search through IMApi and shows the results as swipeable pages under a tab strip,
 * or as one of several states in the empty view. search() decides whether a request is needed, and
 * requestSearch() sends it. On success, the parsed SearchData rebuilds three shared collections:
 * the page list, the titles and the key-to-page map. A new adapter then reads those collections
 * directly. Bus events of type 27 that carry a category key jump to that category's page. The
 * fragment registers with the bus in initViews and unregisters in onDestroyView.
 */
package tv.miroro.athena.ui.fragment.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import tv.miroro.athena.R;
import tv.miroro.athena.data.api.GroupMapper;
import tv.miroro.athena.data.api.IMApi;
import tv.miroro.athena.model.SearchData;
import tv.miroro.athena.model.SearchItem;
import com.jalvebex.miroro.base.bus.events.BusEvent;
import tv.miroro.athena.ui.base.ErrorCodeMapper;
import tv.miroro.athena.ui.base.IMBaseFragment;
import tv.miroro.athena.widget.IMEmptyLoadingView;
import tv.miroro.zues.bus.RxBusHelper;
import com.hwangjr.rxbus.annotation.Subscribe;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.DeviceUtils;
import tv.miroro.zues.widget.psts.PagerSlidingTabStrip;

/**
 * 搜索主页
 */
public class IMSearchHomeFragment extends IMBaseFragment implements ViewPager.OnPageChangeListener {
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private IMEmptyLoadingView emptyView;
    /**
     * Replaced with a new instance after each successful search that yields at least one page.
     */
    private HomePagerAdapter pagerAdapter;

    /**
     * 标签页列表
     */
    private List<IMBaseFragment> fragments = new ArrayList<>();

    /**
     * 标签页标题
     */
    private List<CharSequence> titles = new ArrayList<>();

    /**
     * 分类搜索页面
     */
    private Map<String, IMBaseFragment> fragmentsByKey = new HashMap<>();

    /**
     * 当前搜索关键字
     */
    private String currentKeyword = "";

    /**
     * 是否搜索完成
     */
    private boolean searchDone = false;

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View viewRoot = inflater.inflate(R.layout.im_fragment_search_home, container, false);
        tabStrip = (PagerSlidingTabStrip) viewRoot.findViewById(R.id.tabs);
        viewPager = (ViewPager) viewRoot.findViewById(R.id.viewpager);
        emptyView = (IMEmptyLoadingView) viewRoot.findViewById(R.id.empty_view);
        emptyView.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry resends the current keyword. After a failure searchDone is still false, so
                // search() does not skip it.
                search(currentKeyword);
            }
        });
        return viewRoot;
    }

    @Override
    protected void initViews() {
        // Tabs and empty view start hidden. The pager stays visible until the first state change.
        tabStrip.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        viewPager.addOnPageChangeListener(this);
        // Registration here is paired with unregistration in onDestroyView, so bus callbacks stop
        // once the view is gone.
        RxBusHelper.register(this);
    }

    @Override
    public void onDestroyView() {
        RxBusHelper.unregister(this);
        super.onDestroyView();
    }

    @Override
    public void showState(int state) {
        // States 3 to 6 hide both tabs and pager and pass the code to the empty view. 2 shows
        // both. 1 hides both and is the state set when a request starts. Any other value changes
        // nothing.
        switch (state) {
            case 3:
            case 4:
            case 5:
            case 6: {
                tabStrip.setVisibility(View.GONE);
                viewPager.setVisibility(View.GONE);
                emptyView.showState(state);
                break;
            }
            case 2: {
                tabStrip.setVisibility(View.VISIBLE);
                viewPager.setVisibility(View.VISIBLE);
                emptyView.showState(2);
                break;
            }
            case 1: {
                tabStrip.setVisibility(View.GONE);
                viewPager.setVisibility(View.GONE);
                emptyView.showState(1);
                break;
            }
            default:
                break;
        }
    }

    @Subscribe
    public void onMessageEvent(BusEvent event) {
        // Bus events can arrive after teardown, when the views may no longer be usable.
        if (isDestroyed()) {
            return;
        }
        // Only type 27 with a String payload is handled. The payload is treated as a category key.
        if (event.type == 27) {
            if (event.data instanceof String) {
                selectCategory((String) event.data);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // For a category page, selection triggers its refreshIfNotLoaded(), so results load when
        // the page is shown. Digest pages are left as they are.
        if (position >= 0 && position < fragments.size()) {
            IMBaseFragment fragment = fragments.get(position);
            if (fragment instanceof IMSearchCategoryFragment) {
                ((IMSearchCategoryFragment) fragment).refreshIfNotLoaded();
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * 选中搜索分类
     *
     * @param categoryKey 分类key
     */
    private void selectCategory(String categoryKey) {
        // Only category pages are in the map, so a digest-page key or an unknown key does nothing.
        IMBaseFragment fragment = fragmentsByKey.get(categoryKey);
        if (fragment != null) {
            int position = fragments.indexOf(fragment);
            if (position >= 0 && position < fragments.size()) {
                viewPager.setCurrentItem(position);
                // The tab strip is told the position too, so its highlight matches the pager.
                tabStrip.selectTab(position);
            }
        }
    }

    /**
     * Holds no copy of the pages. Count, items and titles come straight from the outer lists, so
     * the lists must be complete before the adapter is set.
     */
    private class HomePagerAdapter extends FragmentStatePagerAdapter {

        public HomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public IMBaseFragment getFragmentAt(int position) {
            return fragments.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return getFragmentAt(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles can be shorter than the page list. When items is empty, the digest page is
            // added without a title, so its title falls back to an empty string.
            return (position >= 0 && position < titles.size()) ? titles.get(position) : "";
        }
    }

    /**
     * 请求搜索
     *
     * @param key 关键字
     */
    private void requestSearch(final String key) {
        // Without a network, state 3 is shown and no request is sent.
        if (DeviceUtils.isNetworkAvailable()) {
            IMApi.getInstance().search(key, new IMApi.ApiCallback<JSONObject>() {
                @Override
                public void onStart() {
                    if (!isDestroyed()) {
                        showState(1);
                    }
                }

                @Override
                public void onSuccess(JSONObject response) {
                    // Drops stale replies. Example: search "a", then "ab" before the first reply.
                    // When "a" returns, key "a" no longer equals currentKeyword "ab", so it is
                    // ignored.
                    if (isDestroyed() || !key.equals(currentKeyword)) {
                        return;
                    }
                    // Both tabs and pager are shown first. The result branches below then hide
                    // whichever the page count does not need.
                    showState(2);
                    IMApi.ParsedResponse result = GroupMapper.parse(response);
                    int status = result.code;
                    String msg = result.message;
                    // A non-zero status, or a missing data object, goes to this callback's own
                    // onError, which maps the status to a display state.
                    if (status == 0 && result.data != null) {
                        searchDone = true;
                        // All three collections are cleared together, so positions in fragments
                        // and titles keep lining up and the map holds only pages from this result.
                        fragments.clear();
                        titles.clear();
                        fragmentsByKey.clear();
                        SearchData searchData = (SearchData) result.data;

                        // With no items, the result collapses to at most one untitled digest page,
                        // and only if digests are present.
                        if (StringUtils.isEmpty(searchData.items)) {
                            if (!StringUtils.isEmpty(searchData.digests)) {
                                IMSearchDigestFragment fragment = IMSearchDigestFragment.newInstance(searchData.digests);
                                fragments.add(fragment);
                            }
                        } else {
                            for (int i = 0; i < searchData.items.size(); ++i) {
                                SearchItem itemData = searchData.items.get(i);
                                // An item whose type converts below zero becomes a digest page.
                                // Otherwise the item becomes a category page only if it has a
                                // category key. Items matching neither are skipped.
                                if (StringUtils.toInt(itemData.type) < 0) {
                                    IMSearchDigestFragment fragment = IMSearchDigestFragment.newInstance(searchData.digests);
                                    fragments.add(fragment);
                                    titles.add(itemData.title);
                                } else if (!StringUtils.isEmpty(itemData.categoryKey)) {
                                    // The category's total comes from the counts map, looked up by
                                    // the same key.
                                    long count = searchData.counts.get(itemData.categoryKey).longValue();
                                    IMSearchCategoryFragment fragment = IMSearchCategoryFragment.newInstance(itemData.categoryKey, count);
                                    fragments.add(fragment);
                                    titles.add(itemData.title);
                                    fragmentsByKey.put(itemData.categoryKey, fragment);
                                }
                            }
                        }
                        // No pages at all shows state 6 instead of an empty pager.
                        if (StringUtils.isEmpty(fragments)) {
                            showState(6);
                        } else {
                            // A single page needs no tab strip. Example: one category result shows
                            // only the pager.
                            if (fragments.size() == 1) {
                                tabStrip.setVisibility(View.GONE);
                            } else {
                                tabStrip.setVisibility(View.VISIBLE);
                            }
                            viewPager.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                            // A fresh adapter is set on every rebuild, so the pager reads the new
                            // lists from position 0.
                            pagerAdapter = new HomePagerAdapter(getChildFragmentManager());
                            viewPager.setAdapter(pagerAdapter);
                            // A limit equal to the page count keeps every page within range of any
                            // current position, so created pages are not released while swiping.
                            viewPager.setOffscreenPageLimit(fragments.size());
                            tabStrip.setViewPager(viewPager);
                            viewPager.setCurrentItem(0);
                            tabStrip.selectTab(0);
                        }
                    } else {
                        onError(status, msg);
                    }
                }

                @Override
                public void onError(int code, String msg) {
                    if (isDestroyed()) {
                        return;
                    }
                    // ErrorCodeMapper turns the error code into one of the showState codes.
                    showState(ErrorCodeMapper.map(code));
                }
            });
        } else {
            showState(3);
        }
    }

    /**
     * 搜索
     *
     * @param key 关键字
     */
    public void search(String key) {
        // A request is sent only when the keyword differs or the last search did not finish.
        // Example: search("cat") after a completed "cat" search does nothing. After a failed one,
        // it retries.
        if (!currentKeyword.equals(key) || !searchDone) {
            currentKeyword = key;
            // Clearing the flag first keeps a repeat call allowed until a reply with status 0 and
            // data arrives.
            searchDone = false;
            requestSearch(key);
        }
    }
}
