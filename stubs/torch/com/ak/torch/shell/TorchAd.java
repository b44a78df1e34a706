// Stand-in for the 360 "Torch" ad SDK core (com.ak.torch; not served here, its ProGuard names kept
// as the adapters call them): ad services are not rebuilt. Plain: init keeps the app key;
// a loader for an ad space serves placeholder native ads.
package com.ak.torch.shell;

import android.app.Activity;
import android.content.Context;

import com.ak.torch.base.listener.TorchAdLoaderListener;
import com.ak.torch.core.ad.TorchNativeAd;
import com.ak.torch.core.loader.nati.TorchNativeAdLoader;
import com.ak.torch.shell.base.TorchAdSpace;

import java.util.List;

public class TorchAd {
    private static String appKey;

    /** Initialises the SDK with the app key. */
    public static void a(Context context, String key, boolean debug, boolean test) {
        appKey = key;
    }

    /** A native ad loader for the ad space; null before init. */
    public static TorchNativeAdLoader a(Activity activity, TorchAdLoaderListener<List<TorchNativeAd>> listener, TorchAdSpace adSpace) {
        return appKey == null ? null : new TorchNativeAdLoader(listener, adSpace);
    }
}
