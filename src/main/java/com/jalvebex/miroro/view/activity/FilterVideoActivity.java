/*
 * Hosts a tab fragment for a filtered video list under a clickable title. When the intent's type
 * is 1 it also adds a live fragment in a top container. initView adds the tab fragment using the
 * current gameId and gameName fields, which start as empty strings. initData then decides on the
 * live fragment. Tapping the title notifies both fragments. A list item clicked while the live
 * fragment exists switches the title and the tab to that item's game.
 */
package com.jalvebex.miroro.view.activity;

import android.view.View;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.constants.GameTabItem;
import tv.miroro.zues.widget.adapterview.ListItemClickListener;
import com.jalvebex.miroro.view.base.BaseActivity;
import com.jalvebex.miroro.view.fragment.FilterVideoTabFragment;
import com.jalvebex.miroro.view.fragment.FilteredLiveFragment;

/**
 * 显示带 tab的筛选列表视频的界面
 */
public class FilterVideoActivity extends BaseActivity implements View.OnClickListener,ListItemClickListener<GameTabItem> {
    private String gameId = "";
    private String gameName = "";//游戏分类名字
    private FilterVideoTabFragment tabFragment;//tab的fragment
    private FilteredLiveFragment liveFragment;
    private TextView titleView;

    @Override
    public void initView() {
        setContentView(R.layout.activity_live_list_filtered);
        titleView = (TextView) findViewById(R.id.tv_title);
        tabFragment = FilterVideoTabFragment.newInstance(gameId, gameName);
        if (tabFragment != null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, tabFragment).commit();
        }
        titleView.setOnClickListener(this);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    @Override
    public void initData() {
        // A missing type reads as -1 and adds nothing. The null check stops a repeated call from
        // adding a second live fragment.
        switch (getIntent().getIntExtra("type", -1)) {
            case 1:
                if (liveFragment == null) {
                    liveFragment = new FilteredLiveFragment();
                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.top_fragment_container, liveFragment).commit();

                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(View view, GameTabItem item) {
        // Item clicks take effect only when the live fragment was added, that is, type 1. They
        // hide its panel first, even when the game does not change.
        if (liveFragment != null) {
            liveFragment.hidePanel();
            // Clicking the game already shown only hides the panel. Because gameId starts empty,
            // the first item with a non-empty targetKey always switches.
            if (gameId != null && !gameId.equals(item.targetKey)) {
                gameId = item.targetKey;
                gameName = item.name;
                titleView.setText(gameName);
                tabFragment.updateTab(item);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title:
                if (tabFragment != null) {
                    tabFragment.onTitleClick();
                }
                if (liveFragment != null) {
                    liveFragment.togglePanel();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The references are dropped only after super.onDestroy has run.
        tabFragment = null;
        liveFragment = null;
        titleView=null;
    }
}
