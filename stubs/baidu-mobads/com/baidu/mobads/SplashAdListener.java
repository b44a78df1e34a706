// Stand-in for the Baidu Mobads ad SDK (com.baidu.mobads; not served here): ad services are not rebuilt.
package com.baidu.mobads;

public interface SplashAdListener {
    void onAdPresent();

    void onAdDismissed();

    void onAdFailed(String reason);

    void onAdClick();
}
