/*
 * Hosts a video tab fragment built from the intent's targetKey, title and dataInfo extras, with a
 * back button that finishes the activity. initView only sets the layout. initData creates and adds
 * the fragment, then finds the title view and wires the back button. setTitle therefore depends on
 * initData having run first.
 */
package com.jalvebex.miroro.view.activity;

import android.view.View;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.view.base.BaseActivity;
import com.jalvebex.miroro.view.fragment.VideoTabFragment;

public class GameZoneVideoListActivity extends BaseActivity implements View.OnClickListener {
    private String targetKey;
    private String title;
    private VideoTabFragment tabFragment;//tab的fragment

    private TextView titleView;

    @Override
    public void initView() {
        setContentView(R.layout.activity_video_list_filtered);

    }

    @Override
    public void initData() {
        // The extras may be null and go to the tab fragment unchanged.
        targetKey = getIntent().getStringExtra("targetKey");
        title = getIntent().getStringExtra("title");
        tabFragment = VideoTabFragment.newInstance(targetKey, title, getIntent().getStringExtra("dataInfo"));
        if (tabFragment != null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, tabFragment).commit();
        }
        // The title view is found after the fragment transaction is committed. The back listener
        // is set whether or not a fragment was added.
        titleView = (TextView) findViewById(R.id.tv_title);
        findViewById(R.id.back_icon).setOnClickListener(this);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    @Override
    public void onClick(View v) {
        // Only the back icon has this listener, so no other view ids reach this switch.
        switch (v.getId()) {
            case R.id.back_icon:
                finish();
                break;
        }
    }
}
