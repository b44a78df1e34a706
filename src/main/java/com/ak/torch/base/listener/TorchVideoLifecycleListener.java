/*
 * Callbacks fired as a video plays, pauses and completes.
 */
package com.ak.torch.base.listener;

public interface TorchVideoLifecycleListener {

    void onVideoPlay();

    void onVideoPause();

    void onVideoComplete();
}
