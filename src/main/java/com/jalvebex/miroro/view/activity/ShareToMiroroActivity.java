/*
 * Shows a dialog-sized window where a share payload, read from the "sharecontent" extra, is sent
 * to IM contacts through tabbed pages in a ViewPager. The page list comes from the current
 * conversation count: the recent-contacts tab is added only when there is more than one
 * conversation. Each page is a ShareToImContactFragment built with the same share body and
 * autoStartIm flag, differing only in its page-type code.
 */
package com.jalvebex.miroro.view.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.view.WindowManager;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.im.bean.KasImConversation;
import com.jalvebex.miroro.im.bean.messagebody.ShareMessageBody;
import com.jalvebex.miroro.im.controller.ChatSessionManager;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.view.base.BaseActivity;
import com.jalvebex.miroro.view.fragment.ShareToImContactFragment;
import com.jalvebex.miroro.widget.psts.PagerSlidingTabStrip;

import java.util.List;

/**
 * 分享到ChuShou
 */
public class ShareToMiroroActivity extends BaseActivity {
    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    // 分享数据
    private ShareMessageBody shareContent;
    /**
     * Stays true unless the "autostartim" extra sets it otherwise.
     */
    private boolean autoStartIm = true;

    /**
     * Maps pager position to page-type code (0 recent, 1 follow, 2 group). Both getItem and
     * getPageTitle index through it.
     */
    private int[] pageTypes;

    @Override
    public void initView() {
        setContentView(R.layout.im_dialog_share_to_miroro);

        Window w = getWindow();
        WindowManager.LayoutParams wl = w.getAttributes();
        // Wrap-content sizing lets the layout, not the full screen, set the window size.
        wl.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        w.setAttributes(wl);

        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.share_miroro_tabs);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
    }

    @Override
    public void initData() {
        List<KasImConversation> conversationList = ChatSessionManager.getInstance().getConversationList();
        // A null, empty or one-item list gives [1, 2], so position 0 is the follow tab. With three
        // conversations it gives [0, 1, 2], and position 0 is recent contacts.
        if (KasUtil.isEmpty(conversationList) || conversationList.size() <= 1) {
            pageTypes = new int[]{1, 2};
        }else {
            pageTypes = new int[]{0, 1, 2};
        }

        Intent intent = getIntent();
        shareContent = (ShareMessageBody) intent.getSerializableExtra("sharecontent");
        autoStartIm = intent.getBooleanExtra("autostartim", true);
        Adapter adapter = new Adapter(getSupportFragmentManager());
        // A limit equal to the page count keeps every page's fragment alive while swiping.
        viewPager.setOffscreenPageLimit(pageTypes.length);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        tabStrip.a(viewPager);
        tabStrip.e(0);
    }

    private class Adapter extends FragmentPagerAdapter {

        public Adapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Stays null only for a code outside 0 to 2, which pageTypes never contains.
            Fragment fragment = null;
            switch (pageTypes[position]) {
                case 0://最近联系人
                    fragment = ShareToImContactFragment.newInstance(shareContent, 0, autoStartIm);
                    break;
                case 1://关注
                    fragment = ShareToImContactFragment.newInstance(shareContent, 1, autoStartIm);
                    break;
                case 2://群组
                    fragment = ShareToImContactFragment.newInstance(shareContent, 2, autoStartIm);
                    break;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return pageTypes.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Empty unless the page type matches one of the three codes.
            String name = "";
            switch (pageTypes[position]) {
                case 0://最近联系人
                    name = getString(R.string.str_recent);
                    break;
                case 1://关注
                    name = getString(R.string.str_subscribe_btn);
                    break;
                case 2://群组
                        name = getString(R.string.im_main_page_group);
                    break;
            }
            return name;
        }
    }

}
