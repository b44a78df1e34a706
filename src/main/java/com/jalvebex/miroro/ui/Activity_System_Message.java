package com.jalvebex.miroro.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.constants.SystemMessageUnReadBean;
import com.jalvebex.miroro.utils.KasLog;
import tv.miroro.zues.widget.psts.PagerSlidingTabStrip;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

@EActivity
public class Activity_System_Message extends Activity_Base {

    @Extra
    public SystemMessageUnReadBean unReadBean;

    private View_System_Message_Tab tabFragment;
    /**
     * This value is public and mutable. Any change applies to every caller comparing against it.
     */
    public static int messageCode = 888;

    public PagerSlidingTabStrip tabStrip;


    @AfterViews
    void initViews() {
        // If the app is not initialised, no title bar is set up and tabFragment stays null.
        if (ensureAppInited()){
            showTitleBar();
            addTabFragment();
        }
    }

    public void forwardPageResult(int tabId, int unReadNum) {
        // Call this only after addTabFragment has run and before onDestroy. Otherwise tabFragment
        // is null.
        tabFragment.updateBadge(tabId, unReadNum);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        KasLog.debug(tag, "onCreate <-----");
        super.onCreate(savedInstanceState);
        activity = this;
        KasLog.debug(tag, "onCreate ----->");
    }

    protected void showTitleBar(){
        initTitleBar(true);
    }

    protected void initTitleBar(boolean showBack) {
        tabStrip = (PagerSlidingTabStrip) this.findViewById(R.id.main_tabs);
        // The layout must contain back_icon, because it is used without a null check.
        View backView = findViewById(R.id.back_icon);
        if (showBack) {
            backView.setVisibility(View.VISIBLE);
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }

            });
        } else {
            backView.setVisibility(View.GONE);
        }
    }

    protected void addTabFragment(){
        FragmentManager fManager = getSupportFragmentManager();
        FragmentTransaction ft = fManager.beginTransaction();
        // unReadBean is already loaded from the extras before onCreate, so the fragment gets the
        // launch value.
        tabFragment = View_System_Message_Tab_.builder().withUnReadBean(unReadBean).build();
        ft.add(R.id.fl_fragment, tabFragment);
        // The commit is allowed after state is saved. In that case the added fragment may be
        // missing after a restore.
        ft.commitAllowingStateLoss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The current page refreshes for any returning result, whatever the request or result
        // code.
        tabFragment.refreshCurrentPage();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unReadBean=null;
        tabFragment=null;
        tabStrip = null;
    }
}
