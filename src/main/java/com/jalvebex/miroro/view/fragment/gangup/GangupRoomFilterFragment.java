/*
 * Loads a set of game tabs and shows one room-list page per tab in a ViewPager with a tab strip,
 * plus a three-column category grid that folds open and closed above the pager. The presenter
 * fills tabs, rooms, breakPoint and targetKey and reports progress through onStatusChanged;
 * updateTabs then rebuilds the pager and opens the page whose targetKey matches
 * presenter.targetKey. Only the matching page receives the preloaded rooms and breakPoint, and
 * every other page starts with none. Selection lives in GameTabItem.selected and selectedTab:
 * onPageSelected keeps them in step and the grid binder draws them. Grid animations flip
 * isExpanded only when they finish, and the show and hide clicks are debounced.
 */
package com.jalvebex.miroro.view.fragment.gangup;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.constants.GameTabItem;
import com.jalvebex.miroro.constants.GangupRoom;
import com.jalvebex.miroro.presenter.gangup.GangupRoomFilterPresenter;
import com.jalvebex.miroro.utils.AppUtils;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.view.base.BaseFragment;
import com.jalvebex.miroro.widget.EmptyLoadingView;
import tv.miroro.zues.widget.adapterview.OnItemClickListener;
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.RecyclerAdapter;
import android.support.v7.widget.GridLayoutManager;
import tv.miroro.zues.widget.psts.PagerSlidingTabStrip;

import java.util.ArrayList;

