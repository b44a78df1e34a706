package com.jalvebex.miroro.player;

import android.content.pm.ActivityInfo;
import android.support.v4.app.Fragment;

import com.jalvebex.miroro.view.base.BaseActivity;
import com.jalvebex.miroro.view.fragment.im.IMEntranceFragment;

import tv.miroro.zues.player.BasePlayer;
import tv.miroro.zues.player.PlayEngineManager;
import tv.miroro.zues.widget.kpswitch.util.KeyboardUtil;

/**
 * 直播间、视频的播放界面：竖屏时嵌入式播放，横屏时全屏播放
 */
public class VideoPlayer extends BaseActivity {

    /** 当前房间的数据 */
    protected PlayerState playerState = new PlayerState();

    /** Whether the chat keyboard is up over the player. */
    protected boolean keyboardVisible = false;
    /** Whether the player controls show. */
    protected boolean controlsVisible = true;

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

    /** Closes the IM panel shown over the room. */
    public void closeImEntrance() {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof IMEntranceFragment) {
                getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
        }
    }

    public void setKeyboardVisible(boolean visible) {
        keyboardVisible = visible;
        if (!visible) {
            KeyboardUtil.hideKeyboard(this);
        }
    }

    public void showControls(boolean show) {
        controlsVisible = show;
    }

    /** The chat panel is gone: its keyboard with it, and the controls come back. */
    public void onChatPanelDestroyed() {
        keyboardVisible = false;
        showControls(true);
    }

    /** The room's play state (its source page and what the room screens share). */
    protected PlayInfo playInfo = new PlayInfo();

    public PlayInfo getPlayInfo() {
        return playInfo;
    }
}
