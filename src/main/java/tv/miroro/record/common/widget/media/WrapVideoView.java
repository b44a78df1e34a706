/*
 * VideoView that keeps the screen on, remembers the last path it was given, notifies a listener
 * before each start and pause, and logs exceptions from those calls instead of propagating them.
 */
package tv.miroro.record.common.widget.media;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

import tv.miroro.record.common.utils.ILog;

/**
 * 通知播放/暂停监听并捕获start、pause异常的VideoView
 */
public class WrapVideoView extends VideoView {

    private final String tag = WrapVideoView.class.getSimpleName();
    private WrapVideoListener listener;
    private String path;

    public WrapVideoView(Context context) {
        this(context, null);
    }

    public WrapVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WrapVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Keeps the display awake while this view is visible.
        setKeepScreenOn(true);
    }

    public WrapVideoView setListener(WrapVideoListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void setVideoPath(String path) {
        super.setVideoPath(path);
        // Stored only after the superclass call returns, so a path whose setup threw is not
        // reported by getPath.
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public void pause() {
        ILog.d(tag, "pause");

        // The listener is told before the player acts, so it hears of the pause even when the
        // pause then fails.
        if (null != listener) listener.onPause(this);

        try {
            super.pause();

        } catch (Exception e) {
            ILog.e(tag, "WrapVideoView.pause", e);
        }

    }

    @Override
    public void start() {
        ILog.d(tag, "start");

        if (null != listener) listener.onStart(this);

        // Exceptions from the player are logged here and not passed to the caller.
        try {
            super.start();
        } catch (Exception e) {
            ILog.e(tag, "WrapVideoView.start", e);
        }
    }
}
