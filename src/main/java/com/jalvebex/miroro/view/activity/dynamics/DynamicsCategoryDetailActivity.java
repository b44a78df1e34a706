/*
 * Hosts a category detail fragment built from the launching intent's "categoryId" and
 * "categoryName" extras, under a layout that also holds a full-screen photo pager.
 */
package com.jalvebex.miroro.view.activity.dynamics;

import android.content.Intent;
import android.view.KeyEvent;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.view.base.BaseActivity;
import com.jalvebex.miroro.view.fragment.dynamics.DynamicsCategoryDetailFragment;

import com.jalvebex.miroro.widget.photoview.PhotoViewPager;

/**
 * 贴吧
 */
public class DynamicsCategoryDetailActivity extends BaseActivity
{
    private PhotoViewPager expandedImagePager;
    @Override
    public void initView()
    {
        setContentView(R.layout.activity_single_fragment_without_title_with_photo);

        expandedImagePager= (PhotoViewPager) findViewById(R.id.expanded_image);
    }

    @Override
    public void initData()
    {
        Intent intent= getIntent();
        DynamicsCategoryDetailFragment fragment= DynamicsCategoryDetailFragment.newInstance(intent.getStringExtra("categoryId"), intent.getStringExtra("categoryName"));
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The photo pager gets the back key first. When it reports that it handled back, returning
        // true consumes the key and the activity stays open. Otherwise the default key handling
        // runs.
        if (expandedImagePager != null && expandedImagePager.handleBack()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
