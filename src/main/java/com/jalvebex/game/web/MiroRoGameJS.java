/*
 * Bridges an H5 game running in a WebView to native services. Each JavaScript-callable method
 * reads a JSON payload and usually calls an HttpMgr endpoint or the RTC, share or hotel service.
 * Where it replies, it calls a matching onCS… function through executeJS, or queues a prepared
 * script on the inherited mHandler. csAuthRequest is the only method here that stores the user in
 * StatusMgr. Many later calls compare their accessToken with that stored user's token and do
 * nothing on a mismatch. Feedback reports read game and user fields from StatusMgr, and csJoinRoom
 * writes room and role into that shared user.
 */
package com.jalvebex.game.web;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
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
import com.jalvebex.game.utils.NetWorkUtils;
import com.jalvebex.game.utils.ParseUtils;
import com.jalvebex.game.utils.ShareUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.zues.bus.RxBusHelper;

/**
 * 统一游戏JS入口
 */

public class MiroRoGameJS extends BaseJS
{

    /**
     * The hosting Activity. It is the Context for sharing, the recharge intents and dialog, and
     * the network and display queries, and csExitGame finishes it.
     */
    private Activity mContext = null;

    /**
     * Hands the WebView to BaseJS, from which this class inherits executeJS, packageJS, mHandler
     * and mJsCallNative; the Activity is kept separately for Android calls.
     */
    public MiroRoGameJS(Activity context,View webviewMain)
    {
        super(webviewMain);
        mContext = context;
    }


    /**
     * 游戏鉴权，结果通过 onCSAuthRequest 返回给H5
     *
     * @param data {"h5AppName":"","inviteMode":"","gameRoomId":""}
     */
    @JavascriptInterface
    public void csAuthRequest(final String data)
    {
        ILog.info("csAuthRequest --- data =" + data);
        // Stamps the third timing mark when H5 asks for auth. The feedback below reports MARK_2
        // minus MARK_1 as connectinterval and MARK_3 minus MARK_2 as loadinterval, so marks of
        // 1000, 1800 and 4300 send 800 and 2500.
        GameHotelConstants.GameTimeCount.GAME_TIME_MARK_3 = System.currentTimeMillis();
        ILog.debug("times a = "+GameHotelConstants.GameTimeCount.GAME_TIME_MARK_1+",b = "+GameHotelConstants.GameTimeCount.GAME_TIME_MARK_2+",c = "+GameHotelConstants.GameTimeCount.GAME_TIME_MARK_3);
        // Announces on the Rx bus that auth has started, with event type 1 and value 0.
        // csDataGetProgress posts the same event class with type 2.
        RxBusHelper.post(new GameH5Event(1,0));
        String h5AppName = "";
        String inviteMode = "";
        String gameRoomId = "";
        try
        {
            // getString throws when h5AppName is absent, which skips both optString reads, so
            // inviteMode and gameRoomId stay "" even if the payload has them. optString itself
            // yields "" for a missing key without throwing.
            JSONObject jsonObject = new JSONObject(data);
            h5AppName = jsonObject.getString("h5AppName");
            inviteMode = jsonObject.optString("inviteMode");
            gameRoomId = jsonObject.optString("gameRoomId");
        }
        catch(JSONException e)
        {
            CheckUtils.printException(e);
        }
        CheckUtils.isEmpty((Object)h5AppName);
        CheckUtils.isEmpty((Object)inviteMode);
        CheckUtils.isEmpty((Object)gameRoomId);
        // The request fields travel in this GameUser, which is passed to ParseUtils.parseGameUser
        // together with the response. It is final so the anonymous callback can capture it.
        final GameUser user = new GameUser();
        user.h5AppName = h5AppName;
        user.inviteMode = inviteMode;
        user.gameRoomId = gameRoomId;
        HttpMgr.getInstance().authorize(new HttpMgr.HttpCallback()
        {
            @Override
            public void onResponse(String response)
            {
                ILog.info("response=" + response);
                // When CheckUtils rejects the response, the response text is read as an integer
                // and sent back as the only field set on an EmptyWebBean; a response of "-3" would
                // reach H5 as code -3.
                if(!CheckUtils.isValidResponse(response))
                {
                    EmptyWebBean object = new EmptyWebBean();
                    object.code = Integer.parseInt(response);
                    executeJS("onCSAuthRequest", object);
                }
                else
                {
                    GameUser user2 = ParseUtils.parseGameUser(response,user);
                    // Replaces each straight double quote in user.nickname with a left curly
                    // quotation mark, U+201C, so a name written A"B becomes A“B.
                    user.nickname = user.nickname.replace("\"","\u201c");
                    // Stores the parsed user in StatusMgr. Every accessToken comparison in this
                    // class, and the feedback calls that read getUser(), use this stored user.
                    StatusMgr.getInstance().setUser(user2);
                    // The reply is a flat map of the auth fields, handed to executeJS under
                    // onCSAuthRequest before any feedback is sent.
                    Map<String, Object> object = new HashMap<String, Object>();
                    object.put("code", user2.code);
                    object.put("errMsg", user2.errMsg);
                    object.put("openUid", user2.openUid);
                    object.put("accessToken", user2.accessToken);
                    object.put("nickname", user2.nickname);
                    object.put("gender", user2.gender);
                    object.put("balance", user2.balance);
                    object.put("avatar", user2.avatar);
                    object.put("h5AppName", user2.h5AppName);
                    object.put("currencyName", user2.currencyName);
                    object.put("launchMode", user2.launchMode);
                    object.put("inviteMode", user2.inviteMode);
                    object.put("gameRoomId", user2.gameRoomId);
                    object.put("csGroupId", user2.csGroupId);
                    object.put("csGroupMemberCount", user2.csGroupMemberCount);
                    object.put("role", user2.role);
                    object.put("hostOpenUid", user2.hostOpenUid);
                    ILog.info("code=" + user2.code + "openUid" + user2.openUid);
                    executeJS("onCSAuthRequest", object);
                    // Feedback goes out only when the stored code equals the string "0". First
                    // comes a type 1 report with room and level, then a type 999 report carrying
                    // the two timing intervals.
                    if(object.get("code").equals("0"))
                    {
                        HttpMgr.getInstance().sendFeedback("gameId",
                                StatusMgr.getInstance().getGame().csghGameId, "type", 1,
                                "gameMode", StatusMgr.getInstance().getGame().csghLaunchMode, "_xappkey",
                                StatusMgr.getInstance().getGame().csghXappkey, "accessToken", StatusMgr.getInstance().getUser().accessToken, "_xappVersion",
                                "10601", "csGroupId", StatusMgr.getInstance().getUser().csGroupId, "isRestored",
                                StatusMgr.getInstance().getGame().csghIsRestored,"_gameRoomId",StatusMgr.getInstance().getUser().gameRoomId,"_gameLevel",StatusMgr.getInstance().getGame().csghGameLevel);
                        HttpMgr.getInstance().sendFeedback("gameId",
                                StatusMgr.getInstance().getGame().csghGameId, "type",999,
                                "gameMode", StatusMgr.getInstance().getGame().csghLaunchMode, "_xappkey",
                                StatusMgr.getInstance().getGame().csghXappkey, "accessToken", StatusMgr.getInstance().getUser().accessToken, "_xappVersion",
                                "10601", "csGroupId", StatusMgr.getInstance().getUser().csGroupId, "isRestored",
                                StatusMgr.getInstance().getGame().csghIsRestored,"connectinterval",GameHotelConstants.GameTimeCount.GAME_TIME_MARK_2-GameHotelConstants.GameTimeCount.GAME_TIME_MARK_1,"loadinterval",
                                GameHotelConstants.GameTimeCount.GAME_TIME_MARK_3-GameHotelConstants.GameTimeCount.GAME_TIME_MARK_2,"_gameLevel",StatusMgr.getInstance().getGame().csghGameLevel);
                    }

                }

            }
        });
    }


