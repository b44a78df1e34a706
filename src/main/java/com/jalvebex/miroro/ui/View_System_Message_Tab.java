package com.jalvebex.miroro.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvebex.miroro.MiroRoTVApp;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.constants.SystemMessageUnReadBean;
import com.jalvebex.miroro.utils.KasLog;
import com.jalvebex.miroro.utils.KasUtil;
import tv.miroro.zues.widget.psts.Margins;
import tv.miroro.zues.widget.psts.PagerSlidingTabStrip;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;

@EFragment
public class View_System_Message_Tab extends Fragment implements ViewPager.OnPageChangeListener {

    @FragmentArg
    public SystemMessageUnReadBean messageBean;

    //UI
    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;

    //Fragment
    private View_Reply_Message replyFragment;
    private View_System_Message messageFragment;
    private SystemMessageTabAdapter pagerAdapter;
    private int currentPage = 0;

    //Data
    private Context context;

    //root View
    private View rootView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    public void refreshCurrentPage() {
        switch (currentPage) {
            case 0:
                if (replyFragment != null) {
                    replyFragment.refresh();
                }
                break;
            case 1:
                if (messageFragment != null) {
                    messageFragment.refresh();
                }
                break;
            default:
                break;
        }
    }

    public void updateBadge(int position, int dotCount) {
        if (dotCount > 0) {
            tabStrip.showDot(position);
        } else {
            tabStrip.hideDot(position);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.view_system_message_tab, null);
        return rootView;
    }

    @AfterViews
    public void afterViews() {
        if (MiroRoTVApp.mbInited) {
            if (context == null) {
                return;
            }
            if (((Activity) context).isFinishing()) {
                return;
            }
            initViews(rootView);
        }
    }

    public void initViews(View rootView) {
        KasLog.debug("View_System_Message_Tab", "init() <-----");
        tabStrip = ((Activity_System_Message) context).tabStrip;

        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        if (pagerAdapter == null) {
            pagerAdapter = new SystemMessageTabAdapter(getFragmentManager());
        }
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(2);
        tabStrip.setViewPager(viewPager);
        tabStrip.setOnPageChangeListener(this);
        viewPager.setCurrentItem(0);
        tabStrip.selectTab(0);
        if (messageBean != null) {
            String replyCount = messageBean.replyUnreadCount;
            String messageCount = messageBean.systemUnreadCount;
            if (!TextUtils.isEmpty(replyCount)) {
                updateBadge(0, KasUtil.parseInt(replyCount));
            }
            if (!TextUtils.isEmpty(messageCount)) {
                updateBadge(1, KasUtil.parseInt(messageCount));
            }
        } else {
            updateBadge(0, 0);
            updateBadge(1, 0);
        }
    }

    //Pager Adapter
    class SystemMessageTabAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.IconTabProvider, PagerSlidingTabStrip.LayoutProvider {

        public SystemMessageTabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            Fragment fragment = null;
            switch (i) {
                case 0:
                    if (replyFragment == null) {
                        replyFragment = View_Reply_Message_.builder().build();
                    }
                    fragment = replyFragment;
                    break;
                case 1:
                    if (messageFragment == null) {
                        messageFragment = View_System_Message_.builder().build();
                    }
                    fragment = messageFragment;
                    break;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = "";
            switch (position) {
                case 0:
                    title = getString(R.string.rep_message_title);
                    break;
                case 1:
                    title = getString(R.string.sys_message_title);
                    break;
            }
            return title;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public int getTabIconRes(int position) {
            return 0;
        }

        @Override
        public int getTabIconSelectedRes(int position) {
            return 0;
        }

        @Override
        public String getTabLabel(int position) {
            String title = "";
            switch (position) {
                case 0:
                    title = getString(R.string.rep_message_title);
                    break;
                case 1:
                    title = getString(R.string.sys_message_title);
                    break;
            }
            return title;
        }

        @Override
        public int getDotSize(int position) {
            return position == 0 ? 11 : 9;
        }

        @Override
        public Margins getDotMargins(int position) {
            int defaultMargin = context.getResources().getDimensionPixelSize(R.dimen.psts_dot_m_right);
            return position == 0 ? new Margins(0, defaultMargin, (int) (defaultMargin * 0.5), 0) : new Margins((int) (defaultMargin * 7.5), defaultMargin, 0, 0);
        }

        @Override
        public float getTabAlpha(int position) {
            return 0;
        }

        @Override
        public int[] getBadgeSizes(int position) {
            return position == 0 ? new int[]{11} : new int[]{9};
        }

        @Override
        public Margins getBadgeMargins(int position) {
            int defaultMargin = context.getResources().getDimensionPixelSize(R.dimen.psts_dot_m_right);
            return position == 0 ? new Margins(0, 0, (int) (defaultMargin * 1.8), 0) : new Margins((int) (defaultMargin * 1.8), 0, 0, 0);
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int i) {
        currentPage = i;
        refreshCurrentPage();
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

}
