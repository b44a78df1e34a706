package tv.miroro.record.ui.webgame;

import android.webkit.JavascriptInterface;

import org.json.JSONObject;

import java.util.Map;

import tv.miroro.record.utils.UserManager;

/**
 * 游戏页面的JS接口（"Miroro"）。页面的请求转到WebGameActivity，结果由活动通过
 * buildCallback生成的javascript:回调发回页面
 */
public class GameJsBridge {

    private WebGameActivity activity;
    /**
     * 游戏App的scheme和下载地址，由页面通过setAppInfo设置
     */
    public String appScheme;
    public String downloadUrl;

    public GameJsBridge(WebGameActivity activity) {
        this.activity = activity;
    }

    public static String buildCallback(String method, Map map) {
        return buildCallbackWithValue(method, new JSONObject(map).toString());
    }

    public static String buildCallbackWithValue(String method, String value) {
        return "javascript:" + method + "(" + JSONObject.quote(value) + ")";
    }

    @JavascriptInterface
    public void setAppInfo(String data) {
        try {
            JSONObject json = new JSONObject(data);
            appScheme = json.optString("AppScheme");
            downloadUrl = json.optString("DownloadUrl");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void authRequest() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (UserManager.getInstance().getUserId() > 0) {
                    activity.sendAuthInfo();
                } else {
                    activity.sendAuthFailure();
                }
            }
        });
    }

    @JavascriptInterface
    public void enableMic(final String enable) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ("1".equals(enable)) {
                    activity.enableMic();
                } else {
                    activity.disableMic();
                }
            }
        });
    }

    @JavascriptInterface
    public void enableAudioOutput(final String enable) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ("1".equals(enable)) {
                    activity.enableAudioOutput();
                } else {
                    activity.disableAudioOutput();
                }
            }
        });
    }

    @JavascriptInterface
    public void inviteFriend() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.showInviteDialog();
            }
        });
    }

    @JavascriptInterface
    public void csbConsumptionRequest(final String data) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.handleCsbConsumption(data);
            }
        });
    }

    @JavascriptInterface
    public void csbRefundRequest(final String data) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.handleCsbRefund(data);
            }
        });
    }
}
