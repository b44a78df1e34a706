/*
 * Runs a game in the Egret native runtime on top of BaseGameActivity through a chain of callbacks.
 * prepareEngine checks for a runtime update, and its success leads to startGameDownload. That
 * method creates and configures the engine, injects native methods that route JavaScript calls
 * back to callFromJs, and downloads the game package. The download's success calls startGame,
 * which initializes the engine on the cached local URL and attaches its view. Bus events hide the
 * loading overlay or show progress, and volume events are forwarded to the game as JSON. A reload
 * timer restarts startGame until the game signals entry, and an initialization failure clears the
 * caches and restarts the chain at most twice.
 */
package com.jalvebex.game.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.FrameLayout;

import com.jalvebex.game.GameHotelConstants;
import com.jalvebex.game.ILog;
import com.jalvebex.game.R;
import com.jalvebex.game.bean.GameUpdateInfo;
import com.jalvebex.game.bean.VolumeBean;
import com.jalvebex.game.egret.EgretUtils;
import com.jalvebex.game.event.GameH5Event;
import com.jalvebex.game.event.VolumeChangedEvent;
import com.jalvebex.game.mgr.HttpMgr;
import com.jalvebex.game.mgr.StatusMgr;
import com.jalvebex.game.toolkit.download.DownloadCallback;
import com.jalvebex.game.toolkit.download.GameDownloadMgr;
import com.jalvebex.game.toolkit.gamecache.GameCacheUtils;
import com.jalvebex.game.toolkit.nativethird.GameInjectable;
import com.jalvebex.game.ui.dialog.GameCheckExitDialog;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.zues.bus.RxBusHelper;
import tv.miroro.zues.toolkit.rx.RxExecutor;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;
import tv.miroro.zues.utils.T;
import tv.miroro.zues.utils.Utils;

public class EgretGameActivity extends BaseGameActivity
{
    private EgretNativeAndroid egretNative;
    private FrameLayout contentLayout;
    /**
     * Remaining restarts after engine initialization fails: two failures each restart the chain,
     * and a third shows the failure message.
     */
    private int retryCount = 2;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        RxBusHelper.register(this);
        // initView must follow setContentView because it looks up views in this layout.
        // contentLayout must be found before prepareEngine, whose chain later adds the engine view
        // to it.
        setContentView(R.layout.actvity_egret_game);

        initView();

        contentLayout = (FrameLayout)findViewById(R.id.fl_game_content);

