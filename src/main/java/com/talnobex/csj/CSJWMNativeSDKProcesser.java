/*
 * Loads feed ads through the com.bytedance.sdk.openadsdk SDK and wraps each one in a
 * NativeWmResponse that the caller renders itself. nativeAd builds a request for two ads at the
 * configured native size. It lazily creates one TTAdNative and reuses it, then hands all wrapped
 * ads as one list to WmNativeListener.onNativepresent. Load errors, empty results and video errors
 * go to NativeUpLoad.errorUpload. Show and click tracking go to showUpload and clickUpload once
 * the caller registers a view through onExposured. The wrappers read the SDK ad on each getter
 * call, so they reflect its state at that moment.
 */
package com.talnobex.csj;

import android.graphics.Point;
import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTInteractionAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.talnobex.common.AbstractWMNativeSDKProcessor;
import com.talnobex.common.NativeUpLoad;
import com.talnobex.common.NativeWmResponse;
import com.talnobex.common.WmNativeListener;
import com.talnobex.csj.util.SizeSet;
import com.talnobex.csj.util.TTAdManagerHolder;

import java.util.ArrayList;
import java.util.List;

public class CSJWMNativeSDKProcesser extends AbstractWMNativeSDKProcessor {
    private final static String TAG = "CSJWMNativeSDKProcesser";
    public CSJWMNativeSDKProcesser(Activity activity) {
        super(activity);
    }

    /**
     * Created on the first nativeAd call with that call's appid and kept afterwards, so a later,
     * different appid does not rebuild it.
     */
    private TTAdNative mTTAdNative;
    private TTInteractionAd ttAd;
    @Override
    public void nativeAd(String appid, String poid, final WmNativeListener wmNativeListener, final NativeUpLoad upLoad) {
        AdSlot adSlot = loadListAd(poid);
        if (mTTAdNative == null){
            mTTAdNative = TTAdManagerHolder.getInstance(activity,appid).createAdNative(activity);
        }
        mTTAdNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String message) {
                // Only errorUpload runs here; wmNativeListener hears nothing on failure.
                upLoad.errorUpload();
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> ads) {
                // A null result and an empty result are both treated as a failed load.
                if (ads == null || ads.isEmpty()) {
                    upLoad.errorUpload();
                    return;
                }
                List<NativeWmResponse> nwsList = new ArrayList<>();
                for (final TTFeedAd ad : ads) {
                    Log.d(TAG, "onFeedAdLoad: "+ad.getImageMode());
                    // Ads reporting image mode 5 get a video listener; its only active callback
                    // reports playback errors through errorUpload.
                    if(ad.getImageMode() == 5){
                        ad.setVideoAdListener(new TTFeedAd.VideoAdListener() {
                            @Override
                            public void onVideoLoad(TTFeedAd ttFeedAd) {

                            }

                            @Override
                            public void onVideoError(int i, int i1) {
                                upLoad.errorUpload();
                            }

                            @Override
                            public void onVideoAdStartPlay(TTFeedAd ttFeedAd) {

                            }

                            @Override
                            public void onVideoAdPaused(TTFeedAd ttFeedAd) {

                            }

                            @Override
                            public void onVideoAdContinuePlay(TTFeedAd ttFeedAd) {

                            }
                        });
                    }
                    // The anonymous wrapper captures the final loop variable, so each response
                    // stays bound to its own ad.
                    NativeWmResponse res = new NativeWmResponse() {
                        @Override
                        public String getTitle() {
                            return ad.getTitle();
                        }

                        @Override
                        public String getDesc() {
                            return ad.getDescription();
                        }

                        @Override
                        public List<String> getImageList() {
                            // A fresh list is built on every call, with one URL per TTImage in the
                            // ad's image-list order.
                            List<String> stringList = new ArrayList<>();
                            stringList.clear();
                            for (TTImage ttImage : ad.getImageList()) {
                                stringList.add(ttImage.getImageUrl());
                            }
                            return stringList;
                        }

                        // This source supplies no win, click or video URLs, so callers get null
                        // for all of them.
                        @Override
                        public List<String> getWinUrls() {
                            return null;
                        }

                        @Override
                        public List<String> getClickUrls() {
                            return null;
                        }

                        @Override
                        public String getImgUrl() {
                            return ad.getImageList().get(0).getImageUrl();
                        }

                        @Override
                        public String getIconUrl() {
                            return ad.getIcon().getImageUrl();
                        }

                        @Override
                        public String getVideoUrl() {
                            return null;
                        }

                        @Override
                        public String getVideoPreImgurl() {
                            return null;
                        }

                        @Override
                        public String getVideoEndImgurl() {
                            return null;
                        }

                        @Override
                        public View getView() {
                            View v = ad.getAdView();
                            // a view that is already attached elsewhere is not handed out again
                            if (v != null && v.getParent() != null) {
                                return null;
                            }
                            return v;
                        }

                        // clickView must be a ViewGroup, because the same view is cast and passed
                        // both as the container and as the clickable view. Registration is what
                        // routes show and click events back through upLoad.
                        @Override
                        public void onExposured(View clickView) {
                            ad.registerViewForInteraction((ViewGroup) clickView, clickView, new TTNativeAd.AdInteractionListener() {
                                @Override
                                public void onAdClicked(View view, TTNativeAd ad) {
                                    Log.d(TAG, "onAdClicked: ");
                                    upLoad.clickUpload();
                                }

                                // Creative clicks are ignored, so only onAdClicked triggers
                                // clickUpload.
                                @Override
                                public void onAdCreativeClick(View view, TTNativeAd ad) {

                                }

                                @Override
                                public void onAdShow(TTNativeAd ad) {
                                    upLoad.showUpload();
                                }
                            });
                        }

                        // Click reporting comes only from the interaction listener registered in
                        // onExposured, so this manual hook does nothing.
                        @Override
                        public void onClick(View clickView, Point downPoint, Point upPoint) {

                        }
                    };
                    nwsList.add(res);
                }
                // The listener is optional; without one, the wrapped ads are built and then
                // dropped.
                if (wmNativeListener != null) {
                    wmNativeListener.onNativepresent(nwsList);
                }
            }
        });
    }


    /**
     * Builds the feed request: deep links are allowed, the accepted image size is SizeSet's native
     * width and height, and the ad count is 2.
     */
    private AdSlot loadListAd(String poid) {
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(poid)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(SizeSet.nativeWidth, SizeSet.nativeHeight)
                .setAdCount(2)
                .build();
        return  adSlot;
    }


}
