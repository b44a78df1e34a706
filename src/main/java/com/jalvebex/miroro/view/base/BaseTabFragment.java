package com.jalvebex.miroro.view.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.presenter.base.BaseTabPresenter;
import com.jalvebex.miroro.presenter.tab.VideoTabConfig;
import com.jalvebex.miroro.view.adapter.CategoryPagerAdapter;

import tv.miroro.zues.widget.adapterview.RefreshChecker;
import tv.miroro.zues.widget.adapterview.ScrollCallback;
import tv.miroro.zues.widget.psts.PagerSlidingTabStrip;

/**
 * Tab page: a tab strip over a ViewPager. The subclass sets presenter (or config) in onCreate;
 * the first load asks it for the tabs, then setupAdapter builds the pager adapter and the strip
 * follows the pager.
 */
public abstract class BaseTabFragment<T> extends BaseFragment {
    protected BaseTabPresenter<T> presenter;
    protected VideoTabConfig config;
    protected CategoryPagerAdapter pagerAdapter;
    protected PagerSlidingTabStrip tabStrip;
    protected ViewPager viewPager;
    protected TextView titleView;
    protected View tabBar;
    protected View tabEndView;
    protected View moreLayout;
    protected View moreDivider;
    protected View moreButton;
    private TextView stateView;

    /** Lets the lists under a visible tab bar leave room for it. */
    protected ScrollCallback scrollCallback = new ScrollCallback() {
        @Override
        public boolean isEnabled() {
            return !isTabBarHidden();
        }
    };

    /** The same for pages that ask through a RefreshChecker. */
    protected RefreshChecker tabListener = new RefreshChecker() {
        @Override
        public boolean check() {
            return !isTabBarHidden();
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_base_tab, container, false);
        titleView = (TextView) v.findViewById(R.id.tv_tab_title);
        tabBar = v.findViewById(R.id.layout_tab_bar);
        tabStrip = (PagerSlidingTabStrip) v.findViewById(R.id.tab_strip);
        tabEndView = v.findViewById(R.id.tab_end_view);
        moreLayout = v.findViewById(R.id.layout_tab_more);
        moreDivider = v.findViewById(R.id.tab_more_divider);
        moreButton = v.findViewById(R.id.btn_tab_more);
        viewPager = (ViewPager) v.findViewById(R.id.tab_view_pager);
        stateView = (TextView) v.findViewById(R.id.tv_tab_state);
        stateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadData();
            }
        });
        tabStrip.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onTabSelected(position);
            }
        });
        super.onCreateView(inflater, container, savedInstanceState);
        return v;
    }

    @Override
    protected void loadData() {
        if (presenter != null) {
            presenter.attach(this);
            presenter.load();
        } else if (config != null) {
            config.attach(this);
            config.load();
        }
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            presenter.detach();
        }
        if (config != null) {
            config.detach();
        }
        super.onDestroyView();
    }

    public boolean isTabBarHidden() {
        return tabBar == null || tabBar.getVisibility() != View.VISIBLE;
    }

    /** Builds pagerAdapter; needLoadData makes every page load its own data. */
    public abstract void setupAdapter(boolean needLoadData);

    /** The presenter has the tabs: fills the pager and the strip. */
    public void showTabs() {
        if (isViewDestroyed()) {
            return;
        }
        setupAdapter(false);
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
        int position = presenter != null ? presenter.tabPosition : 0;
        if (pagerAdapter != null && position > 0 && position < pagerAdapter.getCount()) {
            viewPager.setCurrentItem(position, false);
        }
    }

    protected void onTabSelected(int position) {
    }

    @Override
    public void showState(int state) {
        if (stateView == null) {
            return;
        }
        switch (state) {
            case PageStatus.LOADING:
                stateView.setText(R.string.tab_state_loading);
                break;
            case PageStatus.EMPTY:
                stateView.setText(R.string.tab_state_empty);
                break;
            case PageStatus.NO_NETWORK:
            case PageStatus.ERROR:
                stateView.setText(R.string.tab_state_error);
                break;
            default:
                stateView.setVisibility(View.GONE);
                return;
        }
        stateView.setVisibility(View.VISIBLE);
    }
}