        prepareEngine();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // egretNative stays null until startGameDownload runs. mIsResumed lets startGame resume an
        // engine whose view is attached while the screen is in the foreground.
        if (egretNative != null) {
            egretNative.resume();
        }
        mIsResumed = true;
    }

    @Override
    protected void onPause()
    {
        mIsResumed = false;
        if (egretNative != null) {
            egretNative.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        RxBusHelper.unregister(this);
        super.onDestroy();
    }

    @Override
    protected void normalQuit(){
        // The play button only closes the dialog. The quit button exits the engine if its view is
        // attached, finishes the screen and notifies the server through quitPlayground.
        new GameCheckExitDialog(mContext).setOnPlayClickListener(new GameCheckExitDialog.OnExitClickListener()
        {
            @Override
            public void onExit(GameCheckExitDialog dialog)
            {
                dialog.dismiss();
            }
        }).setOnQuitClickListener(new GameCheckExitDialog.OnExitClickListener()
        {
            @Override
            public void onExit(GameCheckExitDialog dialog)
            {
                dialog.dismiss();
                if (egretNative != null && mIsAdded) {
                    egretNative.exitGame();
                }
                finish();
                HttpMgr.getInstance().quitPlayground();
            }
        }).show();
    }

    @Override
    public void callFromJs(String functionName, Object... args)
    {
        // Only delegates; the base class handles "csRecordReport" and opens the quit flow.
        super.callFromJs(functionName, args);
    }

    @Subscribe
    public void onMessageEvent(GameH5Event event)
    {
        // Type 1 means the game has entered: the overlay is hidden, the animation stopped and
        // mEnterGame set, which stops the reload timer from restarting the game. Type 2 shows
        // event.value as load progress, and other types are ignored.
        if (!isFinishing()) {
            if (event.type == 1) {
                if (mProgressLayout != null) {
                    mProgressLayout.setVisibility(View.GONE);
                }
                if (mWaitProgress != null) {
                    mWaitProgress.stop();
                }
                mEnterGame = true;
            } else if (event.type == 2) {
                if (mTvProgress != null) {
                    mTvProgress.setText(mContext.getString(R.string.game_game_load_progress, event.value));
                }
            }
        }
    }

    @Subscribe
    public void onMessageEven(VolumeChangedEvent event)
    {
        if (!isFinishing() && event.getVolumes() != null && event.getVolumes().length > 0) {
            // Builds a payload such as {"volumeUpdate":[{"openUid":...,"self":...,"volume":...}]}
            // with one entry per volume, and sends it to the game as "onCSUserVolumeUpdate". Null
            // or empty volume arrays are skipped.
            JSONObject objectVolume = new JSONObject();
            try {
                VolumeBean[] volumeBean = event.getVolumes();
                JSONArray array = new JSONArray();
                for (VolumeBean volume : volumeBean) {
                    JSONObject object = new JSONObject();
                    ILog.debug("openUid " + volume.openUid);
                    object.put("openUid", volume.openUid);
                    object.put("self", volume.self);
                    object.put("volume", volume.volume);
                    array.put(object);
                }
                objectVolume.put("volumeUpdate", array);
                String string = objectVolume.toString();
                ILog.debug("string value " + objectVolume.toString());
                EgretUtils.sendToEgret(egretNative, "onCSUserVolumeUpdate", string);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void prepareEngine()
    {
        // Progress and success are re-posted to the main thread before they touch views or start
        // the download. Success is the only path on to startGameDownload.
        EgretUtils.checkRuntimeUpdate(mContext, new DownloadCallback()
        {
            @Override
            public void onStart()
            {

            }

            @Override
            public void onProgress(final int progress)
            {
                RxExecutor.post(null, EventThread.MAIN_THREAD, new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (!isFinishing() && mTvProgress != null) {
                            mTvProgress.setText(mContext.getString(R.string.game_egret_engine_progress, progress));
                        }
                    }
                });
            }

            @Override
            public void onSuccess()
            {
                RxExecutor.post(null, EventThread.MAIN_THREAD, new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (!isFinishing()) {
                            startGameDownload();
                        }
                    }
                });
            }

            @Override
            public void onFailure()
            {
                // Failure only shows a message; this step has no automatic retry, and the
                // finishing check is repeated once on the main thread.
                if (!isFinishing()) {
                    RxExecutor.post(null, EventThread.MAIN_THREAD, new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (!isFinishing()) {
                                T.show(mContext, R.string.game_egret_engine_failed);
                                if (mTvProgress != null) {
                                    mTvProgress.setText(mContext.getString(R.string.game_egret_engine_failed));
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    private void startGameDownload()
    {
        // A fresh engine is created each time this runs, including after an initialization retry.
        // A failed GL ES version check ends the chain with a message.
        egretNative = new EgretNativeAndroid(this);
        if (!egretNative.checkGlEsVersion()) {
            T.show(mContext, R.string.game_egret_gles_version);
            if (mTvProgress != null) {
                mTvProgress.setText(R.string.game_egret_gles_version);
            }
        } else {
            egretNative.config.showFPS = false;
            egretNative.config.fpsLogTime = 30;
            egretNative.config.disableNativeRender = false;
            // This configuration is applied before any initialize call in startGame; preloadPath
            // points the engine at the same cache directory the game download uses.
            egretNative.config.clearCache = true;
            egretNative.config.loadingTimeout = 0;
            egretNative.config.preloadPath = GameHotelConstants.GameCache.CACHE_DIR;

            GameInjectable gameInjectable = new GameInjectable(this, egretNative);
            // This screen is passed as the JavaScript bridge, so calls injected into the engine
            // reach callFromJs.
            gameInjectable.setJsCallNative(this);
            EgretUtils.injectNativeMethods(egretNative, gameInjectable);

            if (mTvProgress != null) {
                mTvProgress.setText(mContext.getString(R.string.game_start_game_download));
            }

            DownloadCallback callback = new DownloadCallback()
            {
                @Override
                public void onStart()
                {
                    if (!isFinishing() && mTvProgress != null) {
                        mTvProgress.setText(mContext.getString(R.string.game_game_download_progress, 0));
                    }
                }

                @Override
                public void onProgress(int progress)
                {
                    if (!isFinishing() && mTvProgress != null) {
                        mTvProgress.setText(mContext.getString(R.string.game_game_download_progress, progress));
                    }
                }

                @Override
                public void onSuccess()
                {
                    if (!isFinishing()) {
                        if (mTvProgress != null) {
                            mTvProgress.setText(mContext.getString(R.string.game_game_start_load));
                        }
                        ILog.info("GameCahceTask, Egret callback success, start load game");
                        // The time is recorded in the static GAME_TIME_MARK_2 just before loading
                        // begins.
                        GameHotelConstants.GameTimeCount.GAME_TIME_MARK_2 = System.currentTimeMillis();
                        startGame();
                    }
                }

                @Override
                public void onFailure()
                {
                    if (!isFinishing()) {
                        T.show(mContext, R.string.game_egret_resources_download_failed);
                        if (mTvProgress != null) {
                            mTvProgress.setText(R.string.game_egret_resources_download_failed);
                        }
                    }
                }
            };

            GameUpdateInfo info = new GameUpdateInfo();
            // The package version comes from Utils.parseInt of the bean's string. The local URI
            // set here is also the one startGame builds its load URL from.
            info.mPackageVersionCode = Utils.parseInt(mGameBean.csghPackageVersionCode);
            info.mPackageUrl = mGameBean.csghPackageUri;
            info.mLocalUrl = mGameBean.csghLocalUri;

            ILog.info("GameCahceTask, gameUpdateInfo.mPackageVersionCode=" + info.mPackageVersionCode + ",gameUpdateInfo.mPackageUrl=" + info.mPackageUrl + "gameUpdateInfo" +
                           ".mLocalUrl" + info.mLocalUrl);

            GameDownloadMgr.getInstance().startDownload(info, callback);
        }
    }

    private void startGame()
    {
        if (egretNative != null && !isFinishing()) {
            // When the reload timer calls this again, the current game is exited, the flag is
            // cleared and the old timer is disposed before the engine is reinitialized.
            if(mIsAdded){
                egretNative.exitGame();
                mIsAdded = false;
                if(null != mDisposable){
                    mDisposable.dispose();
                    mDisposable = null;
                }
            }

            String url = GameCacheUtils.buildUrl(mGameBean.csghLocalUri);
            ILog.info("GameCahceTask, Egret callback success, url=" + url);
            HttpMgr.getInstance().sendFeedback("gameId",StatusMgr.getInstance().getGame().csghGameId,
                    "type",14,"gameMode",StatusMgr.getInstance().getGame().csghLaunchMode,"_xappkey",
                    StatusMgr.getInstance().getGame().csghXappkey,"accessToken",StatusMgr.getInstance().getUser().accessToken,
                    "_xappVersion","10601","csGroupId",StatusMgr.getInstance().getUser().csGroupId,
                    "isRestored",StatusMgr.getInstance().getGame().csghIsRestored,"_gameRoomId", StatusMgr.getInstance().getUser().gameRoomId,
                    "_gameLevel", StatusMgr.getInstance().getGame().csghGameLevel);
            // When initialize fails, the view is never attached; either the caches are cleared and
            // the chain restarts, or the error is shown and loading stops.
            if (!egretNative.initialize(url)) {
                // On init failure, wipe the game cache and engine files and retry from the engine check
                if (retryCount > 0) {
                    retryCount--;
                    GameCacheUtils.clearCache(mGameBean.csghLocalUri);
                    File dir = new File(GameHotelConstants.Egret.RUNTIME_DIR);
                    if (dir != null) {
                        GameCacheUtils.deleteRecursively(dir);
                    }

                    // Restarts from the runtime update check, which re-downloads what was deleted
                    // and comes back through startGameDownload with a new engine.
                    prepareEngine();
                    return;
                } else {
                    T.show(mContext, R.string.game_egret_initialize_failed);
                    if (mTvProgress != null) {
                        mTvProgress.setText(R.string.game_egret_initialize_failed);
                    }
                    return;
                }
            }
            // Replaces any earlier engine view, so the layout holds only the current one.
            contentLayout.removeAllViews();
            contentLayout.addView(egretNative.getRootFrameLayout());
            if (mIsResumed) {
                egretNative.resume();
            }
            mIsAdded = true;
            // Reload the game if it has not entered within the wait duration
            mDisposable = RxExecutor.postDelayed(null, EventThread.MAIN_THREAD, WAIT_DURATION, TimeUnit.SECONDS, new Runnable()
            {
                @Override
                public void run()
                {
                    // Each timeout calls startGame, which tears down the current game, loads it
                    // again and schedules a new timer. This repeats every WAIT_DURATION seconds
                    // until a type 1 event sets mEnterGame.
                    if (!isFinishing() && !mEnterGame) {
                        startGame();
                    }
                }
            });
        }
    }
}
