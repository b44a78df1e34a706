/*
 * Loads native ad data through the com.qq.e SDK and wraps each returned item in a
 * NativeWmResponse, then hands the whole list to a WmNativeListener in one call. Each wrapper
 * forwards title, description, icon and image URLs to its SDK item. Its click and exposure hooks
 * first notify the SDK item and then report to a NativeUpLoad tracker. Load failures, per-item
 * errors and exceptions thrown while setting up the request are reported only through
 * NativeUpLoad.errorUpload, so the WmNativeListener is not called in those cases.
 */
package com.talnobex.gdt;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;

import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.comm.util.AdError;
import com.talnobex.common.AbstractWMNativeSDKProcessor;
import com.talnobex.common.NativeUpLoad;
import com.talnobex.common.NativeWmResponse;
import com.talnobex.common.WmNativeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 腾讯SDK原生接口
 */
public class TengxunWMNativeSDKProcesser<T> extends AbstractWMNativeSDKProcessor {
    public TengxunWMNativeSDKProcesser(Activity mActivity) {
        super(mActivity);


    }

    @Override
    public void nativeAd(String appid, String posid, final WmNativeListener wmNativeListener, final NativeUpLoad nativeUpLoad) {
        try {
            // The loader is a local variable, not a field, so each nativeAd call starts a separate
            // request.
            NativeAD nativeTXAD = new NativeAD(activity, appid, posid, new NativeAD.NativeAdListener() {
                @Override
                public void onNoAD(AdError adError) {
                    // An empty fill goes only to the upload tracker; wmNativeListener is not told.
                    nativeUpLoad.errorUpload();
                }

                @Override
                public void onADLoaded(List<NativeADDataRef> list) {

                    // One wrapper is added per SDK item in the same order, so an empty SDK list
                    // reaches the listener as an empty list.
                    final List<NativeWmResponse> nativeWmResponseList = new ArrayList<NativeWmResponse>();

                    // The loop variable is final so that each anonymous wrapper captures its own
                    // SDK item.
                    for (final NativeADDataRef ad : list) {
                        nativeWmResponseList.add(new NativeWmResponse() {

                            @Override
                            public String getTitle() {
                                return ad.getTitle();
                            }

                            @Override
                            public String getImgUrl() {
                                return ad.getImgUrl();
                            }

                            @Override
                            public View getView() {
                                // No prebuilt view is supplied, so callers must build the ad
                                // layout from the text and image getters.
                                return null;
                            }

                            @Override
                            public void onClick(View view, Point downPoint, Point endPoint) {
                                // Only the view is passed to the SDK and the touch points are not
                                // used; the click is reported to the tracker after the SDK is
                                // notified.
                                ad.onClicked(view);
                                nativeUpLoad.clickUpload();

                            }

                            @Override
                            public String getDesc() {
                                return ad.getDesc();
                            }

                            @Override
                            public String getIconUrl() {
                                return ad.getIconUrl();
                            }

                            @Override
                            public List<String> getImageList() {
                                // If the SDK gives no image list, the main image URL is added to
                                // the SDK's own list, so the result has one entry. Because the
                                // list is changed in place, later calls find it non-empty and skip
                                // this step.
                                if(ad.getImgList().size() ==0){
                                    ad.getImgList().add(ad.getImgUrl());
                                }
                                return ad.getImgList();
                            }

                            @Override
                            public void onExposured(View view) {
                                // The SDK is told of the exposure before the show is reported, in
                                // the same order as the click hook.
                                ad.onExposured(view);
                                nativeUpLoad.showUpload();

                            }

                            @Override
                            public List<String> getWinUrls() {
                                // The tracking URL lists and the three video getters return null
                                // for this source, so callers must treat them as absent.
                                return null;
                            }

                            @Override
                            public List<String> getClickUrls() {
                                return null;
                            }

                            @Override
                            public String getVideoUrl() {
                                return null;
                            }

                            @Override
                            public String getVideoEndImgurl() {
                                return null;
                            }

                            @Override
                            public String getVideoPreImgurl() {
                                return null;
                            }

                        });
                    }
                    // Without a listener, the wrappers are built and then dropped.
                    if (wmNativeListener != null) {
                        wmNativeListener.onNativepresent(nativeWmResponseList);
                    }

                }

                @Override
                public void onADStatusChanged(NativeADDataRef nativeADDataRef) {

                }

                @Override
                public void onADError(NativeADDataRef nativeADDataRef, AdError adError) {
                    // A per-item error is reported the same way as a load failure.
                    nativeUpLoad.errorUpload();

                }
            });
            // Requests a single ad; onADLoaded receives the items later.
            nativeTXAD.loadAD(1);
        } catch (Throwable e) {
            // A setup failure is reported only to the upload tracker.
            nativeUpLoad.errorUpload();

        }
    }
}
