/*
 * Runs the launch splash. onCreate starts a login; initViews then either shows a one-time guide or
 * sizes the logo and splash image and, on an IO thread, reads the cached ad from adFilePath, picks
 * the image and asks the server for a new ad. The pick reaches startCountdown on the main thread,
 * whose one-second timer drives the skip indicator and ends in jumpToMain, as do a skip tap and a
 * resume after an ad-link tap. screenAdCallback overwrites the cache file with each successful
 * response, so a newly fetched ad shows on the next launch.
 */
package com.jalvebex.miroro.ui;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvebex.miroro.KasConfigManager;
import com.jalvebex.miroro.StoragePaths;
import com.jalvebex.miroro.MiroRoTV;
import com.jalvebex.miroro.MiroRoTVApp;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.constants.ConfigItem;
import com.jalvebex.miroro.constants.ActionParams;
import com.jalvebex.miroro.constants.ParseResult;
import com.jalvebex.miroro.constants.ScreenAd;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.prefs.PrefsManager;
import com.jalvebex.miroro.login.LoginManager;
import com.jalvebex.miroro.network.JsonCallback;
import com.jalvebex.miroro.network.RequestManager;
import com.jalvebex.miroro.parser.ResponseParser;
import com.jalvebex.miroro.toolkit.config.ConfigCache;
import com.jalvebex.miroro.prefs.LoginHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import tv.miroro.zues.utils.FileUtils;
import tv.miroro.zues.utils.Logger;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.NetworkUtils;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

/**
 * Splash fragment. It shows either the one-time guide or a splash image with an optional ad,
 * counts down, then hands control back to the MiroRoTV host activity.
 */
public class ViewWelcome extends Fragment {
    /**
     * Host activity, set in onCreate and cleared by release2; jumpToMain skips every host call
     * once it is null.
     */
    private Context context = null;
    private View rootView = null;
    private FrescoThumbnailView flashView = null;
    /**
     * Exposed through isWelcomeShowing; initViews sets it, jumpToMain clears it, and
     * setWelcomeShowing lets callers override it.
     */
    private boolean welcomeShowing = true;
    private ScreenAd screenAd = null;//如果当前界面是闪屏界面，这个指向闪屏广告的内容
    private long displayDuration = 3000L;//闪屏界面的展示时间，可能会被闪屏广告覆盖
    private boolean longDuration = false;//闪屏界面展示时间较长，展示倒计时
    /**
     * Set when the ad image is tapped to open its link; onResume then ends the splash once the
     * user comes back.
     */
    private boolean jumpPending = false;
    /**
     * Guards jumpToMain so the timer stop and host calls happen once, even if the countdown end, a
     * skip tap and onResume all reach it.
     */
    private boolean finished = false;
    /**
     * Countdown subscription from startCountdown; disposed by the first jumpToMain or by
     * onDestroy, so its completion action cannot fire later.
     */
    private Disposable timerDisposable = null;
    private LinearLayout skipContainer;
    private TextView skipText;
    private ImageView skipIcon;
    /**
     * Cache of the raw JSON from the last successful screen ad response; written by
     * screenAdCallback and read by loadLocalAd on the next launch.
     */
    private static final String adFilePath = StoragePaths.miroroDataDir + "adscreen";

    public static ViewWelcome newInstance() {
        ViewWelcome fragment = new ViewWelcome();
        return fragment;
    }

