/*
 * Exposes native actions to the game-hall page loaded in a WebView. Each @JavascriptInterface
 * method takes a JSON string from the page and reads the fields it needs with org.json. It then
 * forwards them to the hotel service, to the HTTP, status and web-service managers, or opens
 * GameNextActivity. Parse failures are handled inside each method through
 * CheckUtils.handleException or printStackTrace, and the method carries on with default values, so
 * many entry points still act on empty, null or -1 inputs. Shared state written here is the
 * current game and playing flag in StatusMgr and a start-time mark in GameHotelConstants.
 */
package com.jalvebex.game.web;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.jalvebex.game.GameHotelConstants;
import com.jalvebex.game.ILog;
import com.jalvebex.game.R;
import com.jalvebex.game.bean.GameBean;
import com.jalvebex.game.bean.GameShareInfo;
import com.jalvebex.game.mgr.GameHotelMgr;
import com.jalvebex.game.mgr.GameServiceManager;
import com.jalvebex.game.mgr.HttpMgr;
import com.jalvebex.game.mgr.StatusMgr;
import com.jalvebex.game.mgr.WebServiceMgr;
import com.jalvebex.game.toolkit.share.ShareCallBack;
import com.jalvebex.game.ui.activity.GameNextActivity;
import com.jalvebex.game.ui.dialog.GameInvokeDialog;
import com.jalvebex.game.utils.CheckUtils;
import com.jalvebex.game.utils.ParseUtils;
import com.jalvebex.game.utils.RouteUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.nike.CSFeedbackMgr;
import tv.miroro.zues.toolkit.rx.RxExecutor;
import com.hwangjr.rxbus.thread.EventThread;
import tv.miroro.zues.utils.T;
import tv.miroro.zues.utils.Utils;
import tv.miroro.zues.widget.fresco.FrescoUtils;

/**
 * WebView JsBrigde　处理
 */
public class MiroRoGameHallJS extends BaseJS {
    /**
     * Hands the WebView to BaseJS. Every method takes its Context from mWebView, and the methods
     * that cast that Context to Activity need the WebView to have been created with an Activity
     * context.
     */
    public MiroRoGameHallJS(WebView webView) {
        super(webView);
    }

    /**
     * @描述：游戏大厅 H5页面创建输出方法
     * {"csghH5url":string,"csghPageTitle":标题}
     */
    @JavascriptInterface
    public void csgInnerh5(String data) {
        // getString throws when csghH5url is missing, which leaves url empty. optString gives an
        // empty title for a missing key, so the title extra is skipped below.
        ILog.logInfo("csgInnerh5 data = " + data);
        String url = "";
        String title = null;
        Intent intent = new Intent();
        try {
            JSONObject jsonObject = new JSONObject(data);
            url = jsonObject.getString("csghH5url");
            title = jsonObject.optString("csghPageTitle");
        } catch (Exception e1) {
            CheckUtils.handleException(e1);
        }

        CheckUtils.isNull(data);
        // The raw URL is expanded by GameHotelMgr.buildUrl before launch, including the empty
        // string left by a parse failure.
        url = GameHotelMgr.getInstance().buildUrl(url);
        intent.setClass(mWebView.getContext(), GameNextActivity.class);
        intent.putExtra("url", url);
        if (!Utils.isEmpty(title)) {
            intent.putExtra("title", title);
        }
        // The page is started for a result with request code 77 from the hosting Activity, so the
        // result returns to that Activity's onActivityResult.
        ILog.logInfo("NextActivity url = " + url);
        ((Activity) mWebView.getContext()).startActivityForResult(intent, 77);
    }

    /**
     * @描述：游戏大厅 H5页面登入
     */
    @JavascriptInterface
    public void csgLogin() {
        ILog.logInfo("csgLogin  -----");
        GameHotelMgr.getInstance().getHotelService().login(mWebView.getContext());
    }