    /**
     * 加入游戏房间
     *
     * @param data {"accessToken":"","gameRoomId":"","role":""}
     */
    @JavascriptInterface
    public void csJoinRoom(String data)
    {
        ILog.debug("csJoinRoom --- in data =" + data);
        String accessToken = "";
        String gameRoomId = "";
        String role = "";
        try
        {
            JSONObject jsonObject = new JSONObject(data);
            // accessToken and gameRoomId are required. If either is missing, parsing stops before
            // role is read, so role stays "".
            accessToken = jsonObject.getString("accessToken");
            gameRoomId = jsonObject.getString("gameRoomId");
            role = jsonObject.optString("role");
        }
        catch(JSONException e)
        {
            CheckUtils.printException(e);
        }
        CheckUtils.isEmpty((Object)accessToken);
        CheckUtils.isEmpty((Object)gameRoomId);
        CheckUtils.isEmpty((Object)role);
        // The join goes ahead only when the payload token equals the stored user's token; on a
        // mismatch H5 gets no onCSJoinRoom call.
        if(accessToken.equals(StatusMgr.getInstance().getUser().accessToken))
        {
            // Room and role are written into the shared user before the request returns, so they
            // stay set even if the join fails. csPayEntryFee and csAuthRequest's feedback later
            // read gameRoomId from here.
            StatusMgr.getInstance().getUser().gameRoomId = gameRoomId;
            StatusMgr.getInstance().getUser().role = role;
            // The originals are reassigned inside the try block, so they are not effectively final
            // and the callback cannot capture them. These final copies can be captured.
            final String finalAccessToken = accessToken;
            final String finalGameRoomId = gameRoomId;
            final String finalRole = role;
            HttpMgr.getInstance().joinGroup(new HttpMgr.HttpCallback()
            {
                @Override
                public void onResponse(String response)
                {
                    ILog.debug("responese = " + response);
                    EmptyWebBean data = ParseUtils.parseRoomResult(response);
                    // A non-empty parse result sends message 4 to mHandler before H5 is told. An
                    // empty one is replaced by a bean with code -1, so H5 still receives
                    // onCSJoinRoom.
                    if(!CheckUtils.isEmpty(data))
                    {
                        Message msg = mHandler.obtainMessage(4);
                        msg.what = 4;
                        mHandler.sendMessage(msg);
                    }
                    else
                    {
                        data = new EmptyWebBean();
                        data.code = -1;
                    }
                    executeJS("onCSJoinRoom", data);
                    // Tested again after the fallback may have replaced data. It reports feedback
                    // type 3 with the payload's token, room and role.
                    if(!CheckUtils.isEmpty(data))
                    {
                        HttpMgr.getInstance().sendFeedback("gameId",
                                StatusMgr.getInstance().getGame().csghGameId, "type", 3,
                                "gameMode", StatusMgr.getInstance().getGame().csghLaunchMode, "_xappkey",
                                StatusMgr.getInstance().getGame().csghXappkey, "accessToken", finalAccessToken, "_xappVersion",
                                "10601", "isRestored",StatusMgr.getInstance().getGame().csghIsRestored,"_gameRoomId",finalGameRoomId,"role",finalRole);
                    }
                }
            },gameRoomId, accessToken, role);
        }
    }

