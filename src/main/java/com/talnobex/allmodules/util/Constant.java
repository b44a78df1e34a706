package com.talnobex.allmodules.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.talnobex.appsdkdex.WmAdActivity;
import com.talnobex.appsdkdex.utils.WmAppEnvironment;
import com.jalvebex.miroro.utils.CrashHandler;
import com.talnobex.allmodules.bean.ConfigAdminBean;
import com.talnobex.allmodules.bean.ConfigBean;
import com.talnobex.allmodules.bean.DbInfoBean;
import com.talnobex.allmodules.bean.DownloadBean;
import com.talnobex.allmodules.bean.GetHeadData;
import com.talnobex.allmodules.bean.HeadRequestBean;
import com.talnobex.allmodules.bean.RequestBean;
import com.talnobex.allmodules.bean.RequestReportBean;
import com.talnobex.allmodules.bean.WmConfigBean;
import com.talnobex.allmodules.helper.LogUtils;
import com.talnobex.allmodules.okhttp.OkHttpUtils;
import com.talnobex.allmodules.okhttp.callback.GenericsCallback;
import com.talnobex.allmodules.okhttp.callback.StringCallback;

import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;

public class Constant {
    public final static String VERSION_2 = "4.3.2";
    public final static String GOOGLE = "google_AdMob";
    public final static String BAIDU = "baidu";
    public final static String CSJ = "chuanshanjia";
    public final static String ONEWAY = "oneway";
    public final static String XUNFEI = "xunfei";
    public final static String INMOBI = "inmobi";
    public final static String TENXGUN = "guangdiantong";
    public final static String TORCH = "360";
    public static String baseApi = System.getProperty("miroro.ad.base", "https://api.adserver.example/");
    public static String appId = "";
    public static String NetworkAddress = "http://pv.sohu.com/cityjson?ie=utf-8";
    public static int requestWay = 3;
    public static String getAdTwo = "s/ads/";
    public static String getSdkOrApi = "sdk.api";
    private static int errorLoad = 1;
    public static RequestBean requestBean = null;
    public static String ua = "";
    public static int bannerHeight = 0;
    public static boolean showLog = false;


    public static HeadRequestBean getHeadBean(Activity activity, String apptoken, String sign,
                                              String adslot_id) {
        HeadRequestBean headRequestBean = new HeadRequestBean();
        headRequestBean.setSign(sign);
        headRequestBean.setApptoken(apptoken);
        HeadRequestBean.DataBean dataBean = new HeadRequestBean.DataBean();

        HeadRequestBean.DataBean.AdslotBean adslotBean = new HeadRequestBean.DataBean.AdslotBean();
        adslotBean.setAdslot_id(adslot_id);

        dataBean.setAdslot(adslotBean); //adslot
        try {
            LocationUtils lu = new LocationUtils();

            HeadRequestBean.DataBean.Device device = new HeadRequestBean.DataBean.Device();
            dataBean.setDevice(device);
            device.setOs("1");
            device.setBrand(Build.BRAND);
            device.setModel(Build.MODEL);
            device.setOs_version(String.valueOf(Build.VERSION.SDK_INT));
            device.setResolution(WmUtils.getResolution(activity, true));
            device.setDensity(WmUtils.getDensity(activity));//--getDensity
            device.setDpi(String.valueOf(activity.getResources().getDisplayMetrics().densityDpi));//--dpi
            device.setXdpi(String.valueOf(activity.getResources().getDisplayMetrics().xdpi));//--getXdpi
            device.setYdpi(String.valueOf(activity.getResources().getDisplayMetrics().ydpi));//--getYdpi
            device.setOrientation(String.valueOf(WmUtils.getOrientation(activity)));//--Orientation
            device.setNet(WmUtils.fillNetworkInfo(activity));//--Net
            device.setMcc(WmUtils.fillMcc(activity));
            device.setMnc(WmUtils.fillMnc(activity));
            device.setImei(WmUtils.getIMEI(activity));
            device.setMac(WmUtils.fillMacAddress(activity));
            device.setAndroidId(WmUtils.fillAndroidId(activity));
            device.setCarrier(WmUtils.getOperator(activity));
            device.setLanguage(Locale.getDefault().getLanguage());//--Language
            device.setDeviceType(WmUtils.getDeveicType(activity));//--getDeviceType

            device.setLatitude(lu.getLngAndLat(activity));
            device.setLongitude(lu.getLongitude(activity));//--Longitude
            device.setTimezone(WmUtils.getTimeZone());//--TimeZone
            device.setPackageName(activity.getPackageName());//--PackageName
            device.setAppName("" + WmUtils.getAppName(activity));//----AppName
            device.setWifi(WmUtils.getIpAndMacAddress());//--Wifi
            device.setCellular(WmUtils.getCellularId(activity));//--Cellular
        } catch (Exception e) {
        }

        headRequestBean.setData(dataBean);
        return headRequestBean;
    }


