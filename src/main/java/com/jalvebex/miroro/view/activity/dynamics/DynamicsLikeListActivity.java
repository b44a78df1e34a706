/*
 * Picks one of two list fragments for a timeline post by the intent's "type" extra. Type 1, which
 * is also the default when the extra is absent, shows the like list, and type 2 shows the tip
 * list. The "timelineId" extra goes to whichever fragment is chosen.
 */
package com.jalvebex.miroro.view.activity.dynamics;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.view.base.BaseActivity;
import com.jalvebex.miroro.view.base.BaseFragment;
import com.jalvebex.miroro.view.fragment.dynamics.DynamicsLikeListFragment;
import com.jalvebex.miroro.view.fragment.dynamics.DynamicsTipListFragment;

/**
 * 赞 鸡蛋
 */
public class DynamicsLikeListActivity extends BaseActivity
{

    @Override
    public void initView()
    {
        setContentView(R.layout.activity_single_fragment_without_title);
    }

    @Override
    public void initData()
    {
        int type= getIntent().getIntExtra("type", 1);
        BaseFragment fragment= null;
        String timelineId= getIntent().getStringExtra("timelineId");
        if(type == 1)
        {
            fragment= DynamicsLikeListFragment.newInstance(timelineId);
        }else if(type == 2)
        {
            fragment= DynamicsTipListFragment.newInstance(timelineId);
        }
        // Any other type leaves fragment null, so nothing is added and the container stays empty.
        if(fragment != null)
        {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
    }
}