    /**
     * 退出游戏房间
     *
     * @param data {"accessToken":"","gameRoomId":""}
     */
    @JavascriptInterface
    public void csQuitRoom(String data)
    {
        ILog.debug("csQuitRoom --- in data =" + data);
        String accessToken = "";
        String gameRoomId = "";
        try
        {
            JSONObject jsonObject = new JSONObject(data);
            accessToken = jsonObject.getString("accessToken");
            gameRoomId = jsonObject.getString("gameRoomId");
        }
        catch(JSONException e)
        {
            CheckUtils.printException(e);
        }
        CheckUtils.isEmpty((Object)accessToken);
        CheckUtils.isEmpty((Object)gameRoomId);
        // Ignored unless the payload token matches the stored user's token.
        if(accessToken.equals(StatusMgr.getInstance().getUser().accessToken))
        {
            // The callback leaves the RTC room and answers onCSQuitRoom with a new empty bean. It
            // does not look at the response text.
            HttpMgr.getInstance().quitGroup(new HttpMgr.HttpCallback()
            {
                @Override
                public void onResponse(String response)
                {
                    GameHotelMgr.getInstance().getRtcService().leaveRoom();
                    EmptyWebBean data = new EmptyWebBean();
                    executeJS("onCSQuitRoom",data);
                }
            },gameRoomId,accessToken);
            // Feedback type 4 is sent right after the quit request is issued, without waiting for
            // its response.
            HttpMgr.getInstance().sendFeedback("gameId",
                    StatusMgr.getInstance().getGame().csghGameId, "type", 4,
                    "gameMode", StatusMgr.getInstance().getGame().csghLaunchMode, "_xappkey",
                    StatusMgr.getInstance().getGame().csghXappkey, "accessToken", accessToken, "_xappVersion",
                    "10601", "isRestored",StatusMgr.getInstance().getGame().csghIsRestored,"_gameRoomId",gameRoomId);
        }
    }

    /**
     * 邀请好友组队
     *
     * @param data {"accessToken":"","gameRoomId":"","inviteMode":""}
     * 查看数据模型GameShareInfo
     */
    @JavascriptInterface
    public void csInviteToGame(String data)
    {
        ILog.debug("csInviteToGame --- in data =" + data);
        String accessToken = "";
        String gameRoomId = "";
        String inviteMode = "";
        try
        {
            JSONObject jsonObject = new JSONObject(data);
            accessToken = jsonObject.getString("accessToken");
            gameRoomId = jsonObject.getString("gameRoomId");
            // inviteMode is read with getString here, unlike the optString read in csAuthRequest.
            // If it is missing, the throw comes after accessToken and gameRoomId are read, so the
            // flow continues with inviteMode left as "".
            inviteMode = jsonObject.getString("inviteMode");
        }
        catch(JSONException e)
        {
           CheckUtils.printException(e);
        }
        if(accessToken.equals(StatusMgr.getInstance().getUser().accessToken))
        {
            // Returns before any request when CheckUtils.isEmpty reports the room id empty, so H5
            // gets no reply in that case.
            if(CheckUtils.isEmpty((Object)gameRoomId))
            {
                return;
            }

            final String fGameRoomId = gameRoomId;
            // Requests share data for the current game with scene value 3, while csShareRoom and
            // csShareRecord pass 1. The payload's inviteMode is forwarded, but the token sent is
            // read from StatusMgr.
            HttpMgr.getInstance().shareAction(new HttpMgr.HttpCallback()
            {
                @Override
                public void onResponse(String response)
                {
                    if(CheckUtils.isValidResponse(response))
                    {
                        // The response is parsed twice into two info objects. One gets &foreign=1
                        // appended to its shareUrl and the other &foreign=0, so a url ending ?id=7
                        // becomes ?id=7&foreign=1 and ?id=7&foreign=0. Both carry the room id into
                        // ShareUtils.shareGameInvite.
                        GameShareInfo info = ParseUtils.parseGameShareInfo(response);
                        GameShareInfo new_info = ParseUtils.parseGameShareInfo(response);
                        info.shareUrl += "&foreign=1";
                        new_info.shareUrl += "&foreign=0";
                        info.gameRoomId = fGameRoomId;
                        new_info.gameRoomId = fGameRoomId;
                        ShareUtils.shareGameInvite(mContext, info, new_info);
                    }
                }
            },""+StatusMgr.getInstance().getGame().csghGameId,""+ StatusMgr.getInstance().getGame().csghLaunchMode,StatusMgr.getInstance().getUser().accessToken,inviteMode, 3);
        }
    }

    /**
     * 踢人
     *
     * @param data {"accessToken":"","gameRoomId":"","targetUid":""}
     */
    @JavascriptInterface
    public void csKickOutUser(String data)
    {
        ILog.debug("csKickOutUser --- in data =" + data);
        // Declared final with no initial value so the callback can capture them directly. This
        // compiles only because the catch rethrows, which leaves no path on which they are
        // unassigned.
        final String finalAccessToken;
        final String finalGameRoomId;
        final String finalTargetUid;
        try
        {
            JSONObject jsonObject = new JSONObject(data);
            finalAccessToken = jsonObject.getString("accessToken");
            finalTargetUid = jsonObject.getString("targetUid");
            finalGameRoomId = jsonObject.getString("gameRoomId");
        }
        catch(JSONException e)
        {
            e.printStackTrace();
            // An incomplete or malformed payload is thrown back to the JavaScript caller as an
            // IllegalArgumentException. Most other methods here log the error and continue.
            throw new IllegalArgumentException("错误" + e.toString());
        }
        if(finalAccessToken.equals(StatusMgr.getInstance().getUser().accessToken))
        {
            HttpMgr.getInstance().kickGroupMember(new HttpMgr.HttpCallback()
            {
                @Override
                public void onResponse(String response)
                {
                    // The parsed result goes to onCSKickOutUser whether or not it is empty. Only a
                    // non-empty result triggers feedback type 5, which includes the target uid.
                    EmptyWebBean data = ParseUtils.parseRoomResult(response);
                    executeJS("onCSKickOutUser",data);

                    if(!CheckUtils.isEmpty(data))
                    {
                        HttpMgr.getInstance().sendFeedback("gameId",
                                StatusMgr.getInstance().getGame().csghGameId, "type", 5,
                                "gameMode", StatusMgr.getInstance().getGame().csghLaunchMode, "_xappkey",
                                StatusMgr.getInstance().getGame().csghXappkey, "accessToken", finalAccessToken, "_xappVersion",
                                "10601", "isRestored",StatusMgr.getInstance().getGame().csghIsRestored,"_gameRoomId",finalGameRoomId,"targetUid",finalTargetUid);
                    }
                }
            },finalGameRoomId, finalAccessToken, finalTargetUid);
        }
    }

