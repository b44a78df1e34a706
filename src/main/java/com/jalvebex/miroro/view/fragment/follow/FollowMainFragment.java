/*
 * Shows the subscription page: when logged in, a tab strip over a two-page pager with the live
 * list and the dynamics list, and when logged out, a title and a login prompt image sized from the
 * screen width. refreshLoginState switches between the two layouts, builds the pager adapter on
 * the first logged-in pass, and returns the pager to the first tab. Red-dot state lives in
 * tabDotShown; updateTabDots, handlePushMessage and page selection change it, and setTabDot draws
 * it while hiding the dot of the current page. The adapter's getItem caches the child fragments in
 * fields, so every call that forwards to a child does nothing until the pager has created it.
 * RefreshEvents on the bus registered in createView rerun the login refresh, and releaseViews
 * unregisters and drops the view references.
 */
package com.jalvebex.miroro.view.fragment.follow;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvebex.miroro.MiroRoTV;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.login.LoginManager;
import com.jalvebex.miroro.base.bus.event.RefreshEvent;
import com.jalvebex.miroro.constants.ChannelCard;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.toolkit.analytics.Analytics;
import com.jalvebex.miroro.view.base.BaseFragment;
import com.jalvebex.miroro.view.fragment.dynamics.DynamicsListFragment;

import java.util.concurrent.TimeUnit;

import tv.miroro.zues.bus.RxBusHelper;
import tv.miroro.zues.toolkit.rx.RxExecutor;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;
import tv.miroro.zues.utils.NetworkUtils;
import com.jalvebex.miroro.data.HomeBadgeData;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.psts.PagerSlidingTabStrip;

/**
 * 订阅主页面
 */
