/*
 * Shows the image URLs from the "imgs" extra in a swipeable PhotoViewPager. It finishes at once
 * when MiroRoTVApp.mbInited is false or the list is null or empty.
 */
package com.jalvebex.miroro.view.activity;

import com.jalvebex.miroro.MiroRoTVApp;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.utils.KasLog;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.view.base.BaseActivity;
import com.jalvebex.miroro.widget.photoview.PhotoViewPager;

import java.util.ArrayList;

/**
 * 看图片
 */
public class ShowBigImageActivity extends BaseActivity {
    public PhotoViewPager photoViewPager;

    @Override
    public void initView() {
        // When not initialised, no layout is set and photoViewPager stays null, which makes
        // initData return.
        if (!MiroRoTVApp.mbInited) {
            finish();
        } else {
            setContentView(R.layout.activity_show_big_image);
            photoViewPager = (PhotoViewPager) findViewById(R.id.photo_viewpager);
        }
    }

    @Override
    public void initData() {
        if (photoViewPager == null) {
            return;
        }
        //获取图片列表
        ArrayList<String> mPhotoList = getIntent().getStringArrayListExtra("imgs");

        if (KasUtil.isEmpty(mPhotoList)) {
            KasLog.debug(tag, "mPhotoList is Empty, finish");
            finish();
            return;
        }

        // The pager is set up and given the URL list before its adapter is attached.
        photoViewPager.initView(ShowBigImageActivity.this);
        photoViewPager.setPhotoUrls(mPhotoList);
        PhotoViewPager.PhotoViewAdapter adapter = new PhotoViewPager.PhotoViewAdapter(ShowBigImageActivity.this, mPhotoList);
        photoViewPager.setAdapter(adapter);
    }
}
