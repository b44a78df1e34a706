/*
 * Adds exit-ad load with a key and exit-ad dismissal to the loader callbacks.
 */
package com.ak.torch.base.listener;

public interface TorchExitAdViewLoaderListener extends TorchAdViewLoaderListener{
    void onExitAdLoaded(String key);

    void onExitAdDismissed();
}
