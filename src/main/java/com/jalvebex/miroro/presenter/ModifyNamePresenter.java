/*
 * Changes a name in one of two ways, chosen by mode: mode 1 renames the logged-in user's nickname
 * over HTTP, and mode 2 renames a chat group through the IM client. Any other mode makes
 * modifyName do nothing. fetchNicknameCost asks the server what a nickname change costs, keeps the
 * value for getNicknameCost and shows it as a tip. A successful nickname change updates the user
 * in memory and the saved preference, then posts event 3 with the new name. HTTP replies without
 * code 0 and a data object go into the same onFailure path as transport errors.
 */
package com.jalvebex.miroro.presenter;

import com.jalvebex.miroro.base.bus.BusProvider;
import com.jalvebex.miroro.base.bus.events.MessageEvent;
import com.jalvebex.miroro.constants.MyUserInfo;
import com.jalvebex.miroro.constants.ParserRet;
import com.jalvebex.miroro.im.ChatManager;
import com.jalvebex.miroro.im.ImListener;
import com.jalvebex.miroro.myhttp.MyHttpHandler;
import com.jalvebex.miroro.myhttp.MyHttpMgr;
import com.jalvebex.miroro.myhttp.Parser_User;
import com.jalvebex.miroro.presenter.base.Presenter;
import com.jalvebex.miroro.login.LoginManager;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.prefs.PrefsManager;
import com.jalvebex.miroro.view.activity.ModifyNameActivity;
import com.jalvebex.miroro.view.base.PageStatus;

import org.json.JSONObject;

public class ModifyNamePresenter extends Presenter<ModifyNameActivity>
{
    /**
     * 1 means the user's nickname and 2 means a group name; fixed at construction.
     */
    private int mode;
    /**
     * Used only in mode 2 and set only by the three-argument constructor, so mode 2 needs that
     * constructor.
     */
    private String roomId;



    /**
     * Last cost read from the server. It stays 0 until fetchNicknameCost succeeds, and a reply
     * without the field also gives 0.
     */
    private int nicknameCost;
    public ModifyNamePresenter(ModifyNameActivity view, int mode)
    {
        super(view);
        this.mode = mode;
    }
    public ModifyNamePresenter(ModifyNameActivity view, int mode, String roomId)
    {
        super(view);
        this.roomId = roomId;
        this.mode = mode;
    }

    /**
     * Returns the cached value; it makes no request.
     */
    public int getNicknameCost()
    {
        return nicknameCost;
    }

    public void fetchNicknameCost()
    {
        MyHttpMgr.getInstance().queryNicknameCost(new MyHttpHandler()
        {
            @Override
            public void onStart()
            {
                if(isViewAttached())
                {
                    getView().showStatus(1);
                }
            }

            @Override
            public void onSuccess(String url, JSONObject content)
            {
                if(isViewAttached())
                {
                    getView().showStatus(2);
                    // A null body is treated as a failure with code -1, which shows the error
                    // status through onFailure.
                    if(null == content)
                    {
                        onFailure(-1, "");
                    }
                    else
                    {
                        int code = content.optInt("code", -1);
                        String msg = content.optString("message", "");
                        JSONObject data = content.optJSONObject("data");
                        // Both a zero code and a data object are required; for example, {"code":0}
                        // without data still fails, with code 0 and the server message.
                        if((code == 0) && (data != null))
                        {
                            nicknameCost = data.optInt("nicknameCost", 0);
                            getView().showChangeTip(nicknameCost);
                        }
                        else
                        {
                            onFailure(code, msg);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int arg0, String arg1)
            {
                if(isViewAttached())
                {
                    getView().showStatus(2);
                    // Status 2 is shown first, then the status mapped from the error code, so the
                    // page ends up showing the error.
                    getView().showStatus(PageStatus.fromErrorCode(arg0));
                }
            }
        });
    }

    public void modifyName(String name)
    {
        // Modes other than 1 and 2 fall through both branches, and no request is made.
        if(mode == 1)
        {
            MyHttpMgr.getInstance().modifyNickname(new MyHttpHandler()
            {
                @Override
                public void onStart()
                {
                    if(isViewAttached())
                    {
                        getView().showLoading(true);
                    }
                }

                @Override
                public void onSuccess(String url, JSONObject content)
                {
                    if(isViewAttached())
                    {
                        getView().showLoading(false);
                        if(null == content)
                        {
                            // A null body fails with code -1 and no message.
                            onFailure(-1, null);
                        }
                        else
                        {
                            // The reply is parsed into a user object, and the stored nickname
                            // comes from that object rather than from the name that was sent.
                            ParserRet rt = Parser_User.parseUserInfo(content);
                            int code = rt.code;
                            String msg = rt.message;
                            if((code == 0) && (rt.data != null))
                            {
                                MyUserInfo doubiInfo = (MyUserInfo) rt.data;
                                // The in-memory user may be null. The preference copy and event 3
                                // are updated either way. The user's info is a copy of the user,
                                // so both are changed.
                                if(LoginManager.getInstance().getUserInfo() != null)
                                {
                                    LoginManager.getInstance().getUserInfo().nickname = doubiInfo.nickname;
                                    LoginManager.getInstance().getUser().nickname = doubiInfo.nickname;
                                    LoginManager.getInstance().getUser().anchorName = doubiInfo.nickname;
                                }
                                // The preference is written even when no user is held in memory,
                                // so the saved nickname matches the server.
                                PrefsManager.getInstance().setNickName(doubiInfo.nickname, null);
                                BusProvider.post(new MessageEvent(3, doubiInfo.nickname));
                                // Success is reported with code 0 and no message.
                                getView().onUpdateResult(true, 0, null);
                            }
                            else
                            {
                                onFailure(code, msg);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(int arg0, String arg1)
                {
                    if(isViewAttached())
                    {
                        getView().showLoading(false);
                        // The raw code and message go to the view, which decides how to show them.
                        getView().onUpdateResult(false, arg0, arg1);
                    }
                }
            }, name);
        }
        else if(mode == 2)
        {
            // Unlike the nickname path, here the IM listener's onLoaded is where the loading
            // indicator is shown.
            ChatManager.getInstance().editGroupName(roomId, name, new ImListener()
            {
                @Override
                public void onLoaded()
                {
                    if(isViewAttached())
                    {
                        getView().showLoading(true);
                    }
                }

                @Override
                public void onResult(Object obj)
                {
                    if(isViewAttached())
                    {
                        getView().showLoading(false);
                        // The result object is not read; any result counts as success.
                        getView().onUpdateResult(true, 0, null);
                    }
                }

                @Override
                public void onError(int i, String s)
                {
                    if(isViewAttached())
                    {
                        getView().showLoading(false);
                        if(ChatManager.isUnauthorized(i))
                        {
                            // An unauthorized error opens login with the activity itself as
                            // context, and the view gets no result.
                            KasUtil.startLogin(getView(), null);
                        }
                        else
                        {
                            getView().onUpdateResult(false, i, s);
                        }
                    }
                }
            });
        }
    }
}
