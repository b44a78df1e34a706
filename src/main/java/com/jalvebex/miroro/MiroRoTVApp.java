/*
 * Application class that wires the app at process start. onCreate stores itself in
 * KasConfigManager first, because later steps read it; crash reporting does, and so does
 * StoragePaths, whose class loads when the gallery setup builds its folders. It then sets up
 * analytics for some channels, routing, login, chat, native libraries, the device id, a Wi-Fi
 * lock, image loading, downloads, the game hall and recording, then builds the Dagger component
 * and sets mbInited last. Lifecycle callbacks count resumed activities, mark the app as
 * backgrounded 800 ms after a pause leaves none resumed, and report an active live room's state to
 * the server both when going to the background and when coming back.
 */
package com.jalvebex.miroro;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;
import android.telephony.TelephonyManager;

import com.jalvebex.game.mgr.GameHotelMgr;
import com.jalvebex.miroro.base.bus.events.BusEvent;
import com.jalvebex.miroro.down.DownloadManager;
import com.jalvebex.miroro.parser.ApiClient;
import com.jalvebex.miroro.player.nativelib.FuncSoManager;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.prefs.PrefsManager;
import com.jalvebex.miroro.toolkit.analyse.TTAnalyse;
import com.jalvebex.miroro.toolkit.analytics.EventTracker;
import com.jalvebex.miroro.toolkit.update.UpdateManager;
import com.jalvebex.miroro.view.fragment.gamecenter.GameCenterHotelService;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import tv.miroro.basis.router.AppServices;
import tv.miroro.record.RecordManager;
import tv.miroro.record.RtcService;
import tv.miroro.zues.bus.RxBusHelper;
import tv.miroro.zues.utils.DeviceUtils;
import tv.miroro.zues.utils.Logger;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.fresco.FrescoConfig;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class MiroRoTVApp extends MultiDexApplication {
    private final static String TAG = "";
    /**
     * Device id, or "" when the telephony service returns none.
     */
    public static String IMEI = "";
    public static boolean mbInited = false;
    public static WifiManager wifimanager = null;
    public static WifiManager.WifiLock wifilock = null;

    /**
     * One cleanup thread shared by cleanCache and stopCleanCache.
     */
    private static Thread s_ThreadCleanCache = null;

    private static final boolean OPEN_LEAKCANARY = false;
    private static com.squareup.leakcanary.RefWatcher mWatcher;
    private static AppComponent mAppComponent;

    public static void watch(Object obj) {
    }

    /**
     * Changed only for activities that isSpecialActivity rejects; isBackground reads it.
     */
    private int mActivityCount = 0;
    /**
     * Counts every resume minus every pause; the delayed background check reads it.
     */
    private int mAllActivityCount = 0;
    private boolean mInBackground = false;

    /**
     * The consumer and the timer are created on the first pause and reused by every later pause.
     */
    private Consumer mConsumer;
    private io.reactivex.Flowable mFlowable;

    @Override
    public void onCreate() {
        super.onCreate();
        KasConfigManager.application = this;

        // Channel-specific analytics, only for channels 100, 209 and 212.
        if (LoginHelper.getChannel(this).equals("100") || LoginHelper.getChannel(this).equals("209") || LoginHelper.getChannel(this).equals("212")) {
            TTAnalyse.init(this);
        }
        //StringUtils output port first.
        StringUtils.init(this);
        AppServices.register(this);
        tv.miroro.basis.router.Router.getInstance().register(tv.miroro.basis.router.facade.business.Play.class, new tv.miroro.play.ui.PlayActivity.Service());
        LoginHelper.init();
        // The second IM UI's engine (tv.miroro.im.core) and the app's bridge the IM screens call.
        tv.miroro.im.core.ChatManager.init(new tv.miroro.im.core.ImConfig()
                .setBridge(new com.jalvebex.miroro.toolkit.bridge.IMBridgeImpl())
                .setServerHost(System.getProperty("miroro.im.host", "")));
        boolean debug = Logger.isDebug();


        final int apiLevel = Build.VERSION.SDK_INT;
        String versionName = DeviceUtils.getVersionName(this);
        // When the API level or version name differs from the saved pair, the bundled native
        // libraries are copied from assets and the new pair is saved; the flag passed on next
        // records whether this happened.
        boolean versionChanged = PrefsManager.getInstance().isAppVersionChanged(apiLevel, versionName);
        if (versionChanged) {
            FuncSoManager.copyAssetSo2(this);
            PrefsManager.getInstance().saveAppVersion(apiLevel, versionName);
        }
        PrefsManager.getInstance().setNeedCopySo(this, versionChanged);
        IjkMediaPlayer.loadLibrariesOnce(null);
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // getDeviceId() may return null, and later code expects a string.
        IMEI = telephonyManager.getDeviceId();
        if (IMEI == null) {
            IMEI = "";
        }
        wifimanager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // The lock is acquired at once and held for the life of the process.
        wifilock = wifimanager.createWifiLock("mywifilock");
        wifiLock();

        // The image picker loads through the same OkHttp client as the API.
        OkHttpClient client = ApiClient.getInstance().client;
        tv.galleryfinal.OkHttpImageLoader gfInitConfig = new tv.galleryfinal.OkHttpImageLoader(this, client);
        tv.galleryfinal.GalleryFinal.init(new tv.galleryfinal.CoreConfig.Builder(this, gfInitConfig, tv.galleryfinal.ThemeConfig.DEFAULT)
                .setDebug(true)
                .setTakePhotoFolder(new File(StoragePaths.miroroDataDir))
                .setEditPhotoCacheFolder(new File(StoragePaths.accountThumbnailDir))
                .build());
        EventTracker.init(this);
        FrescoConfig.init(this); // images load before any screen shows one (a push's icon)

        DownloadManager.getInstance().init();
        UpdateManager.setBaseUrl(""); // the update server's osmcommon beside the API
        GameHotelMgr.getInstance().init(new GameHotelMgr.GameHotelConfig.Builder().setApplication(this).setDebug(debug)
                .setHotelService(new GameCenterHotelService()).setPlaygroundUrl("").setBeeUrl("").build()); // the game hall's xapi beside the API
        // Crash reporting only in non-debug builds.
        if (!debug) {
            ChannelUtil.initBugly2();
        }
        registActivityLifecycle();
        RecordManager.getInstance().init(this);
        RecordManager.getInstance().dispatch(RecordManager.TYPE_INIT, new Object[]{ApiClient.getInstance().client});
        RecordManager.getInstance().dispatch(RecordManager.TYPE_LOG, new Object[]{debug});
        // Built last, so getAppComponent() returns null until onCreate has finished.
        mAppComponent = DaggerAppComponent.builder().module(new AppModule(this)).build();
        mbInited = true;
    }

    public static AppComponent getAppComponent() {
        return mAppComponent;
    }

    /**
     * Below API 14 no callbacks are registered and the activity reference stays null.
     */
    @TargetApi(14)
    private void registActivityLifecycle() {
        if (Build.VERSION.SDK_INT >= 14) {
            registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    final String simpleName = activity.getClass().getSimpleName();
                    if (!isSpecialActivity(simpleName)) {
                        mActivityCount++;
                    } else {
                        // Posts a bus event that carries the activity instead of counting it.
                        RxBusHelper.sendEventLegacy(new BusEvent(53, activity));
                    }
                    KasConfigManager.getInstance().activityRef = new WeakReference<Activity>(activity);
                    ++mAllActivityCount;
                    // Set by the delayed check in onActivityPaused; on return, the server is told
                    // the live room is no longer in the background.
                    if (mInBackground) {
                        mInBackground = false;
                        if (RtcService.RTCSTATUS.active && RtcService.RTCSTATUS.roomId > 0) {
                            ApiClient.getInstance().updateRoomStatus(RtcService.RTCSTATUS.roomId + "", false);
                        }
                    }
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    final String simpleName = activity.getClass().getSimpleName();
                    if (!isSpecialActivity(simpleName)) {
                        mActivityCount--;
                    }
                    // Clears the reference, so isForeground() is false until the next resume.
                    if (KasConfigManager.getInstance().activityRef != null) {
                        KasConfigManager.getInstance().activityRef.clear();
                        KasConfigManager.getInstance().activityRef = null;
                    }
                    --mAllActivityCount;
                    if (simpleName.startsWith("") && activity.isFinishing()) {
                        return;
                    }
                    // When the timer fires, a count at or below 0 means nothing resumed in the
                    // meantime, so the app is marked as backgrounded and an active room with a
                    // positive id is reported as in the background.
                    if (mConsumer == null) {
                        mConsumer = new Consumer() {
                            @Override
                            public void accept(Object o) throws Exception {
                                if (mAllActivityCount <= 0) {
                                    mInBackground = true;
                                    if (RtcService.RTCSTATUS.active && RtcService.RTCSTATUS.roomId > 0) {
                                        //退到后台直播通知服务端
                                        ApiClient.getInstance().updateRoomStatus(RtcService.RTCSTATUS.roomId + "", true);
                                    }
                                }
                            }
                        };
                    }
                    if (mFlowable == null) {
                        mFlowable = io.reactivex.Flowable.timer(800L, TimeUnit.MILLISECONDS)
                                .subscribeOn(io.reactivex.schedulers.Schedulers.io());
                    }
                    // Each pause subscribes again and starts a new 800 ms timer on the IO
                    // scheduler. When A pauses (count 1 to 0) and B resumes within 800 ms (0 to
                    // 1), the timer sees 1 and does nothing.
                    mFlowable.subscribe(mConsumer);
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                }

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }
            });
        } else {
            KasConfigManager.getInstance().activityRef = null;
        }
    }

    private boolean isSpecialActivity(final String simpleName) {
        return simpleName.startsWith("") ||
                simpleName.startsWith("VideoUploadActivity") ||
                simpleName.startsWith("EditDynamicActivity") ||
                simpleName.startsWith("RecordLauncherActivity") ||
                simpleName.startsWith("PayActivity") ||
                simpleName.startsWith("WeiboSdkBrowser") ||
                simpleName.startsWith("WXEntryActivity") ||
                simpleName.startsWith("AssistActivity") ||
                simpleName.startsWith("H5PayActivity") ||
                simpleName.startsWith("CropImageActivity") ||
                simpleName.startsWith("AuthActivity") ||
                simpleName.startsWith("ShenzhouPayDlg") ||
                simpleName.startsWith("VideoManagerActivity") ||
                simpleName.startsWith("LocalLaunchActivity") ||
                simpleName.startsWith("PublicRoomActivity") ||
                simpleName.startsWith("PublicRoomSettingActvity") ||
                simpleName.startsWith("LocalRecordActivity") ||
                simpleName.startsWith("OnlineLiveSettingActivity") ||
                simpleName.startsWith("DynamicLaunchActivity") ||
                simpleName.startsWith("ShareToIMActivity") ||
                simpleName.startsWith("GraphicDynamicActivity") ||
                simpleName.startsWith("RegistActivity") ||
                simpleName.startsWith("UserLoginActivity");
    }


    /**
     * Android Wi-Fi locks are reference-counted by default, so each acquire needs its own release.
     */
    public static void wifiLock() {
        if (wifilock != null) {
            wifilock.acquire();
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        LoginHelper.trimMemory();
        Logger.error("", "================memory===================");
    }

    /**
     * Creates a new thread only when there is none or the last one has terminated, and starts it
     * only while it is still NEW. A call made while cleanup is running starts nothing more.
     */
    public void cleanCache() {
        if (s_ThreadCleanCache == null || s_ThreadCleanCache.getState() == Thread.State.TERMINATED) {
            s_ThreadCleanCache = new Thread(new Runnable() {
                @Override
                public void run() {
                    LoginHelper.clearMemoryCache();
                    LoginHelper.clearDiskCache(false);
                }
            });
        }
        if (s_ThreadCleanCache.isAlive() == false) {
            s_ThreadCleanCache.interrupt();
        }
        if (s_ThreadCleanCache.getState() == Thread.State.NEW) {
            s_ThreadCleanCache.start();
        }
    }

    /**
     * Only requests interruption of a cleanup that is running.
     */
    public void stopCleanCache() {
        if (s_ThreadCleanCache != null && s_ThreadCleanCache.isAlive()) {
            s_ThreadCleanCache.interrupt();
        }
    }

    /**
     * True whenever the counter is at or below zero, including before any activity has resumed.
     */
    public boolean isBackground() {
        return mActivityCount <= 0;
    }
}
