/*
 * Builds a tabbed pager of topic lists for one category. newInstance stores the category id in the
 * arguments, and onCreate reads it back and creates the presenter. setupAdapter then builds the
 * pager adapter from the presenter's items, tabs, cursor and tab id. The adapter creates one
 * TopicListFragment per tab, and only the first page it builds for the selected tab gets the
 * adapter's preloaded data. When the tab strip reports a page selection, the current page is
 * forced to refresh, and each page shows a header only while the tab bar is not hidden.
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
import com.jalvebex.miroro.view.adapter.BaseTabPagerAdapter;
import com.jalvebex.miroro.view.base.BaseTabFragment;

import java.util.ArrayList;

import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.adapterview.HeaderProvider;
import tv.miroro.zues.widget.psts.PagerSlidingTabStrip;

public class TopicTabFragment extends BaseTabFragment<Topic>
{
	private static boolean firstLoadPending = true;
	/**
	 * Same object as the base class presenter, kept with its concrete type so setupAdapter can
	 * read the tab fields directly.
	 */
	private TopicTabPresenter params;
	/**
	 * Shared by every page fragment and evaluated on each call, so pages follow the tab bar's
	 * current visibility, not its state when they were created.
	 */
	private HeaderProvider headerProvider = new HeaderProvider() {
		@Override
		public boolean hasHeader() {
			return !isTabBarHidden();
		}
	};

	public static TopicTabFragment newInstance(String categoryId) {
		TopicTabFragment topicFragment = new TopicTabFragment();
		Bundle args = new Bundle();
		args.putString("categoryId", categoryId);
		topicFragment.setArguments(args);
		return topicFragment;
	}
	
    @Override
    public void onCreate(@Nullable Bundle bundle)
    {
        super.onCreate(bundle);
        // Falls back to "-1" when the bundle has no categoryId.
        String categoryId = getArguments().getString("categoryId", "-1");
        presenter = params = new TopicTabPresenter(categoryId, "");
    }

    @Override
    public void setupAdapter(boolean hasTop) {
        // With hasTop the selection flag is forced true, so the tab matching params.tabId gets the
        // preloaded data even when params.tabFound is false.
        if (hasTop) {
            pagerAdapter = new TopicPagerAdapter(getChildFragmentManager(), params.items, params.tabItems, params.cursor, params.tabId, true, headerProvider);
        } else {
            pagerAdapter = new TopicPagerAdapter(getChildFragmentManager(), params.items, params.tabItems, params.cursor, params.tabId, params.tabFound, headerProvider);
        }
    }

	private static class TopicPagerAdapter extends BaseTabPagerAdapter<Topic> implements PagerSlidingTabStrip.OnPageSelectedListener
	{
		private TopicListFragment currentFragment;
		/**
		 * Per-adapter flag: only the first fragment built for the selected tab receives categoryId
		 * and the preloaded data, and any later rebuild of that tab gets "" and null.
		 */
		private boolean firstLoadPending = true;

		public TopicPagerAdapter(FragmentManager fm, ArrayList<Topic> categories, ArrayList<GameTabItem> topics, String categoryId, String selectedTopicId, boolean hasSelection, HeaderProvider headerProvider)
		{
			super(fm, categories, topics, categoryId, selectedTopicId, hasSelection, headerProvider);
		}

		@Override
		public Fragment getItem(int position) {
            TopicListFragment fragment = null;
			if (hasSelection) {
				String topicId = topics.get(position).id;
				// Example: topics [A, B] with selectedTopicId B. The first getItem(1) passes
				// categoryId and preloaded and clears the flag; a later getItem(1) is built like
				// A.
				if (!StringUtils.isEmpty(topicId) && topicId.equals(selectedTopicId) && firstLoadPending) {
                    fragment = TopicListFragment.newInstance(topics.get(position).id, categoryId, preloaded);
					firstLoadPending = false;
				} else {
                    fragment = TopicListFragment.newInstance(topics.get(position).id, "", null);
				}
            } else {
                fragment = TopicListFragment.newInstance(topics.get(position).id, "", null);
			}
            fragment.setHeaderProvider(headerProvider);
			return fragment;
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			// Remembered so onPageSelected can refresh whichever page the pager last made primary;
			// the cast relies on getItem only creating TopicListFragment pages.
			currentFragment = (TopicListFragment) object;
			super.setPrimaryItem(container, position, object);
		}

		@Override
		public void onPageSelected(int position) {
			// Null until the pager has set a primary item.
			if (currentFragment != null) {
				currentFragment.forceRefresh();
			}
		}
	}
}
