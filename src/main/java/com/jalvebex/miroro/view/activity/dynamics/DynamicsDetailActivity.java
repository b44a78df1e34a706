/*
 * Shows the detail screen for one timeline entry by adding a DynamicsDetailFragment, built from
 * intent extras, to the fragment container. Touches and key presses go to the fragment first, and
 * keys go to the photo pager before that. translucentStatus is written only by setStatusBar and
 * read by initView and initData, so those two see its real value only if setStatusBar runs first.
 */
package com.jalvebex.miroro.view.activity.dynamics;

import android.content.Intent;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.view.base.BaseActivity;
import com.jalvebex.miroro.view.fragment.dynamics.DynamicsDetailFragment;
import com.jalvebex.miroro.widget.photoview.DynamicPhotoViewPager;

import tv.miroro.zues.widget.kpswitch.widget.KPSwitchRootRelativeLayout;

public class DynamicsDetailActivity extends BaseActivity {
    private DynamicPhotoViewPager photoViewPager;
    private DynamicsDetailFragment detailFragment;
    private boolean translucentStatus; //是否使用透明的状态栏
    @Override
    public void initView() {
        setContentView(R.layout.activity_dynamics_detail);
        photoViewPager = (DynamicPhotoViewPager) findViewById(R.id.expanded_image);
        KPSwitchRootRelativeLayout rlRoot = (KPSwitchRootRelativeLayout) findViewById(R.id.rl_root);
        rlRoot.setIsTranslucentStatus(translucentStatus);
    }

    @Override
    public void initData() {
        // Returns early once the fragment exists, so a repeated call never adds a second fragment.
        if(detailFragment != null){
            return;
        }
        Intent intent = getIntent();
        boolean showKeyboard = intent.getBooleanExtra("showKeyboard",false);
        // Both string extras are null when absent, and showKeyboard defaults to false.
        detailFragment =	DynamicsDetailFragment.newInstance(intent.getStringExtra("timelineid"),intent.getStringExtra("dataInfo"),showKeyboard,translucentStatus);
        FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
        tx.add(R.id.fragment_container,detailFragment)
                .commit();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The fragment sees every touch first, and returning true keeps that event away from the
        // activity's own views.
        if(detailFragment!=null&&detailFragment.onInterceptTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The pager is asked for every key code, not only Back; because of short-circuiting, the
        // fragment is asked only when the pager does not consume the key.
        if((photoViewPager != null&&this.photoViewPager.dispatchBackPressed())||(detailFragment!=null&&detailFragment.onKeyDown(keyCode,event))){
            return true;
        }else{
            return super.onKeyDown(keyCode,event);
        }
    }

    @Override
    public void onDestroy() {
        // With the reference cleared, the touch and key routing above skips the fragment during
        // teardown.
        detailFragment = null;
        super.onDestroy();
    }

    @Override
    protected int setStatusBar() {
        translucentStatus = setStatusBarFeedBack();
        return 0;
    }
}
