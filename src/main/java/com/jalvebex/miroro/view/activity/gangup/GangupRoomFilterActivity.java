package com.jalvebex.miroro.view.activity.gangup;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.view.base.BaseActivity;
import com.jalvebex.miroro.view.fragment.gangup.GangupRoomFilterFragment;

/**
 * 搜索结果过滤
 *
 */
public class GangupRoomFilterActivity extends BaseActivity
{

    private GangupRoomFilterFragment filterFragment;

    @Override
    public void initLayout()
    {
        setContentView(R.layout.activity_gangup_room_filter);
    }

    @Override
    public void initData()
    {
        ((TextView)findViewById(R.id.tittle_name)).setText(R.string.gangup_all_room);

        // The fragment is created and added unless the manager has already restored one. The
        // layout set in initLayout must contain fragment_container, or the add has no parent to
        // go into.
        filterFragment = (GangupRoomFilterFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);

        if (filterFragment == null) {
            filterFragment = new GangupRoomFilterFragment();
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(R.id.fragment_container, filterFragment).commit();
        }
    }
}
