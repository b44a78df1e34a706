/*
 * Receives calls from the game's JavaScript, each carrying a JSON string, and turns them into
 * native actions: HttpMgr requests, voice-channel control through the RTC service, share sheets,
 * activity launches and feedback reports. Results go back to the script through executeJS, which
 * names a callback such as onCSJoinRoom and always delivers it on the main thread. Shared state
 * lives in the StatusMgr singleton. csAuthRequest stores the authorized user there, and many later
 * calls act only when their accessToken matches that stored user's token, so authorization has to
 * come first. mHandler routes the microphone join and permission requests through handleMessage.
 */
package com.jalvebex.game.toolkit.nativethird;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Keep;
import android.util.DisplayMetrics;
import android.webkit.JavascriptInterface;

import com.jalvebex.game.GameHotelConstants;
import com.jalvebex.game.GameRtcService;
import com.jalvebex.game.ILog;
import com.jalvebex.game.bean.EmptyWebBean;
import com.jalvebex.game.bean.FollowUser;
import com.jalvebex.game.bean.FriendsListBean;
import com.jalvebex.game.bean.GameShareInfo;
import com.jalvebex.game.bean.GameUser;
import com.jalvebex.game.bean.RealtionshipBean;
import com.jalvebex.game.event.GameH5Event;
import com.jalvebex.game.mgr.GameHotelMgr;
import com.jalvebex.game.mgr.HttpMgr;
import com.jalvebex.game.mgr.StatusMgr;
import com.jalvebex.game.mgr.WebServiceMgr;
import com.jalvebex.game.toolkit.share.ShareCallBack;
import com.jalvebex.game.ui.activity.GameNextActivity;
import com.jalvebex.game.ui.dialog.GameInvokeDialog;
import com.jalvebex.game.utils.CheckUtils;
import com.jalvebex.game.utils.GameCPUFreqUtils;
import com.jalvebex.miroro.utils.SystemMemoryUtils;
import tv.miroro.zues.utils.JsonUtils;
import com.jalvebex.game.utils.NetWorkUtils;
import com.jalvebex.game.utils.ParseUtils;
import com.jalvebex.game.utils.ShareUtils;
import com.jalvebex.game.web.JsCallNative;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.jalvebex.miroro.utils.WeakHandler;
import tv.miroro.zues.bus.RxBusHelper;
import tv.miroro.zues.toolkit.rx.RxExecutor;
import com.hwangjr.rxbus.thread.EventThread;

/**
 * WebView注入接口
 *
 */
@Keep
public class GameInjectable implements Handler.Callback, Injectable {

    /**
     * Message codes for mHandler. handleMessage acts only on MSG_REQUEST_PERMISSIONS and MSG_MIC
     * and lets any other code fall through its switch with no action.
     */
    private static final int MSG_JS = 1;
    private static final int MSG_REQUEST_PERMISSIONS = 2;
    private static final int MSG_REFRESH = 3;
    private static final int MSG_MIC = 4;

    /**
     * Built with this object as its callback, so every message sent through it ends up in
     * handleMessage below.
     */
    private final WeakHandler mHandler;
    /**
     * The hosting activity. It serves as the context for permission requests, RTC init, sharing
     * and dialogs, as the starter of GameNextActivity, and as the screen that csExitGame finishes.
     */
    private Activity mContext;
    /**
     * May be null. executeJS and csExitGame both check it first, so a null runtime silently drops
     * replies and skips the game exit.
     */
    private EgretNativeAndroid mEgretAndroid;
    /**
     * Null until setJsCallNative is called. While it is null, csRecordReport does nothing.
     */
    private JsCallNative mJsCallNative;

    /**
     * Only stores its arguments and creates mHandler. No request or RTC work starts until the
     * script calls in.
     */
    public GameInjectable(Activity activity, EgretNativeAndroid egretNativeAndroid) {
        mContext = activity;
        mEgretAndroid = egretNativeAndroid;
        mHandler = new WeakHandler(this);
    }

    /**
     * Can be called at any time. csRecordReport reads the field when it runs, so reports sent
     * before this call are lost rather than queued.
     */
    public void setJsCallNative(JsCallNative jsCallNative) {
        mJsCallNative = jsCallNative;
    }

    /**
     * Builds a new set on each call holding four names: the class name plus executeJS,
     * handleMessage and this method itself. Together these are the names in this class that are
     * not script entry points.
     */
    @Override
    public Set<String> namesShouldNotInjected() {
        Set<String> methods = new HashSet<>();
        methods.add("GameInjectable");
        methods.add("namesShouldNotInjected");
        methods.add("executeJS");
        methods.add("handleMessage");
        return methods;
    }

    /**
     * All replies to the script pass through here. The payload becomes a string in three ways:
     * null becomes an empty string, a String is passed on unchanged, and anything else, such as a
     * Map or an EmptyWebBean, is serialized with JsonUtils.
     */
    @Override
    public void executeJS(final String method, final Object obj) {
        // The call into the Egret runtime is always posted to the main thread, because callers
        // include HTTP callbacks and bridge methods running on other threads. The method therefore
        // returns before the reply is delivered.
        RxExecutor.post(null, EventThread.MAIN_THREAD, new Runnable() {
            @Override
            public void run() {
                if (mEgretAndroid != null) {
                    if (obj == null) {
                        mEgretAndroid.callExternalInterface(method, "");
                    } else if (obj instanceof String) {
                        String str = (String) obj;
                        mEgretAndroid.callExternalInterface(method, str);
                    } else {
                        String jsonString = JsonUtils.toJson(obj);
                        mEgretAndroid.callExternalInterface(method, jsonString);
                    }
                }
            }
        });
    }