    public ViewWelcome() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Context is the host activity, and jumpToMain later casts it to MiroRoTV.
        context = getActivity();
        LoginHelper.init();
        String registerQuery = LoginHelper.buildJsonString(new Object[]{"_fromView", "1", "_fromPos", "7"});
        // Exactly one login call runs: a logged-in user logs in again with registerQuery, anyone
        // else falls through to requestLogin(-1).
        if (LoginManager.getInstance().isLoggedIn()) {
            LoginManager.getInstance().login(true, context, registerQuery);
            return;
        }
        LoginManager.getInstance().requestLogin(-1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is kept because initViews, run later from onActivityCreated, finds every view
        // through it.
        rootView = inflater.inflate(R.layout.welcomview, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only an ad-link tap sets the flag, so this ends the splash when the user returns from
        // that page; if the countdown already ended meanwhile, finished makes this call do nothing
        // beyond clearing welcomeShowing.
        if (jumpPending) {
            jumpToMain();
            jumpPending = false;
        }
    }

    /**
     * Runs from onActivityCreated, after rootView exists. The guide path returns before any skip
     * view is looked up, so startCountdown is never called on that path.
     */
    private void initViews() {
        Logger.debug("ViewWelcome", "init() <-----");
        boolean showGuide = false;
        // The guide is wanted when the config item fetched under key 10001 is missing or its id is
        // 10001 or 10002; any other id skips it.
        ConfigItem configItem = ConfigCache.getInstance().getConfig("10001", true);
        if (configItem != null) {
            if (configItem.id.equals("10001") ||
                    configItem.id.equals("10002")) {
                showGuide = true;
            }
        } else {
            showGuide = true;
        }
        // Raising guideVersion to 2 before showing means the guide appears at most once; on later
        // launches this check fails and the splash path runs.
        if (showGuide && PrefsManager.getInstance().guideVersion < 2) {
            PrefsManager.getInstance().setGuideVersion(context, 2);
            rootView.findViewById(R.id.iv_logo).setVisibility(View.GONE);
            rootView.findViewById(R.id.iv_flash).setVisibility(View.GONE);
            // The guide layout is a ViewStub, inflated only on this path, while the logo and
            // splash image are hidden.
            View guide = ((ViewStub) rootView.findViewById(R.id.vs_guide)).inflate();
            guide.setVisibility(View.VISIBLE);
            GuideView guideHelper = new GuideView(context, guide.findViewById(R.id.rl_guide), this);
            guideHelper.show3();
            return;
        }
        // maxSide is the longer screen side; for a 1080x1920 screen it is 1920.
        Point p = NetworkUtils.getScreenSize(context);
        int maxSide = p.x;
        maxSide = maxSide > p.y ? maxSide : p.y;
        ImageView ivLogo = (ImageView) rootView.findViewById(R.id.iv_logo);
        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) ivLogo.getLayoutParams();
        rl.width = p.x;
        // The logo spans the width with a 72:24 aspect, so its height is a third of the width with
        // integer division: 1080 gives 360.
        rl.height = rl.width * 24 / 72;
        int logoHeight = rl.height;
        ivLogo.setLayoutParams(rl);
        Logger.debug("ViewWelcome", "ivLogo width:" + rl.width + ", height:" + rl.height);

        welcomeShowing = true;
        // Used only when no ad was loaded, since getDisplayDuration prefers the ad's own duration.
        displayDuration = 3000L;
        flashView = (FrescoThumbnailView) rootView.findViewById(R.id.iv_flash);
        rl = (RelativeLayout.LayoutParams) flashView.getLayoutParams();
        rl.width = p.x;
        // The splash image takes what the logo leaves of the longer side: 1920 - 360 = 1560 for
        // the screen above.
        rl.height = maxSide - logoHeight;
        flashView.setLayoutParams(rl);
        flashView.setAnimated(true);
        flashView.setVisibility(View.VISIBLE);

        skipContainer = (LinearLayout) rootView.findViewById(R.id.rl_skip);
        skipText = (TextView) rootView.findViewById(R.id.tv_skip);
        skipIcon = (ImageView) rootView.findViewById(R.id.iv_skip);
        // Hidden until startCountdown knows whether the ad allows skipping.
        skipContainer.setVisibility(View.GONE);
        //载入闪屏广告，这里是异步操作
        Observable.just("").flatMap(new Function<Object, Observable<Object>>() {
            // subscribeOn moves the file reading, download start and ad request onto an IO thread;
            // observeOn brings the chosen image back to the main thread for startCountdown.
            @Override
            public Observable<Object> apply(Object o) throws Exception {
                //首先加载本地文件
                loadLocalAd();
                // The value handed on is a local file path String when the ad image is cached, the
                // default drawable id while it is still being fetched, and null when there is no
                // ad with an image.
                Object screenAdView = null;
                if (screenAd != null && !TextUtils.isEmpty(screenAd.imageUrl)) {
                    String fileName = StringUtils.getLocalPath(screenAd.imageUrl);
                    File file = new File(fileName);
                    if (file.exists()) {
                        screenAdView = fileName;
                    } else {
                        //下载的网络图片，此时显示默认图片
                        //且需要下载。
                        LoginHelper.downloadFile(screenAd.imageUrl, StringUtils.getLocalPath(screenAd.imageUrl));
                        screenAdView = R.drawable.welcome;
                    }
                }
                //更新本地闪屏广告文件
                requestScreenAd();
                // The ad request above is issued after the cache was read, and its callback only
                // rewrites the cache file, so the ad now on screen is not changed by its response.
                return Observable.just(screenAdView);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        startCountdown(o);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Any failure in the chain still starts the countdown with the default
                        // image, so a failed ad load does not stop the splash from counting down.
                        startCountdown(null);
                    }
                });

    }

