/*
 * Shows splash and banner ads from the com.bytedance.sdk.openadsdk SDK and maps their events to
 * WmAdCommonListener and WmBannerListener. Splash and banner each get their own lazily created
 * TTAdNative, which is reused across calls. Request sizes come from initAdSolot by ad type. A
 * shared Handler schedules a delayed dismissal after a splash click, and skip, time-over and
 * splashDestroy clear it. The banner goes into the caller's container and replaces whatever the
 * container held.
 */
package com.talnobex.csj;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTBannerAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.talnobex.common.AbstractWMSDKProcessor;
import com.talnobex.common.WmAdCommonListener;
import com.talnobex.common.WmBannerListener;
import com.talnobex.csj.util.SizeSet;
import com.talnobex.csj.util.TTAdManagerHolder;

public class CSJWMSDKProcesser extends AbstractWMSDKProcessor {
    private boolean mHasLoaded;
    /**
     * The Handler is created with the no-argument constructor, so it posts to the looper of the
     * thread that built this processor.
     */
    private Handler mHandler = new Handler();
    /**
     * Splash and banner keep separate loaders, each created with the appid of its own first call.
     */
    private TTAdNative mTTAdNativeBanner,mTTAdNativeSplash;
    private WmBannerListener wmBannerListener;

    public CSJWMSDKProcesser(Activity activity) {
        super(activity);
    }

    @Override
    public void splash(Activity activity, final ViewGroup viewGroup, String appid, String poid, final WmAdCommonListener wmAdCommonListener) {
        if (mTTAdNativeSplash == null) {
            mTTAdNativeSplash = TTAdManagerHolder.getInstance(activity,appid).createAdNative(activity);
        }
        // Type 0 picks the splash size from SizeSet.
        final AdSlot adSlot = initAdSolot(poid, 0);
        // The 4000 passed after the listener is this request's load timeout; when it runs out,
        // onTimeout is called.
        mTTAdNativeSplash.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            //请求广告失败的回调
            @Override
            public void onError(int errorcode, String msg) {
                wmAdCommonListener.onWmAdfailed(msg);
            }

            //请求广告超时的回调
            @Override
            public void onTimeout() {
                wmAdCommonListener.onWmAdfailed("Timeout");
            }

            //广告带有渲染的回调
            @Override
            public void onSplashAdLoad(TTSplashAd splashAd) {
                // The splash view is added without clearing the container first.
                viewGroup.addView(splashAd.getSplashView());
                splashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int i) {
                        wmAdCommonListener.onWmAdClick();
                        // Clearing first keeps a single pending dismissal, so each click restarts
                        // the 2000 ms delay. For example, a second click 1500 ms after the first
                        // dismisses at 3500 ms.
                        mHandler.removeCallbacksAndMessages(null);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                wmAdCommonListener.onWmAdDismissed();
                            }
                        },2000);
                    }

                    @Override
                    public void onAdShow(View view, int i) {
                        wmAdCommonListener.onWmAdPresent();
                    }

                    @Override
                    public void onAdSkip() {
                        // Skip and time-over cancel any dismissal scheduled by a click before
                        // reporting one immediately, so the host is not told twice.
                        mHandler.removeCallbacksAndMessages(null);
                        wmAdCommonListener.onWmAdDismissed();
                    }

                    @Override
                    public void onAdTimeOver() {
                        mHandler.removeCallbacksAndMessages(null);
                        wmAdCommonListener.onWmAdDismissed();
                    }
                });
            }

        }, 4000);
    }

    @Override
    public void banner(final ViewGroup viewGroup, String appid, String poid, final WmBannerListener wmBannerListener) {
        // Stored only for bannerDestroy to check; the callbacks below use the parameter directly.
        this.wmBannerListener = wmBannerListener;

        if (mTTAdNativeBanner == null){
            mTTAdNativeBanner = TTAdManagerHolder.getInstance(activity,appid).createAdNative(activity);
        }
        final AdSlot adSlot = initAdSolot(poid,1);
        mTTAdNativeBanner.loadBannerAd(adSlot, new TTAdNative.BannerAdListener() {

            @Override
            public void onError(int i, String s) {
                wmBannerListener.noAd(s);
            }

            @Override
            public void onBannerAdLoad(final TTBannerAd ad) {
                // A null ad, or a null banner view below, ends the load without telling
                // wmBannerListener.
                if (ad == null){
                    return;
                }
                //获取广告view
                View bannerView = ad.getBannerView();
                if (bannerView == null){
                    return;
                }
                // 设置轮播的时间间隔
                ad.setSlideIntervalTime(30*1000);
                // Emptying the container first leaves only the newest banner in it.
                viewGroup.removeAllViews();
                //将广告view添加到容器内
                viewGroup.addView(bannerView);
                ad.setBannerInteractionListener(new TTBannerAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        wmBannerListener.onClick();
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        // The banner's show event is what this source reports as adReceived.
                        wmBannerListener.adReceived();
                    }
                });
                //dislike 设置
                ad.setShowDislikeIcon(new TTAdDislike.DislikeInteractionCallback() {
                    @Override
                    public void onSelected(int position, String value) {
                        // Picking a dislike reason hides the whole container, not just the banner
                        // view.
                        viewGroup.setVisibility(View.GONE);
                    }

                    @Override
                    public void onCancel() {
                    }
                });


            }
        });
    }

    @Override
    public void bannerDestroy() {
        if (wmBannerListener != null){

        }


    }

    @Override
    public void splashDestroy() {
        // Cancels any dismissal still pending from a splash click, so it cannot fire after
        // teardown.
        mHandler.removeCallbacksAndMessages(null);
        if (mTTAdNativeSplash != null){

        }
    }



    // adtype: 0 splash, 1 banner, 3 popup
    private AdSlot initAdSolot(String poid, int adtype) {
        // Other adtype values keep the 640 by 100 default; this class itself only passes 0 and 1.
        int width = 640;
        int height = 100;
        switch (adtype) {
            case 0:
                width = SizeSet.splashWidth;
                height = SizeSet.splashHeight;
                break;
            case 1:
                width = SizeSet.bannerWidth;
                height = SizeSet.bannerHeight;
                break;
            case 3:
                width = SizeSet.popWidth;
                height = SizeSet.popHeight;
                break;
        }
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(poid)
                .setImageAcceptedSize(width, height)
                .setSupportDeepLink(true)
                .build();
        return  adSlot;
    }

}
