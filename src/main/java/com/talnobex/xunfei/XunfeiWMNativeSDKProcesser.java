/*
 * Adapts IFLYNativeAd results to the shared NativeWmResponse interface, so the caller draws the ad
 * itself. nativeAd starts a load. When the SDK delivers ads, each one is wrapped in a
 * NativeWmResponse whose getters read from the SDK object. Its exposure and click hooks notify the
 * SDK first and then report through NativeUpLoad. The whole list goes to the WmNativeListener in
 * one call, while load failures and setup errors reach only NativeUpLoad.errorUpload.
 */
package com.talnobex.xunfei;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;

import com.iflytek.voiceads.AdError;
import com.iflytek.voiceads.IFLYNativeAd;
import com.iflytek.voiceads.IFLYNativeListener;
import com.iflytek.voiceads.NativeADDataRef;
import com.talnobex.common.AbstractWMNativeSDKProcessor;
import com.talnobex.common.NativeUpLoad;
import com.talnobex.common.NativeWmResponse;
import com.talnobex.common.WmNativeListener;

import java.util.ArrayList;
import java.util.List;

public class XunfeiWMNativeSDKProcesser extends AbstractWMNativeSDKProcessor {

    /**
     * Holds the latest loader; each nativeAd call replaces it.
     */
    private IFLYNativeAd nativeAd;

    public XunfeiWMNativeSDKProcesser(Activity activity) {
        super(activity);
    }

    @Override
    public void nativeAd(String appId, String slotId, final WmNativeListener listener, final NativeUpLoad nativeUpLoad) {
        try {
            nativeAd = new IFLYNativeAd(activity, slotId, new IFLYNativeListener() {

                @Override
                public void onADLoaded(List<NativeADDataRef> list) {
                    // One wrapper per SDK ad, kept in the order the SDK returned them.
                    List<NativeWmResponse> responses = new ArrayList<>();
                    for (final NativeADDataRef ad : list) {
                        responses.add(new NativeWmResponse() {
                            @Override
                            public String getTitle() {
                                return ad.getTitle();
                            }

                            @Override
                            public String getDesc() {
                                return ad.getSubTitle();
                            }

                            @Override
                            public String getIconUrl() {
                                return ad.getIcon();
                            }

                            @Override
                            public List<String> getImageList() {
                                return ad.getImgUrls();
                            }

                            @Override
                            public String getImgUrl() {
                                return ad.getImage();
                            }

                            // Video URLs, win and click URL lists and a prebuilt view are not
                            // supplied by this source, so these getters return null and callers
                            // must allow for that.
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
                            public List<String> getWinUrls() {
                                return null;
                            }

                            @Override
                            public List<String> getClickUrls() {
                                return null;
                            }

                            @Override
                            public View getView() {
                                return null;
                            }

                            // The caller invokes this when it shows the ad view. The SDK is
                            // notified first, and then the exposure is reported through
                            // NativeUpLoad.
                            @Override
                            public void onExposured(View view) {
                                ad.onExposured(view);
                                nativeUpLoad.showUpload();
                            }

                            @Override
                            public void onClick(View view, Point point, Point point1) {
                                // Both Point arguments are ignored; only the clicked view is
                                // passed to the SDK before the click is reported.
                                ad.onClicked(view);
                                nativeUpLoad.clickUpload();
                            }
                        });
                    }
                    // With a null listener the wrappers are built and then dropped.
                    if(listener != null){
                        listener.onNativepresent(responses);
                    }
                }
                @Override
                public void onAdFailed(AdError adError) {
                    // A failed load never reaches the listener; it is only reported through
                    // errorUpload.
                    nativeUpLoad.errorUpload();
                }
                @Override
                public void onConfirm() {
                }
                @Override
                public void onCancel() {
                }
            });
            nativeAd.setParameter("appid", appId);
            nativeAd.loadAd(1);
        } catch (Throwable throwable) {
            nativeUpLoad.errorUpload();
        }
    }
}
