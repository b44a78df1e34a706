package com.jalvebex.miroro.player;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvebex.miroro.R;

/**
 * 横屏全屏播放：只有播放区，没有标签页
 */
public class VideoPlayer_FullScreen extends VideoPlayer_EmbeddedScreen {

    /** 打开全屏的入口 */
    protected String viewType;
    /** 请求的屏幕方向，0 为随传感器横屏 */
    protected int orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.videoplayer_full_root_view, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        setOrientation(orientation);
    }

    /** 返回键先退出全屏，回到竖屏的直播间 */
    @Override
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ((VideoPlayer) context).switchScreen(0, null);
            return true;
        }
        return super.handleKeyEvent(keyCode, event);
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
        if (context != null) {
            ((VideoPlayer) context).setRequestedOrientation(orientation);
        }
    }
}
