package com.jalvebex.miroro.view.activity;

import android.view.KeyEvent;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.toolkit.ActivityCallback;
import com.jalvebex.miroro.view.base.BaseActivity;
import com.jalvebex.miroro.view.base.BaseFragment;
import com.jalvebex.miroro.view.fragment.dynamics.DynamicsCategoryListFragment;
import com.jalvebex.miroro.view.fragment.follow.FollowMainFragment;
import com.jalvebex.miroro.view.fragment.nearby.NearByUserFragment;
import com.jalvebex.miroro.view.fragment.nearby.NearbyMainFragment;
import com.jalvebex.miroro.widget.photoview.PhotoViewPager;
import com.jalvebex.miroro.widget.timeline.PhotoGallery;

public class SingleFragmentActivity extends BaseActivity implements ActivityCallback {
    /**
     * Taken from the layout and checked for null in onKeyDown.
     */
    private PhotoViewPager photoPager;//图片展示

    @Override
    public void initView() {
        setContentView(R.layout.activity_single_fragment_without_title);
        photoPager = (PhotoViewPager) findViewById(R.id.expanded_image);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consume = false;
        // Any key, not only back, closes a showing gallery that uses SamplePagerAdapter and is
        // consumed. Otherwise the key goes to the default handling.
        if ((photoPager != null) && (photoPager.isShown()) && (photoPager.getAdapter() != null) && (photoPager.getAdapter() instanceof PhotoGallery.SamplePagerAdapter)) {//如果图片正在展示,退出展示
            ((PhotoGallery.SamplePagerAdapter) photoPager.getAdapter()).getCurrentView().firePhotoClick();
            consume = true;
        } else {
            consume = super.onKeyDown(keyCode, event);
        }
        return consume;
    }

    @Override
    public void initData() {
        // A missing or unknown type leaves the fragment container empty.
        int type = getIntent().getIntExtra("type", -1);
        BaseFragment fragment = null;
        switch (type) {
            case 1://关注
                fragment = new FollowMainFragment();
                break;
            case 2://动态类别
                fragment = DynamicsCategoryListFragment.newInstance(1, null); // its arguments, as its other host gives them
                break;
            case 3://附近的人: a page with its own title bar, as the follow page
                fragment = new NearByUserFragment();
                break;
            case 4://附近和最热: the nearby page, with its own title bar too
                fragment = new NearbyMainFragment();
                break;
            default:
                break;
        }
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
    }

    /* The hosted follow page reports here as it does to the main screen; this page has no tip overlay. */
    @Override
    public void onDataReady() {
    }

    @Override
    public void onDataFailed() {
    }

    @Override
    public void showNotifyTip(String tag) {
    }
}
