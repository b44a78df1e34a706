/*
 * Runs a three-page first-run guide inside the guidePages ViewPager of a given root view, with a
 * row of dot indicators in its viewGroup layout that follows the selected page. The constructor
 * builds every page up front into pageViews, and the inner pager adapter adds those views to the
 * pager and removes them by position. The start button on the last page ends the welcome state and
 * starts the app with the current login state.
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
import com.jalvebex.miroro.login.LoginManager;

import java.util.ArrayList;

import tv.miroro.zues.utils.Logger;

/**
 * 新手引导界面
 */
public class GuideView{
	private Context context = null;
	private ViewPager viewPager = null;
	private ArrayList<View> pageViews = null;
	/**
	 * Holds one dot per page, indexed by page position; guide_p marks the selected page and
	 * guide_n marks the others.
	 */
	private ImageView[] indicators = null;
	private View rootView = null;
	private ViewWelcome welcome = null;
	
	/**
	 * Builds three fixed pages from guide_item, and only the last page shows the start button.
	 * context is cast to Activity here and to MiroRoTV in the button handler, without checks.
	 */
	public GuideView(Context context, View view, ViewWelcome welcom) {
		this.context = context;
		this.rootView = view;
		this.welcome = welcom;
		pageViews = new ArrayList<View>();
		LayoutInflater inflater = (((Activity) this.context)).getLayoutInflater();
		
        View view1 = inflater.inflate(R.layout.guide_item, null);
		((ImageView) view1.findViewById(R.id.iv_guide)).setBackgroundResource(R.drawable.guide1);
        pageViews.add(view1);
        
        View view2 = inflater.inflate(R.layout.guide_item, null);
		((ImageView) view2.findViewById(R.id.iv_guide)).setBackgroundResource(R.drawable.guide2);
        pageViews.add(view2);
        
        View view3 = inflater.inflate(R.layout.guide_item, null);
		((ImageView) view3.findViewById(R.id.iv_guide)).setBackgroundResource(R.drawable.guide3);
		Button btn = (Button) view3.findViewById(R.id.btn_start);
		btn.setVisibility(View.VISIBLE);
		btn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v)
			{
				// Both welcome flags are cleared before startApp is called with the login state
				// read at click time.
				GuideView.this.welcome.setWelcomeShowing(false);
				MiroRoTV context1 = ((MiroRoTV) GuideView.this.context);
				context1.setWaitingWelcome(false);
				context1.startApp(LoginManager.getInstance().getLoginState());
			}
		});
        pageViews.add(view3);
        
        // The array is sized after all pages have been added, so it gets three indicators.
        indicators = new ImageView[pageViews.size()];
		viewPager = (ViewPager) view.findViewById(R.id.guidePages);
		LinearLayout viewGroup = (LinearLayout) view.findViewById(R.id.viewGroup);
		for (int i = 0; i < indicators.length; i++) {
			ImageView imageView = new ImageView(this.context);
			// These 10x10 params are replaced two lines later by wrap-content params with 10 px
			// side margins, so only the wrap-content params take effect.
			imageView.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(10, 0, 10, 0);
			imageView.setLayoutParams(layoutParams);
			// The pager opens on page 0, so only its dot starts out selected.
			if(i == 0)
				imageView.setBackgroundResource(R.drawable.guide_p);
			else
				imageView.setBackgroundResource(R.drawable.guide_n);
			indicators[i] = imageView;
			viewGroup.addView(indicators[i]);
		}
		viewPager.setAdapter(new GuidePagerAdapter());
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
	
			@Override
			public void onPageSelected(int arg0) {
				// 小圆圈背景修改
				for (int i = 0; i < (GuideView.this.indicators.length); i++) {				
					// Every dot is recolored on each selection; for example, selecting page 2 sets
					// dots 0 and 1 to guide_n and dot 2 to guide_p.
					if(i == arg0)
						GuideView.this.indicators[i].setBackgroundResource(R.drawable.guide_p);
					else
						GuideView.this.indicators[i].setBackgroundResource(R.drawable.guide_n);
				}
			}
	
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
	
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}
	
	/**
	 * This method only writes two debug log lines and changes no view state.
	 */
	public void show3()
	{
		Logger.debug("View_Guide","show() <-----");
		Logger.debug("View_Guide","show() ----->");
		
	}
	
	/**
	 * Serves the prebuilt pageViews, so pages are never inflated again; they are only attached to
	 * and detached from the pager.
	 */
	private class GuidePagerAdapter extends PagerAdapter
	{

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself as the key, so an identity comparison
			// matches each key to its view.
			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object object) {
			// The default keeps each page at its position when the data set changes.
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pageViews.get(position));
		}

		/**
		 * Adds the page on demand and reuses the same View instance each time its position comes
		 * back into range.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pageViews.get(position));
			return pageViews.get(position);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
			
		}

		@Override
		public Parcelable saveState() {
			// Returning null means the pager keeps no adapter state when it saves.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
			
		}		
	}
}
