// Stand-in for ByteDance's Pangle ad SDK (com.bytedance.sdk.openadsdk; not served here): ad services are not rebuilt.
package com.bytedance.sdk.openadsdk;

import android.view.View;

public interface TTBannerAd {
    View getBannerView();

    void setSlideIntervalTime(int interval);

    void setBannerInteractionListener(AdInteractionListener listener);

    void setShowDislikeIcon(TTAdDislike.DislikeInteractionCallback callback);

    interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);
    }
}
