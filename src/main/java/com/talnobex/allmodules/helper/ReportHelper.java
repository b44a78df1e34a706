/*
 * Sends ad-event reports as HTTP GET requests for one ad slot, using the header data and request
 * timing captured when the helper is built. Show and error reports encode the slot, a status flag,
 * bid prices, elapsed time, request id and SDK details into a parameter string appended to a
 * report URL. Click and show-notice reports append only the request id. A non-null response to
 * showAd triggers the follow-up show notice; the other handlers only log or ignore their results.
 */
package com.talnobex.allmodules.helper;

import android.text.TextUtils;

import com.talnobex.allmodules.bean.GetHeadData;
import com.talnobex.allmodules.bean.RequestReportBean;
import com.talnobex.allmodules.okhttp.OkHttpUtils;
import com.talnobex.allmodules.okhttp.callback.GenericsCallback;
import com.talnobex.allmodules.okhttp.callback.StringCallback;
import com.talnobex.allmodules.util.ConstantHttp;
import com.talnobex.allmodules.util.GetParams;

import okhttp3.Call;

public class ReportHelper {
    /**
     * Supplies the request id and SDK list; it is read by every report except ClickAd, which takes
     * its id as an argument.
     */
    private GetHeadData getHeadData;
    /**
     * The two timestamps are used only as their difference responseTime - startRequestTime; for
     * example, 1500 and 1200 give 300.
     */
    private long startRequestTime;
    private long responseTime;
    private String adsLotId;

    public ReportHelper(GetHeadData getHeadData, String adsLotId, long startRequestTime, long responseTime) {
        this.getHeadData = getHeadData;
        this.adsLotId = adsLotId;
        this.startRequestTime = startRequestTime;
        this.responseTime = responseTime;
    }

    /**
     * Sends nothing for a null or empty requestId; otherwise it appends the id to the click report
     * URL and logs both outcomes with the id attached.
     */
    public void ClickAd(final String requestId) {
        if (!TextUtils.isEmpty(requestId)) {
            LogUtils.d("ClickAd--------", ConstantHttp.getClickReport + requestId);
            OkHttpUtils
                    .get()
                    .url(ConstantHttp.getClickReport + requestId)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            LogUtils.d("ClickAd", "onError---" + e.toString() + "     " + id + "    requestId---" + requestId);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            LogUtils.d("ClickAd", "onResponse---" + response + "     " + id + "    requestId---" + requestId);

                        }
                    });
        }
    }

    /**
     * 上报三方展示的数据
     */
    public void showAd(String ads_type, String adSource, String sdk_version, String bid_price_a, String bid_price_b) {
        // Status flag "1" marks a successful show, and the same elapsed value fills both timing
        // slots.
        String wmmd5 = GetParams.getParams(adsLotId, "1", bid_price_a, bid_price_b, (responseTime - startRequestTime), (responseTime - startRequestTime), getHeadData.getRequestId(), ads_type, adSource, sdk_version);
        OkHttpUtils
                .get()
                .url(ConstantHttp.getRequestReport + wmmd5)
                .build()
                .execute(new GenericsCallback<RequestReportBean>() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(RequestReportBean response, int id) {
                        // Only a parsed non-null response triggers the show notice, so no notice
                        // is sent when this report errors.
                        if (response != null) {
                            displayNoticeAd();
                        }
                    }
                });
    }

    /**
     * 上报三方展示的数据
     */
    public void showAdReword(String ads_type, String adSource, String sdk_version, String bid_price_a, String bid_price_b) {
        // Builds the same parameters as showAd, but its response handler is empty, so no show
        // notice follows this report.
        String wmmd5 = GetParams.getParams(adsLotId, "1", bid_price_a, bid_price_b, (responseTime - startRequestTime), (responseTime - startRequestTime), getHeadData.getRequestId(), ads_type, adSource, sdk_version);
        OkHttpUtils
                .get()
                .url(ConstantHttp.getRequestReport + wmmd5)
                .build()
                .execute(new GenericsCallback<RequestReportBean>() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(RequestReportBean response, int id) {
                    }
                });
    }

    /**
     * Appends only the request id to the show report URL and ignores both outcomes; it is public,
     * so callers may also send it directly.
     */
    public void displayNoticeAd() {
        OkHttpUtils
                .get()
                .url(ConstantHttp.getShowReport + getHeadData.getRequestId())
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

    /**
     * 广告错误数据上报
     */
    public void errorAd(String ads_type, String adSource, String sdk_version, String bid_price_a, String bid_price_b) {
        // Error reports are skipped when there is no slot id, no header data or an empty SDK list;
        // showAd and showAdReword make no such check.
        if (TextUtils.isEmpty(adsLotId) || getHeadData == null
                || getHeadData.getSdk() == null
                || getHeadData.getSdk().size() == 0) {
            return;
        }

        // Status flag "-1" marks a failure; the other parameters are built the same way as in the
        // show report.
        String wmmd5 = GetParams.getParams(adsLotId, "-1", bid_price_a, bid_price_b, (responseTime - startRequestTime), (responseTime - startRequestTime), getHeadData.getRequestId(), ads_type, adSource, sdk_version);
        OkHttpUtils
                .get()
                .url(ConstantHttp.getRequestReport + wmmd5)
                .build()
                .execute(new GenericsCallback<RequestReportBean>() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.d("WMSplashad  onError", e.toString() + "  " + id);

                    }

                    @Override
                    public void onResponse(RequestReportBean response, int id) {
                        LogUtils.d("WMSplashad  onResponse", response.toString() + "  " + id);
                    }
                });
    }
}