public class GangupRoomFilterFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private GangupRoomFilterPresenter presenter;
    private ViewPager viewPager;
    private Adapter pagerAdapter;
    private PagerSlidingTabStrip tabStrip;
    private RecyclerView categoryGrid;
    private ImageButton showButton;
    private ImageButton hideButton;
    private EmptyLoadingView emptyLoadingView;
    private View gridExtBg;
    private RecyclerAdapter<GameTabItem> categoryAdapter;
    /**
     * Set in onCreate to one third of the screen width, one cell of the three-column grid, minus
     * dp2px(35). For a 1080 px wide screen that is 360 px minus the converted 35 dp. bindItem uses
     * it as the maximum width of each cell's name.
     */
    private int categoryMaxWidth;
    private LinearLayout showLayout;
    private LinearLayout hideLayout;
    private View tabUnderline;
    /**
     * The item currently flagged as selected, kept so its flag can be cleared when another page is
     * chosen.
     */
    private GameTabItem selectedTab;
    /**
     * Time of the last click accepted by onClick, used for its 500 ms filter.
     */
    private long lastClickTime = 0;
    /**
     * Becomes true only when the expand animation ends and false only when a collapse ends, so
     * during a 200 ms animation it still holds the old value.
     */
    private boolean isExpanded = false;
    /**
     * 分类列表展开收起的动画播放时间
     */
    private int animDuration = 200;
    private boolean isFirstLoad = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new GangupRoomFilterPresenter();
        categoryMaxWidth = AppUtils.getScreenSize(context).x / 3 - AppUtils.dp2px(context, 35);
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gangup_room_filter, container, false);
        showButton = (ImageButton) view.findViewById(R.id.filter_btn_show_category_grid);
        showButton.setOnClickListener(this);
        hideButton = (ImageButton) view.findViewById(R.id.filter_btn_hide_category_grid);
        hideButton.setOnClickListener(this);
        showLayout = (LinearLayout) view.findViewById(R.id.ll_show_category);
        hideLayout = (LinearLayout) view.findViewById(R.id.ll_hide_category);
        tabUnderline = view.findViewById(R.id.v_tab_underline);
        categoryGrid = (RecyclerView) view.findViewById(R.id.rv_grid_category);
        // Three columns, matching the division by 3 in categoryMaxWidth.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
        categoryGrid.setLayoutManager(gridLayoutManager);
        // The grid shares presenter.tabs, so a cell's position is also its pager page index as
        // long as presenter.tabs is not changed after updateTabs builds the pager.
        categoryAdapter = new RecyclerAdapter<GameTabItem>(presenter.tabs, R.layout.item_live_filter_category, new OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                selectCategory(position);
            }
        }) {
            @Override
            public void bindItem(ViewHolder holder, GameTabItem item) {
                ((TextView) holder.getView(R.id.tv_name)).setMaxWidth(categoryMaxWidth);
                holder.setText(R.id.tv_name, item.name);
                if (item.selected) {
                    ((TextView) holder.getView(R.id.tv_name)).setTextAppearance(GangupRoomFilterFragment.this.context, R.style.font14_red_bold);
                } else {
                    ((TextView) holder.getView(R.id.tv_name)).setTextAppearance(GangupRoomFilterFragment.this.context, R.style.font14_black_normal);
                }
            }
        };
        categoryGrid.setAdapter(categoryAdapter);
        gridExtBg = view.findViewById(R.id.v_gird_ext_bg);
        // The backdrop is visible only between the end of an expand and the start of a collapse,
        // so tapping it collapses an open grid.
        gridExtBg.setOnClickListener(this);
        tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.filter_title_tabs);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // Page changes go to onPageSelected, which moves the selected flag in the grid.
        viewPager.addOnPageChangeListener(this);
        emptyLoadingView = (EmptyLoadingView) view.findViewById(R.id.empty_view);
        emptyLoadingView.setReloadListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.loadData();
            }
        });
        // The presenter is attached here; onLazyLoad() below only starts the load, or shows status
        // 3 when offline.
        presenter.attachView(this);
        return view;
    }

    @Override
    protected void onLazyLoad() {
        if (AppUtils.isNetworkAvailable()) {
            presenter.loadData();
        } else {
            onStatusChanged(3);
        }
    }

    public void updateTabs() {
        // selectPosition stays 0 for an empty list, and isSelect records whether any tab matched
        // presenter.targetKey; it becomes the pager adapter's hasSelection.
        int selectPosition = 0;
        boolean isSelect = false;
        if (presenter.tabs != null && presenter.tabs.size() > 0) {
            // 没有匹配的tab时定位到列表末尾
            selectPosition = presenter.tabs.size();
            for (int i = 0; i < presenter.tabs.size(); i++) {
                if (presenter.tabs.get(i).targetKey.equals(presenter.targetKey)) {
                    isSelect = true;
                    selectPosition = i;
                    // A match at index 0 is flagged here because setCurrentItem(0) on a new
                    // adapter does not change the page, so onPageSelected is not dispatched; for
                    // any other index, the page change triggers onPageSelected, which sets the
                    // flag.
                    if (i == 0) {
                        if (selectedTab != null) {
                            selectedTab.selected = false;
                        }
                        presenter.tabs.get(i).selected = true;
                        selectedTab = presenter.tabs.get(i);
                    }
                    break;
                }
            }
            // A new pager adapter is built on each call from the current tabs, rooms, breakPoint
            // and targetKey.
            pagerAdapter = new Adapter(getChildFragmentManager(), presenter.tabs, presenter.rooms, presenter.breakPoint, presenter.targetKey, isSelect);
            viewPager.setAdapter(pagerAdapter);
            // The offscreen limit equals the tab count, so once created, every page stays alive
            // instead of being rebuilt on swipes.
            viewPager.setOffscreenPageLimit(presenter.tabs.size());
            viewPager.setCurrentItem(selectPosition);
            // The strip is bound after the adapter and current item are set, so it shows the final
            // page.
            tabStrip.setViewPager(viewPager);
            tabStrip.setVisibility(View.VISIBLE);
            tabUnderline.setVisibility(View.VISIBLE);
            showLayout.setVisibility(View.VISIBLE);
            categoryAdapter.notifyDataSetChanged();
        } else {
            // With no tabs, a single tab named "全部" is added with the presenter's targetKey and
            // hasSelection true, so that one page receives the preloaded rooms when the key is
            // non-empty; the strip and grid toggles stay hidden.
            GameTabItem tabItem = new GameTabItem();
            tabItem.selected = true;
            tabItem.name = "全部";
            tabItem.targetKey = presenter.targetKey;
            presenter.tabs.add(tabItem);
            pagerAdapter = new Adapter(getChildFragmentManager(), presenter.tabs, presenter.rooms, presenter.breakPoint, presenter.targetKey, true);
            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(0);
            tabStrip.setVisibility(View.GONE);
            tabUnderline.setVisibility(View.GONE);
            showLayout.setVisibility(View.GONE);
            hideLayout.setVisibility(View.GONE);
        }
        // The grid toggles stay only with more than five tabs: at 5 tabs both buttons are hidden,
        // at 6 they keep their layout state. The no-tab branch leaves one tab, so they are hidden
        // there too.
        if (presenter.tabs.size() <= 5) {
            showButton.setVisibility(View.GONE);
            hideButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        presenter.detachView();
        super.onDestroyView();
    }

    /**
     * 展开分类列表
     */
    private void showCategoryGrid() {
        // Ignored while already expanded; during an expand animation this guard still passes, and
        // the 500 ms click filter, longer than the 200 ms animation, keeps repeated taps from
        // restarting it.
        if (!isExpanded) {
            showLayout.setVisibility(View.INVISIBLE);
            hideLayout.setVisibility(View.VISIBLE);
            // scaleY runs from 0 to 1 with the pivot fixed at the horizontal screen centre and the
            // top edge, so the grid unfolds downward. The centre uses integer division first: 1081
            // px gives 540.
            PropertyValuesHolder propertyScaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 0f, 1f);
            float middle = AppUtils.getScreenSize(context).x / 2;
            PropertyValuesHolder propertyX = PropertyValuesHolder.ofFloat("pivotX", middle, middle);
            PropertyValuesHolder propertyY = PropertyValuesHolder.ofFloat("pivotY", 0, 0);
            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(categoryGrid, propertyScaleY, propertyX, propertyY);
            animator.setDuration(animDuration);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    // The grid becomes visible at the start so it grows from zero height; the
                    // backdrop appears only once the grid is fully open.
                    categoryGrid.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    isExpanded = true;
                    gridExtBg.setVisibility(View.VISIBLE);
                }
            });
            animator.start();
        }
    }

    /**
     * 收起分类列表
     */
    public void hideCategoryGrid() {
        if (isExpanded) {
            showLayout.setVisibility(View.VISIBLE);
            hideLayout.setVisibility(View.INVISIBLE);
            PropertyValuesHolder propertyScaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 0f);
            float middle = AppUtils.getScreenSize(context).x / 2;
            PropertyValuesHolder propertyX = PropertyValuesHolder.ofFloat("pivotX", middle, middle);
            PropertyValuesHolder propertyY = PropertyValuesHolder.ofFloat("pivotY", 0, 0);
            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(categoryGrid, propertyScaleY, propertyX, propertyY);
            animator.setDuration(animDuration);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The backdrop goes away as the collapse starts so it cannot take a second
                    // tap; the grid is set GONE only after it has shrunk to zero.
                    gridExtBg.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    isExpanded = false;
                    categoryGrid.setVisibility(View.GONE);
                }
            });
            animator.start();
        }
    }

    /**
     * 选择分类
     */
    private void selectCategory(final int position) {
        // Works only on a fully expanded grid, so a cell tapped during the expand animation is
        // ignored.
        if (isExpanded) {
            showLayout.setVisibility(View.VISIBLE);
            hideLayout.setVisibility(View.INVISIBLE);
            PropertyValuesHolder propertyScaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 0f);
            float middle = AppUtils.getScreenSize(context).x / 2;
            PropertyValuesHolder propertyX = PropertyValuesHolder.ofFloat("pivotX", middle, middle);
            PropertyValuesHolder propertyY = PropertyValuesHolder.ofFloat("pivotY", 0, 0);
            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(categoryGrid, propertyScaleY, propertyX, propertyY);
            animator.setDuration(animDuration);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    gridExtBg.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    isExpanded = false;
                    categoryGrid.setVisibility(View.GONE);
                    // The page switch waits until the grid has collapsed, then jumps without
                    // smooth scrolling; the resulting page change runs onPageSelected, which moves
                    // the selected flag.
                    tabStrip.selectTab(position);
                    viewPager.setCurrentItem(position, false);
                }
            });
            animator.start();
        }
    }

    @Override
    public void onStatusChanged(int status) {
        switch (status) {
            case 1:
                // The page is hidden behind the loading view only before the first success, so
                // later loads keep the tabs and pager visible.
                if (isFirstLoad) {
                    showLayout.setVisibility(View.GONE);
                    hideLayout.setVisibility(View.GONE);
                    tabStrip.setVisibility(View.GONE);
                    tabUnderline.setVisibility(View.GONE);
                    viewPager.setVisibility(View.GONE);
                    emptyLoadingView.showView(1);
                }
                break;
            case 2:
                // Status 2 shows the pager and hides the empty view; the strip, underline and
                // toggles are shown by updateTabs, not here.
                isFirstLoad = false;
                viewPager.setVisibility(View.VISIBLE);
                emptyLoadingView.setVisibility(View.GONE);
                break;
            case 3:
            case 4:
            case 5:
            case 6:
                // Statuses 3 to 6 hide the pager and show that status in the empty view.
                viewPager.setVisibility(View.GONE);
                emptyLoadingView.showView(status);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        // Example: if a click is accepted at 1,000 ms, one at 1,300 ms is dropped and does not
        // update lastClickTime, so a click at 1,501 ms is accepted.
        if (now - lastClickTime > 500) {//过滤多次点击
            lastClickTime = now;
            switch (v.getId()) {
                case R.id.filter_btn_show_category_grid:
                    showCategoryGrid();
                    break;
                case R.id.filter_btn_hide_category_grid:
                    hideCategoryGrid();
                    break;
                case R.id.v_gird_ext_bg:
                    hideCategoryGrid();
                    break;
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Clears the old flag, marks the new page's tab and rebinds the grid, so its cell gets the
        // red bold style.
        if (selectedTab != null) {
            selectedTab.selected = false;
        }
        presenter.tabs.get(position).selected = true;
        selectedTab = presenter.tabs.get(position);
        categoryAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private static class Adapter extends FragmentStatePagerAdapter {
        /**
         * A separate list filled with addAll, so the page count stays fixed at construction even
         * if presenter.tabs changes later.
         */
        private ArrayList<GameTabItem> tabs = new ArrayList<>();
        private ArrayList<GangupRoom> rooms;
        private String breakPoint;
        private String selectedKey;
        /**
         * 是否有指定选中的tab
         */
        private boolean hasSelection;

        public Adapter(FragmentManager fm, ArrayList<GameTabItem> list, ArrayList<GangupRoom> rooms, String breakPoint, String selectedKey, boolean hasSelection) {
            super(fm);
            if (!KasUtil.isEmpty(list)) {
                tabs.addAll(list);
            }
            this.rooms = rooms;
            this.breakPoint = breakPoint;
            this.selectedKey = selectedKey;
            this.hasSelection = hasSelection;
        }

        @Override
        public Fragment getItem(int position) {
            GangupRoomListFragment fragment;
            // Example: with tab keys a, b and c and selectedKey b, page 1 gets breakPoint and
            // rooms, while pages 0 and 2 get an empty breakPoint and null rooms. An empty key
            // never counts as a match.
            if (hasSelection) {
                String key = tabs.get(position).targetKey;
                if (!KasUtil.isEmpty(key) && key.equals(selectedKey)) {
                    fragment = GangupRoomListFragment.newInstance(tabs.get(position).targetKey, breakPoint, rooms);
                } else {
                    fragment = GangupRoomListFragment.newInstance(tabs.get(position).targetKey, "", null);
                }
            } else {
                fragment = GangupRoomListFragment.newInstance(tabs.get(position).targetKey, "", null);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // An out-of-range position gives a null title instead of throwing.
            return position >= 0 && position < tabs.size() ? tabs.get(position).name : null;
        }
    }
}
