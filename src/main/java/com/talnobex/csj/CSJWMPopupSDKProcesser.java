/*
 * Drives interstitial ads from the com.bytedance.sdk.openadsdk SDK in three steps. topup stores
 * the position id and listener, requests any needed permissions and lazily creates the TTAdNative.
 * loadAd requests an ad and keeps it once it loads, and showAd displays the kept ad. loadAd and
 * showAd do nothing before topup, because both check for the loader; showAd also waits until a
 * load has succeeded. SDK events go to AbsInterstitialADListener, and null checks let every step
 * run without a listener.
 */
package com.talnobex.csj;

import android.app.Activity;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTInteractionAd;
import com.talnobex.common.AbsInterstitialADListener;
import com.talnobex.common.AbstractWMPopupSDKProcessor;
import com.talnobex.csj.util.SizeSet;
import com.talnobex.csj.util.TTAdManagerHolder;

public class CSJWMPopupSDKProcesser extends AbstractWMPopupSDKProcessor {
    private TTAdNative mTTAdNative;
    private TTInteractionAd ttAd;
    private String posId;
    /**
     * Replaced on every topup call. The load callbacks read this field when they fire, so they
     * report to whichever listener is current at that moment.
     */
    private AbsInterstitialADListener listener;

    public CSJWMPopupSDKProcesser(Activity activity) {
        super(activity);
    }

    @Override
    public TTAdNative topup(String appid, String poid, AbsInterstitialADListener listener) {
        this.posId = poid;
        TTAdManagerHolder.getInstance(activity,appid).requestPermissionIfNecessary(activity);
        this.listener = listener;
        if (mTTAdNative == null){
            mTTAdNative = TTAdManagerHolder.getInstance(activity,appid).createAdNative(activity);
        }
        return mTTAdNative;
    }

    @Override
    public Object topupXunfei(ViewGroup adContainer, String appid, String poid, AbsInterstitialADListener absInterstitialADListener) {
        // Returns null without using any of its arguments.
        return null;
    }

    @Override
    public void loadAd() {
        if (mTTAdNative != null){
            // Type 3 selects the popup size from SizeSet.
            AdSlot adSlot = initAdSolot(posId, 3);

            mTTAdNative.loadInteractionAd(adSlot, new TTAdNative.InteractionAdListener() {
                @Override
                public void onError(int code, String message) {
                    if (listener != null){
                        listener.onNoAd("code: "+code +"  message: "+message);
                    }
                }

                @Override
                public void onInteractionAdLoad(TTInteractionAd ad) {
                    // The ad is stored before onReceive fires, so a showAd call made from inside
                    // onReceive finds it.
                    ttAd = ad;
                    if (listener != null){
                        listener.onReceive();
                    }
                    ad.setAdInteractionListener(new TTInteractionAd.AdInteractionListener() {
                        @Override
                        public void onAdClicked() {
                            if (listener != null){
                                listener.onADClicked();
                            }
                        }

                        @Override
                        public void onAdShow() {
                            if (listener != null){
                                listener.onAdOpen();
                            }
                        }

                        @Override
                        public void onAdDismiss() {
                            if (listener != null){
                                listener.onAdDismiss();
                            }
                        }
                    });


                }
            });
        }
    }

    @Override
    public void showAd() {
        if (mTTAdNative != null && ttAd != null){
            ttAd.showInteractionAd(activity);
        }
    }

    @Override
    public void closeAd() {
        //关闭回调
        if (listener != null){
            // Closing is answered with onNoAd and a fixed message; no ad is closed.
            listener.onNoAd("此需求方不支持关闭");
        }
    }

    @Override
    public void destroyAd() {
        if (listener != null){
            // Destroying likewise only reports onNoAd, and the kept ad and loader stay in place.
            listener.onNoAd("此需求方不支持销毁");
        }
    }

    // adtype: 0 splash, 1 banner, 3 popup
    private AdSlot initAdSolot(String poid, int adtype) {
        // Any adtype other than 0, 1 or 3 keeps the 640 by 100 default. For example, adtype 2
        // yields an accepted image size of 640 by 100.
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
