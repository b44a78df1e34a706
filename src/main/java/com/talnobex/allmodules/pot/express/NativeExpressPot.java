/*
 * Loads one native express (template) ad into the caller's ViewGroup and reports the outcome only
 * through the WmTemplateAdListener. The constructor posts a head request, and the parsed reply's
 * way chooses among three paths: the self-hosted API through WmApiProcesser, a third-party SDK, or
 * a filter path chosen by priority. For the SDK path, checkConfigHandler gets the platform config
 * from an hourly SharedPreferences cache or the server, and chooseSdk then loads an
 * AbstractWMExpressSDKProcessor by reflection. SDK failures fall back to the second SDK entry or
 * to the API, and a failed head request falls back to the last SDK entry kept in
 * SharedPreferences. getHeadData, reportHelper and requestId are set by the head response and
 * shared by every later step; onDestroy and the video methods act only on wmApiProcesser.
 */
package com.talnobex.allmodules.pot.express;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.talnobex.allmodules.bean.ConfigBean;
import com.talnobex.allmodules.bean.GetHeadData;
import com.talnobex.allmodules.bean.HeadRequestBean;
import com.talnobex.allmodules.helper.LogUtils;
import com.talnobex.allmodules.helper.ReportHelper;
import com.talnobex.allmodules.okhttp.OkHttpUtils;
import com.talnobex.allmodules.okhttp.callback.StringCallback;
import com.talnobex.allmodules.pot.apireflush.WmApiProcesser;
import com.talnobex.allmodules.util.CommonFilter;
import com.talnobex.allmodules.util.Constant;
import com.talnobex.allmodules.util.ConstantHttp;
import com.talnobex.allmodules.util.SelfApiListener;
import com.talnobex.allmodules.util.SharedPreferencesHelper;
import com.talnobex.common.AbstractWMExpressSDKProcessor;
import com.talnobex.common.WmExpressAdListener;

import java.lang.reflect.Constructor;
import java.util.List;

import okhttp3.Call;

public class NativeExpressPot {
    /**
     * Besides logging, TAG is the SharedPreferences file name that cache() reads, and it is passed
     * to CommonFilter.keepPosId together with the key names below.
     */
    private String TAG="WMNativeExpressPot";
    private WmTemplateAdListener listener;

    private ViewGroup viewGroup;
    private Activity activity;
    private String mAppToken;
    private String mAppSign;
    private String adslotId;
    /**
     * Null until a head response is parsed, so it stays null on the cache() fallback path;
     * callbacks that report must check it or risk a NullPointerException.
     */
    private GetHeadData getHeadData;
    private String requestId;
    /**
     * Non-null only after chooseSdk has instantiated a platform class; it is reset at the start of
     * every chooseSdk call.
     */
    private AbstractWMExpressSDKProcessor processor=null;
    /**
     * Replaced each time an API request starts, so only the most recent API view is reached by
     * onDestroy and the video controls.
     */
    private WmApiProcesser wmApiProcesser;
    private long startRequestTime;
    private long reponseTime;
    /**
     * Built only in the head-response handler, together with getHeadData, so it is null exactly
     * when getHeadData is null.
     */
    private ReportHelper reportHelper;

    /**
     * Key names for the last used SDK entry, which cache() rebuilds when the head request fails.
     */
    private String SPAPP = "APPID";
    private String SPPOS = "POSID";
    private String PLATFORM = "PLATFORM";
    /**
     * Report flag: IS_OVER marks a final outcome, and NOT_OVER marks a failure after which another
     * source will still be tried.
     */
    private String IS_OVER = "1";
    private String NOT_OVER = "0";

    /**
     * All work starts here; the caller gets nothing back except callbacks on the listener.
     */
    public NativeExpressPot(Activity activity, String appToken, String appSign, String posId, ViewGroup viewGroup, WmTemplateAdListener listener){
        initWmAdListener(activity,appToken,appSign,posId,viewGroup,listener);
    }