    /**
     * @描述：游戏大厅 H5定制关闭接口
     * 通知页面 type 为 2 后关闭当前页面
     */
    @JavascriptInterface
    public void csgClosePage(String data) {
        // Sends onCSGClosePage with type "2" to the page first, then finishes the Activity that
        // hosts the WebView.
        ILog.logInfo("csgClosePage  ----- data = " + data);
        HashMap<String, String> args = new HashMap<String, String>();
        args.put("type", "2");
        executeJS("onCSGClosePage", args);
        ((Activity) mWebView.getContext()).finish();
    }

    /**
     * @描述：游戏大厅 游戏分享的输入参数
     */
    @JavascriptInterface
    public void csgGameShare(String data) {
        ILog.logInfo("csgGameShare data = " + data);
        String csghGameId = "";
        String csghLaunchMode = "";
        try {
            JSONObject jsonObject = new JSONObject(data);
            csghGameId = jsonObject.getString("csghGameId");
            csghLaunchMode = jsonObject.getString("csghLaunchMode");
        } catch (JSONException e) {
            CheckUtils.handleException(e);
        }

        CheckUtils.isNull(csghGameId);
        CheckUtils.isNull(csghLaunchMode);

        // The game id and launch mode become the current game in StatusMgr before the share data
        // is requested. After a parse failure both are empty strings and the request still goes
        // out.
        GameBean game = new GameBean();
        game.csghGameId = csghGameId;
        game.csghLaunchMode = csghLaunchMode;
        StatusMgr.getInstance().setGame(game);
        // Apart from the callback, this request and the one in csgGameInvitation differ only in
        // the last argument, 1 here and 2 there.
        HttpMgr.getInstance().shareAction(new HttpMgr.HttpCallback() {
            @Override
            public void onResponse(String content) {
                if (CheckUtils.isValid(content)) {
                    // The response is parsed twice to get two separate objects, so each shareUrl
                    // gets its own suffix without touching the other. For example, a shareUrl
                    // ending in ?id=5 becomes ?id=5&foreign=1 in one object and ?id=5&foreign=0 in
                    // the other.
                    GameShareInfo shareInfoForeign = ParseUtils.parseGameShareInfo(content);
                    GameShareInfo shareInfoLocal = ParseUtils.parseGameShareInfo(content);
                    shareInfoForeign.shareUrl += "&foreign=1";
                    shareInfoLocal.shareUrl += "&foreign=0";
                    GameHotelMgr.getInstance()
                            .getHotelService()
                            .share(mWebView.getContext(),shareInfoForeign, shareInfoLocal, new ShareCallBack() {
                                @Override
                                public void onShareSuccess() {
                                    // Reported only from onShareSuccess. Nothing is reported when
                                    // the response is not valid.
                                    WebServiceMgr.reportGameType(11);
                                }
                            });
                }
            }
        }, csghGameId, csghLaunchMode, "", null, 1);

    }

