package com.jalvebex.miroro.view.activity.dynamics;

import android.view.View;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.view.base.BaseActivity;
import com.jalvebex.miroro.view.fragment.dynamics.DynamicsCategoryListFragment;

/**
 * 分类列表: the dynamics categories (Navigator.openDynamicsCategoryList). The "type" extra goes to
 * DynamicsCategoryListFragment: 1 opens a category's detail page.
 */
public class DynamicsCategoryListActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void initView() {
        setContentView(R.layout.activity_video_list_filtered);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.str_category);
        findViewById(R.id.back_icon).setOnClickListener(this);
    }

    @Override
    public void initData() {
        DynamicsCategoryListFragment fragment = DynamicsCategoryListFragment.newInstance(getIntent().getIntExtra("type", 1), getIntent().getStringExtra("targetActivity"));
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
