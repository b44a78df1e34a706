/*
 * Shows the topic square: a TopicTabFragment for the intent's categoryId under a fixed title. The
 * right button is relabeled to post dynamics. Back finishes the activity, and the post button
 * opens the post screen.
 */
package com.jalvebex.miroro.view.activity.topic;

import android.view.View;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.view.base.BaseActivity;
import com.jalvebex.miroro.view.fragment.topic.TopicTabFragment;

/**
 * 话题广场
 *
 */
public class TopicListActivity extends BaseActivity implements View.OnClickListener
{
    @Override
    public void initView()
    {
        setContentView(R.layout.activity_topic_list_with_tab);
    }

    @Override
    public void initListeners()
    {
        TextView titleTv=(TextView)findViewById(R.id.tittle_name);
        titleTv.setText(R.string.topic_list_title);
        //back
        findViewById(R.id.back_icon).setOnClickListener(this);
        TextView rightTv=(TextView)findViewById(R.id.tv_join);
        rightTv.setOnClickListener(this);
        rightTv.setText(R.string.post_dynamics);
    }

    @Override
    public void initData()
    {
        // A missing categoryId extra is passed to the fragment as null.
        String categoryId=getIntent().getStringExtra("categoryId");
        TopicTabFragment fragment=TopicTabFragment.newInstance(categoryId);
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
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
                // All three extra arguments are null here, unlike the hot-dynamics list, which
                // passes its topic title.
                Navigator.showPostDynamics(context, null, null, null);
                break;
        }
    }
}
