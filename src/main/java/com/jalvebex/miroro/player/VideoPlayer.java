package com.jalvebex.miroro.player;

import android.content.pm.ActivityInfo;

import com.jalvebex.miroro.view.base.BaseActivity;

/**
 * 直播间、视频的播放界面：竖屏时嵌入式播放，横屏时全屏播放
 */
public class VideoPlayer extends BaseActivity {

    /** 横屏播放即为全屏 */
    public boolean isInFullScreen() {
        return getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
    }
}
