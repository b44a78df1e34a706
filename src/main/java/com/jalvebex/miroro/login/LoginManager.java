/*
 * Keeps the signed-in user for the whole app and runs the login and logout requests. login chooses
 * password or third-party login from what PrefsManager stores, ApiClient makes the call, and
 * onLoginSuccess or onLoginFailure record the outcome, pass the token on and post bus events.
 * Visible feedback (progress dialog, toasts, error dialog) is not shown in the callbacks but sent
 * as delayed messages to messageHandler, whose callback owns the shared loginDialog. loginState is
 * -1 after construction, -2 while a login runs, -3 after success and -4 after a failure or logout,
 * and getLoginState reports -4 whenever no user is held. release drops the handler, so late
 * callbacks post nothing.
 */
package com.jalvebex.miroro.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import com.jalvebex.miroro.MiroRoTV;
import com.jalvebex.miroro.MiroRoTVApp;
import com.jalvebex.miroro.KasConfigManager;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.base.bus.event.RefreshEvent;
import com.jalvebex.miroro.base.bus.events.BusEvent;
import com.jalvebex.miroro.constants.MyUserInfo;
import com.jalvebex.miroro.data.Account;
import com.jalvebex.miroro.data.CacheEntry;
import com.jalvebex.miroro.event.bus.message.LoginResultEvent;
import com.jalvebex.miroro.model.event.message.DismissDialogEvent;
import com.jalvebex.miroro.data.RoomInfo;
import com.jalvebex.miroro.im.ChatManager;
import com.jalvebex.miroro.im.session.ChatSessionManager;
import com.jalvebex.miroro.im.widget.floatwindow.FloatIMIconMgr;
import com.jalvebex.miroro.parser.ApiCallback;
import com.jalvebex.miroro.parser.ApiClient;
import com.jalvebex.miroro.parser.ResponseParser;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.prefs.PrefsManager;
import com.jalvebex.miroro.toolkit.analytics.EventTracker;
import com.jalvebex.miroro.toolkit.msgpush.MiPushHelper;
import com.jalvebex.miroro.view.activity.login.RegistActivity;
import com.jalvebex.miroro.view.activity.login.UserLoginActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.miroro.record.RecordManager;
import tv.miroro.zues.CryptoUtils;
import tv.miroro.zues.MessageHandler;
import tv.miroro.zues.bus.RxBusHelper;
import tv.miroro.zues.utils.Logger;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * LoginManager管理类
 */
public class LoginManager
{
    /**
     * 登录请求的结果
     */
    public static class LoginResult
    {
        /**
         * 请求时传入的context
         */
        public Context context = null;
        /**
         * success状态下返回的用户数据
         */
        public RoomInfo user = null;
        /**
         * 静默登录
         */
        public boolean silent = false;
        /**
         * Filled only when a login fails, with the server's message or the network error text; a
         * non-empty value is shown as the failure toast.
         */
        public String errorMessage;
        /**
         * The server's result code, set only on the password path. 0 means no code was given, and
         * 1100, 1111 and 1112 open showLoginErrorDialog instead of a toast.
         */
        public int errorCode;
    }
    
