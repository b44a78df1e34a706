/*
 * Loads one native ad for a slot. A JSON head request built from the token, sign and slot id
 * returns a routing mode and a list of SDK entries. The class then serves the slot through the API
 * processor, through an SDK processor, or through one of them falling back to the other. Before an
 * SDK path runs, a platform config is fetched again once at least an hour has passed since the
 * last fetch; otherwise it is read from shared preferences, and its platform key picks a processor
 * class by reflection. Results reach the caller through the listener. Show and click reports go to
 * the server through a ReportHelper and two chained GET requests, and when the head request itself
 * fails, the slot last stored in preferences is tried instead.
 */
package com.talnobex.allmodules.pot.nativead;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.talnobex.allmodules.bean.ConfigBean;
import com.talnobex.allmodules.bean.GetHeadData;
import com.talnobex.allmodules.bean.HeadRequestBean;
import com.talnobex.allmodules.bean.RequestReportBean;
import com.talnobex.allmodules.helper.LogUtils;
import com.talnobex.allmodules.helper.ReportHelper;
import com.talnobex.allmodules.okhttp.OkHttpUtils;
import com.talnobex.allmodules.okhttp.callback.GenericsCallback;
import com.talnobex.allmodules.okhttp.callback.StringCallback;
import com.talnobex.allmodules.pot.apireflush.WmApiProcesser;
import com.talnobex.allmodules.util.CommonFilter;
import com.talnobex.allmodules.util.Constant;
import com.talnobex.allmodules.util.ConstantHttp;
import com.talnobex.allmodules.util.GetParams;
import com.talnobex.allmodules.util.SelfApiListener;
import com.talnobex.allmodules.util.SharedPreferencesHelper;
import com.talnobex.common.AbstractWMNativeSDKProcessor;
import com.talnobex.common.NativeUpLoad;
import com.talnobex.common.WmNativeListener;

import java.lang.reflect.Constructor;
import java.util.List;

import okhttp3.Call;

/**
 * Holds the state of one load; isShowAd is set and never cleared, so an instance sends at most one
 * show report.
 */
public class NativePot {
    private WmNativeListener wmNativeListener;
    private GetHeadData getHeadData;
    private Activity activity;
    /**
     * Taken from the head response and sent with API requests, click reports and the show report.
     */
    private String requestId;
    private String urlParams;
    /**
     * Set when the head response arrives; its difference from startRequestTime is the latency
     * passed to the request report.
     */
    private long reponseTime;
    private long startRequestTime;
    private String TAG = "NativePot";
    private ReportHelper reportHelper;
    /**
     * Key names inside the preference file named by TAG; cache() reads them, and chooseSdk passes
     * them to CommonFilter.keepPosId.
     */
    private String SPAPP = "APPID";
    private String SPPOS = "POSID";
    private String PLATFORM = "PLATFORM";
    /**
     * Assigned by chooseSdk from the platform key; stays null until then.
     */
    private AbstractWMNativeSDKProcessor processer = null;
    private String mAppToken;
    private String mAppSign;
    private String adslotId;
    private boolean isShowAd;
    /**
     * Passed as the first report argument: IS_OVER when the attempt ends the load, NOT_OVER when
     * another source will still be tried.
     */
    private String IS_OVER = "1";
    private String NOT_OVER = "0";

    /**
     * The load starts from the constructor itself; there is no separate load call.
     */
    public NativePot(Activity activity,String appToken, String appSign, String adslotId, WmNativeListener listener) {
        initWmAdListener(activity,appToken, appSign, adslotId, listener);
    }

