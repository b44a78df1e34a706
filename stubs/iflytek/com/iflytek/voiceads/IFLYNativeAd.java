// Stand-in for the iFlytek ad SDK (com.iflytek.voiceads; not served here): ad services are not rebuilt.
// loadAd(n) hands n placeholder ad data to the listener.
package com.iflytek.voiceads;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class IFLYNativeAd {
    private final IFLYNativeListener listener;

    public IFLYNativeAd(Context context, String adUnitId, IFLYNativeListener listener) {
        this.listener = listener;
    }

    public void setParameter(String key, String value) {
    }

    public void loadAd(final int count) {
        Placeholder.MAIN.post(new Runnable() {
            @Override
            public void run() {
                List<NativeADDataRef> list = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    list.add(new NativeADDataRef());
                }
                listener.onADLoaded(list);
            }
        });
    }
}