    /**
     * Returns false for every message, which under the Handler.Callback contract lets the
     * handler's own message handling run after this one.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_REQUEST_PERMISSIONS:
                // The message object must be a single Android permission name. The reply map uses
                // that same name as its only key.
                final String data = (String) msg.obj;
                RxPermissions rxPermissions = new RxPermissions(mContext);
                rxPermissions
                        .requestEach(data)
                        .subscribe(new Consumer<Permission>() {
                            @Override
                            public void accept(Permission permission) throws Exception {
                                Map<String, String> params = new HashMap<>();
                                if (permission.granted) {
                                    params.put(data, "true");
                                } else {
                                    params.put(data, "false");
                                }
                                executeJS("onCSRequestPermission", params);
                            }
                        });
                break;

            case MSG_MIC:
                // Sent from the csJoinRoom callback once the server accepts the join. The RTC
                // service is initialized with the activity before joinChannel, and that order is
                // kept on every join.
                GameRtcService rtcService = GameHotelMgr.getInstance().getRtcService();
                rtcService.init(mContext);
                rtcService.joinChannel();
                break;
        }
        return false;
    }

    /****
     * Js call Android method
     **/
    public void csAuthRequest(String data) {
        ILog.debug("csAuthRequest --- data =" + data);
        // Stamps the third timing mark. Together with marks 1 and 2, which are set elsewhere, it
        // gives the connect and load intervals reported after a successful authorization.
        GameHotelConstants.GameTimeCount.GAME_TIME_MARK_3 = System.currentTimeMillis();
        ILog.debug("times a = " + GameHotelConstants.GameTimeCount.GAME_TIME_MARK_1 + "b = " +
                GameHotelConstants.GameTimeCount.GAME_TIME_MARK_2 + ", c = " + GameHotelConstants.GameTimeCount.GAME_TIME_MARK_3);
        // Posts a GameH5Event with arguments 1 and 0 before any parsing. csDataGetProgress posts
        // the same event type with 2 and a progress value.
        RxBusHelper.post(new GameH5Event(1, 0));
        final GameUser gameUser;
        String h5AppName = "";
        String inviteMode = "";
        String gameRoomId = "";
        // h5AppName is read with getString, so a missing key throws and leaves all three fields at
        // "". inviteMode and gameRoomId use optString, which returns "" for a missing key without
        // throwing.
        try {
            JSONObject jObj = new JSONObject(data);
            h5AppName = jObj.getString("h5AppName");
            inviteMode = jObj.optString("inviteMode");
            gameRoomId = jObj.optString("gameRoomId");
        } catch (JSONException e) {
            CheckUtils.handleException(e);
        }
        CheckUtils.isEmpty(h5AppName);
        CheckUtils.isEmpty(inviteMode);
        CheckUtils.isEmpty(gameRoomId);
        gameUser = new GameUser();
        gameUser.h5AppName = h5AppName;
        gameUser.inviteMode = inviteMode;
        gameUser.gameRoomId = gameRoomId;
        // The locally built gameUser is captured by the callback. ParseUtils merges the server
        // response into it, so h5AppName, inviteMode and gameRoomId from the script can reach the
        // stored user.
        HttpMgr.getInstance().authorize(new HttpMgr.HttpCallback() {
            @Override
            public void onResponse(String response) {
                ILog.info("csAuthRequest response received");
                // A non-JSON response is treated as a bare numeric error code. Integer.parseInt
                // turns it into the code of an otherwise empty bean, so a body such as "500"
                // yields a bean with code 500.
                if (!CheckUtils.isJson(response)) {
                    EmptyWebBean webBean = new EmptyWebBean();
                    webBean.code = Integer.parseInt(response);
                    executeJS("onCSAuthRequest", webBean);
                } else {
                    GameUser tempUser = ParseUtils.parseGameUser(response, gameUser);
                    // Storing the user here is what makes the accessToken comparisons in later
                    // calls pass. Whichever user was stored before is replaced.
                    StatusMgr.getInstance().setUser(tempUser);

                    // The reply lists seventeen user fields under fixed key names that the script
                    // reads. Renaming a key here breaks the script side.
                    Map<String, Object> params = new HashMap<>();
                    params.put("code", tempUser.code);
                    params.put("errMsg", tempUser.errMsg);
                    params.put("openUid", tempUser.openUid);
                    params.put("accessToken", tempUser.accessToken);
                    params.put("nickname", tempUser.nickname);
                    params.put("gender", tempUser.gender);
                    params.put("balance", tempUser.balance);
                    params.put("avatar", tempUser.avatar);
                    params.put("h5AppName", tempUser.h5AppName);
                    params.put("currencyName", tempUser.currencyName);
                    params.put("launchMode", tempUser.launchMode);
                    params.put("inviteMode", tempUser.inviteMode);
                    params.put("gameRoomId", tempUser.gameRoomId);
                    params.put("csGroupId", tempUser.csGroupId);
                    params.put("csGroupMemberCount", tempUser.csGroupMemberCount);
                    params.put("role", tempUser.role);
                    params.put("hostOpenUid", tempUser.hostOpenUid);
                    executeJS("onCSAuthRequest", params);

                    // The code is cast to String and compared with "0", so the two feedback
                    // reports go out only on a successful authorization.
                    if (((String) params.get("code")).equals("0")) {
                        HttpMgr.getInstance().sendFeedback("gameId", StatusMgr.getInstance().getGame().csghGameId, "type", 1, "gameMode", StatusMgr.getInstance().getGame().csghLaunchMode,
                                "_xappkey", StatusMgr.getInstance().getGame().csghXappkey, "accessToken", StatusMgr.getInstance().getUser().accessToken,
                                "_xappVersion", "10601", "csGroupId", StatusMgr.getInstance().getUser().csGroupId, "isRestored", StatusMgr.getInstance().getGame().csghIsRestored,
                                "_gameRoomId", StatusMgr.getInstance().getUser().gameRoomId, "_gameLevel", StatusMgr.getInstance().getGame().csghGameLevel);
                        // The intervals come from the three timing marks. With mark1 = 1000, mark2
                        // = 1500 and mark3 = 4000, connectinterval is 500 and loadinterval is
                        // 2500.
                        HttpMgr.getInstance().sendFeedback("gameId", StatusMgr.getInstance().getGame().csghGameId, "type", 999, "gameMode", StatusMgr.getInstance().getGame().csghLaunchMode,
                                "_xappkey", StatusMgr.getInstance().getGame().csghXappkey, "accessToken", StatusMgr.getInstance().getUser().accessToken,
                                "_xappVersion", "10601", "csGroupId", StatusMgr.getInstance().getUser().csGroupId, "isRestored", StatusMgr.getInstance().getGame().csghIsRestored,
                                "connectinterval", GameHotelConstants.GameTimeCount.GAME_TIME_MARK_2 - GameHotelConstants.GameTimeCount.GAME_TIME_MARK_1,
                                "loadinterval", GameHotelConstants.GameTimeCount.GAME_TIME_MARK_3 - GameHotelConstants.GameTimeCount.GAME_TIME_MARK_2,
                                "_gameLevel", StatusMgr.getInstance().getGame().csghGameLevel);
                    }
                }
            }
        });
    }

