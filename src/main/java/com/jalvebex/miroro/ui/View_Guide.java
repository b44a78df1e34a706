/*
 * Builds a three-page swipe guide inside a given parent layout, with a row of dots that marks the
 * current page. The constructor inflates the pages into a list and adds one dot per page. It then
 * attaches a pager adapter that hands out those prebuilt views, plus a listener that recolors the
 * dots on each page change. The start button on the last page marks the welcome screen as hidden
 * and tells the hosting activity the guide is finished.
 */
package com.jalvebex.miroro.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalvebex.miroro.MiroRoTV;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.utils.KasLog;

import java.util.ArrayList;

public class View_Guide
{
	private Context context = null;
	private ViewPager viewPager = null;
	/**
	 * Pages are built once and reused; the adapter's positions index into this list.
	 */
	private ArrayList<View> pageViews = null;
	/**
	 * One dot per page, in the same order as pageViews.
	 */
	private ImageView[] dotViews = null;
	private View parentView=null;
	private ViewWelcome welcome=null;

	/**
	 * @Description: 构造函数
	 * @param context
	 *            上下文对象
	 * @param parentLayout
	 *            放置该view的父layout
	 * @param welcome
	 *            欢迎页
	 */
	public View_Guide(Context context, View parentLayout, ViewWelcome welcome)
	{
		this.context = context;
		this.parentView=parentLayout;
		this.welcome=welcome;
		pageViews = new ArrayList<View>();

		// The context must be an Activity for this cast. The start button also casts it to
		// MiroRoTV.
		LayoutInflater inflater = ((Activity) this.context)
				.getLayoutInflater();
		View item = inflater.inflate(R.layout.guide_item, null);
		ImageView iv = (ImageView) item.findViewById(R.id.iv_guide);
		iv.setBackgroundResource(R.drawable.guide1);
		pageViews.add(item);

		item = inflater.inflate(R.layout.guide_item, null);
		iv = (ImageView) item.findViewById(R.id.iv_guide);
		iv.setBackgroundResource(R.drawable.guide2);
		pageViews.add(item);

		item = inflater.inflate(R.layout.guide_item, null);
		iv = (ImageView) item.findViewById(R.id.iv_guide);
		iv.setBackgroundResource(R.drawable.guide3);
		// Only the third page shows the start button.
		Button bt = (Button) item.findViewById(R.id.btn_start);
		bt.setVisibility(View.VISIBLE);
		bt.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View arg0)
			{
				// The welcome flag is cleared before the activity is told the guide is over.
				View_Guide.this.welcome.setWelcomeShowing(false);
				((MiroRoTV)View_Guide.this.context).onGuideFinished();
			}
		});
		pageViews.add(item);
		// Sized after all pages are added, so there are exactly three dots.
		dotViews = new ImageView[pageViews.size()];
		viewPager = (ViewPager) parentLayout.findViewById(R.id.guidePages);
		LinearLayout ll = (LinearLayout) parentLayout
				.findViewById(R.id.viewGroup);
		for (int i = 0; i < dotViews.length; i++)
		{
			ImageView dot = new ImageView(this.context);
			// The wrap-content params set just below replace these, so the dot's size follows its
			// background drawable.
			dot.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.setMargins(10, 0, 10, 0);
			dot.setLayoutParams(params);
			if (i == 0)
			{// 默认启动时，选中第一个小点
				dot.setBackgroundResource(R.drawable.guide_p);
			} else
			{
				dot.setBackgroundResource(R.drawable.guide_n);
			}
			dotViews[i] = dot;
			ll.addView(dotViews[i]);
		}
		viewPager.setAdapter(new MyPagerAdapter());
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				// Highlights only the dot at the selected position and resets all the others, e.g.
				// selecting page 2 gives normal, normal, selected.
				for (int i = 0; i < dotViews.length; i++)
				{
					if (i == position)
					{
						dotViews[i].setBackgroundResource(R.drawable.guide_p);
					} else
					{
						dotViews[i].setBackgroundResource(R.drawable.guide_n);
					}
				}
			}

			public void onPageScrolled(int arg0, float arg1, int arg2)
			{
			}

			public void onPageScrollStateChanged(int arg0)
			{
			}
		});
	}

	public void show2()
	{
		KasLog.debug("View_Guide", "show() <-----");
		KasLog.debug("View_Guide", "show() ----->");
	}

	private class MyPagerAdapter extends PagerAdapter
	{
		@Override
		public int getCount()
		{
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1)
		{
			// instantiateItem returns the page view itself as the key, so an identity comparison
			// matches it.
			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object object)
		{
			return super.getItemPosition(object);
		}

		/**
		 * Removes the stored page from the pager without discarding it, so it can be added again
		 * later.
		 */
		@Override
		public void destroyItem(View arg0, int arg1, Object arg2)
		{
			((ViewPager) arg0).removeView(pageViews.get(arg1));
		}

		@Override
		public Object instantiateItem(View arg0, int arg1)
		{
			((ViewPager) arg0).addView(pageViews.get(arg1));
			return pageViews.get(arg1);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1)
		{
		}

		@Override
		public Parcelable saveState()
		{
			// The pages are fixed, so there is no state to save.
			return null;
		}

		@Override
		public void startUpdate(View arg0)
		{
		}

		@Override
		public void finishUpdate(View arg0)
		{
		}
	}

}