    public void setWelcomeShowing(boolean show) {
        welcomeShowing = show;
    }

    private void startCountdown(Object adImage) {
        // A null skipContainer means initViews took the guide path or release2 already ran, so
        // nothing is shown or scheduled.
        if (skipContainer == null) {
            return;
        }
        //开启倒计时
        long duration = getDisplayDuration();
        // The skip control appears only for an ad that sets showSkip; without one the timer still
        // runs and ends the splash but draws nothing.
        boolean skipVisible = screenAd != null && screenAd.showSkip;
        skipContainer.setVisibility(skipVisible ? View.VISIBLE : View.GONE);
        // One tick per second, rounded to the nearest second, plus one for the tick at time zero:
        // 3000 ms gives (3500 / 1000) + 1 = 4 ticks at 0, 1, 2 and 3 seconds.
        final int seconds = (int) ((duration + 500L) / 1000L) + 1;
        longDuration = false;
        // Durations over three seconds are shown as a number, since the icon drawables only cover
        // 3, 2 and 1.
        if (duration > 3000L) {
            longDuration = true;
        }
        // intervalRange emits 0 to seconds - 1 a second apart, starting at once, then completes
        // right after the last value; the completion action, not the last tick, triggers the jump.
        timerDisposable = Observable.intervalRange(0L, seconds, 0L, 1L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        if (skipVisible) {
                            // remaining reaches 0 on the last tick: with 4 ticks, aLong 0..3 gives
                            // 3, 2, 1, 0. With 5000 ms there are 6 ticks, showing 5 down to 1 as
                            // text before hiding at 0.
                            int remaining = Math.max(0, (int) (seconds - aLong - 1));
                            //倒计时显示文字
                            if (longDuration) {
                                if (remaining > 0) {
                                    skipIcon.setVisibility(View.GONE);
                                    skipText.setVisibility(View.VISIBLE);
                                    skipText.setText(String.valueOf(remaining));
                                } else {
                                    skipContainer.setVisibility(View.GONE);
                                }
                            } else {
                                //倒计时显示图片
                                skipIcon.setVisibility(View.VISIBLE);
                                skipText.setVisibility(View.GONE);
                                // A 2000 ms ad gives 3 ticks, so the icons start at 2; a value
                                // above 3 cannot reach this branch because any duration over 3000
                                // ms takes the text branch.
                                if (remaining == 3) {
                                    skipIcon.setImageResource(R.drawable.welcome_skip_3);
                                } else if (remaining == 2) {
                                    skipIcon.setImageResource(R.drawable.welcome_skip_2);
                                } else if (remaining == 1) {
                                    skipIcon.setImageResource(R.drawable.welcome_skip_1);
                                } else if (remaining == 0) {
                                    skipContainer.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        if (skipContainer != null) {
                            skipContainer.setVisibility(View.GONE);
                        }
                        jumpToMain();
                    }
                });
        // A skip tap ends the splash at once; jumpToMain disposes the timer, so its completion
        // action does not run afterwards.
        skipContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToMain();
            }
        });
        // Only a String is a file path; the drawable id and null both fall back to loading the
        // welcome resource directly.
        if (adImage != null && adImage instanceof String) {
            flashView.loadImage((String) adImage, R.drawable.welcome, 0, 0);
        } else {
            flashView.loadResource(R.drawable.welcome);
        }
        // Tapping an ad with a link opens it as a web page and defers the jump to onResume; the
        // timer keeps running, and if it ends first, finished makes the later jump do nothing
        // more.
        if (screenAd != null && !TextUtils.isEmpty(screenAd.linkUrl)) {
            flashView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    jumpPending = true;
                    Navigator.openH5(context, screenAd.linkUrl, getString(R.string.app_name));
                }
            });
        }
    }

    /**
     * The ad's duration is multiplied by 1000, so it is read as seconds: 5 gives 5000 ms. Any
     * loaded ad overrides the default, even with a duration of 0, which gives one tick and an
     * immediate jump.
     */
    private long getDisplayDuration() {
        if (screenAd != null) {
            return screenAd.duration * 1000;
        }
        return displayDuration;
    }

    /**
     * Only the first call stops the timer and tells the host to hide the welcome screen. Later
     * calls only clear welcomeShowing. The cast needs the host to be MiroRoTV.
     */
    private void jumpToMain() {
        welcomeShowing = false;
        if (!finished) {
            finished = true;
            if (timerDisposable != null && !timerDisposable.isDisposed()) {
                timerDisposable.dispose();
            }
            timerDisposable = null;
            // context is null after release2, so a late call after onDestroy leaves the host
            // alone.
            if (context != null) {
                MiroRoTV mainActivity = (MiroRoTV) context;
                mainActivity.setWelcomeVisible(false);
                mainActivity.onLoginSourceChanged(LoginManager.getInstance().getLoginSource());
            }
        }
    }

    /**
     * Drops view, context and ad references; the null checks in startCountdown and jumpToMain turn
     * any late callback, such as the ad-loading result arriving after destruction, into a no-op.
     */
    private void release2() {
        Logger.debug("ViewWelcome", "release() <-----");
        flashView = null;
        skipIcon = null;
        context = null;
        rootView = null;
        skipContainer = null;
        skipText = null;
        screenAd = null;
        Logger.debug("ViewWelcome", "release() ----->");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer is disposed before release2 clears the views, so no tick or completion runs
        // against released fields.
        if (timerDisposable != null && !timerDisposable.isDisposed()) {
            timerDisposable.dispose();
        }
        timerDisposable = null;
        release2();
        MiroRoTVApp.watch(this);
    }

    public boolean isWelcomeShowing() {
        return welcomeShowing;
    }

    /**
     * Handles the server ad response, which may arrive after the fragment is gone; only result
     * code 0 is acted on, and a failure keeps the old cache file.
     */
    protected JsonCallback screenAdCallback = new JsonCallback() {
        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(String json, JSONObject jsonObj) {
            Logger.debug("ViewWelcome", "getScreenAD success");
            // A finishing host or a missing JSON object ends here, leaving the cache untouched.
            if ((getActivity() != null && getActivity().isFinishing()) || jsonObj == null) {
                return;
            }
            ParseResult result = ResponseParser.parse(jsonObj);
            int resultCode = result.code;
            switch (resultCode) {
                case 0:
                    // Action params go to the host only when it is a MiroRoTV.
                    if (result.actionParams != null && getActivity() != null && getActivity() instanceof MiroRoTV) {
                        MiroRoTV mainController = (MiroRoTV) getActivity();
                        mainController.actionParams = (ActionParams) result.actionParams;
                    }
                    if (result.data != null) {
                        // This local shadows the field, so the ad on screen keeps its values; the
                        // new one is only stored for later.
                        ScreenAd screenAd = (ScreenAd) result.data;
                        // The image download starts now so the file can already exist at its local
                        // path when the next launch reads this ad.
                        LoginHelper.downloadFile(screenAd.imageUrl, StringUtils.getLocalPath(screenAd.imageUrl));
                        //save to local
                        if (!StringUtils.isEmpty(json)) {
                            // The old cache file is deleted and the raw response text written in
                            // its place, which is what loadLocalAd parses next time.
                            File file = new File(adFilePath);
                            if (file.exists()) {
                                file.delete();
                            }
                            FileUtils.writeToFile(json, "UTF-8", file);
                        }
                    }
                    break;
            }
        }

        @Override
        public void onFailure(int errorCode, String strMsg) {
            Logger.error("ViewWelcome", "getScreenAD faile");
        }

    };

    /**
     * 启动时获取闪屏广告
     *
     */
    private void requestScreenAd() {
        // Sends the screen width and height as strings; called from the IO-thread work in
        // initViews.
        Point p = NetworkUtils.getScreenSize(context);
        RequestManager.getInstance().getScreenAd(screenAdCallback, String.valueOf(p.x), String.valueOf(p.y));
    }

    /**
     * Reads the whole cache file in 1 KB chunks, decodes it as UTF-8 and parses it like a live
     * response. screenAd is set only for code 0 with data; an empty file, a read error or bad JSON
     * leaves it as it was, so the splash falls back to the default image.
     */
    private void loadLocalAd() {
        File file = new File(adFilePath);
        if (file.exists()) {
            FileInputStream fis = null;
            try {
                byte[] buf = new byte[1024];
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                int len = -1;
                try {
                    fis = new FileInputStream(file);
                    while ((len = fis.read(buf)) != -1) {
                        bytes.write(buf, 0, len);
                    }
                    String ret = bytes.toString("UTF-8");
                    Logger.info("ViewWelcome", "load local init() :" + ret);
                    if (TextUtils.isEmpty(ret)) {
                        // The return still runs the finally block, which closes the stream.
                        return;
                    }
                    JSONObject jsonOb = new JSONObject(ret);
                    ParseResult result = ResponseParser.parse(jsonOb);
                    if (result.code == 0 && result.data != null) {
                        screenAd = (ScreenAd) result.data;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        } else {
            Logger.debug("ViewWelcome", "initAd file not exist:" + adFilePath);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }
}
