package com.jalvebex.miroro.view.activity.dynamics;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.view.base.BaseActivity;
import com.jalvebex.miroro.view.fragment.dynamics.DynamicsCategoryListFragment;

/**
 * 分类列表: the dynamics categories (Navigator.openDynamicsCategoryList). The "type" extra goes to
 * DynamicsCategoryListFragment: 1 opens a category's detail page.
 */
public class DynamicsCategoryListActivity extends BaseActivity {

    @Override
    public void initView() {
        setContentView(R.layout.activity_single_fragment_without_title); // the fragment brings its own title bar
    }

    @Override
    public void initData() {
        DynamicsCategoryListFragment fragment = DynamicsCategoryListFragment.newInstance(getIntent().getIntExtra("type", 1), getIntent().getStringExtra("targetActivity"));
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
    }
}
