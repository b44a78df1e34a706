// Stand-in for the iFlytek ad SDK (com.iflytek.voiceads; not served here): ad services are not rebuilt.
// A banner: loading reports it received; showAd shows the placeholder.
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

    private IFLYAdListener listener;

    public void loadAd(final IFLYAdListener l) {
        listener = l;
        Placeholder.MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdReceive();
            }
        });
    }

    public void showAd() {
        removeAllViews();
        addView(Placeholder.view(getContext()));
        if (listener != null) {
            listener.onAdExposure();
        }
    }

    public void destroy() {
        removeAllViews();
    }
}
