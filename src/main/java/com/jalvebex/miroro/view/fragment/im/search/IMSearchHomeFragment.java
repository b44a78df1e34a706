/*
 * Hosts the search result tabs for a key: each tab is a fragment in a ViewPager, labelled by a
 * PagerSlidingTabStrip. setCurrentKey calls loadTabs, which requests the tab layout from
 * ApiClient.searchTabs and rebuilds fragments, titles and fragmentsByKey from the parsed
 * MessageCache. It then installs a fresh HomePagerAdapter and resets to the first tab. A request
 * counter drops callbacks that belong to older requests. A bus event of type 27 carrying a key
 * switches to that key's tab, and selecting a page asks a category tab to load if it needs to.
 */
package com.jalvebex.miroro.view.fragment.im.search;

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
import com.jalvebex.miroro.data.CacheEntry;
import com.jalvebex.miroro.im.model.ImNavItem;
import com.jalvebex.miroro.im.model.MessageCache;
import com.jalvebex.miroro.parser.ApiCallback;
import com.jalvebex.miroro.parser.ApiClient;
import com.jalvebex.miroro.parser.ImParser;
import com.jalvebex.miroro.view.base.BaseFragment;
import com.jalvebex.miroro.view.base.ErrorMessages;
import com.jalvebex.miroro.widget.EmptyLoadingView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import tv.miroro.zues.bus.RxBusHelper;
import com.hwangjr.rxbus.annotation.Subscribe;
import tv.miroro.zues.utils.DeviceUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.psts.PagerSlidingTabStrip;

