/*
 * Runs an HTML game page in a WebView, with the layout orientation, room id, start URL, game id
 * and game name taken from intent extras. A GameJsBridge registered under the name Miroro lets the
 * page call into this activity. The activity answers by building JavaScript callback strings with
 * GameJsBridge's static helpers and handing them to postToWeb, which loads them into the WebView
 * through a Handler on the main thread. The answers cover user and room info, mic and speaker
 * state through the shared RtcRoomManager, and Csb spend or refund results from ApiClient. Links
 * with a custom scheme either open the matching app by deep link or offer the game's download
 * address, and each jump is reported to the server.
 */
package tv.miroro.record.ui.webgame;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import tv.miroro.record.AccountManager;
import tv.miroro.record.R;
import tv.miroro.record.api.ApiCallback;
import tv.miroro.record.api.ApiClient;
import tv.miroro.record.api.ApiConfig;
import tv.miroro.record.customview.dialog.AlertDialogBuilder;
import tv.miroro.record.customview.view.LoadingWebView;
import tv.miroro.record.rtc.CSRtcRoomInfo;
import tv.miroro.record.rtc.RtcMicInfo;
import tv.miroro.record.rtc.RtcRoomManager;
import tv.miroro.record.ui.base.BaseFragmentActivity;
import tv.miroro.record.ui.publicroom.InviteDialog;
import tv.miroro.record.utils.DialogUtil;
import tv.miroro.record.utils.ToastUtils;
import tv.miroro.record.utils.UserManager;
import tv.miroro.zues.utils.NetworkUtils;

public class WebGameActivity extends BaseFragmentActivity {

    private WrapWebView webView;
    private GameJsBridge jsBridge;
    private int orientation;
    private String roomId;
    private String url;
    private String gameId;
    private String gameName;
    private final int portraitValue = 0;
    private final int landscapeValue = 1;
    private LoadingWebView loadingWebView;
    private MessageHandler messageHandler = new MessageHandler(this);
    private RtcRoomManager rtcManager;

    /**
     * Runs the loadUrl calls queued by postToWeb; message what 1 carries a javascript callback
     * string in obj. The Handler is built in a field initializer when the activity is created, so
     * it uses the main looper and WebView calls stay on the UI thread.
     */
    private class MessageHandler extends Handler {
        private WeakReference<WebGameActivity> activityRef;

