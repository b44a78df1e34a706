/*
 * Message home screen hosting a SystemMessageMainFragment, which is built from the intent's unread
 * badge data and starting tab. initFlags stores in compactMode whether the activity is immersive,
 * and initView and initData later read that field, so they see false if initFlags has not run yet.
 * Touch events and the back key are offered to the fragment's reply handling first, and they reach
 * the activity's default handling only when the fragment does not consume them.
 */
package com.jalvebex.miroro.view.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.data.HomeBadgeData;
import com.jalvebex.miroro.view.base.BaseActivity;
import com.jalvebex.miroro.view.fragment.systemmsg.SystemMessageMainFragment;

import tv.miroro.zues.widget.kpswitch.widget.KPSwitchRootRelativeLayout;
import tv.miroro.zues.widget.psts.PagerSlidingTabStrip;

/**
 * 消息主页
 */
public class SystemMessageActivity extends BaseActivity
{

    public PagerSlidingTabStrip tabStrip;
    private SystemMessageMainFragment mainFragment;
    private boolean compactMode;

    @Override
    public void initView()
    {
        setContentView(R.layout.activity_system_message_view);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.main_tabs);
        View backIcon = findViewById(R.id.back_icon);
        backIcon.setVisibility(View.VISIBLE);
        backIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });
        KPSwitchRootRelativeLayout kpRootView = (KPSwitchRootRelativeLayout) findViewById(R.id.rl_root);
        kpRootView.setIsTranslucentStatus(compactMode);
    }

    @Override
    public void initData()
    {
        Intent intent = getIntent();
        int currentItem = intent.getIntExtra("CurrentItem", 0);
        // CurrentItem falls back to tab 0 when absent, and the badge data is null when that extra
        // is missing.
        mainFragment = SystemMessageMainFragment.newInstance((HomeBadgeData) intent.getSerializableExtra("SystemMessageUnReadBean"), currentItem, compactMode);
        // Allowing state loss lets the commit go through even after state has been saved, though
        // the transaction may then be lost when the activity is restored.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_fragment, mainFragment).commitAllowingStateLoss();
    }

    @Override
    protected int initFlags()
    {
        // Returns 0, so the only effect of this method here is setting compactMode.
        compactMode = isImmersive() ? true : false;
        return 0;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        if (mainFragment != null && mainFragment.dispatchTouchToReply(event))
            return true;
        else
            return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK && mainFragment != null
                && mainFragment.dispatchKeyToReply(keyCode, event))
            return true;

        return super.onKeyDown(keyCode, event);
    }

    public void notifyFragment(int position, int show)
    {
        // Needs initData to have created the fragment first; before that mainFragment is null.
        mainFragment.setTabDotVisible(position, show);
    }

}
