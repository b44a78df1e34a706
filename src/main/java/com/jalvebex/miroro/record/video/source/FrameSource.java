package com.jalvebex.miroro.record.video.source;

/**
 * Renders frames into the video encoder's input surface for a VideoWorker.
 */
public interface FrameSource {
    /**
     * params: the VideoWorker.VideoConfig and the encoder's input Surface.
     */
    void onStart(Object[] params);

    /**
     * Called on each drain of the encoder; params: the last sample time in us.
     */
    void onDrain(boolean eos, Object[] params);

    void onRelease();
}
