/*
 * Contract for rows that drive live video: set a callback, then start, stop and release playback.
 */
package com.jalvebex.miroro.view.adapter.dynamics;

import com.jalvebex.miroro.widget.timeline.VideoBar;

public interface VideoBarPlay {
    void setVideoBarCallback(VideoBar.VideoBarCallback videoBarCallback);

    boolean playLive(boolean needLoad);

    void stopPlayLive();

    void releasePlayLive();
}
