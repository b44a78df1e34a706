/*
 * Shows one list's tabs as swipeable pages. Once views are bound, initViews checks that the app is
 * initialised, initData selects the cached list for gameId and shows the spinner, and requestList
 * fetches the list from the network. On success, Parser_List yields a LiveList, and each of its
 * tabs becomes a View_GameZone page with a title. setupPager then binds the pages to the ViewPager
 * and the tab strip. Failures go through showError to showMessage, which swaps the spinner for an
 * icon. PagerAdapter holds the same fragments and titles list objects as the activity, so both
 * stay in step.
 */
package com.jalvebex.miroro.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvebex.miroro.MiroRoTVApp;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.base.bus.BusProvider;
import com.jalvebex.miroro.constants.GameTabItem;
import com.jalvebex.miroro.constants.LiveList;
import com.jalvebex.miroro.constants.ParserRet;
import com.jalvebex.miroro.database.DBManager_List;
import com.jalvebex.miroro.myhttp.MyHttpHandler;
import com.jalvebex.miroro.myhttp.MyHttpMgr;
import com.jalvebex.miroro.myhttp.Parser_List;
import com.jalvebex.miroro.utils.KasLog;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.widget.MyLoadingImageView;
import tv.miroro.zues.widget.psts.PagerSlidingTabStrip;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity
public class Activity_Video extends Activity_Base implements ViewPager.OnPageChangeListener{
	/**
	 * One page per tab; an entry's index is its ViewPager position and also the index of its title
	 * in titles.
	 */
	public ArrayList<View_Base> fragments;
	public ArrayList<String> titles;
	@ViewById
    PagerSlidingTabStrip tabStrip;
	@ViewById
    ViewPager viewPager;
	@ViewById
    RelativeLayout emptyLayout;
	@ViewById
    MyLoadingImageView loadingView;
	@ViewById
    TextView emptyText;
	@ViewById
    ImageView emptyIcon;
	/**
	 * The tab key to open first; it is also the key sent to loadList and Parser_List.
	 */
	@Extra
	public String  gameId;
	private LiveList liveList;
	public String gameKey;
	private PagerAdapter pagerAdapter;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Sets the base-class context field, which requestList later uses for getString.
		context = this;
		BusProvider.register(this);
		KasLog.debug("Activity_Video", "onCreate");
	}
	/***
	 * 释放由本view占有的所有资源
	 */
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		releaseResources();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	public void releaseResources()
	{
	}
	/**
	 * Must run after view binding, because showLoading touches the bound views; it is called only
	 * from initViews.
	 */
	private void initData()
	{
		gameKey = DBManager_List.getListKey(gameId);
		if(!KasUtil.isEmpty(gameKey))
			DBManager_List.getInstance().selectList(gameKey);
		if(fragments==null){
			fragments = new ArrayList<View_Base>();
		}
		showLoading();
	}
	/**
	 * 显示加载动画
	 */
	public void showLoading() {
		emptyLayout.setVisibility(View.VISIBLE);
		viewPager.setVisibility(View.GONE);
		// If loadingView is not bound, only the layout and pager visibility change.
		if (loadingView != null) {
			emptyIcon.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
			emptyText.setText(getString(R.string.str_dialog_loading_content));
			emptyText.setVisibility(View.GONE);
		}
	}
	/**
	 * Returns 0 before the pager is bound; View_GameZone.onResponse compares this with its own
	 * position.
	 */
	public int getCurrentPage(){
		if(viewPager!=null){
			return viewPager.getCurrentItem();
		}
		return 0;
	}
	/**
	 * Runs once the generated subclass has bound the views. If the app is not initialised, the
	 * screen closes and no request is sent.
	 */
	@AfterViews
	void initViews(){
		if(!MiroRoTVApp.mbInited){
			finish();
			return;
		}
		initData();
		requestList();
	}
	private void requestList(){
		if(KasUtil.isNetworkAvailable())
		{
			MyHttpMgr.getInstance().loadList(new MyHttpHandler() {
				@Override
				public void onStart() {
				}

				@Override
				public void onSuccess(String tag, JSONObject o){
					// Skips all view work when the screen is already closing.
					if(!isFinishing()){
						ParserRet ret = Parser_List.parse(gameId, o);
						// Code 0 with data means success; any other result shows ret.message.
						if (ret.code == 0 && ret.data != null){
							liveList  = (LiveList)ret.data;
							if(fragments==null){
								fragments = new ArrayList<View_Base>();
							}
							fragments.clear();
							if(titles == null){
								titles = new ArrayList<String>();
							}
							titles.clear();
							ArrayList<GameTabItem> gameTabItems = liveList.tabs;
							if(gameTabItems!=null&&gameTabItems.size()>0){
								View_GameZone gameZone;
								// A first pass is needed so that tab 0 knows, while it is being
								// built, whether any tab matches gameId.
								boolean found = false;
								for(int i=0;i<gameTabItems.size();i++){
									if(!TextUtils.isEmpty(gameId)&&gameId.equals(gameTabItems.get(i).key)){
										found = true;
									}
								}
								boolean auto = false;
								// Example: for tab keys a, b and c with gameId "b", only tab b
								// gets autoStart and no tab gets shouldLoad. With gameId "x", no
								// tab matches, so tab 0 gets shouldLoad and every autoStart is
								// false.
								for(int i=0;i<gameTabItems.size();i++){
									auto = false;
									if(!TextUtils.isEmpty(gameId)&&gameId.equals(gameTabItems.get(i).key)){
										auto = true;
									}
									//没有匹配的分类时默认加载第一个
									boolean should = false;
									if(found==false&&i==0){
										should = true;
									}
									// Every page gets the whole parsed liveList, its own index and
									// tab key, and fromView "7".
									gameZone = View_GameZone_.builder().setPosition(i).setAutoStart(auto).setShouldLoad(should).setLiveList(liveList)
											.setTargetKey(gameTabItems.get(i).key).setFromView("7")
											.build();
									fragments.add(gameZone);
									titles.add(gameTabItems.get(i).name);
								}
								showPager();
								// Only a single tab reaches here, since one page is added per tab
								// and tabs is non-empty. The strip is hidden and the title view
								// shows that tab's name.
								if(fragments ==null || fragments.size()<=1){
									String titleName = context.getString(R.string.app_name);
									if(fragments.size() == 1)
										titleName = titles.get(0);
									tabStrip.setVisibility(View.GONE);
									TextView title = (TextView)findViewById(R.id.tittle_name);
									if(title!=null)
									{
										title.setText(titleName);
										title.setVisibility(View.VISIBLE);
									}
								}
							}else {
								showError(getString(R.string.str_nodata));
							}
							
						}else {
							showError(ret.message);
						}
					}
				}
				
				@Override
				public void onFailure(int statusCode, String e) {
					if(!isFinishing())
						showError(getString(R.string.str_nodata));
				}
			}, gameId, null, true);
		}else {
			showError(getString(R.string.s_no_available_network));
		}
	}
	/**
	 * Called by the autoStart page on its first resume, to jump to the tab that matches gameId.
	 */
	public void setCurrentPage(int position){
		viewPager.setCurrentItem(position);
	}
	/**
	 * 显示错误信息
	 * @param message  要显示的内容 
	 */
	public void showError(String message)
	{
		showMessage(message);
	}
	/**
	 * 显示错误图标
	 */
	public void showMessage(String message)
	{
		if(loadingView!=null)
		{
			emptyIcon.setVisibility(View.VISIBLE);
			emptyIcon.setImageResource(R.drawable.unknow_icon);
			loadingView.setVisibility(View.GONE);
			emptyText.setText(message);
			emptyText.setVisibility(View.GONE);
		}
	}
	/**
	 * The adapter is built before the pager is revealed, so the pager never shows without one.
	 */
	public void showPager(){
		setupPager();
		emptyLayout.setVisibility(View.GONE);
		viewPager.setVisibility(View.VISIBLE);
	}
	private void setupPager(){
		// With the limit equal to the page count, every page stays alive; for example, 4 tabs give
		// a limit of 4.
		viewPager.setOffscreenPageLimit(fragments.size());        
		pagerAdapter = new PagerAdapter(this.getSupportFragmentManager(),fragments,titles);
		viewPager.setAdapter(pagerAdapter);
		tabStrip.setViewPager(viewPager);
		// The tab strip forwards the pager's page events to this activity.
		tabStrip.setOnPageChangeListener(this);
	}
	@Click
	public void onBackClick() {
		finish();
	}
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}
	@Override
	public void onPageScrollStateChanged(int arg0) {
		// State 0 is ViewPager idle. When a swipe settles, the current page's onVisible starts its
		// load or reload.
		if(arg0==0&&this.fragments!=null &&this.fragments.size()>0)
			this.fragments.get(viewPager.getCurrentItem()).onVisible();
	}
	@Override
	public void onPageSelected(int arg0) {
		
	}
	/**
	 * FragmentPagerAdapter over the activity's page and title lists, which it keeps by reference.
	 */
	public class PagerAdapter  extends FragmentPagerAdapter {
		public ArrayList<View_Base> fragments;
		public ArrayList<String> titles;
		public PagerAdapter(FragmentManager fm) 
		{
			super(fm);
			if(fragments==null)
				fragments = new ArrayList<View_Base>();
			if(titles==null)
				titles = new ArrayList<String>();
		}
		public PagerAdapter(FragmentManager fm,ArrayList<View_Base> fragments,ArrayList<String> titles)
		{
			this(fm);
			setFragments(fragments);
			setTitles(titles);
		}

		/**
		 * When called from the two-argument constructor, the list cleared here is the empty one
		 * made by PagerAdapter(fm).
		 */
		public void setFragments(ArrayList<View_Base> fragments)
		{
			if(this.fragments!=null)
				this.fragments.clear();
			this.fragments = fragments;
		}
		public void setTitles(ArrayList<String> titles)
		{
			if(this.titles!=null)
				this.titles.clear();
			this.titles = titles;
		}
		@Override
		public CharSequence getPageTitle(int position)
		{
		    // titles must be at least as long as fragments, since positions come from getCount.
		    return titles.get(position);
		}
		@Override
		public int getCount() {
			return fragments.size();
		}
		@Override
		public Fragment getItem(int pos) 
		{
			return (View_Base) fragments.get(pos);
		}

	}
}