    /**
     * @描述：游戏大厅 游戏邀请的输入参数
     */
    @JavascriptInterface
    public void csgGameInvitation(String data) {
        ILog.logInfo("csgGameInvitation data = " + data);
        String csghGameId = "";
        String csghLaunchMode = "";
        String csghInviteType = "";
        try {
            JSONObject jsonObject = new JSONObject(data);
            csghGameId = jsonObject.getString("csghGameId");
            csghLaunchMode = jsonObject.getString("csghLaunchMode");
            csghInviteType = jsonObject.getString("csghInviteType");
        } catch (JSONException e) {
            CheckUtils.handleException(e);
        }

        GameBean game = new GameBean();
        game.csghGameId = csghGameId;
        game.csghLaunchMode = csghLaunchMode;
        // The current game is stored before the required-field checks and before the share
        // request, even when parsing left both values empty.
        StatusMgr.getInstance().setGame(game);
        CheckUtils.isNull(csghGameId);
        CheckUtils.isNull(csghLaunchMode);
        CheckUtils.isNull(csghInviteType);
        // Copied into a final local so the anonymous callback can read it. After a parse failure
        // it is an empty string and no platform is set.
        final String inviteType = csghInviteType;
        HttpMgr.getInstance().shareAction(new HttpMgr.HttpCallback() {
            @Override
            public void onResponse(String content) {
                if (CheckUtils.isValid(content)) {
                    GameShareInfo shareInfo = ParseUtils.parseGameShareInfo(content);
                    // A single object gets only the foreign=1 suffix and is passed below as both
                    // share infos.
                    shareInfo.shareUrl += "&foreign=1";
                    ILog.logInfo("shareInfo = " + shareInfo.toString());
                    // Invite type "0" selects QQ and "1" selects WeChat. Any other value leaves
                    // sharePlatform as parsed from the response.
                    if (inviteType.equals("0")) {//QQ
                        shareInfo.sharePlatform = "QQ";
                    } else if (inviteType.equals("1")) {// 微信
                        shareInfo.sharePlatform = "Wechat";
                    }
                    GameHotelMgr.getInstance()
                            .getHotelService().share(mWebView.getContext(), shareInfo, shareInfo, new ShareCallBack() {
                                @Override
                                public void onShareSuccess() {
                                    WebServiceMgr.reportGameType(10);
                                }
                            });
                }
            }
        }, csghGameId, csghLaunchMode, "", null, 2);

    }

    /**
     * @描述：游戏大厅 获取网络状态的接口
     * 本接口没有输入输出参数，空实现。
     */
    @JavascriptInterface
    public void csgGetNetworkState() {

    }

    /**
     * @描述：启动游戏
     */
    @JavascriptInterface
    public void csgStartGame(String data) {
        ILog.logInfo("csgStartGame data = " + data);
        // The start timestamp is written before the data is parsed, so the shared mark is
        // overwritten even when parsing yields no game and nothing opens.
        GameHotelConstants.GameTimeCount.GAME_TIME_MARK_1 = System.currentTimeMillis();
        GameBean game = ParseUtils.parseGameBean(data);
        if (!CheckUtils.isNull(game))
            RouteUtils.openGame(mWebView.getContext(), game);
    }

    /**
     * @描述：游戏大厅 平台币充值
     */
    @JavascriptInterface
    public void csgStartCSCoinRecharge(String data) {
        ILog.logInfo("csgStartCSCoinRecharge data = " + data);
        // -1 stands for a missing or unreadable flag. A value of 1 shows a confirm dialog and 0
        // recharges at once. A value of -1 or anything else does nothing.
        int csghIsNeedAlert = -1;

        try {
            JSONObject jsonObject = new JSONObject(data);
            csghIsNeedAlert = jsonObject.getInt("csghIsNeedAlert");
        } catch (JSONException e) {
            CheckUtils.handleException(e);
        }

        if (csghIsNeedAlert == 1) {
            GameInvokeDialog dialog = new GameInvokeDialog(mWebView.getContext());
            // Cancel and confirm both dismiss the dialog and report a feedback event with a
            // different third code. Only confirm opens the recharge.
            dialog.setOnCancelClickListener(new GameInvokeDialog.OnInvokeClickListener() {
                @Override
                public void onClick(GameInvokeDialog dialog) {
                    dialog.dismiss();
                    CSFeedbackMgr.reportEvent("1004", "1004", "1404");
                }
            }).setOnConfirmClickListener(new GameInvokeDialog.OnInvokeClickListener() {
                @Override
                public void onClick(GameInvokeDialog dialog) {
                    dialog.dismiss();
                    GameHotelMgr.getInstance().getHotelService().recharge(mWebView.getContext());
                    CSFeedbackMgr.reportEvent("1004", "1004", "1405");
                }
            }).setMessage("您的星河币不足，请先充值～").show();

        } else if (csghIsNeedAlert == 0) {
            GameHotelMgr.getInstance().getHotelService().recharge(mWebView.getContext());

        }

    }

