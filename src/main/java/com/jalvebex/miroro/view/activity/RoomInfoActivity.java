/*
 * Shows one room or user list in a single fragment under a title bar, chosen by the intent's
 * "type" extra. initListener finds the title view and wires the back button. initData then writes
 * the title, so it relies on initListener having run first. Types 1 and 2 use the "roomid" extra
 * and types 3 and 4 use "uid". Any other type leaves the title unset and the container empty.
 */
package com.jalvebex.miroro.view.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.myhttp.MyHttpMgr;
import com.jalvebex.miroro.player.ui.View_Fans_;
import com.jalvebex.miroro.player.ui.View_Manage_;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.view.base.BaseActivity;
import com.jalvebex.miroro.ui.View_H5_;

/**
 * 管理员、贡献榜、关注列表、订阅列表
 */
public class RoomInfoActivity extends BaseActivity {
    private TextView titleView;

    @Override
    public void initView() {
        setContentView(R.layout.activity_single_fragment_with_title);

    }

    @Override
    public void initListener() {
        titleView = (TextView) findViewById(R.id.tittle_name);
        findViewById(R.id.back_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RoomInfoActivity.this.finish();
            }
        });
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        // A missing type defaults to 1. The roomid and uid extras may be null and are passed on
        // unchanged.
        int type = intent.getIntExtra("type", 1);
        String roomid = intent.getStringExtra("roomid");
        String uid = intent.getStringExtra("uid");
        Fragment fragment = null;
        if (type == 1) {//管理员
            titleView.setText(R.string.user_space_manager);
            fragment = View_Manage_.builder()
                    .roomId(roomid)
                    .build();
        } else if (type == 2) {//贡献榜
            titleView.setText(R.string.str_contribute_tittle);
            // Example: room 42 gives baseUrl + "m/room-billboard/42.htm", to which appendUrlParams
            // then adds its parameters. The page's own title is hidden because the activity shows
            // one.
            String url = KasUtil.appendUrlParams(MyHttpMgr.baseUrl + "m/room-billboard/" + roomid + ".htm");
            fragment = View_H5_.builder()
                    .url(url)
                    .titleVisible(false)
                    .build();
        } else if (type == 3) {//粉丝
            titleView.setText(R.string.follower_title);
            // Types 3 and 4 share View_Fans_ and differ only in the fans flag: true for type 3 and
            // false for type 4.
            fragment = View_Fans_.builder()
                    .uid(uid)
                    .fans(true)
                    .build();
        } else if (type == 4) {//订阅
            titleView.setText(R.string.str_subscribe_btn);
            fragment = View_Fans_.builder()
                    .uid(uid)
                    .fans(false)
                    .build();
        }
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
    }

}
