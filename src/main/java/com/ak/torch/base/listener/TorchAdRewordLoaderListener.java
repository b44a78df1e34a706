/*
 * Callbacks for an ad's load with a key, show, click, close, error, reward verification and
 * completion.
 */
package com.ak.torch.base.listener;

public interface TorchAdRewordLoaderListener{

    void onAdShow();

    void onAdClick();

    void onAdClose();

    void onAdLoaded(String key);

    void onAdError(int errType, String errMsg);

    void onRewardVerified(boolean verify);

    void onRewardComplete();

}
