/*
 * Shows splash and banner ads from the com.qq.e SDK and maps their callbacks onto
 * WmAdCommonListener and WmBannerListener. splash builds a SplashAD that loads into the given
 * container, with 4000 passed as its final argument. banner builds a UnifiedBannerView inside a
 * TxBannerDestoryView wrapper, which is swapped into the caller's container only once an ad is
 * received. Only the latest banner is kept in bv, and each banner call destroys the previous one
 * first.
 */
package com.talnobex.gdt;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.talnobex.common.AbstractWMSDKProcessor;
import com.talnobex.common.WmAdCommonListener;
import com.talnobex.common.WmBannerListener;

/**
 * 腾讯SDK开屏及banner接口
 */

public class TengxunWMSDKProcesser extends AbstractWMSDKProcessor {

    private boolean show_log = false;
    /**
     * The activity from the constructor; banner uses it, while splash uses the activity passed to
     * it.
     */
    private Activity activity;
    private SplashAD splashAD;
    private TxBannerDestoryView txBannerDestoryView;
    private UnifiedBannerView bv;

    public TengxunWMSDKProcesser(Activity mActivity) {
        super(mActivity);
        this.activity =mActivity;
    }
    @Override
    public void splash(Activity activity, ViewGroup adContainer, String appid, String posId, final WmAdCommonListener wmAdCommonListener) {
        try {
            // The method's activity parameter hides the field, so the splash ad is built on the
            // caller's activity.
            splashAD = new SplashAD(activity, adContainer, null, appid, posId, new SplashADListener() {
                @Override
                public void onADExposure() {
                }

                @Override
                public void onADDismissed() {
                    wmAdCommonListener.onWmAdDismissed();
                }

                @Override
                public void onNoAD(AdError adError) {
                    // The failure is sent as "code : message", in the same format as the express
                    // processor.
                    wmAdCommonListener.onWmAdfailed(adError.getErrorCode()+" : "+adError.getErrorMsg());
                }

                @Override
                public void onADPresent() {
                    wmAdCommonListener.onWmAdPresent();
                }

                @Override
                public void onADClicked() {
                    wmAdCommonListener.onWmAdClick();
                }

                @Override
                public void onADTick(long l) {
                }

            }, 4000);
        } catch (Throwable e) {
            // A setup failure uses a fixed message, not SDK error text.
            wmAdCommonListener.onWmAdfailed("暂无广告");
        }
    }

    @Override
    public void banner(final ViewGroup viewGroup,String appid , String posid, final WmBannerListener wmBannerListener) {
        try {
            // A new wrapper is made on each call; this local hides the field of the same name.
            final  TxBannerDestoryView txBannerDestoryView = new  TxBannerDestoryView(activity);
            // The previous banner is destroyed before a new one replaces it in bv.
            if (bv!=null){
                bv.destroy();
            }
            bv=new UnifiedBannerView(activity,appid,posid,new UnifiedBannerADListener() {
                @Override
                public void onNoAD(AdError adError) {
                        wmBannerListener.noAd("errorCode:"+ adError.getErrorCode()+ "errorMessage:" + adError.getErrorMsg());
                }

                @Override
                public void onADReceive() {
                    // The container keeps its old content until an ad arrives; then it is cleared,
                    // and the wrapper holding the new banner is added.
                    viewGroup.removeAllViews();
                    viewGroup.addView( txBannerDestoryView);
                    wmBannerListener.adReceived();
                }

                @Override
                public void onADExposure() {
                    wmBannerListener.show();
                }

                @Override
                public void onADClosed() {

                }

                @Override
                public void onADClicked() {
                    wmBannerListener.onClick();
                }

                @Override
                public void onADLeftApplication() {

                }

                @Override
                public void onADOpenOverlay() {

                }

                @Override
                public void onADCloseOverlay() {


                }
            });


            bv.setRefresh(0);

             // The banner is placed in the wrapper before loadAD, so it is ready to display once
             // the wrapper is attached on receipt.
             txBannerDestoryView.removeAllViews();
             txBannerDestoryView.addView(bv);
            bv.loadAD();
        } catch (Throwable e) {
            // Exceptions in setup are reported with a fixed message; SDK errors use the errorCode
            // and errorMessage format above.
            wmBannerListener.noAd("暂无广告");

        }
    }

    @Override
    public void bannerDestroy() {
        // Earlier banners are destroyed when replaced, so only the latest remains here.
        if (bv!=null){
            bv.destroy();
        }
    }

    @Override
    public void splashDestroy() {
        if (splashAD!=null){
        }
    }

    /**
     * Logs only when show_log is true, which stays false here.
     */
    private  void LogUtil(String s){
        if (show_log) {
            Log.d("TengxunWMSDKPr", s);
        }
    }
}