    public void csJoinRoom(String data) {
        // Acts only when the supplied token equals the stored user's token. On a mismatch, no
        // request is made and onCSJoinRoom is never called back.
        ILog.debug("csJoinRoom --- in");
        String accessToken = "";
        String gameRoomId = "";
        String role = "";
        try {
            JSONObject jObj = new JSONObject(data);
            accessToken = jObj.getString("accessToken");
            gameRoomId = jObj.getString("gameRoomId");
            role = jObj.optString("role");
        } catch (JSONException e) {
            CheckUtils.handleException(e);
        }
        CheckUtils.isEmpty(accessToken);
        CheckUtils.isEmpty(gameRoomId);
        CheckUtils.isEmpty(role);
        if (accessToken.equals(StatusMgr.getInstance().getUser().accessToken)) {
            // The stored user's room and role are updated before the server answers. csPayEntryFee
            // later reads gameRoomId from here for its report.
            StatusMgr.getInstance().getUser().gameRoomId = gameRoomId;
            StatusMgr.getInstance().getUser().role = role;
            final String finalAccessToken = accessToken;
            final String finalGameRoomId = gameRoomId;
            final String finalRole = role;
            HttpMgr.getInstance().joinGroup(new HttpMgr.HttpCallback() {
                @Override
                public void onResponse(String response) {
                    ILog.debug("responese = " + response);
                    EmptyWebBean webBean = ParseUtils.parseRoomResult(response);
                    // The voice channel is joined only when the parsed result is non-empty. It is
                    // joined through mHandler and MSG_MIC rather than directly in this HTTP
                    // callback.
                    if (!CheckUtils.isEmpty(webBean)) {
                        Message message = mHandler.obtainMessage(MSG_MIC);
                        message.what = MSG_MIC;
                        mHandler.sendMessage(message);
                    } else {
                        // An empty parse result is replaced with a bean whose code is -1, so the
                        // script always gets a reply. The feedback check below still sees the
                        // non-empty replacement bean.
                        webBean = new EmptyWebBean();
                        webBean.code = -1;
                    }

                    executeJS("onCSJoinRoom", webBean);
                    if (!CheckUtils.isEmpty(webBean)) {
                        HttpMgr.getInstance().sendFeedback("gameId", StatusMgr.getInstance().getGame().csghGameId, "type", 3, "gameMode", StatusMgr.getInstance().getGame().csghLaunchMode,
                                "_xappkey", StatusMgr.getInstance().getGame().csghXappkey, "accessToken", finalAccessToken, "_xappVersion", "10601",
                                "isRestored", StatusMgr.getInstance().getGame().csghIsRestored, "_gameRoomId", finalGameRoomId, "role", finalRole);
                    }
                }
            }, gameRoomId, accessToken, role);
        }
    }

    public void csQuitRoom(String data) {
        // Requires the same token match as csJoinRoom. No reply is sent when the token differs.
        ILog.debug("csQuitRoom --- in");
        String accessToken = "";
        String gameRoomId = "";
        try {
            JSONObject jObj = new JSONObject(data);
            accessToken = jObj.getString("accessToken");
            gameRoomId = jObj.getString("gameRoomId");
        } catch (JSONException e) {
            CheckUtils.handleException(e);
        }
        CheckUtils.isEmpty(accessToken);
        CheckUtils.isEmpty(gameRoomId);
        if (accessToken.equals(StatusMgr.getInstance().getUser().accessToken)) {
            HttpMgr.getInstance().quitGroup(new HttpMgr.HttpCallback() {
                @Override
                public void onResponse(String response) {
                    // The RTC channel is left and an empty bean is returned whatever the response
                    // says, so the script cannot tell a failed quit from a successful one.
                    GameHotelMgr.getInstance().getRtcService().leaveChannel();
                    executeJS("onCSQuitRoom", new EmptyWebBean());
                }
            }, gameRoomId, accessToken);
            // Type 4 feedback is sent right after the quit request is issued, without waiting for
            // the server's response.
            HttpMgr.getInstance().sendFeedback("gameId", StatusMgr.getInstance().getGame().csghGameId, "type", 4, "gameMode", StatusMgr.getInstance().getGame().csghLaunchMode,
                    "_xappkey", StatusMgr.getInstance().getGame().csghXappkey, "accessToken", accessToken, "_xappVersion", "10601",
                    "isRestored", StatusMgr.getInstance().getGame().csghIsRestored, "_gameRoomId", gameRoomId);
        }
    }

