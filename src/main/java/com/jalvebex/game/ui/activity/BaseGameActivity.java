/*
 * Hosts a full-screen game session and manages how it ends. Every launch and exit is reported
 * through HTTP feedback built from the current StatusMgr game and user. onCreate finishes at once
 * if the shared game-service manager already has an open service. Otherwise it sets window flags
 * and orientation from the parcelled game bean, preloads the quit page URL in practice mode and
 * schedules a one-time device check. onResume and onPause tell the manager the service opened or
 * closed, and finish and onDestroy remove it. The close button and JavaScript result reports lead
 * either to the subclass's normalQuit or to a quit web page in a popup, whose URL and duration are
 * fetched from the server and kept in static fields shared by all instances.
 */
package com.jalvebex.game.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvebex.game.GameService;
import com.jalvebex.game.ILog;
import com.jalvebex.game.R;
import com.jalvebex.game.bean.GameBean;
import com.jalvebex.game.bean.GameUser;
import com.jalvebex.game.bean.PopWebviewInfo;
import com.jalvebex.game.mgr.GameHotelMgr;
import com.jalvebex.game.mgr.GameServiceManager;
import com.jalvebex.game.mgr.HttpMgr;
import com.jalvebex.game.mgr.StatusMgr;
import com.jalvebex.game.ui.base.BaseActivity;
import com.jalvebex.game.ui.dialog.PopWebviewDialog;
import com.jalvebex.game.ui.view.GameWaitProgress;
import com.jalvebex.game.utils.FullScreenPhoneUtils;
import com.jalvebex.game.utils.ShareUtils;
import com.jalvebex.game.utils.XposedUtils;
import com.jalvebex.game.web.JsCallNative;

import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.zues.toolkit.rx.RxExecutor;
import com.hwangjr.rxbus.thread.EventThread;
import tv.miroro.zues.utils.AppUtils;
import tv.miroro.zues.utils.Utils;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

