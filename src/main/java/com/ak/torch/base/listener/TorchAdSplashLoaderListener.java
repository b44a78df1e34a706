/*
 * Extends the show, click and close callbacks with a load result carrying a View and key, or an
 * error.
 */
package com.ak.torch.base.listener;

import android.view.View;

public interface TorchAdSplashLoaderListener extends TorchAdViewListener{

    void onAdLoaded(View view, String key);

    void onAdError(int errType, String errMsg);
}
