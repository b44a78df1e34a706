/*
 * Loads a banner ad into a caller-supplied container and refreshes it on a timer. The constructor
 * waits for the container's first layout, inserts a BannerDestoryView sized to it, and starts a
 * fetch. Each fetch posts a head request, and handlerApiOrSdk routes the reply to the API
 * processor, one or two SDK processors, or both in order. checkConfigHandler picks SDK processors
 * using a platform config cached for an hour, and chooseSdk passes a failure on to the next source
 * according to a way code. The fields getHeadData, requestId and reportHelper are replaced on each
 * reply, and every later ad callback reads them.
 */
package com.talnobex.allmodules.pot.banner;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.talnobex.allmodules.animations.AnimationManager;
import com.talnobex.allmodules.bean.ConfigBean;
import com.talnobex.allmodules.bean.GetHeadData;
import com.talnobex.allmodules.bean.HeadRequestBean;
import com.talnobex.allmodules.helper.ChooseSdkUtils;
import com.talnobex.allmodules.helper.LogUtils;
import com.talnobex.allmodules.helper.ReportHelper;
import com.talnobex.allmodules.listener.BannerDestroyListener;
import com.talnobex.allmodules.okhttp.OkHttpUtils;
import com.talnobex.allmodules.okhttp.callback.StringCallback;
import com.talnobex.allmodules.pot.apireflush.WmApiProcesser;
import com.talnobex.allmodules.util.BannerDestoryView;
import com.talnobex.allmodules.util.CommonFilter;
import com.talnobex.allmodules.util.Constant;
import com.talnobex.allmodules.util.ConstantHttp;
import com.talnobex.allmodules.util.CoveredUtils;
import com.talnobex.allmodules.util.SelfApiListener;
import com.talnobex.allmodules.util.SharedPreferencesHelper;
import com.talnobex.common.AbstractWMSDKProcessor;
import com.talnobex.common.WmBannerListener;

import java.util.List;

import okhttp3.Call;

/**
 * Both Handlers are built with the no-argument constructor, so an instance must be created on a
 * thread that has a Looper, normally the UI thread, and all scheduled work runs there.
 */
public class WmBannerViewUtil {
    private WmBannerListener wmBannerListener;
    private GetHeadData getHeadData;
    private Activity activity;
    /**
     * Also used by cache() as the SharedPreferences file name, so changing it loses access to the
     * ids saved earlier.
     */
    private String TAG = "WmBannerViewUtil";
    /**
     * SPAPP, SPPOS and PLATFORM are the keys that keepPosId receives for storing the last working
     * SDK entry, and the keys cache() reads it back from.
     */
    private String SPAPP = "APPID";
    private String SPPOS = "POSID";
    private String PLATFORM = "PLATFORM";
    private AbstractWMSDKProcessor processer;
    private WmApiProcesser wmApiProcesser;
    private ReportHelper reportHelper;
    private String adslotId, requestId, mAppToken, mAppSign;
    /**
     * Passed first to ReportHelper: IS_OVER when no further source is tried after this report,
     * NOT_OVER when another attempt follows.
     */
    private String IS_OVER = "1";
    private String NOT_OVER = "0";
    private ViewGroup viewGroup;
    /**
     * Checked by the refresh tick, so a tick that is already queued does nothing once the banner
     * is detached, stopped or destroyed.
     */
    private boolean stopped = false;
    private Handler handlerCover = new Handler();
    /**
     * Holds only the most recent delayed fetch from initWmAdListener, which is the one onDestroy
     * cancels.
     */
    private Runnable runnableCover;
    private int mAnimationType;
    /**
     * While true, the next fetch skips the cover check. The first fetch run sets it false, and
     * onDestroy sets it back to true.
     */
    private boolean isFirstFetch = true;
    /**
     * Child of the caller's container that holds the ad and reports attach and detach. The fetch
     * chain also receives it as vg.
     */
    private BannerDestoryView bannerDestoryView;