    public void csInviteToGame(String data) {
        // Sends nothing back to the script. It only opens an invite share when the token matches
        // and gameRoomId is non-empty.
        ILog.debug("csInviteToGame --- in");
        String accessToken = "";
        String gameRoomId = "";
        String inviteMode = "";
        try {
            JSONObject jObj = new JSONObject(data);
            accessToken = jObj.getString("accessToken");
            gameRoomId = jObj.getString("gameRoomId");
            inviteMode = jObj.getString("inviteMode");
        } catch (JSONException e) {
            CheckUtils.handleException(e);
        }
        if (accessToken.equals(StatusMgr.getInstance().getUser().accessToken)) {
            if (!CheckUtils.isEmpty(gameRoomId)) {
                final String fGameRoomId = gameRoomId;
                HttpMgr.getInstance().shareAction(new HttpMgr.HttpCallback() {
                    @Override
                    public void onResponse(String response) {
                        if (CheckUtils.isJson(response)) {
                            GameShareInfo fInfo = ParseUtils.parseGameShareInfo(response);
                            // The response is parsed twice so that each share info can get its own
                            // shareUrl suffix: "&foreign=1" on one and "&foreign=0" on the other.
                            GameShareInfo dInfo = ParseUtils.parseGameShareInfo(response);
                            fInfo.shareUrl = fInfo.shareUrl + "&foreign=1";
                            dInfo.shareUrl = dInfo.shareUrl + "&foreign=0";

                            fInfo.gameRoomId = fGameRoomId;
                            dInfo.gameRoomId = fGameRoomId;
                            ShareUtils.shareGameInvite(mContext, fInfo, dInfo);
                        }
                    }
                }, StatusMgr.getInstance().getGame().csghGameId + "", StatusMgr.getInstance().getGame().csghLaunchMode + "", StatusMgr.getInstance().getUser().accessToken, inviteMode, 3);
            }
        }
    }

    public void csKickOutUser(String data) {
        // Unlike the other handlers, a parse failure here throws IllegalArgumentException to the
        // caller. This is required by the language, because targetUid and gameRoomId are final
        // with no default and must be definitely assigned before use.
        ILog.debug("csKickOutUser --- in");
        String accessToken = "";
        final String targetUid;
        final String gameRoomId;
        try {
            JSONObject jsonObject = new JSONObject(data);
            accessToken = jsonObject.getString("accessToken");
            targetUid = jsonObject.getString("targetUid");
            gameRoomId = jsonObject.getString("gameRoomId");
        } catch (JSONException e) {
            e.printStackTrace();
            throw new IllegalArgumentException("错误" + e.toString());
        }
        final String finalAccessToken = accessToken;
        final String finalGameRoomId = gameRoomId;
        // After the token check, the kick request carries the room id, the token and the target
        // uid. The reply is the parsed room result as is.
        if (finalAccessToken.equals(StatusMgr.getInstance().getUser().accessToken)) {
            HttpMgr.getInstance().kickGroupMember(new HttpMgr.HttpCallback() {
                @Override
                public void onResponse(String response) {
                    EmptyWebBean webBean = ParseUtils.parseRoomResult(response);
                    executeJS("onCSKickOutUser", webBean);
                    // Type 5 feedback, which includes the target uid, is sent only when the parsed
                    // result is non-empty.
                    if (!CheckUtils.isEmpty(webBean)) {
                        HttpMgr.getInstance().sendFeedback("gameId", StatusMgr.getInstance().getGame().csghGameId, "type", 5, "gameMode", StatusMgr.getInstance().getGame().csghLaunchMode,
                                "_xappkey", StatusMgr.getInstance().getGame().csghXappkey, "accessToken", finalAccessToken, "_xappVersion", "10601",
                                "isRestored", StatusMgr.getInstance().getGame().csghIsRestored, "_gameRoomId", finalGameRoomId, "targetUid", targetUid);
                    }
                }
            }, finalGameRoomId, finalAccessToken, targetUid);
        }
    }

    public void csShareRoom(String data) {
        // The data argument is only logged. Game id, launch mode and token all come from
        // StatusMgr, and the invite mode is null.
        ILog.debug("csShareRoom --- in  data = " + data);
        HttpMgr.getInstance().shareAction(new HttpMgr.HttpCallback() {
            @Override
            public void onResponse(String response) {
                if (CheckUtils.isJson(response)) {
                    GameShareInfo fInfo = ParseUtils.parseGameShareInfo(response);
                    GameShareInfo dInfo = ParseUtils.parseGameShareInfo(response);
                    fInfo.shareUrl = fInfo.shareUrl + "&foreign=1";
                    dInfo.shareUrl = dInfo.shareUrl + "&foreign=0";
                    // This share goes through the hotel service with a callback, unlike
                    // csInviteToGame, and type 11 is reported only when the share succeeds.
                    GameHotelMgr.getInstance().getHotelService().share(mContext, fInfo, dInfo, new ShareCallBack() {
                        @Override
                        public void onShareSuccess() {
                            WebServiceMgr.reportGameType(11);
                        }
                    });
                }
            }
        }, StatusMgr.getInstance().getGame().csghGameId + "", StatusMgr.getInstance().getGame().csghLaunchMode + "", StatusMgr.getInstance().getUser().accessToken, null, 1);
    }

    public void csGetFriendList(String data) {
        // numPerPage is required, while breakpoint is optional and defaults to "". The HTTP
        // request goes out only after the token check passes.
        ILog.debug("csGetFriendList --- in");
        String accessToken = "";
        String numPerPage = "";
        String breakpoint = "";
        try {
            JSONObject jsonObject = new JSONObject(data);
            accessToken = jsonObject.getString("accessToken");
            numPerPage = jsonObject.getString("numPerPage");
            breakpoint = jsonObject.optString("breakpoint");
        } catch (JSONException e) {
            CheckUtils.handleException(e);
        }
        CheckUtils.isEmpty(accessToken);
        CheckUtils.isEmpty(numPerPage);
        CheckUtils.isEmpty(breakpoint);
        if (accessToken.equals(StatusMgr.getInstance().getUser().accessToken)) {
            HttpMgr.getInstance().getSubscriberList(new HttpMgr.HttpCallback() {
                @Override
                public void onResponse(String response) {
                    if (!CheckUtils.isJson(response)) {
                        EmptyWebBean webBean = new EmptyWebBean();
                        webBean.code = Integer.parseInt(response);
                        executeJS("onCSGetFriendList", webBean);
                    } else {
                        FriendsListBean bean = ParseUtils.parseFriendList(response);
                        if (!CheckUtils.isEmpty(bean)) {
                            // The reply is built by hand so that bean.message goes out under the
                            // key errMsg and each friend carries exactly openUid, nickname, gender
                            // and avatar.
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("code", bean.code);
                                jsonObject.put("errMsg", bean.message);
                                jsonObject.put("breakpoint", bean.breakpoint);
                                jsonObject.put("totalCount", bean.totalCount);
                                JSONArray jsonArray = new JSONArray();
                                for (FriendsListBean.FriendsBean friendsBean : bean.friends) {
                                    JSONObject object = new JSONObject();
                                    object.put("openUid", friendsBean.openUid);
                                    object.put("nickname", friendsBean.nickname);
                                    object.put("gender", friendsBean.gender);
                                    object.put("avatar", friendsBean.avatar);
                                    jsonArray.put(object);
                                }
                                jsonObject.put("friends", jsonArray);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // If the parsed bean is empty, no onCSGetFriendList call is made at
                            // all.
                            executeJS("onCSGetFriendList", jsonObject.toString());
                        }
                    }
                }
            }, accessToken, numPerPage, breakpoint);
        }
    }

