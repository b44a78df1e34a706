/*
 * Shows two tabs of invite lists in a ViewPager with a sliding tab strip. Both tabs get the same
 * NavContent, which is read from the serialized "shareBody" intent extra, and each passes a
 * different type number to GangupInviteFragment. The kind codes in pageTypes decide the page
 * count, each page's fragment and each page's title.
 */
package com.jalvebex.miroro.view.activity.gangup;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.im.message.content.NavContent;
import com.jalvebex.miroro.view.base.BaseActivity;
import com.jalvebex.miroro.view.fragment.gangup.GangupInviteFragment;

import tv.miroro.zues.widget.psts.PagerSlidingTabStrip;

public class GangupInviteActivity extends BaseActivity {

    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private NavContent shareBody;

    /**
     * Maps each pager position to a page kind. Kind 0 is the contact tab and kind 1 is the group
     * tab. The count and the offscreen limit both come from this array's length.
     */
    private static final int[] pageTypes = {
            0, 1
    };

    @Override
    public void initView() {
        setContentView(R.layout.activity_gangup_invite);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
    }

    @Override
    public void initData() {
        // Must be read before the adapter is set, because getItem reads this field when it builds
        // each page.
        shareBody = (NavContent) getIntent().getSerializableExtra("shareBody");
        GangupInvitePagerAdapter adapter = new GangupInvitePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // The limit counts pages on each side of the current page. A limit of 2 with only two
        // pages keeps the other page attached once it has been created.
        viewPager.setOffscreenPageLimit(pageTypes.length);
        tabStrip.setViewPager(viewPager);
        viewPager.setCurrentItem(0);
        tabStrip.selectTab(0);
    }

    private class GangupInvitePagerAdapter extends FragmentPagerAdapter {

        public GangupInvitePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return pageTypes.length;
        }

        @Override
        public Fragment getItem(int position) {
            GangupInviteFragment fragment = null;
            // Kind 0 creates a fragment of type 1 and kind 1 creates a fragment of type 2. Both
            // use the same shareBody.
            switch (pageTypes[position]) {
                case 0:
                    fragment = GangupInviteFragment.newInstance(1, shareBody);
                    break;
                case 1:
                    fragment = GangupInviteFragment.newInstance(2, shareBody);
                    break;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = null;
            switch (pageTypes[position]) {
                case 0:
                    title = getString(R.string.gangup_invite_contact);
                    break;
                case 1:
                    title = getString(R.string.im_main_page_group);
                    break;
            }
            return title;
        }

    }
}
