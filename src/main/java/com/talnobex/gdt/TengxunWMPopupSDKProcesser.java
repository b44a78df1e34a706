/*
 * Creates and controls one interstitial ad from the com.qq.e SDK, shown as a popup window, and
 * passes its receive, no-ad, exposure, click and close events to an AbsInterstitialADListener. The
 * ad, its position id and the activity it was built for are static, so every instance of the
 * processor shares one ad. topup builds or reuses the ad, then loadAd requests content and showAd
 * displays it; closeAd and destroyAd release it. loadAd, showAd, closeAd and destroyAd do nothing
 * while no ad exists.
 */
package com.talnobex.gdt;

import android.app.Activity;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;
import com.talnobex.common.AbsInterstitialADListener;
import com.talnobex.common.AbstractWMPopupSDKProcessor;

/**
 * 腾讯SDK插屏
 */

public class TengxunWMPopupSDKProcesser extends AbstractWMPopupSDKProcessor {

    /**
     * Static and shared by all instances: topup from any instance may close and destroy an ad
     * another instance created.
     */
    private static UnifiedInterstitialAD iad;
    private static String mPosId;
    /**
     * A weak reference, so the static field does not keep the activity alive; topup compares it by
     * identity with the current activity.
     */
    private static WeakReference<Activity> mAdActivity;

    public TengxunWMPopupSDKProcesser(Activity mActivity) {
        super(mActivity);
    }

    @Override
    public UnifiedInterstitialAD topup(final String appid, String posid, final AbsInterstitialADListener absInterstitialADListener) {
        try {
            // The same position and activity reuse the existing ad. mPosId is never null while iad is set,
            // because it is assigned before iad is built.
            if (iad != null && mPosId.equals(posid) && mAdActivity != null && mAdActivity.get() == activity) {
                // For example, a second topup for posid "A" on the same activity returns the same
                // ad even when a different listener is passed; the listener given first stays
                // attached.
                return iad;
            }
            // The position and activity are recorded before the old ad is released and the new one
            // is built.
            mPosId = posid;
            mAdActivity = new WeakReference<Activity>(activity);
            if (iad != null) {
                // The old ad is closed before it is destroyed, and the field is cleared so a new
                // ad can be built.
                iad.close();
                iad.destroy();
                iad = null;
            }
            if (iad == null) {
                iad = new UnifiedInterstitialAD(activity, appid, posid, new UnifiedInterstitialADListener() {
                    @Override
                    public void onADReceive() {
                        if (absInterstitialADListener != null) {
                            absInterstitialADListener.onReceive();
                        }
                    }

                    @Override
                    public void onNoAD(AdError adError) {
                        if (absInterstitialADListener != null) {
                            // The message puts the error text and then the code after fixed
                            // labels, with no separators added.
                            absInterstitialADListener.onNoAd("error meggage" + adError.getErrorMsg() + " error code" + adError.getErrorCode());
                        }
                    }

                    @Override
                    public void onADOpened() {

                    }

                    @Override
                    public void onADExposure() {
                        // Exposure, not onADOpened, is what the listener receives as onAdOpen.
                        if (absInterstitialADListener != null) {
                            absInterstitialADListener.onAdOpen();
                        }
                    }

                    @Override
                    public void onADClicked() {
                        if (absInterstitialADListener != null) {
                            absInterstitialADListener.onADClicked();
                        }
                    }

                    @Override
                    public void onADLeftApplication() {

                    }

                    @Override
                    public void onADClosed() {
                        if (absInterstitialADListener != null) {
                            absInterstitialADListener.onAdDismiss();
                        }
                    }
                });
            }
            return iad;
        } catch (Throwable e) {
            // After a failure, the current value of iad is returned, which may be null.
            if (absInterstitialADListener != null) {
                absInterstitialADListener.onNoAd("暂无广告");
            }
        }
        return iad;
    }

    @Override
    public Object topupXunfei(ViewGroup viewGroup, String appid, String posid, AbsInterstitialADListener absInterstitialADListener) {
        // This processor has no such path and always returns null.
        return null;
    }

    @Override
    public void loadAd() {
        if (iad!=null){
        // loadAd has an effect only after topup has built an ad.
        iad.loadAD();}
    }

    @Override
    public void showAd() {
        try {
            if (iad != null) {
                // Exceptions from showing or closing are swallowed, so these calls never fail for
                // the caller.
                iad.showAsPopupWindow();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void closeAd() {
        try {
            if (iad != null) {
                iad.close();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void destroyAd() {
        try {
            if (iad != null) {
                iad.close();
                iad.destroy();
                iad = null;
                // Resetting mPosId along with clearing iad means the next topup always builds a
                // new ad.
                mPosId = "";
            }
        } catch (Exception e) {
        }
    }
}
