// Stand-in for the iFlytek ad SDK (com.iflytek.voiceads; not served here): ad services are not rebuilt.
package com.iflytek.voiceads;

public interface IFLYAdListener {
    void onAdReceive();

    void onAdFailed(AdError error);

    void onAdClick();

    void onAdClose();

    void onAdExposure();

    void onConfirm();

    void onCancel();
}