    /**
     * 分享房间
     *
     * 查看数据模型GameShareInfo
     *
     */
    @JavascriptInterface
    public void csShareRoom(String data)
    {
        ILog.debug("csShareRoom --- in  data = " + data);
        // Asks for share data with scene 1 and no invite mode, using the stored token. The payload
        // is only logged.
        HttpMgr.getInstance().shareAction(new HttpMgr.HttpCallback()
        {
            @Override
            public void onResponse(String response)
            {
                if(CheckUtils.isValidResponse(response))
                {
                    // Same two-url split as in csInviteToGame, but the pair goes to the hotel
                    // service, and a successful share reports game type 11. An invalid response
                    // ends silently, with no H5 callback.
                    GameShareInfo info = ParseUtils.parseGameShareInfo(response);
                    GameShareInfo new_info = ParseUtils.parseGameShareInfo(response);
                    info.shareUrl += "&foreign=1";
                    new_info.shareUrl += "&foreign=0";
                    GameHotelMgr.getInstance().getHotelService().share(mContext, info, new_info, new ShareCallBack()
                    {
                        @Override
                        public void onShareSuccess()
                        {
                                WebServiceMgr.reportGameType(11);
                        }
                    });
                }
            }
        },""+ StatusMgr.getInstance().getGame().csghGameId,""+ StatusMgr.getInstance().getGame().csghLaunchMode,StatusMgr.getInstance().getUser().accessToken,null, 1);
    }


    /**
     * 获取好友列表
     *
     * @param data {"accessToken":"","numPerPage":"10","breakpoint":""}
     * 返回 code、errMsg、breakpoint、totalCount 以及 friends（openUid、nickname、gender、avatar）
     */
    @JavascriptInterface
    public void csGetFriendList(String data)
    {
        ILog.debug("csGetFriendList --- in  data = " + data);
        String accessToken = "";
        String numPerPage = "";
        String breakpoint = "";
        try
        {
            JSONObject jsonObject = new JSONObject(data);
            accessToken = jsonObject.getString("accessToken");
            numPerPage = jsonObject.getString("numPerPage");
            breakpoint = jsonObject.optString("breakpoint");
        }
        catch(JSONException e)
        {
            CheckUtils.printException(e);
        }
        CheckUtils.isEmpty((Object)accessToken);
        CheckUtils.isEmpty((Object)numPerPage);
        CheckUtils.isEmpty((Object)breakpoint);
        // Nothing happens, and no callback is sent, unless the payload token matches the stored
        // user's token.
        if(accessToken.equals(StatusMgr.getInstance().getUser().accessToken))
        {
            HttpMgr.getInstance().getSubscriberList(new HttpMgr.HttpCallback()
            {
                @Override
                public void onResponse(String response)
                {
                    // An invalid response is relayed to onCSGetFriendList as its numeric code
                    // inside an EmptyWebBean.
                    if(!CheckUtils.isValidResponse(response))
                    {
                        EmptyWebBean object = new EmptyWebBean();
                        object.code = Integer.parseInt(response);
                        executeJS("onCSGetFriendList", object);
                    }
                    else
                    {
                        FriendsListBean object = ParseUtils.parseFriendList(response);
                        if(!CheckUtils.isEmpty(object))
                        {
                            // Builds the reply by hand: code, errMsg taken from the bean's
                            // message, the paging breakpoint, totalCount, and a friends array
                            // holding openUid, nickname, gender and avatar for each entry.
                            JSONObject data = new JSONObject();
                            try
                            {
                                data.put("code", object.code);
                                data.put("errMsg", object.message);
                                data.put("breakpoint", object.breakpoint);
                                data.put("totalCount", object.totalCount);
                                JSONArray arraysAll = new JSONArray();
                                for(FriendsListBean.FriendsBean friendsBean : object.friends)
                                {
                                    JSONObject subMap = new JSONObject();
                                    subMap.put("openUid", friendsBean.openUid);
                                    subMap.put("nickname", friendsBean.nickname);
                                    subMap.put("gender", friendsBean.gender);
                                    subMap.put("avatar", friendsBean.avatar);
                                    arraysAll.put(subMap);
                                }
                                data.put("friends", arraysAll);
                            }
                            catch(JSONException e)
                            {
                               // A failed put is only printed; the partly filled object is still
                               // turned into a script below.
                               e.printStackTrace();
                            }
                            // 以转义后的字符串字面量传给H5，避免昵称中的引号破坏脚本
                            final String script = String.format("javascript:onCSGetFriendList(%s)", JSONObject.quote(data.toString()));
                            // The script goes to mHandler as message 1 instead of through
                            // executeJS. Because quote wraps the JSON text as a JS string literal,
                            // {"code":0} arrives as the string "{\"code\":0}", which H5 must parse
                            // itself.
                            Message msg = mHandler.obtainMessage(1);
                            msg.what = 1;
                            msg.obj = script;
                            mHandler.sendMessage(msg);
                        }
                    }
                }
            },accessToken, numPerPage, breakpoint);
        }
    }