    public void csGetUserRelationship(String data) {
        // The users value is read as a string and passed to the request without being parsed or
        // checked.
        ILog.debug("csGetUserRelationship --- in");
        String accessToken = "";
        String users = "";
        try {
            JSONObject jsonObject = new JSONObject(data);
            accessToken = jsonObject.getString("accessToken");
            users = jsonObject.getString("users");
        } catch (JSONException e) {
            CheckUtils.handleException(e);
        }
        CheckUtils.isEmpty(accessToken);
        CheckUtils.isEmpty(users);
        if (accessToken.equals(StatusMgr.getInstance().getUser().accessToken)) {
            HttpMgr.getInstance().getRelationship(new HttpMgr.HttpCallback() {
                @Override
                public void onResponse(String response) {
                    if (!CheckUtils.isJson(response)) {
                        EmptyWebBean webBean = new EmptyWebBean();
                        webBean.code = Integer.parseInt(response);
                        executeJS("onCSGetUserRelationship", webBean);
                    } else {
                        RealtionshipBean mUserRealtionship = ParseUtils.parseRealtionship(response);
                        if (!CheckUtils.isEmpty(mUserRealtionship)) {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("code", mUserRealtionship.code);
                                jsonObject.put("errMsg", mUserRealtionship.message);
                                JSONArray jsonArray = new JSONArray();
                                // Each entry is reduced to openUid and relationship. As in the
                                // friend list, an empty parse result means no reply is sent.
                                for (RealtionshipBean.UsersBean userBean : mUserRealtionship.users) {
                                    JSONObject object = new JSONObject();
                                    object.put("openUid", userBean.getOpenUid());
                                    object.put("relationship", userBean.getRelationship());
                                    jsonArray.put(object);
                                }
                                jsonObject.put("users", jsonArray);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            executeJS("onCSGetUserRelationship", jsonObject.toString());
                        }
                    }
                }
            }, accessToken, users);
        }
    }

    @JavascriptInterface
    public void csEnableMic(String data) {
        // Mutes or unmutes the local microphone. Every reply value is a string, including code and
        // isMicEnabled.
        ILog.debug("csEnableMic --- in  data = " + data);
        // When the mic feature is off in StatusMgr, the reply is code "2" and the RTC service is
        // never touched.
        if (!StatusMgr.getInstance().getMic().enableMic) {
            Map<String, String> params = new HashMap<>();
            params.put("code", "2");
            params.put("errMsg", "连麦功能未开启");
            params.put("isMicEnabled", "0");
            executeJS("onCSEnableMic", params);
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(data);
            int enableMic = jsonObject.getInt("enableMic");
            Map<String, String> params = new HashMap<>();
            GameRtcService rtcService = GameHotelMgr.getInstance().getRtcService();
            // Only 1 turns the mic on. Any other integer, for example 2, mutes it and reports
            // isMicEnabled "0".
            if (enableMic == 1) {
                rtcService.muteLocalAudio(false);
                params.put("isMicEnabled", "1");
            } else {
                rtcService.muteLocalAudio(true);
                params.put("isMicEnabled", "0");
            }
            params.put("code", "0");
            params.put("errMsg", "");
            executeJS("onCSEnableMic", params);
        } catch (JSONException e) {
            // A missing or non-integer enableMic gives code "1" with isMicEnabled "0". The mute
            // state is left as it was.
            CheckUtils.handleException(e);
            Map<String, String> params = new HashMap<>();
            params.put("code", "1");
            params.put("errMsg", "参数错误");
            params.put("isMicEnabled", "0");
            executeJS("onCSEnableMic", params);
        }
    }

    @JavascriptInterface
    public void csEnableAudioOutput(String data) {
        // Controls remote audio playback in the same way csEnableMic controls the local mic, with
        // 1 unmuting and any other integer muting.
        ILog.debug("csEnableAudioOutput --- in  data = " + data);
        try {
            JSONObject jsonObject = new JSONObject(data);
            Map<String, String> params = new HashMap<>();
            int enableAudioOutput = jsonObject.getInt("enableAudioOutput");
            if (enableAudioOutput == 1) {
                GameHotelMgr.getInstance().getRtcService().muteRemoteAudio(false);
                params.put("isAudioOutputEnabled", "1");
            } else {
                GameHotelMgr.getInstance().getRtcService().muteRemoteAudio(true);
                params.put("isAudioOutputEnabled", "0");
            }
            params.put("code", "0");
            params.put("errMsg", "");
            executeJS("onCSEnableAudioOutput", params);
        } catch (JSONException e) {
            CheckUtils.handleException(e);
            Map<String, String> params = new HashMap<>();
            params.put("code", "1");
            params.put("errMsg", "参数错误");
            // On a parse error, isAudioOutputEnabled is "2", a value distinct from the "0" and "1"
            // that report an actual state.
            params.put("isAudioOutputEnabled", "2");
            executeJS("onCSEnableAudioOutput", params);
        }
    }

