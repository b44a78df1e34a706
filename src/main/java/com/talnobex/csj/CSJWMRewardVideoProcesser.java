/*
 * Loads a rewarded video from the com.bytedance.sdk.openadsdk SDK, shows it as soon as it arrives,
 * and forwards each playback event to WmRewardListener. absReward lazily creates one TTAdNative
 * and builds the request from the position id, orientation and user id. When the ad loads, it
 * attaches the interaction listener and then calls showRewardVideoAd. The loaded ad is kept in a
 * field, which each new load replaces.
 */
package com.talnobex.csj;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.talnobex.common.AbsRewardVideoProcesser;
import com.talnobex.common.WmRewardListener;
import com.talnobex.csj.util.SizeSet;
import com.talnobex.csj.util.TTAdManagerHolder;

public class CSJWMRewardVideoProcesser extends AbsRewardVideoProcesser {
    private TTAdNative mTTAdNative;
    private TTRewardVideoAd ad;
    public CSJWMRewardVideoProcesser(Activity activity) {
        super(activity);
    }

    @Override
    public void absReward(String appid, String poid, int mOrientation, String userId, final WmRewardListener wmRewardListener) {
            // Created on first use with that call's appid and reused by every later call.
            if (mTTAdNative == null){
                mTTAdNative = TTAdManagerHolder.getInstance(activity,appid).createAdNative(activity);
            }
            AdSlot adSlot = loadAd(poid,mOrientation,userId);
            // Load failures pass on only the SDK message; the numeric code is dropped.
            mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
                @Override
                public void onError(int code, String message) {
                    wmRewardListener.onAdError(message);
                }

                @Override
                public void onRewardVideoAdLoad(TTRewardVideoAd tt) {
                    // The interaction listener is attached before showRewardVideoAd, so events
                    // from the start of playback reach wmRewardListener.
                    ad = tt;
                    ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                        @Override
                        public void onAdShow() {
                            wmRewardListener.onAdShow();
                        }

                        @Override
                        public void onAdVideoBarClick() {
                            wmRewardListener.onAdBarClick();
                        }

                        @Override
                        public void onAdClose() {
                            wmRewardListener.onAdClose();
                        }

                        @Override
                        public void onVideoComplete() {
                            wmRewardListener.onVideoCompleted();
                        }

                        @Override
                        public void onVideoError() {
                            wmRewardListener.onAdError("");
                        }

                        @Override
                        public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                            // Only a verified reward is forwarded, with its rewardName; the amount
                            // is not passed on.
                            if (rewardVerify) {
                                wmRewardListener.onRewardVertify(rewardName);
                            }
                        }
                    });
                    // The ad is shown inside the load callback, so the caller cannot delay showing
                    // it after the request.
                    ad.showRewardVideoAd(activity);
                }

                @Override
                public void onRewardVideoCached() {

                }
            });

    }

    @Override
    public void rewardDestroy() {

    }


    /**
     * The request allows deep links and asks for 2 ads, with an accepted size of
     * SizeSet.RewardWidth by SizeSet.bannerHeight. It also carries the caller's user id, the
     * caller's orientation and a fixed media-extra string.
     */
    private AdSlot loadAd( String poid, int mOrientation,String userId) {
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(poid)
                .setSupportDeepLink(true)
                .setAdCount(2)
                .setImageAcceptedSize(SizeSet.RewardWidth, SizeSet.bannerHeight)
                .setUserID(userId)
                .setOrientation(mOrientation)
                .setMediaExtra("media_extra")
                .build();
        return adSlot;
    }
}
