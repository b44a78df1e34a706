/*
 * Provides splash and banner ads from the IFLY SDK. splash loads one native ad and hands its image
 * URL to the caller for display. It then registers exposure and click on the container and, after
 * a delay, overlays a countdown view whose end or tap dismisses the splash. banner replaces any
 * previous IFLYBannerAd and wraps it in an XfBannerDestoryView. The wrapper is added to the
 * container only on the first receive callback, which the fetchBanner flag guards. bannerDestroy
 * releases the current banner.
 */
package com.talnobex.xunfei;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.iflytek.voiceads.AdError;
import com.iflytek.voiceads.IFLYAdListener;
import com.iflytek.voiceads.IFLYAdSize;
import com.iflytek.voiceads.IFLYBannerAd;
import com.iflytek.voiceads.IFLYNativeAd;
import com.iflytek.voiceads.IFLYNativeListener;
import com.iflytek.voiceads.NativeADDataRef;
import com.talnobex.allmodules.util.CountDownView;
import com.talnobex.common.AbstractWMSDKProcessor;
import com.talnobex.common.WmAdCommonListener;
import com.talnobex.common.WmBannerListener;

import java.util.List;

public class XunfeiWMSDKProcesser extends AbstractWMSDKProcessor {
    private IFLYBannerAd bannerView;
    /**
     * Debug switch; LogUtil prints only while this is true.
     */
    private boolean show_log = false;
    /**
     * Set to true at the start of each banner call and cleared by the first onAdReceive, so only
     * that first callback attaches and shows the banner.
     */
    private boolean fetchBanner = true;
    /**
     * Activity from the constructor, used by banner; splash uses its own activity parameter, which
     * hides this field inside that method.
     */
    private Activity activity;
    private IFLYNativeAd nativeAd;

    public XunfeiWMSDKProcesser(Activity mActivity) {
        super(mActivity);
        this.activity = mActivity;
    }

    @Override
    public void splash(final Activity activity, final ViewGroup viewGroup, String appId, String slotId,final WmAdCommonListener wmAdCommonListener) {
        try {
            LogUtil("banner--" + appId + "---" + slotId);
             nativeAd = new IFLYNativeAd(activity, slotId, new IFLYNativeListener() {
                @Override
                public void onADLoaded(List<NativeADDataRef> list) {
                    // A null or empty list is reported the same way as a failed load.
                    if (list != null && list.size() > 0) {
                        final NativeADDataRef ad = list.get(0);
                        String url1 = ad.getImage();
                        // Only the main image URL is passed on, and drawing it is up to the
                        // caller. The container is what the SDK is told was exposed.
                        wmAdCommonListener.onWmAdXunFeiPresent(url1);
                        ad.onExposured(viewGroup);
                        viewGroup.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                wmAdCommonListener.onWmAdClick();
                                ad.onClicked(v);
                            }
                        });
                        // The Handler is bound to the calling thread's looper. After 500 ms it
                        // adds the countdown, right-aligned and 170 pixels high.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                CountDownView countDownView = new CountDownView(activity);
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 170);
                                params.gravity = Gravity.RIGHT;
                                viewGroup.addView(countDownView, params);
                                countDownView.setCountDownTimerListener(new CountDownView.CountDownTimerListener() {
                                    @Override
                                    public void onFinishCount() {
                                        wmAdCommonListener.onWmAdDismissed();
                                    }
                                });
                                countDownView.startCountDownTimer(5000);
                                countDownView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // A tap stops the countdown and dismisses at once;
                                        // otherwise the end of the countdown dismisses.
                                        countDownView.onViewDestroy();
                                        wmAdCommonListener.onWmAdDismissed();
                                    }
                                });
                            }
                        }, 500);
                    } else {
                        wmAdCommonListener.onWmAdfailed("暂无广告");
                    }
                }

                @Override
                public void onAdFailed(AdError adError) {
                    LogUtil("onAdFailed--" + adError.getErrorCode() + "  " + adError.getMessage());
                    // The caller gets the error code with its description, while the log line uses
                    // the message instead.
                    wmAdCommonListener.onWmAdfailed(adError.getErrorCode() + " : " + adError.getErrorDescription());
                }

                @Override
                public void onConfirm() {
                }

                @Override
                public void onCancel() {
                    // The SDK's cancel event is also treated as a dismissal.
                    wmAdCommonListener.onWmAdDismissed();
                }
            });
            nativeAd.setParameter("appid", appId);
            nativeAd.loadAd(1);
        } catch (Throwable throwable) {
            wmAdCommonListener.onWmAdfailed("暂无广告");
        }
    }

    @Override
    public void banner(final ViewGroup viewGroup, String appId, String adclassId, final WmBannerListener wmBannerListener) {
        try {
            // Reset here so the first receive of this load is handled even after an earlier banner
            // cleared the flag.
            fetchBanner = true;
            LogUtil("banner--" + appId + "---" + adclassId);
            // Any earlier banner is destroyed before the field is overwritten.
            if (bannerView != null) {
                bannerView.destroy();
            }
            bannerView = IFLYBannerAd.createBannerAd(activity, adclassId);
            bannerView.setAdSize(IFLYAdSize.BANNER);// 设置广告尺寸大小
            bannerView.setParameter("appid", appId);

            // Holds the banner; the container receives this wrapper only inside onAdReceive.
            final XfBannerDestoryView XfBannerDestoryView = new XfBannerDestoryView(activity);
            bannerView.loadAd(new IFLYAdListener() {
                @Override
                public void onAdReceive() {
                    LogUtil("onAdReceive--" + viewGroup.getChildCount() + "---" + XfBannerDestoryView.getChildCount());
                    /**      讯飞 回调 条数不缺定，在外层控制只回调一次    */
                    if (fetchBanner) {
                        fetchBanner = false;
                        // Old children are removed so the wrapper holding this banner is the
                        // container's only child.
                        viewGroup.removeAllViews();
                        viewGroup.addView(XfBannerDestoryView);
                        bannerView.showAd();
                        wmBannerListener.adReceived();
                        LogUtil("onAdReceive");
                    }
                }

                @Override
                public void onAdFailed(AdError adError) {
                    wmBannerListener.noAd("errorCode:" + adError.getErrorCode() + "errorMessage:" + adError.getMessage());
                    LogUtil("onAdFailed  " + adError.getErrorCode() + "  errorMessage:  " + adError.getMessage());
                }

                @Override
                public void onAdClick() {
                    wmBannerListener.onClick();
                    LogUtil("onAdClick");
                }

                @Override
                public void onAdClose() {
                    LogUtil("onAdClose");
                }

                @Override
                public void onAdExposure() {
                    wmBannerListener.show();
                }

                @Override
                public void onConfirm() {

                }

                @Override
                public void onCancel() {

                }
            });
            // The banner goes into the wrapper here, separately from the container, which gets the
            // wrapper later in onAdReceive.
            XfBannerDestoryView.removeAllViews();
            XfBannerDestoryView.addView(bannerView);
        } catch (Throwable throwable) {
            wmBannerListener.noAd("暂无广告");
        }
    }

    @Override
    public void bannerDestroy() {
        // Releases the current banner if one was created; the field itself stays set.
        if (bannerView != null) {
            bannerView.destroy();
        }
    }

    @Override
    public void splashDestroy() {

    }

    private void LogUtil(String log) {
        if (show_log) {
            Log.d("XunfeiWMSDKPr", log);
        }
    }
}
