package com.jalvebex.miroro.view.fragment.systemmsg;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.data.HomeBadgeData;
import com.jalvebex.miroro.view.activity.SystemMessageActivity;
import com.jalvebex.miroro.view.base.BaseFragment;

import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.psts.Margins;
import tv.miroro.zues.widget.psts.PagerSlidingTabStrip;

/**
 * Hosts four message tabs in a pager that uses the hosting activity's tab strip. The tab order is
 * 0 like, 1 reply, 2 follow, 3 system. getItem, both title methods, refreshPage and the unread
 * dots in loadData all use this order, so a change must be made in every one of them.
 */
public class SystemMessageMainFragment extends BaseFragment implements ViewPager.OnPageChangeListener
{
    /** 点赞*/
    private SystemMsgLikeFragment likeFragment;
    /** 回复 */
    private SystemMsgReplyFragment replyFragment;
    /** 关注 */
    private SystemMsgFollowFragment followFragment;
    /** 系统消息 */
    private SystemMsgFragment msgFragment;
    private PagerSlidingTabStrip tabStrip;
    private ViewPager mViewPager;
    public int currentItem;
    public HomeBadgeData unreadBean;
    private boolean statusBarSetting;

    /**
     * The argument keys must match the ones read back in onCreate. Arguments are kept when the
     * fragment is recreated.
     */
    public static SystemMessageMainFragment newInstance(HomeBadgeData unreadBean, int item, boolean statusBarSetting)
    {
        SystemMessageMainFragment mFragment = new SystemMessageMainFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("SystemMessageUnReadBean", unreadBean);
        bundle.putInt("CurrentItem", item);
        bundle.putBoolean("statusBarSetting", statusBarSetting);
        mFragment.setArguments(bundle);
        return mFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // This expects arguments to be set. Only instances built through newInstance have them.
        currentItem = getArguments().getInt("CurrentItem");
        unreadBean = (HomeBadgeData) getArguments().getSerializable("SystemMessageUnReadBean");
        statusBarSetting = getArguments().getBoolean("statusBarSetting", false);
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.view_system_message_tab, container, false);
        // The host must be a SystemMessageActivity, because its tab strip is reused. Any other
        // host fails here with a ClassCastException.
        tabStrip = ((SystemMessageActivity) mContext).tabStrip;
        mViewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        MainPagerAdapter mMainPagerAdapter = new MainPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mMainPagerAdapter);
        // With four pages, a limit of 4 keeps every created page alive. The cached page fields
        // then keep pointing at live fragments while the user switches tabs.
        mViewPager.setOffscreenPageLimit(4);
        tabStrip.setViewPager(mViewPager);
        tabStrip.setOnPageChangeListener(this);
        return rootView;
    }

    @Override
    protected void loadData()
    {
        // The refresh for the starting tab is posted instead of called directly. It then runs
        // after the pager has had a chance to create the page fragments through getItem. A direct
        // call could find the field still null and load nothing.
        mViewPager.setCurrentItem(currentItem);
        tabStrip.selectTab(currentItem);
        mViewPager.post(new Runnable()
        {
            @Override
            public void run() {
                onPageSelected(currentItem);
            }
        });
        // Badge counts map to tabs: likes to 0, replies to 1, follows to 2, system to 3. An empty
        // string leaves that tab's dot untouched. Any other string is parsed and shows the dot when the count is
        // above zero.
        if (unreadBean != null)
        {
            String total_notice = unreadBean.upCount;
            String total_comment = unreadBean.replyCount;
            String suo_add = unreadBean.subscriberCount;
            String system = unreadBean.sysMessageCount;
            if (!TextUtils.isEmpty(total_notice)) {
                setTabDotVisible(0, StringUtils.toInt(total_notice));
            }
            if (!TextUtils.isEmpty(total_comment)) {
                setTabDotVisible(1, StringUtils.toInt(total_comment));
            }
            if (!TextUtils.isEmpty(suo_add)) {
                setTabDotVisible(2, StringUtils.toInt(suo_add));
            }
            if (!TextUtils.isEmpty(system)) {
                setTabDotVisible(3, StringUtils.toInt(system));
            }
        }
        else
        {
            setTabDotVisible(0, 0);
            setTabDotVisible(1, 0);
            setTabDotVisible(2, 0);
            setTabDotVisible(3, 0);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
    }

    @Override
    public void onPageSelected(int position)
    {
        refreshPage(position);
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
    }

    /**
     * A field that is still null means the page has not been created yet, so the selection does
     * nothing. The follow and system pages load only once, so calling this on every selection does
     * not refetch them.
     */
    private void refreshPage(int position)
    {
        switch (position)
        {
            case 0:
                if (likeFragment != null)
                {
                    likeFragment.requestInitialData();
                }
                break;

            case 1:
                if (replyFragment != null)
                {
                    replyFragment.loadInitialData();
                }
                break;

            case 2:
                if (followFragment != null)
                {
                    followFragment.loadFirstPage();
                }
                break;

            case 3:
                if (msgFragment != null)
                {
                    msgFragment.loadOnce();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Any count above zero shows the dot. Zero or a negative count hides it.
     */
    public void setTabDotVisible(int pos, int unread)
    {
        if (unread > 0)
        {
            tabStrip.showDot(pos);
        }
        else
        {
            tabStrip.hideDot(pos);
        }
    }

    /**
     * Returns false until the reply page has been created.
     */
    public boolean dispatchTouchToReply(MotionEvent event)
    {
        return replyFragment != null && replyFragment.handleTouchEvent(event);
    }

    public boolean dispatchKeyToReply(int keyCode, KeyEvent event)
    {
        return replyFragment != null && replyFragment.handleBackKey(keyCode, event);
    }

    class MainPagerAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.IconTabProvider, PagerSlidingTabStrip.LayoutProvider
    {
        MainPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        /**
         * Pages are created lazily and cached in the outer fields. refreshPage and the dispatch
         * methods reach the pages through those fields.
         */
        @Override
        public Fragment getItem(int position)
        {
            BaseFragment fragment = null;
            switch (position)
            {
                case 0:
                    if (likeFragment == null)
                    {
                        likeFragment = new SystemMsgLikeFragment();
                    }
                    fragment = likeFragment;
                    break;

                case 1:
                    if (replyFragment == null)
                    {
                        // The reply page gets this fragment's statusBarSetting. The follow page is
                        // built with autoLoad false, so it waits for refreshPage to call
                        // loadFirstPage.
                        replyFragment = SystemMsgReplyFragment.newInstance(statusBarSetting);
                    }
                    fragment = replyFragment;
                    break;

                case 2:
                    if (followFragment == null)
                    {
                        followFragment = SystemMsgFollowFragment.newInstance(false);
                    }
                    fragment = followFragment;
                    break;

                case 3:
                    if (msgFragment == null)
                    {
                        msgFragment = SystemMsgFragment.newInstance();
                    }
                    fragment = msgFragment;
                    break;
                default:
                    break;
            }
            // Returns null for a position outside 0..3. getCount keeps the pager within that
            // range.
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            String title = "";
            switch (position)
            {
                case 0:
                    title = getString(R.string.like_message_title);
                    break;
                case 1:
                    title = getString(R.string.rep_message_title);
                    break;
                case 2:
                    title = getString(R.string.follow_message_title);
                    break;
                case 3:
                    title = getString(R.string.sys_message_title);
                    break;
                default:
                    break;
            }
            return title;
        }

        /**
         * Must equal the number of cases handled in getItem and the title methods.
         */
        @Override
        public int getCount()
        {
            return 4;
        }

        @Override
        public int getTabIconRes(int position)
        {
            return 0;
        }

        @Override
        public int getTabIconSelectedRes(int position)
        {
            return 0;
        }

        /**
         * Returns the same titles as getPageTitle, position for position.
         */
        @Override
        public String getTabLabel(int position)
        {
            String title = "";
            switch (position)
            {
                case 0:
                    title = getString(R.string.like_message_title);
                    break;
                case 1:
                    title = getString(R.string.rep_message_title);
                    break;
                case 2:
                    title = getString(R.string.follow_message_title);
                    break;
                case 3:
                    title = getString(R.string.sys_message_title);
                    break;
                default:
                    break;
            }
            return title;
        }

        @Override
        public int getDotSize(int position)
        {
            return 11;
        }

        @Override
        public Margins getDotMargins(int position)
        {
            int dotMarginRight = mContext.getResources().getDimensionPixelSize(R.dimen.psts_dot_m_right);
            // Example: a dimension of 10px gives Margins(0, 10, 5, 0). The cast truncates, so 7px
            // gives 3.
            return new Margins(0, dotMarginRight, (int)(dotMarginRight * 0.5), 0);
        }

        @Override
        public float getTabAlpha(int position)
        {
            return 0;
        }

        @Override
        public int[] getBadgeSizes(int position)
        {
            return new int[]{13};
        }

        @Override
        public Margins getBadgeMargins(int position)
        {
            return null;
        }
    }
}
