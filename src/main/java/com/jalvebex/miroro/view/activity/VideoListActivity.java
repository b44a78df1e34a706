package com.jalvebex.miroro.view.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.view.base.BaseActivity;
import com.jalvebex.miroro.view.fragment.VideoTabFragment;

/**
 * 视频列表: the videos of one tag (Navigator.openVideoList, LoginHelper item type 2).
 * Extras: targetKey, title and the optional dataInfo filter.
 */
public class VideoListActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleView;

    @Override
    public void initView() {
        setContentView(R.layout.activity_video_list_filtered);
        titleView = (TextView) findViewById(R.id.tv_title);
        findViewById(R.id.back_icon).setOnClickListener(this);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        setTitleText(title);
        VideoTabFragment fragment = VideoTabFragment.newInstance(intent.getStringExtra("targetKey"), title, intent.getStringExtra("dataInfo"));
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
    }

    public void setTitleText(String text) {
        titleView.setText(text);
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