    @JavascriptInterface
    public void csShareRecord(String data) {
        // Identical to csShareRoom except that a successful share reports game type 12 instead of
        // 11.
        ILog.debug("csShareRecord --- in   data = " + data);
        HttpMgr.getInstance().shareAction(new HttpMgr.HttpCallback() {
            @Override
            public void onResponse(String response) {
                if (CheckUtils.isJson(response)) {
                    GameShareInfo fInfo = ParseUtils.parseGameShareInfo(response);
                    GameShareInfo dInfo = ParseUtils.parseGameShareInfo(response);
                    fInfo.shareUrl = fInfo.shareUrl + "&foreign=1";
                    dInfo.shareUrl = dInfo.shareUrl + "&foreign=0";
                    GameHotelMgr.getInstance().getHotelService().share(mContext, fInfo, dInfo, new ShareCallBack() {
                        @Override
                        public void onShareSuccess() {
                            WebServiceMgr.reportGameType(12);
                        }
                    });
                }
            }
        }, StatusMgr.getInstance().getGame().csghGameId + "", StatusMgr.getInstance().getGame().csghLaunchMode + "", StatusMgr.getInstance().getUser().accessToken, null, 1);
    }

    @JavascriptInterface
    public void csExitGame(String data) {
        // The token is read with getString. A parse failure only prints the stack trace, and
        // nothing else happens unless the token comparison below passes.
        ILog.info("csExitGame --- in");
        String accessToken = "";
        try {
            JSONObject jsonObject = new JSONObject(data);
            accessToken = jsonObject.getString("accessToken");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (accessToken.equals(StatusMgr.getInstance().getUser().accessToken)) {
            if (mEgretAndroid != null) {
                // The Egret runtime is told to exit before the activity finishes. When
                // mEgretAndroid is null, the activity still finishes.
                mEgretAndroid.exitGame();
            }
            mContext.finish();
        }
    }

    @JavascriptInterface
    public void csRequestPermission(String data) {
        // Only logs. The RxPermissions flow in handleMessage runs for MSG_REQUEST_PERMISSIONS
        // messages, and this method sends none.
        ILog.debug("csRequestPermission --- in");
    }

    @JavascriptInterface
    public void csNetworkStatusChange() {
        Map<String, String> params = new HashMap<>();
        String netType = NetWorkUtils.getNetworkType(mContext);
        // "WIFI" maps to "1" and "MOBILE" to "2". Any other type string from NetWorkUtils is
        // forwarded unchanged as the networkType value.
        if (netType.equals("WIFI")) {
            netType = "1";
        } else if (netType.equals("MOBILE")) {
            netType = "2";
        }
        params.put("networkType", netType);
        executeJS("onCSNetworkStatusChange", params);
    }

    @JavascriptInterface
    public void csGetAPIVersionInfo(String data) {
        // Always replies with "1" for both libraryVersion and jsVersion, whatever the data
        // argument holds.
        ILog.debug("csGetAPIVersionInfo --- in");
        Map<String, String> params = new HashMap<>();
        params.put("libraryVersion", "1");
        params.put("jsVersion", "1");
        executeJS("onCSGetAPIVersionInfo", params);
    }

    @JavascriptInterface
    public void csUserVolumeUpdate(String data) {

    }

    @JavascriptInterface
    public void csFollowUser(String data) {
        // Sends a follow request for targetUid after the token check. A non-JSON response is again
        // treated as a bare numeric code.
        ILog.debug("csFollowUser --- in");
        String accessToken = "";
        String targetUid = "";
        try {
            JSONObject jsonObject = new JSONObject(data);
            accessToken = jsonObject.getString("accessToken");
            targetUid = jsonObject.getString("targetUid");
        } catch (JSONException e) {
            CheckUtils.handleException(e);
        }
        final String finalAccessToken = accessToken;
        final String finalTargetUid = targetUid;
        if (accessToken.equals(StatusMgr.getInstance().getUser().accessToken)) {
            HttpMgr.getInstance().getSubscriber(new HttpMgr.HttpCallback() {
                @Override
                public void onResponse(String response) {
                    if (!CheckUtils.isJson(response)) {
                        EmptyWebBean webBean = new EmptyWebBean();
                        webBean.code = Integer.parseInt(response);
                        executeJS("onCSFollowUser", webBean);
                    } else {
                        FollowUser user = ParseUtils.parseFollowUser(response);
                        Map<String, String> params = new HashMap<>();
                        // The integer code is turned into a string, and the relationship value is
                        // the raw data field of the parsed response.
                        params.put("code", "" + user.getCode());
                        params.put("errMsg", user.getMessage());
                        params.put("relationship", user.getData());
                        executeJS("onCSFollowUser", params);

                        // Type 13 feedback, which carries the target uid, is sent only when the
                        // follow call returns code 0.
                        if (user.getCode() == 0) {
                            HttpMgr.getInstance().sendFeedback("gameId", StatusMgr.getInstance().getGame().csghGameId, "type", 13, "gameMode", StatusMgr.getInstance().getGame().csghLaunchMode,
                                    "_xappkey", StatusMgr.getInstance().getGame().csghXappkey, "accessToken", finalAccessToken, "_xappVersion", "10601",
                                    "isRestored", StatusMgr.getInstance().getGame().csghIsRestored, "targetUid", finalTargetUid);
                        }
                    }
                }
            }, accessToken, targetUid);
        }
    }

    @JavascriptInterface
    public void csDataGetProgress(String data) {
        // ParseUtils extracts an integer progress from the raw data, and it is posted as a
        // GameH5Event of type 2 for native listeners.
        ILog.debug(data);
        int progress = ParseUtils.parseProgress(data);
        RxBusHelper.post(new GameH5Event(2, progress));
    }

    @JavascriptInterface
    public void csHeartbeat(String data) {
        // Sends no reply to the script. When the token matches, it only sends a type 99 feedback
        // carrying the group id, room id and game level.
        ILog.debug("csHeartbeat --- in");
        String accessToken = "";
        String csGroupId = "";
        String gameRoomId = "";
        try {
            JSONObject jsonObject = new JSONObject(data);
            accessToken = jsonObject.getString("accessToken");
            csGroupId = jsonObject.optString("csGroupId");
            gameRoomId = jsonObject.optString("gameRoomId");
        } catch (JSONException e) {
            CheckUtils.handleException(e);
        }
        CheckUtils.isEmpty(accessToken);
        CheckUtils.isEmpty(csGroupId);
        CheckUtils.isEmpty(gameRoomId);
        if (accessToken.equals(StatusMgr.getInstance().getUser().accessToken)) {
            HttpMgr.getInstance().sendFeedback("gameId", StatusMgr.getInstance().getGame().csghGameId, "type", 99, "gameMode", StatusMgr.getInstance().getGame().csghLaunchMode,
                    "_xappkey", StatusMgr.getInstance().getGame().csghXappkey, "accessToken", accessToken, "_xappVersion", "10601",
                    "csGroupId", csGroupId, "isRestored", StatusMgr.getInstance().getGame().csghIsRestored, "_gameRoomId", gameRoomId, "_gameLevel", StatusMgr.getInstance().getGame().csghGameLevel);
        }
    }

    @JavascriptInterface
    public void csInvokeRecharge(String data) {
        // Opens the recharge page either directly or behind a confirmation dialog. The choice
        // depends only on paymentScene.
        ILog.debug("csInvokeRecharge --- in");
        String accessToken = "";
        // The -1 default stays when paymentScene is missing, and that value takes the dialog
        // branch below.
        int paymentScene = -1;
        try {
            JSONObject jsonObject = new JSONObject(data);
            accessToken = jsonObject.getString("accessToken");
            paymentScene = jsonObject.getInt("paymentScene");
        } catch (JSONException e) {
            CheckUtils.handleException(e);
        }
        CheckUtils.isEmpty(accessToken);
        CheckUtils.isEmpty(paymentScene);
        // Scene 0 opens the page at once. Any other value, for example 2 or -1, first shows the
        // insufficient-balance dialog.
        if (paymentScene == 0) {
            Intent intent = new Intent(mContext, GameNextActivity.class);
            // The page address is the playground URL plus a fixed path ending in "?". buildUrl
            // then completes it before it is passed to GameNextActivity as the url extra.
            String url = GameHotelMgr.getInstance().getPlaygroundUrl() + "m/playground/coin/pay/index.htm?";
            intent.putExtra("url", GameHotelMgr.getInstance().buildUrl(url));
            mContext.startActivity(intent);
        } else {
            // Cancel only dismisses the dialog. Confirm dismisses it and then launches the same
            // page as the scene 0 branch.
            new GameInvokeDialog(mContext)
                    .setOnCancelClickListener(new GameInvokeDialog.OnInvokeClickListener() {
                        @Override
                        public void onClick(GameInvokeDialog dialog) {
                            dialog.dismiss();
                        }
                    })
                    .setOnConfirmClickListener(new GameInvokeDialog.OnInvokeClickListener() {
                        @Override
                        public void onClick(GameInvokeDialog dialog) {
                            dialog.dismiss();
                            Intent intent = new Intent(mContext, GameNextActivity.class);
                            String url = GameHotelMgr.getInstance().getPlaygroundUrl() + "m/playground/coin/pay/index.htm?";
                            intent.putExtra("url", GameHotelMgr.getInstance().buildUrl(url));
                            mContext.startActivity(intent);
                        }
                    })
                    .setMessage("您的星豆不足，请先充值～")
                    .show();
        }
    }

    @JavascriptInterface
    public void csPurchaseProps(String data) {
        // Creates a consume order for a prop. All fields except extraInfo are required.
        ILog.debug("csPurchaseProps --- in");
        String accessToken = "";
        String cpOrderId = "";
        String cpPropName = "";
        String cpPropId = "";
        int payAmount = 0;
        String extraInfo = "";
        try {
            JSONObject jsonObject = new JSONObject(data);
            accessToken = jsonObject.getString("accessToken");
            cpOrderId = jsonObject.getString("cpOrderId");
            cpPropName = jsonObject.getString("cpPropName");
            cpPropId = jsonObject.getString("cpPropId");
            // The amount is read under the key payAmmount exactly as spelled, so the script must
            // send that key. A missing key throws, and payAmount stays 0.
            payAmount = jsonObject.getInt("payAmmount");
            extraInfo = jsonObject.optString("extraInfo");
        } catch (JSONException e) {
            CheckUtils.handleException(e);
        }
        CheckUtils.isEmpty(accessToken);
        CheckUtils.isEmpty(cpOrderId);
        CheckUtils.isEmpty(cpPropName);
        CheckUtils.isEmpty(cpPropId);
        CheckUtils.isEmpty(payAmount);
        if (accessToken.equals(StatusMgr.getInstance().getUser().accessToken)) {
            HttpMgr.getInstance().createConsumeOrder(new HttpMgr.HttpCallback() {
                @Override
                public void onResponse(String response) {
                    if (!CheckUtils.isJson(response)) {
                        EmptyWebBean webBean = new EmptyWebBean();
                        webBean.code = Integer.parseInt(response);
                        executeJS("onCSPurchaseProps", webBean);
                    } else {
                        // The reply carries the parsed payment code as a string along with its
                        // message. Unlike csPayEntryFee, no feedback is sent here.
                        EmptyWebBean bean = ParseUtils.parsePaymentResult(response);
                        Map<String, String> params = new HashMap<>();
                        params.put("code", bean.code + "");
                        params.put("errMsg", bean.message);
                        executeJS("onCSPurchaseProps", params);
                    }
                }
            }, accessToken, cpOrderId, cpPropName, cpPropId, payAmount, extraInfo);
        }
    }

    @JavascriptInterface
    public void csPayEntryFee(String data) {
        // Follows the same request-and-reply shape as csPurchaseProps but with no amount field,
        // and on success it also sends a report.
        ILog.debug("csPayEntryFee --- in");
        String accessToken = "";
        String cpOrderId = "";
        String cpPropName = "";
        String cpPropId = "";
        String extraInfo = "";
        try {
            JSONObject jsonObject = new JSONObject(data);
            accessToken = jsonObject.getString("accessToken");
            cpOrderId = jsonObject.getString("cpOrderId");
            cpPropName = jsonObject.getString("cpPropName");
            cpPropId = jsonObject.getString("cpPropId");
            extraInfo = jsonObject.optString("extraInfo");
        } catch (JSONException e) {
            CheckUtils.handleException(e);
        }
        CheckUtils.isEmpty(accessToken);
        if (accessToken.equals(StatusMgr.getInstance().getUser().accessToken)) {
            HttpMgr.getInstance().consumeAdmission(new HttpMgr.HttpCallback() {
                @Override
                public void onResponse(String response) {
                    if (!CheckUtils.isJson(response)) {
                        EmptyWebBean webBean = new EmptyWebBean();
                        webBean.code = Integer.parseInt(response);
                        executeJS("onCSPayEntryFee", webBean);
                    } else {
                        EmptyWebBean bean = ParseUtils.parsePaymentResult(response);
                        Map<String, String> params = new HashMap<>();
                        params.put("code", bean.code + "");
                        params.put("errMsg", bean.message);
                        executeJS("onCSPayEntryFee", params);

                        if (bean.code == 0) {
                            // The type 21 report uses values from StatusMgr rather than the parsed
                            // fields: the stored token, group id and room id, and the game's
                            // invite mode.
                            HttpMgr.getInstance().sendFeedback("gameId", StatusMgr.getInstance().getGame().csghGameId, "type", 21, "gameMode", StatusMgr.getInstance().getGame().csghLaunchMode,
                                    "_xappkey", StatusMgr.getInstance().getGame().csghXappkey, "accessToken", StatusMgr.getInstance().getUser().accessToken, "_xappVersion", "10601",
                                    "csGroupId", StatusMgr.getInstance().getUser().csGroupId, "isRestored", StatusMgr.getInstance().getGame().csghIsRestored, "_gameRoomId", StatusMgr.getInstance().getUser().gameRoomId,
                                    "_inviteMode", StatusMgr.getInstance().getGame().csghInviteMode);
                        }
                    }
                }
            }, accessToken, cpOrderId, cpPropName, cpPropId, extraInfo);
        }
    }

    @JavascriptInterface
    public void csCheckEntryFee(String data) {
        // Asks the server whether the entry fee has been paid. The reply holds only a code.
        ILog.debug("csCheckEntryFee --- in");
        String accessToken = "";
        try {
            JSONObject jsonObject = new JSONObject(data);
            accessToken = jsonObject.getString("accessToken");
        } catch (JSONException e) {
            CheckUtils.handleException(e);
        }
        CheckUtils.isEmpty(accessToken);
        if (accessToken.equals(StatusMgr.getInstance().getUser().accessToken)) {
            HttpMgr.getInstance().checkAdmission(new HttpMgr.HttpCallback() {
                @Override
                public void onResponse(String response) {
                    if (!CheckUtils.isJson(response)) {
                        EmptyWebBean webBean = new EmptyWebBean();
                        webBean.code = Integer.parseInt(response);
                        executeJS("onCSCheckEntryFee", webBean);
                    } else {
                        // The code is read straight from the response JSON. If the key is missing
                        // or not an integer, the reply carries "-1".
                        int jsCode = -1;
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            jsCode = jsonObject.getInt("code");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Map<String, String> params = new HashMap<>();
                        params.put("code", jsCode + "");
                        executeJS("onCSCheckEntryFee", params);
                    }
                }
            }, accessToken);
        }
    }

    @JavascriptInterface
    public void csBalanceChanged() {

    }

    @JavascriptInterface
    public void csRecordReport(final String data) {
        // Forwards the raw data to mJsCallNative under the name csRecordReport.
        ILog.debug("GameInjectable csRecordReport, data=" + data);
        if (mJsCallNative != null) {
            // The call is posted through mHandler instead of being run on the calling thread. The
            // null check happens at call time, not when the posted runnable runs.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mJsCallNative.callFromJs("csRecordReport", data);
                }
            });
        }
    }

    /***
     * JS call native for debug
     * ***/
    @JavascriptInterface
    public void csLogcat(String message) {
        ILog.info("csLogcat=" + message);
    }

    @JavascriptInterface
    public void csGetDeviceInfo() {
        // CPU and memory figures get a "G" suffix. Model and OS version come from
        // android.os.Build.
        Map<String, String> params = new HashMap<>();
        params.put("Model", android.os.Build.MODEL);
        params.put("CPU", GameCPUFreqUtils.getCpuFreq() + "G");
        params.put("Memory", SystemMemoryUtils.getTotalMemoryGb() + "G");
        int width = 0;
        int height = 0;
        int temp = 0;
        // Without an activity, width and height stay 0 and the resolution is reported as "0x0".
        if (mContext != null) {
            DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
            if (dm != null) {
                width = dm.widthPixels;
                height = dm.heightPixels;
            }
            // report the longer side first
            if (height > width) {
                temp = width;
                width = height;
                height = temp;
            }
        }
        // A portrait screen of 1080 by 2340 pixels is reported as "2340x1080" because of the swap
        // above.
        params.put("Resolution", String.format(width + "x" + height));
        params.put("OSVersion", "Android " + android.os.Build.VERSION.RELEASE);
        executeJS("onCSGetDeviceInfo", params);
    }

    @JavascriptInterface
    public void csLogFeedback(String data) {
        // The data is not parsed. It goes to sendFeedback after the "type" key and two values of
        // 100, and no reply is sent to the script.
        HttpMgr.getInstance().sendFeedback("type", 100, 100, data);
    }

}
