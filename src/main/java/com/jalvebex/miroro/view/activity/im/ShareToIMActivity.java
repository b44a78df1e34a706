/*
 * Shows a wrap-content, dialog-style screen with tabbed pages for choosing where to share a
 * NavContent item in chat. initData decides which page types exist from the current conversation
 * list. It then reads the shared item and the autostartim flag from the launching intent and wires
 * a FragmentPagerAdapter that builds one ShareToImFragment per page type. The adapter reads the
 * activity's pageTypes, shareContent and autoStartIm fields, so they must be set before
 * setAdapter, as initData does.
 */
package com.jalvebex.miroro.view.activity.im;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.im.model.Conversation;
import com.jalvebex.miroro.im.message.content.NavContent;
import com.jalvebex.miroro.im.session.ChatSessionManager;
import com.jalvebex.miroro.view.base.BaseActivity;
import com.jalvebex.miroro.view.fragment.im.ShareToImFragment;

import java.util.List;

import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.psts.PagerSlidingTabStrip;

public class ShareToIMActivity extends BaseActivity {
    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;

    private NavContent shareContent;

    private int[] pageTypes;

    private boolean autoStartIm = true;

    @Override
    public void initView() {
        setContentView(R.layout.im_dialog_share_to_miroro);
        // A touch outside the wrap-content window closes the activity.
        setFinishOnTouchOutside(true);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.share_miroro_tabs);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
    }

    @Override
    public void initData() {
        List<Conversation> conversations = ChatSessionManager.getInstance().getConversations();
        // page types: 0 recent, 1 subscriptions, 2 groups
        if (!StringUtils.isEmpty(conversations) && conversations.size() > 1) {
            pageTypes = new int[3];
            pageTypes[0] = 0;
            pageTypes[1] = 1;
            pageTypes[2] = 2;
        } else {
            pageTypes = new int[2];
            pageTypes[0] = 1;
            pageTypes[1] = 2;
        }

        Intent intent = getIntent();
        shareContent = (NavContent) intent.getSerializableExtra("sharecontent");
        // Without the extra, autoStartIm keeps its default of true.
        autoStartIm = intent.getBooleanExtra("autostartim", true);

        SharePagerAdapter mPagerAdapter = new SharePagerAdapter(getSupportFragmentManager());
        // A limit equal to the page count keeps every page resident while the user swipes between
        // tabs.
        viewPager.setOffscreenPageLimit(pageTypes.length);
        viewPager.setAdapter(mPagerAdapter);
        viewPager.setCurrentItem(0);
        tabStrip.setViewPager(viewPager);
        tabStrip.selectTab(0);
    }

    @Override
    public void onDestroy() {
        viewPager = null;
        tabStrip = null;

        shareContent = null;

        pageTypes = null;

        super.onDestroy();
    }

    private class SharePagerAdapter extends FragmentPagerAdapter {

        public SharePagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return pageTypes != null ? pageTypes.length : 0;
        }

        @Override
        public Fragment getItem(int position) {
            if (pageTypes != null) {
                // Positions are mapped through pageTypes, so the same position can mean a
                // different page type depending on which array initData chose. Each type passes
                // its own number to newInstance.
                switch (pageTypes[position]) {
                    case 0:
                        return ShareToImFragment.newInstance(shareContent, 0, autoStartIm);
                    case 1:
                        return ShareToImFragment.newInstance(shareContent, 1, autoStartIm);
                    case 2:
                        return ShareToImFragment.newInstance(shareContent, 2, autoStartIm);
                }
            }
            return null;
        }


        @Override
        public CharSequence getPageTitle(int position) {
            if (pageTypes != null) {
                // Titles use the same position-to-type mapping as getItem, so each tab label
                // matches its page.
                switch (pageTypes[position]) {
                    case 0:
                        return getString(R.string.str_recent);
                    case 1:
                        return getString(R.string.str_subscribe_btn);
                    case 2:
                        return getString(R.string.im_main_page_group);
                }
            }
            return "";
        }
    }

    /**
     * These empty overrides keep the base class's transition code from running for this screen.
     */
    @Override
    protected void applyEnterTransition() {

    }

    @Override
    protected void applyExitTransition() {

    }

    @Override
    protected int getSystemBarType() {
        return 0;
    }
}
