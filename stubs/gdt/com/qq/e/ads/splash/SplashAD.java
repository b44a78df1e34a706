// Stand-in for Tencent's GDT ad SDK (com.qq.e; not served here): ad services are not rebuilt.
// A splash ad shows the placeholder in the container for three seconds, then is dismissed.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.Placeholder;

public class SplashAD {
    private static final long SHOW_MILLIS = 3000;

    public SplashAD(Activity activity, final ViewGroup container, View skipView, String appId, String posId,
                    final SplashADListener listener, int fetchDelay) {
        final View ad = Placeholder.view(activity);
        Placeholder.MAIN.post(new Runnable() {
            @Override
            public void run() {
                container.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                listener.onADPresent();
                listener.onADExposure();
                listener.onADTick(SHOW_MILLIS);
            }
        });
        Placeholder.MAIN.postDelayed(new Runnable() {
            @Override
            public void run() {
                container.removeView(ad);
                listener.onADDismissed();
            }
        }, SHOW_MILLIS);
    }
}
