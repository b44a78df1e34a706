/*
 * Fragment showing a nine-page swipeable photo pager with a row of dot indicators below it. Once
 * the views exist, init2 fills the adapter with nine photo views and adds one indicator per page,
 * marking the first. onPageSelected then marks the indicator whose index matches the selected page
 * and unmarks the rest. The adapter keeps the page views in a list and attaches or detaches them
 * as the pager asks.
 */
package com.jalvebex.miroro.player.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalvebex.miroro.MiroRoTVApp;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.utils.KasLog;
import com.jalvebex.miroro.utils.KasUtil;
import tv.miroro.zues.widget.viewpager.KasViewPager;
import com.jalvebex.miroro.widget.photoview.MiroRoPhotoView;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;

@EFragment
public class View_PhotoView extends Fragment implements ViewPager.OnPageChangeListener
{
	private View rootView;
	private Context activity;
	private KasViewPager viewPager;
	private LinearLayout tabsLayout;
	private PhotoViewAdapter adapter;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.activity = getActivity();
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflated without a parent, so the container plays no part in building the root's layout
		// params here.
		this.rootView = inflater.inflate(R.layout.view_photoview, null);
		return this.rootView;
	}
	
	@AfterViews
	void initAfterViews()
	{
		// Setup runs only once the app reports it is initialised and the host activity is present
		// and not finishing; otherwise the pager stays empty.
		if (MiroRoTVApp.mbInited)
		{
			if (null == activity)
			{
				return;
			}
			if (((Activity) activity).isFinishing())
			{
				return;
			}
			KasLog.info("View_PhotoView", "afterView");
			this.init2();
		}
	}
	
	/**
	 * Must run after onCreateView, since every lookup goes through rootView.
	 */
	public void init2()
	{
		KasLog.debug("View_PhotoView", "init() <-----");
		this.viewPager = (KasViewPager) this.rootView.findViewById(R.id.vp_photoview);
		this.viewPager.addOnPageChangeListener(this);
		this.tabsLayout = (LinearLayout) this.rootView.findViewById(R.id.ll_tabs);
		this.adapter = new PhotoViewAdapter();
		this.viewPager.setAdapter(this.adapter);
		// Index i is both the page position and the indicator's child index; onPageSelected
		// depends on these staying equal.
		for (int i = 0; i < 9; i++)
		{
			MiroRoPhotoView photoView = new MiroRoPhotoView(this.activity);
			this.adapter.photoViews.add(photoView);

			final ImageView tabIndicator = new ImageView(this.activity);
			if (i == 0)
			{
				tabIndicator.setBackgroundResource(R.drawable.ad_radio_mark);
			}
			else
			{
				tabIndicator.setBackgroundResource(R.drawable.ad_radio_unmark);
			}
			LinearLayout.LayoutParams tabLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// A 2 dp gap, converted to pixels, on the left and right of each dot keeps the dots
			// apart.
			tabLayoutParams.setMargins(KasUtil.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.0F, this.activity), 0, KasUtil.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.0F, this.activity), 0);
			tabIndicator.setClickable(false);
			this.tabsLayout.addView(tabIndicator, i, tabLayoutParams);
		}
		// Tells the pager the page count went from zero to nine now that the views are in the
		// list.
		this.adapter.notifyDataSetChanged();
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2)
	{
	}

	@Override
	public void onPageSelected(int arg0)
	{
		// Loops over indicators, not pages, so it only works while each child index equals its
		// page index.
		for (int i = 0; i < this.tabsLayout.getChildCount(); i++)
		{
			if (i == arg0)
			{
				this.tabsLayout.getChildAt(i).setBackgroundResource(R.drawable.ad_radio_mark);
			}
			else
			{
				this.tabsLayout.getChildAt(i).setBackgroundResource(R.drawable.ad_radio_unmark);
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0)
	{
	}
	
	/**
	 * Pager adapter over a fixed list of page views; the object for each page is the view itself,
	 * which isViewFromObject checks by identity.
	 */
	class PhotoViewAdapter extends PagerAdapter 
	{   
		public ArrayList<MiroRoPhotoView> photoViews;
		
		public PhotoViewAdapter()
		{
			super();
			// No initializer sets the field, so it is always null here and a new list is created.
			if (this.photoViews == null)
			{
				this.photoViews = new ArrayList<MiroRoPhotoView>();
			}
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) 
		{ 
			// Removes the view from the pager only; it stays in the list so instantiateItem can
			// attach it again later.
			container.removeView(this.photoViews.get(position));
		}   
		
		@Override
		public int getCount() 
		{ 
			return this.photoViews == null ? 0 : this.photoViews.size();
		}  
		
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) 
		{ 
			return arg0 == arg1; 
		}   
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) 
		{ 
			MiroRoPhotoView photoView = this.photoViews.get(position);
			// The image is loaded again each time the page is attached.
			photoView.loadImage(activity, null);
			container.addView(photoView, 0); 
			return photoView; 
		} 
	} 
}