    /**
     * @描述：游戏大厅 选片充值
     * { csghIsNeedAlert:int, "csghRechargeUrl":string }
     */
    @JavascriptInterface
    public void csgInvokeRecharge(String data) {
        ILog.logInfo("csgInvokeRecharge data = " + data);
        int csghIsNeedAlert = -1;
        String csghRechargeUrl = "";
        try {
            JSONObject jsonObject = new JSONObject(data);
            csghIsNeedAlert = jsonObject.getInt("csghIsNeedAlert");
            csghRechargeUrl = jsonObject.getString("csghRechargeUrl");
        } catch (JSONException e) {
            CheckUtils.handleException(e);
        }

        // The URL is built once, before branching, and kept final so the confirm listener can
        // later launch the same page that the no-alert branch opens.
        final String url = GameHotelMgr.getInstance().buildUrl(csghRechargeUrl);

        // Same flag rule as csgStartCSCoinRecharge. Here the confirm action opens the recharge
        // page with startActivity, not for a result.
        if (csghIsNeedAlert == 1) {
            GameInvokeDialog dialog = new GameInvokeDialog(mWebView.getContext());
            dialog.setOnCancelClickListener(new GameInvokeDialog.OnInvokeClickListener() {
                @Override
                public void onClick(GameInvokeDialog dialog) {
                    dialog.dismiss();
                }
            }).setOnConfirmClickListener(new GameInvokeDialog.OnInvokeClickListener() {
                @Override
                public void onClick(GameInvokeDialog dialog) {
                    dialog.dismiss();
                    Intent intent = new Intent();
                    intent.setClass(mWebView.getContext(), GameNextActivity.class);
                    intent.putExtra("url", url);
                    ILog.logInfo("NextActivity url = " + url);
                    mWebView.getContext().startActivity(intent);

                }
            }).setMessage("您的星河豆不足，请先充值～").show();


        } else if (csghIsNeedAlert == 0) {
            Intent intent = new Intent();
            intent.setClass(mWebView.getContext(), GameNextActivity.class);
            intent.putExtra("url", url);
            ILog.logInfo("NextActivity url = " + url);
            mWebView.getContext().startActivity(intent);

        }

    }

    /**
     * @描述：游戏大厅 充值成功，之后通知 Native查询余额
     */
    @JavascriptInterface
    public void csgRechargeSuccess(String data) {
        ILog.logInfo("csgRechargeSuccess data = " + data);
        String csghBalance = "";
        try {
            JSONObject jsonObject = new JSONObject(data);
            csghBalance = jsonObject.getString("csghBalance");
        } catch (JSONException e) {
            CheckUtils.handleException(e);
        }

        // The balance string is forwarded unchanged, or empty if parsing failed. The page-refresh
        // notice is sent after it.
        WebServiceMgr.notifyBalanceChanged(csghBalance);
        WebServiceMgr.notifyGpageRefresh();

    }

    /**
     * @描述：游戏大厅 跳转至APP Web页面
     * { "csghurl":string, "csghtitle":string}
     */
    @JavascriptInterface
    public void csgPushToMiroRoWeb(String data) {
        // Both keys use getString, read in order. If only csghtitle is missing, the URL read first
        // is kept, the title stays empty, and both still go to openWeb.
        ILog.logInfo("csgPushToMiroRoWeb data = " + data);
        String csghurl = "";
        String csghtitle = "";
        try {
            JSONObject jsonObject = new JSONObject(data);
            csghurl = jsonObject.getString("csghurl");
            csghtitle = jsonObject.getString("csghtitle");
        } catch (JSONException e) {
            CheckUtils.handleException(e);
        }

        GameHotelMgr.getInstance().getHotelService().openWeb(mWebView.getContext(),csghurl, csghtitle);
    }

