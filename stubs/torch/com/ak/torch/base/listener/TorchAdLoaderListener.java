// Stand-in for the 360 "Torch" ad SDK core (com.ak.torch; not served here, its ProGuard names kept
// as the adapters call them): ad services are not rebuilt. Result of a native ad load.
package com.ak.torch.base.listener;

public interface TorchAdLoaderListener<T> {
    void onAdLoadSuccess(T ads);

    void onAdLoadFailed(int code, String message);
}
