// Stand-in for China Unicom's Xiaowo "IpFlow" operator SDK (com.unicom.xiaowo; not served here):
// operator auth services are not rebuilt.
// Plain: there is no Unicom network here, so every auth and URL-list request answers 1002
// ("not a Unicom network") with an empty phone number, on the main thread; nothing is opened.
// The debug mode is kept per process.
package com.unicom.xiaowo.inner.core.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.unicom.xiaowo.inner.tools.interf.SdkResult;
import com.unicom.xiaowo.inner.tools.interf.SdkStatusChangeListener;

public class AuthControl {
    private static final int NOT_UNICOM = 1002;
    private static final String NOT_UNICOM_RESULT = "{\"phoneNumber\":\"\"}";

    private static AuthControl instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private SdkStatusChangeListener statusListener;
    private int debugMode = 0;

    public static synchronized AuthControl getInstance(Context context, int sdkType) {
        if (instance == null) {
            instance = new AuthControl();
        }
        return instance;
    }

    /** The instance of the SDK's own screens (EmptyActivity, WebViewActivity). */
    public static synchronized AuthControl getInstance(int sdkType) {
        return getInstance(null, sdkType);
    }

    public void init(Context context, String appId, String appKey, String pkgSha, String extra,
                     boolean showUi, SdkStatusChangeListener listener) {
        statusListener = listener;
        reportStatus();
    }

    public void reAuthWithOrderType(Context context, int sdkType, int orderType, String phoneNum, String serviceId) {
        reportStatus();
    }

    public void getUrlList(Context context, int sdkType, String appId, String appKey, String pkgSha, final SdkResult result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (result != null) {
                    result.onResult(NOT_UNICOM, NOT_UNICOM_RESULT);
                }
            }
        });
    }

    /** EmptyActivity's permission answer: either way the auth ends, here as not a Unicom network. */
    public void onPermissionGranted() {
        reportStatus();
    }

    public void onPermissionDenied() {
        reportStatus();
    }

    public void setDebugMode(Context context, int mode) {
        debugMode = mode;
    }

    public int getDebugMode(Context context) {
        return debugMode;
    }

    private void reportStatus() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (statusListener != null) {
                    statusListener.onStatusChange(NOT_UNICOM, NOT_UNICOM_RESULT);
                }
            }
        });
    }
}