public class FollowMainFragment extends BaseFragment implements
	ViewPager.OnPageChangeListener,View.OnClickListener
{
	/**设置各个tab添加的红点状态
	 * 0 表示直播红点，1表示动态红点，以此类推
	 * */
	private boolean tabDotShown[] ={false,false};
	/**
	 * Position last reported by onPageSelected; setTabDot never draws a dot on this tab. It stays
	 * 0 until the user pages.
	 */
	private int currentPage = 0;
	private PagerSlidingTabStrip tabStrip;
	private TextView titleText;

	private FollowPagerAdapter pagerAdapter;
	private ViewPager viewPager;
	/**
	 * A page position is the index into this array, and its length is both the page count and the
	 * offscreen page limit.
	 */
	private static final int[] tabTypes = {0, 1};//tab的type:0直播 1动态
	private ImageView logoutLogo;
	private ImageView attentionIcon;
	private LinearLayout logoutLayout;

	private FollowLiveFragment liveFragment;
	private DynamicsListFragment dynamicsFragment;
	@Override
	protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_follow_main, container, false);
		tabStrip = (PagerSlidingTabStrip)v.findViewById(R.id.tabs);
		titleText = (TextView)v.findViewById(R.id.tv_follow_title);
		viewPager = (ViewPager)v.findViewById(R.id.view_pager);
		logoutLayout = (LinearLayout)v.findViewById(R.id.ll_logout);
		logoutLogo = (ImageView)v.findViewById(R.id.iv_logout_logo);
		attentionIcon = (ImageView)v.findViewById(R.id.im_to_attention);
		attentionIcon.setOnClickListener(this);
		viewPager.addOnPageChangeListener(this);
		v.findViewById(R.id.tv_regist).setOnClickListener(this);
		v.findViewById(R.id.btn_right).setOnClickListener(this);
		v.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				//事件消费掉 不再传递
				return true;
			}
		});
		// Paired with the unregister in releaseViews; onMessageEvent also returns early once the
		// fragment is released.
		RxBusHelper.register(this);
		return v;
	}


	@Override
	protected void refreshLoginState()
	{
		if (LoginManager.getInstance().isLoggedIn())
		{
			tabStrip.setVisibility(View.VISIBLE);
			titleText.setVisibility(View.GONE);
			viewPager.setVisibility(View.VISIBLE);
			logoutLayout.setVisibility(View.GONE);
			attentionIcon.setVisibility(View.VISIBLE);
			if (pagerAdapter == null)
			{
				pagerAdapter = new FollowPagerAdapter(getChildFragmentManager());
				viewPager.setAdapter(pagerAdapter);
				tabStrip.setViewPager(viewPager);
				// setTabDot redraws every tab from tabDotShown, so the live tab's recorded dot is
				// re-applied as well.
				setTabDot(tabDotShown[1], 1); // a dot raised before the tabs were there
			}
			// Every logged-in refresh goes back to the live tab, even if the dynamics tab was
			// showing.
			viewPager.setCurrentItem(0);
			//带出tab的执行刷新的回调
			tabStrip.refreshTab(0);
			// A limit equal to the tab count keeps both pages alive, so the cached child fragments
			// stay attached.
			viewPager.setOffscreenPageLimit(tabTypes.length);
		}
		else
		{
			attentionIcon.setVisibility(View.GONE);
			tabStrip.setVisibility(View.GONE);
			titleText.setVisibility(View.VISIBLE);
			viewPager.setVisibility(View.GONE);
			logoutLayout.setVisibility(View.VISIBLE);
			ViewGroup.LayoutParams layoutParams = logoutLogo.getLayoutParams();
			//控件宽度为屏幕宽度的 222/375，高度按图片实际宽高比例计算
			Point size = NetworkUtils.getScreenSize(context);
			int intrinsicWidth = ContextCompat.getDrawable(context,R.drawable.subscribe_login).getIntrinsicWidth();
			int intrinsicHeight = ContextCompat.getDrawable(context,R.drawable.subscribe_login).getIntrinsicHeight();
			// Worked example: a 1080 px wide screen gives 1080 * 222 / 375 = 639 px (integer
			// division). A 444 x 300 drawable then gives a height of 639 * 300 / 444 = 431 px.
			layoutParams.width = size.x * 222 / 375;
			layoutParams.height = layoutParams.width * intrinsicHeight / intrinsicWidth;
			logoutLogo.setLayoutParams(layoutParams);
			logoutLogo.setImageResource(R.drawable.subscribe_login);
		}
	}

	/**
	 * 清空tab的红点项
	 */
	public void clearTabDots(){
		// Tab type equals position here, so the type doubles as the dot index. currentPage is left
		// unchanged.
		for(int tabType = 0;tabType < tabTypes.length;tabType++){
			tabStrip.hideDot(tabType);
			tabDotShown[tabType] = false;
		}
	}
	public void updateTabDots(String uri, ChannelCard mChannelCard)
	{
		// Counts that arrive before the pager has created the dynamics fragment are dropped, and
		// this also applies to the live dot under "2". Each branch can only raise a dot and never
		// clears one. Any uri other than "8", "1" or "2" changes nothing.
		if(dynamicsFragment == null || mChannelCard == null)return;
		if (uri.equals("8"))
		{
			if (!StringUtils.isEmpty(mChannelCard.count)) //动态红点
			{
				setTabDot(true,1);
			}
		}
		else if (uri.equals("1"))
		{
			if (!StringUtils.isEmpty(mChannelCard.dynamicCount) ||!StringUtils.isEmpty(mChannelCard.replyCount) )
			{
				setTabDot(true,1);
			}
			if(dynamicsFragment != null){
				// The reply count goes first and the dynamic count third, with 0 in the middle.
				// The call is made whether or not either count is empty.
				dynamicsFragment.showReplyTips(StringUtils.parseLong(mChannelCard.replyCount), 0, StringUtils.parseLong(mChannelCard.dynamicCount));
			}
		}
		else if (uri.equals("2"))
		{
			if (!StringUtils.isEmpty(mChannelCard.count))
			{
				setTabDot(true,0);
			}
		}
	}

	/** An unread count from the mine tab: type 8 and the replies or dynamics of type 1 flag the dynamics tab. */
	public void handlePushMessage(String type, HomeBadgeData badgeData){
		// Any type other than "8" takes the timeline-plus-reply branch. Example: type "8" with
		// count "3" raises the dot; type "1" with timelineCount "0" and replyCount "2" gives 0 + 2
		// > 0 and raises it too.
		if ("8".equals(type) ? StringUtils.toInt(badgeData.count) > 0 : StringUtils.toInt(badgeData.timelineCount) + StringUtils.toInt(badgeData.replyCount) > 0){
			setTabDot(true,1);
		}
	}

	/**
	 * Records the flag and then redraws all tabs. A recorded dot on the current page is hidden but
	 * stays true, so it appears once the user pages away. Example: {false,true} with currentPage 1
	 * hides tab 1; selecting tab 0 then shows it. Nothing is recorded while tabStrip is null.
	 */
	private void setTabDot(boolean show,int index){
		if(tabStrip != null){
			tabDotShown[index] = show;
			for(int i = 0;i< tabDotShown.length;i++){
				if(tabDotShown[i]){
					if(currentPage != i){
						tabStrip.showDot(i);
					}else{
						tabStrip.hideDot(i);
					}
				}else{
					tabStrip.hideDot(i);
				}
			}
		}
	}

	@Override
	protected void releaseViews()
	{
		// Unregistering first stops bus events from reaching the views nulled below. Nulling the
		// child fields makes the next adapter create fresh children.
		RxBusHelper.unregister(this);

		tabStrip = null;
		titleText = null;
		viewPager = null;
		logoutLayout = null;
		logoutLogo = null;
		pagerAdapter = null;
		liveFragment = null;
		dynamicsFragment = null;
	}

	/**
	 * 收到类型为0或1且携带true的事件时刷新页面，类型为0时再延迟刷新当前列表
	 */
	@Subscribe
	public void onMessageEvent(RefreshEvent event)
	{
		if (isReleased()) return;
		if (event.type == 0 ||
			event.type == 1)
		{
			// Only a Boolean true payload triggers a refresh; any other payload type is ignored.
			if ((event.data instanceof Boolean) && ((Boolean) event.data))
			{
				refreshLoginState();
				if (event.type == 0)
				{
					// For type 0, refreshCurrentPage runs on the main thread 50 ms after
					// refreshLoginState has reset the pager to the live tab.
					RxExecutor.postDelayed(EventThread.MAIN_THREAD, 50L, TimeUnit.MILLISECONDS, new Runnable() {
						@Override
						public void run()
						{
							refreshCurrentPage();
						}
					});
				}
			}
		}
	}

	@Override
	public void onClick(View v){
		switch (v.getId())
		{
			case R.id.btn_right:
				Navigator.openRightButtonPage(context);
				break;
			case R.id.im_to_attention:
				// The attention page opens only when checkLogin returns true. The register text
				// below calls checkLogin and ignores its result.
				if (LoginHelper.checkLogin(context, null)){
					Navigator.openUserAttention(context);
				}
				break;
			case R.id.tv_regist:
				LoginHelper.checkLogin(context, null);
				break;
			default:
				break;
		}
	}

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {

    }

    @Override
    public void onPageSelected(int position)
    {
		if (tabTypes[position] == 0) {
			Analytics.onEvent("");
			// Selecting the live tab with its dot raised forces the live list to refresh and
			// clears the flag. If the dynamics dot is also clear, the host activity's indicator is
			// updated, so context must be a MiroRoTV. The dynamics dot is not cleared by selecting
			// its tab.
			if (tabDotShown[0])
			{
				liveFragment.setForceRefresh(true);
				tabDotShown[0] = false;
				if (!tabDotShown[1])
				{
					((MiroRoTV) context).updateTabIndicator(false, 1);
				}
			}
		} else if (tabTypes[position] == 1) {
			Analytics.onEvent("");
		}

		// currentPage is set before setTabDot so that the newly selected tab has its dot hidden.
		currentPage = position;
		setTabDot(tabDotShown[position],position);
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {

    }


    private class FollowPagerAdapter extends FragmentStatePagerAdapter implements PagerSlidingTabStrip.TabProvider, PagerSlidingTabStrip.TabRefreshListener
    {
        public FollowPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int pos) {
            BaseFragment f = null;
            // Returns the cached instance when one exists, so recreated pages reuse the same child
            // fragments.
            switch (tabTypes[pos]) {
                case 0:
					if (liveFragment == null)
					{
						liveFragment = new FollowLiveFragment();
					}
                    f = liveFragment;
                    break;
                case 1:
					if (dynamicsFragment == null)
					{
						dynamicsFragment = DynamicsListFragment.newInstance();
					}
					f = dynamicsFragment;
                    break;
                default:
                    break;
            }
            return f;
        }

        @Override
        public int getCount()
        {
            return tabTypes.length;
        }


        @Override
        public CharSequence getPageTitle(int position)
        {
			String title = null;
			// Keep this mapping in step with getTabTitle, which returns the same titles.
			switch (tabTypes[position])
			{
				case 0:
					title = context.getString(R.string.home_live);
					break;
				case 1:
					title = context.getString(R.string.follow_dynamics);
					break;
				default:
					break;
			}
			return title;
        }

		@Override
		public int getTabIconRes(int position)
		{
			return 0;
		}

		@Override
		public int getTabSelectedIconRes(int position)
		{
			return 0;
		}

		@Override
		public String getTabTitle(int position)
		{
			String title = null;
			switch (tabTypes[position])
			{
				case 0:
					title = context.getString(R.string.home_live);
					break;
				case 1:
					title = context.getString(R.string.follow_dynamics);
					break;
				default:
					break;
			}
			return title;
		}

		@Override
		public int getTabStyle(int position)
		{
			return 11;
		}

		@Override
		public tv.miroro.zues.widget.psts.DotPosition getDotPosition(int position)
		{
			// The dot offset (top and right) comes from dimension resources and is the same for
			// every tab.
			return new tv.miroro.zues.widget.psts.DotPosition(0, getResources().getDimensionPixelSize(R.dimen.psts_home_top_dot_top_m)
				, getResources().getDimensionPixelSize(R.dimen.psts_home_top_dot_right_m),0);
		}


		@Override
		public void onTabRefresh(int position)
		{
			// Branches on position rather than on tabTypes, which works because each position
			// equals its type.
			if (position == 0)
			{
				if (liveFragment != null)
				{
					liveFragment.startRefresh();//tab的执行刷新操作
				}
			}
			else if (position == 1)
			{
				if (dynamicsFragment != null)
				{
					dynamicsFragment.refreshFromTop();
				}
			}
		}
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 10003 with RESULT_OK is forwarded, and it goes to every child that has been
		// created. Other results go only to super.
		if (requestCode == 10003 &&
			resultCode == Activity.RESULT_OK)
		{
			if (liveFragment != null)
			{
				liveFragment.onActivityResult(requestCode, resultCode, data);
			}
			if (dynamicsFragment != null)
			{
				dynamicsFragment.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	/*
	* 刷新订阅主播列表
	* */
    public void refreshLiveList()
    {
        if(liveFragment != null)
        {
            liveFragment.notifySubscribeList();
        }
    }

    //外部主动调用刷新列表
    public void refreshCurrentPage()
    {
        // Repeats onPageSelected's live-dot handling and then lets the live list refresh only if
        // expired. The dynamics tab always refreshes from the top.
        if (currentPage == 0 && liveFragment != null)
        {
            if (tabDotShown[0])
            {
                liveFragment.setForceRefresh(true);
                tabDotShown[0] = false;
                if (!tabDotShown[1])
                {
                    ((MiroRoTV) context).updateTabIndicator(false, 1);
                }
            }
            liveFragment.refreshIfExpired();
        }
        else if (currentPage == 1 && dynamicsFragment != null)
        {
            dynamicsFragment.refreshFromTop();
        }
    }

	/**
	 * 直播tab是否显示红点
     */
    public boolean hasLiveDot(){
        return tabDotShown[0];
    }
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);

		// Forwards the visibility only when the dynamics page is the current item.
		if (viewPager != null && viewPager.getCurrentItem() == 1)
		{
			if (dynamicsFragment != null)
			{
				dynamicsFragment.onVisibilityChanged(isVisibleToUser);
			}
		}
	}
}
