// Stand-in for the iFlytek ad SDK (com.iflytek.voiceads; not served here): ad services are not rebuilt.
package com.iflytek.voiceads;

import java.util.List;

public interface IFLYVideoAdListener {
    void onAdLoaded(List<VideoADDataRef> list);

    void onAdFailed(AdError error);

    void onAdClick();

    void onAdStartPlay();

    void onAdSkip();

    void onAdPlayError();

    void onAdPlayComplete();

    void onConfirm();

    void onCancel();
}
