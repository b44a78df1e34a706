/*
 * Shows search results for a keyword as a tabbed pager of result pages. search() sends the request
 * through MyHttpMgr. On start, httpHandler removes the old pages and shows the loading view. On
 * success it parses the response into panel items and tab items, builds one page per tab and hands
 * them to showTabs; otherwise it shows the empty view. pageViews and listItems are shared with
 * TabAdapter, and the bus handler uses listItems to switch tabs. Pages fetch their own data
 * lazily: page 0 when the tabs are built, and the others when selected.
 */
package com.jalvebex.miroro.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvebex.miroro.MiroRoTVApp;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.base.bus.BusProvider;
import com.jalvebex.miroro.base.bus.events.ShowSearchMenuEvent;
import com.jalvebex.miroro.constants.ListItem;
import com.jalvebex.miroro.constants.PannelItem;
import com.jalvebex.miroro.constants.ParserRet;
import com.jalvebex.miroro.myhttp.MyHttpHandler;
import com.jalvebex.miroro.myhttp.MyHttpMgr;
import com.jalvebex.miroro.myhttp.Parser_List;
import com.jalvebex.miroro.utils.AppUtils;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.widget.MyLoadingImageView;
import tv.miroro.zues.widget.psts.PagerSlidingTabStrip;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

/**
 * 搜索结果
 */