    public static String getPosId(GetHeadData.SdkBean sdk_info) {
        String pos_id = "";
        if (sdk_info != null) {
            GetHeadData.SdkBean.AdslotBean adslot = sdk_info.getAdslot();
            if (adslot != null) {
                pos_id = adslot.getAdslotId();
                if (!TextUtils.isEmpty(pos_id)) {
                    return pos_id;
                }
            }
        }
        return "";
    }

    public static String getAppId(GetHeadData.SdkBean sdk_info) {
        String app_id = "";
        if (sdk_info != null) {
            GetHeadData.SdkBean.AppBean app = sdk_info.getApp();
            if (app != null) {
                app_id = app.getAppId();
                if (!TextUtils.isEmpty(app_id)) {
                    return app_id;
                }
            }
        }
        return "";
    }

    public static void exReport(String exInfo) {
        if (TextUtils.isEmpty(exInfo)) {
            return;
        }
        try {
            String encode = URLEncoder.encode(exInfo, "utf-8");
            OkHttpUtils.get()
                    .url(ConstantHttp.errorReport + encode)
                    .build()
                    .execute(new GenericsCallback<RequestReportBean>() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                        }

                        @Override
                        public void onResponse(RequestReportBean response, int id) {

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void errorLoad(final Activity activity, String appId) {
        CrashHandler.getInstance().init(activity);

        if (errorLoad == 1) {
            try {
                checkConfigInfo();
                checkDarkBrush(activity, appId);
            } catch (Exception e) {

            }
            try {
                ErrorParams error = ErrorRequest.getError(activity);
                Gson gson = new Gson();
                String s = gson.toJson(error);
                byte[] encode = Base64.encode(s.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
                String s1 = new String(encode, "utf-8");
                String s2 = gson.toJson(s1);
                OkHttpUtils.postString()
                        .addHeader("Content-type", "application/json")
                        .url(ConstantHttp.errorInfo)
                        .content(s2)
                        .build()
                        .connTimeOut(5000)
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {

                            }

                            @Override
                            public void onResponse(String response, int id) {

                            }
                        });
                errorLoad = 2;
            } catch (Exception e) {
                if (e != null) {
                    exReport(e.toString());

                }
            }
        }
    }


    private static void checkDarkBrush(final Activity activity, String apptoken) {
        OkHttpUtils
                .get()
                .url(ConstantHttp.getConfig + "token=" + apptoken)
                .build()
                .execute(new com.talnobex.allmodules.okhttp.callback.StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (!TextUtils.isEmpty(response)) {
                            try {
                                Gson gson = new Gson();
                                ConfigBean configBean = gson.fromJson(response, ConfigBean.class);
                                LogUtils.d("Config---", "configBean: --" + configBean.getConfigInfo());
                                if (configBean != null) {
                                    if (configBean.getPlatformInfo() != null) {
                                        if (!TextUtils.isEmpty(configBean.getConfigInfo())) {
                                            filterDbCountFig(activity, configBean);
                                        }
                                    }

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    private static void filterDbCountFig(final Activity activity, ConfigBean configBean) {
        try {
            String configInfo = configBean.getDbInfo();
            if (!TextUtils.isEmpty(configInfo)) {

                byte[] decode = Base64.decode(configInfo, Base64.URL_SAFE | Base64.NO_WRAP);
                String s = new String(decode, "UTF-8");
                StringBuilder stringBuilder = new StringBuilder(s);
                int length = stringBuilder.length();
                // remove the character at every position that is a multiple of 11, from the end
                while (length >= 0) {
                    if (length % 11 == 0) {
                        stringBuilder.deleteCharAt(length);
                        length -= 11;
                        continue;
                    }
                    length--;
                }
                String s1 = stringBuilder.toString();
                byte[] decode1 = Base64.decode(s1, Base64.DEFAULT);
                String s2 = new String(decode1, "utf-8");
                DbInfoBean dbInfoBean = new Gson().fromJson(s2, DbInfoBean.class);
                String fAdminConfig = dbInfoBean.getfAdminConfig();
                LogUtils.d("Config---", "fAdminConfig: --AA" + new Gson().toJson(configInfo));
                if (!TextUtils.isEmpty(fAdminConfig)) {
                    ConfigAdminBean configAdminBean = new Gson().fromJson(fAdminConfig, ConfigAdminBean.class);

                    LogUtils.d("Config---", "fAdminConfig: --- " + configAdminBean.getBiyi() + "   ---"+configAdminBean.getChangsi());
                    if ("1".equals(configAdminBean.getChangsi())) {
                        LogUtils.d("Config---", "configAdminBean: --- changsi");
                    }
                    if ("1".equals(configAdminBean.getBiyi())) {

                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void checkConfigInfo() {
        if (WmAppEnvironment.checkAndMakeDir(WmAppEnvironment.getDownloadAppTotalSizeFile())) {
            String configInfo = WmAppEnvironment.ReadTxtFromSDCard();
            if (!TextUtils.isEmpty(configInfo)) {
                Gson gson = new Gson();
                showLog = gson.fromJson(configInfo, WmConfigBean.class).isLogType();
            }
        }
    }

    public static void clickEvent(final String deepLink, String clickTrack, final Context context, int button_type, float down_x, float down_y, float up_x, float up_y, final List<String> downloadUrls, final List<String> downloadedUrls) {

        String x1 = String.valueOf(down_x);
        String y1 = String.valueOf(down_y);
        String x2 = String.valueOf(up_x);
        String y2 = String.valueOf(up_y);
        LogUtils.d("WmNative", "url---   " + clickTrack);
        final String url = clickTrack
                .replaceAll("(?i)__down_x__", x1)
                .replaceAll("(?i)__down_y__", y1)
                .replaceAll("(?i)__up_x__", x2)
                .replaceAll("(?i)__up_y__", y2);
        LogUtils.d("WmNative", "安装完成上报" + button_type + "   " + downloadedUrls);
        //判断url是跳转地址，还是下载地址调用不同方式进行 button_type
        LogUtils.d("WmNative", "newUrl---   " + url);
        switch (button_type) {
            case 1:
                LogUtils.d("WmNative", "安装完成上报  deepLink" + deepLink + "   " + url);
                // 判断deepLink 是否为空，如果是空则打开跳转地址；如果不为空按照deeplink跳转，如果没有可处理的应用，则按url打开浏览器或下载apk。
                if (TextUtils.isEmpty(deepLink)) {
                    //跳转去webview h5
                    skipWebview(context, url);
                } else {
                    //判断deeplink 是否有应用可以处理
                    final PackageManager pName = context.getPackageManager();
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(deepLink));
                    List<ResolveInfo> resolveInfos = pName.queryIntentActivities(intent, 0);
                    if (resolveInfos == null || resolveInfos.size() <= 0) {
                        int s = url.length();
                        String substring = url.substring(s - 4, s);
                        String apk = ".apk";
                        if (!apk.equals(substring)) {
                            LogUtils.d("WmNative", "安装完成上报  deepLinkAAA" + url);
                            downloadByBrowser(context, url);
                        } else {
                            //下载url，安装apk
                            try {
                                new DownLoadUtil(context, 1, url, new DownLoadListener() {
                                    @Override
                                    public void startLoad() {
                                        LogUtils.d("WmNative", "安装完成上报  startLoad");
                                    }

                                    @Override
                                    public void failedLoad() {
                                        LogUtils.d("WmNative", "安装完成上报  failedLoad");
                                    }

                                    @Override
                                    public void successLoad() {
                                        LogUtils.d("WmNative", "安装完成上报  successLoad");
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }
                break;
            case 2:
            case 5:
                new DownLoadUtil(context, 1, url, new DownLoadListener() {
                    @Override
                    public void startLoad() {
                        if (downloadUrls != null && downloadUrls.size() > 0) {
                            for (int i = 0; i < downloadUrls.size(); i++) {
                                OkHttpUtils
                                        .get()
                                        .url(downloadUrls.get(i))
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
                    }

                    @Override
                    public void failedLoad() {

                    }

                    @Override
                    public void successLoad() {
                        if (downloadedUrls != null && downloadedUrls.size() > 0) {
                            LogUtils.d("WmNative", "安装完成上报2   " + downloadedUrls.size());
                            for (int i = 0; i < downloadedUrls.size(); i++) {
                                OkHttpUtils
                                        .get()
                                        .url(downloadedUrls.get(i))
                                        .build()
                                        .execute(new StringCallback() {
                                            @Override
                                            public void onError(Call call, Exception e, int id) {
                                                LogUtils.d("WmNative", "安装上报失败   " + e.toString() + "   " + id);

                                            }

                                            @Override
                                            public void onResponse(String response, int id) {
                                                LogUtils.d("WmNative", "安装完成上报3   " + response + "   " + id);

                                            }
                                        });
                            }
                        }
                    }
                });

                break;
            case 3:
                LogUtils.d("WmNative", "type--3--" + url);
                OkHttpUtils
                        .get()
                        .url(url)
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                LogUtils.d("WmNative", "type--3--" + e.toString());
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                DownloadBean downloadBean = null;
                                try {
                                    LogUtils.d("WmNative", "type--onResponse--" + response);
                                    Gson gson = new Gson();
                                    downloadBean = gson.fromJson(response, DownloadBean.class);
                                } catch (Exception ex) {
                                    if (ex != null) {
                                        exReport(ex.toString());
                                    }
                                }

                                if (downloadBean != null && downloadBean.getRet() == 0) {
                                    String dstlink = downloadBean.getData().getDstlink();
                                    LogUtils.d("WmNative", "__CLICKID__   " + downloadBean.getData().getClickid() + "  " + dstlink);
                                    LogUtils.d("WmNative", "downloadBean   " + new Gson().toJson(downloadBean));
                                    final String dstlink_url = dstlink.replaceAll("(?i)__CLICKID__", downloadBean.getData().getClickid());
                                    LogUtils.d("WmNative", "dstlink_url   " + dstlink_url);

                                    SharedPreferences sharedPreferences = context.getSharedPreferences("wm_brand_name", Activity.MODE_PRIVATE);
                                    SharedPreferences.Editor edit = sharedPreferences.edit();

                                    /*
                                     * 保存数据
                                     */
                                    edit.putString("clickid", downloadBean.getData().getClickid());
                                    edit.commit();

                                    final DownloadBean finalDownloadBean = downloadBean;
                                    new DownLoadUtil(context, 1, dstlink_url, new DownLoadListener() {
                                        @Override
                                        public void startLoad() {
                                            if (downloadUrls != null && downloadUrls.size() > 0) {
                                                LogUtils.d("WmNative", "安装上报A downloadedUrls  " + downloadedUrls.size());
                                                for (int i = 0; i < downloadUrls.size(); i++) {
                                                    OkHttpUtils
                                                            .get()
                                                            .url(downloadUrls.get(i))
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
                                        }

                                        @Override
                                        public void failedLoad() {

                                        }

                                        @Override
                                        public void successLoad() {
                                            if (downloadedUrls != null && downloadedUrls.size() > 0) {
                                                LogUtils.d("WmNative", "安装上报downloadedUrls  " + downloadedUrls.size());
                                                for (int i = 0; i < downloadedUrls.size(); i++) {
                                                    LogUtils.d("WmNative", "安装完成上报2   " + downloadedUrls.get(i));
                                                    String click_id = downloadedUrls.get(i).replaceAll("(?i)__CLICKID__", finalDownloadBean.getData().getClickid());
                                                    LogUtils.d("WmNative", "安装完成上报22222   " + click_id);
                                                    OkHttpUtils
                                                            .get()
                                                            .url(click_id)
                                                            .build()
                                                            .execute(new StringCallback() {
                                                                @Override
                                                                public void onError(Call call, Exception e, int id) {
                                                                    LogUtils.d("WmNative", "安装上报失败   " + e.toString() + "   " + id);

                                                                }

                                                                @Override
                                                                public void onResponse(String response, int id) {
                                                                    LogUtils.d("WmNative", "安装完成上报3   " + response + "   " + id);

                                                                }
                                                            });
                                                }
                                            }
                                        }
                                    });

                                }
                            }
                        });
                break;
        }
    }


    private static void skipWebview(Context context, String url) {
        Intent intent = new Intent();
        intent.putExtra("LOAD_URL", url);
        intent.setClass(context, WmAdActivity.class);
        context.startActivity(intent);
    }

    private static void downloadByBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        context.startActivity(intent);
    }

}