    private void initWmAdListener(Activity activity, String appToken, String appSign, String posId, ViewGroup viewGroup, WmTemplateAdListener listener){
        try {
            // Every argument is required. If any is null, the request is dropped and onNoAD fires,
            // but only when the listener itself is non-null.
            if (activity!=null&&viewGroup!=null&&appToken!=null&&appSign!=null&&posId!=null&&listener!=null){
                this.activity=activity;
                this.adslotId=posId;
                mAppToken = appToken;
                mAppSign = appSign;
                this.viewGroup=viewGroup;
                this.listener=listener;
                // Clears the container first, so a reused ViewGroup shows no earlier ad.
                CommonFilter.removeViewNoKD( this.viewGroup);
                HeadRequestBean headBean = Constant.getHeadBean(activity, appToken, appSign, posId);
                Constant.errorLoad(activity,mAppToken);
                // Constant.appId is static, so the newest instance's token overwrites it for all
                // other users.
                Constant.appId=appToken;
                // The user agent is read from a throwaway WebView only when the cached value is
                // still empty. A WebView has to be created on the UI thread, so this branch needs
                // the constructor to run there.
                if (TextUtils.isEmpty(Constant.ua)){
                    // 如果之前没有获取到，尝试最后再获取一次
                    WebView webview = new WebView(activity);
                    Constant.ua = webview.getSettings().getUserAgentString();
                    webview.destroy();
                }
                // Paired with reponseTime and handed to ReportHelper for timing reports.
                startRequestTime= System.currentTimeMillis();
                LogUtils.d(TAG,"splashad  sdk.api  "+new Gson().toJson(headBean)+"   "+posId);
                // Posts the head bean as JSON to Constant.baseApi plus the sdk-or-api path, with a
                // 6000 ms connection timeout.
                OkHttpUtils
                        .postString()
                        .addHeader("Content-type", "application/json")
                        .url(Constant.baseApi+Constant.getSdkOrApi)
                        .content(new Gson().toJson(headBean))
                        .build().connTimeOut(6000)
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                Log.d(TAG,"onError"+id+"  "+e.getMessage());
                                // A network failure does not end the request; cache() tries the
                                // SDK entry stored by an earlier successful load.
                                cache(e.toString());
                            }
                            
                            @Override
                            public void onResponse(String response, int id) {
                                LogUtils.d(TAG,"onResponse     "+response);
                                reponseTime= System.currentTimeMillis();
                                try {
                                    getHeadData = new Gson().fromJson(response, GetHeadData.class);
                                    if (!TextUtils.isEmpty(getHeadData.getRealmName())) {
                                        // A non-empty realm name replaces the static base URL,
                                        // which changes the host for every later head request in
                                        // the process.
                                        Constant.baseApi = getHeadData.getRealmName();
                                    }
                                    reportHelper=new ReportHelper(getHeadData,posId,startRequestTime,reponseTime);
                                    // CommonFilter.isEmpty returns a non-empty reason string when
                                    // the reply cannot be used, and that string becomes the onNoAD
                                    // message.
                                    String empty = CommonFilter.isEmpty(getHeadData);
                                    // requestId is stored before the emptiness check, so it is set
                                    // even when the request ends there.
                                    requestId=getHeadData.getRequestId();
                                    if (!TextUtils.isEmpty(empty)) {
                                        listener.onNoAD(empty);
                                        return;
                                    }
                                    handlerApiOrSdk(appToken,appSign);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    if (e != null)
                                        Constant.exReport(e.toString());
                                    // Any exception while parsing or dispatching, including a null
                                    // result from Gson, ends the request with a parse-error
                                    // message.
                                    listener.onNoAD("数据解析错误");
                                }
                            }
                        });
            }else {
                Log.d(TAG,"有必须参数为空");
                if (listener!=null)
                    listener.onNoAD("有必须参数为空");
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    
    /**
     * Dispatches on the server's way: 1 goes to the API, 3 to the filter path, and every other
     * value to the first SDK entry.
     */
    private void handlerApiOrSdk(String appToken, String appSign) {
        try {
            int way = getHeadData.getWay();
            List<GetHeadData.SdkBean> sdk = getHeadData.getSdk();
            LogUtils.d(TAG,"handlerApiOrSdk    "+way);
            switch (way) {
                case 1:  //api
                    // The API takes token and sign joined by a comma, for example "tok,sig".
                    String sbToken = appToken + "," + appSign;
                    wmApiProcesser = new WmApiProcesser(activity);
                    wmApiProcesser.nativeExpressApi(viewGroup, sbToken, adslotId, requestId,new SelfApiListener() {
                        @Override
                        public void nextAd() {
                            // On this path the API is the only source, so an API miss ends the
                            // request.
                            listener.onNoAD("暂无广告");
                        }
                    }, listener, true,"0","0");
                    break;
                case 2: //wm_sdk
                case 4: //wm_sdk
                // The default label sits before case 3, but Java still matches 3 exactly; only
                // unmatched values such as 0 or 5 take this SDK branch.
                default:
                    if (sdk == null || sdk.size() == 0) {
                        listener.onNoAD("服务器配置异常");
                        return;
                    }
                   // The first entry is always started with way 2, even when the server sent 4, so
                   // a failure can still move on to the second entry.
                   checkConfigHandler(getHeadData.getSdk().get(0), false,2);
                    break;
                case 3: //filter
                    if (sdk == null || sdk.size() == 0) {
                        listener.onNoAD("服务器配置出错");
                        return;
                    }
                   // Argument order makes filtPrecesser's appId parameter receive the token and
                   // its appToken parameter receive the sign.
                   filtPrecesser(getHeadData, appToken, appSign, adslotId, requestId);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 请求三方实现类
    private void chooseSdk(GetHeadData.SdkBean item, final boolean isApiBackflow, final int way, String configStr){
        // Parsed head data needs an SDK entry for the reports below. The cache() path, where no
        // head response was ever parsed, is served without reports.
        if (getHeadData != null && (getHeadData.getSdk() == null || getHeadData.getSdk().size() == 0)) {
            listener.onNoAD("暂无广告");
            return;
        }
        // Clearing the field stops a processor from an earlier attempt from being reused when this
        // lookup finds no platform.
        processor = null;
        try {
            // platformInfo maps a platform id to a name. If the id is missing, switching on the
            // null String throws a NullPointerException, and the catch reports "配置错误".
            ConfigBean configBean = new Gson().fromJson(configStr, ConfigBean.class);
            LogUtils.d(TAG,"chooseSdk    "+configBean.getPlatformInfo().get(item.getPlatform().getId()));
            switch (configBean.getPlatformInfo().get(item.getPlatform().getId())) {
                case "guangdiantong": // 广点通
                    // The platform class is loaded by name and built with the Activity, so a class
                    // missing at runtime also ends up in the catch below.
                    Constructor tengxunConstructor = Class.forName("com.talnobex.gdt.TengxunWMExpressSDKProcesser")
                            .getConstructor(Activity.class);
                    processor = (AbstractWMExpressSDKProcessor) tengxunConstructor.newInstance(activity);
                    break;
                case "inmobi"://Inmobi广告平台
                    Constructor inmobiConstructor = Class.forName("com.talnobex.inmobi.InmobiWMExpressSDKProcesser")
                            .getConstructor(Activity.class);
                    processor = (AbstractWMExpressSDKProcessor) inmobiConstructor.newInstance(activity);
                    break;
                case "360"://360广告平台
                    Constructor torchConstructor = Class.forName("com.talnobex.torch.TorchWMExpressSDKProcesser")
                            .getConstructor(Activity.class);
                    processor = (AbstractWMExpressSDKProcessor) torchConstructor.newInstance(activity);
                    break;
                case "xunfei"://讯飞广告平台
                    Constructor xunfeiConstructor = Class.forName("com.talnobex.xunfei.XunfeiWMExpressSDKProcesser")
                            .getConstructor(Activity.class);
                    processor = (AbstractWMExpressSDKProcessor) xunfeiConstructor.newInstance(activity);
                    break;
                default:
                    // Only the filter flow (way 3) falls back to the API for an unknown platform.
                    // Other ways report no ad.
                    if (getHeadData.getWay() == 3) {
                        LogUtils.d(TAG,"找不到符合类型的广告,留向api");
                        StringBuilder sb = new StringBuilder();
                        sb.append(mAppToken).append(",").append(mAppSign);
                        wmApiProcesser = new WmApiProcesser(activity);
                        wmApiProcesser.nativeExpressApi(viewGroup, sb.toString(), adslotId, requestId,new SelfApiListener() {
                            @Override
                            public void nextAd() {
                                listener.onNoAD("暂无广告");
                            }
                        }, listener, false,"0","0");
                    } else {
                        listener.onNoAD("暂无广告");
                    }
                    break;
            }
            // Stores this entry under the SPAPP, SPPOS and PLATFORM keys, which cache() needs to
            // rebuild it after a later head-request failure.
            CommonFilter.keepPosId(activity.getApplicationContext(), item, TAG, SPAPP, SPPOS, PLATFORM);
        } catch (Exception e) {
            e.printStackTrace();
            listener.onNoAD("配置错误");
            return;
        }
        // A null processor means the default branch has already handled the result, so nothing
        // further is done here.
        if (processor != null) {
            String id="";
            // Platform 162 takes its app id from the third-party config list instead of from the
            // SDK entry.
            if (item.getPlatform().getId() == 162){
                id = getHeadData.filterThirdCountfigAppId(getHeadData.getSdkThirdConfig(), item.getPlatform().getId());
            }else{
                id = Constant.getAppId(item);
            }
            processor.nativeExpressAd(viewGroup, id, Constant.getPosId(item), new WmExpressAdListener() {
                @Override
                public void onNoAD(String error) {
                   LogUtils.d(TAG,"onNoAD "+error);
                    // Way 3 is the filter path with the SDK tried first. Its failure is reported
                    // as not final, and the ad is retried through the API.
                    if (way == 3) {
                        reportHelper.errorAd(NOT_OVER,"1","0", Constant.getAppId(getHeadData.getSdk().get(0)), Constant.getPosId(getHeadData.getSdk().get(0)));
                        LogUtils.d(TAG,"chooseSdk    onWmAdfailed  sdk backflow api");
                        StringBuilder sb = new StringBuilder();
                        sb.append(mAppToken).append(",").append(mAppSign);
                        wmApiProcesser = new WmApiProcesser(activity);
                        wmApiProcesser.nativeExpressApi(viewGroup, sb.toString(), adslotId, requestId,new SelfApiListener() {
                            @Override
                            public void nextAd() {
                                listener.onNoAD("暂无广告");
                            }
                        }, listener, true,"0","0");
                    } else if (way == 2) {
                        LogUtils.d(TAG,"chooseSdk    onWmAdfailed  sdk backflow sdk");
                        // Example with SDK list [A, B]: A fails, NOT_OVER with "2","0" is reported
                        // for A, and B is started as way 4 with isApiBackflow false; if B also
                        // fails, the way 4 branch reports IS_OVER for entry 1.
                        if (getHeadData!=null&&getHeadData.getSdk().size()>1&&getHeadData.getSdk().get(1) != null) {
                            reportHelper.errorAd(NOT_OVER,"2","0", Constant.getAppId(getHeadData.getSdk().get(0)), Constant.getPosId(getHeadData.getSdk().get(0)));
                            checkConfigHandler(getHeadData.getSdk().get(1), false,4);
                        } else {
                            listener.onNoAD(error);
                            // Only one entry exists, so A's failure is final and its error text
                            // goes to the caller unchanged.
                            reportHelper.errorAd(IS_OVER,"1","0", Constant.getAppId(getHeadData.getSdk().get(0)), Constant.getPosId(getHeadData.getSdk().get(0)));
                        }
                    } else if (way == 4) {
                        // isApiBackflow true means this entry came after an API miss or from
                        // cache(), so entry 0 is reported; the getHeadData check covers cache(),
                        // where nothing was parsed.
                        if (isApiBackflow) {
                            if (getHeadData != null) reportHelper.errorAd(IS_OVER,"1","0", Constant.getAppId(getHeadData.getSdk().get(0)), Constant.getPosId(getHeadData.getSdk().get(0)));
                        } else {
                            // False means this is the second SDK entry after the first one failed,
                            // so the report names entry 1.
                            reportHelper.errorAd(IS_OVER,"2","1", Constant.getAppId(getHeadData.getSdk().get(1)), Constant.getPosId(getHeadData.getSdk().get(1)));
                        }
                        listener.onNoAD(error);
                    }
                }

                @Override
                public void onADExposure() {
                    // Exposure reports name the same entry that the failure reports would name for
                    // this way.
                    if (way == 4) {
                        if (isApiBackflow) {
                            if (getHeadData != null) reportHelper.showAd(IS_OVER,"1","0", Constant.getAppId(getHeadData.getSdk().get(0)), Constant.getPosId(getHeadData.getSdk().get(0)));
                        } else {
                            reportHelper.showAd(IS_OVER,"2","1", Constant.getAppId(getHeadData.getSdk().get(1)), Constant.getPosId(getHeadData.getSdk().get(1)));
                        }
                    }else{
                        reportHelper.showAd(IS_OVER,"1","0", Constant.getAppId(getHeadData.getSdk().get(0)), Constant.getPosId(getHeadData.getSdk().get(0)));
                    }
                    listener.onADExposure();
                }

                @Override
                public void onAdNext() {

                }

                @Override
                public void onADClicked() {
                    listener.onADClicked();
                    // Click reporting is skipped on the cache() path, where reportHelper was never
                    // built.
                    if (getHeadData != null) reportHelper.ClickAd(requestId);
                }

                @Override
                public void onADClosed() {
                    listener.onADClosed();
                }

                @Override
                public void onADIsVideo(boolean isVideo) {
                    listener.onADIsVideo(isVideo);
                }
            });
        }
    }



    /**
     * The config is refetched once at least a full hour has passed since the stored time. Integer
     * division makes 59 minutes give 0, so the cache is used, while 60 minutes gives 1 and
     * triggers a fetch; the default of 0 always forces a fetch.
     */
    public void checkConfigHandler(final GetHeadData.SdkBean item, final boolean isApiBackflow, final int way ){
        long getSystemTime = System.currentTimeMillis();

        //判断当前时间与存储好的时间做比较
        if ((getSystemTime - SharedPreferencesHelper.getInstance(activity).getPreferencesLong("wm_systemTime", 0)) / (1000 * 60 * 60) >= 1) {
            getConfigInfo(item, isApiBackflow,way,getSystemTime);
        } else {
            try {
                String wmConfig = SharedPreferencesHelper.getInstance(activity).getPreferencesString("wm_config");
                if (!TextUtils.isEmpty(wmConfig)) {
                    ConfigBean configBean = new Gson().fromJson(wmConfig, ConfigBean.class);
                    // A cached config that parses but lacks platformInfo or configInfo returns
                    // here without calling the listener.
                    if (configBean == null || configBean.getPlatformInfo() == null || TextUtils.isEmpty(configBean.getConfigInfo())) {
                        return;
                    }
                    chooseSdk(item, isApiBackflow, way,wmConfig);
                } else {
                    // An empty cache inside the hour still goes to the network.
                    getConfigInfo(item, isApiBackflow, way, getSystemTime);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    private void getConfigInfo(final GetHeadData.SdkBean item, final boolean isApiBackflow, final int way, final long getSystemTime) {
        // The timestamp is saved before the request, so a failed fetch still starts a new hour
        // window; calls inside that window fetch again only while wm_config is empty.
        SharedPreferencesHelper.getInstance(activity).savePreferencesLong("wm_systemTime", getSystemTime);
        // The token is added as a query parameter to the config endpoint.
        String url = ConstantHttp.getConfig + "token=" + mAppToken;
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                listener.onNoAD("暂无广告");
                LogUtils.d(TAG,"checkConfigHandler  onError  "+e+"  "+id);
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    if (TextUtils.isEmpty(response)) {
                        listener.onNoAD("暂无广告");
                        return;
                    }
                    LogUtils.d(TAG,"checkConfigHandler  response  "+response+"  "+id);
                    // The response is stored only after it is validated, so an unusable body is
                    // never what later calls inside the hour will read.
                    ConfigBean configBean = new Gson().fromJson(response, ConfigBean.class);
                    if (configBean == null || configBean.getPlatformInfo() == null || TextUtils.isEmpty(configBean.getConfigInfo())) {
                        listener.onNoAD("暂无广告");
                        return;
                    }
                    SharedPreferencesHelper.getInstance(activity).savePreferencesString("wm_config", response);
                    chooseSdk(item, isApiBackflow, way,response);
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onNoAD("暂无广告");
                }
            }
        });
    }

    /**
     * Rebuilds an SdkBean from the keys that keepPosId stored, then runs it as a final way 4
     * attempt with isApiBackflow true.
     */
    private void cache(String error) {
        try {
            SharedPreferences sp = this.activity.getApplicationContext().getSharedPreferences(TAG, 0);
            String appId = sp.getString(SPAPP, "");
            String posId = sp.getString(SPPOS, "");
            int platform = sp.getInt(PLATFORM, 0);
            // A missing app id, a missing slot id or platform 0 means no earlier load was stored,
            // so the original network error is passed on with a "failed:" prefix.
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(posId) || platform == 0) {
                if (listener!=null){
                    listener.onNoAD("failed:" + error);
                }
                return;
            }
            GetHeadData.SdkBean item = new GetHeadData.SdkBean();
            GetHeadData.SdkBean.AppBean app = new GetHeadData.SdkBean.AppBean();
            app.setAppId(appId);
            GetHeadData.SdkBean.AdslotBean adslotBean = new GetHeadData.SdkBean.AdslotBean();
            adslotBean.setAdslotId(posId);
            GetHeadData.SdkBean.PlatformBean platformBean = new GetHeadData.SdkBean.PlatformBean();
            platformBean.setId(platform);
            item.setApp(app);
            item.setAdslot(adslotBean);
            item.setPlatform(platformBean);
            checkConfigHandler(item, true,4);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // 过滤
    private void filtPrecesser(GetHeadData getHeadData, String appId, String appToken, String posId, final String requestId){
        try {
            LogUtils.d(TAG,"filtPrecesser"+new Gson().toJson(getHeadData)+"   "+getHeadData.getPriority()+"    "+appId+"   "+appToken);
            // Priority 1 tries the API first; otherwise the first SDK entry is tried with way 3,
            // which falls back to the API on failure.
            if (getHeadData.getPriority() == 1) {
                //api
                String sbToken = appId + "," + appToken;
                wmApiProcesser = new WmApiProcesser(activity);
                wmApiProcesser.nativeExpressApi(viewGroup, sbToken, adslotId, requestId, new SelfApiListener() {
                    @Override
                    public void nextAd() {
                        LogUtils.d(TAG,"nextAd  Api无广告，backflow sdk");
                        // After an API miss, the first SDK entry is tried as the final attempt,
                        // reported as way 4 with isApiBackflow true.
                        getNextAd(true, 4);
                    }
                }, listener, false, "0", "0");
            } else {
                LogUtils.d(TAG,"nextAd  getHeadData.getSdk()"+getHeadData.getSdk());
                if (getHeadData.getSdk() == null || getHeadData.getSdk().size() == 0) {
                    listener.onNoAD("服务器配置出错");
                    return;
                }
                checkConfigHandler(getHeadData.getSdk().get(0), false, 3);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs the first SDK entry and passes on the caller's way and backflow flag; it needs
     * getHeadData to be already parsed.
     */
    private void getNextAd(boolean isApiBackflow, int way){
        if (getHeadData.getSdk() == null || getHeadData.getSdk().size() == 0) {
            listener.onNoAD("服务器配置出错");
            return;
        }
        checkConfigHandler(getHeadData.getSdk().get(0), isApiBackflow, way);
    }

    /**
     * Only the API-path view gets a teardown call; the reflection-loaded processor receives none.
     */
    public void onDestroy() {
        if (this.processor != null) {

        }
        if (this.wmApiProcesser!=null)
            this.wmApiProcesser.onDestroyNativeView();
    }

    /**
     * Video control reaches only an API-path ad; when the ad came from an SDK processor, this and
     * the two methods below do nothing.
     */
    public void startVideo() {
        if (this.wmApiProcesser != null) {
            this.wmApiProcesser.onStartVideoNativeView();
        }
    }

    public void stopVideo() {
        if (this.wmApiProcesser != null) {
            this.wmApiProcesser.onSopVideoNativeView();
        }
    }

    public void setVideoMute(boolean mute) {
        if (this.wmApiProcesser != null) {
            this.wmApiProcesser.onSetVideoMuteNativeView(mute);
        }
    }

}
