/*
 * Holds the state and listeners shared by the player classes here: the source Uri, video size,
 * duration, and the prepared/stopped/paused flags that subclasses set from their playback
 * callbacks. setDataSource wipes the per-source state before the next open(), and release() drops
 * listeners and render targets and then calls releasePlayer() so the subclass frees its engine. A
 * PlayerStateListener, when set, receives the notify* calls that subclasses fire alongside their
 * PlayerEventListener callbacks.
 */
package tv.miroro.zues.player;

import android.net.Uri;
import android.view.Surface;

import java.io.File;

import tv.miroro.zues.utils.Logger;

public abstract class BasePlayer {
    private final String tag = "Player_Base";

    protected Uri uri = null;
    protected int videoWidth = 0;
    protected int videoHeight = 0;
    protected boolean prepared = false; // 真正完全ready，能够play了
    protected boolean stopped = true;   // 包括正常停止、播放完成和释放掉了
    protected boolean paused = false;
    /**
     * Position in milliseconds to apply once preparation finishes; subclasses store it here when
     * seekTo arrives too early.
     */
    protected int seekPosition = 0;

    protected int duration = 0;
    protected boolean live = false;

    protected PlayerEventListener eventListener = null;

    protected Object display = null;
    protected Surface surface = null;
    protected PlayerStateListener stateListener = null;

    protected boolean mediaCodecEnabled = false;

    public abstract void open();

    public abstract void play();

    public abstract void pause();

    public abstract void stop();

    protected abstract void releasePlayer();

    public abstract boolean isPlaying();

    public abstract boolean isPaused();

    public abstract boolean isStopped();

    public abstract boolean isPrepared();

    public abstract int getCurrentPosition();

    public abstract void seekTo(int msec);

    public abstract void setDisplayRect2(int left, int top, int width, int height);

    /** 音量 0 到 1，取两声道中较大的；粉丝限制时为 0 */
    protected float volume = 1f;

    /**
     * Keeps only the louder channel, e.g. (0.3, 0.8) stores 0.8.
     */
    public void setVolume(float left, float right) {
        volume = Math.max(left, right);
    }


    public void setDataSource(Uri uri) {
        reset();    // 每次给播放位置后都reset一次

        // A null source still leaves the player reset, with uri null, so a later open() has
        // nothing to play.
        if (null == uri) {
            return;
        }

        if (uri.toString().startsWith("/")) {
            this.uri = Uri.fromFile(new File(uri.toString()));
        } else {
            this.uri = uri;
        }
    }

    public void setMediaCodecEnabled(boolean enabled) {
        mediaCodecEnabled = enabled;
    }

    /**
     * Clears only per-source fields; listeners, display, surface and the media codec flag carry
     * over to the next open().
     */
    private void reset() {
        Logger.info(tag, "release");

        uri = null;
        videoWidth = 0;
        videoHeight = 0;
        prepared = false;
        stopped = true;
        paused = false;
        seekPosition = 0;
        duration = 0;
        live = false;
    }

    /**
     * Listeners and render targets are cleared before releasePlayer(), so engine callbacks fired
     * during teardown find no eventListener; uri is kept.
     */
    public void release() {
        Logger.info(tag, "release");

        eventListener = null;

        prepared = false;
        stopped = true;
        paused = false;

        display = null;
        surface = null;

        stateListener = null;

        releasePlayer();
    }

    public void setEventListener(PlayerEventListener eventListener) {
        Logger.verbose(tag, "setOnActivityCallBack");
        this.eventListener = eventListener;
    }

    public void setDisplay(Object display) {
        this.display = display;
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * -1 stands for unknown; IjkPlayer.onInfo compares it against 100, so that check always
     * passes.
     */
    public int getBufferPercent() {
        return -1;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void releaseStateListener() {
        if (stateListener != null) {
            stateListener.onRelease();
            stateListener = null;
        }
    }

    /**
     * Replacing a listener first calls onRelease on the old one, so every listener sees a release
     * before it is dropped.
     */
    public void setStateListener(PlayerStateListener stateListener) {
        if (this.stateListener != null) {
            releaseStateListener();
        }

        this.stateListener = stateListener;
    }

    public void notifyPlay() {
        if (stateListener != null) {
            stateListener.onPlay();
        }
    }

    public void notifyPause() {
        if (stateListener != null) {
            stateListener.onPause();
        }
    }

    public void notifyOpen() {
        if (stateListener != null) {
            stateListener.onOpen();
        }
    }

    public void notifyPrepared() {
        if (stateListener != null) {
            stateListener.onPrepared();
        }
    }

    public void notifyBufferingStart() {
        if (stateListener != null) {
            stateListener.onBufferingStart();
        }
    }

    public void notifyBufferingEnd() {
        if (stateListener != null) {
            stateListener.onBufferingEnd();
        }
    }

    public Uri getUri() {
        return this.uri;
    }
}