@EFragment public class View_Search extends Fragment implements ViewPager.OnPageChangeListener {
	/**
	 * Set from getActivity() in onCreate. Every callback casts it to Activity to check
	 * isFinishing, so no callback may run before onCreate.
	 */
	private Context						context;
	private View						rootView;
	@ViewById RelativeLayout			emptyLayout;			//空view
	@ViewById RelativeLayout			emptyTopLayout;
	@ViewById MyLoadingImageView		loadingView;			//加载数据
	@ViewById ImageView					emptyImage;				//空
	@ViewById TextView					emptyText;				//空
	private PagerSlidingTabStrip		tabStrip;				//标签栏
	private ViewPager					viewPager;
	/**
	 * Filled in the order tab keys 0, 1, … are read, so page i belongs to the tab with key i. The
	 * exception is an empty tab map, where a single panel page is added.
	 */
	private ArrayList< View_Base >		pageViews;
	private SparseArray< ListItem >		listItems;				//标签
	private ArrayList< PannelItem >		pannelItems;
	private int							currentPosition = 0;	//当前show的tab的index
	private TabAdapter					tabAdapter;
	public String						keyword = "";
	private MyHttpHandler				httpHandler = new MyHttpHandler()
	{
		@Override
		public void onStart()
		{
			// Response callbacks can arrive after the activity has begun finishing, so each one
			// returns early and touches no view.
			if(((Activity)(context)).isFinishing())
			{
				return;
			}
			// Emptying the page list and notifying the adapter removes the previous result
			// fragments from the pager while the new request runs.
			if (pageViews != null && tabAdapter != null) 
			{
				pageViews.clear();
				tabAdapter.notifyDataSetChanged();
			}
			viewPager.setVisibility(View.GONE);
			tabStrip.setVisibility(View.GONE);
			showLoading();
		}

		@Override
		public void onSuccess(String url,JSONObject response) 
		{
			if(((Activity)(context)).isFinishing())
			{
				return;
			}
			if (response != null) 
			{
				ParserRet Ret = Parser_List.parseSearchResult(response);
				
				if (pannelItems == null) 
				{
					pannelItems = new ArrayList< PannelItem >();
				}
				pannelItems.clear();
				pannelItems = (ArrayList<PannelItem>) Ret.data;
				
				// Results are shown only with code 0, at least one panel item and a non-null tab
				// map; anything else ends in the no-data view.
				if (Ret.code == 0 && pannelItems != null && pannelItems.size() > 0 && Ret.items != null) 
				{
					if (pageViews == null) {
						pageViews = new ArrayList<View_Base>();
					}
					pageViews.clear();
					
					//标签
					if (listItems == null) {
						listItems = new SparseArray<ListItem>();
					}
					listItems.clear();
					listItems = Ret.items;
					int nTabCount = listItems.size();
					// A tab whose type parses below zero gets a page built from all panel items.
					// Any other type gets a list page for that tab's key and params with autoLoad
					// off, so it fetches nothing until loadData is called.
					for (int i = 0; i < nTabCount; ++i) 
					{
						ListItem item = listItems.get(i);
						if(KasUtil.parseInt(item.type) < 0)
						{
							View_Search_Multiple multiple = View_Search_Multiple_.createHeaderView().pannelItems(pannelItems).build();
							pageViews.add(multiple);
						}
						else
						{
							View_List header = View_List_.createCountHeader().key(item.key).params(item.params).autoLoad(false).source("6").build();
							pageViews.add(header);
						}
					}
					// With an empty tab map but panel items present, one panel page is still
					// shown, and showTabs(0) hides the strip. For example, 0 tabs and 3 panel
					// items give one page and no strip.
					if (nTabCount == 0 && pannelItems != null && pannelItems.size() > 0) 
					{
						View_Search_Multiple multiple = View_Search_Multiple_.createHeaderView().pannelItems(pannelItems).build();
						pageViews.add(multiple);
					}
					showTabs(nTabCount);
				}
				else
				{
					showEmpty(getString(R.string.str_nodata));
				}
			}
			else
			{
				showEmpty(getString(R.string.str_nodata));
			}
		}

		@Override
		public void onFailure(int errorCode,String errorMsg)
		{
			if(((Activity)(context)).isFinishing())
			{
				return;
			}
			showEmpty(getString(R.string.str_nodata));
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		BusProvider.register(this);	
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		rootView = inflater.inflate(R.layout.view_search_tab, null);
		return rootView;
	}

	@AfterViews
	public void init()
	{
		// initViews is the only place tabStrip and viewPager are found. The handler, showTabs and
		// showEmpty all use them, so this has to have run before any search response arrives.
		if (MiroRoTVApp.mbInited && context != null && !((Activity)(context)).isFinishing()) 
		{
			initViews(rootView);
		}
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		for(int i = 0;pageViews != null && viewPager != null && i < pageViews.size();++i)
		{
			if(i == viewPager.getCurrentItem())
			{
				pageViews.get(i).setUserVisible(true);
			}
			else
			{
				pageViews.get(i).setUserVisible(false);
			}
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		BusProvider.unregister(this);
	}
	
	/**
	 * 初始化Views
	 * @param view
	 */
	private void initViews(View view)
	{
		tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
		viewPager = (ViewPager) view.findViewById(R.id.viewpager);
		
		if (pageViews == null) 
		{
			pageViews = new ArrayList< View_Base >();
		}
		if (listItems == null) 
		{
			listItems = new SparseArray< ListItem >();
		}
		if (pannelItems == null) 
		{
			pannelItems = new ArrayList< PannelItem >();
		}
		// Keeps up to four pages on each side of the current one alive, so loaded pages survive
		// moves between nearby tabs.
		viewPager.setOffscreenPageLimit(4);
	}
	
	/**
	 * 显示tabLayout
	 * @param TabCount
	 */
    private void showTabs(int TabCount)
    {
    	emptyLayout.setVisibility(View.GONE);
    	loadingView.setVisibility(View.GONE);
		viewPager.setVisibility(View.VISIBLE);
		
		tabAdapter = new TabAdapter(getChildFragmentManager(),pageViews,listItems);
		viewPager.setAdapter(tabAdapter);
		// The strip is attached only for two or more tabs. It is also the only place this fragment
		// is set as page listener, so onPageSelected runs only then.
		if (TabCount > 1) 
		{
			tabStrip.setViewPager(viewPager);
			tabStrip.setOnPageChangeListener(this);
			tabStrip.setVisibility(View.VISIBLE);
			tabStrip.f(0);
		}
		else
		{
			tabStrip.setVisibility(View.GONE);
		}
		
		// Page 0 is loaded directly here rather than through onPageSelected.
		if(pageViews != null && pageViews.size() > 0)
		{
			viewPager.setCurrentItem(0);
			View_Base item = pageViews.get(0);
 			item.loadData(keyword,false);
		}
    }

    /**
     * 搜索
     * @param keyword
     */
    public void search(String keyword)
	{
		// A request is sent when the keyword differs from the last one sent, or when no result
		// pages are shown, so repeating it after a failure or empty result sends it again. When offline
		// the keyword is left unchanged, so a later retry still goes out.
		if (AppUtils.isNetworkAvailable()) 
		{
			if(!TextUtils.equals(this.keyword, keyword) || pageViews == null || pageViews.isEmpty())
			{
				this.keyword = keyword;
				MyHttpMgr.getInstance().search(httpHandler, keyword);
			}
		}
		else
		{
			showEmpty(getString(R.string.s_no_available_network));
		}
	}
    
	@Subscribe public void onGetDataEvent(ShowSearchMenuEvent event)
	{
		if(context == null || ((Activity)(context)).isFinishing() || event.item == null)
		{
			return;
		}
		ListItem item = event.item;
		// Only typed tabs (type >= 0) are matched by key, and only if their index is below the
		// adapter's page count.
		if(KasUtil.parseInt(item.type) >= 0 && listItems != null)
		{
			for(int i = 0;i < listItems.size();++i)
			{
				if(TextUtils.equals(item.key, listItems.get(i).key) && tabAdapter != null && i < tabAdapter.getCount())
				{  
					viewPager.setCurrentItem(i);
					return;
				}
			}
		}
	}
	
    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) 
    {
    }

	@Override
	public void onPageSelected(int position) 
	{
		currentPosition = position;
		
		if(pageViews != null && pageViews.size() > position)
		{
			// Each selection calls loadData again with the current keyword, including for pages
			// shown before.
			View_Base item = pageViews.get(viewPager.getCurrentItem());
			item.loadData(keyword,false);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) 
	{
	}
	
	/**
	 * Pager adapter whose count comes from the page list and whose titles come from the tab map,
	 * so the two can differ. With no tabs and one panel page, getCount is 1 and the title is "".
	 */
	class TabAdapter extends FragmentStatePagerAdapter 
    {
        private ArrayList< View_Base >		pages;
        private SparseArray< ListItem >		listItems;
        
        public TabAdapter(FragmentManager fm,ArrayList< View_Base > pages,SparseArray< ListItem > listItems)
        { 
            super(fm);
            setPages(pages);   
            setListItems(listItems);
        }
        
        /**
         * A list that is already set is emptied before the new one is taken. The constructor runs
         * this with nothing set, so nothing is cleared there.
         */
        public void setPages( ArrayList<View_Base> pages )
        {
        	if(this.pages != null)
        	{
        		this.pages.clear();
        	}
        	this.pages = pages;
        }
        
        public void setListItems( SparseArray< ListItem > listItems)
        {
        	if(this.listItems != null)
        	{
        		this.listItems.clear();
        	}
        	this.listItems = listItems;
        }

        @Override
        public CharSequence getPageTitle(int position) 
        {
        	String title = "";
        	// Titles are read by index in the map's order (valueAt), and positions past its size
        	// get an empty title.
        	if (listItems != null && listItems.size() > position) 
        	{
        		ListItem item = listItems.valueAt(position);
        		title = item.title;
			}
        	return title;
        }

        @Override
        public int getCount() 
        {
            return pages.size();
        }

        @Override
        public Fragment getItem(int position) 
        {
        	Fragment fragment = pages.get(position);
        	return fragment;
        }
    }
	
	/**
	 * Shows the spinner inside the empty layout with the image and text hidden. The loading string
	 * is set even though the text stays hidden.
	 */
	public void showLoading()
	{
		emptyLayout.setVisibility(View.VISIBLE);
		if(loadingView != null)
		{
			emptyImage.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
			emptyText.setText(getString(R.string.str_dialog_loading_content));
			emptyText.setVisibility(View.GONE);
		}
	}

	//显示空
	protected void showEmpty(final String EmptyMsg) 
	{	
		viewPager.setVisibility(View.GONE);
		setEmptyMessage(EmptyMsg);
	}
	
	/**
	 * 显示空信息
	 * @param Msg
	 */
	public void setEmptyMessage(String Msg)
	{
		// Does nothing while loadingView is unbound. A null message becomes the no-data string.
		if(loadingView != null)
		{
			if(Msg == null)
			{
				Msg = context.getString(R.string.str_nodata);
			}
			if(Msg != null)
			{
				emptyText.setText(Msg);
				// The icon is chosen by comparing the message with string resources. No network
				// gives the no-wifi icon, and the no-data family (data, history, live, subscribe,
				// search) gives the no-video icon. Login messages give the login icon, and
				// anything else the unknown icon. Only the no-network branch leaves clickability
				// unchanged.
				if (Msg.equals(context.getString(R.string.s_no_available_network))) 
				{
					emptyImage.setImageResource(R.drawable.no_wifi_busy_icon);
				}
				else if (Msg.equals(context.getString(R.string.str_nodata)) || Msg.equals(context.getString(R.string.str_nohistory))
						|| Msg.equals(context.getString(R.string.str_nolive)) || Msg.equals(context.getString(R.string.str_nosubscribe)) || Msg.equals(context.getString(R.string.str_nosearch))) 
				{
					emptyImage.setClickable(true);
					emptyImage.setImageResource(R.drawable.no_video_icon);
				}
				else if (Msg.equals(context.getString(R.string.str_inbox_login_notify)) || Msg.equals(context.getString(R.string.push_login)) || Msg.equals(context.getString(R.string.str_login_timeout))) 
				{
					emptyImage.setImageResource(R.drawable.no_login_icon);
					emptyImage.setClickable(true);
				} 
				else
				{
					emptyImage.setImageResource(R.drawable.unknow_icon);
					emptyImage.setClickable(true);
				}
				// The message is stored as the image's tag, so a click handler on the image can
				// read which state it shows.
				emptyImage.setTag(Msg);
			}
			emptyText.setVisibility(View.GONE);
			emptyImage.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
		}
	}
}
