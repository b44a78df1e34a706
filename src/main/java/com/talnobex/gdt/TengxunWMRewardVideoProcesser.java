/*
 * Requests a rewarded video from the com.qq.e SDK and shows it as soon as it loads, provided it
 * has not been shown and is more than one second from expiring; otherwise it reports an error. SDK
 * callbacks for show, reward, bar click, completion, close and error go to a WmRewardListener, and
 * each is also logged when show_log is on. The ad object is kept in a field that each absReward
 * call overwrites.
 */
package com.talnobex.gdt;

import android.app.Activity;
import android.os.SystemClock;
import android.util.Log;

import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;
import com.talnobex.common.AbsRewardVideoProcesser;
import com.talnobex.common.WmRewardListener;

/**
 * 腾讯激励视频
 */

public class TengxunWMRewardVideoProcesser extends AbsRewardVideoProcesser {

    /**
     * Set to false, so every LogUtil call is silent.
     */
    private boolean show_log = false;
    private RewardVideoAD rewardVideoAD;

    public TengxunWMRewardVideoProcesser(Activity mActivity) {
        super(mActivity);
    }

    @Override
    public void absReward(String appid, String posid, int i, String s, final WmRewardListener wmRewardListener) {
        try {
            rewardVideoAD = new RewardVideoAD( this.activity,appid,posid, new RewardVideoADListener() {

                @Override
                public void onADLoad() {
                    LogUtil("onADLoad" + rewardVideoAD.hasShown());
                    if(!rewardVideoAD.hasShown()) {
                        // The expiry timestamp is compared with elapsedRealtime using a margin of
                        // 1000 ms. For example, with an expiry of 50000 and a current value of
                        // 49500, 49500 < 49000 is false, so the ad is reported as expired.
                        if (SystemClock.elapsedRealtime() < (rewardVideoAD.getExpireTimestamp() - 1000)) {
                            rewardVideoAD.showAD();
                        } else {
                            // Both the expired case and the already-shown case send an empty error
                            // message, and the reason goes only to the log.
                            wmRewardListener.onAdError("");
                            Log.d("wmReward", "激励视频广告已过期，请再次请求广告后进行广告展示！");
                        }
                    }else {
                        wmRewardListener.onAdError("");
                        Log.d("wmReward", "此条广告已经展示过，请再次请求广告后进行广告展示！");
                    }
                }

                @Override
                public void onVideoCached() {
                    LogUtil("onVideoCached");
                }

                @Override
                public void onADShow() {
                    LogUtil("onADShow");
                    wmRewardListener.onAdShow();
                }

                @Override
                public void onADExpose() {
                    LogUtil("onADExpose");
                }

                @Override
                public void onReward() {
                    LogUtil("onReward");
                    // The reward is reported with an empty string argument.
                    wmRewardListener.onRewardVertify("");
                }

                @Override
                public void onADClick() {
                    LogUtil("onADClick");
                    wmRewardListener.onAdBarClick();
                }

                @Override
                public void onVideoComplete() {
                    LogUtil("onVideoComplete");
                    wmRewardListener.onVideoCompleted();
                }

                @Override
                public void onADClose() {
                    LogUtil("onADClose");
                    wmRewardListener.onAdClose();
                }

                @Override
                public void onError(AdError adError) {
                    LogUtil("onError" + adError.getErrorCode() + "--" + adError.getErrorMsg());
                    // Only the error message is passed on; the code appears only in the debug log.
                    wmRewardListener.onAdError(adError.getErrorMsg());
                }
            });

            if(rewardVideoAD != null){
                rewardVideoAD.loadAD();
            }

        } catch (Throwable e) {
            // A setup failure uses a fixed message, not SDK error text.
            wmRewardListener.onAdError("暂无广告");
        }
    }

    @Override
    public void rewardDestroy() {

    }

    private  void LogUtil(String s){
        if (show_log) {
            Log.d("TengxunWMRewardVide", s);
        }
    }
}
