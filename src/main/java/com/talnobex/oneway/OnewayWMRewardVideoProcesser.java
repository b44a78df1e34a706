/*
 * Shows a rewarded video ad through the Oneway SDK and reports its events to a WmRewardListener.
 * absReward stores the caller's listener, sets up or rebinds the SDK, and shows an ad at once if
 * the SDK says one is ready. When no ad is ready, a static call counter and a static flag set by
 * onAdReady decide whether to wait, show now, or report an error. The SDK callbacks pass show,
 * click, close, finish and error events on to the stored listener, and they set isNeedAdShow so
 * that a later onAdReady does not show an ad by itself.
 */
package com.talnobex.oneway;

import android.app.Activity;
import android.util.Log;

import com.talnobex.common.AbsRewardVideoProcesser;
import com.talnobex.common.WmRewardListener;

import mobi.oneway.sdk.OWRewardedAd;
import mobi.oneway.sdk.OWRewardedAdListener;
import mobi.oneway.sdk.OnewayAdCloseType;
import mobi.oneway.sdk.OnewaySdk;
import mobi.oneway.sdk.OnewaySdkError;

public class OnewayWMRewardVideoProcesser extends AbsRewardVideoProcesser {
    private boolean isShowLog = false;

    private WmRewardListener wmRewardListener;
    private static boolean isInit = false;
    /**
     * Counts absReward calls across all instances in the process. The not-ready branch treats any
     * count above 1 as a repeat request, and it resets the count to 2 when it uses up the ready
     * flag.
     */
    private static long isReadyNumber = 0;
    /**
     * Set by onAdReady and cleared when absReward shows an ad because of it. It is static, so one
     * instance can use up a ready signal that reached another.
     */
    private static boolean isReady = false;
    /**
     * False only while a request is waiting for the SDK to become ready. onAdReady shows an ad
     * only in that state.
     */
    private boolean isNeedAdShow = false;
    private Activity mActivity;

    OWRewardedAdListener owRewardedAdListener = new OWRewardedAdListener() {
        @Override
        public void onAdReady() {
            isReady = true;
            // For example, on a first call with no ad ready, absReward leaves isNeedAdShow false,
            // so this callback shows the ad as soon as it loads.
            if (OWRewardedAd.isReady()&&!isNeedAdShow) {
                LogUtils("onAdReady----");
                OWRewardedAd.show(activity, "rewarded ad 1");

            }
        }

        @Override
        public void onAdShow(String s) {

            LogUtils("onAdShow");
            wmRewardListener.onAdShow();
        }

        @Override
        public void onAdClick(String s) {

            wmRewardListener.onAdBarClick();
            LogUtils("onAdClick");
        }

        @Override
        public void onAdClose(String s, OnewayAdCloseType onewayAdCloseType) {

            LogUtils("onAdClose");
            // Closing, finishing or an SDK error each mark that nothing is pending, so a later
            // ready signal does not show an ad unasked.
            isNeedAdShow = true;
            wmRewardListener.onAdClose();
        }

        @Override
        public void onAdFinish(String s, OnewayAdCloseType onewayAdCloseType) {

            LogUtils("onAdFinish--" + s);
            isNeedAdShow = true;
            // Reward and completion are reported only for a COMPLETED close type. The string from
            // the SDK is passed on as the reward argument.
            if (onewayAdCloseType == OnewayAdCloseType.COMPLETED) {
                wmRewardListener.onRewardVertify(s);
                wmRewardListener.onVideoCompleted();
            }
        }

        @Override
        public void onSdkError(OnewaySdkError error, String msg) {

            LogUtils(msg);
            isNeedAdShow = true;
            wmRewardListener.onAdError(msg);
        }
    };

    public OnewayWMRewardVideoProcesser(Activity activity) {
        super(activity);
        this.mActivity = activity;
    }

    @Override
    public void rewardDestroy() {

    }

    @Override
    public void absReward(String WMPid, String AppId, int orientation, String userId, WmRewardListener iWmRewardListener) {
        try {
            wmRewardListener = iWmRewardListener;
            LogUtils("absReward--" + WMPid + "--" + AppId + "---" + isReadyNumber);
            // The counter rises before the checks. On the first call it is 1 at the test below, so
            // a not-ready first call neither shows nor errors and waits for onAdReady.
            isReadyNumber++;
            // The SDK is configured, and given a listener, once per process. That listener belongs
            // to the first instance. It is rebound to the current instance on every later call.
            if (!isInit) {
                LogUtils("absReward--" + isInit);
                isInit = true;
                OnewaySdk.configure(activity, AppId);
                //Initialize ad
                OWRewardedAd.init(owRewardedAdListener);
            } else {
                OWRewardedAd.setListener(owRewardedAdListener);
            }
            if (OWRewardedAd.isReady()) {
                LogUtils("absReward--" + "11111111");
                isNeedAdShow = true;
                OWRewardedAd.show(activity, "rewarded ad 1");
                // The listener is bound again right after show.
                OWRewardedAd.setListener(owRewardedAdListener);
            } else {
                LogUtils("isReady--one" + isReadyNumber + "  " + isReady);
                isNeedAdShow = false;
                // For example, on a second call with no ad ready but isReady already set by an
                // earlier onAdReady, the count is 2. The stored signal is used up and the ad is
                // shown.
                if (isReadyNumber > 1 && isReady) {
                    LogUtils("absReward--" + "222222");
                    isReadyNumber = 2;
                    isNeedAdShow = true;
                    isReady = false;
                    OWRewardedAd.show(activity, "rewarded ad 1");
                } else if (isReadyNumber > 1) {
                    // If a repeat call finds no ad ready and no earlier ready signal, it reports
                    // an error right away and does not wait.
                    iWmRewardListener.onAdError("暂无广告");
                }

            }
        } catch (Throwable e) {
            // Any throwable, including one from the SDK, is reported to the listener passed into
            // this call.
            iWmRewardListener.onAdError("暂无广告");
        }

    }

    /**
     * Messages are written only when isShowLog is true, and it starts false.
     */
    private void LogUtils(String log) {
        if (isShowLog)
            Log.d("onewayWMReward---", log);
    }
}