    /**
     * 获取用户关系
     *
     * @param data {"accessToken":"","users":"bbb,ccc"}
     */
    @JavascriptInterface
    public void csGetUserRelationship(String data)
    {
        ILog.debug("csGetUserRelationship --- in  data = " + data);
        String accessToken = "";
        String users = "";
        try
        {
            JSONObject jsonObject = new JSONObject(data);
            accessToken = jsonObject.getString("accessToken");
            // Both keys are required. The users value, such as "bbb,ccc", is passed to
            // getRelationship as one unsplit string.
            users = jsonObject.getString("users");
        }
        catch(JSONException e)
        {
            CheckUtils.printException(e);
        }
        CheckUtils.isEmpty((Object)accessToken);
        CheckUtils.isEmpty((Object)users);
        if(accessToken.equals(StatusMgr.getInstance().getUser().accessToken))
        {
            HttpMgr.getInstance().getRelationship(new HttpMgr.HttpCallback()
            {
                @Override
                public void onResponse(String response)
                {
                    // An invalid response is relayed to onCSGetUserRelationship as its numeric
                    // code; a valid one is parsed into a RealtionshipBean.
                    if(!CheckUtils.isValidResponse(response))
                    {
                        EmptyWebBean object = new EmptyWebBean();
                        object.code = Integer.parseInt(response);
                        executeJS("onCSGetUserRelationship", object);
                    }
                    else
                    {
                        RealtionshipBean object = ParseUtils.parseRealtionship(response);
                        if(!CheckUtils.isEmpty(object))
                        {
                            JSONObject data = new JSONObject();
                            try
                            {
                                data.put("code", object.code);
                                data.put("errMsg", object.message);
                                JSONArray arraysArray = new JSONArray();
                                // Each entry becomes an object with openUid and relationship, read
                                // through the bean's getters.
                                for(RealtionshipBean.UsersBean usersBean : object.users)
                                {
                                    JSONObject subJson = new JSONObject();
                                    subJson.put("openUid", usersBean.getOpenUid());
                                    subJson.put("relationship", usersBean.getRelationship());
                                    arraysArray.put(subJson);
                                }
                                data.put("users", arraysArray );
                            }
                            catch(JSONException e)
                            {
                                e.printStackTrace();
                            }
                            // 以转义后的字符串字面量传给H5，避免数据中的引号破坏脚本
                            final String script = String.format("javascript:onCSGetUserRelationship(%s)", JSONObject.quote(data.toString()));
                            // Routed as message 1 on mHandler, like the friend list, with the JSON
                            // carried as a quoted string literal.
                            Message msg = mHandler.obtainMessage(1);
                            msg.what = 1;
                            msg.obj = script;
                            mHandler.sendMessage(msg);
                        }
                    }
                }
            }, accessToken, users);
        }
    }


    /**
     * 控制麦克风
     *
     * @param data {"enableMic":1---开启 0---关闭}
     * code "2"---连麦功能未开启 "1"---参数错误
     */
    @JavascriptInterface
    public void csEnableMic(String data)
    {
        ILog.debug("csEnableMic --- in  data = " + data);
        // When StatusMgr's mic state has enableMic false, H5 gets code "2" and isMicEnabled "0",
        // and the payload is never parsed.
        if(!StatusMgr.getInstance().getMic().enableMic)
        {
            Map<String, String> object = new HashMap<String, String>();
            object.put("code","2");
            object.put("errMsg","连麦功能未开启");
            object.put("isMicEnabled", "0");
            executeJS("onCSEnableMic",object);
        }
        else
        {
            try
            {
                JSONObject jsonObject = new JSONObject(data);
                int enableMic = jsonObject.getInt("enableMic");
                Map<String, String> object = new HashMap<String, String>();
                GameRtcService mRtc = GameHotelMgr.getInstance().getRtcService();
                // Only the value 1 unmutes; 0 and any other integer, such as 2, mute the local
                // audio. A missing or non-integer enableMic lands in the catch and answers code
                // "1".
                if(enableMic == 1)
                {
                    mRtc.muteLocalAudio(false);
                    object.put("isMicEnabled", "1");
                }
                else
                {
                    mRtc.muteLocalAudio(true);
                    object.put("isMicEnabled", "0");
                }
                object.put("code","0");
                object.put("errMsg","");
                executeJS("onCSEnableMic",object);
            }
            catch(JSONException e)
            {
                CheckUtils.printException(e);
                Map<String, String> object = new HashMap<String, String>();
                object.put("code","1");
                object.put("errMsg","参数错误");
                object.put("isMicEnabled", "0");
                executeJS("onCSEnableMic",object);
            }
        }
    }

    /**
     * 控制扬声器
     *
     * @param data {"enableAudioOutput":1---开启 0---关闭}
     */
    @JavascriptInterface
    public void csEnableAudioOutput(String data)
    {
        ILog.debug("csEnableAudioOutput --- in  data = " + data);
        try
        {
            JSONObject jsonObject = new JSONObject(data);
            int enableAudioOutput = jsonObject.getInt("enableAudioOutput");
            Map<String, String> object = new HashMap<String, String>();
            // As with the mic, 1 unmutes output and every other integer mutes it. A parse failure
            // answers code "1" with isAudioOutputEnabled "2", where csEnableMic uses "0".
            if(enableAudioOutput == 1)
            {
                GameHotelMgr.getInstance().getRtcService().setAudioOutputMuted(false);
                object.put("isAudioOutputEnabled", "1");
            }
            else
            {
                GameHotelMgr.getInstance().getRtcService().setAudioOutputMuted(true);
                object.put("isAudioOutputEnabled", "0");
            }
            object.put("code","0");
            object.put("errMsg","");
            executeJS("onCSEnableAudioOutput",object);
        }
        catch(JSONException e)
        {
            CheckUtils.printException(e);
            Map<String, String> object = new HashMap<String, String>();
            object.put("code","1");
            object.put("errMsg","参数错误");
            object.put("isAudioOutputEnabled", "2");
            executeJS("onCSEnableAudioOutput",object);
        }
    }

    /**
     * 分享本局游戏
     */
    @JavascriptInterface
    public void csShareRecord(String data)
    {
        ILog.debug("csShareRecord --- in   data = " +data);
        // Follows the csShareRoom path, with scene 1 and the stored token, but a successful share
        // reports game type 12. The payload is only logged.
        HttpMgr.getInstance().shareAction(new HttpMgr.HttpCallback()
        {
            @Override
            public void onResponse(String response)
            {
                if(CheckUtils.isValidResponse(response))
                {
                    GameShareInfo info = ParseUtils.parseGameShareInfo(response);
                    GameShareInfo new_info = ParseUtils.parseGameShareInfo(response);
                    info.shareUrl += "&foreign=1";
                    new_info.shareUrl += "&foreign=0";
                    GameHotelMgr.getInstance().getHotelService().share(mContext, info, new_info, new ShareCallBack()
                    {
                        @Override
                        public void onShareSuccess()
                        {
                            WebServiceMgr.reportGameType(12);
                        }
                    });
                }
            }
        },""+ StatusMgr.getInstance().getGame().csghGameId,""+ StatusMgr.getInstance().getGame().csghLaunchMode,StatusMgr.getInstance().getUser().accessToken,null, 1);

    }

