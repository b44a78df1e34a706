/*
 * Bridges page scripts in the WebView to the SDK. Its @JavascriptInterface methods pass order
 * results to AuthControl.reAuthWithOrderType for the sdk type given at construction. They forward
 * close and retitle requests to the callback set by setWebViewCallback. That callback must be set
 * before a page calls closePage or refreshTitle.
 */
package com.unicom.xiaowo.inner.core.ui;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.unicom.xiaowo.inner.core.auth.AuthControl;
import com.unicom.xiaowo.inner.tools.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WebView与SDK交互逻辑
 */
public class WebViewLogic {

    /**
     * 失败返回码
     */
    public static final String RESULT_CODE_FAIL = "1";
    /**
     * 成功返回码
     */
    public static final String RESULT_CODE_SUCCESS = "0";

    /**
     * 页面操作回调
     */
    private WebViewCallback callback;

    /**
     * SDK上下文
     */
    private Context mContext;
    /**
     * Overwritten by the constructor; chooses which AuthControl instance receives results.
     */
    private int mSdkType = 1;

    /**
     * 构造函数
     *
     * @param context 上下文
     */
    public WebViewLogic(Context context, int mSdkType) {
        this.mContext = context;
        this.mSdkType = mSdkType;
    }

    /**
     * 定义回调接口
     */
    public void setWebViewCallback(WebViewCallback callback) {
        // Needed by closePage and refreshTitle, which dereference it without a check.
        this.callback = callback;
    }

    /**
     * 流量控制callBack接口
     *
     * @param type        方法类型
     * @param resCode     方法执行返回值
     * @param phoneNumber 当前用户手机号
     * @param idKey       订单标识
     */
    @JavascriptInterface
    public void WOSDKJsCallBack(int type, int resCode, String phoneNumber, String idKey) {

        Logger.debug("WebViewLogic", "--111call WOSDKJsCallBack start..." + "type = " + type + " , resCode = "
                + resCode + " , phoneNumber = " + phoneNumber + " , idKey = " + idKey + ",mSdkType=" + mSdkType);

        // Page values pass straight through with the context stored at construction.
        AuthControl.getInstance(mSdkType).reAuthWithOrderType(mContext, type, resCode, phoneNumber, idKey);
    }

    @JavascriptInterface
    public void WOSDKJsCallBack(String parames) {

        try {
            JSONObject jsonObject = new JSONObject(parames);
            int type = jsonObject.getInt("type");
            int resCode = jsonObject.getInt("status");
            String phoneNumber = jsonObject.getString("phoneNum");
            String idKey = jsonObject.getString("orderid");

            Logger.debug("WebViewLogic", "--222call WOSDKJsCallBack start...type = " + type + " , resCode = "
                    + resCode + " , phoneNumber = " + phoneNumber + " , idKey = " + idKey + ",mSdkType=" + mSdkType);

            AuthControl.getInstance(mSdkType).reAuthWithOrderType(mContext, type, resCode, phoneNumber, idKey);

        } catch (JSONException e) {
            // Malformed JSON or a missing key is logged, and nothing is forwarded.
            Logger.error("WebViewLogic", "WOSDKJsCallBack parserJson error " + e.getMessage());
        }
    }

    @JavascriptInterface
    public void closePage(int type) {

        // Runs on the WebView's JavaScript bridge thread, not the UI thread; type is not passed
        // on.
        callback.closePage();
    }

    @JavascriptInterface
    public void refreshTitle(int type) {

        // Passes the page's type unchanged; it runs on the bridge thread, like closePage.
        callback.refreshTitle(type);
    }
}
