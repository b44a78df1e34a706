/*
 * Shows a room's contribution leaderboard as pages in a ViewPager with a tab strip above it.
 * initViews prepares an empty ContributeAdapter; loadIfNeeded then sends one getContribute request
 * for roomInfo.roomId through dataCallback, and onDataLoaded parses the reply into a
 * BillBoardBean. Each tab gets its own View_Contribute_Detail page. Only the first page receives
 * the bean, so it shows the returned rows at once, while the other pages request their own tab
 * when selected through onPageSelected. With no tabs, a single page shows the bean and the tab
 * strip is hidden.
 */
package com.jalvebex.miroro.player.ui;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jalvebex.miroro.MiroRoTVApp;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.constants.BillBoardBean;
import com.jalvebex.miroro.constants.BillBoardListItem;
import com.jalvebex.miroro.constants.ParserRet;
import com.jalvebex.miroro.constants.RoomInfo;
import com.jalvebex.miroro.myhttp.MyHttpMgr;
import com.jalvebex.miroro.myhttp.Parser_Contribute;
import com.jalvebex.miroro.ui.Activity_MyRoom;
import com.jalvebex.miroro.ui.View_Base;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.widget.KasChildViewPager;
import tv.miroro.zues.widget.psts.PagerSlidingTabStrip;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

/**
 * 贡献榜
 */
@EFragment
public class View_Contribute extends View_Base implements ViewPager.OnPageChangeListener{
	/**
	 * Room whose leaderboard is shown; its roomId goes with every request, and its ownerUid
	 * decides whether pages allow pull to refresh.
	 */
	@FragmentArg
	public RoomInfo roomInfo;
	@ViewById
	KasChildViewPager viewPager;
	@ViewById
	PagerSlidingTabStrip tabStrip;
	@ViewById
	RelativeLayout emptyLayout;
	