public class BaseGameActivity extends BaseActivity implements DialogInterface.OnDismissListener, View.OnClickListener, GameService,
    JsCallNative, GameServiceManager.GameServiceCallback
{
    /**
     * Number of seconds a subclass waits for the game to signal entry before reloading it;
     * EgretGameActivity uses it with TimeUnit.SECONDS.
     */
    protected static final int WAIT_DURATION = 15;

    /**
     * Process-wide flag, so the delayed device check is scheduled at most once per process; the
     * stored preference below limits the report to once per install.
     */
    private static boolean xposedChecked = false;

    /**
     * Static, so the quit page fetched by one instance is reused by later ones; null or empty
     * means it has not been loaded yet, and loadQuitUrl fills it together with mQuitDuration.
     */
    protected static String mQuitH5Url = null;
    protected static int mQuitDuration = 10;

    protected GameBean mGameBean;
    protected GameWaitProgress mWaitProgress;
    protected View mProgressLayout;
    protected TextView mTvProgress;
    protected PopWebviewDialog mDialog;
    /**
     * Stays -1 until a csRecordReport payload with a gameResult key arrives; openQuitPage shows
     * the popup with duration 0 while it is still -1.
     */
    protected int mGameResult = -1;
    protected boolean mIsPracticeMode = false;
    protected boolean mIsResumed = false;
    protected boolean mEnterGame = false;
    /**
     * Pending reload timer set by a subclass; onDestroy disposes it so it cannot fire after the
     * screen is gone.
     */
    protected Disposable mDisposable;

    /**
     * Set by a subclass while its engine view is attached; it decides whether the engine must be
     * exited before reloading or quitting.
     */
    protected boolean mIsAdded;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Sent before the already-open check, so even an instance that finishes immediately
        // reports its creation; the values come from StatusMgr, not from this intent's game bean.
        HttpMgr.getInstance().sendFeedback("gameId",StatusMgr.getInstance().getGame().csghGameId,
                "type",6,"gameMode",StatusMgr.getInstance().getGame().csghLaunchMode,"_xappkey",
                StatusMgr.getInstance().getGame().csghXappkey,"accessToken",StatusMgr.getInstance().getUser().accessToken,
                "_xappVersion","10601","csGroupId",StatusMgr.getInstance().getUser().csGroupId,
                "isRestored",StatusMgr.getInstance().getGame().csghIsRestored,
                "_gameRoomId", StatusMgr.getInstance().getUser().gameRoomId,
                "_gameLevel", StatusMgr.getInstance().getGame().csghGameLevel);
        // Only one game service may be open at a time. An instance that finishes here never sets
        // mGameBean, so its onDestroy skips the RTC release and user reset.
        if (GameServiceManager.getInstance().isOpened()) {
            finish();
        } else {
            GameServiceManager.getInstance().setCallback(this);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN |
                                         WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            // Read without a null check, so the launching intent must carry the "gamebean" extra.
            mGameBean = getIntent().getParcelableExtra("gamebean");
            // "00" requests portrait and "01" landscape; any other value leaves the orientation
            // declared for the activity.
            if ("00".equalsIgnoreCase(mGameBean.csghOrientation)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if ("01".equalsIgnoreCase(mGameBean.csghOrientation)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }

            mIsPracticeMode = "50".equals(mGameBean.csghLaunchMode);
            // Preloads only, with openQuitPage false, so the later close press or result report
            // can open the page without waiting for the request.
            if (mIsPracticeMode && Utils.isEmpty(mQuitH5Url)) {
                loadQuitUrl(false);
            }

            // One-time device check (root / Xposed), reported once per install
            if (!xposedChecked) {
                // The flag is set before the task is scheduled, so a second onCreate within the
                // 5-second delay does not schedule it again.
                xposedChecked = true;
                RxExecutor.postDelayed(null,EventThread.NEW_THREAD, 5L, TimeUnit.SECONDS,new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if(GameHotelMgr.getInstance().getContext()!=null){
                            SharedPreferences sharedPreferences = GameHotelMgr.getInstance().getContext().getSharedPreferences("chushousdk_game", Context.MODE_PRIVATE);
                            // The stored "xposed_detect" flag makes the root and hook check run
                            // once per install. It is written with commit, which is synchronous,
                            // before the feedback is sent.
                            boolean bDetect = sharedPreferences.getBoolean("xposed_detect",false);
                            if (!bDetect)
                            {
                                long ts = System.currentTimeMillis();
                                boolean bRooted = XposedUtils.isRooted();
                                boolean bHook = XposedUtils.isHooked(GameHotelMgr.getInstance().getContext());
                                ILog.info("Dectect Xposed bRooted=" + bRooted + ",b2=" + bHook + ",cost=" + (System.currentTimeMillis() - ts) + "(ms)");

                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putBoolean("xposed_detect", true);
                                editor.commit();
                                HttpMgr.getInstance().sendFeedback("type",61,"_deviceRooted",bRooted,"_deviceXposed",bHook);
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        GameServiceManager.getInstance().notifyServiceOpened(this);
    }

    @Override
    protected void onPause()
    {
        // The manager is notified before super.onPause, mirroring onResume, where notification
        // comes after super.onResume.
        GameServiceManager.getInstance().notifyServiceClosed(this);
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        if(null != mDisposable){
            mDisposable.dispose();
            mDisposable = null;
        }
        if(null != mWaitProgress){
            mWaitProgress.stop();
        }
        // mGameBean is non-null only for an instance that passed the already-open check, so only
        // such an instance releases the RTC service and resets the user to GameUser.NULL.
        if (null != mGameBean) {
            GameHotelMgr.getInstance().getRtcService().release();
            StatusMgr.getInstance().setUser(GameUser.NULL);
        }
        GameServiceManager.getInstance().removeService(this);
        super.onDestroy();
    }

    @Override
    public void finish()
    {
        super.finish();
        // removeService runs here and again in onDestroy. The exit feedback is sent from finish,
        // before onDestroy resets the user, so it still carries the session's token and room.
        GameServiceManager.getInstance().removeService(this);
        HttpMgr.getInstance().sendFeedback("gameId",StatusMgr.getInstance().getGame().csghGameId,
                "type",2,"gameMode",StatusMgr.getInstance().getGame().csghLaunchMode,"_xappkey",
                StatusMgr.getInstance().getGame().csghXappkey,"accessToken",StatusMgr.getInstance().getUser().accessToken,
                "_xappVersion","10601","csGroupId",StatusMgr.getInstance().getUser().csGroupId,
                "isRestored",StatusMgr.getInstance().getGame().csghIsRestored,"_gameRoomId", StatusMgr.getInstance().getUser().gameRoomId,
                "_gameLevel", StatusMgr.getInstance().getGame().csghGameLevel);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The back key is swallowed, so the screen is left only through the close button, a forced
        // close or a quit flow.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.btn_share) {
            ShareUtils.shareGame(mContext);
        } else if (id == R.id.btn_close) {
            // Practice mode goes to the server-provided quit page; other modes use the subclass's
            // normalQuit, which does nothing in this class.
            if(mIsPracticeMode){
                h5Quit();
            }else{
                normalQuit();
            }
        }
    }

    @Override
    public void forceClose()
    {
        finish();
    }

    @Override
    public void showPopWebviewDialog(PopWebviewInfo popWebviewInfo)
    {
        // A new popup is created only when none is showing; onDismiss clears mDialog. It is made
        // non-cancelable, so it cannot be dismissed by back or an outside tap.
        if (!isFinishing() && (mDialog == null || !mDialog.isShowing2())) {
            mDialog = PopWebviewDialog.newInstance(popWebviewInfo, this);
            mDialog.show(getSupportFragmentManager(), "h5popup");
            mDialog.setCancelable(false);
        }
    }

    /**
     * Empty hook: subclasses supply their own exit flow. It is also the fallback when no quit page
     * URL can be loaded.
     */
    protected void normalQuit(){}

    @Override
    @CallSuper
    public void callFromJs(String functionName, Object... args)
    {
        // Only "csRecordReport" is handled, using String.valueOf of its first argument; overrides
        // must call this through super, as @CallSuper requires.
        if (!isFinishing() && !Utils.isEmpty(functionName)) {
            switch (functionName) {
                case "csRecordReport":
                    if (args != null && args.length > 0) {
                        reportGameResult(String.valueOf(args[0]));
                    }
                    break;
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        mDialog = null;
    }

    private void reportGameResult(String result)
    {
        // For example, a payload with gameResult 1 sets mGameResult to 1 and sends a result
        // report; optInt gives 0 if the value is not a number. Invalid JSON is ignored, and the
        // quit page still follows either way.
        if (!Utils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.has("gameResult")) {
                    mGameResult = jsonObject.optInt("gameResult", 0);
                    HttpMgr.getInstance().sendFeedback("gameId",StatusMgr.getInstance().getGame().csghGameId,
                            "type",8,"gameMode",StatusMgr.getInstance().getGame().csghLaunchMode,"_xappkey",
                            StatusMgr.getInstance().getGame().csghXappkey,"accessToken",StatusMgr.getInstance().getUser().accessToken,
                            "_xappVersion","10601","csGroupId",StatusMgr.getInstance().getUser().csGroupId,
                            "isRestored",StatusMgr.getInstance().getGame().csghIsRestored,"_gameRoomId",StatusMgr.getInstance().getUser().gameRoomId,
                            "_gameReslut", mGameResult,"_gameLevel", StatusMgr.getInstance().getGame().csghGameLevel);
                }
            } catch (JSONException e) {
            }
        }

        // Any result report leads to the quit flow: the cached page opens at once, or the URL is
        // fetched with openQuitPage true.
        if (!Utils.isEmpty(mQuitH5Url)) {
            openQuitPage();
        } else {
            loadQuitUrl(true);
        }
    }

    private void loadQuitUrl(final boolean openQuitPage)
    {
        HttpMgr.getInstance().quitStage(new HttpMgr.HttpCallback(){
            @Override
            public void onResponse(String s){
                // Only a response with code 0 and a data object replaces the shared URL and
                // duration. optString returns an empty string when "url" is absent, which keeps
                // the URL counted as not loaded.
                if (!Utils.isEmpty(s)) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            int code = jsonObject.optInt("code", -1);
                            if (code == 0) {
                                JSONObject data = jsonObject.optJSONObject("data");
                                if (data != null) {
                                    mQuitH5Url = data.optString("url");
                                    mQuitDuration = data.optInt("duration");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // The page opens only when the caller asked for it and the screen is still
                    // alive. If the fetch left no URL, the subclass's normalQuit is used instead.
                    if (!isFinishing() && openQuitPage) {
                        if (Utils.isEmpty(mQuitH5Url)) {
                            normalQuit();
                        } else {
                            openQuitPage();
                        }
                    }
            }
        });
    }

    private void openQuitPage()
    {
        PopWebviewInfo popWebviewInfo = new PopWebviewInfo();
        // Each of result, mode and gameId is appended only if the URL does not already contain it,
        // using "&" once a "?" is present. For example, "base" with result 1, mode 50 and game 7
        // becomes "base?result=1&mode=50&gameId=7".
        String quitUrl = mQuitH5Url;
        if (!quitUrl.contains("result=")) {
            if (quitUrl.contains("?")) {
                quitUrl += "&result=";
            } else {
                quitUrl += "?result=";
            }
            quitUrl += mGameResult;
        }

        if (!quitUrl.contains("mode=")) {
            if (quitUrl.contains("?")) {
                quitUrl += "&mode=";
            } else {
                quitUrl += "?mode=";
            }
            quitUrl += mGameBean.csghLaunchMode;
        }

        if (!quitUrl.contains("gameId=")) {
            if (quitUrl.contains("?")) {
                quitUrl += "&gameId=";
            } else {
                quitUrl += "?gameId=";
            }
            quitUrl += mGameBean.csghGameId;
        }

        popWebviewInfo.mUrl = quitUrl;
        // With no reported result the popup gets duration 0; otherwise it uses the server-provided
        // mQuitDuration.
        if (mGameResult == -1) {
            popWebviewInfo.mDuration = 0;
        } else {
            popWebviewInfo.mDuration = mQuitDuration;
        }
        showPopWebviewDialog(popWebviewInfo);
    }

    /**
     * Shared with the close button. It opens the cached page, or fetches it first and then opens
     * it, falling back to normalQuit if the fetch yields no URL.
     */
    protected void h5Quit(){
        if(Utils.isEmpty(mQuitH5Url)){
            loadQuitUrl(true);
        }else{
            openQuitPage();
        }
    }

    protected void initView(){
        if (FullScreenPhoneUtils.isFullScreenPhone() && FullScreenPhoneUtils.hasNotch()) {
            int[] dimension = FullScreenPhoneUtils.getNotchSize();
            int notchHeight;
            // The notch height is taken from the second element of a two-element result; any other
            // length counts as no notch, leaving the icon where the layout puts it.
            if (dimension.length == 2){
                notchHeight = dimension[1];
            }else{
                notchHeight = 0;
            }
            // Push the floating icon below the notch
            if(notchHeight > 0){
                View iconView = findViewById(R.id.rl_game_floating_icon);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)iconView.getLayoutParams();
                // The floating icon's top margin becomes the notch height plus 10dp.
                params.topMargin = notchHeight + AppUtils.dp2px(this,10.0f);
                iconView.setLayoutParams(params);
            }
        }
        // The loading overlay and wait animation start here. They are hidden or stopped when a
        // subclass learns the game has entered, and the animation is also stopped in onDestroy.
        mProgressLayout = findViewById(R.id.view_progress_layout);
        mProgressLayout.setVisibility(View.VISIBLE);
        TextView tv = (TextView)findViewById(R.id.tv_game_name);
        tv.setText(StatusMgr.getInstance().getGame().csghGameName);
        FrescoThumbnailView iv = (FrescoThumbnailView)findViewById(R.id.img_game_thumb);
        iv.loadImage(StatusMgr.getInstance().getGame().csghGameIcon,R.drawable.game_sdk_group);
        mWaitProgress = (GameWaitProgress)findViewById(R.id.pg_wait);
        mWaitProgress.start();
        mTvProgress = (TextView)findViewById(R.id.tv_web_progress);
        View shareBtn = findViewById(R.id.btn_share);
        shareBtn.setOnClickListener(this);
        View spaceView = findViewById(R.id.space);
        View quitBtn = findViewById(R.id.btn_close);
        quitBtn.setOnClickListener(this);
        // Practice mode hides the share button and its spacer, leaving only the close button.
        spaceView.setVisibility(mIsPracticeMode?View.GONE:View.VISIBLE);
        shareBtn.setVisibility(mIsPracticeMode?View.GONE:View.VISIBLE);
    }

    // The open game screen is the service these report on; it has nothing more to do for them.
    @Override
    public void onServiceOpened(GameService service) {
    }

    @Override
    public void onMessage(String message) {
    }

    @Override
    public void onServiceClosed(GameService service) {
    }
}