    /**
     * Refresh period in milliseconds. It is static and public, so a change applies to the next
     * reschedule of every instance.
     */
    public static int COUNT_TIME = 25000;
    private Handler mHandler = new Handler();
    /**
     * Refresh tick run on mHandler. An exception thrown before the repost, for example from a null
     * activity, is swallowed and ends the chain because nothing is queued again.
     */
    private Runnable myRunnale = new Runnable() {
        public void run() {
            try {
                PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
                // With the screen on, the next tick is queued before the fetch, so the period
                // holds even if the fetch fails. With the screen off, the chain ends until
                // onBannerViewAttached or onReset posts it again.
                if (powerManager.isScreenOn()) {
                    mHandler.postDelayed(myRunnale, COUNT_TIME);
                    if (!stopped) {
                        initWmAdListener(mAppToken, mAppSign, adslotId, mAnimationType, wmBannerListener, bannerDestoryView);
                    }
                } else {
                    mHandler.removeCallbacks(myRunnale);
                }
            } catch (Exception e) {

            }
        }
    };


    /**
     * Recorded around the head request and handed to ReportHelper as the request and response
     * times.
     */
    private long startRequestTime, responseTime;

    /**
     * A null listener leaves the instance unconfigured, with nothing scheduled. Any other required
     * argument being null sends noAd to the listener, again with nothing scheduled.
     */
    public WmBannerViewUtil(final Activity activity, final String appToken, final String appSign, final String adslotId, ViewGroup viewGroup, int animationType, final WmBannerListener listener) {
        if (listener == null) {
            Log.d(TAG, "监听器不能为空");
            return;
        }
        if (activity == null || viewGroup == null || appToken == null || appSign == null || adslotId == null) {
            Log.d(TAG, "有必须参数为空");
            listener.noAd("有必须参数为空");
            return;
        }
        this.activity = activity;
        this.adslotId = adslotId;
        this.viewGroup = viewGroup;
        mAppSign = appSign;
        mAppToken = appToken;
        mAnimationType = animationType;
        try {
            // Waits for the first pre-draw so the container has its measured size. The listener
            // removes itself, so this setup runs once.
            this.viewGroup.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                public boolean onPreDraw() {
                    WmBannerViewUtil.this.viewGroup.getViewTreeObserver().removeOnPreDrawListener(this);
                    final int width = WmBannerViewUtil.this.viewGroup.getWidth();
                    final int height = WmBannerViewUtil.this.viewGroup.getHeight();
                    // The view changes are posted out of the pre-draw pass. The pass itself
                    // returns false, which cancels the current drawing pass.
                    Handler handler = new Handler();
                    handler.post(new Runnable() {
                        public void run() {
                            // The BannerDestoryView is created only once, with the container's
                            // laid-out width and height; a container of 1080 by 160 pixels gives a
                            // child of 1080 by 160.
                            if (bannerDestoryView == null) {
                                CommonFilter.removeViewNoKD(WmBannerViewUtil.this.viewGroup);
                                bannerDestoryView = new BannerDestoryView(activity);
                                LinearLayout.LayoutParams bannerview = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.WRAP_CONTENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT);
                                bannerview.width = width;
                                bannerview.height = height;
                                bannerDestoryView.setLayoutParams(bannerview);
                                WmBannerViewUtil.this.viewGroup.addView(bannerDestoryView);
                            }
                            WmBannerViewUtil.this.wmBannerListener = listener;
                            CommonFilter.removeViewNoKD(bannerDestoryView);
                            // Constant.appId and Constant.ua are static, so the most recently set
                            // up instance's token wins. The user agent is read once from a new
                            // WebView and kept.
                            Constant.appId = appToken;
                            if (TextUtils.isEmpty(Constant.ua)) {
                                Constant.ua = new WebView(activity).getSettings().getUserAgentString();
                            }
                            // Only this first setup starts the timer and the first fetch. Later
                            // fetches come from the timer or from onBannerViewAttached.
                            if (isFirstFetch) {
                                LogUtils.d(TAG, "isFirstFetch" + isFirstFetch);
                                stopped = false;
                                mHandler.postDelayed(myRunnale, COUNT_TIME);
                                initWmAdListener(appToken, appSign, adslotId, mAnimationType, listener, bannerDestoryView);
                            }
                            bannerDestoryView.setBannerDestroyListener(new BannerDestroyListener() {
                                @Override
                                public void onBannerViewDetached() {
                                    LogUtils.d(TAG, "onBannerViewDetached");
                                    try {
                                        // stopped is set before the tick is removed, so a tick
                                        // that is already running skips its fetch.
                                        stopped = true;
                                        if (mHandler != null) {
                                            mHandler.removeCallbacks(myRunnale);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onBannerViewAttached() {
                                    LogUtils.d(TAG, "onBannerViewAttached--");
                                    try {
                                        // Any queued tick is removed first, so an attach never
                                        // leaves two refresh chains running. It then fetches at
                                        // once and again every COUNT_TIME.
                                        if (mHandler != null) {
                                            mHandler.removeCallbacks(myRunnale);
                                        }
                                        stopped = false;
                                        mHandler.postDelayed(myRunnale, COUNT_TIME);
                                        initWmAdListener(appToken, appSign, adslotId, mAnimationType, listener, bannerDestoryView);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    });
                    return false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Schedules one fetch on handlerCover 300 ms later. The runnable reads isFirstFetch when it
     * runs, not when it was scheduled. An error while building it reaches the listener as a config
     * error.
     */
    private void initWmAdListener(final String appToken, final String appSign, final String adslotId, final int animationType, final WmBannerListener listener, final ViewGroup vg) {
        try {
            runnableCover = new Runnable() {
                @Override
                public void run() {
                    if (viewGroup != null) {
                        // The first fetch skips the cover check. A refresh while the container is
                        // reported covered ends with noAd and sends no request.
                        if (!isFirstFetch) {
                            LogUtils.d(TAG, "CoveredUtils--" + adslotId + "---" + CoveredUtils.isCover(viewGroup) + "---" + CoveredUtils.isViewCovered(viewGroup) + "---" + viewGroup.getVisibility());
                            if (CoveredUtils.isCover(viewGroup)) {
                                listener.noAd("广告容器不可见");
                                return;
                            }
                        }
                        // Cleared here even on the first run, so every later refresh goes through
                        // the cover check.
                        isFirstFetch = false;
                        AnimationManager.startAnimation(bannerDestoryView, animationType);
                    }
                    // The head bean is sent as JSON to the current Constant.baseApi, which an
                    // earlier reply may have changed. The connect timeout is 5000 ms.
                    HeadRequestBean postGetHeadData = Constant.getHeadBean(activity, appToken, appSign, adslotId);
                    Constant.errorLoad(activity, appToken);
                    startRequestTime = System.currentTimeMillis();
                    LogUtils.d(TAG, "splashad  sdk.api  " + new Gson().toJson(postGetHeadData) + "   " + adslotId);
                    OkHttpUtils
                            .postString().addHeader("Content-type", "application/json")
                            .url(Constant.baseApi + Constant.getSdkOrApi)
                            .content(new Gson().toJson(postGetHeadData))
                            .build()
                            .connTimeOut(5000)
                            .execute(new StringCallback() {

                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    Log.d(TAG, "onError: " + e);
                                    // A failed head request falls back to the ids saved from the
                                    // last SDK setup that reached keepPosId.
                                    if (e != null) {
                                        cache(e.toString());
                                    }
                                }

                                @Override
                                public void onResponse(String response, int id) {
                                    LogUtils.d(TAG, "onResponse     " + response);
                                    responseTime = System.currentTimeMillis();
                                    try {
                                        getHeadData = new Gson().fromJson(response, GetHeadData.class);
                                        if (getHeadData != null) {
                                            // A non-empty realm name replaces the static base URL,
                                            // so the following head requests of every instance go
                                            // to that host.
                                            if (!TextUtils.isEmpty(getHeadData.getRealmName())) {
                                                Constant.baseApi = getHeadData.getRealmName();
                                            }
                                            // reportHelper and requestId are replaced on each
                                            // reply, and the ad callbacks in chooseSdk report
                                            // against them.
                                            reportHelper = new ReportHelper(getHeadData, adslotId, startRequestTime, responseTime);
                                            String message = CommonFilter.isEmpty(getHeadData);
                                            requestId = getHeadData.getRequestId();
                                            // A non-empty message from CommonFilter.isEmpty means
                                            // the reply is unusable, and it is passed to the
                                            // listener as the reason.
                                            if (!TextUtils.isEmpty(message)) {
                                                listener.noAd(message);
                                                return;
                                            }
                                            handlerApiOrSdk(appToken, appSign, vg, listener);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        if (e != null) {
                                            Constant.exReport(e.toString());
                                        }
                                        listener.noAd("数据解析错误");
                                    }
                                }
                            });
                }
            };
            handlerCover.postDelayed(runnableCover, 300);
        } catch (Exception e) {
            listener.noAd("配置信息有误");
            e.printStackTrace();
        }
    }


    /**
     * Routes by the reply's way. Way 1 serves the API only, way 3 defers to filtPrecesser, and any
     * other value tries SDK entry 0 with way code 2, so a failure there can move on to entry 1.
     */
    private void handlerApiOrSdk(final String appToken, final String appSign, final ViewGroup vg, final WmBannerListener listener) {
        try {
            int way = getHeadData.getWay();
            LogUtils.d(TAG, "handlerApiOrSdk    " + way + "---" + vg.getChildCount());
            List<GetHeadData.SdkBean> sdk = getHeadData.getSdk();
            switch (way) {
                case 1://api优先
                    // The API processor takes the token and sign joined by a comma; token abc and
                    // sign xyz give "abc,xyz".
                    StringBuilder appApi = new StringBuilder();
                    appApi.append(appToken).append(",").append(appSign);
                    wmApiProcesser = new WmApiProcesser(activity);
                    wmApiProcesser.bannerApi(vg, appApi.toString(), adslotId, requestId, new SelfApiListener() {
                        @Override
                        public void nextAd() {
                            listener.noAd("暂无广告");
                        }
                    }, listener, true, "0", "0");
                    break;
                case 3://统一筛选
                    // Both SDK branches read entry 0, so they first require at least one SDK
                    // entry.
                    if (sdk == null || sdk.size() == 0) {
                        listener.noAd("服务器配置出错");
                        return;
                    }
                    filtPrecesser(vg, appToken, appSign, adslotId, listener);
                    break;
                default:
                    if (sdk == null || sdk.size() == 0) {
                        listener.noAd("服务器配置出错");
                        return;
                    }
                    GetHeadData.SdkBean sdkBean = getHeadData.getSdk().get(0);
                    checkConfigHandler(sdkBean, false, 2);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With priority 1 the API goes first, and its nextAd falls back to SDK entry 0 as a final
     * attempt. Otherwise SDK entry 0 goes first with way code 3, and its failure falls back to the
     * API.
     */
    private void filtPrecesser(final ViewGroup vg, final String appToken, final String appSign, final String adslotId, final WmBannerListener listener) {
        try {
            if (getHeadData.getPriority() == 1) {
                StringBuilder appApi = new StringBuilder();
                appApi.append(appToken).append(",").append(appSign);
                wmApiProcesser = new WmApiProcesser(activity);
                wmApiProcesser.bannerApi(vg, appApi.toString(), adslotId, requestId, new SelfApiListener() {
                    @Override
                    public void nextAd() {
                        LogUtils.d(TAG, "nextAd  Api无广告，backflow sdk");
                        // Way code 4 with isApiBackflow true makes entry 0 the last attempt, and
                        // its reports use entry 0's ids.
                        getNextAd(vg, true, 4);
                    }
                }, listener, false, "0", "0");
            } else {
                LogUtils.d(TAG, "nextAd  getHeadData.getSdk()" + getHeadData.getSdk());

                if (getHeadData.getSdk() == null || getHeadData.getSdk().size() == 0) {
                    wmBannerListener.noAd("暂无广告");
                } else {
                    checkConfigHandler(getHeadData.getSdk().get(0), false, 3);//回流到sdk
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared SDK fallback: checks that the list is not empty, then hands entry 0 to
     * checkConfigHandler with the given way code.
     */
    private void getNextAd(ViewGroup vg, boolean isApiBackflow, int way) {
        try {
            if (getHeadData.getSdk() == null || getHeadData.getSdk().size() == 0) {
                wmBannerListener.noAd("服务器配置出错");
                return;
            } else {
                checkConfigHandler(getHeadData.getSdk().get(0), isApiBackflow, way);//回流到sdk
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a processor for sdkBean's platform from the config JSON and runs it on
     * bannerDestoryView. The way code decides what a failure does: 2 tries SDK entry 1 with code 4
     * if one exists, 3 switches to the API, and 4 ends with noAd.
     */
    private void chooseSdk(final GetHeadData.SdkBean sdkBean, final boolean isApiBackflow, final int way, String response) {
        try {
            // The cache() fallback can reach here before any head data was parsed; its entry is
            // then served without reports.
            if (getHeadData != null && (getHeadData.getSdk() == null || getHeadData.getSdk().size() == 0)) {
                wmBannerListener.noAd("暂无广告");
                return;
            }
            try {
                // The platform id is looked up in the config's platform map. A missing entry
                // throws here and ends as "配置错误" after an error report.
                ConfigBean configBean = new Gson().fromJson(response, ConfigBean.class);
                LogUtils.d(TAG, "chooseSdk    " + configBean.getPlatformInfo().get(sdkBean.getPlatform().getId()));
                // One platform name is loaded by reflection through a constructor that takes an
                // Activity. Every other name goes through ChooseSdkUtils, and a null result ends
                // with noAd.
                if (configBean.getPlatformInfo().get(sdkBean.getPlatform().getId()).equals("chuanshanjia")) {
                    processer = (AbstractWMSDKProcessor) Class.forName("com.talnobex.csj.CSJWMSDKProcesser").getConstructor(Activity.class).newInstance(activity);
                } else {
                    processer = ChooseSdkUtils.getCheckSdkProgress(activity, configBean.getPlatformInfo().get(sdkBean.getPlatform().getId()));
                }

                if (processer == null) {
                    if (getHeadData != null) reportHelper.errorAd(IS_OVER, "1", "0", Constant.getAppId(getHeadData.getSdk().get(0)), Constant.getPosId(getHeadData.getSdk().get(0)));
                    wmBannerListener.noAd("找不到符合类型的广告");
                    return;
                }
                // Saves this entry's ids under the preference name and keys that cache() reads, so
                // a later failed head request can reuse them.
                CommonFilter.keepPosId(activity.getApplicationContext(), sdkBean, TAG, SPAPP, SPPOS, PLATFORM);
            } catch (Exception e) {
                e.printStackTrace();
                if (getHeadData != null) reportHelper.errorAd(IS_OVER, "1", "0", Constant.getAppId(getHeadData.getSdk().get(0)), Constant.getPosId(getHeadData.getSdk().get(0)));
                wmBannerListener.noAd("配置错误");
                return;
            }
            if (processer == null) {
                wmBannerListener.noAd("找不到符合类型的广告");
                return;
            }
            String appId = null;
            // Platform 162 takes its app id from the reply's third-party config instead of from
            // the SDK entry. The position id comes from the entry on both paths.
            if (sdkBean.getPlatform().getId() == 162) {
                appId = getHeadData.filterThirdCountfigAppId(getHeadData.getSdkThirdConfig(), sdkBean.getPlatform().getId());
            } else {
                appId = Constant.getAppId(sdkBean);
            }
            // The wrapping listener adds reports and fallbacks around the processor's callbacks.
            // adReceived is forwarded unchanged.
            processer.banner(bannerDestoryView, appId, Constant.getPosId(sdkBean), new WmBannerListener() {
                @Override
                public void noAd(String s) {
                    Log.d("WMSplashad  processerF", s);
                    // The SDK-first path failed: reports a non-final error for entry 0 and then
                    // tries the API, whose own failure ends with noAd.
                    if (way == 3) {//sdk失败，回流到api
                        LogUtils.d(TAG, "chooseSdk    onWmAdfailed  sdk backflow api");
                        final StringBuilder appApi = new StringBuilder();
                        appApi.append(mAppToken).append(",").append(mAppSign);
                        reportHelper.errorAd(NOT_OVER, "1", "0", Constant.getAppId(getHeadData.getSdk().get(0)), Constant.getPosId(getHeadData.getSdk().get(0)));
                        wmApiProcesser = new WmApiProcesser(activity);
                        wmApiProcesser.bannerApi(bannerDestoryView, appApi.toString(), adslotId, requestId, new SelfApiListener() {
                            @Override
                            public void nextAd() {
                                wmBannerListener.noAd("暂无广告");
                            }
                        }, wmBannerListener, true, "0", "0");
                    } else if (way == 2) {//sdk走sdk
                        LogUtils.d(TAG, "chooseSdk    onWmAdfailed  sdk backflow sdk");
                        // If a second SDK entry exists, this becomes a non-final error and entry 1
                        // is retried with code 4. With two entries, entry 0 fails here and a
                        // failure of entry 1 ends in the way 4 branch.
                        if (getHeadData != null && (getHeadData.getSdk().size() > 1) && getHeadData.getSdk().get(1) != null) {
                            reportHelper.errorAd(NOT_OVER, "2", "0", Constant.getAppId(getHeadData.getSdk().get(0)), Constant.getPosId(getHeadData.getSdk().get(0)));
                            checkConfigHandler(getHeadData.getSdk().get(1), false, 4);
                        } else {
                            reportHelper.errorAd(IS_OVER, "1", "0", Constant.getAppId(getHeadData.getSdk().get(0)), Constant.getPosId(getHeadData.getSdk().get(0)));
                            wmBannerListener.noAd(s);
                        }
                    } else if (way == 4) {
                        // isApiBackflow tells which entry was tried last: true for entry 0 after
                        // the API or the cache fallback, false for entry 1 after the SDK chain.
                        // The report uses that entry's ids.
                        if (isApiBackflow) {
                            if (getHeadData != null) reportHelper.errorAd(IS_OVER, "1", "0", Constant.getAppId(getHeadData.getSdk().get(0)), Constant.getPosId(getHeadData.getSdk().get(0)));
                        } else {
                            reportHelper.errorAd(IS_OVER, "2", "1", Constant.getAppId(getHeadData.getSdk().get(1)), Constant.getPosId(getHeadData.getSdk().get(1)));
                        }
                        wmBannerListener.noAd(s);
                    }
                }

                @Override
                public void adReceived() {
                    wmBannerListener.adReceived();
                }

                @Override
                public void show() {
                    // Show reports pick the entry the same way failures do: entry 1 only for a way
                    // 4 attempt that came from the SDK chain, entry 0 otherwise.
                    if (way == 4) {
                        if (isApiBackflow) {
                            if (getHeadData != null) reportHelper.showAd(IS_OVER, "1", "0", Constant.getAppId(getHeadData.getSdk().get(0)), Constant.getPosId(getHeadData.getSdk().get(0)));
                        } else {
                            reportHelper.showAd(IS_OVER, "2", "1", Constant.getAppId(getHeadData.getSdk().get(1)), Constant.getPosId(getHeadData.getSdk().get(1)));
                        }
                    } else {
                        reportHelper.showAd(IS_OVER, "1", "0", Constant.getAppId(getHeadData.getSdk().get(0)), Constant.getPosId(getHeadData.getSdk().get(0)));
                    }
                    wmBannerListener.show();
                }

                @Override
                public void onClick() {
                    LogUtils.d(TAG, "onClick");
                    // Click reports carry the requestId of the latest head reply.
                    if (getHeadData != null) reportHelper.ClickAd(requestId);
                    wmBannerListener.onClick();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //判断是否需要更新config，并选择执行器
    public void checkConfigHandler(final GetHeadData.SdkBean sdkBean, final boolean isApiBackflow, final int way) {
        try {
            // The config is refreshed once at least one whole hour has passed since the saved
            // time. The division truncates, so 3,599,999 ms gives 0 and uses the cache, while
            // 3,600,000 gives 1 and fetches. A time that was never saved reads as 0 and forces a
            // fetch.
            long systemTime = System.currentTimeMillis();
            long lasetchecktime = SharedPreferencesHelper.getInstance(activity).getPreferencesLong("wm_systemTime", 0);
            if (((systemTime - lasetchecktime) / 3600000) >= 1) { //判断时间长度是否超过了1小时。超过需要更新
                getConfigInfo(sdkBean, isApiBackflow, way, systemTime);
            } else { //否则直接使用缓存的config。
                try {
                    String wm_config = SharedPreferencesHelper.getInstance(activity).getPreferencesString("wm_config");
                    if (!TextUtils.isEmpty(wm_config)) {
                        ConfigBean configBean = new Gson().fromJson(wm_config, ConfigBean.class);
                        // A cached config is used only if it parses with a platform map and
                        // non-empty config info. Anything else is fetched again, whatever the
                        // elapsed time.
                        if (configBean != null && configBean.getPlatformInfo() != null && !TextUtils.isEmpty(configBean.getConfigInfo())) {
                            chooseSdk(sdkBean, isApiBackflow, way, wm_config);
                        } else {
                            getConfigInfo(sdkBean, isApiBackflow, way, systemTime);
                        }
                    } else {
                        getConfigInfo(sdkBean, isApiBackflow, way, systemTime);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //请求接口，获取并保存Config相关数据
    private void getConfigInfo(final GetHeadData.SdkBean sdkBean, final boolean isApiBackflow, final int way, final long systemTime) {
        // The time is saved before the request, so even a failed fetch pushes the next timed
        // refresh an hour away. A missing or invalid cache is still fetched again at once.
        SharedPreferencesHelper.getInstance(activity).savePreferencesLong("wm_systemTime", systemTime);
        // Every failure here ends with noAd("暂无广告"), whether it is a network error, an empty body,
        // an invalid config or an exception.
        OkHttpUtils.get()
                .url(ConstantHttp.getConfig + "token=" + mAppToken)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        wmBannerListener.noAd("暂无广告");
                        LogUtils.d(TAG, "checkConfigHandler  onError  " + e + "  " + id);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            if (!TextUtils.isEmpty(response)) {
                                LogUtils.d(TAG, "checkConfigHandler  response  " + response + "  " + id);
                                ConfigBean configBean = new Gson().fromJson(response, ConfigBean.class);
                                // Only a config that passes the same checks as the cached one is
                                // stored, so an invalid reply never replaces a good cache.
                                if (configBean != null && configBean.getPlatformInfo() != null && !TextUtils.isEmpty(configBean.getConfigInfo())) {
                                    SharedPreferencesHelper.getInstance(activity).savePreferencesString("wm_config", response);
                                    chooseSdk(sdkBean, isApiBackflow, way, response);
                                } else {
                                    wmBannerListener.noAd("暂无广告");
                                }
                            } else {
                                wmBannerListener.noAd("暂无广告");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            wmBannerListener.noAd("暂无广告");
                        }
                    }
                });
    }

    //广告拉起失败，使用上次缓存的ID加载广告
    private void cache(String errorMessage) {
        try {
            // Reads the ids that keepPosId saved last. All three must be present and the platform
            // non-zero; a stored platform of 0 counts as nothing saved.
            SharedPreferences preferences = activity.getApplicationContext().getSharedPreferences(TAG, 0);
            String APPID = preferences.getString(SPAPP, "");
            String POSID = preferences.getString(SPPOS, "");
            int platform = preferences.getInt(PLATFORM, 0);
            if (!TextUtils.isEmpty(APPID) && !TextUtils.isEmpty(POSID) && platform != 0) {
                // Rebuilds a minimal SDK entry from the saved ids and runs it as a final attempt
                // with way 4 and isApiBackflow true, so a failure ends in a single noAd.
                GetHeadData.SdkBean oldsdkBean = new GetHeadData.SdkBean();
                GetHeadData.SdkBean.AppBean appBean = new GetHeadData.SdkBean.AppBean();
                appBean.setAppId(APPID);
                GetHeadData.SdkBean.AdslotBean adslotBean = new GetHeadData.SdkBean.AdslotBean();
                adslotBean.setAdslotId(POSID);
                GetHeadData.SdkBean.PlatformBean platformBean = new GetHeadData.SdkBean.PlatformBean();
                platformBean.setId(platform);
                oldsdkBean.setApp(appBean);
                oldsdkBean.setAdslot(adslotBean);
                oldsdkBean.setPlatform(platformBean);
                checkConfigHandler(oldsdkBean, true, 4);
            } else {
                if (wmBannerListener != null) {
                    wmBannerListener.noAd("failed:" + errorMessage);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops refreshing, releases both processors, cancels queued ticks and the latest delayed
     * fetch, and empties the container. isFirstFetch is reset, so a later fetch again skips the
     * cover check.
     */
    public void onDestroy() {
        try {
            LogUtils.d(TAG, "onDestroy1.4");
            stopped = true;
            isFirstFetch = true;
            if (processer != null) {
                processer.bannerDestroy();
            }
            if (wmApiProcesser != null) {
                wmApiProcesser.bannerDestroy();
            }
            if (mHandler != null) {
                mHandler.removeCallbacks(myRunnale);
            }
            if (handlerCover != null) {
                handlerCover.removeCallbacks(runnableCover);
            }
            if (bannerDestoryView != null) {
                bannerDestoryView.removeAllViews();
                bannerDestoryView = null;
            }
            if (viewGroup != null) {
                // Removes every child of the caller's container, including the BannerDestoryView
                // and any views the caller added to it.
                viewGroup.removeAllViews();
            }
        } catch (Exception e) {
            LogUtils.d(TAG, e.toString());
        }
    }

    /**
     * Pauses without removing views: stops the timer and releases only the SDK processor. onReset
     * restarts the timer.
     */
    private void onStop() {
        try {
            stopped = true;
            if (mHandler != null) {
                mHandler.removeCallbacks(myRunnale);
            }
            if (processer != null) {
                processer.bannerDestroy();
            }
        } catch (Exception e) {

        }
    }

    private void onReset() {
        // Does nothing unless stopped. It then restarts the ticks after 500 ms rather than a full
        // COUNT_TIME.
        if (mHandler != null && stopped) {
            stopped = false;
            mHandler.postDelayed(myRunnale, 500);
        }
    }

}