    /**
     * Double-checked locking; the volatile instance field keeps another thread from seeing a
     * half-built manager.
     */
    public static LoginManager getInstance() {
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager();
                }
            }
        }
        return instance;
    }
    
    /**
     * 释放单例
     */
    public static void release() {
        // After release the next getInstance builds a fresh manager with a new handler, and the
        // old manager's late callbacks find its handler null and post nothing.
        if (instance != null) {
            instance.destroy();
        }
        instance = null;
    }
    
    /**
     * Drops every queued dialog, toast and result message but keeps the handler, so unlike destroy
     * the manager stays usable.
     */
    public void cancelPending() {
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
        if(loginDialog!=null){
            loginDialog.dismiss();
            loginDialog=null;
        }
    }
    
    private void destroy() {
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
            messageHandler = null;
        }
        if (loginDialog != null) {
            loginDialog.dismiss();
            loginDialog = null;
        }
    }
    
    public boolean isLoggedIn() { return user != null; }
    
    public void clearUser() {
        this.user = null;
    }
    
    public RoomInfo getUser() {
        return user;
    }
    
    public void setUser(RoomInfo info) {
        this.user = info;
    }
    
    /**
     * With no user this overwrites the field with -4, so a login still in flight (-2) or a fresh
     * manager (-1) also reads as -4 here.
     */
    public int getLoginState() {
        if (user == null) {
            loginState = -4;
        }
        return loginState;
    }
    
    public void setLoginState(int state) { this.loginState = state; }

    /** How the app starts: -3 the main screen while a user is logged in, otherwise the login page. */
    public int getStartMode() {
        // Example: a logged-in user gives -3; otherwise user is null, so getLoginState returns -4.
        return isLoggedIn() ? -3 : getLoginState();
    }

    public int getLoginSource() {
        return getStartMode();
    }

    /**
     * Logs in again silently with what is stored: type -1 takes the stored login type,
     * 1, 2 and 3 a third-party account.
     */
    public void requestLogin(int type) {
        // Both branches run silently on the application context, which is not an Activity, so no
        // progress dialog, toast or error dialog appears and the outcome is seen only through the
        // bus events.
        if (type == -1) {
            login(true, KasConfigManager.application, null);
        }
        else {
            loginWithType(true, KasConfigManager.application, type, null);
        }
    }

    /** The logged-in user's profile; null while nobody is logged in. */
    public MyUserInfo getUserInfo() {
        RoomInfo current = user;
        if (current == null) {
            return null;
        }
        // The profile is built once per RoomInfo object and reused while user points to that same
        // object; setting a different RoomInfo makes the identity check rebuild it.
        if (userInfo == null || userInfoOf != current) {
            MyUserInfo info = new MyUserInfo();
            // startTime carries the user id, as in onLoginSuccess where it is sent as the uid. The
            // int cast narrows it for uid, while userId and mUserID keep the full decimal text.
            info.uid = (int) current.startTime;
            info.userId = String.valueOf(current.startTime);
            info.mUserID = info.userId;
            info.nickname = current.anchorName;
            info.avatar = current.avatar;
            info.gender = current.gender;
            userInfo = info;
            userInfoOf = current;
        }
        return userInfo;
    }

    /** The session's API token. */
    public Account getAccount() {
        // Returns a new Account on each call. Its token is the user's title, the same value
        // onLoginSuccess gives ApiClient, and it stays unset while nobody is logged in or title is
        // null.
        Account account = new Account();
        if (user != null && user.title != null) {
            account.token = user.title;
        }
        return account;
    }

    /** The free-flow entry in the settings is offered to logged-in users. */
    public boolean shouldShowEntry() {
        return isLoggedIn();
    }

    /** An activity went away: a progress dialog shown on it is closed. */
    public void onActivityDestroy() {
        // Only a dialog whose owner activity is finishing, destroyed or unknown is closed, since
        // isActivityAlive is false for a null owner. Dismissing after the window has gone can
        // throw, so the error is logged and the reference dropped anyway.
        if (loginDialog != null && !isActivityAlive(loginDialog.getOwnerActivity())) {
            try {
                loginDialog.dismiss();
            } catch (RuntimeException e) {
                Logger.e(TAG, "dismiss: " + e);
            }
            loginDialog = null;
        }
    }
    
    /**
     * login 接口的普通调用<br>
     *
     * @param silent: 是不是用使用no dialog 的方式
     * @param context
     * @param fromView
     */
    public void login(boolean silent, Context context, String fromView) {
        Logger.d(TAG, "login");
        // -2 marks a login in progress until onLoginSuccess (-3) or onLoginFailure (-4) replaces
        // it.
        loginState = -2;
        int type = PrefsManager.getInstance().getLoginType();
        // A stored login type other than 0 means a third-party account; 0 means the stored user
        // name and password.
        if (type != 0) {
            loginWithType(silent, context, type, fromView);
        }
        else {
            String userName = PrefsManager.getInstance().getUserName();
            String passwd = PrefsManager.getInstance().getPassword();
            if (StringUtils.isEmpty(userName) || StringUtils.isEmpty(passwd)) {
                // Silent callers get a failure with type 0, which also clears the stored password;
                // interactive callers are sent to the login page instead.
                if (silent) {
                    LoginResult result = new LoginResult();
                    result.context = context;
                    result.silent = true;
                    onLoginFailure(0, result);
                }
                else {
                    Navigator.openUserLogin(context, fromView, false);
                }
            }
            else {
                // The stored password is passed as stored, while loginWithCredentials encrypts a
                // typed one first, so both reach the server in the same form.
                loginDirectly(context, silent, userName, passwd, fromView);
            }
        }
        
    }
    
    public void loginWithCredentials(String accountName, String passwd, Context context, String fromView) {
        // Never silent, so the progress dialog and result toast appear whenever context is an
        // Activity.
        loginDirectly(context, false, accountName, CryptoUtils.encrypt(passwd), fromView);
    }
    
    /**
     * 调用后，不会弹登录界面
     */
    private void loginDirectly(Context context, boolean silent, final String accountName, final String passwd, String
            fromView) {
        Logger.d(TAG, "loginDirectly");
        loginState = -2;
        // The same LoginResult goes into the dialog message and into the callbacks, which fill in
        // user or the error before the result message is posted.
        final LoginResult result = new LoginResult();
        result.context = context;
        result.silent = silent;
        // The dialog is posted with a 50 ms delay instead of being shown here; silent logins skip
        // it.
        if (messageHandler != null && !silent) {
            Message m = messageHandler.obtainMessage(SHOW_LOGIN_DIALOG);
            m.arg1 = 0;
            m.obj = result;
            messageHandler.sendMessageDelayed(m, 50L);
        }
        ApiClient.getInstance().login(new ApiCallback() {
            @Override
            public void onStart() {
                
            }
            
            @Override
            public void onSuccess(String strTips, JSONObject payload) {
                // parseUser reports the server's result code in count and its message in tag;
                // count 0 together with a parsed user is success.
                CacheEntry cacheEntry = ResponseParser.parseUser(payload, true);
                RoomInfo user = (RoomInfo) cacheEntry.payload;
                if (cacheEntry.count == 0 && user != null) {
                    Logger.d(TAG, "login succeed");
                    // The user keeps the encrypted password in category, the account name in cover
                    // and the login type in viewers (0 for password), and onLoginSuccess hands
                    // this user to PrefsManager.saveUserInfo.
                    user.category = passwd;
                    user.cover = accountName;
                    user.viewers = 0;
                    result.user = user;
                    onLoginSuccess(0, result);
                }
                else {
                    Logger.e(TAG, "login failed rc=" + cacheEntry.count + " msg=" + cacheEntry.tag);
                    result.errorMessage = cacheEntry.tag;
                    result.errorCode = cacheEntry.count;
                    // Type 0 makes onLoginFailure clear the stored password, so the next silent
                    // login() finds it empty and fails without a request.
                    onLoginFailure(0, result);
                }
            }
            
            @Override
            public void onFailure(int errCode, String err) {
                Logger.e(TAG, "login fail code=" + errCode + " msg=" + err);
                result.errorMessage = err;
                // errorCode stays 0 on a network failure, so LoginResultEvent carries -1 and no
                // error dialog is offered.
                onLoginFailure(0, result);
            }
        }, accountName, passwd, MiroRoTVApp.IMEI, fromView);
    }
    
    /**
     * 三方登录入口<br>
     * login 接口的普通调用<br>
     *
     * @param silent
     * @param context
     * @param type    登录类型：3:wechat,1:sina,2:qq(-1 也按 qq 处理)
     * @param fromView
     */
    public void loginWithType(boolean silent, Context context, int type, String fromView) {
        int loginType = type;
        String[] auth = null;
        // Type -1 is treated as QQ and renamed 2, so the dialog message, the user's viewers and
        // the result messages all carry 2.
        switch (type) {
            case 1:
                auth = PrefsManager.getInstance().getSinaAuth();
                break;
            case 3:
                auth = PrefsManager.getInstance().getWechatAuth();
                break;
            case -1:
            case 2:
                loginType = 2;
                auth = PrefsManager.getInstance().getQqAuth();
                break;
            default:
                break;
        }
        if (context == null) {
            // The application context is not an Activity, so with this fallback no progress or
            // error dialog is shown.
            context = KasConfigManager.application;
        }
        LoginResult result = new LoginResult();
        result.context = context;
        result.silent = silent;
        if (auth == null) {
            // auth stays null for any type outside -1, 1, 2 and 3. The failure type -1 is not 0,
            // so the stored password is kept.
            onLoginFailure(-1, result);
            return;
        }
        else {
            // An empty array gets the same split as missing credentials in login: silent callers
            // fail, others go to the login page.
            if (auth.length == 0) {
                if (silent) {
                    onLoginFailure(-1, result);
                }
                else {
                    Navigator.openUserLogin(context, fromView, false);
                }
            }
            else {
                // A non-empty array is read as uid, token and expiry at indices 0 to 2, so it must
                // hold at least three entries.
                String uid = auth[0];
                String token = auth[1];
                String expires_in = auth[2];
                if (messageHandler != null && !silent) {
                    Message m = messageHandler.obtainMessage(SHOW_LOGIN_DIALOG);
                    m.arg1 = loginType;
                    m.obj = result;
                    messageHandler.sendMessageDelayed(m, 50L);
                }
                // The anonymous callback needs a final copy; it becomes viewers, the success
                // message's arg1 and the failure type.
                final int finalType = loginType;
                loginBySns(loginType, uid, token, expires_in, MiroRoTVApp.IMEI, new ApiCallback() {
                    @Override
                    public void onStart() {
                        
                    }
                    
                    @Override
                    public void onSuccess(String strTips, JSONObject payload) {
                        CacheEntry cacheEntry = ResponseParser.parseUser(payload, true);
                        RoomInfo user = (RoomInfo) cacheEntry.payload;
                        if (cacheEntry.count == 0 && user != null) {
                            Logger.d(TAG, "login sns succeed");
                            user.viewers = finalType;
                            result.user = user;
                            onLoginSuccess(finalType, result);
                        }
                        else {
                            Logger.e(TAG, "login failed");
                            result.errorMessage = cacheEntry.tag;
                            // Unlike the password path, errorCode is not set here, so
                            // LoginResultEvent reports -1 and no error dialog opens.
                            onLoginFailure(finalType, result);
                        }
                    }
                    
                    @Override
                    public void onFailure(int errCode, String err) {
                        Logger.e(TAG, "loginsns faile " + err);
                        result.errorMessage = err;
                        onLoginFailure(finalType, result);
                    }
                }, fromView);
            }
            
        }
        
    }
    
    /**
     * 通过三方账号登录
     */
    private void loginBySns(int type, String param1, String param2, String param3, String IMEI, ApiCallback callback, String fromView) {
        // loginWithType reaches this only with 1, 2 or 3, since other types leave auth null. Sina
        // and QQ share one endpoint and send no expiry, while WeChat gets the expiry string first,
        // then uid and token.
        Logger.d(TAG, "loginBySnsApi");
        switch (type) {
            case 1:
            case 2:
                ApiClient.getInstance().loginBySns(callback, type, param1, param2, IMEI, fromView);
                break;
            case 3:
                ApiClient.getInstance().loginByWechat(callback, param3, param1, param2, IMEI, fromView);
                break;
            default:
                break;
        }
    }
    
    /**
     * 注销操作
     *
     * @param context
     */
    public void logout(final Context context) {
        // context must be an Activity, because a successful logout casts it to finish the screen.
        final LoginResult result = new LoginResult();
        result.context = context;
        if (messageHandler != null) {
            Message m = messageHandler.obtainMessage(SHOW_LOGOUT_DIALOG);
            m.obj = result;
            messageHandler.sendMessageDelayed(m, 50L);
        }
        ApiClient.getInstance().logout(new ApiCallback() {
            @Override
            public void onStart() {
                
            }
            
            @Override
            public void onSuccess(String strTips, JSONObject payload) {
                // A missing code reads as -1, so only an explicit 0 counts as a successful logout;
                // anything else keeps the session and posts BusEvent 7 with false.
                int count = payload.optInt("code", -1);
                if (count != 0) {
                    if (messageHandler != null) {
                        Message msg = messageHandler.obtainMessage(LOGOUT_FAILURE);
                        msg.obj = result;
                        messageHandler.sendMessageDelayed(msg, 50L);
                    }
                    RxBusHelper.post(new BusEvent(7, false));
                }
                else {
                    LoginHelper.clearLoginInfo();
                    if (messageHandler != null) {
                        Message msg = messageHandler.obtainMessage(LOGOUT_SUCCESS);
                        msg.obj = result;
                        messageHandler.sendMessageDelayed(msg, 50L);
                    }
                    RxBusHelper.post(new BusEvent(7, true));
                    // The follow tab redraws for the logout on RefreshEvent 1, as for the login on RefreshEvent 0.
                    RxBusHelper.post(new RefreshEvent(1, true));
                    loginState = -4;

                    // The login page gets its origin as JSON built from the key and value pairs
                    // given.
                    String from = LoginHelper.buildJsonString(new Object[]{"_fromView", "41"});
                    Navigator.openUserLogin(context, from, false);
                    ((Activity) context).finish();
                }
            }
            
            @Override
            public void onFailure(int errCode, String err) {
                if (messageHandler != null) {
                    result.errorMessage = err;
                    Message msg = messageHandler.obtainMessage(LOGOUT_FAILURE);
                    msg.obj = result;
                    messageHandler.sendMessageDelayed(msg, 50L);
                }
                // BusEvent 7 with false reports a failed logout, as in the non-zero code branch.
                RxBusHelper.post(new BusEvent(7, false));
            }
        });
    }
    
    private boolean isActivityAlive(Context context){
        // A non-Activity context, including the application context, counts as not alive, so no
        // dialog is touched through it.
        if (context == null || (context instanceof Activity) == false) {
            return false;
        }
        boolean destroyed = false;
        // isDestroyed exists from API 17 on; older devices rely on isFinishing alone.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            destroyed = ((Activity) context).isDestroyed();
        }
        if (((Activity) context).isFinishing() || destroyed) {
            return false;
        }
        return true;
    }
    
    /**
     * 登录成功
     */
    public void onLoginSuccess(int type, LoginResult result) {
        // Public so a login completed elsewhere can be recorded; a null result only resets the
        // state to -4.
        if (result == null) {
            loginState = -4;
            return;
        }
        RoomInfo user = result.user;
        // user is set before any bus event is posted, so listeners that call isLoggedIn or getUser
        // already see the new session.
        this.user = user;
        // Later ApiClient requests carry this session token, and getAccount reads the same title.
        ApiClient.getInstance().token = user.title;
        // The record module (mic rooms, going live, uploads) signs its requests with the same session.
        // It reads the user's room (the live room) from the first of "roomList".
        RecordManager.getInstance().onUserInfo(LoginHelper.buildJson("token", user.title, "user", LoginHelper.buildJson("uid", user.startTime + "", "nickname", user.anchorName),
                "roomList", user.rooms.isEmpty() ? new JSONArray() : new JSONArray().put(LoginHelper.buildJson("id", user.rooms.get(0).roomId))));
        // The record payload above calls isEmpty on user.rooms, so a parsed user must carry a
        // non-null list.
        PrefsManager.getInstance().saveUserInfo(user);
        // Push is registered either way; only subscribed users also bind their id as the push
        // account.
        if (PrefsManager.getInstance().isSubscribeNotify()) {
            MiPushHelper.registerMiPush(true);
            MiPushHelper.setUserAccount(user.startTime + "");
        }
        else {
            MiPushHelper.registerMiPush(false);
        }
        EventTracker.setUserId(user.startTime + "");
        // arg1 carries the login type. The handler's LOGIN_SUCCESS case closes the dialog, shows
        // the toast for non-silent logins and starts IM.
        if (messageHandler != null) {
            Message msg = messageHandler.obtainMessage(LOGIN_SUCCESS);
            msg.arg1 = type;
            msg.obj = result;
            messageHandler.sendMessageDelayed(msg, 50L);
        }
        RxBusHelper.post(new BusEvent(6, true));
        // 0 is the success code here; onLoginFailure never posts 0, since it maps a missing
        // errorCode to -1.
        RxBusHelper.post(new LoginResultEvent(0));
        // The screens waiting for the login (pending deep links, the phone login page, the follow,
        // dynamics and message pages) listen for RefreshEvent 0, the followees' dynamics and favourites for MessageEvent 0.
        RxBusHelper.post(new RefreshEvent(0, true));
        RxBusHelper.post(new com.jalvebex.miroro.base.bus.events.MessageEvent(0, true));
        // -3 is written last, after every notification has gone out.
        loginState = -3;
    }
    
    /**
     * 登录失败
     *
     * @param type
     * @param result
     */
    private void onLoginFailure(int type, LoginResult result) {
        // Only the password path passes 0; the third-party paths pass their type or -1 and keep
        // the stored password.
        if (type == 0) {
            //直接登录失败，清理密码
            PrefsManager.getInstance().setPassword(null, null);
        }
        
        if (messageHandler != null) {
            Message msg = messageHandler.obtainMessage(LOGIN_FAILURE);
            msg.arg1 = 0;
            msg.obj = result;
            messageHandler.sendMessageDelayed(msg, 50L);
        }
        // Any earlier user is dropped, so a failed re-login also ends the previous session for
        // isLoggedIn and getUser.
        clearUser();
        RxBusHelper.post(new BusEvent(6, false));
        // A missing code (0) becomes -1, which keeps 0 reserved for success in LoginResultEvent.
        RxBusHelper.post(new LoginResultEvent(result.errorCode != 0 ? result.errorCode : -1));
        RxBusHelper.post(new DismissDialogEvent());
        loginState = -4;
    }
    
    //显示login对话框
    private static final int SHOW_LOGIN_DIALOG = 13;
    //显示logout对话框
    private static final int SHOW_LOGOUT_DIALOG = 15;
    //普通登录成功 11
    private static final int LOGIN_SUCCESS = 11;
    //登录失败 12
    private static final int LOGIN_FAILURE = 12;
    //注销成功 16
    private static final int LOGOUT_SUCCESS = 16;
    //注销失败 17
    private static final int LOGOUT_FAILURE = 17;
    /**
     * Null only after destroy. Every method checks it before posting, so a released manager's late
     * callbacks post nothing.
     */
    private MessageHandler messageHandler = null;
    /**
     * Volatile so a value written on one thread is seen by readers on another; getLoginState
     * forces -4 over it while no user is held.
     */
    private volatile int loginState = -1;
    
    private final static String TAG = "LoginManager";
    /**
     * One dialog is shared by login and logout, and showing a new one dismisses the previous one
     * first.
     */
    private ProgressDialog loginDialog;
    private volatile static LoginManager instance;
    private RoomInfo user;
    /**
     * userInfo is the cached getUserInfo result, and userInfoOf is the RoomInfo it was built from.
     */
    private MyUserInfo userInfo;
    private RoomInfo userInfoOf;
    
    private LoginManager() {
        Logger.d("LoginManager","LoginManager<-----");
        // Every UI step for login and logout runs in this callback, keyed by msg.what. The dialog
        // and toast steps need a LoginResult in obj, while LOGIN_SUCCESS starts IM even without
        // one.
        messageHandler = new MessageHandler(new Handler.Callback(){
            @Override
            public boolean handleMessage(Message msg) {
                try {
                    switch (msg.what) {
                        case SHOW_LOGOUT_DIALOG: {
                            if (msg.obj == null || (msg.obj instanceof LoginResult) == false) {
                                break;
                            }
                            LoginResult result = (LoginResult) msg.obj;
                            Context context = result.context;
                            // A dialog needs an Activity window, so for any other context the
                            // shared reference is cleared and no spinner appears.
                            if (context != null && context instanceof Activity) {
                                if (loginDialog != null) {
                                    loginDialog.dismiss();
                                }
                                loginDialog = new ProgressDialog(context);
                                loginDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                loginDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                loginDialog.setMessage(context.getText(R.string.login_out_ing));
                                loginDialog.setCancelable(true);
                                loginDialog.show();
                            }
                            else {
                                loginDialog = null;
                            }
                            break;
                        }
                        case SHOW_LOGIN_DIALOG: {
                            if (msg.obj == null || (msg.obj instanceof LoginResult) == false) {
                                break;
                            }
                            LoginResult result = (LoginResult) msg.obj;
                            Context context = result.context;
                            if (context != null && context instanceof Activity) {
                                if (loginDialog != null) {
                                    loginDialog.dismiss();
                                }
                                loginDialog = new ProgressDialog(context);
                                if (loginDialog != null) {
                                    loginDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                    loginDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    loginDialog.setMessage(context.getText(R.string.um_logining));
                                    loginDialog.setCancelable(true);
                                    loginDialog.show();
                                }
                            }
                            else {
                                loginDialog = null;
                            }
                            break;
                        }
                        
                        case LOGIN_SUCCESS: {
                            if (msg.obj != null && (msg.obj instanceof LoginResult)) {
                                LoginResult result = (LoginResult) msg.obj;
                                // Dismissing is skipped when the activity is gone, because its
                                // window can no longer take the call.
                                if (loginDialog != null && isActivityAlive(result.context)) {
                                    loginDialog.dismiss();
                                }
                                if (result.silent == false && result.context != null) {
                                    ToastUtils.show(result.context, R.string.um_succeed_login);
                                    Logger.d(TAG, "login success1");
                                }
                            }
    
                            //打开IM
                            ChatManager.getInstance().init2(KasConfigManager.application.getApplicationContext());
                            // The floating badge is updated only when something is unread and the
                            // floating icon manager exists.
                            int unReadCount = ChatSessionManager.getInstance().getUnreadCount();
                            if (unReadCount > 0) {
                                if (FloatIMIconMgr.getInstance() != null) {
                                    FloatIMIconMgr.getInstance().setUnreadCount(unReadCount);
                                }
                            }
                            break;
                        }
                        case LOGIN_FAILURE: {
                            if (msg.obj == null || (msg.obj instanceof LoginResult) == false) {
                                break;
                            }
                            LoginResult result = (LoginResult) msg.obj;
                            Context context = result.context;
                            // The error dialog needs a live activity; otherwise the code falls
                            // through to the toast below.
                            if (isActivityAlive(context)) {
                                if (loginDialog != null) {
                                    loginDialog.dismiss();
                                }
                                // These three codes get a dialog with follow-up actions, and the
                                // break skips the toast.
                                if (result.errorCode == 1111
                                                    || result.errorCode == 1100
                                                    || result.errorCode == 1112) {
                                    showLoginErrorDialog(result);
                                    break;
                                }
                            }
                            if (result.silent == false && result.context != null) {
                                // The server's message is preferred, and an empty one falls back
                                // to the generic failure text.
                                if (StringUtils.isEmpty(result.errorMessage) == false) {
                                    ToastUtils.show(result.context, result.errorMessage);
                                }
                                else {
                                    ToastUtils.show(result.context, R.string.um_fail_login);
                                }
                            }
                            break;
                        }
                        case LOGOUT_SUCCESS: {
                            // instanceof is false for null, so this check also covers a missing
                            // obj.
                            if ((msg.obj instanceof LoginResult) == false) {
                                break;
                            }
                            LoginResult result = (LoginResult) msg.obj;
                            if (loginDialog != null && isActivityAlive(result.context)) {
                                loginDialog.dismiss();
                            }
                            if (result.context != null) {
                                ToastUtils.show(result.context, R.string.um_logout_successful);
                            }
                            break;
                        }
                        case LOGOUT_FAILURE: {
                            if ((msg.obj instanceof LoginResult) == false) {
                                break;
                            }
                            LoginResult result = (LoginResult) msg.obj;
                            if (loginDialog != null && isActivityAlive(result.context)) {
                                loginDialog.dismiss();
                            }
                            if (result.context != null) {
                                ToastUtils.show(result.context, R.string.um_logout_fail);
                            }
                            break;
                        }
                        default:
                            break;
                    }
                    
                } catch (Exception e) {
                    Logger.e(TAG, "handleMessage error=" + e.toString());
                }
                // Returning false leaves the message unconsumed, so under Handler's contract its
                // own handleMessage may still run.
                return false;
            }
        });
        loginState = -1;
        Logger.d("LoginManager","LoginManager----->");
        
    }
    
    private void showLoginErrorDialog(final LoginResult result) {
        // Silent logins and missing contexts get no dialog. LOGIN_FAILURE calls this only for
        // codes 1100, 1111 and 1112 with a live activity.
        if (result == null || result.silent || result.context == null) {
            return;
        }
        SweetAlertDialog dialog = new SweetAlertDialog(result.context, 0)
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                            // For 1112 the cancel button is labelled for finding the password and
                            // opens that web page; for the other codes cancel only closes the
                            // dialog.
                            if (result.errorCode == 1112) {
                                String url = ApiClient.getUrl(13);
                                Navigator.openH5(result.context, url, result.context.getResources().getString(R.string.str_findpwd_title));
                            }
                        }
                    }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                            // 1100 leads to registration and 1111 to verification. For 1112 the
                            // confirm (re-input) button only closes the dialog so the user can
                            // type again.
                            if (result.errorCode == 1100) {
                                //去注册
                                Intent intent = new Intent(result.context, RegistActivity.class);
                                intent.setAction("toRegist");
                                // UserLoginActivity and MiroRoTV start registration for result
                                // with request code 10006 so they receive the outcome; other
                                // contexts start it plainly.
                                if (result.context instanceof UserLoginActivity) {
                                    ((Activity) result.context).startActivityForResult(intent,
                                            10006);
                                }
                                else if (result.context instanceof MiroRoTV) {
                                    ((Activity) result.context).startActivityForResult(intent,
                                            10006);
                                }
                                else {
                                    result.context.startActivity(intent);
                                }
                                LoginHelper.applyTransition(result.context, true);
                            }
                            else if (result.errorCode == 1111) {
                                //去验证
                                Intent intent = new Intent(result.context, RegistActivity.class);
                                // This intent differs from the registration one by the type 2
                                // extra and the missing action, and it is started plainly from any
                                // context.
                                intent.putExtra("type", 2);
                                result.context.startActivity(intent);
                                LoginHelper.applyTransition(result.context, true);
                            }
                        }
                    }).setTitleText(result.context.getString(R.string.info_title));
        // Buttons and text follow the code. The default case is not reached from LOGIN_FAILURE,
        // which calls this only for the three codes.
        switch (result.errorCode) {
            case 1100:
                dialog.setConfirmText(result.context.getString(R.string.um_next)).setCancelText(result.context.getString(R.string.cancel))
                      .setContentText(result.context.getString(R.string.phone_num_noregist));
                break;
            case 1111:
                dialog.setConfirmText(result.context.getString(R.string.go_vertify)).setCancelText(result.context.getString(R.string.cancel))
                      .setContentText(result.context.getString(R.string.username_error_verify));
                break;
            case 1112:
                dialog.setConfirmText(result.context.getString(R.string.re_input)).setCancelText(result.context.getString(R.string.str_findpwd))
                      .setContentText(result.context.getString(R.string.pwd_error_input_agagin));
                break;
            default:
                break;
        }
        dialog.show();
    }
}
