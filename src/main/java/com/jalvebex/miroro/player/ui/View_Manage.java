/*
 * Hosts a room's manager list and muted list as two pages in a ViewPager, with a tab strip.
 * initTabs creates one page view per entry in tabs and hands them to ManageTabAdapter. The adapter
 * initialises a page with roomId each time it attaches it, and onPageSelected tells the chosen
 * page to load. The base-class request hooks are left empty because the page views load their own
 * data. The bus subscription made in onCreate is dropped in release, and a DeleteManagerEvent
 * refreshes the muted list.
 */
package com.jalvebex.miroro.player.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jalvebex.miroro.MiroRoTVApp;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.base.bus.events.DeleteManagerEvent;
import com.jalvebex.miroro.ui.View_Base;

import java.util.ArrayList;

import org.json.JSONObject;

import tv.miroro.zues.bus.RxBusHelper;
import com.hwangjr.rxbus.annotation.Subscribe;
import tv.miroro.zues.widget.psts.PagerSlidingTabStrip;
import com.jalvebex.miroro.widget.KasChildViewPager;

/** 房间管理
 * 1.管理员列表 2.禁言列表
 * */
public class View_Manage extends View_Base implements ViewPager.OnPageChangeListener
{
	public String roomId;

	PagerSlidingTabStrip tabStrip;
	KasChildViewPager viewPager;
	/**
	 * Each row is {kind, title string id}: kind 1 builds a View_Manager and kind 2 a
	 * View_BlackList. getPageTitle reads titles by position, so the row order has to match the
	 * order in which pages are added.
	 */
	private static final int[][] tabs = { { 1, R.string.str_manager },{ 2, R.string.str_manage_blacklist } };
	private ManageTabAdapter pagerAdapter = null;
	private View rootView;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		context = getActivity();
		roomId = getArguments().getString("mRoomId");
		// Subscribes to the bus, which onDeleteManagerEvent relies on; release unsubscribes.
		RxBusHelper.subscribe(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.view_manage,container,false);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if(!MiroRoTVApp.mbInited || context == null || ((Activity)context).isFinishing()) {
			return;
		}
		tabStrip = (PagerSlidingTabStrip)view.findViewById(R.id.contribute_psts);
		viewPager = (KasChildViewPager)view.findViewById(R.id.contribute_kasvp);
		initTabs();
	}

	protected void initTabs() {
		hasPendingLoad = false;
		pagerAdapter = new ManageTabAdapter();

		for (int[] tab : tabs) {
			RelativeLayout item = null;//获取对应的item页面
			// A kind other than 1 or 2 adds no page, which would shift pages against the titles in
			// tabs.
			if(tab[0] == 1){
				item = new View_Manager(context);
				((View_Manager) item).setRefreshing(false);
			}else if(tab[0] == 2){
				item = new View_BlackList(context);
				((View_BlackList) item).setPullToRefreshEnabled(false);
			}
			if (item!=null){
				pagerAdapter.pages.add(item);
			}
		}
		viewPager.setAdapter(pagerAdapter);
		tabStrip.setViewPager(viewPager);
		tabStrip.setOnPageChangeListener(this);
		viewPager.setCurrentItem(0);
		tabStrip.selectTab(0);
	}

	@Override
	protected void onRequestStart() {

	}

	@Override
	protected void onRequestFailed(int requestId, String error) {

	}

	@Override
	protected void onDataLoaded(JSONObject object) {

	}

	@Override
	protected void loadMore() {

	}

	@Override
	protected void loadData() {

	}

	@Override
	public void release()
	{
		RxBusHelper.unsubscribe(this);
		tabStrip = null;
		viewPager = null;
		pagerAdapter = null;
		rootView = null;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

	@Override
	public void onPageSelected(int position) {
		if(pagerAdapter != null){
			// The position indexes the page list directly, and the page's data is requested again
			// each time its tab is selected.
			RelativeLayout child = pagerAdapter.pages.get(position);
			if (child != null) {
				if (child instanceof View_BlackList) {
					((View_BlackList) child).load();
				}else if (child instanceof View_Manager){
					((View_Manager) child).requestData();
				}
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {}

	private class ManageTabAdapter extends PagerAdapter {
		public ArrayList<RelativeLayout> pages;
		public ManageTabAdapter() {
			// pages has no initialiser, so the constructor always creates a new empty list.
			if (pages == null)
				pages = new ArrayList<RelativeLayout>();
			else
				pages.clear();
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			if (position >= 0 && position < tabs.length) {
				return context.getString(tabs[position][1]);
			} else {
				return "";
			}
		}

		@Override
		public int getCount() {
			return pages == null ? 0 : pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The pages themselves are the key objects returned by instantiateItem, so identity is
			// the test.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only detaches the view; it stays in pages and instantiateItem adds it back later.
			container.removeView(pages.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			RelativeLayout item;
			// Init runs each time a page is attached, so a page the pager destroyed and re-creates
			// is initialised with roomId again.
			if(pages != null && position < pages.size()){
				item = pages.get(position);
				if(item != null){
					if(item instanceof View_Manager){
						//管理员列表
						(((View_Manager) item)).init3(roomId);
					}else if(item instanceof View_BlackList){
						//禁言列表
						(((View_BlackList) item)).init2(roomId);
					}
					container.addView(item, 0);
					return item;
				}
			}
			// For an index with no page, a blank layout is returned.
			RelativeLayout v = new RelativeLayout(context);
			return v;
		}
	}

	@Subscribe
	public void onDeleteManagerEvent(DeleteManagerEvent event){
		if (isActivityGone()){
			return;
		}
		//禁言列表移除被删除的人
		if (pagerAdapter != null && pagerAdapter.pages != null) {
			// Index 1 assumes the muted list is the second entry in tabs; the instanceof check
			// skips the refresh when that page is something else.
			RelativeLayout item = pagerAdapter.pages.get(1);
			if(item != null && item instanceof View_BlackList){
				((View_BlackList) item).refresh();
			}
		}
	}
}