    /**
     * 退出游戏
     */
    @JavascriptInterface
    public void csExitGame(String data)
    {
        ILog.info("csExitGame --------  data = "+data);
        String accessToken = "";
        try
        {
            JSONObject jsonObject = new JSONObject(data);
            accessToken = jsonObject.getString("accessToken");
        }
        catch(JSONException e)
        {
           e.printStackTrace();
        }
        // Finishes the hosting Activity only on a matching token; H5 gets no callback either way.
        if(accessToken.equals(StatusMgr.getInstance().getUser().accessToken))
        {
            mContext.finish();
        }

    }

    /**
     * 通过Handler转发权限请求
     * @param data
     */
    @JavascriptInterface
    public void csRequestPermission(String data)
    {
        ILog.debug("csRequestPermission --- in");
        // Defers to mHandler as message 2, with the payload wrapped by packageJS, so the
        // permission work runs on the handler's thread.
        Message msg = mHandler.obtainMessage(2);
        msg.what = 2;
        msg.obj = packageJS(data );
        mHandler.sendMessage(msg);
    }


    /**
     * 游戏网络状态变化（NativeJS）
     */
    @JavascriptInterface
    public void csNetworkStatusChange()
    {
        Map<String, String> object = new HashMap<String, String>();
        String netType = NetWorkUtils.getNetworkType(mContext);
        // WIFI maps to "1" and MOBILE to "2". Any other type string from NetWorkUtils is passed to
        // H5 unchanged.
        if(netType.equals("WIFI"))
        {
            netType = "1";
        }
        else if(netType.equals("MOBILE"))
        {
            netType = "2";
        }
        object.put("networkType",netType);
        executeJS("onCSNetworkStatusChange",object);
    }

    /**
     * 获取版本信息（NativeJS）
     */
    @JavascriptInterface
    public void csGetAPIVersionInfo(String data)
    {
        ILog.debug("csGetAPIVersionInfo --- in");
        Map<String, String> object = new HashMap<String, String>();
        // Both versions are fixed at "1", and the payload is not read.
        object.put("libraryVersion","1");
        object.put("jsVersion","1");
        executeJS("onCSGetAPIVersionInfo",object);
    }

    /**
     * 用户语音音量变化，不做处理
     * @param data
     */
    @JavascriptInterface
    public void csUserVolumeUpdate(String data)
    {
    }

    /**
     * 关注用户
     */
    @JavascriptInterface
    public void csFollowUser(String data)
    {
        ILog.debug("csFollowUser --- data = " + data);
        String accessToken = "";
        String targetUid = "";
        try
        {
            JSONObject jsonObject = new JSONObject(data);
            accessToken = jsonObject.getString("accessToken");
            targetUid = jsonObject.getString("targetUid");
        }
        catch(JSONException e)
        {
            CheckUtils.printException(e);
        }
        // Follows only on a matching token. Both fields are required, so a missing targetUid
        // leaves it "".
        if(accessToken.equals(StatusMgr.getInstance().getUser().accessToken))
        {
              final String finalAccessToken = accessToken;
              final String finalTargetUid = targetUid;
              HttpMgr.getInstance().getSubscriber(new HttpMgr.HttpCallback()
            {
                @Override
                public void onResponse(String response)
                {
                    if(!CheckUtils.isValidResponse(response))
                    {
                        EmptyWebBean object = new EmptyWebBean();
                        object.code = Integer.parseInt(response);
                        executeJS("onCSFollowUser", object);
                    }
                    else
                    {
                        // A valid response yields code as a string, errMsg and relationship from
                        // getData, all sent to onCSFollowUser.
                        FollowUser object = ParseUtils.parseFollowUser(response);
                        Map<String, Object> data = new HashMap<String, Object>();
                        data.put("code",""+object.getCode());
                        data.put("errMsg",object.getMessage());
                        data.put("relationship",object.getData());
                        executeJS("onCSFollowUser",data);
                        // Feedback type 13, with the target uid, is reported only when the integer
                        // code is 0.
                        if(object.getCode() == 0)
                        {
                            HttpMgr.getInstance().sendFeedback("gameId",
                                    StatusMgr.getInstance().getGame().csghGameId, "type", 13,
                                    "gameMode", StatusMgr.getInstance().getGame().csghLaunchMode, "_xappkey",
                                    StatusMgr.getInstance().getGame().csghXappkey, "accessToken", finalAccessToken, "_xappVersion",
                                    "10601", "isRestored",StatusMgr.getInstance().getGame().csghIsRestored,"targetUid",finalTargetUid);
                        }
                    }
                }
            },accessToken, targetUid);
        }
    }

    /**
     * H5数据加载进度
     * @param data
     */
    @JavascriptInterface
    public void csDataGetProgress(String data)
    {
       ILog.debug(data);
        // ParseUtils extracts the progress value, which is posted on the Rx bus as event type 2.
        int progress = ParseUtils.parseProgress(data);
        RxBusHelper.post(new GameH5Event(2,progress));
    }


    /**
     * 心跳
     */
    @JavascriptInterface
    public void csHeartbeat(String data)
    {
        ILog.debug("csHeartbeat --- data = "+data);
        String accessToken = "";
        String csGroupId = "";
        String gameRoomId = "";
        try
        {
            JSONObject jsonObject = new JSONObject(data);
            accessToken = jsonObject.getString("accessToken");
            csGroupId = jsonObject.optString("csGroupId");
            gameRoomId = jsonObject.optString("gameRoomId");
        }
        catch(JSONException e)
        {
            CheckUtils.printException(e);
        }
        CheckUtils.isEmpty((Object)accessToken);
        CheckUtils.isEmpty((Object)csGroupId);
        CheckUtils.isEmpty((Object)gameRoomId);
        // A matching token sends feedback type 99 straight away, with no HTTP callback and no
        // reply to H5. csGroupId and gameRoomId come from the payload and default to "" when
        // absent.
        if(accessToken.equals(StatusMgr.getInstance().getUser().accessToken))
        {
            HttpMgr.getInstance().sendFeedback("gameId",
                    StatusMgr.getInstance().getGame().csghGameId, "type", 99,
                    "gameMode", StatusMgr.getInstance().getGame().csghLaunchMode, "_xappkey",
                    StatusMgr.getInstance().getGame().csghXappkey, "accessToken", accessToken, "_xappVersion",
                    "10601", "csGroupId", csGroupId, "isRestored",
                    StatusMgr.getInstance().getGame().csghIsRestored,"_gameRoomId",gameRoomId,"_gameLevel",StatusMgr.getInstance().getGame().csghGameLevel);
        }
    }

