/*
 * Runs the app's main tabbed screen, and keeps a single live instance in the static topInstance: a
 * later instance forwards its intent and finishes at once. A fresh start shows the welcome
 * fragment and runs initDataAsync on an IO thread. A restored start runs initDataAsync first and
 * then calls startApp with LoginManager's start mode. startApp does nothing while waitingWelcome
 * is set; otherwise it builds the four-tab pager, the update observer, the pending-download check
 * and the services, or it shows the login fragment. Bus events, the back key, the notify-tip
 * overlay and the download dialogs all act on the views that startApp built. Teardown releases
 * receivers and singletons only for the live instance, gated by inBackground and
 * MiroRoTVApp.mbInited.
 */
package com.jalvebex.miroro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageView;

import com.jalvebex.miroro.base.bus.events.BusEvent;
import com.jalvebex.miroro.constants.ActionParams;
import com.jalvebex.miroro.base.bus.events.NetworkChangeEvent;
import com.jalvebex.miroro.data.HomeBadgeData;
import com.jalvebex.miroro.data.RoomInfo;
import com.jalvebex.miroro.down.DownService;
import com.jalvebex.miroro.down.database.DownloadDatabase;
import com.jalvebex.miroro.down.database.DownloadNodeStore;
import com.jalvebex.miroro.down.model.IndexedValue;
import com.jalvebex.miroro.down.model.ResultHolder;
import com.jalvebex.miroro.down.json.DownloadUtils;
import com.jalvebex.miroro.im.ChatManager;
import com.jalvebex.miroro.im.model.UserProfile;
import com.jalvebex.miroro.im.widget.floatwindow.FloatIMIconMgr;
import com.jalvebex.miroro.login.LoginManager;
import com.jalvebex.miroro.login.SnsAuthManager;
import com.jalvebex.miroro.parser.ApiClient;
import com.jalvebex.miroro.player.nativelib.FuncSoManager;
import com.jalvebex.miroro.player.core.PlayerFactory;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.prefs.PrefsManager;
import com.jalvebex.miroro.toolkit.ActivityCallback;
import com.jalvebex.miroro.toolkit.analytics.Analytics;
import com.jalvebex.miroro.toolkit.analytics.EventTracker;
import com.jalvebex.miroro.toolkit.msgpush.MiPushHelper;
import com.jalvebex.miroro.player.nativelib.FuncSoManager;
import com.jalvebex.miroro.toolkit.plugin.RecorderMsgReceiver;
import com.jalvebex.miroro.toolkit.update.UpdateManager;
import com.jalvebex.miroro.toolkit.update.UpdateNotifier;
import com.jalvebex.miroro.ui.ViewWelcome;
import com.jalvebex.miroro.ui.View_UserLogin;
import com.jalvebex.miroro.view.base.BaseActivity;
import com.jalvebex.miroro.view.fragment.follow.FollowMainFragment;
import com.jalvebex.miroro.view.fragment.game.GameVideoTabFragment;
import com.jalvebex.miroro.view.fragment.home.HomeMainFragment;
import com.jalvebex.miroro.view.fragment.home.HomeMineFragment;
import com.jalvebex.miroro.widget.SignInAlertView;
import com.jalvebex.miroro.widget.circlefloatingactionmenu.FloatingMenuController;
import com.jalvebex.miroro.widget.photoview.DynamicPhotoViewPager;
import com.jalvebex.miroro.widget.photoview.PhotoViewPager;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import tv.miroro.record.RtcService;
import tv.miroro.record.ScreenRecorderService;
import tv.miroro.record.UploadService;
import tv.miroro.record.utils.CommonUtils;
import tv.miroro.zues.bus.RxBusHelper;
import tv.miroro.zues.player.PlayEngineManager;
import tv.miroro.zues.toolkit.callback.ActionCallback;
import tv.miroro.zues.toolkit.rx.RxExecutor;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;
import tv.miroro.zues.toolkit.view.ViewUtils;
import tv.miroro.zues.utils.DeviceUtils;
import tv.miroro.zues.utils.Logger;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.utils.systemBar.StatusBarUtils;
import tv.miroro.zues.widget.emoji.EmojiManager;
import tv.miroro.zues.widget.fresco.FrescoConfig;
import tv.miroro.zues.widget.psts.PagerSlidingTabStrip;
import tv.miroro.zues.widget.psts.TabItem;
import tv.miroro.zues.widget.viewpager.KasViewPager;

/**
 * The tab fragments are created lazily by TabPagerAdapter and cached in the fields below. Most
 * view fields stay null until startApp(-3) runs initViews, and onDestroy sets them back to null,
 * so callers check them for null first.
 */
public class MiroRoTV extends BaseActivity implements ViewPager.OnPageChangeListener, ActivityCallback {
    /**
     * Set only on a fresh start in onCreate. startApp removes it and sets it to null, so a
     * non-null value means the splash is still the content; onKeyDown and onLoginSourceChanged
     * depend on that.
     */
    private ViewWelcome welcomeFragment;
    /** What a tap on the splash ad opens, as its reply names it. */
    public ActionParams actionParams;
    private FollowMainFragment followFragment;
    private HomeMainFragment homeFragment;
    private GameVideoTabFragment gameFragment;
    private HomeMineFragment mineFragment;
    /**
     * Non-null only while the login page is the content. onActivityResult uses it to decide
     * whether results go to the phone-number field or to SnsAuthManager.
     */
    private View_UserLogin loginFragment;
    private SignInAlertView signInAlert;
    private KasViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    /**
     * Full-screen image pager that initViews adds on top of the content root, hidden at first; it
     * gets the first chance to consume a key in onKeyDown.
     */
    private PhotoViewPager expandedImageView;
    /**
     * Registered at most once, by downloadDataSetup on the IO thread; releaseResources unregisters
     * it and sets it to null so a second release skips it.
     */
    private BroadcastReceiver connectivityReceiver;
    private RecorderMsgReceiver recorderReceiver;
    private ImageView smallCircleIcon;
    /**
     * Listener handed to UpdateManager in initDownloadObserver; released and set to null in
     * releaseOnPause.
     */
    private UpdateNotifier downloadListener;
    private FloatingMenuController floatingMenu;
    /**
     * Holds the ViewStub until showNotifyTip first inflates it, and the inflated overlay after
     * that.
     */
    private View notifyOverlay;
    /**
     * Colour resource id chosen in initSystemBar; onPageSelected applies it to the status bar for
     * tab types 0 to 2, while type 3 uses its own header colour.
     */
    private int statusBarStyle;

