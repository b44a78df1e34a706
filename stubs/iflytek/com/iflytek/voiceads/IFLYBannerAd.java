// Stand-in for the iFlytek ad SDK (com.iflytek.voiceads; not served here): ad services are not rebuilt.
// A banner that shows the placeholder once loaded.
package com.iflytek.voiceads;

import android.content.Context;
import android.widget.FrameLayout;

public class IFLYBannerAd extends FrameLayout {

    private IFLYBannerAd(Context context) {
        super(context);
    }

    public static IFLYBannerAd createBannerAd(Context context, String adUnitId) {
        return new IFLYBannerAd(context);
    }

    public void setAdSize(IFLYAdSize size) {
    }

    public void setParameter(String key, String value) {
    }

    public void loadAd(final IFLYAdListener listener) {
        Placeholder.MAIN.post(new Runnable() {
            @Override
            public void run() {
                removeAllViews();
                addView(Placeholder.view(getContext()));
                listener.onAdReceive();
                listener.onAdExposure();
            }
        });
    }

    public void destroy() {
        removeAllViews();
    }
}