	private ContributeAdapter adapter = null;
	private View rootView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.view_contribute, null);
		return rootView;
	}
	
	@AfterViews
	void initViews()
	{
		// Setup is skipped while the app is not initialized or the activity is absent or
		// finishing; the adapter then stays null until onDataLoaded creates one.
		if(MiroRoTVApp.mbInited && activity!=null && !activity.isFinishing()){
			setupContent();
		}
	}
	
    public void setupContent()
    {
    	super.initViews(rootView);
    	hasRequested = false;
    	adapter = new ContributeAdapter();
    }
	
    private void loadContributes() {
		// The flag is set before the request, so repeated calls send at most one request until
		// setupContent resets it; offline, the flag is still set and the no-network message is
		// shown.
		if (!hasRequested) {
			hasRequested = true;
			showLoadingState();
			if (KasUtil.isNetworkAvailable()) {
				MyHttpMgr.getInstance().getContribute(dataCallback, roomInfo.roomId, "10", true, null);
			} else {
				showEmptyState(activity.getString(R.string.s_no_available_network));
			}
		}
	}
    
    @Override
    protected void loadData() {
    	showLoadingState();
    }
    
	@Override
	protected void onRequestStart() {}

	@Override
	public void release(){}
	
    @Override
	protected void onRequestFailed(int errCode, String msg) {
    	// A server message is shown as is; without one, error code -2 maps to the no-data text and
    	// any other code to the network-busy text.
    	if (KasUtil.isEmpty(msg)) {
			msg = activity.getString(R.string.s_network_busy);
			if(errCode==-2)
			{
				msg = activity.getString(R.string.str_nodata);
			}
		}
    	showEmptyState(msg);
	}
    
	@Override
	protected void onDataLoaded(JSONObject json) {
		if (json != null) {
			if (!isActivityGone()) {
				ParserRet ret = Parser_Contribute.parse(json);
				// Any non-zero code or a missing payload ends in the no-data empty state.
				boolean needHandleError = (ret.code != 0);
				if(!needHandleError){
					if(ret.data==null){
						needHandleError = true;
					}
				}
				if(!needHandleError){
					BillBoardBean item = (BillBoardBean)ret.data;
					if(adapter==null)
					{
						adapter = new ContributeAdapter();
					}
					adapter.items.clear();
					adapter.details.clear();
					if(item.tabs.size()>0)
					{
						ArrayList<BillBoardListItem> items = item.tabs;
						adapter.items = items;
						adapter.billBoard = item;
						// One detail page per tab: for example, three tabs give pages 0 to 2, with
						// titles taken from items by position.
						for(int i=0;i<items.size();i++)
						{
							View_Contribute_Detail detail = View_Contribute_Detail_.create(activity);
							// Pull to refresh is disabled when the room has no ownerUid or the
							// host is Activity_MyRoom, and enabled otherwise.
							if(KasUtil.isEmpty(roomInfo.ownerUid))
							{
								detail.setRefreshEnabled(false);
							}
							else
							{
								if(activity instanceof Activity_MyRoom)
								{
									//只显示不刷新
									detail.setRefreshEnabled(false);
								}
								else
								{
									detail.setRefreshEnabled(true);
								}
							}
							adapter.details.add(detail);
						}
						viewPager.setAdapter(adapter);
						tabStrip.setViewPager(viewPager);
						// The tab strip forwards page changes to onPageSelected, which lets later
						// tabs load when they are first shown.
						tabStrip.setOnPageChangeListener(this);
						emptyLayout.setVisibility(View.GONE);
						viewPager.setCurrentItem(0);
						tabStrip.selectTab(0);
					}
					else
					{
						View_Contribute_Detail detail = View_Contribute_Detail_.create(activity);
						// With no tabs, items is set to null so that instantiateItem binds the
						// single page to the bean with no tab type.
						adapter.billBoard = item;
						adapter.items = null;
						adapter.details.add(detail);
						viewPager.setAdapter(adapter);
						emptyLayout.setVisibility(View.GONE);
						tabStrip.setVisibility(View.GONE);
					}
				}
				else
				{
					showEmptyState(activity.getString(R.string.str_nodata));
				}
           }
		}
	}
	
	public void loadIfNeeded() {
		if (!hasRequested) {
			loadContributes();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * 适配器
	 */
	private class ContributeAdapter extends PagerAdapter{
		/**
		 * Tab descriptors, where null marks the single untabbed page; details holds one page per
		 * tab, and getCount follows details.
		 */
		public ArrayList<BillBoardListItem> items;
		public ArrayList<View_Contribute_Detail> details;
		public BillBoardBean billBoard;
		
		public ContributeAdapter()
		{
			if(details==null)
			{
				details = new ArrayList<View_Contribute_Detail>();
			}
			else
			{
				details.clear();
			}
			if(items==null)
			{
				items = new ArrayList<BillBoardListItem>();
			}
			else
			{
				items.clear();
			}
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
		    return position >= 0 && position < items.size() ? items.get(position).title : null;
		}
		
		@Override
		public int getCount() {
			return details==null?0:details.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(details.get(position));
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each time the pager creates a page, bindData rebuilds that page's list. Only
			// position 0, or the single untabbed page, gets the bean and loads at once; the others
			// pass a null bean and wait for onPageSelected. The tab's type becomes the page's
			// fromId.
			View_Contribute_Detail detail = details.get(position);
			if(items==null)
			{
				detail.bindData(roomInfo.roomId, null, billBoard);
			}
			else
			{
				if(position==0)
				{
					detail.bindData(roomInfo.roomId, items.get(position).type, billBoard);
				}
				else
				{
					detail.bindData(roomInfo.roomId, items.get(position).type, null);					
				}
			}
			container.addView(detail,0);
			return detail;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		if(adapter!=null)
		{
			// A page that has already started loading since its last bindData ignores this
			// request.
			View_Contribute_Detail detail = adapter.details.get(position);
			if(detail!=null)
			{
				detail.loadIfNeeded();
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}
}