    /**
     * 游戏内余额不足需要充值，调用此接口打开充值页
     * @param data
     */
    @JavascriptInterface
    public void csInvokeRecharge(String data)
    {
        ILog.debug("csInvokeRecharge data = "+ data);
        String accessToken = "";
        // -1 stays when parsing fails, which sends the flow to the dialog below. For example, a
        // payload without accessToken throws before paymentScene is read.
        int paymentScene = -1;
        try
        {
            JSONObject jsonObject = new JSONObject(data);
            accessToken = jsonObject.getString("accessToken");
            paymentScene = jsonObject.getInt("paymentScene");
        }
        catch(JSONException e)
        {
            CheckUtils.printException(e);
        }
        CheckUtils.isEmpty((Object)accessToken);
        CheckUtils.isEmpty((Object)paymentScene);
        // Scene 0 opens the pay page at once. Any other scene first shows a dialog whose confirm
        // button opens the same page and whose cancel button only dismisses it. The branch depends
        // on paymentScene alone, not on accessToken.
        if(paymentScene == 0)
        {
            Intent intent_web = new Intent(mContext,GameNextActivity.class );
            // The url is the playground base url plus a fixed path ending in "?". buildUrl
            // completes it, and it reaches GameNextActivity as the url extra.
            String url = GameHotelMgr.getInstance().getPlaygroundUrl() + "m/playground/coin/pay/index.htm?";
            intent_web.putExtra("url",GameHotelMgr.getInstance().buildUrl(url));
            mContext.startActivity(intent_web);
        }
        else
        {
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
                            Intent intent_web = new Intent(mContext, GameNextActivity.class);
                            String url = GameHotelMgr.getInstance().getPlaygroundUrl() + "m/playground/coin/pay/index.htm?";
                            intent_web.putExtra("url", GameHotelMgr.getInstance().buildUrl(url));
                            mContext.startActivity(intent_web);
                        }
                    })
                    .setMessage("您的触手豆不足，请先充值～")
                    .show();
        }
    }

    /**
     * 购买道具
     * @param data
     */
    @JavascriptInterface
    public void csPurchaseProps(String data)
    {
        ILog.debug("csPurchaseProps data = "+ data);
        String accessToken = "";
        String cpOrderId = "";
        String cpPropName = "";
        String cpPropId = "";
        // payAmmount stays 0 when it is missing or not an integer, or when an earlier getString
        // has already thrown.
        int payAmmount = 0;
        String extraInfo = "";
        try
        {
            JSONObject jsonObject = new JSONObject(data);
            accessToken = jsonObject.getString("accessToken");
            cpOrderId = jsonObject.getString("cpOrderId");
            cpPropName = jsonObject.getString("cpPropName");
            cpPropId = jsonObject.getString("cpPropId");
            payAmmount = jsonObject.getInt("payAmmount");
            extraInfo = jsonObject.optString("extraInfo");
        }
        catch(JSONException e)
        {
            CheckUtils.printException(e);
        }
        CheckUtils.isEmpty((Object)accessToken);
        CheckUtils.isEmpty((Object)cpOrderId);
        CheckUtils.isEmpty((Object)cpPropName);
        CheckUtils.isEmpty((Object)cpPropId);
        CheckUtils.isEmpty((Object)payAmmount);
        if(accessToken.equals(StatusMgr.getInstance().getUser().accessToken))
        {
            // Creates a consume order from all six fields. An invalid response returns its numeric
            // code; otherwise the payment result's code, as a string, and its message go to
            // onCSPurchaseProps.
            HttpMgr.getInstance().createConsumeOrder(new HttpMgr.HttpCallback()
            {
                @Override
                public void onResponse(String response)
                {
                    if(!CheckUtils.isValidResponse(response))
                    {
                        EmptyWebBean object = new EmptyWebBean();
                        object.code = Integer.parseInt(response);
                        executeJS("onCSPurchaseProps", object);
                    }
                    else
                    {
                        EmptyWebBean object = ParseUtils.parsePaymentResult(response);
                        Map<String, String> data = new HashMap<String, String>();
                        data.put("code",""+object.code);
                        data.put("errMsg",object.message);
                        executeJS("onCSPurchaseProps",data);
                    }
                }
            },accessToken, cpOrderId, cpPropName, cpPropId, payAmmount, extraInfo);
        }
    }


    /**
     * 支付入场费，收费场
     *
     * @param data
     */
    @JavascriptInterface
    public void csPayEntryFee(String data)
    {
        ILog.debug("csPayEntryFee data = "+ data);
        String accessToken = "";
        String cpOrderId = "";
        String cpPropName = "";
        String cpPropId = "";
        String extraInfo = "";
        try
        {
            JSONObject jsonObject = new JSONObject(data);
            accessToken = jsonObject.getString("accessToken");
            cpOrderId = jsonObject.getString("cpOrderId");
            cpPropName = jsonObject.getString("cpPropName");
            cpPropId = jsonObject.getString("cpPropId");
            extraInfo = jsonObject.optString("extraInfo");
        }
        catch(JSONException e)
        {
            CheckUtils.printException(e);
        }
        CheckUtils.isEmpty((Object)accessToken);
        // Only accessToken gates the call. cpOrderId, cpPropName and cpPropId are sent as read,
        // and each is "" when missing.
        if(accessToken.equals(StatusMgr.getInstance().getUser().accessToken))
        {
            HttpMgr.getInstance().consumeAdmission(new HttpMgr.HttpCallback()
                          {
                              @Override
                              public void onResponse(String response)
                              {
                                  if(!CheckUtils.isValidResponse(response))
                                  {
                                      EmptyWebBean object = new EmptyWebBean();
                                      object.code = Integer.parseInt(response);
                                      executeJS("onCSPayEntryFee", object);
                                  }
                                  else
                                  {
                                      EmptyWebBean object = ParseUtils.parsePaymentResult(response);
                                      Map<String, String> data = new HashMap<String, String>();
                                      data.put("code",""+object.code);
                                      data.put("errMsg",object.message);
                                      executeJS("onCSPayEntryFee",data);
                                      // On code 0, reports feedback type 21 with token, group,
                                      // room and invite mode taken from StatusMgr rather than from
                                      // the payload.
                                      if(object.code == 0)
                                      {
                                          HttpMgr.getInstance().sendFeedback("gameId",
                                                  StatusMgr.getInstance().getGame().csghGameId, "type", 21,
                                                  "gameMode", StatusMgr.getInstance().getGame().csghLaunchMode, "_xappkey",
                                                  StatusMgr.getInstance().getGame().csghXappkey, "accessToken", StatusMgr.getInstance().getUser().accessToken, "_xappVersion",
                                                  "10601", "csGroupId", StatusMgr.getInstance().getUser().csGroupId, "isRestored", StatusMgr.getInstance().getGame().csghIsRestored,"_gameRoomId",StatusMgr.getInstance().getUser().gameRoomId,"_inviteMode",StatusMgr.getInstance().getGame().csghInviteMode);
                                      }
                                  }
                              }
            },accessToken, cpOrderId, cpPropName, cpPropId, extraInfo);
        }
    }

    /**
     * 判断入场费是否支付，收费场
     *
     * @param data
     */
    @JavascriptInterface
    public void csCheckEntryFee(String data)
    {
        ILog.debug("csCheckEntryFee data = "+ data);
        String accessToken = "";
        try
        {
            JSONObject jsonObject = new JSONObject(data);
            accessToken = jsonObject.getString("accessToken");
        }
        catch(JSONException e)
        {
            CheckUtils.printException(e);
        }
        CheckUtils.isEmpty((Object)accessToken);
        if(accessToken.equals(StatusMgr.getInstance().getUser().accessToken))
        {
            HttpMgr.getInstance().checkAdmission(new HttpMgr.HttpCallback()
            {
                @Override
                public void onResponse(String response)
                {
                    // An invalid response is relayed as its numeric code. A valid one is read
                    // directly as JSON here, without a ParseUtils helper.
                    if(!CheckUtils.isValidResponse(response))
                    {
                        EmptyWebBean object = new EmptyWebBean();
                        object.code = Integer.parseInt(response);
                        executeJS("onCSCheckEntryFee", object);
                    }
                    else
                    {
                        // code stays -1 when the response has no integer code field, and H5
                        // receives it as the string "-1".
                        int code = -1;
                        try
                        {
                            JSONObject jsonObject = new JSONObject(response);
                            code = jsonObject.getInt("code");
                        }
                        catch(JSONException e)
                        {
                            e.printStackTrace();
                        }
                        Map<String, String> data = new HashMap<String, String>();
                        data.put("code",""+code);
                        executeJS("onCSCheckEntryFee",data);
                    }
                }
            },accessToken);
        }
    }

    /**
     * 余额变化，不做处理
     */
    @JavascriptInterface
    public void csBalanceChanged()
    {
    }

    /**
     * 将录像上报转发给Native
     * @param data
     */
    @JavascriptInterface
    public void csRecordReport(final String data)
    {
        ILog.info("MiroRoGameJS csRecordReport, data="+data);
        // Forwards only when a native listener is set. JavascriptInterface methods run on a
        // WebView background thread, so the call is posted to run on mHandler's looper thread.
        if(mJsCallNative!=null){
            mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    mJsCallNative.callFromJs("csRecordReport",data);
                }
            });
        }
    }

    /**
     * 打印H5日志
     * @param data
     */
    @JavascriptInterface
    public void csLogcat(String data)
    {
        ILog.info("csLogcat="+data);
    }


    /**
     * 获取设备信息
     */
    @JavascriptInterface
    public void csGetDeviceInfo()
    {
        Map<String,String> info = new HashMap<>();
        info.put("Model", android.os.Build.MODEL);
        // CPU and Memory are the utility values with "G" appended.
        info.put("CPU", GameCPUFreqUtils.getCpuFreq() + "G");
        info.put("Memory", String.valueOf(SystemMemoryUtils.getTotalMemoryGb())+"G");

        int width = 0;
        int height = 0;
        int big = 0;
        int small = 0;

        // Width and height stay 0 when there is no Activity or no metrics, which yields a
        // Resolution of "0x0".
        if(mContext != null){
            DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
            if (dm != null) {
                width = dm.widthPixels;
                height = dm.heightPixels;
            }
            //如果竖屏
            if(height>width){
                big=height;
                small=width;
            }else{
                big=width;
                small=height;
            }
        }


        // The longer side always comes first, so a 1080 by 2340 portrait screen and the same
        // screen in landscape both report "2340x1080". String.format gets no format arguments here
        // and returns the text as built.
        info.put("Resolution", String.format(big+"x"+small));
        info.put("OSVersion", "Android "+Build.VERSION.RELEASE);

        // The map, including "Android" plus the release string, goes to H5 through
        // onCSGetDeviceInfo.
        executeJS("onCSGetDeviceInfo",info);
    }


    /**
     * 日志反馈
     * @param data
     */
    @JavascriptInterface
    public void csLogFeedback(String data)
    {
        // Passes the H5 text, unparsed, as the last argument of a feedback call, and sends no
        // reply to H5.
        HttpMgr.getInstance().sendFeedback("type",100,100,data);
    }

}
