/*
 * Shows a small dialog-style window with a tabbed pager of IMShareFragment pages that receive the
 * share content from the launching intent. A recent-chats page is added before the contacts page
 * only when ChatSessionManager has visible leaves; with a single page the tab strip is hidden. The
 * adapter maps pager positions to page types through pageTypes.
 */
package tv.miroro.athena.ui.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import tv.miroro.athena.ChatSessionManager;
import tv.miroro.athena.R;
import tv.miroro.athena.model.IMShareContent;
import tv.miroro.athena.ui.base.IMBaseActivity;
import tv.miroro.athena.ui.fragment.IMShareFragment;
import tv.miroro.zues.utils.Utils;
import tv.miroro.zues.widget.psts.PagerSlidingTabStrip;

public class IMShareActivity extends IMBaseActivity {

    private ViewPager viewPager;

    private PagerSlidingTabStrip tabStrip;

    /**
     * Page type constants, passed to IMShareFragment.newInstance and used as pageTypes entries.
     */
    public static final int PAGE_RECENT = 0;
    public static final int PAGE_CONTACT = 1;

    /**
     * Maps pager position to page type; set in initData.
     */
    private int[] pageTypes;

    private IMShareContent shareContent;

    protected int setStatusBar() {
        return 0;
    }

    @Override
    public void initView() {
        setContentView(R.layout.im_dialog_share_to_miroro);

        // Wrap-content window that closes when the user touches outside it.
        setFinishOnTouchOutside(true);
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.share_miroro_tabs);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
    }

    @Override
    public void initData() {
        // Example: no visible leaves gives [PAGE_CONTACT] and a hidden tab strip; otherwise
        // [PAGE_RECENT, PAGE_CONTACT].
        if (Utils.isEmpty(ChatSessionManager.getInstance().getVisibleLeaves())) {
            pageTypes = new int[1];
            pageTypes[0] = PAGE_CONTACT;
        } else {
            pageTypes = new int[2];
            pageTypes[0] = PAGE_RECENT;
            pageTypes[1] = PAGE_CONTACT;
        }

        // Read before the adapter is created so every page is built with the content.
        shareContent = (IMShareContent) getIntent().getSerializableExtra("imShareContent");

        Adapter adapter = new Adapter(getSupportFragmentManager());
        // keep all pages alive
        viewPager.setOffscreenPageLimit(pageTypes.length);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        // The strip is bound after the adapter is set so it can read the page titles.
        tabStrip.setViewPager(viewPager);
        tabStrip.selectTab(0);

        if (pageTypes.length == 1) {
            tabStrip.setVisibility(View.GONE);
        } else {
            tabStrip.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void showFloatIcon() {

    }

    @Override
    protected void hideFloatIcon() {

    }

    private class Adapter extends FragmentPagerAdapter {

        private Adapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Reports zero pages until initData has filled pageTypes.
            return pageTypes != null ? pageTypes.length : 0;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns null for a type neither constant matches.
            if (pageTypes != null) {
                switch (pageTypes[position]) {
                    case PAGE_RECENT:
                        return IMShareFragment.newInstance(PAGE_RECENT, shareContent);
                    case PAGE_CONTACT:
                        return IMShareFragment.newInstance(PAGE_CONTACT, shareContent);
                    default:
                        break;
                }
            }
            return null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (pageTypes != null) {
                switch (pageTypes[position]) {
                    case PAGE_RECENT:
                        return getString(R.string.im_str_recent);
                    case PAGE_CONTACT:
                        // The contacts page is labelled with the subscribe string.
                        return getString(R.string.im_str_subscribe_btn);
                    default:
                        break;
                }
            }
            return "";
        }
    }
}
