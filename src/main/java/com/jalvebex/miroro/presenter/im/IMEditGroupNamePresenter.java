/*
 * Lets the user change either their own nickname or a group's name, chosen by the mode passed to
 * the constructor, and shows what a nickname change costs. loadNicknameCost fetches the price over
 * HTTP and caches it in nicknameCost for later reads through getNicknameCost. submitName takes the
 * HTTP route for a nickname and the IM route for a group name; each reports back through
 * onNameSubmitted with a success flag, error code and message. Any mode other than 1 or 2 makes
 * submitName do nothing.
 */
package com.jalvebex.miroro.presenter.im;

import com.jalvebex.miroro.base.bus.BusProvider;
import com.jalvebex.miroro.base.bus.events.MessageEvent;
import com.jalvebex.miroro.constants.MyUserInfo;
import com.jalvebex.miroro.constants.ParserRet;
import com.jalvebex.miroro.im.ChatManager;
import com.jalvebex.miroro.im.KasImCallback;
import com.jalvebex.miroro.myhttp.MyHttpHandler;
import com.jalvebex.miroro.myhttp.MyHttpMgr;
import com.jalvebex.miroro.myhttp.Parser_User;
import com.jalvebex.miroro.presenter.base.BasePresenter;
import com.jalvebex.miroro.login.LoginManager;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.prefs.PrefsManager;
import com.jalvebex.miroro.view.activity.im.IMEditGroupNameActivity;
import com.jalvebex.miroro.view.base.PageStatus;

import org.json.JSONObject;

public class IMEditGroupNamePresenter extends BasePresenter<IMEditGroupNameActivity>{
    private String groupId;
    // 1: personal nickname, 2: group name
    private int mode;
    /**
     * Stays 0 until loadNicknameCost succeeds, and also ends up 0 when the response data lacks a
     * nicknameCost field.
     */
    private int nicknameCost;

    /**
     * Leaves groupId null, so this form only suits mode 1, where no group is involved.
     */
    public IMEditGroupNamePresenter(int mode)
    {
        this.mode = mode;
    }
    public IMEditGroupNamePresenter(int mode, String groupId) {
        this.groupId = groupId;
        this.mode = mode;
    }

    public int getNicknameCost()
    {
        return nicknameCost;
    }

    public void loadNicknameCost()
    {
        MyHttpMgr.getInstance().getNicknameCostInfo(new MyHttpHandler() {
            @Override
            public void onStart() {
                if (isViewAttached()) {
                    view.showStatus(1);
                }
            }

            @Override
            public void onSuccess(String ret, JSONObject rootObj) {
                if (isViewAttached()) {
                    view.showStatus(2);
                    // Null or failed responses are routed through onFailure so the view has one
                    // error path; because onFailure also sets status 2, that status is set twice
                    // on this route.
                    if (rootObj == null){
                        onFailure(-1, "");
                    }else {
                        // A missing code defaults to -1 and so counts as failure; for example a
                        // response with code 0 and an empty data object passes and sets the cost
                        // to 0.
                        int errCode = rootObj.optInt("code", -1);
                        String desc = rootObj.optString("message", "");
                        JSONObject data = rootObj.optJSONObject("data");
                        if (errCode != 0 || data == null)
                        {
                            onFailure(errCode, desc);
                        }
                        else {
                            nicknameCost = data.optInt("nicknameCost", 0);
                            view.showNicknameCost(nicknameCost);
                        }

                    }
                }
            }

            @Override
            public void onFailure(int errCode, String ret) {
                if (isViewAttached()) {
                    view.showStatus(2);
                    view.showStatus(PageStatus.fromErrorCode(errCode));
                }
            }
        });
    }

    public void submitName(String name)
    {
        if (mode == 1)
        {
            MyHttpMgr.getInstance().modifyNickname(new MyHttpHandler() {
                @Override
                public void onStart() {
                    if (isViewAttached()) {
                        view.showProgress(true);
                    }
                }

                @Override
                public void onSuccess(String ret, JSONObject rootObj) {
                    if (isViewAttached()) {
                        view.showProgress(false);
                        if (rootObj == null) {
                            onFailure(-1, null);
                        } else {
                            // Success needs both a zero code and parsed user data; lacking either
                            // goes to onFailure with the parsed code and message.
                            ParserRet retObj = Parser_User.parseUserInfo(rootObj);
                            int errCode = retObj.code;
                            String desc = retObj.message;
                            if (errCode != 0 || retObj.data == null) {
                                onFailure(errCode, desc);
                            } else {
                                MyUserInfo user = (MyUserInfo) retObj.data;
                                // The new nickname is written to the in-memory login user when one
                                // exists, then to preferences, then announced on the bus as event
                                // 3 for other listeners, and only after that is the view told it
                                // succeeded.
                                if (LoginManager.getInstance().getUserInfo() != null) {
                                    LoginManager.getInstance().getUserInfo().nickname = user.nickname;
                                }
                                PrefsManager.getInstance().setNickName(user.nickname, null);
                                BusProvider.post(new MessageEvent(3, user.nickname));
                                view.onNameSubmitted(true, 0, null);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(int errCode, String ret) {
                    if (isViewAttached()) {
                        view.showProgress(false);
                        view.onNameSubmitted(false, errCode, ret);
                    }
                }
            }, name);
        }
        else if (mode == 2)
        {
            // As with the other IM calls, onSuccess only starts the progress indicator and
            // onResult ends it.
            ChatManager.getInstance().editGroupName(groupId, name, new KasImCallback() {
                @Override
                public void onSuccess() {
                    if(isViewAttached())
                    {
                        view.showProgress(true);
                    }
                }

                @Override
                public void onResult(Object result) {
                    if (isViewAttached()) {
                        view.showProgress(false);
                        view.onNameSubmitted(true, 0, null);
                    }
                }

                @Override
                public void onError(int errCode, String desc) {
                    if (isViewAttached()) {
                        view.showProgress(false);
                        // An unauthorized code opens login instead of reporting failure through
                        // onNameSubmitted.
                        if (ChatManager.isUnauthorizedCode(errCode))
                        {
                            KasUtil.startLogin(view, null);
                        }
                        else {
                            view.onNameSubmitted(false, errCode, desc);
                        }
                    }
                }
            });
        }
    }
}
