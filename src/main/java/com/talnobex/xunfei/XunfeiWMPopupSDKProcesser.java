/*
 * Wraps IFLYInterstitialAd behind the shared popup processor calls. topup creates and configures
 * the interstitial and stores the caller's listener. loadAd, showAd and destroyAd then act on that
 * instance, so topup must run first or they do nothing. SDK events arrive through mAdListener and
 * are relayed to the stored listener, and each relay is skipped while no listener is stored.
 */
package com.talnobex.xunfei;

import android.app.Activity;
import android.view.ViewGroup;

import com.iflytek.voiceads.AdError;
import com.iflytek.voiceads.IFLYAdListener;
import com.iflytek.voiceads.IFLYAdSize;
import com.iflytek.voiceads.IFLYInterstitialAd;
import com.talnobex.common.AbsInterstitialADListener;
import com.talnobex.common.AbstractWMPopupSDKProcessor;

public class XunfeiWMPopupSDKProcesser extends AbstractWMPopupSDKProcessor {

    private IFLYInterstitialAd interstitialAd;
    /**
     * Set by topup and read by every callback; it is null until topup runs.
     */
    private AbsInterstitialADListener mAbsInterstitialADListener;

    public XunfeiWMPopupSDKProcesser(Activity activity) {
        super(activity);
    }

    @Override
    public IFLYInterstitialAd topup(String appid, String adclassId, AbsInterstitialADListener absInterstitialADListener) {
        try {
            // The listener is stored before any SDK call, so a failure below can still be reported
            // to it.
            this.mAbsInterstitialADListener = absInterstitialADListener;
            interstitialAd = IFLYInterstitialAd.createInterstitialAd(activity, adclassId);
            interstitialAd.setAdSize(IFLYAdSize.INTERSTITIAL);
            interstitialAd.setParameter("appid", appid);
        } catch (Throwable throwable) {
            if(mAbsInterstitialADListener!=null){
                mAbsInterstitialADListener.onNoAd("暂无广告");
            }
        }
        // If creation threw, this returns whatever instance an earlier call left behind, or null
        // on the first call.
        return interstitialAd;
    }

    @Override
    public Object topupXunfei(ViewGroup viewGroup, String appid, String adclassId, AbsInterstitialADListener absInterstitialADListener) {
        return null;
    }

    @Override
    public void loadAd() {
        try {
            if(interstitialAd!=null){
                // mAdListener is the single listener for receive, failure, click, close and
                // exposure events.
                interstitialAd.loadAd(mAdListener);
            }
        } catch (Exception e) {
            if(mAbsInterstitialADListener!=null){
                mAbsInterstitialADListener.onNoAd("暂无广告");
            }
        }
    }

    @Override
    public void showAd() {
        try {
            if(interstitialAd!=null){
                interstitialAd.showAd();
            }
        } catch (Exception e) {
            if(mAbsInterstitialADListener!=null){
                mAbsInterstitialADListener.onNoAd("暂无广告");
            }
        }
    }

    @Override
    public void closeAd() {

    }

    @Override
    public void destroyAd() {
        try {
            if(interstitialAd!=null){
                interstitialAd.destroy();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Built with the instance, so it exists before any loadAd call. It reads
     * mAbsInterstitialADListener when an event arrives, so a later topup also redirects events
     * from an earlier ad.
     */
    IFLYAdListener mAdListener = new IFLYAdListener() {
        @Override
        public void onAdReceive() {
            if(mAbsInterstitialADListener!=null){
                mAbsInterstitialADListener.onReceive();
            }
        }

        @Override
        public void onAdFailed(AdError adError) {
            if(mAbsInterstitialADListener!=null){
                // The text combines the SDK's message and error code with fixed labels.
                mAbsInterstitialADListener.onNoAd("error meggage" + adError.getMessage() + " error code" + adError.getErrorCode());
            }
        }

        @Override
        public void onAdClick() {
            if(mAbsInterstitialADListener!=null){
                mAbsInterstitialADListener.onADClicked();
            }
        }

        @Override
        public void onAdClose() {
            if(mAbsInterstitialADListener!=null){
                mAbsInterstitialADListener.onAdDismiss();
            }
        }

        @Override
        public void onAdExposure() {
            if(mAbsInterstitialADListener!=null){
                // The SDK's exposure event is relayed as onAdOpen.
                mAbsInterstitialADListener.onAdOpen();
            }
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onConfirm() {

        }
    };
}
