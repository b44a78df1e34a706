/*
 * Shows splash and banner ads through the com.baidu.mobads SDK and maps its callbacks onto the
 * shared WmAdCommonListener and WmBannerListener interfaces. Both splash and banner first register
 * the app id with AdView.setAppSid. Each then builds the SDK object and keeps it in a field, so
 * that splashDestroy and bannerDestroy can release the latest one. Any Throwable raised during
 * setup becomes a failure callback with a fixed message and does not reach the caller. When a
 * splash is presented, a countdown view is added to the host container, and either its finish or a
 * tap on it reports dismissal.
 */
package com.talnobex.bd;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;
import com.baidu.mobads.SplashAd;
import com.baidu.mobads.SplashAdListener;
import com.talnobex.allmodules.util.CountDownView;
import com.talnobex.common.AbstractWMSDKProcessor;
import com.talnobex.common.WmAdCommonListener;
import com.talnobex.common.WmBannerListener;

import org.json.JSONObject;

public class BaiduWMSDKProcesser extends AbstractWMSDKProcessor {
    public BaiduWMSDKProcesser(Activity activity) {
        super(activity);
    }
    /**
     * These fields hold the most recent splash and banner. Each new call overwrites its field, so
     * the destroy methods only reach the newest object.
     */
    private SplashAd splashAd;
    private AdView adView;
    @Override
    public void splash(final Activity activity, final ViewGroup viewGroup, String appid, String poid, final WmAdCommonListener wmAdCommonListener) {
        try {
            // The app id is set before the SDK object is built. This path uses the activity
            // argument, while banner uses the inherited activity field.
            AdView.setAppSid(activity,appid);
            splashAd = new SplashAd(activity, viewGroup, new SplashAdListener() {
                @Override
                public void onAdPresent() {
                    wmAdCommonListener.onWmAdPresent();
                    final CountDownView countDownView = new CountDownView(activity);
                    // The countdown view wraps its width and has a fixed height of 170 pixels,
                    // since LayoutParams sizes are in pixels. Gravity RIGHT places it at the right
                    // edge when the parent honours LinearLayout parameters.
                    LinearLayout.LayoutParams countDownViewLayoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, 170);
                    countDownViewLayoutParams.gravity = Gravity.RIGHT;
                    viewGroup.addView(countDownView, countDownViewLayoutParams);
                    countDownView.setCountDownTimerListener(new CountDownView.CountDownTimerListener() {
                        @Override
                        public void onFinishCount() {
                            wmAdCommonListener.onWmAdDismissed();
                        }
                    });
                    countDownView.startCountDownTimer(5000);
                    // Tapping the countdown stops it through onViewDestroy before reporting
                    // dismissal, which lets the user leave the splash early.
                    countDownView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            countDownView.onViewDestroy();
                            wmAdCommonListener.onWmAdDismissed();
                        }
                    });
                }

                @Override
                public void onAdDismissed() {
                    wmAdCommonListener.onWmAdDismissed();
                }

                @Override
                public void onAdFailed(String s) {
                    wmAdCommonListener.onWmAdfailed(s);
                }

                @Override
                public void onAdClick() {
                    wmAdCommonListener.onWmAdClick();
                }
            },poid,true);

        }catch (Throwable e){
            // Catching Throwable also covers Errors such as a missing SDK class; they are reported
            // through the same failure callback.
            wmAdCommonListener.onWmAdfailed("暂无广告");
        }
    }

    @Override
    public void banner(final ViewGroup viewGroup, String appid, String poid, final WmBannerListener wmBannerListener) {
        try {
            AdView.setAppSid(activity,appid);
            adView = new AdView(activity, poid);
            adView.setListener(new AdViewListener() {
                @Override
                public void onAdReady(AdView adView) {
                    wmBannerListener.adReceived();
                }

                @Override
                public void onAdShow(JSONObject jsonObject) {
                    wmBannerListener.show();
                }

                @Override
                public void onAdClick(JSONObject jsonObject) {
                    wmBannerListener.onClick();
                }

                @Override
                public void onAdFailed(String s) {
                    wmBannerListener.noAd(s);
                }

                @Override
                public void onAdSwitch() {

                }

                @Override
                public void onAdClose(JSONObject jsonObject) {

                }
            });
            // The banner view is added at once, before any ad has loaded. Readiness and failure
            // arrive later through the listener.
            viewGroup.addView(adView);

        }catch (Throwable throwable) {
            wmBannerListener.noAd("暂无广告");
        }
    }

    @Override
    public void bannerDestroy() {
        // Destroy errors are only printed, so teardown never throws to the caller.
        try {
            if(adView != null){
                adView.destroy();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void splashDestroy() {
        try {
            if(splashAd != null) {
                splashAd.destroy();
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


}
