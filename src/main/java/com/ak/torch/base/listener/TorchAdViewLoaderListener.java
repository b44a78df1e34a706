/*
 * Adds load success with a key, or an error with type and message.
 */
package com.ak.torch.base.listener;

public interface TorchAdViewLoaderListener extends TorchAdViewListener{

    void onAdLoaded(String key);

    void onAdError(int errType, String errMsg);

}
