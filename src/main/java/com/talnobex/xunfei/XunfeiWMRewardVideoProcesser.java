/*
 * Loads and plays a rewarded video through IFLYVideoAd and relays its events to a
 * WmRewardListener. absReward builds the loader, sets the app id and starts the load. On load, the
 * first ad and the SDK's video view are kept and playback starts, and later click and start events
 * are reported back to the SDK for that ad and view. rewardDestroy releases the loader and clears
 * the loader and view fields.
 */
package com.talnobex.xunfei;

import android.app.Activity;
import android.view.ViewGroup;

import com.iflytek.voiceads.AdError;
import com.iflytek.voiceads.IFLYVideoAd;
import com.iflytek.voiceads.IFLYVideoAdListener;
import com.iflytek.voiceads.VideoADDataRef;
import com.talnobex.common.AbsRewardVideoProcesser;
import com.talnobex.common.WmRewardListener;

import java.util.List;

public class XunfeiWMRewardVideoProcesser extends AbsRewardVideoProcesser {
    /**
     * Set in absReward and cleared by rewardDestroy; the load callback checks it for null before
     * playing.
     */
    private IFLYVideoAd videoAd;
    private ViewGroup adView;
    private VideoADDataRef videoADDataRef;

    public XunfeiWMRewardVideoProcesser(Activity activity) {
        super(activity);
    }

    @Override
    public void absReward(String appId, String adclassId, int backDistance, String uid, final WmRewardListener wmRewardListener) {
        videoAd = new IFLYVideoAd(activity, adclassId, new IFLYVideoAdListener() {
            @Override
            public void onAdLoaded(List<VideoADDataRef> reflist) {
                // onAdShow is sent as soon as the load returns, before playback starts and even
                // when the list is empty.
                wmRewardListener.onAdShow();
                // The null check covers rewardDestroy running before the load callback arrives.
                if (reflist.size() > 0 && videoAd != null) {
                    // Only the first ad in the list is played.
                    videoADDataRef = reflist.get(0);
                    adView = videoAd.getVideoView();         //生成视频播放View
                    adView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    videoAd.startPlay(0, 0, true, 1, 0);
                }
            }

            @Override
            public void onAdFailed(AdError adError) {
                wmRewardListener.onAdError(adError.getMessage());
            }

            @Override
            public void onAdClick() {
                videoADDataRef.onClicked(adView);
            }

            @Override
            public void onAdStartPlay() {
                videoADDataRef.onExposured(adView);
            }

            @Override
            public void onAdSkip() {
                // A skip is reported to the caller as onAdBarClick.
                wmRewardListener.onAdBarClick();
            }

            @Override
            public void onAdPlayError() {
                wmRewardListener.onAdError("广告播放出错");
            }

            @Override
            public void onAdPlayComplete() {
                // Completion first grants the reward with an empty string and then reports the
                // video as complete.
                wmRewardListener.onRewardVertify("");
                wmRewardListener.onVideoCompleted();
            }

            @Override
            public void onConfirm() {

            }

            @Override
            public void onCancel() {

            }
        }, 1);
        videoAd.setParameter("appid", appId);
        videoAd.loadAd(1);
    }

    @Override
    public void rewardDestroy() {
        if (videoAd != null) {
            videoAd.destroy();
            adView = null;
            videoAd = null;
        }
    }

}