        public MessageHandler(WebGameActivity activity) {
            activityRef = new WeakReference<WebGameActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    webView.loadUrl((String) msg.obj);
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            // When the extra is absent, orientation defaults to landscapeValue (1); the other
            // extras stay null.
            orientation = intent.getIntExtra("orientation", landscapeValue);
            roomId = intent.getStringExtra("roomId");
            url = intent.getStringExtra("url");
            gameId = intent.getStringExtra("gameId");
        }
        setRequestedOrientation(orientation == landscapeValue ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.csrec_activity_web_game);
        webView = (WrapWebView) findViewById(R.id.wv_game);
        loadingWebView = (LoadingWebView) findViewById(R.id.lwv_loading);
        // a tap on the empty-state image loads the game page again
        loadingWebView.setClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                webView.reload();
            }
        });
        WebSettings ws = webView.getSettings();
        // NOTE: HTTPS页面不加载HTTP内容
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            ws.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        jsBridge = new GameJsBridge(this);
        // Page scripts reach the bridge's exposed methods through a global object with this name,
        // which is how auth, mic, invite and Csb requests arrive here.
        webView.addJavascriptInterface(jsBridge, "Miroro");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of the page is switched on whenever ApiConfig.baseUrl differs from
            // the one API address compared here.
            if (!ApiConfig.baseUrl.equals("https://api.miroro.tv/")) {
                WrapWebView.setWebContentsDebuggingEnabled(true);
            }
        }

        webView.setWebChromeClient(new GameChromeClient());
        webView.setWebViewClient(new GameWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Empty URLs, a null view, and plain http or https links get the default handling,
                // so ordinary page navigation stays inside this WebView.
                if (TextUtils.isEmpty(url)|| view == null || url.startsWith("http://") || url.startsWith("https://")) {
                    return super.shouldOverrideUrlLoading(view, url);
                }
                // The toast shows only when the base URL is not that fixed address and the page
                // has not yet given the bridge both an app scheme and a download URL. wvjbscheme
                // links are left out of this check.
                if (!ApiConfig.baseUrl.equals("https://api.miroro.tv/")
                        && (jsBridge.appScheme == null || jsBridge.downloadUrl == null)
                        && !url.startsWith("wvjbscheme://")) {
                    ToastUtils.showToast(WebGameActivity.this, getString(R.string.native_create_method_toast));
                }
                // Returning true cancels the load, so a non-http link that does not contain the
                // page-supplied appScheme is dropped without any further action.
                if (jsBridge.appScheme == null || jsBridge.appScheme.equals("") || !url.contains(jsBridge.appScheme)){
                    return true;
                }
                Uri uri = Uri.parse(url);
                final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The deep link starts only if some installed activity can take the VIEW intent;
                // otherwise the install dialog is offered instead.
                if (ToastUtils.canHandleIntent(view.getContext(), intent)) {
                    view.getContext().startActivity(intent);
                    //游戏跳转，通过deepLink打开游戏
                    ApiClient.getInstance().reportGameJump(Long.valueOf(roomId), gameId, WebGameActivity.this.url, 3, null);
                    // finish runs on the Timer's own thread one second (1000 ms) after the other
                    // app's activity is started, closing the game page behind it.
                    Timer finishTimer = new Timer();
                    finishTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            WebGameActivity.this.finish();
                        }
                    }, 1000);
                } else {
                    // With no download URL from the page, nothing is shown, and the link is still
                    // consumed by the return true below.
                    if (jsBridge.downloadUrl != null && !jsBridge.downloadUrl.equals("")) {
                        AlertDialogBuilder.create(WebGameActivity.this)
                                .setMessage(R.string.install_game_dialog_content)
                                .setCancelable(true)
                                .setNegativeButton(R.string.csrec_negativ_str, null)
                                .setPositiveButton(R.string.csrec_invite_to_mic_item_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(jsBridge.downloadUrl));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                //游戏跳转，打开游戏安装地址
                                ApiClient.getInstance().reportGameJump(Long.valueOf(roomId), gameId, WebGameActivity.this.url, 2, null);
                            }
                        }).show();
                    }
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The view's tag holds the string error when a load has failed; any other tag,
                // including null, counts as a completed load.
                String state = (String) view.getTag();
                if (NetworkUtils.isNetworkAvailable()) {
                    if (state != null && state.equals("error")) {
                        // 4: 加载失败
                        loadingWebView.setState(4);
                    } else {
                        // 2: 加载完成
                        loadingWebView.setState(2);
                    }
                } else {
                    // 3: 无网络
                    loadingWebView.setState(3);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // 1: 开始加载
                loadingWebView.setState(1);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // The loading view is switched to its failed state at once, without waiting for
                // onPageFinished.
                loadingWebView.setState(4);
            }
        });

        // This local reads the same url extra again and hides the field of the same name;
        // WebGameActivity.this.url above refers to the field.
        String url = getIntent().getStringExtra("url");
        webView.loadUrl(url);
        gameName = getIntent().getStringExtra("gameName");
        // rtcManager may be null when no room is active, so every method below checks it before
        // use.
        rtcManager = RtcMicInfo.getRoomManager();
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            // pauseTimers and resumeTimers act on JavaScript timers for every WebView in the
            // process, so each resume here is paired with the pause in onPause.
            webView.resumeTimers();
            webView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.pauseTimers();
            webView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // The WebView is detached from its parent before destroy so the layout no longer holds
            // the destroyed view.
            ViewParent parent = webView.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
            webView = null;
            // Dropping queued messages stops handleMessage from calling loadUrl on the webView
            // field after it has been set to null above.
            messageHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Does nothing once onDestroy has cleared webView. Otherwise it queues message 1, which
     * handleMessage passes to loadUrl.
     */
    protected void postToWeb(String jsCallback) {
        if (webView != null) {
            Message msg = messageHandler.obtainMessage(1);
            msg.obj = jsCallback;
            msg.sendToTarget();
        }
    }

    /**
     * Answers the page's auth request with Result 1, the user's profile, the Csb balance and the
     * room and audio state. When rtcManager or its room info is missing, HostUId and Role are left
     * out and RoomId is an empty string. In that case MicEnable is "0" and AudioOutputEnable is
     * "1", as the defaults below give.
     */
    protected void sendAuthInfo() {
        Map map = new HashMap();
        map.put("Result", "1");
        map.put("UserId", UserManager.getInstance().getUserId());
        map.put("Nickname", UserManager.getInstance().getNickname());
        map.put("Gender", UserManager.getInstance().getGender());
        map.put("CsbBalance", AccountManager.getAccount().getCsbBalance());
        map.put("Avatar", UserManager.getInstance().getAvatar());
        // 房间相关参数
        String roomId = "";
        if (rtcManager != null) {
            CSRtcRoomInfo rtcRoomInfo = rtcManager.getRoomInfo();
            if (rtcRoomInfo != null) {
                String adminId = rtcRoomInfo.getAdmin().getUid() + "";
                map.put("HostUId", adminId);
                // Role is 0 when the current user is the room admin and 1 for anyone else.
                if (rtcRoomInfo.getAdmin().getUid() == Long.valueOf(UserManager.getInstance().getUserId())) {
                    map.put("Role", String.valueOf(0));
                } else {
                    map.put("Role", String.valueOf(1));
                }
                roomId = String.valueOf(rtcRoomInfo.getRoomId());
            }
        }
        map.put("RoomId", roomId);

        // Without a manager the mic counts as off and audio output as on. With a manager each
        // value is 1 unless the matching stream is muted.
        int audioIn = (rtcManager == null ? 0 : (rtcManager.isMicMuted() ? 0 : 1));
        int audioOut = (rtcManager == null ? 1 : (rtcManager.isAudioOutputMuted() ? 0 : 1));
        map.put("MicEnable", audioIn == 1 ? "1" : "0");
        map.put("AudioOutputEnable", audioOut == 1 ? "1" : "0");
        postToWeb(GameJsBridge.buildCallback("onAuthRequest", map));
    }

    /**
     * Sends the same onAuthRequest callback as sendAuthInfo, but with only Result 0, so the page
     * can tell a refused auth from a granted one.
     */
    protected void sendAuthFailure() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("Result", "0");
        postToWeb(GameJsBridge.buildCallback("onAuthRequest", map));
    }

    /**
     * The reply always reports "1", the requested state, even when rtcManager is null and nothing
     * was changed; the three toggles below follow the same pattern.
     */
    protected void enableMic() {
        if (rtcManager != null) {
             rtcManager.setMicMuted(false);
        }
        String result = "1";
        postToWeb(GameJsBridge.buildCallbackWithValue("onEnableMic", result));
    }

    protected void disableMic() {
        if (rtcManager != null) {
            rtcManager.setMicMuted(true);
        }
        String result = "0";
        postToWeb(GameJsBridge.buildCallbackWithValue("onEnableMic", result));
    }

    protected void enableAudioOutput() {
        if (rtcManager != null) {
             rtcManager.setAudioOutputMuted(false);
        }
        String result = "1";
        postToWeb(GameJsBridge.buildCallbackWithValue("onEnableAudioOutput", result));
    }

    protected void disableAudioOutput() {
        if (rtcManager != null) {
            rtcManager.setAudioOutputMuted(true);
        }
        String result = "0";
        postToWeb(GameJsBridge.buildCallbackWithValue("onEnableAudioOutput", result));
    }

    /**
     * Opens the invite dialog for the current room under the fragment tag inviteFriend; without an
     * rtcManager the call does nothing.
     */
    protected void showInviteDialog() {
        if (rtcManager != null) {
            InviteDialog f = InviteDialog.newInstance();
            f.setRoomInfo(rtcManager.getRoomInfo());
            FragmentManager fm = getSupportFragmentManager();
            f.show(fm, "inviteFriend");
        }
    }

    /**
     * Spends the Amount given by the page in the data JSON against the current room's game id.
     * Invalid JSON, or no manager or room, gets an immediate onCsbConsumptionRequest reply with
     * Result 0 and no server call. A loading dialog covers the request and is hidden in both
     * callbacks.
     */
    protected void handleCsbConsumption(String data) {
        JSONObject json = null;
        try {
            json = new JSONObject(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (json == null || rtcManager == null || rtcManager.getRoomInfo() == null) {
            Map<String, String> failMap = new HashMap<String, String>();
            failMap.put("Result", "0");
            postToWeb(GameJsBridge.buildCallback("onCsbConsumptionRequest", failMap));
            return;
        }
        if (json != null) {
            // optString yields an empty string when Amount is missing, and that value is still
            // sent to the server.
            final String amount = json.optString("Amount");
            if (rtcManager != null) {
                CSRtcRoomInfo roomInfo = rtcManager.getRoomInfo();
                if (roomInfo != null) {
                    // The game id from the room info, not the gameId intent extra, identifies the
                    // game to the Csb API.
                    final int gameCode = roomInfo.getGame().id;
                    DialogUtil.showLoading(getSupportFragmentManager(), getResources().getString(R.string.csrec_consumption));
                    ApiClient.getInstance().consumeCsb(amount, String.valueOf(gameCode), new ApiCallback<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject obj) {
                            DialogUtil.hideLoading(WebGameActivity.this.getSupportFragmentManager());
                            JSONObject data = obj.optJSONObject("data");
                            if (data != null) {
                                String tradeNo = data.optString("tradeNo");
                                // userPoint is read twice: as a string to echo to the page, and as
                                // a long to update the locally cached account balance.
                                String balance = data.optString("userPoint");
                                AccountManager.getAccount().setCsbBalance(data.optLong("userPoint"));
                                Map<String, String> map = new HashMap<String, String>();
                                map.put("Result", "1");
                                map.put("CsbBalance", balance);
                                map.put("TransactionNo", tradeNo);
                                String ret = GameJsBridge.buildCallback("onCsbConsumptionRequest", map);
                                postToWeb(ret);
                            }
                        }

                        @Override
                        public void onFailure(int errCode, String errMsg) {
                            DialogUtil.hideLoading(WebGameActivity.this.getSupportFragmentManager());
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("Result", "0");
                            // The server's error message is passed to the page unchanged as
                            // Reason.
                            map.put("Reason", errMsg);
                            String ret =  GameJsBridge.buildCallback("onCsbConsumptionRequest", map);
                            postToWeb(ret);
                        }
                    });
                }
            }
        }
    }

    /**
     * Refunds the transaction named by TransactionNo in the page's JSON. It follows the same
     * checks, loading dialog and callback shape as handleCsbConsumption, but replies through
     * onCsbRefundRequest.
     */
    protected void handleCsbRefund(String data) {
        JSONObject json = null;
        try {
            json = new JSONObject(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (json == null || rtcManager == null || rtcManager.getRoomInfo() == null) {
            Map<String, String> failMap = new HashMap<String, String>();
            failMap.put("Result", "0");
            postToWeb(GameJsBridge.buildCallback("onCsbRefundRequest", failMap));
            return;
        }
        if (json != null) {
            final String transactionNo = json.optString("TransactionNo");
            if (rtcManager != null) {
                CSRtcRoomInfo roomInfo = rtcManager.getRoomInfo();
                if (roomInfo != null) {
                    final int gameCode = roomInfo.getGame().id;
                    DialogUtil.showLoading(getSupportFragmentManager(), getResources().getString(R.string.csrec_refund));
                    ApiClient.getInstance().refundCsb(transactionNo, String.valueOf(gameCode), new ApiCallback<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject obj) {
                            DialogUtil.hideLoading(WebGameActivity.this.getSupportFragmentManager());
                            JSONObject data = obj.optJSONObject("data");
                            if (data != null) {
                                String balance = data.optString("userPoint");
                                AccountManager.getAccount().setCsbBalance(data.optLong("userPoint"));
                                Map<String, String> map = new HashMap<String, String>();
                                map.put("Result", "1");
                                map.put("CsbBalance", balance);
                                // The transaction number is echoed from the request, because only
                                // the new balance is read from the response.
                                map.put("TransactionNo", transactionNo);
                                String ret = GameJsBridge.buildCallback("onCsbRefundRequest", map);
                                postToWeb(ret);
                                ToastUtils.showToast(WebGameActivity.this, WebGameActivity.this.getString(R.string.csb_refund_sucess));
                            }
                        }

                        @Override
                        public void onFailure(int errCode, String errMsg) {
                            DialogUtil.hideLoading(WebGameActivity.this.getSupportFragmentManager());
                            String msg = getString(R.string.csb_refund_failure, errMsg);
                            // The failure alert is skipped while the activity is finishing, but
                            // the Result 0 reply below is still posted to the page.
                            if (!WebGameActivity.this.isFinishing()) {
                                AlertDialogBuilder.create(WebGameActivity.this)
                                        .setMessage(msg)
                                        .setCancelable(true)
                                        .setPositiveButton(R.string.csrec_public_room_i_know, null)
                                        .show();
                            }
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("Result", "0");
                            map.put("Reason", errMsg);
                            String ret = GameJsBridge.buildCallback("onCsbRefundRequest", map);
                            postToWeb(ret);
                        }
                    });
                }
            }
        }
    }

    /**
     * 我的音量更新
     */
    public void sendVolumeUpdate(String json) {
        // The caller's JSON string is passed through as the single value of the onMyVolumeUpdate
        // callback.
        postToWeb(GameJsBridge.buildCallbackWithValue("onMyVolumeUpdate", json));
    }

}
