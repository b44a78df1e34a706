/*
 * Plays a sequence of drawable ids as an ImageView's background by chaining postDelayed runnables,
 * one per frame. start shows frame 0 and schedules the chain. Each runnable sets the current
 * frame, reports it to the listener, advances index and schedules the next. stop sets the stopped
 * flag and removes the pending runnable.
 */
package com.jalvebex.miroro.widget.flake;

import android.widget.ImageView;

public class SceneAnimation {
    private ImageView view;
    private int[] frames = null;
    private int[] frameDurations = null;
    private int index;
    private boolean stopped;
    private boolean loop;
    private boolean uniform;
    private long frameDuration;
    private OnFramePlayListener listener;
    private Runnable pending = null;

    public SceneAnimation(ImageView view, int[] frames, int frameDuration) {
        setup(view, frames);
        this.frameDuration = frameDuration;
        uniform = true;
    }

    private void setup(ImageView view, int[] frames) {
        this.view = view;
        this.frames = frames;
        index = 0;
        stopped = false;
        loop = false;
    }

    /** 获取播放的时间 */
    public long getTotalDuration() {
        // Uniform timing multiplies the per-frame delay by the frame count; otherwise per-frame
        // delays are summed, and with no frames 0 is returned.
        long d = 0;
        if (frames == null) {
            return d;
        }
        if (uniform) {
            d = frameDuration * frames.length;
        } else if (frameDurations != null) {
            for (int i = 0; i < frames.length; i++) {
                d += frameDurations[i];
            }
        }

        return d;
    }

    /** 设置播放数帧图片事件监听器    */
    public void setListener(OnFramePlayListener listener) {
        this.listener = listener;
    }

    private void scheduleNext() {
        if (view != null) {
            pending = new Runnable() {
                @Override
                public void run() {
                    // Frame 0 is set by start and again by the first runnable, so frame k appears
                    // at (k+1) times frameDuration; with 40 frames onPlayFinished fires at 40
                    // times frameDuration, matching getTotalDuration, and the last frame stays
                    // shown.
                    if (index < frames.length && !stopped) {
                        view.setBackgroundResource(frames[index]);

                        if (listener != null) {
                            listener.onFramePlayed(index);
                            if (index == frames.length - 1) {
                                listener.onPlayFinished();
                            }
                        }

                        index++;
                        scheduleNext();
                    } else if (loop && !stopped) {
                        start();
                    }
                }
            };
            view.postDelayed(pending, uniform ? frameDuration : frameDurations[index]);
        }
    }

    /** 开始播放帧动画    */
    public void start() {
        if (frames != null && view != null) {
            index = 0;
            stopped = false;
            view.setBackgroundResource(frames[index]);
            scheduleNext();
        }
    }

    /** 停止播放帧动画    */
    public void stop() {
        if (view != null) {
            // The flag stops the chain even if a runnable is already queued; start clears it
            // again.
            stopped = true;
            view.removeCallbacks(pending);
            pending = null;
        }
    }

    /**
     *  设置播放数帧图片事件监听器
     */
    public interface OnFramePlayListener {

        /**
         * 监听播放数帧图片
         *
         * @param index 已经播放的帧的索引
         */
        void onFramePlayed(int index);

        /** 已经播放完毕    */
        void onPlayFinished();
    }
}
