// Stand-in for Tencent's X5/TBS web view SDK (not served here; its browser core is native and
// downloaded at run time): the X5 core is never there, so the web view runs on the system WebView,
// as the SDK itself falls back to.
package com.tencent.smtt.sdk;

import android.content.Context;

public class QbSdk {
    public interface PreInitCallback {
        void onCoreInitFinished();

        void onViewInitFinished(boolean x5Core);
    }

    public static void initX5Environment(Context context, PreInitCallback callback) {
        if (callback != null) {
            callback.onCoreInitFinished();
            callback.onViewInitFinished(false);
        }
    }
}
