/*
 * Shows a DynamicsListFragment for the topic id and title from the intent, under a fixed
 * hot-dynamics header. A join button opens the post screen with that title. The activity handles
 * the back and join clicks itself.
 */
package com.jalvebex.miroro.view.activity.topic;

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
 * 话题首页热门动态列表页
 *
 */
public class TopicHotDynamicsActivity extends BaseActivity implements View.OnClickListener
{
    private PhotoViewPager photoViewPager;
    /**
     * The title is kept from the intent so the join button can pass it to showPostDynamics. The
     * header does not use it.
     */
    private String title;
    @Override
    public void initView()
    {
        setContentView(R.layout.activity_dynamics_hot_list);
        findViewById(R.id.tv_join).setOnClickListener(this);
        photoViewPager=(PhotoViewPager)findViewById(R.id.expanded_image);
    }

    @Override
    public void initListeners()
    {
        //back
        findViewById(R.id.back_icon).setOnClickListener(this);
        TextView titleTv=(TextView)findViewById(R.id.tittle_name);
        // The header always shows the fixed hot-dynamics string, whatever title came in the
        // intent.
        titleTv.setText(R.string.discover_hot_dynamic);
    }

    @Override
    public void initData()
    {
        Intent intent=getIntent();
        String id=intent.getStringExtra("id");
        title=intent.getStringExtra("title");
        DynamicsListFragment fragment=DynamicsListFragment.newInstance(id, title);
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Any key is offered to the photo pager first, and true from handleBack consumes it.
        if(photoViewPager!=null && photoViewPager.handleBack())
        {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.back_icon://back
                finish();
                break;
            case R.id.tv_join:
                Navigator.showPostDynamics(context, null, null, title);
                break;
        }
    }
}