public class IMSearchHomeFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private EmptyLoadingView emptyView;
    private PagerSlidingTabStrip tabStrip;

    private HomePagerAdapter pagerAdapter;
    /**
     * fragments and titles are matched by index. The fallback digest tab adds a fragment without a
     * title, so titles can be shorter than fragments.
     */
    private List<BaseFragment> fragments = new ArrayList<>();
    private List<CharSequence> titles = new ArrayList<>();
    /**
     * Holds only category tabs, keyed by item.key. Digest tabs are never put here.
     */
    private Map<String, BaseFragment> fragmentsByKey = new HashMap<>();

    /**
     * Together with loaded, this lets setCurrentKey skip a reload when the same key has already
     * loaded successfully.
     */
    private String currentKey = "";
    private boolean loaded = false;
    /**
     * Each loadTabs call increments this, and each callback compares it with its own captured
     * value.
     */
    private int requestSeq = 0;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.im_fragment_search_home, container, false);

        tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        emptyView = (EmptyLoadingView) view.findViewById(R.id.empty_view);
        emptyView.setReloadListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the same key again. This reloads because loaded is still false after a
                // failed or unfinished load.
                setCurrentKey(currentKey);
            }
        });

        return view;
    }

    @Override
    protected void onInitData() {
        // Subscribed here and unsubscribed in onReleaseData. onMessageEvent also checks
        // isReleased.
        RxBusHelper.subscribe(this);

        pagerAdapter = new HomePagerAdapter(getChildFragmentManager());

        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(this);
        // Both lists are empty at this point, so the tab strip and pager stay hidden until a load
        // fills them.
        refreshTabs();
    }

    @Override
    protected void onReleaseData() {
        RxBusHelper.unsubscribe(this);

        viewPager = null;
        emptyView = null;
        tabStrip = null;
        pagerAdapter = null;
        if (fragments != null) {
            fragments.clear();
            fragments = null;
        }
        if (titles != null) {
            titles.clear();
            titles = null;
        }
        if (fragmentsByKey != null) {
            fragmentsByKey.clear();
            fragmentsByKey = null;
        }

    }

    @Override
    public void showState(int state) {
        switch (state) {
            // The content state is passed on to emptyView as well, so the empty view handles
            // hiding itself.
            case 2:
                tabStrip.setVisibility(View.VISIBLE);
                viewPager.setVisibility(View.VISIBLE);
                emptyView.showView(2);

                pagerAdapter.notifyDataSetChanged();
                break;
            // every other known state hides the tabs and lets the empty view show it
            case 1:
            case 3:
            case 4:
            case 5:
            case 6:
                tabStrip.setVisibility(View.GONE);
                viewPager.setVisibility(View.GONE);
                emptyView.showView(state);
                break;

            // Unlisted states leave the views unchanged.
            default:
                break;
        }
    }

    @Subscribe
    public void onMessageEvent(BusEvent event) {
        if (isReleased()) {
            return;
        }
        // Only type 27 with String data is handled; this is the event
        // IMSearchDigestFragment.postSearchEvent sends with an item key.
        if (event.type == 27) {
            if (event.data instanceof String) {
                selectTab((String) event.data);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The bounds check ignores positions outside the current fragments list.
        if (position >= 0 && position < fragments.size()) {
            BaseFragment fragment = fragments.get(position);
            if (fragment instanceof IMSearchCategoryFragment) {
                ((IMSearchCategoryFragment) fragment).loadIfNeeded();
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private class HomePagerAdapter extends FragmentStatePagerAdapter {

        public HomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the stored instance instead of creating a new one. The pager asks for it
            // only when it needs to build that page.
            return getFragmentAt(position);
        }

        public BaseFragment getFragmentAt(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Returns an empty title for a page that has no entry in titles, such as the fallback
            // digest tab.
            if (position >= 0 && position < titles.size()) {
                return titles.get(position);
            }
            return "";
        }
    }

    private void selectTab(String key) {
        // An unknown key, or a key that belongs to a digest tab, selects nothing.
        BaseFragment fragment = fragmentsByKey.get(key);
        if (fragment != null) {
            int pos = fragments.indexOf(fragment);
            if (pos >= 0 && pos < fragments.size()) {
                viewPager.setCurrentItem(pos);
                tabStrip.selectTab(pos);
            }
        }
    }

    private void refreshTabs() {
        // With no tabs, both the strip and the pager are hidden. With one tab, only the strip is
        // hidden. With more, both are shown. Every non-empty result resets to the first tab.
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

            pagerAdapter.notifyDataSetChanged();
            tabStrip.notifyDataSetChanged();

            tabStrip.selectTab(0);
            viewPager.setCurrentItem(0);
        }
    }

    private void loadTabs(String key) {
        // Incremented before the network check, so even an offline call makes any request still in
        // flight stale. Example: key A starts with seq 1, then key B takes seq 2, so A's onSuccess
        // sees 1 != 2 and returns.
        final int seq = ++requestSeq;
        if (!DeviceUtils.isNetworkAvailable()) {
            showState(3);
        } else {
            ApiClient.getInstance().searchTabs(key, new ApiCallback() {
                @Override
                public void onStart() {
                    if (isReleased() || seq != requestSeq) {
                        return;
                    }
                    // Clears the old tabs as the request starts. Both the pager and the strip are
                    // notified so neither keeps the old page count.
                    fragments.clear();
                    titles.clear();
                    fragmentsByKey.clear();

                    pagerAdapter.notifyDataSetChanged();
                    tabStrip.notifyDataSetChanged();

                    showState(1);
                }

                @Override
                public void onSuccess(String tag, JSONObject payload) {
                    if (isReleased() || seq != requestSeq) {
                        return;
                    }
                    // Shows the content state before parsing. A parse result that is not a success
                    // moves to an error state through onFailure.
                    showState(2);
                    CacheEntry entry = ImParser.parseImGroupPanels(payload);
                    int ret = entry.count;
                    String msg = entry.tag;
                    // Success requires a count of 0 and a payload. Anything else goes to
                    // onFailure, with the count as the error code and the tag as the message.
                    if (ret == 0 && entry.payload != null) {
                        MessageCache cache = (MessageCache) entry.payload;
                        loaded = true;

                        if (!StringUtils.isEmptyList(cache.receivedMessages)) {
                            int size = cache.receivedMessages.size();
                            for (int i = 0; i < size; i++) {
                                ImNavItem item = cache.receivedMessages.get(i);
                                // a negative type marks the digest tab
                                if (StringUtils.toInt(item.type) < 0) {
                                    // Each entry with a negative type adds a digest tab built from
                                    // sentMessages and titled with the entry's name. These tabs
                                    // are not reachable through selectTab.
                                    IMSearchDigestFragment digest = IMSearchDigestFragment.newInstance(cache.sentMessages);
                                    fragments.add(digest);
                                    titles.add(item.name);
                                } else if (!StringUtils.isEmpty(item.key)) {
                                    // lastReadTimes must hold an entry for every such key, because
                                    // the Long value is unboxed into a long.
                                    long lastReadTime = cache.lastReadTimes.get(item.key);
                                    IMSearchCategoryFragment category = IMSearchCategoryFragment.newInstance(item.key, lastReadTime);
                                    fragments.add(category);
                                    titles.add(item.name);
                                    fragmentsByKey.put(item.key, category);
                                }
                            }
                        }

                        // With no entries but some sentMessages, a single untitled digest tab is
                        // shown.
                        if (StringUtils.isEmptyList(cache.receivedMessages) && !StringUtils.isEmptyList(cache.sentMessages)) {
                            IMSearchDigestFragment digest = IMSearchDigestFragment.newInstance(cache.sentMessages);
                            fragments.add(digest);
                        }
                        // A new adapter is installed so the pager builds its pages from the
                        // rebuilt fragments list.
                        pagerAdapter = new HomePagerAdapter(getChildFragmentManager());

                        viewPager.setAdapter(pagerAdapter);

                        if (!StringUtils.isEmptyList(cache.receivedMessages)) {
                            // Keeps every tab alive. For example, 4 entries keep up to 4 pages on
                            // each side of the current one.
                            viewPager.setOffscreenPageLimit(cache.receivedMessages.size());
                        }

                        // The strip is bound again because the pager now has a different adapter.
                        tabStrip.setViewPager(viewPager);

                        refreshTabs();
                        if (StringUtils.isEmptyList(fragments)) {
                            // Shows state 6 when the response produced no tabs at all.
                            showState(6);
                        }
                    } else {
                        onFailure(ret, msg);
                    }
                }

                @Override
                public void onFailure(int errorCode, String message) {
                    if (isReleased() || seq != requestSeq) {
                        return;
                    }
                    // The error code is turned into a display state by ErrorMessages.fromCode.
                    showState(ErrorMessages.fromCode(errorCode));
                }
            });
        }
    }

    /**
     * Example: if key "a" has already loaded, setCurrentKey("a") does nothing, while
     * setCurrentKey("b") starts a load. Setting loaded to false first means a failed load can be
     * retried with the same key.
     */
    public void setCurrentKey(String key) {
        if (!currentKey.equals(key) || !loaded) {
            currentKey = key;
            loaded = false;
            loadTabs(key);
        }
    }

}
