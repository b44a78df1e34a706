/*
 * Hosts three home pages (live, dynamics, discover) in a ViewPager with a PagerSlidingTabStrip,
 * creating each child lazily in an inner FragmentPagerAdapter and keeping references so callers
 * can forward refreshes, visibility changes and badge data. Per-tab unread flags live in
 * pageLoaded, and updateTabDot redraws every tab's dot from them, hiding the dot on the current
 * tab. pageTypes maps tab position to page kind for titles, analytics and creation. The adapter is
 * installed in loadData, so the tabs and children exist only after it runs.
 */
package com.jalvebex.miroro.view.fragment.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.constants.ChannelCard;
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.toolkit.analytics.Analytics;
import com.jalvebex.miroro.view.base.BaseFragment;

import tv.miroro.zues.DebouncedClickListener;
import com.jalvebex.miroro.data.HomeBadgeData;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.psts.DotMargin;
import tv.miroro.zues.widget.psts.PagerSlidingTabStrip;

public class HomeMainFragment extends BaseFragment implements ViewPager.OnPageChangeListener
{
	private PagerSlidingTabStrip tabStrip;
	private ViewPager viewPager;

	private HomeLiveFragment liveFragment;
	private HomeDynamicsFragment dynamicsFragment;
	private HomeDiscoverFragment discoverFragment;

	/**
	 * Order sets tab order; its length sets the pager count and the offscreen limit.
	 */
	private static final int[] pageTypes = new int[]
			{
				0, 1, 2
			};

	/**
	 * Indexed by tab position, so it must be as long as pageTypes; a flag stays set after its tab
	 * is visited.
	 */
	private boolean[] pageLoaded = {false, false, false};
	/**
	 * Starts at 0 to match the initial setCurrentItem(0).
	 */
	private int currentPage = 0;

