// Stand-in for the 360 "Torch" ad SDK core (com.ak.torch; not served here, its ProGuard names kept
// as the adapters call them): ad services are not rebuilt. Plain: a load reports the ad space's
// number of placeholder ads on the main thread.
package com.ak.torch.core.loader.nati;

import android.os.Handler;
import android.os.Looper;

import com.ak.torch.base.listener.TorchAdLoaderListener;
import com.ak.torch.core.ad.TorchNativeAd;
import com.ak.torch.shell.base.TorchAdSpace;

import java.util.ArrayList;
import java.util.List;

public class TorchNativeAdLoader {
    private final TorchAdLoaderListener<List<TorchNativeAd>> listener;
    private final TorchAdSpace adSpace;

    public TorchNativeAdLoader(TorchAdLoaderListener<List<TorchNativeAd>> listener, TorchAdSpace adSpace) {
        this.listener = listener;
        this.adSpace = adSpace;
    }

    /** Loads the ads. */
    public void d() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<TorchNativeAd> ads = new ArrayList<>();
                for (int i = 0; i < Math.max(1, adSpace.getAdNum()); i++) {
                    ads.add(new TorchNativeAd(adSpace.getAdSpaceId()));
                }
                listener.onAdLoadSuccess(ads);
            }
        });
    }
}
