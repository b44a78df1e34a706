/*
 * Shows a two-tab invite screen in which each tab hosts a MicRoomInviteFragment. Both fragments
 * get the same message content and data string from the launching intent and differ only in the
 * page type passed to them. initData relies on the pager and tab strip that initView looked up.
 * The tab strip is bound to the pager, so swipes and tab taps stay in step.
 */
package com.jalvebex.miroro.view.activity.microom;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.view.base.BaseActivity;
import com.jalvebex.miroro.view.fragment.microom.MicRoomInviteFragment;

import tv.miroro.athena.model.im.ImMessageContent;
import tv.miroro.zues.widget.psts.PagerSlidingTabStrip;

public class MicRoomInviteActivity extends BaseActivity
{
    /**
     * Each entry is one tab, in display order. Its value picks the fragment type and the title in
     * the adapter's two switches, so a new value needs a case in both or getItem and getPageTitle
     * return null for it.
     */
    private static final int[] pageTypes={0, 1};
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private ImMessageContent shareBody;
    private String dataInfo;

    @Override
    public void initView()
    {
        setContentView(R.layout.activity_gangup_invite);
        tabStrip=(PagerSlidingTabStrip)findViewById(R.id.tabs);
        viewPager=(ViewPager)findViewById(R.id.view_pager);
    }

    @Override
    public void initData()
    {
        // These keys must match what the launcher puts in the intent. A missing extra leaves the
        // field null, and that null is passed to both fragments.
        shareBody=(ImMessageContent)getIntent().getSerializableExtra("shareBody");
        dataInfo=getIntent().getStringExtra("datainfo");
        // The fields are filled first because this inner adapter reads shareBody and dataInfo when
        // it builds each fragment.
        MicRoomInvitePagerAdapter adapter=new MicRoomInvitePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // 设置缓存页面
        viewPager.setOffscreenPageLimit(pageTypes.length);
        tabStrip.setViewPager(viewPager);
        int initIndex=0;
        viewPager.setCurrentItem(initIndex);
        // Selecting the tab as well as the page puts the strip's highlight on the first tab from
        // the start.
        tabStrip.selectTab(initIndex);
    }

    private class MicRoomInvitePagerAdapter extends FragmentPagerAdapter
    {

        public MicRoomInvitePagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public int getCount()
        {
            return pageTypes.length;
        }

        @Override
        public Fragment getItem(int position)
        {
            Fragment fragment=null;
            switch(pageTypes[position])
            {
                case 0:
                    fragment=MicRoomInviteFragment.newInstance(0, shareBody, dataInfo);
                    break;
                case 1:
                    fragment=MicRoomInviteFragment.newInstance(1, shareBody, dataInfo);
                    break;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            String title=null;
            switch(pageTypes[position])
            {
                case 0:
                    title=getString(R.string.gangup_invited_recent);
                    break;
                case 1:
                    title=getString(R.string.gangup_invite_contact);
                    break;
            }
            return title;
        }
    }
}