    private void initWmAdListener(final Activity activity, final String appToken, final String appSign, final String adslotId, final WmNativeListener listener) {
        try {
            // Any null argument ends the load before a field is set; the listener is told only
            // when it is non-null.
            if (activity == null || appToken == null || appSign == null || adslotId== null || listener == null) {
                Log.d("NativePot", "有必须参数为空");
                if(listener != null){
                    listener.onNativeFail("有必须参数为空");
                }
                return;
            }
            this.activity = activity;
            this.wmNativeListener = listener;
            this.adslotId = adslotId;
            this.mAppToken = appToken;
            this.mAppSign = appSign;

            final HeadRequestBean head = Constant.getHeadBean(activity, appToken, appSign, adslotId);
            Constant.errorLoad(activity, mAppToken);

            // Constant.appId and Constant.ua are static, so every instance in the process shares
            // them. The user agent is read once from a new WebView, which Android only allows on
            // the UI thread.
            Constant.appId = appToken;
            if(TextUtils.isEmpty(Constant.ua)){
                Constant.ua = new WebView(activity).getSettings().getUserAgentString();
            }
            startRequestTime = System.currentTimeMillis();
            // Posts the head bean as JSON with a 6000 connect timeout; callbacks are asynchronous,
            // so the rest of the load runs from onResponse or onError.
            OkHttpUtils
                    .postString()
                    .addHeader("Content-type", "application/json")
                    .url(Constant.baseApi + Constant.getSdkOrApi)
                    .content(new Gson().toJson(head))
                    .build()
                    .connTimeOut(6000)
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            if (e != null) {
                                // A failed head request falls back to the slot saved in
                                // preferences by an earlier SDK load.
                                cache(e.toString());
                            }
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            LogUtils.d(TAG, "onResponse     " + response);
                            reponseTime = System.currentTimeMillis();
                            try {
                                getHeadData = new Gson().fromJson(response, GetHeadData.class);
                                // A non-empty realm name replaces the static base URL, so later
                                // head requests in the process go to that host.
                                if (!TextUtils.isEmpty(getHeadData.getRealmName())) {
                                    Constant.baseApi = getHeadData.getRealmName();
                                }
                                // Built before the filter check, so every later report in this
                                // load uses the same head data and timing.
                                reportHelper = new ReportHelper(getHeadData, adslotId, startRequestTime, reponseTime);
                                // CommonFilter returns a non-empty message when the head data is
                                // unusable, and that message becomes the failure text.
                                String filterResult = CommonFilter.isEmpty(getHeadData);
                                requestId = getHeadData.getRequestId();

                                if (!TextUtils.isEmpty(filterResult)) {
                                    listener.onNativeFail(filterResult);
                                } else {
                                    handlerApiOrSdk(appToken, appSign, adslotId);
                                }
                            } catch (Exception e) {
                                // An empty or malformed body makes the parse or getRealmName
                                // throw, and the load ends with the parse-error failure.
                                e.printStackTrace();
                                if(e != null){
                                    Constant.exReport(e.toString());
                                }
                                LogUtils.d(TAG, "--------onResponse" + e.toString());
                                listener.onNativeFail("数据解析错误");
                            }
                        }
                    });
        } catch (Exception e) {
            // Exceptions while building or sending the request are only printed; the listener is
            // not told.
            e.printStackTrace();
        }
    }

    /**
     * API或DK 优先级
     *
     * @param appId
     * @param appViewId
     * @param adslotId
     */
    private void handlerApiOrSdk(String appId, String appViewId, String adslotId) {
        try {
            // Routes by the way value: 1 asks only the API processor, 3 defers to filtPrecesser,
            // and any other value serves SDK entry 0 with way 2, whose error path may try entry 1.
            int priority = getHeadData.getWay();
            List<GetHeadData.SdkBean> sdkConfigs = getHeadData.getSdk();
            LogUtils.d(TAG, "--------handlerApiOrSdk" + priority);
            switch (priority) {
                case 1:
                    // The API processor takes token and sign as one comma-joined string, e.g.
                    // token "t" and sign "s" give "t,s".
                    StringBuilder sb = new StringBuilder();
                    sb.append(appId).append(",").append(appViewId);
                    WmApiProcesser wmApiProcesser = new WmApiProcesser(activity);
                    LogUtils.d(TAG, "--------handlerApiOrSdk" + sb.toString() + "   " + adslotId);
                    // In API-only mode an empty API result ends the load with a failure instead of
                    // trying an SDK.
                    wmApiProcesser.nativeAdApi(sb.toString(), adslotId, requestId, new SelfApiListener() {//api优先
                        @Override
                        public void nextAd() {
                            wmNativeListener.onNativeFail("暂无广告");
                        }
                    }, wmNativeListener, true,"0","0");
                    break;
                case 3:
                    // Checked before routing because filtPrecesser and checkConfigHandler read
                    // entry 0 directly.
                    if (sdkConfigs == null || sdkConfigs.size() == 0) {
                        wmNativeListener.onNativeFail("服务器配置出错");
                        return;
                    }
                    filtPrecesser(getHeadData, appId, appViewId, adslotId, wmNativeListener);
                    break;
                default:
                    if (sdkConfigs == null || sdkConfigs.size() == 0) {
                        wmNativeListener.onNativeFail("服务器配置出错");
                        return;
                    }
                    // way 2 marks SDK-first with a second SDK entry as the fallback in
                    // errorUpload.
                    checkConfigHandler(getHeadData.getSdk().get(0),false,2);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据优先级先请求API或SDK
     */
    private void filtPrecesser(final GetHeadData getHeadDate, String appId, String appViewId, String adslotId, WmNativeListener listener) {
        try {
            // Priority 1 asks the API first and falls back to SDK entry 0 as way 4 with
            // isApiBackflow true. Any other priority asks SDK entry 0 first as way 3, whose
            // errorUpload falls back to the API.
            if (getHeadDate.getPriority() == 1) {
                StringBuilder sb = new StringBuilder();
                sb.append(appId).append(",").append(appViewId);
                final WmApiProcesser wmApiProcesser = new WmApiProcesser(activity);
                wmApiProcesser.nativeAdApi(sb.toString(), this.adslotId, requestId, new SelfApiListener() {//api优先
                    @Override
                    public void nextAd() {
                        LogUtils.d(TAG, "nextAd  Api无广告，backflow sdk");
                        getNextAd(true,4);//api无广告
                    }
                }, listener, false,"0","0");
            } else {
                checkConfigHandler(getHeadData.getSdk().get(0),false,3);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void cache(String error) {
        try {
            // Reads the app id, slot id and platform id saved in the TAG preference file; an empty
            // string or platform 0 fails the load with the head error text.
            SharedPreferences preferences = activity.getApplicationContext().getSharedPreferences(TAG, Context.MODE_PRIVATE);
            String appId = preferences.getString(SPAPP, "");
            String posId = preferences.getString(SPPOS, "");
            int platform = preferences.getInt(PLATFORM, 0);
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(posId) || platform == 0) {
                if (wmNativeListener != null) {
                    wmNativeListener.onNativeFail("failed:" + error);
                }
                return;
            }

            // Rebuilds a minimal SDK entry from the saved values and routes it as way 4 with
            // isApiBackflow true. getHeadData is null on this path, so the report calls in
            // chooseSdk that check it are skipped.
            GetHeadData.SdkBean bean = new GetHeadData.SdkBean();
            GetHeadData.SdkBean.AppBean app = new GetHeadData.SdkBean.AppBean();
            app.setAppId(appId);
            GetHeadData.SdkBean.AdslotBean adslot = new GetHeadData.SdkBean.AdslotBean();
            adslot.setAdslotId(posId);
            GetHeadData.SdkBean.PlatformBean pf = new GetHeadData.SdkBean.PlatformBean();
            pf.setId(platform);
            bean.setApp(app);
            bean.setAdslot(adslot);
            bean.setPlatform(pf);
            checkConfigHandler(bean,true,4);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getNextAd(boolean isApiBackflow,int way) {
        // Called when the API has no ad; serves the first SDK entry and fails when the list is
        // absent or empty.
        if(getHeadData.getSdk() == null || getHeadData.getSdk().size() == 0){
            wmNativeListener.onNativeFail("服务器配置出错");
            return;
        }
        checkConfigHandler(getHeadData.getSdk().get(0),isApiBackflow,way);
    }

    /**
     * 检测配置
     */
    public void checkConfigHandler(GetHeadData.SdkBean sdkBean,boolean isApiBackflow,int way) {
        try {
            long constantTime = System.currentTimeMillis();
            // Whole hours since the last config fetch, by integer division. A saved time of 0
            // (never fetched) gives a large value and a fetch follows, while 3,599,999 ms gives 0
            // and the cache is used.
            if ((constantTime - SharedPreferencesHelper.getInstance(activity).getPreferencesLong("wm_systemTime", 0L)) / 3600000L >= 1L) {
                getConfigInfo(sdkBean,isApiBackflow,way,constantTime);
            } else {
                try {
                    // Inside the hour the cached body is reused if present; an empty cache still
                    // triggers a fetch.
                    String config = SharedPreferencesHelper.getInstance(activity).getPreferencesString("wm_config");
                    // A cached config without platform info or config info fails the request.
                    if (!TextUtils.isEmpty(config)) {
                        ConfigBean configBean = new Gson().fromJson(config, ConfigBean.class);
                        if (configBean != null && configBean.getPlatformInfo() != null && !TextUtils.isEmpty(configBean.getConfigInfo())) {
                            chooseSdk(sdkBean,isApiBackflow,way,config);
                        } else {
                            wmNativeListener.onNativeFail("暂无广告");
                        }
                    } else {
                        getConfigInfo(sdkBean,isApiBackflow,way,constantTime);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    wmNativeListener.onNativeFail("暂无广告");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getConfigInfo(final GetHeadData.SdkBean sdkBean, final boolean isApiBackflow, final int way, final long constantTime) {
        // The fetch time is saved before the request is sent, so a failed fetch also starts a new
        // hour. During that hour a cached body is used when present, and a fetch is made when the
        // cache is empty.
        SharedPreferencesHelper.getInstance(activity).savePreferencesLong("wm_systemTime", constantTime);
        // Any network error, empty body or body without platform info and config info ends the
        // load with the no-ad failure.
        OkHttpUtils.get().url(ConstantHttp.getConfig + "token=" + mAppToken).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                wmNativeListener.onNativeFail("暂无广告");
                LogUtils.d(TAG, "checkConfigHandler  onError  " + e + "  " + id);
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    if (!TextUtils.isEmpty(response)) {
                        LogUtils.d(TAG, "checkConfigHandler  response  " + response + "  " + id);
                        // The response is cached only after it is validated, so an unusable body
                        // is never what later calls inside the hour will read.
                        ConfigBean config = new Gson().fromJson(response, ConfigBean.class);
                        if (config != null && config.getPlatformInfo() != null && !TextUtils.isEmpty(config.getConfigInfo())) {
                            SharedPreferencesHelper.getInstance(activity).savePreferencesString("wm_config", response);
                            chooseSdk(sdkBean,isApiBackflow,way,response);
                        } else {
                            wmNativeListener.onNativeFail("暂无广告");
                        }
                    } else {
                        wmNativeListener.onNativeFail("暂无广告");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    wmNativeListener.onNativeFail("暂无广告");
                }
            }
        });
    }

    /**
     * 选取广告平台
     */
    private void chooseSdk(final GetHeadData.SdkBean sdkBean, final boolean isApiBackflow, final int way,String response) {
        // Parsed head data needs at least one SDK entry, because the report callbacks below index
        // into getHeadData.getSdk(). The cache() fallback has no head data: its slot is served
        // without reports.
        if (getHeadData != null && (getHeadData.getSdk() == null || getHeadData.getSdk().size() == 0)) {
            wmNativeListener.onNativeFail("暂无广告");
            return;
        }
        try {
            // The raw body is parsed here so the cached and freshly fetched paths share one entry
            // point.
            ConfigBean config = new Gson().fromJson(response, ConfigBean.class);
            LogUtils.d(TAG, "chooseSdk    " + config.getPlatformInfo().get(sdkBean.getPlatform().getId()));

            // The key is looked up by the entry's platform id. An absent key makes the lookup or
            // the String switch throw, and the catch turns that into a config failure. Each known
            // key names one processor class.
            switch (config.getPlatformInfo().get(sdkBean.getPlatform().getId())) {
                case "baidu":
                    // Each processor is loaded by reflection through a public constructor taking
                    // the Activity; if the class cannot be loaded or built, the exception reaches
                    // the catch below.
                    Class c = Class.forName("com.talnobex.bd.BaiduWMNativeSDKProcesser");
                    Constructor con = c.getConstructor(Activity.class);
                    processer = (AbstractWMNativeSDKProcessor) con.newInstance(activity);
                    break;
                case "guangdiantong":
                    Class c1 = Class.forName("com.talnobex.gdt.TengxunWMNativeSDKProcesser");
                    Constructor con1 = c1.getConstructor(Activity.class);
                    processer = (AbstractWMNativeSDKProcessor) con1.newInstance(activity);
                    break;
                case "xunfei":
                    Class c2 = Class.forName("com.talnobex.xunfei.XunfeiWMNativeSDKProcesser");
                    Constructor con2 = c2.getConstructor(Activity.class);
                    processer = (AbstractWMNativeSDKProcessor) con2.newInstance(activity);
                    break;

                case "chuanshanjia":
                    Class c3 = Class.forName("com.talnobex.csj.CSJWMNativeSDKProcesser");
                    Constructor con3 = c3.getConstructor(Activity.class);
                    processer = (AbstractWMNativeSDKProcessor) con3.newInstance(activity);
                    break;
                case "360":
                    Class c4 = Class.forName("com.talnobex.torch.TorchWMNativeSDKProcesser");
                    Constructor con4 = c4.getConstructor(Activity.class);
                    processer = (AbstractWMNativeSDKProcessor) con4.newInstance(activity);
                    break;
                // An unknown key fails the load without sending a report.
                default:
                    wmNativeListener.onNativeFail("找不到符合类型的广告");
                    return;
            }
            // Records the chosen entry under the same preference name and keys that cache() reads,
            // so a later failed head request can reuse it.
            CommonFilter.keepPosId(activity.getApplicationContext(), sdkBean, TAG, SPAPP, SPPOS, PLATFORM);//记录ID
            if (processer != null) {
                String thirdAppId;
                // Platform id 162 takes its app id from the head data's third-party config; other
                // ids take it from the entry itself.
                if(sdkBean.getPlatform().getId() == 162){
                    thirdAppId = getHeadData.filterThirdCountfigAppId(getHeadData.getSdkThirdConfig(),sdkBean.getPlatform().getId());
                }else{
                    thirdAppId = Constant.getAppId(sdkBean);
                }
                // The listener goes to nativeAd directly for ad delivery, while the NativeUpLoad
                // callbacks below drive reports and fallbacks.
                processer.nativeAd(thirdAppId, Constant.getPosId(sdkBean), wmNativeListener, new NativeUpLoad() {
                    @Override
                    public void showUpload() {
                        // The show report names the entry that served. Entry 1 is reported with
                        // arguments 2 and 1 only for way 4 reached from way 2; every other case
                        // reports entry 0 with 1 and 0.
                        if (way == 4) {
                            if (isApiBackflow) {
                                if (getHeadData != null) showAd(IS_OVER, "1", "0", Constant.getAppId(getHeadData.getSdk().get(0)), Constant.getPosId(getHeadData.getSdk().get(0)));
                            } else {
                                showAd(IS_OVER, "2", "1", Constant.getAppId(getHeadData.getSdk().get(1)), Constant.getPosId(getHeadData.getSdk().get(1)));
                            }
                        }else{
                            showAd(IS_OVER, "1", "0", Constant.getAppId(getHeadData.getSdk().get(0)), Constant.getPosId(getHeadData.getSdk().get(0)));
                        }
                    }

                    @Override
                    public void clickUpload() {
                        // Click reports need the ReportHelper built from head data, so the cache()
                        // path sends none.
                        if (getHeadData != null) reportHelper.ClickAd(requestId);
                    }

                    @Override
                    public void errorUpload() {
                        LogUtils.d(TAG, "NativePot  errorUpload");
                        // way 3 was SDK first: entry 0 is reported as failed but not over, then
                        // the API is tried, and an empty API result ends the load.
                        if (way == 3) {//第一次请求SDK
                            reportHelper.errorAd(NOT_OVER, "1", "0", Constant.getAppId(getHeadData.getSdk().get(0)), Constant.getPosId(getHeadData.getSdk().get(0)));
                            LogUtils.d(TAG, "chooseSdk    onWmAdfailed  sdk backflow api");
                            StringBuilder sb = new StringBuilder();
                            sb.append(mAppToken).append(",").append(mAppSign);
                            WmApiProcesser wmApiProcesser = new WmApiProcesser(activity);
                            wmApiProcesser.nativeAdApi(sb.toString(), adslotId, requestId, new SelfApiListener() {
                                @Override
                                public void nextAd() {
                                    wmNativeListener.onNativeFail("暂无广告");
                                }
                            }, wmNativeListener, true,"0","0");
                        } else if(way == 2){
                            LogUtils.d(TAG, "chooseSdk    onWmAdfailed  sdk backflow dk");
                            // way 2 tries the second SDK entry, when present, as way 4 without API
                            // backflow. With only one entry the load ends and entry 0 is reported
                            // as over.
                            if(getHeadData != null && getHeadData.getSdk().size() > 1 && getHeadData.getSdk().get(1) != null){
                                reportHelper.errorAd(NOT_OVER, "2", "0", Constant.getAppId(getHeadData.getSdk().get(0)), Constant.getPosId(getHeadData.getSdk().get(0)));
                                checkConfigHandler(getHeadData.getSdk().get(1),false,4);
                            }else{
                                wmNativeListener.onNativeFail("暂无广告");
                                reportHelper.errorAd(IS_OVER, "1", "0", Constant.getAppId(getHeadData.getSdk().get(0)), Constant.getPosId(getHeadData.getSdk().get(0)));
                            }
                        }else if(way == 4){
                            // way 4 is always a last attempt, so it reports over (when head data
                            // exists) and fails the load.
                            if(isApiBackflow){
                                if (getHeadData != null) reportHelper.errorAd(IS_OVER, "1", "0", Constant.getAppId(getHeadData.getSdk().get(0)), Constant.getPosId(getHeadData.getSdk().get(0)));
                            }else{
                                reportHelper.errorAd(IS_OVER, "2", "1", Constant.getAppId(getHeadData.getSdk().get(1)), Constant.getPosId(getHeadData.getSdk().get(1)));
                            }
                            wmNativeListener.onNativeFail("暂无广告");
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            // An exception from reflection, the key lookup or the processor call reports entry 0
            // as over when head data exists, then fails with the config message.
            if (getHeadData != null) reportHelper.errorAd(IS_OVER, "1", "0", Constant.getAppId(getHeadData.getSdk().get(0)), Constant.getPosId(getHeadData.getSdk().get(0)));
            wmNativeListener.onNativeFail("配置错误");
        }
    }

    private void showAd(String isOverReport, String showOverCount, String backFlowCount, String appId, String posId) {
        try {
            // Repeated showUpload calls therefore send a single report.
            if (isShowAd) {
                return;
            }
            isShowAd = true;
            LogUtils.d(TAG, "showAd: ");
            // Head request latency is passed twice; e.g. a request started at 1000 ms and answered
            // at 1250 ms passes 250 for both.
            urlParams = GetParams.getParams(adslotId, "1", appId, posId, (reponseTime - startRequestTime), (reponseTime - startRequestTime), requestId,isOverReport,showOverCount,backFlowCount);
            // The show report follows only when the request report succeeds with stats 0; errors
            // and other stats end the chain without a callback.
            OkHttpUtils.get()
                    .url(ConstantHttp.getRequestReport + urlParams)
                    .build()
                    .execute(new GenericsCallback<RequestReportBean>() {
                        @Override
                        public void onError(Call call, Exception e, int id) {

                        }

                        @Override
                        public void onResponse(RequestReportBean response, int id) {
                            if (response != null && response.getStats() == 0) {
                                OkHttpUtils.get()
                                        .url(ConstantHttp.getShowReport + requestId)
                                        .build()
                                        .execute(new StringCallback() {
                                            @Override
                                            public void onError(Call call, Exception e, int id) {

                                            }

                                            @Override
                                            public void onResponse(String response, int id) {
                                            }
                                        });
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
