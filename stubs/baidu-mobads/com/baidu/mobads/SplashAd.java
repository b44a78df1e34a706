// Stand-in for the Baidu Mobads ad SDK (com.baidu.mobads; not served here): ad services are not rebuilt.
// A splash ad shows the placeholder in the container for three seconds, then is dismissed.
package com.baidu.mobads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

public class SplashAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final ViewGroup container;
    private final View ad;

    public SplashAd(Context context, final ViewGroup container, final SplashAdListener listener, String adPlaceId,
                    boolean canClick) {
        this.container = container;
        ad = AdView.placeholder(context);
        main.post(new Runnable() {
            @Override
            public void run() {
                container.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                listener.onAdPresent();
            }
        });
        main.postDelayed(new Runnable() {
            @Override
            public void run() {
                container.removeView(ad);
                listener.onAdDismissed();
            }
        }, 3000);
    }

    public void destroy() {
        main.removeCallbacksAndMessages(null);
        container.removeView(ad);
    }
}
