/*
 * Hosts a two-page pager, a home page and a conversation list, under a skinned tab strip, with a
 * corner button and a search button above it. Selecting a page updates currentPage, and that value
 * decides the corner button's icon and action and whether a dot shows on the message tab. Lazy
 * load registers this fragment on the RxBus so that events with what 4 recompute the dot, and
 * onDestroyView unregisters it. Each time the fragment becomes visible to the user, it passes the
 * visible hint on to the home page and requests a coupon URL, which it shows in an H5 dialog.
 * These requests stop once couponShown is set.
 */
package com.jalvebex.miroro.view.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.player.ui.h5.FixedSizeH5Dialog;
import com.jalvebex.miroro.toolkit.skin.SkinManager;
import com.jalvebex.miroro.login.LoginManager;
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.view.base.BaseFragment;
import com.jalvebex.miroro.view.fragment.mine.UnReadCenter;

import org.json.JSONObject;

import tv.miroro.basis.http.listener.JsonCallbackWrapper;
import tv.miroro.basis.router.Router;
import tv.miroro.basis.router.facade.business.Play;
import com.hwangjr.rxbus.annotation.Subscribe;
import tv.miroro.play.data.event.Event;
import tv.miroro.play.ui.im.PlayConversationListFragment;
import tv.miroro.play.ui.main.PlayHomeFragment;
import tv.miroro.play.utils.PlayApi;
import tv.miroro.zues.bus.RxBusHelper;
import tv.miroro.zues.utils.AppUtils;
import tv.miroro.zues.utils.Utils;
import tv.miroro.zues.utils.systemBar.SystemBarUtil;
import tv.miroro.zues.widget.psts.Margins;
import tv.miroro.zues.widget.psts.PagerSlidingTabStrip;

/**
 * 玩 主界面
 */
public class CSPlayMainFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {
    /**
     * These constants serve as both tabTypes values and page indexes, so the order of tabTypes
     * sets the page order, and its length is the page count that getCount returns.
     */
    private static final int TAB_HOME = 0;
    private static final int TAB_MESSAGE = 1;
    private int[] tabTypes = new int[]{TAB_HOME, TAB_MESSAGE};

    private PagerSlidingTabStrip tabStrip;
    private ImageView mineIcon;
    /**
     * Set only in onPageSelected, and read by onClick, setUserVisibleHint and onLazyLoad to choose
     * behaviour for the page being shown.
     */
    private int currentPage = 0;
    /**
     * Once true, fetchCouponDialog returns at once, so no more coupon requests are made for the
     * life of this instance.
     */
    private boolean couponShown = false;

