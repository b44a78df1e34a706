/*
 * Hosts a TopicDetailFragment for the topic id and title taken from the intent. The fragment stays
 * hidden behind a loading empty view until the ContentStateView callbacks report the outcome.
 * showContent reveals the fragment container, showError maps an error code to an empty-view state,
 * and the reload button asks the fragment to refresh. Key presses go to the photo pager first, so
 * it can consume them.
 */
package com.jalvebex.miroro.view.activity.topic;

import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.view.base.ContentStateView;
import com.jalvebex.miroro.view.base.BaseActivity;
import com.jalvebex.miroro.view.base.ErrorMessages;
import com.jalvebex.miroro.view.fragment.topic.TopicDetailFragment;
import com.jalvebex.miroro.widget.EmptyLoadingView;

import tv.miroro.zues.utils.systemBar.StatusBarUtils;
import com.jalvebex.miroro.widget.photoview.PhotoViewPager;

/**
 * 话题详情页
 *
 */
public class TopicDetailActivity extends BaseActivity implements ContentStateView
{
    private PhotoViewPager photoViewPager;
    private FrameLayout fragmentContainer;
    private EmptyLoadingView emptyView;
    private TopicDetailFragment detailFragment;
    @Override
    public void initView()
    {
        setContentView(R.layout.activity_topic_detail);
        photoViewPager=(PhotoViewPager)findViewById(R.id.expanded_image);
        fragmentContainer=(FrameLayout)findViewById(R.id.fragment_container);
        emptyView=(EmptyLoadingView)findViewById(R.id.empty_view);
        // On KitKat and later the title bar is stretched to cover the status bar. Example: a
        // status bar of 24 and a title bar of 48 give title_view a height of 72, and the inner
        // content gets a top margin of 24 so it sits below the status bar.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT)
        {//重设值沉浸效果
            int statusBarHeight=StatusBarUtils.getStatusBarHeight(context);
            int titleBarHeight=StatusBarUtils.getTitleBarHeight(context);
            findViewById(R.id.title_view).getLayoutParams().height=statusBarHeight + titleBarHeight;
            ViewGroup.MarginLayoutParams lp=(ViewGroup.MarginLayoutParams)findViewById(R.id.title_view_content).getLayoutParams();
            lp.setMargins(0, statusBarHeight, 0, 0);
        }
    }

    @Override
    public void initListeners()
    {
        //back
        findViewById(R.id.back_icon).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        emptyView.setReloadListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // detailFragment stays null until initData creates it, so a reload tap before then
                // is ignored.
                if(detailFragment!=null)
                {
                    detailFragment.refreshData();
                }
            }
        });
    }

    @Override
    public void initData()
    {
        String id=getIntent().getStringExtra("id");
        String title=getIntent().getStringExtra("title");
        TextView titleTv=(TextView)findViewById(R.id.tittle_name);
        titleTv.setText(title);

        // The container starts hidden behind empty-view state 1, and only showContent makes it
        // visible.
        fragmentContainer.setVisibility(View.INVISIBLE);
        emptyView.showView(1);

        detailFragment=TopicDetailFragment.newInstance(id, title);
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, detailFragment).commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Every key, not only back, is offered to the photo pager first. If handleBack returns
        // true, the event is consumed.
        if(photoViewPager!=null && photoViewPager.handleBack())
        {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected int getStatusBarStyle()
    {
        StatusBarUtils.getStatusBarHeight(this);
        return 1;
    }

    @Override
    public void showContent()
    {
        emptyView.showView(2);
        fragmentContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void showError(int errorCode)
    {
        // The container stays invisible here. ErrorMessages converts the code into an empty-view
        // state.
        emptyView.showView(ErrorMessages.getLoadState(errorCode));
    }
}