    /**
     * @描述：游戏大厅 硬件加速开关
     * csghIsNeedtAccelerate  0表示开关关闭，1表示开关打开
     */
    @JavascriptInterface
    public void csgHardwareAccelerate(String data) {
        ILog.logInfo("csgHardwareAccelerate data = " + data);
        // Applied only below API 23. On newer devices the call is just logged.
        if (Build.VERSION.SDK_INT < 23) {
            int csghIsNeedtAccelerate = -1;
            try {
                JSONObject jsonObject = new JSONObject(data);
                csghIsNeedtAccelerate = jsonObject.getInt("csghIsNeedtAccelerate");
            } catch (JSONException e) {
                CheckUtils.handleException(e);
            }

            if (csghIsNeedtAccelerate == 0) {
                // setLayerType is posted to the main thread because bridge methods run on a
                // WebView background thread and view changes belong on the UI thread. A flag of 0
                // selects software layers and 1 selects hardware. Other values, including -1 after
                // a parse failure, change nothing.
                RxExecutor.post(null,EventThread.MAIN_THREAD, new Runnable() {
                    @Override
                    public void run() {
                        mWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);

                    }
                });

            } else if (csghIsNeedtAccelerate == 1) {
                RxExecutor.post(null,EventThread.MAIN_THREAD, new Runnable() {
                    @Override
                    public void run() {
                        mWebView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
                    }
                });

            }

        }
    }

    /**
     * @描述：游戏大厅 行为反馈
     */
    @JavascriptInterface
    public void csgBehaviorFeedBack(String data) {

        ILog.logInfo("csgBehaviorFeedBack data = " + data);
        try {
            JSONObject jsonObject = new JSONObject(data);
            // A missing module or type throws here, so nothing is shown or reported.
            String module = jsonObject.getString("module");
            String type = jsonObject.getString("type");

            //本地测试
            String strPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/jalvebex/jalvebex.kas";
            File fileTestLog = new File(strPath);

            String strPathLog = Environment.getExternalStorageDirectory().getAbsolutePath() + "/jalvebex/gmodule.txt";
            File fileTestLogLog = new File(strPathLog);
            // When both files exist under external storage, the module and type are only shown in
            // a short toast and not reported. Otherwise they are sent to CSFeedbackMgr with module
            // as both first arguments.
            if (fileTestLog.exists() && fileTestLogLog.exists()) {
                Toast.makeText(mWebView.getContext(), "module = " + module + ", type" + type,
                        Toast.LENGTH_SHORT).show();
            } else {
                CSFeedbackMgr.reportEvent(module, module, type);
                ILog.logInfo("Dot Success");
            }

        } catch (JSONException e) {
            CheckUtils.handleException(e);
        }


    }

    /**
     * @描述：游戏大厅 游戏是否是原生的webgl
     */
    @JavascriptInterface
    public void csgGameIsWebGL(String data) {
        ILog.logInfo("csgGameIsWebGL data = " + data);
        try {
            JSONObject jsonObject = new JSONObject(data);
            jsonObject.getBoolean("iswebGL");
        } catch (JSONException e) {
            CheckUtils.handleException(e);
        }

    }

    /**
     * @描述：游戏大厅 取消选择按钮的点击回调事件
     */
    @JavascriptInterface
    public void csgAlertViewCancel() {
        ILog.logInfo("csgAlertViewCancel");
        // Forwarded only when a JsCallNative listener is set. The call is posted through the
        // inherited handler, so the listener runs on that handler's thread and not on the bridge
        // thread.
        if (mJsCallNative != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mJsCallNative.callFromJs("csgAlertViewCancel");
                }
            });


        }
    }

    /**
     * @描述：游戏大厅 选择按钮的点击回调事件
     */
    @JavascriptInterface
    public void csgAlertViewSure() {
        ILog.logInfo("csgAlertViewSure");
        // Same pattern as the cancel callback, with the method name csgAlertViewSure and no
        // arguments.
        if (mJsCallNative != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mJsCallNative.callFromJs("csgAlertViewSure");
                }
            });

        }
    }


    /**
     * 点击练习模式后的回调事件
     */
    @JavascriptInterface
    public void csgPracticeModeCancel(final String csghTargetKey) {
        ILog.logInfo("csgPracticeModeCancel, targeKey=" + csghTargetKey);
        // csghTargetKey is final so the posted Runnable can pass it on as the single argument
        // after the method has returned.
        if (null != mJsCallNative) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mJsCallNative.callFromJs("csgPracticeModeCancel", csghTargetKey);
                }
            });
        }
    }

    /**
     * 通知Native 分享并退出游戏 { "csghGameId":string, "csghTitle":string, "csghThumbnail":string, "csghDescription":string, "csghShareUrl":string,"csghSource":number[]}
     */
    @JavascriptInterface
    public void csgGameShareAndExit(String data) {
        ILog.logInfo("csgGameShareAndExit data = " + data);
        // Both share objects are filled with the same fields and differ only in the foreign suffix
        // on shareUrl.
        GameShareInfo shareInfoForeign = new GameShareInfo();
        GameShareInfo shareInfoLocal = new GameShareInfo();

        // 分享平台列表, -1表示该分享没有分享平台
        ArrayList<Integer> sourcesPlatform = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(data);
            shareInfoForeign.gameId = jsonObject.optString("csghGameId");
            shareInfoLocal.gameId = shareInfoForeign.gameId;
            shareInfoForeign.name = jsonObject.optString("csghTitle");
            shareInfoLocal.name = shareInfoForeign.name;
            shareInfoForeign.icon = jsonObject.optString("csghThumbnail");
            shareInfoLocal.icon = shareInfoForeign.icon;
            shareInfoForeign.desc = jsonObject.optString("csghDescription");
            shareInfoLocal.desc = shareInfoForeign.desc;
            String shareUrl = jsonObject.optString("csghShareUrl");
            shareInfoForeign.shareUrl = shareUrl + "&foreign=1";
            shareInfoLocal.shareUrl = shareUrl + "&foreign=0";

            // optInt turns non-numeric entries into 0. An absent or empty csghSource leaves the
            // list empty.
            JSONArray sourceArray = jsonObject.optJSONArray("csghSource");
            if (sourceArray != null && sourceArray.length() > 0) {
                for (int i = 0; i < sourceArray.length(); i++) {
                    int source = sourceArray.optInt(i);
                    sourcesPlatform.add(source);
                }
            }

            // Both share infos hold the same list instance.
            shareInfoForeign.source = sourcesPlatform;
            shareInfoLocal.source = sourcesPlatform;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The share is requested even after a parse failure, with default fields and no platforms.
        GameHotelMgr.getInstance().getHotelService().share(mWebView.getContext(),shareInfoForeign, shareInfoLocal, new ShareCallBack() {
            @Override
            public void onShareSuccess() {
                WebServiceMgr.reportGameType(11);
            }
        });
        //判断是否需要退出游戏
        boolean needTobackForeground = false;
        // Games are force-closed only when exactly one platform is given and it is not -1. For
        // example, [3] closes all games, while [-1], [] and [1, 2] leave them running.
        if (sourcesPlatform.size() != 0 && sourcesPlatform.size() <= 1) {
            needTobackForeground = true;

        }

        if (sourcesPlatform.size() == 1 && (sourcesPlatform.get(0) == -1)) {
            needTobackForeground = false;

        }

        if (needTobackForeground) {//如果判断后需要退出游戏
            GameServiceManager.getInstance().forceCloseAll();

        }

    }

    @JavascriptInterface
    public void csLogcat(String data) {
        // Passes text from the page straight into the native debug log.
        ILog.logDebug("csLogcat=" + data);
    }


    /**
     * app 的个人信息
     */
    @JavascriptInterface
    public void csgShowUserProfileDialog(String data) {
        String userId = null;
        try {
            JSONObject jsonObject = new JSONObject(data);
            // userId stays null only when parsing fails. A missing key gives an empty string,
            // which the isEmpty check below rejects.
            userId = jsonObject.optString("csghUserId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ILog.logDebug("csShowUserProfileDialog userId=" + userId);
        if (!Utils.isEmpty(userId)) {


            GameHotelMgr.getInstance().getHotelService().showUserProfile(mWebView.getContext(), userId);

        }

    }

    /**
     * 进入直播间
     * { "csghRoomId":string }
     */
    @JavascriptInterface
    public void csgEnterBroadcastRoom(String data) {
        String roomId = null;
        try {
            JSONObject jsonObject = new JSONObject(data);
            // Same handling as the user-profile bridge: the room is entered only for a non-empty
            // csghRoomId.
            roomId = jsonObject.optString("csghRoomId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ILog.logDebug("csEnterBroadcastRoom roomId=" + roomId);
        if (!Utils.isEmpty(roomId)) {

            GameHotelMgr.getInstance().getHotelService().enterLiveRoom(mWebView.getContext(),roomId);

        }
    }


    /**
     * 分享
     */
    @JavascriptInterface
    public void csgShareInvitation(String data) {
        // One object serves as both the foreign and the local share info, with no foreign suffix
        // added. csghSource entries are appended to its source list, with non-numeric entries
        // becoming 0.
        GameShareInfo shareInfo = new GameShareInfo();
        try {
            JSONObject jsonObject = new JSONObject(data);
            shareInfo.name = jsonObject.optString("csghTitle");
            shareInfo.desc = jsonObject.optString("csghContent");
            shareInfo.icon = jsonObject.optString("csghThumbnail");
            shareInfo.shareUrl = jsonObject.optString("csghUrl");
            JSONArray sourceArray = jsonObject.optJSONArray("csghSource");
            if (sourceArray != null && sourceArray.length() > 0) {
                for (int i = 0; i < sourceArray.length(); i++) {
                    int source = sourceArray.optInt(i);
                    shareInfo.source.add(source);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ILog.logDebug("csgShareInvitation tital=" + shareInfo.name + "content=" + shareInfo.desc + "thumbnail=" + shareInfo.icon + "url=" +
                shareInfo.shareUrl);


        // This share is started directly, with no HTTP request. On success it reports type 10, the
        // same as csgGameInvitation.
        GameHotelMgr.getInstance().getHotelService().share(mWebView.getContext(),shareInfo, shareInfo, new ShareCallBack() {
            @Override
            public void onShareSuccess() {
                WebServiceMgr.reportGameType(10);
            }
        });

    }

    @JavascriptInterface
    public void csgSavePicture(String data) {
        String picUrl = null;
        try {
            JSONObject jsonObject = new JSONObject(data);
            picUrl = jsonObject.optString("csghPicUrl");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The image is saved into the public DCIM directory. The toast appears only when
        // FrescoUtils reports success and the WebView field is still set.
        if (!Utils.isEmpty(picUrl)) {
            //保存图片
            String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
            FrescoUtils.saveImage(picUrl, path, new FrescoUtils.ImageSaveListener() {
                @Override
                public void onComplete(boolean isSuccess, String imageFilePath) {
                    if (isSuccess && null != mWebView) {
                        T.show(mWebView.getContext(), R.string.str_picture_saved);
                    }
                }
            });

        }
    }

    @JavascriptInterface
    public void csgGamePreDownload(String data){
        String pgInfo=null;
        try {
            JSONObject jsonObject = new JSONObject(data);
            // When parsing fails or the key is missing, pgInfo stays null and is still passed to
            // fetchPgInfo.
            pgInfo = jsonObject.getString("pgInfo");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        GameServiceManager.getInstance().fetchPgInfo(pgInfo);
    }

    /**
     * h5通知native当前正在匹配
     */
    @JavascriptInterface
    public void csgGameMatching(String data){
        String matching = null;
        try {
            JSONObject jsonObject = new JSONObject(data);
            matching = jsonObject.getString("matching");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only the exact string "1" marks the player as playing. A missing key, a failed parse or
        // any other value clears the flag.
        if (Utils.isEmpty(matching) || !matching.equals("1")) {
            StatusMgr.getInstance().setPlaying(false);
        } else {
            StatusMgr.getInstance().setPlaying(true);
        }
    }
}