    @Nullable
    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.play_fragment_play_main, container, false);
        FrameLayout flTab = (FrameLayout) v.findViewById(R.id.flTab);
        tabStrip = (PagerSlidingTabStrip) v.findViewById(R.id.slidingTabStrip);
        tabStrip.setIndicatorColor(SkinManager.getInstance().getColor(R.color.skin_color_play_sub_tab_selected));
        tabStrip.setTextColor(SkinManager.getInstance().getColor(R.color.skin_color_play_sub_tab_default));
        tabStrip.setTabTextSelectColor(SkinManager.getInstance().getColor(R.color.skin_color_play_sub_tab_selected));
        mineIcon = (ImageView) v.findViewById(R.id.btnToMine);
        View btnSearch = v.findViewById(R.id.btnSearch);
        ViewPager main = (ViewPager) v.findViewById(R.id.vpMain);
        // The child fragment manager makes the page fragments nested children of this fragment.
        main.setAdapter(new MainAdapter(getChildFragmentManager()));
        tabStrip.setViewPager(main);
        tabStrip.selectTab(0);
        main.addOnPageChangeListener(this);
        main.setCurrentItem(0);
        // From API 23 on, the tab frame's height grows by the status bar height, and the tab
        // strip, mine icon and search button move down by the same amount. For example, a 72px bar
        // turns a 150px frame into 222px. Each view is shifted only if its layout params carry
        // margins.
        if (Build.VERSION.SDK_INT >= 23) {
            int statusBarHeight = SystemBarUtil.getStatusBarHeight(getContext());
            flTab.getLayoutParams().height += statusBarHeight;
            if (tabStrip.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) tabStrip.getLayoutParams()).topMargin += statusBarHeight;
            }
            if (mineIcon.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) mineIcon.getLayoutParams()).topMargin += statusBarHeight;

            }
            if (btnSearch.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) btnSearch.getLayoutParams()).topMargin += statusBarHeight;
            }
        }
        ImageView ivTabBg = (ImageView) v.findViewById(R.id.ivTabBg);
        ivTabBg.setImageDrawable(SkinManager.getInstance().getDrawableByName("bg_play_top", R.color.kas_white));
        // The starting icon matches the page-0 icon that onPageSelected sets.
        mineIcon.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.skin_icon_play_mine));
        mineIcon.setOnClickListener(this);
        v.findViewById(R.id.btnSearch).setOnClickListener(this);
        return v;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the home page gets the forwarded hint, and only when it is the current page and the
        // adapter has already created it.
        if (isVisibleToUser) {
            if (currentPage == 0 && homeFragment != null) {
                homeFragment.setUserVisibleHint(true);
            }
            fetchCouponDialog();
        }
    }

    @Override
    protected void onLazyLoad() {
        // Events posted before lazy load are not received, because registration happens here and
        // not at view creation.
        RxBusHelper.register(this);
        refreshRedDot(currentPage);
    }

    @Override
    public void onDestroyView() {
        RxBusHelper.unregister(this);
        super.onDestroyView();
    }

    /**
     * getItem caches these fragments, so this fragment can reach the home page directly and the
     * adapter keeps returning the same instances.
     */
    private Fragment homeFragment;
    private PlayConversationListFragment messageFragment;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnToMine:
                // On the message page the button opens settings, matching the settings icon. On
                // any other page it opens the mine page, but only when KasUtil.checkLogin passes
                // and a user is present. If the router has no Play service, nothing happens.
                if (currentPage == 1) {
                    Play iPlay = Router.getInstance().getService(Play.class);
                    if (iPlay != null) {
                        iPlay.openSettings(getActivity());
                    }
                } else {
                    String strJson = KasUtil.buildJsonString("_fromView", "81");
                    if (KasUtil.checkLogin(mContext, strJson) && LoginManager.getInstance().getUser() != null) {
                        Play iPlay = Router.getInstance().getService(Play.class);
                        if (iPlay != null) {
                            iPlay.openMine(getActivity());
                        }
                    }
                }
                break;
            case R.id.btnSearch:
                Activities.openSearch(mContext, 2);
                break;
        }
    }

    @Subscribe
    public void onEvent(Event event) {
        // The handler drops events that arrive after the view is gone, because the tab strip it
        // updates no longer exists.
        if (isViewDestroyed()) {
            return;
        }
        switch (event.getWhat()) {
            // Only what 4 is handled, and every other event is ignored.
            case 4:
                refreshRedDot(currentPage);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * While the message page is shown, its dot stays hidden. On the home page the dot follows
     * UnReadCenter.hasUnread(14). Any other position leaves the dot as it is.
     */
    private void refreshRedDot(int position) {
        if (position == 1) {
            setTabDot(1, false);
        } else if (position == 0) {
            setTabDot(1, UnReadCenter.getInstance().hasUnread(14));
        }
    }

    @Override
    public void onPageSelected(int position) {
        // This applies the same dot rule as refreshRedDot and also swaps the corner icon between
        // settings and mine.
        currentPage = position;
        if (position == 1) {
            setTabDot(TAB_MESSAGE, false);
            mineIcon.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.skin_icon_play_setting));
        } else if (position == 0) {
            mineIcon.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.skin_icon_play_mine));
            setTabDot(TAB_MESSAGE, UnReadCenter.getInstance().hasUnread(14));
        }
    }

    /**
     * The position is a tab index in the strip. Hiding passes View.GONE, so the dot takes no
     * space.
     */
    public void setTabDot(int debutTabPosition, boolean isVisible) {
        if (isVisible) {
            tabStrip.showDot(debutTabPosition, SkinManager.getInstance().getDrawable(R.drawable.skin_bg_home_tab_dot));
        } else {
            tabStrip.hideDot(debutTabPosition, View.GONE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    /**
     * getItem returns cached instances instead of new ones. As a RedDotProvider, the adapter gives
     * every position the same dot types {1, 6} and the same margins.
     */
    private class MainAdapter extends FragmentStatePagerAdapter implements PagerSlidingTabStrip.RedDotProvider {
        private Margins margins;
        private final int[] redDotTypes;

        MainAdapter(FragmentManager fm) {
            super(fm);
            // dp2px turns dp into pixels. At density 2.0 these come to about -12px and 6px, which
            // are passed as Margins(right, top, 0, 0).
            int top = AppUtils.dp2px(mContext, -6.0F);
            int right = AppUtils.dp2px(mContext, 3.0F);
            margins = new Margins(right, top, 0, 0);
            redDotTypes = new int[]{1, 6};
        }

        @Override
        public int getCount() {
            return tabTypes.length;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment item;
            // Any type other than TAB_HOME gets the conversation list.
            if (tabTypes[position] == TAB_HOME) {
                if (homeFragment == null) {
                    homeFragment = new PlayHomeFragment();
                }
                item = homeFragment;
            } else {
                if (messageFragment == null) {
                    messageFragment = new PlayConversationListFragment();
                }
                item = messageFragment;
            }
            return item;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            String title;
            if (tabTypes[position] == TAB_HOME) {
                title = getString(R.string.play_str_main_home_title);
            } else {
                title = getString(R.string.play_str_message_home_title);
            }
            return title;
        }

        @Override
        public int[] getRedDotTypes(int position) {
            return redDotTypes;
        }


        @Override
        public Margins getMargins(int position) {
            return margins;
        }

    }

    /**
     * Nothing is requested when no user is logged in or when an earlier response already set the
     * flag.
     */
    private void fetchCouponDialog() {

        if (!LoginManager.getInstance().isLoggedIn() || couponShown) {
            return;
        }

        PlayApi.INSTANCE.fetchCouponUrl(new JsonCallbackWrapper() {
            @Override
            public void onSuccess(String url, JSONObject data) {
                if (isViewDestroyed()) {
                    return;
                }
                // The flag is set before the URL is checked, so an empty data field also stops
                // later requests without showing a dialog.
                couponShown = true;
                String h5Url = data.optString("data");
                if (!Utils.isEmpty(h5Url)) {
                    FixedSizeH5Dialog.newInstance(h5Url, true).show(getChildFragmentManager(), "h5CouponDialog");
                }
            }

            @Override
            public void onFailure(int code, @Nullable String errorMsg, @Nullable String url) {
                // A failure with code -1 leaves the flag unset, so the next time the fragment
                // becomes visible it asks again. Any other failure code stops further requests.
                if (code != -1) {
                    couponShown = true;
                }
            }

            @Override
            public void onStart() {

            }
        });
    }
}
