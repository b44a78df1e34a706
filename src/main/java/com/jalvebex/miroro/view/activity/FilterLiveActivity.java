/*
 * Live-list screen with a category filter: initView places a VideoTabFragment with an empty
 * category, and initData adds a FilterLiveFragment above it only when the intent's type extra is
 * 1. Tapping the title forwards the click to both fragments. Picks made in the filter come back
 * through onItemClick, which hides the filter and, when the category changed, updates the title
 * and the video tabs.
 */
package com.jalvebex.miroro.view.activity;

import android.view.View;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.data.Group;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.view.base.BaseActivity;
import com.jalvebex.miroro.view.fragment.VideoTabFragment;
import com.jalvebex.miroro.view.fragment.home.filter.FilterLiveFragment;
import com.jalvebex.miroro.view.adapter.OnItemClickListener;

/**
 * 直播   筛选页面
 *
 */
public class FilterLiveActivity extends BaseActivity implements View.OnClickListener, OnItemClickListener<Group>
{
    private VideoTabFragment videoTabFragment;
    private FilterLiveFragment filterLiveFragment;
    private TextView titleView;
    /**
     * Both start as empty strings, so the first picked group with a non-empty targetKey counts as
     * a change.
     */
    private String categoryId = "";
    private String categoryName = "";

    @Override
    public void initView()
    {
        setContentView(R.layout.activity_live_list_filtered);
        titleView = (TextView) findViewById(R.id.tv_title);
        // The tab fragment receives a from-view JSON string built from the _fromView key and its
        // value.
        String mFromView = LoginHelper.buildJsonString(new Object[]{"_fromView", "37"});
        videoTabFragment = VideoTabFragment.newInstance(categoryId, categoryName, mFromView);
        if (videoTabFragment != null)
        {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, videoTabFragment).commit();
        }
        titleView.setOnClickListener(this);
    }

    public void setTitleText(String text)
    {
        titleView.setText(text);
    }

    @Override
    public void initData()
    {
        int type = getIntent().getIntExtra("type", -1);
        switch (type)
        {
            case 1:
                // The null check stops a second call from adding another filter fragment; any
                // other type, including the default -1, adds none.
                if (filterLiveFragment == null)
                {
                    filterLiveFragment = new FilterLiveFragment();
                    getSupportFragmentManager().beginTransaction().add(R.id.top_fragment_container, filterLiveFragment).commit();
                }
                break;
        }
    }

    @Override
    public void onItemClick(View view, Group item)
    {
        // Picks are handled only when the filter fragment exists, which is only the case for type
        // 1.
        if (filterLiveFragment != null)
        {
            filterLiveFragment.hideFragment();
            // Picking the category that is already shown only closes the filter and does not
            // reload the tabs.
            if (categoryId != null && !categoryId.equals(item.targetKey))
            {
                categoryId = item.targetKey;
                categoryName = item.name;
                titleView.setText(categoryName);
                videoTabFragment.updateCategory(item);

            }
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.tv_title:
                if (videoTabFragment != null)
                {
                    videoTabFragment.onTitleClicked();
                }
                if (filterLiveFragment != null)
                {
                    filterLiveFragment.toggleFilter();
                }
                break;
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        videoTabFragment = null;
        filterLiveFragment = null;
        titleView = null;
    }

    /** Whether a full-screen player covers the lists; this page holds none. */
    public boolean hasVideoListPlayFullFragment() {
        return false;
    }
}
