package com.jalvebex.miroro.player;

import android.content.pm.ActivityInfo;

import com.jalvebex.miroro.view.base.BaseActivity;

import tv.miroro.zues.player.BasePlayer;
import tv.miroro.zues.player.PlayEngineManager;

/**
 * 直播间、视频的播放界面：竖屏时嵌入式播放，横屏时全屏播放
 */
public class VideoPlayer extends BaseActivity {

    /** 当前房间的数据 */
    protected PlayerState playerState = new PlayerState();

    public PlayerState getPlayerState() {
        return playerState;
    }

    /** 横屏播放即为全屏 */
    public boolean isInFullScreen() {
        return getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
    }

    /** 暂停正在播放的流 */
    public void pausePlayback() {
        BasePlayer player = PlayEngineManager.getInstance().getPlayer();
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }
}
