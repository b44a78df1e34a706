/*
 * Shows the post list for one category under a fixed title, plus a header button that opens a
 * graphic post composer for that same category. initData reads the category id and name from
 * intent extras and keeps them in fields so onClick can hand them to Navigator later. A photo
 * pager in the layout gets the first chance at the back key.
 */
package com.jalvebex.miroro.view.activity.dynamics;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.view.base.BaseActivity;
import com.jalvebex.miroro.view.fragment.dynamics.DynamicsListFragment;

import com.jalvebex.miroro.widget.photoview.PhotoViewPager;

/**
 * 贴吧热门帖子
 */
public class DynamicsCategoryHotListActivity extends BaseActivity implements View.OnClickListener
{
    private PhotoViewPager expandedImagePager;
    private String categoryId;
    private String categoryName;

    @Override
    public void initView()
    {
        setContentView(R.layout.activity_dynamics_hot_list);
        TextView tv_join= (TextView) findViewById(R.id.tv_join);
        tv_join.setText(R.string.post_dynamics);
        tv_join.setOnClickListener(this);
        expandedImagePager= (PhotoViewPager) findViewById(R.id.expanded_image);
    }

    @Override
    public void initTitle()
    {
        findViewById(R.id.back_icon).setOnClickListener(this);
        ((TextView) findViewById(R.id.tittle_name)).setText(R.string.discover_hot_dynamic);
    }

    @Override
    public void initData()
    {
        Intent intent= getIntent();
        // Kept as fields rather than locals because onClick reuses both. Either may be null when
        // its extra is absent, and it is passed on unchanged.
        categoryId= intent.getStringExtra("categoryId");
        categoryName= intent.getStringExtra("categoryName");
        DynamicsListFragment fragment= DynamicsListFragment.newInstance(categoryId);
        // The fragment is added only when newInstance returns one; otherwise the container stays
        // empty.
        if(fragment != null)
        {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.back_icon:
                finish();
                break;
            case R.id.tv_join:
                // The first argument is null, so only the category id and name taken from the
                // intent are carried into the composer.
                Navigator.openGraphicDynamic(context, null, categoryId, categoryName);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if(expandedImagePager != null && expandedImagePager.handleBack())
        {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