	@Override
	protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_home_main, container, false);

		tabStrip = v.findViewById(R.id.home_title_tabs);
		viewPager = v.findViewById(R.id.home_viewpager);

		v.findViewById(R.id.iv_filter).setOnClickListener(new DebouncedClickListener()
		{
			@Override
			public void onDebouncedClick(View v)
			{
				Navigator.openFilterLive(context, 1, "", "");
				Analytics.onEvent("");
			}
		});
		v.findViewById(R.id.iv_search).setOnClickListener(new DebouncedClickListener()
		{
			@Override
			public void onDebouncedClick(View v)
			{
				Navigator.openSearch(context);
			}
		});

		return v;
	}

	@Override
	protected void loadData()
	{
		// The child fragment manager scopes the three pages to this fragment's lifecycle.
		HomePagerAdapter pagerAdapter = new HomePagerAdapter(getChildFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		tabStrip.setViewPager(viewPager);
		tabStrip.setOnPageChangeListener(this);
		// A limit of 3 keeps every other page alive around the current one, so the held fragment
		// references stay in use while swiping.
		viewPager.setOffscreenPageLimit(pageTypes.length);

		// A fresh pager does not report selecting item 0, so onPageSelected does not run here and
		// the tab is selected directly.
		viewPager.setCurrentItem(0);
		tabStrip.selectTab(0);
	}

	@Override
	protected void releaseViews()
	{
		tabStrip = null;
		viewPager = null;
		// Cleared references make getItem build new pages if the adapter asks again.
		liveFragment = null;
		dynamicsFragment = null;
		discoverFragment = null;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{

	}

	@Override
	public void onPageSelected(int position)
	{
		if (pageTypes[position] == 0)
		{
			Analytics.onEvent("");
		}else if (pageTypes[position] == 1)
		{
			Analytics.onEvent("");
		}else if (pageTypes[position] == 2)
		{
			Analytics.onEvent("");
		}
		currentPage = position;
		// Redraws with the page's own flag, e.g. dynamics flagged while on live shows a dot on tab
		// 1; selecting tab 1 hides it, and leaving shows it again because the flag stays true.
		updateTabDot(pageLoaded[position], position);
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{

	}

	public void resetTabs()
	{
		// tabStrip is not null-checked, so this must only run while the views exist.
		for (int i = 0; i < pageTypes.length; i++)
		{
			pageLoaded[i] = false;
			tabStrip.hideDot(i);
		}
	}

	/** An unread count from the mine tab: type 7 flags the dynamics tab, 5 and 6 the discover tab. */
	public void handlePushMessage(String type, HomeBadgeData badgeData)
	{
		// Only a positive count marks a tab; any type other than "7" marks tab 2.
		if (StringUtils.toInt(badgeData.count) > 0)
		{
			updateTabDot(true, "7".equals(type) ? 1 : 2);
		}
	}

	/**
	 * cardType must be non-null. "7" marks the dynamics tab when items are present; "9", "10",
	 * "5", "6" and "11" go to the discover page's matching badge updater and mark its tab when
	 * non-empty. Data for a page not yet created is dropped.
	 */
	public void dispatchPageData(String cardType, ChannelCard cards)
	{
		if (cards != null)
		{
			if (dynamicsFragment != null)
			{
				if (cardType.equals("7"))
				{
					if (!StringUtils.isCollectionEmpty(cards.items))
					{
						updateTabDot(true, 1);
					}
				}
			}
			if (discoverFragment != null)
			{
				if (cardType.equals("9"))
				{
					discoverFragment.updateGameCenterBadge(cards);
					if (!StringUtils.isCollectionEmpty(cards.items))
					{
						updateTabDot(true, 2);
					}
				}else if (cardType.equals("10"))
				{
					discoverFragment.updateGameEventBadge(cards);
					if (!StringUtils.isCollectionEmpty(cards.items))
					{
						updateTabDot(true, 2);
					}
				}else if (cardType.equals("5"))
				{
					discoverFragment.updateNewsBadge(cards);
					if (!StringUtils.isCollectionEmpty(cards.items))
					{
						updateTabDot(true, 2);
					}
				}else if (cardType.equals("6"))
				{
					discoverFragment.updatePropertyStoreBadge(cards);
					if (!StringUtils.isCollectionEmpty(cards.items))
					{
						updateTabDot(true, 2);
					}
				}else if (cardType.equals("11"))
				{
					discoverFragment.updateRankListBadge(cards);
					if (!StringUtils.isCollectionEmpty(cards.items))
					{
						updateTabDot(true, 2);
					}
				}
			}
		}
	}

	// a dot is shown on every flagged tab except the current one
	private void updateTabDot(boolean show, int page)
	{
		// Without views the flag is not stored either, so a call made then is lost.
		if (tabStrip != null)
		{
			// Only this page's flag changes, but every tab is redrawn so the current one is always
			// cleared.
			pageLoaded[page] = show;
			for (int i = 0; i < pageLoaded.length; i++)
			{
				if (pageLoaded[i])
				{
					if (currentPage != i)
					{
						tabStrip.showDot(i);
					}else
					{
						tabStrip.hideDot(i);
					}
				}else
				{
					tabStrip.hideDot(i);
				}
			}
		}
	}

	public void refreshCurrentPage()
	{
		// Each page applies its own staleness rule; a page not yet created is skipped.
		if (currentPage == 0 && liveFragment != null)
		{
			liveFragment.refreshIfStale();
		}else if (currentPage == 1 && dynamicsFragment != null)
		{
			dynamicsFragment.refreshIfExpired();
		}else if (currentPage == 2 && discoverFragment != null)
		{
			discoverFragment.refreshIfExpired();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
		// Visibility reaches the dynamics page only while it is the current tab.
		if ((viewPager != null) && (viewPager.getCurrentItem() == 1) && (dynamicsFragment != null))
		{
			dynamicsFragment.onVisibilityChanged(isVisibleToUser);
		}
	}

	/**
	 * Also supplies the tab text and dot placement that the strip asks for.
	 */
	private class HomePagerAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.TabContentProvider, PagerSlidingTabStrip.TabStyleProvider
	{

		public HomePagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public Fragment getItem(int position)
		{
			// Reuses a held page if one exists; FragmentPagerAdapter calls this only when its
			// manager has no fragment for that position.
			switch (pageTypes[position])
			{
				case 0:
					if (liveFragment == null)
					{
						liveFragment = new HomeLiveFragment();
					}
					return liveFragment;
				case 1:
					if (dynamicsFragment == null)
					{
						dynamicsFragment = new HomeDynamicsFragment();
					}
					return dynamicsFragment;
				case 2:
					if (discoverFragment == null)
					{
						discoverFragment = new HomeDiscoverFragment();
					}
					return discoverFragment;
			}
			return null;
		}

		@Override
		public int getCount()
		{
			return pageTypes.length;
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			switch (pageTypes[position])
			{
				case 0:
					return context.getString(R.string.home_live);
				case 1:
					return context.getString(R.string.home_dynamics);
				case 2:
					return context.getString(R.string.home_discover);
			}
			return null;
		}

		@Override
		public int getSelectedIcon(int position)
		{
			return 0;
		}

		@Override
		public int getUnselectedIcon(int position)
		{
			return 0;
		}

		@Override
		public String getTabText(int position)
		{
			switch (pageTypes[position])
			{
				case 0:
					return context.getString(R.string.home_live);
				case 1:
					return context.getString(R.string.home_dynamics);
				case 2:
					return context.getString(R.string.home_discover);
			}
			return null;
		}

		@Override
		public int getSelectType(int position)
		{
			return 11;
		}

		@Override
		public DotMargin getDotMargin(int position)
		{
			// Every tab uses the same top and right dot offsets from dimension resources.
			return new DotMargin(0, getResources().getDimensionPixelSize(R.dimen.psts_home_top_dot_top_m), getResources().getDimensionPixelSize(R.dimen.psts_home_top_dot_right_m),  0);
		}

		@Override
		public void onTabReselected(int position)
		{
			// Reselecting live forces a reload with a spinner and dynamics calls refreshData;
			// reselecting discover does nothing.
			if (pageTypes[position] == 0)
			{
				if (liveFragment != null)
				{
					liveFragment.refresh(true);
				}
			}else if (pageTypes[position] == 1)
			{
				if (dynamicsFragment != null)
				{
					dynamicsFragment.refreshData();
				}
			}
		}
	}
}
