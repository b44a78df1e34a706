/*
 * Keeps one process-wide instance that forwards SDK setup, re-authorization, debug-mode and
 * URL-list requests to an AuthControl created with type 3. Call getInstance first. init then
 * stores the caller's SdkResult and gives AuthControl the status listener held in
 * mySdkStatusChange. Every forwarding method does nothing, or returns 0, when mAuthControl is
 * null.
 */
package com.unicom.xiaowo;

import android.content.Context;
import android.util.Log;

import com.unicom.xiaowo.inner.core.auth.AuthControl;
import com.unicom.xiaowo.inner.tools.interf.SdkResult;
import com.unicom.xiaowo.inner.tools.interf.SdkStatusChangeListener;

public class IpFlow {

    static String TAG = "IpFlow";
    /**
     * Created lazily by getInstance and never reset, so the first call's context decides which
     * AuthControl is used.
     */
    private static IpFlow mIcSys;
    public AuthControl mAuthControl;
    /**
     * Written by init; this class does not read it.
     */
    SdkResult appSdkResult = null;

    private static final String UONE_SDK_VERSION = "2.0.1_20190719";

    private IpFlow(Context context) {
        Log.d(TAG, "IcSys construct");
        // Keeping the application context stops the long-lived singleton from holding the caller's
        // Activity; the same type 3 is passed again in getUrlList.
        mAuthControl = AuthControl.getInstance(context.getApplicationContext(), 3);
    }

    /**
     * 单例
     */

    public static synchronized IpFlow getInstance(Context context) {
        // synchronized stops two threads from each creating an instance; on later calls the given
        // context is ignored.
        if (mIcSys == null) {
            mIcSys = new IpFlow(context);
        }
        return mIcSys;
    }


    /**
     * SDK初始化
     */
    public void init(String appId, String appKey, String pkgSha, SdkResult appSdkResult) {
        this.appSdkResult = appSdkResult;
        if (mAuthControl != null) {
            Log.d(TAG, "IcSys init");
            // Status changes from the auth flow are reported to mySdkStatusChange, not directly to
            // appSdkResult.
            mAuthControl.init(null, appId, appKey, pkgSha, "", false, mySdkStatusChange);
        }
    }


    /**
     * Field initializers run before the constructor body, so this listener already exists when
     * init passes it on.
     */
    private SdkStatusChangeListener mySdkStatusChange = new SdkStatusChangeHandler(this);


    public void reAuthWithOrderType(Context context, int sdkType, int orderType, String phoneNum, String serviceId) {
        if (mAuthControl != null) {
            Log.d(TAG, "IcSys refreshStatus");
            mAuthControl.reAuthWithOrderType(context, sdkType, orderType, phoneNum, serviceId);
        }
    }

    /**
     * 仅输出日志
     */
    private void clear(boolean force) {
        if (mAuthControl != null) {
            Log.d(TAG, "IcSys refreshStatus");
        }
    }

    /**
     * 设置SDK的调试模式
     */
    public void setDebugMode(Context context, int mode) {
        if (mAuthControl != null) {
            Log.d(TAG, "IcSys setDebugMode");
            mAuthControl.setDebugMode(context.getApplicationContext(), mode);
        }
    }

    /**
     * 获取SDK的当前调试模式
     */
    public int getDebugMode(Context context) {
        if (mAuthControl != null) {
            Log.d(TAG, "IcSys getDebugMode");
            return mAuthControl.getDebugMode(context.getApplicationContext());
        } else {
            // With no AuthControl the mode is reported as 0.
            return 0;
        }
    }

    /**
     * 获取解析到的url
     */
    public void getUrlList(Context context, String appId, String appKey, String pkgSha, SdkResult appSdkResult) {
        if (mAuthControl != null) {
            Log.d(TAG, "IcSys getUrlList");
            // Uses the context and SdkResult passed here, not the callback kept by init.
            mAuthControl.getUrlList( context, 3, appId, appKey, pkgSha, appSdkResult );
        }
    }

    /**
     * 获取sdk的版本号
     */
    public String getVersion() {
        return UONE_SDK_VERSION;
    }

}