    /**
     * currentTab holds a tab type, a value from tabTypes, and currentPosition holds a pager index.
     * With tabTypes {0,1,2,3} the two are equal, but they differ if the array is reordered.
     */
    private int currentTab = 0;
    private int currentPosition = 0;
    /**
     * One unread flag per pager position. It must stay as long as tabTypes, because
     * updateTabIndicator indexes it by position and then loops over it.
     */
    private boolean[] tabUnread = new boolean[]{false, false, false, false};
    /**
     * Each adapter method switches on tabTypes[position], so every value must be 0 to 3 and appear
     * once; any other value makes the adapter return null, 0 or empty results for that position.
     */
    private final static int[] tabTypes = {0,1,2,3};//set order of PagerSlidingTabStrip
    /**
     * Makes checkPendingDownloads query the download store once per activity instance.
     */
    private boolean downloadChecked = false;
    /**
     * Cleared when the user declines either download dialog; checkNetworkForDownload then does
     * nothing.
     */
    private boolean downloadServiceAlive = true;
    /**
     * Set in onPause and cleared in onResume; it suppresses the online-notice toast and is passed
     * to the float icon in delayedImRefresh.
     */
    private boolean paused = false;
    /**
     * Set by onSaveInstanceState and restored in onCreate. It selects the restored start path,
     * skips executePendingTransactions in startApp, and stops releaseOnPause from calling
     * releaseResources.
     */
    private boolean inBackground = false;
    /**
     * Set at the end of initViews. After that a start-main bus event only reruns startServices
     * instead of rebuilding the views.
     */
    private boolean viewsReady = false;
    /**
     * While true, startApp returns without doing anything. The welcome flow clears it through
     * setWaitingWelcome or setWelcomeVisible before it calls startApp.
     */
    private volatile boolean waitingWelcome = false;
    /**
     * Armed by the first back press and cleared 2000 ms later by a task on the IO thread, so it is
     * volatile; a second press while it is set finishes the activity.
     */
    private volatile boolean exitPending = false;
    /**
     * Static reference to the live instance. onCreate sets it, and finish and onDestroy clear it
     * only when it points to the instance being torn down.
     */
    private static Activity topInstance = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.info(TAG, "onCreate <-----");
        super.onCreate(savedInstanceState);
        mContext = this;
        //when launch MiroRoTV, set fullscreen flag
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Another instance is already live. This one passes its intent to ChannelUtil and
        // finishes, and its onDestroy returns early because topInstance does not point to it.
        if (topInstance != null && !topInstance.equals(this)) {
            ChannelUtil.onNewIntent(getIntent());
            finish();
        } else {
            topInstance = this;
            com.google.zxing.client.android.CaptureBridgeManager.getInstance().setBridge(new com.jalvebex.miroro.toolkit.bridge.CaptureBridgeImpl(this)); // scanned codes: QR login
            ChannelUtil.onActivityCreated(this);
            ChannelUtil.onActivityStarted(this);
            // The resize size is only read for the debug log.
            int device = FrescoConfig.resizeSize;
            Logger.debug(TAG, "Resize:" + String.valueOf(device));
            // Restores the two flags written by onSaveInstanceState, which decide which branch
            // below runs.
            if (null != savedInstanceState) {
                inBackground = savedInstanceState.getBoolean("background");
                waitingWelcome = savedInstanceState.getBoolean("waitingwelcomfinish");
            }
            // Fresh start: waitingWelcome is set before the welcome fragment is shown, so any
            // startApp call stays ignored until the splash clears the flag.
            if (!inBackground) {
                setWaitingWelcome(true);
                welcomeFragment = ViewWelcome.newInstance();
                // The welcome fragment replaces the whole content root. commitAllowingStateLoss
                // lets the commit go ahead even after state has been saved.
                getSupportFragmentManager().beginTransaction().replace(android.R.id.content,
                        welcomeFragment).commitAllowingStateLoss();
                // initDataAsync runs on the IO thread and is not awaited here; the welcome
                // fragment drives the next step.
                RxExecutor.action(EventThread.IO, new ActionCallback() {
                    @Override
                    public void call(Object... params) {
                        initDataAsync();
                    }
                });
                EmojiManager.getInstance().reload();
                EventTracker.onEvent(mContext, "", null, new Object[0]);
            } else {
                // Restored start: no splash is shown. initDataAsync runs on the io scheduler, then
                // on the main thread waitingWelcome is cleared and the app starts in
                // LoginManager's start mode. If initDataAsync throws, the error is only logged and
                // startApp is never called.
                EmojiManager.getInstance().reload();
                Flowable.create(new FlowableOnSubscribe<String>() {
                    @Override
                    public void subscribe(FlowableEmitter<String> e) throws Exception {
                        initDataAsync();
                        e.onNext("");
                        e.onComplete();
                    }
                },BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        setWaitingWelcome(false);
                        startApp(LoginManager.getInstance().getStartMode());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.error(TAG, throwable.toString());
                    }
                });
            }
            // Registers the @Subscribe methods below with the bus; onDestroy unregisters them only
            // for the live instance.
            RxBusHelper.register(this);
            // If the screen recorder service is still running from before, it is sent the action
            // below.
            if (CommonUtils.isServiceRunning(this, ScreenRecorderService.class.getName())) {
                Intent service = new Intent(this, ScreenRecorderService.class);
                service.setAction("com.jalvebex.miroro.ACTION_APP_KILLED_BACK_RECORD");
                startService(service);
            }
            Logger.info(TAG, "onCreate ----->");
        }
    }

    @Override
    public void onDataReady() {

    }

    @Override
    public void onDataFailed() {

    }

    @Override
    protected void onResume() {
        Logger.debug(TAG, "onResume <----");
        super.onResume();
        // Clearing inBackground here means that a finish from now on lets releaseOnPause run the
        // full releaseResources.
        inBackground = false;
        paused = false;
        FloatIMIconMgr tip = FloatIMIconMgr.getInstance();
        if (null != tip) {
            // Clears the float icon's resumeBlocked flag whenever this screen comes to the front.
            tip.resumeBlocked = false;
        }
        ChannelUtil.onActivityResumed(this);
        Logger.debug(TAG, "onResume ---->");
    }

    @Override
    protected void onPause() {
        Logger.debug(TAG, "onPause <----");
        super.onPause();
        paused = true;
        ChannelUtil.onActivityPaused(this);
        // Teardown starts in onPause only when the activity is really finishing, not when it
        // merely goes to the background.
        if (isFinishing()) {
            releaseOnPause();
        }
        Logger.debug(TAG, "onPause ---->");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ChannelUtil.onActivityStarted(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ChannelUtil.onActivityStopped(this);
    }

    @Override
    protected void onDestroy() {
        Logger.debug(TAG, "onDestroy()<---");
        super.onDestroy();
        if (topInstance != null && topInstance != this) {
            return; // a second instance, finished in onCreate: the app's resources stay with the live one
        }
        topInstance = null; // also when destroyed without finish(), so the next start can take its place
        ChannelUtil.onActivityDestroyed(this);
        // Drops references to views and fragments so the destroyed activity's view tree is not
        // held through these fields.
        viewPager = null;
        tabStrip = null;
        downloadListener = null;
        homeFragment = null;
        followFragment = null;
        gameFragment = null;
        mineFragment = null;
        welcomeFragment = null;
        signInAlert = null;
        smallCircleIcon = null;
        mRetained = null;
        notifyOverlay = null;
        expandedImageView = null;
        DownloadDatabase.getInstance().close();
        RxBusHelper.unregister(this);
        // releaseResources sets mbInited to false. If releaseOnPause already ran the full release,
        // this check stops it running a second time.
        if (MiroRoTVApp.mbInited) {
            releaseResources();
        }
        connectivityReceiver = null;
        recorderReceiver = null;
        // The flag is cleared first and then the current process is killed, so the app's next
        // launch starts in a new process.
        if (KasConfigManager.funcSoUpdated) {
            Logger.error(TAG, "kill current process to update funcso");
            KasConfigManager.funcSoUpdated = false;
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        Logger.debug(TAG, "onDestroy()--->");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ChannelUtil.onNewIntent(intent);
        // The exit request is an "exitApp" extra whose value is also "exitApp". Clearing
        // inBackground first makes releaseOnPause run releaseResources before the activity
        // finishes.
        if ("exitApp".equals(intent.getStringExtra("exitApp"))) {
            inBackground = false;
            releaseOnPause();
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Applies the closing transition right after finishing. Clearing topInstance lets a later
        // onCreate become the live instance instead of finishing as a duplicate.
        CommonUtils.applyActivityTransition(this, false, 80);
        if (topInstance == this) {
            topInstance = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Logger.debug(TAG, "onSaveInstanceState <-----");
        // Both flags are set before they are written, so a recreated activity takes the restored
        // branch in onCreate and its startApp call is not blocked by waitingWelcome.
        inBackground = true;
        waitingWelcome = false;
        outState.putBoolean("background", inBackground);
        outState.putBoolean("waitingwelcomfinish", waitingWelcome);
        super.onSaveInstanceState(outState);
        Logger.debug(TAG, "onSaveInstanceState ----->");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The first matching branch wins. 10003 goes to the follow fragment, 10006 with result
        // 10007 fills the phone number, and 10008 goes to the game fragment; any other result goes
        // to SnsAuthManager only while the login page is up. For example, 10003 arriving while
        // followFragment is null matches neither later code, so it reaches SnsAuthManager if
        // loginFragment exists.
        super.onActivityResult(requestCode, resultCode, data);
        ChannelUtil.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10003 && followFragment != null) {
            followFragment.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 10006 && resultCode == 10007) {
            if (data != null && loginFragment != null) {
                loginFragment.showPhoneNumber(data.getStringExtra("phonenum"));
            }
        } else if (requestCode == 10008 && gameFragment != null) {
            gameFragment.onActivityResult(requestCode, resultCode, data);
        } else if (loginFragment != null) {//forward result to SNS authorization
            SnsAuthManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected int initSystemBar() {
        // A positive mask from the base class selects the masked status-bar colour; zero or less
        // selects the default colour.
        int mask = super.initSystemBar();
        if (mask > 0) {
            statusBarStyle = StatusBarUtils.maskedColor;
        } else {
            statusBarStyle = StatusBarUtils.defaultColor;
        }
        return mask;
    }

    @Subscribe
    public void onMessageEvent(ResultHolder event) {
        Logger.debug(TAG, "downServiceEvent = " + event.toString());
        if (event.code == 8 && event.enabled) {
            IndexedValue result = new IndexedValue(7, null);
            RxBusHelper.post(result);
        }
    }

    @Subscribe
    public void onMessageEvent(BusEvent event) {
        // Every bus event is ignored once the activity is finishing; each type expects a
        // particular payload class and skips a payload of any other class.
        if (!isFinishing()) {
            if (event.type == 6) {//start main
                if (event.data != null && event.data instanceof Boolean) {
                    // Start-main request with true. If the views already exist, only services and
                    // user state are refreshed; otherwise the main page is built through
                    // startApp(-3), which still does nothing while waitingWelcome is set.
                    if ((Boolean) event.data) {
                        if (viewsReady) {
                            startServices();
                        } else {
                            startApp(-3);
                        }
                    }
                }
            } else if (event.type == 26) {
                // Shows the online notice for the user in the payload only while this screen is
                // not paused.
                if (event.data != null && event.data instanceof UserProfile && !paused) {
                    UserProfile mUser = (UserProfile) event.data;
                    String notifyText = String.format(getString(R.string.im_online_notify), mUser.name);
                    ToastUtils.show(getApplicationContext(), notifyText);
                }
            } else if (event.type == 7) {//sign in status
                if (event.data != null && event.data instanceof Boolean) {
                    if ((Boolean) event.data) {
                        // Hiding the sign-in alert is posted to the main thread because the event
                        // may arrive on another thread.
                        RxExecutor.post(EventThread.MAIN_THREAD, new Runnable() {
                            @Override
                            public void run() {
                                hideSignInAlert();
                            }
                        });
                    }
                }
            } else if (event.type == 50) {
                // Puts the small circle icon over the fourth tab view, at the tab's screen x plus
                // one third of its measured width; for example, x 540 and width 270 give a left
                // margin of 630. If that tab view is missing, the icon is shown at its current
                // margin.
                if (tabStrip != null && smallCircleIcon != null) {
                    int location[] = new int[2];
                    View target = tabStrip.getTabView(3);
                    if (target != null) {
                        target.getLocationOnScreen(location);
                        ViewUtils.setLeftMargin(smallCircleIcon, location[0] + target.getMeasuredWidth() / 3);
                    }
                    smallCircleIcon.setVisibility(View.VISIBLE);
                }
            } else if (event.type == 51) {
                // Hides the small circle icon.
                smallCircleIcon.setVisibility(View.GONE);
            } else if (event.type == 57) {
                // Sends RtcService the illegal-status action.
                Intent service = new Intent(this, RtcService.class);
                service.setAction("com.jalvebex.miroro.ACTION_ILLEGAL_STATUS");
                startService(service);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (welcomeFragment != null && welcomeFragment.isWelcomeShowing()) {
            return true;
        } else if (expandedImageView != null && expandedImageView.handleBack()) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (floatingMenu != null && floatingMenu.closeIfOpen()) {
                return true;
            } else if (notifyOverlay != null && notifyOverlay.getVisibility() == View.VISIBLE) {
                // Closing the overlay with back clears the preference for whichever tip image is
                // visible, so that tip is not shown again. The toolbar tip also expands the
                // floating menu, the same as tapping it in showToolbarNotify.
                if (notifyOverlay.findViewById(R.id.iv_notify_subscribe_list).getVisibility() == View.VISIBLE) {
                    PrefsManager.getInstance().setNotifySubscribeList(false);
                }
                if (notifyOverlay.findViewById(R.id.iv_notify_home_filter).getVisibility() == View.VISIBLE) {
                    PrefsManager.getInstance().setNotifyHomeFilter(false);
                }
                if (notifyOverlay.findViewById(R.id.iv_notify_home_tool_bar).getVisibility() == View.VISIBLE) {
                    PrefsManager.getInstance().setNotifyHomeToolbar(false);
                    floatingMenu.setExpanded(true);
                }
                notifyOverlay.setVisibility(View.GONE);
                return true;
            } else if (RtcService.RTCSTATUS.active) {
                moveTaskToBack(true);
                return true;
            } else {
                // The exit hint uses a different text while UpdateManager reports that a download
                // is running.
                String quitString = getString(R.string.main_double_click_exit);
                UpdateManager controller = UpdateManager.getInstance();
                if (controller != null && controller.isDownloading()) {
                    quitString = getString(R.string.main_double_click_exit_downloading);
                }
                // The first press shows the hint and arms exitPending for 2000 ms, and a second
                // press inside that window finishes. For example, presses at 0 ms and 1500 ms
                // exit; presses at 0 ms and 2500 ms only show the hint twice. The key is consumed
                // either way.
                if (!exitPending) {
                    exitPending = true;
                    ToastUtils.show(mContext, quitString);
                    RxExecutor.postDelayed(EventThread.IO, 2000, new Runnable() {
                        @Override
                        public void run() {
                            exitPending = false;
                        }
                    });
                } else {
                    finish();
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void setWaitingWelcome(boolean flag) {
        waitingWelcome = flag;
    }

    /** The splash screen shows (true) or has finished. */
    public void setWelcomeVisible(boolean visible) {
        setWaitingWelcome(visible);
    }

    /** The splash finished: while it is still up, the app starts in the given mode (see startApp). */
    public void onLoginSourceChanged(int startMode) {
        if (welcomeFragment != null) {
            startApp(startMode);
        }
    }

    public void startApp(int startMode) {
        // The whole method is skipped while the splash still holds waitingWelcome. A mode of -3
        // builds the main page, and any other value shows the login page.
        if (!waitingWelcome) {
            Logger.debug(TAG, "startApp, thread = " + Thread.currentThread());
            if (startMode == -3) {//start main page
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // The welcome and login fragments are removed in one transaction, each only if it
                // is currently added.
                if (welcomeFragment != null && welcomeFragment.isAdded()) {
                    fragmentTransaction.remove(welcomeFragment);
                }
                if (loginFragment != null && loginFragment.isAdded()) {
                    fragmentTransaction.remove(loginFragment);
                }
                fragmentTransaction.commitAllowingStateLoss();
                // Runs the removal at once, before initViews replaces the content view. In the
                // restored state this step is skipped and the transaction runs later.
                if (!inBackground) {
                    fragmentManager.executePendingTransactions();
                }
                welcomeFragment = null;
                loginFragment = null;
                // The order matters: initViews creates the notify stub, signInAlert and
                // floatingMenu, which showNotifyTip and startServices' updateSignInAlert use after
                // it.
                initViews();
                initDownloadObserver();
                checkPendingDownloads();
                delayedImRefresh();
                startServices();
                showNotifyTip("notify_home_toolbar");
            } else {//show login page
                String channelID = ChannelUtil.getDefaultChannel();
                if ("".equals(channelID)) {
                    // Clear the fullscreen flag before the login page replaces the welcome page
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    DeviceUtils.setTranslucentStatusBar(this);
                }
                // The login page replaces the welcome page as the content root; welcomeFragment is
                // cleared so onKeyDown no longer treats the splash as showing.
                FragmentTransaction fragTransaction = getSupportFragmentManager().beginTransaction();
                if (welcomeFragment != null && welcomeFragment.isAdded()) {
                    fragTransaction.remove(welcomeFragment);
                }
                welcomeFragment = null;
                // The login fragment gets a JSON string built from key/value pairs naming the view
                // and position it was opened from.
                loginFragment = View_UserLogin.newInstance(LoginHelper.buildJsonString(new Object[]{"_fromView", "1",
                        "_fromPos", "7"}), true, null, false);
                fragTransaction.replace(android.R.id.content, loginFragment).commitAllowingStateLoss();
            }
        }
    }

    /** Whether a full-screen list player covers the tabs; the main screen holds none. */
    public boolean hasVideoListPlayFullFragment() {
        return false;
    }

    @Override
    public void showNotifyTip(String tag) {
        // When no tip preference is enabled, the overlay is only hidden if it exists. Otherwise
        // all three tip images are hidden and then at most one is shown, chosen by tag and current
        // tab.
        if (PrefsManager.getInstance().isAnyNotifyEnabled()) {
            if (notifyOverlay == null) {
                // On the first call findViewById returns the ViewStub, and inflate replaces it in
                // the layout; from then on the field holds the inflated overlay, so the stub is
                // looked up only once.
                notifyOverlay = findViewById(R.id.vs_notify_home);
                notifyOverlay = ((ViewStub) notifyOverlay).inflate();
            }
            notifyOverlay.setVisibility(View.VISIBLE);
            hideNotifyViews(notifyOverlay);
            if (tag.equals("notify_home_toolbar")) {
                showToolbarNotify();
            } else if (tag.equals("notify_home_filter")) {
                // The filter tip shows only on tab type 0 and the subscribe tip only on type 1.
                // Elsewhere the toolbar tip is offered instead; for example, the filter tag on tab
                // 2 shows the toolbar tip if its preference is still set.
                if (currentTab == 0) {
                    if (PrefsManager.getInstance().isNotifyHomeFilter()) {
                        notifyOverlay.findViewById(R.id.iv_notify_home_filter).setVisibility(View.VISIBLE);
                        // Tapping the overlay clears the filter preference, so that tip is shown
                        // only until the first tap.
                        notifyOverlay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PrefsManager.getInstance().setNotifyHomeFilter(false);
                                notifyOverlay.setVisibility(View.GONE);
                            }
                        });
                    } else {
                        notifyOverlay.setVisibility(View.GONE);
                    }
                } else {
                    showToolbarNotify();
                }
            } else if (tag.equals("notify_subscribe_list")) {
                if (currentTab == 1) {
                    if (PrefsManager.getInstance().isNotifySubscribeList()) {
                        notifyOverlay.findViewById(R.id.iv_notify_subscribe_list).setVisibility(View.VISIBLE);
                        notifyOverlay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PrefsManager.getInstance().setNotifySubscribeList(false);
                                notifyOverlay.setVisibility(View.GONE);
                            }
                        });
                    } else {
                        notifyOverlay.setVisibility(View.GONE);
                    }
                } else {
                    showToolbarNotify();
                }
            }
        } else if (notifyOverlay != null) {
            notifyOverlay.setVisibility(View.GONE);
        }
    }

    /**
     * Hides all three tip images so that the caller can show exactly one of them.
     */
    private void hideNotifyViews(View notify) {
        notify.findViewById(R.id.iv_notify_subscribe_list).setVisibility(View.GONE);
        notify.findViewById(R.id.iv_notify_home_filter).setVisibility(View.GONE);
        notify.findViewById(R.id.iv_notify_home_tool_bar).setVisibility(View.GONE);
    }

    private void showToolbarNotify() {
        // The toolbar tip is shown only while its preference is set; otherwise the overlay is
        // hidden. A tap clears the preference and expands the floating menu created in initViews.
        if (PrefsManager.getInstance().isNotifyHomeToolbar()) {
            notifyOverlay.findViewById(R.id.iv_notify_home_tool_bar).setVisibility(View.VISIBLE);
            notifyOverlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PrefsManager.getInstance().setNotifyHomeToolbar(false);
                    floatingMenu.setExpanded(true);
                    notifyOverlay.setVisibility(View.GONE);
                }
            });
        } else {
            notifyOverlay.setVisibility(View.GONE);
        }
    }

    private void updateSignInAlert() {
        // The alert shows only for a logged-in user whose signedIn string equals "false"; any
        // other state hides it if it is up. The content is set now, but the view appears after a
        // delay.
        if (signInAlert != null) {
            RoomInfo roomInfo = LoginManager.getInstance().getUser();
            if (LoginManager.getInstance().isLoggedIn() && roomInfo != null && roomInfo.signedIn != null && (roomInfo.signedIn.equals("false"))) {
                if (!signInAlert.isShown()) {
                    signInAlert.setContent(roomInfo.signInTitle, roomInfo.signInDesc);
                    showSignInAlertDelayed();
                }
            } else {
                if (signInAlert.isShown()) {
                    signInAlert.hide(false);
                }
            }
        }
    }

    public void hideSignInAlert() {
        if (signInAlert != null && signInAlert.isShown()) {
            signInAlert.hide(false);
        }
    }

    private void showSignInAlertDelayed() {
        // Shows the alert 1500 ms later. The null and isShown checks run again at that time
        // because onDestroy may have cleared the field, or the alert may already be up.
        RxExecutor.postDelayed(EventThread.MAIN_THREAD, 1500, new Runnable() {
            @Override
            public void run() {
                if (signInAlert != null && !signInAlert.isShown()) {
                    signInAlert.show();
                }
            }
        });
    }

    public void updateTabIndicator(boolean enable, int position) {
        // Stores the flag for the given position, which must be 0 to 3, and then redraws every
        // dot: a dot shows only for an unread tab that is not the current page. For example, with
        // flags {false,true,false,false}, position 1 current shows no dot, and moving to position
        // 0 shows the dot on tab 1.
        if (tabStrip != null) {
            tabUnread[position] = enable;
            for (int i = 0; i < tabUnread.length; i++) {
                if (tabUnread[i]) {
                    if (currentPosition != i) {
                        tabStrip.showDot(i);
                    } else {
                        tabStrip.hideDot(i);
                    }
                } else {
                    tabStrip.hideDot(i);
                }
            }
        }
    }

    public void refreshFragments() {
        // Resets the home tabs and clears the follow tab dots, for whichever fragments exist.
        if (homeFragment != null)
            homeFragment.resetTabs();
        if (followFragment != null)
            followFragment.clearTabDots();
    }

    public void refreshHome(HomeBadgeData badgeData) {
        // Passes the push payload and its type to the home fragment, if it exists.
        if (homeFragment != null) {
            homeFragment.handlePushMessage(badgeData.type, badgeData);
        }
    }

    public void refreshFollow(HomeBadgeData badgeData) {
        // Passes the push payload and its type to the follow fragment, if it exists.
        if (followFragment != null) {
            followFragment.handlePushMessage(badgeData.type, badgeData);
        }
    }

    // Runs on a background thread
    private void initDataAsync() {
        // Receivers, preferences and the float icon are set up before the storage folders are
        // prepared.
        downloadDataSetup();
        prepareDirs();
    }

    private void downloadDataSetup() {
        // Runs on the IO thread and touches only singletons and receivers, not views.
        LoginHelper.initDefaults();
        KasConfigManager.getInstance().crashReportEnabled = false;
        ((MiroRoTVApp) KasConfigManager.application).stopCleanCache();
        // Each receiver is registered only while its field is null, so running this setup again
        // does not register a second copy.
        if (connectivityReceiver == null) {
            connectivityReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // KasConfigManager's debugMode field stores the Wi-Fi connected state and
                    // testMode stores the mobile connected state. A change to either one posts
                    // NetworkChangeEvent(1) and releases the chat manager, which is initialised
                    // again when either network is connected.
                    String action = intent.getAction();
                    if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                        ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo wifiNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                        NetworkInfo mobNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                        Logger.debug(TAG, "check network, start");
                        // The previous states are read before they are overwritten. For example,
                        // with Wi-Fi connected before and only mobile connected now, both flags
                        // change, so the event is posted and the chat manager restarts because
                        // testMode is true.
                        boolean bPreWifiConnectState = KasConfigManager.getInstance().debugMode;
                        boolean bPreDataConnectState = KasConfigManager.getInstance().testMode;
                        // If the system returns no info for a network type, its stored flag keeps
                        // its previous value.
                        if (wifiNetInfo != null) {
                            Logger.debug(TAG, "wifiNetInfo.............. state=" + wifiNetInfo.getState());
                            KasConfigManager.getInstance().debugMode = wifiNetInfo.getState() == NetworkInfo.State.CONNECTED;
                        }
                        if (mobNetInfo != null) {
                            Logger.debug(TAG, "mobNetInfo.............. state=" + mobNetInfo.getState());
                            KasConfigManager.getInstance().testMode = mobNetInfo.getState() == NetworkInfo.State.CONNECTED;
                        }
                        Logger.debug(TAG, "check network, wifi state=" + KasConfigManager.getInstance().debugMode
                                + ", mobNet state=" + KasConfigManager.getInstance().testMode);
                        if (bPreWifiConnectState != KasConfigManager.getInstance().debugMode ||
                                bPreDataConnectState != KasConfigManager.getInstance().testMode) {
                            NetworkChangeEvent event = new NetworkChangeEvent(1);
                            RxBusHelper.post(event);
                            ChatManager.release();
                            if (KasConfigManager.getInstance().debugMode || KasConfigManager.getInstance().testMode) {
                                if (mContext != null) {
                                    ChatManager.getInstance().init2(mContext.getApplicationContext());
                                }
                            }
                        }
                    }
                }
            };
            IntentFilter intentFilter = new IntentFilter(
                    ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(connectivityReceiver, intentFilter);
        }
        if (recorderReceiver == null) {
            // The recorder message receiver listens for the recordermsg broadcast action;
            // releaseResources unregisters it.
            recorderReceiver = new RecorderMsgReceiver();
            IntentFilter localFilter = new IntentFilter("com.jalvebex.miroro.recordermsg");
            registerReceiver(recorderReceiver, localFilter);
        }
        // The float icon manager is created here; onResume and delayedImRefresh use its instance,
        // and releaseResources destroys it.
        FloatIMIconMgr.create(mContext);
    }

    private void prepareDirs() {
        // If the base directory path exists as a plain file, it is deleted. The thumbnail and
        // download folders are created when missing, and the results of delete and mkdirs are not
        // checked.
        File oldCache = new File(StoragePaths.jalvebexDir);
        if (oldCache.exists() && oldCache.isFile()) {
            oldCache.delete();
        }
        File thumbDir = new File(StoragePaths.accountThumbnailDir);
        if (!thumbDir.exists()) {
            thumbDir.mkdirs();
        }
        File downloadDir = new File(StoragePaths.downloadDir);
        if (!downloadDir.exists()) {
            downloadDir.mkdirs();
        }
    }

    // Init main page views
    private void initViews() {
        //leave fullscreen once the welcome page is gone
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Replaces the content root with the main layout, which holds the pager, the tab strip,
        // the notify stub and the sign-in alert.
        setContentView(R.layout.activity_chushoutv);
        getWindow().setBackgroundDrawable(null);
        viewPager = (KasViewPager) findViewById(R.id.vp_main);
        viewPager.setLocked(false);
        // The offscreen limit equals the tab count, so every tab fragment stays alive while the
        // user moves between tabs.
        viewPager.setOffscreenPageLimit(tabTypes.length);
        TabPagerAdapter pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabStrip.setViewPager(viewPager);
        smallCircleIcon = (ImageView) findViewById(R.id.small_cir);
        tabStrip.setShouldExpand(false);
        // This activity becomes the page listener, so tab changes reach onPageSelected.
        tabStrip.setOnPageChangeListener(this);
        floatingMenu = new FloatingMenuController(this);
        expandedImageView = new DynamicPhotoViewPager(this);
        expandedImageView.setId(R.id.expanded_image);
        ((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content)).addView(expandedImageView);
        expandedImageView.setVisibility(View.GONE);
        signInAlert = (SignInAlertView) findViewById(R.id.alertView);
        // Starts on tab type 0 and maps it to its pager index, so the pager and the strip both
        // show that tab.
        currentTab = 0;
        currentPosition = 0;
        int tabIndex = positionToTabIndex(currentTab);
        viewPager.setCurrentItem(tabIndex);
        tabStrip.selectTab(tabIndex);
        // From here on a start-main bus event does not build the views again.
        viewsReady = true;
    }

    private void startServices() {
        // May run more than once, from startApp and from start-main bus events. Each run refreshes
        // the mine tab and the sign-in alert and starts RtcService, UploadService and push
        // registration again.
        if (mineFragment != null) {
            mineFragment.updateUserInfo();
        }
        updateSignInAlert();
        Intent service = new Intent(this, RtcService.class);
        service.setAction("com.jalvebex.miroro.ACTION_ENTER_APP");
        startService(service);
        Intent uploadService = new Intent(this, UploadService.class);
        startService(uploadService);
        MiPushHelper.registerMiPush(true);
    }

    private void delayedImRefresh() {
        // After 1500 ms the float icon updates its visibility using the paused value at that
        // moment, not at the time of the call.
        RxExecutor.postDelayed(EventThread.MAIN_THREAD, 1500, new Runnable() {
            @Override
            public void run() {
                FloatIMIconMgr tip = FloatIMIconMgr.getInstance();
                if (null != tip) {
                    tip.updateVisibility(paused);
                }
            }
        });
    }

    private void initDownloadObserver() {
        // Creates the update manager, attaches the listener and installs the manager as the shared
        // instance. An update check with false runs only when offlineMode is set.
        UpdateManager manager = UpdateManager.create(this);
        downloadListener = new UpdateNotifier(this);
        manager.setListener(downloadListener);
        UpdateManager.setInstance(manager);
        if (KasConfigManager.getInstance().offlineMode) {
            manager.checkUpdate(false);
        }
    }

    // Ask whether to resume unfinished downloads
    private void checkPendingDownloads() {
        // Runs once per instance; downloadChecked is set right after subscribing, not when the
        // result arrives. On the io scheduler the records are paused when auto-resume is off and
        // active ones are counted. The dialog is needed only when a network flag is set,
        // DownService is not running and the count is above zero; for example, Wi-Fi on, service
        // stopped and count 2 show it.
        if (!downloadChecked) {
            Flowable<Boolean> observable =  Flowable.create(new FlowableOnSubscribe<Boolean>() {
                @Override
                public void subscribe(FlowableEmitter<Boolean> e) throws Exception {
                    boolean isDownRuning = DownloadUtils.isServiceRunning(MiroRoTV.this, DownService.class.getName());
                    if (!PrefsManager.getInstance().isDownloadAutoResume()) {
                        new DownloadNodeStore().pauseAll();
                    }
                    int count = new DownloadNodeStore().countActive();
                    Logger.debug(TAG, "count = " + count);
                    boolean mNeedShowDialog = (KasConfigManager.getInstance().testMode ||
                            KasConfigManager.getInstance().debugMode) && !isDownRuning && count > 0;
                    e.onNext(mNeedShowDialog);
                    e.onComplete();
                }
            },BackpressureStrategy.BUFFER);
            observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean flag) throws Exception {
                    if (flag) {
                        showMobileDownloadDialog();
                    }
                }
            }, new Consumer<Throwable>() {
                // Errors from the download query are ignored, so no dialog appears.
                @Override
                public void accept(Throwable throwable) throws Exception {

                }
            });
            downloadChecked = true;
        }
    }

    // Ask whether unfinished downloads should continue
    private void showMobileDownloadDialog() {
        // OK goes on to the network check; cancel blocks later download starts and deletes every
        // stored download record.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.str_dialog_tip_title)
                .setMessage(R.string.str_premit_download)
                .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        checkNetworkForDownload();
                        KasConfigManager.getInstance().crashReportEnabled = true;
                    }
                })
                .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        downloadServiceAlive = false;
                        KasConfigManager.getInstance().crashReportEnabled = false;
                        cancelDownloadTask();
                    }
                })
                .create();
        dialog.show();
    }

    // check network before starting download service
    private void checkNetworkForDownload() {
        Logger.info(TAG, "checkDownloadByNetWorkState()>>>mDownloadSeviceIsAlive:" + downloadServiceAlive +
                " Inst.Instance().mbDataConnected" + KasConfigManager.getInstance().testMode + " Inst.Instance().mbWifiOnly:" + PrefsManager.getInstance().onlyWifi);
        // Nothing happens once the user has declined. On mobile data (testMode) with the
        // Wi-Fi-only setting, a second confirmation is asked; otherwise the service starts at
        // once.
        if (downloadServiceAlive) {
            boolean bWifiOnly = LoginHelper.isWifiOnly();
            //on mobile data with wifi-only set, ask before downloading
            if (KasConfigManager.getInstance().testMode && bWifiOnly) {
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.str_dialog_tip_title)
                        .setMessage(R.string.str_premit_3g_download)
                        .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                startDownloadService();
                                KasConfigManager.getInstance().analyticsEnabled = false;
                            }
                        })
                        .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                downloadServiceAlive = false;
                                KasConfigManager.getInstance().crashReportEnabled = false;
                                KasConfigManager.getInstance().analyticsEnabled = true;
                                cancelDownloadTask();
                            }
                        })
                        .create();
                dialog.show();
            } else {
                startDownloadService();
                KasConfigManager.getInstance().crashReportEnabled = true;
            }
        }
    }

    private void startDownloadService() {
        // The autoStart extra is set to true on the DownService start intent.
        Intent service = new Intent(this, DownService.class);
        service.putExtra("autoStart", true);
        startService(service);
    }

    private void cancelDownloadTask() {
        // Deletes all download records and then posts ResultHolder(9, true, null) on the bus. The
        // call comes from a dialog click on the main thread.
        DownloadNodeStore dbHelper = new DownloadNodeStore();
        dbHelper.deleteAll();
        ResultHolder event = new ResultHolder(9, true, null);
        RxBusHelper.post(event);
    }

    // Release when the activity is finishing
    private void releaseOnPause() {
        // The update manager, download listener and floating menu are always released. Receivers
        // and shared singletons are released only when not in the background, so a finish after a
        // state save leaves them to onDestroy's mbInited check.
        UpdateManager.release();
        if (downloadListener != null) {
            downloadListener.release();
            downloadListener = null;
        }
        if (floatingMenu != null) {
            floatingMenu.destroy();
            floatingMenu = null;
        }
        if (!inBackground) {
            releaseResources();
        }
    }

    private void releaseResources() {
        // Each receiver is unregistered only while its field is non-null, and the field is then
        // cleared, so a second call does not unregister it again.
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
            connectivityReceiver = null;
        }
        if (recorderReceiver != null) {
            unregisterReceiver(recorderReceiver);
            recorderReceiver = null;
        }
        PrefsManager.getInstance().release();
        ((MiroRoTVApp) KasConfigManager.application).cleanCache();
        LoginManager.release();
        FuncSoManager.release();
        PlayerFactory.release();
        FuncSoManager.release();
        PlayEngineManager.destroy();
        ApiClient.release();
        KasConfigManager.release();
        FloatIMIconMgr.destroy();
        ChatManager.release();
        EmojiManager.destroy();
        // Clearing mbInited makes onDestroy skip this method if it already ran from
        // releaseOnPause.
        MiroRoTVApp.mbInited = false;
        StringUtils.clearCache();
        System.gc();
    }

    private int tabIndexToPosition(int index) {
        // Maps a pager position to its tab type; a position past the array falls back to the first
        // type, so 5 gives 0.
        return index < tabTypes.length ? tabTypes[index] : tabTypes[0];
    }

    private int positionToTabIndex(int position) {
        // Reverse lookup from tab type to pager position; a type not in the array gives position
        // 0.
        for (int i = 0, size = tabTypes.length; i < size; i++) {
            if (tabTypes[i] == position) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        Logger.verbose(TAG, "onPageSelected position = " + position);
        // Records the new position and redraws the dots with that position's own unread flag,
        // which hides its dot while the tab is selected.
        currentPosition = position;
        updateTabIndicator(tabUnread[position], position);
        int _position = tabIndexToPosition(position);
        // Per-tab work runs only when the tab type really changes; selecting the same tab again
        // only redraws the dots.
        if (currentTab != _position) {
            currentTab = _position;
            if (_position == 2) {
                StatusBarUtils.setColor(this, ContextCompat.getColor(mContext, statusBarStyle), 0);
                Analytics.onPageShow("");
            } else if (_position == 0) {
                // The filter tip shows once on entering tab type 0. Its preference is cleared at
                // once, and the tip appears only if the overlay was already inflated by
                // showNotifyTip.
                if (PrefsManager.getInstance().isNotifyHomeFilter()) {
                    PrefsManager.getInstance().setNotifyHomeFilter(false);
                    if (notifyOverlay != null) {
                        notifyOverlay.setVisibility(View.VISIBLE);
                        hideNotifyViews(notifyOverlay);
                        notifyOverlay.findViewById(R.id.iv_notify_home_filter).setVisibility(View.VISIBLE);
                        notifyOverlay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (notifyOverlay != null) {
                                    notifyOverlay.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                } else if (notifyOverlay != null) {
                    notifyOverlay.setVisibility(View.GONE);
                }
                StatusBarUtils.setColor(this, ContextCompat.getColor(mContext, statusBarStyle), 0);
                Analytics.onPageShow("");
            } else if (_position == 1) {
                // Entering the follow tab refreshes its live list when the fragment exists.
                if (followFragment != null) {
                    followFragment.refreshLiveList();
                }
                StatusBarUtils.setColor(this, ContextCompat.getColor(mContext, statusBarStyle), 0);
                Analytics.onPageShow("");
            } else if (_position == 3) {
                // The mine tab uses its header colour for the status bar instead of
                // statusBarStyle.
                StatusBarUtils.setColor(this, ContextCompat.getColor(mContext, R.color.mine_header_bg_color), 0);
                EventTracker.onEvent(this, "", null, new Object[0]);
                Analytics.onPageShow("");
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {
        Logger.verbose(TAG, "onPageScrollStateChanged state = " + i);
    }

    /**
     * Builds the tab fragments and gives the tab strip its icons, titles, styles and margins.
     * Every method maps the position through tabTypes and returns a fallback value for positions
     * outside the array.
     */
    private class TabPagerAdapter extends FragmentStatePagerAdapter implements PagerSlidingTabStrip.TabStripProvider, PagerSlidingTabStrip.TabStyleProvider {
        private android.support.v4.app.FragmentManager fragmentManager;

        TabPagerAdapter(FragmentManager fm) {
            super(fm);
            fragmentManager = fm;
        }

        @Override
        public Fragment getItem(int index) {
            if (index >=0 && index < tabTypes.length) {
                switch (tabTypes[index]) {
                    case 0:
                        if (homeFragment == null) {
                            homeFragment = new HomeMainFragment();
                        } else if (homeFragment.isAdded()) {
                            fragmentManager.beginTransaction().remove(homeFragment).commitAllowingStateLoss();
                        }
                        return homeFragment;
                    case 1:
                        if (followFragment == null) {
                            followFragment = new FollowMainFragment();
                        } else if (followFragment.isAdded()) {
                            fragmentManager.beginTransaction().remove(followFragment).commitAllowingStateLoss();
                        }
                        return followFragment;
                    case 2:
                        if (gameFragment == null) {
                            gameFragment = GameVideoTabFragment.newInstance("-999", "", "", 1);
                        } else if (gameFragment.isAdded()) {
                            fragmentManager.beginTransaction().remove(gameFragment).commitAllowingStateLoss();
                        }
                        return gameFragment;
                    case 3:
                        if (mineFragment == null) {
                            mineFragment = new HomeMineFragment();
                        } else if (mineFragment.isAdded()) {
                            fragmentManager.beginTransaction().remove(mineFragment).commitAllowingStateLoss();
                        }
                        return mineFragment;
                }
            }
            return null;
        }

        @Override
        public int getCount() {
            return tabTypes.length;
        }

        @Override
        public int getNormalIcon(int i) {
            if (i >=0 && i < tabTypes.length) {
                switch (tabTypes[i]) {
                    case 0:
                        return R.drawable.tab_icon_homemain_n;
                    case 1:
                        return R.drawable.tab_icon_subcribe_n;
                    case 2:
                        return R.drawable.tab_icon_zone_n;
                    case 3:
                        return R.drawable.tab_icon_mine_n;
                }
            }
            return 0;
        }

        @Override
        public int getSelectedIcon(int i) {
            if (i >=0 && i < tabTypes.length) {
                switch (tabTypes[i]) {
                    case 0:
                        return R.drawable.tab_icon_homemain_p;
                    case 1:
                        return R.drawable.tab_icon_subcribe_p;
                    case 2:
                        return R.drawable.tab_icon_zone_p;
                    case 3:
                        return R.drawable.tab_icon_mine_p;
                }
            }
            return 0;
        }

        @Override
        public String getTitle(int i) {
            if (i >=0 && i < tabTypes.length) {
                switch (tabTypes[i]) {
                    case 0:
                        return getString(R.string.str_main);
                    case 1:
                        return getString(R.string.str_subscribe_btn);
                    case 2:
                        return getString(R.string.str_cpgame_title);
                    case 3:
                        return getString(R.string.str_mine);
                }
            }
            return null;
        }

        @Override
        public int getTabStyle(int i) {
            if (i >=0 && i < tabTypes.length) {
                switch (tabTypes[i]) {
                    case 0:
                    case 1:
                        return 9;
                    case 2:
                    case 3:
                        return 11;
                }
            }
            return 0;
        }

        @Override
        public TabItem getDotMargins(int i) {
            if (i >=0 && i < tabTypes.length) {
                switch (tabTypes[i]) {
                    case 0:
                        return new TabItem(getResources().getDimensionPixelSize(R.dimen.psts_home_main_dot_left_t), 0, 0, 0);
                    case 1:
                        return new TabItem(getResources().getDimensionPixelSize(R.dimen.psts_home_follow_dot_left_t), 0, 0, 0);
                    case 2:
                        return new TabItem(0, 0, getResources().getDimensionPixelSize(R.dimen.psts_home_category_dot_right_t), 0);
                    case 3:
                        return new TabItem(0, 0, getResources().getDimensionPixelSize(R.dimen.psts_dot_m_right), 0);
                }
            }
            return new TabItem(0,0,0,0);
        }

        @Override
        public float getIconScale(int i) {
            if (i >=0 && i < tabTypes.length) {
                switch (tabTypes[i]) {
                    case 0:
                    case 3:
                        return 0.92f;
                    case 1:
                        return 1.0f;
                    case 2:
                        return 1.0f;
                }
            }
            return 0f;
        }

        @Override
        public int[] getTabStyles(int i) {
            if (i >=0 && i < tabTypes.length) {
                switch (tabTypes[i]) {
                    case 0:
                    case 1:
                        return new int[]{9};
                    case 2:
                    case 3:
                        return new int[]{11};
                }
            }
            return new int[0];
        }

        @Override
        public TabItem getIconMargins(int i) {
            if (i >=0 && i < tabTypes.length) {
                switch (tabTypes[i]) {
                    case 0:
                        return new TabItem(getResources().getDimensionPixelSize(R.dimen.home_bar_icon_margins), 0, 0, 0);
                    case 3:
                        return new TabItem(0, 0, getResources().getDimensionPixelSize(R.dimen.home_bar_icon_margins), 0);
                }
            }
            return null;
        }
    }
}
