/*
 * Loads one native express ad through the com.qq.e SDK at full width and automatic height, renders
 * it and appends it to a caller's container. Its no-ad, render failure, exposure, click and close
 * events go to a WmExpressAdListener. The SDK loader and the latest ad view are kept in fields,
 * and each successful load destroys the view held before replacing it. Any exception while
 * building or starting the request is reported as a no-ad result with the same message as a render
 * failure.
 */
package com.talnobex.gdt;

import android.app.Activity;
import android.view.ViewGroup;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.talnobex.common.AbstractWMExpressSDKProcessor;
import com.talnobex.common.WmExpressAdListener;

import java.util.List;

/**
 * 腾讯SDK渲染接口
 */

public class TengxunWMExpressSDKProcesser extends AbstractWMExpressSDKProcessor {

    /**
     * Latest loaded ad view, held so the next successful load can destroy it before replacing it.
     */
    private NativeExpressADView adView;
    private NativeExpressAD nativeExpressAD;

    public TengxunWMExpressSDKProcesser(Activity mActivity) {
        super(mActivity);

    }

    @Override
    public void nativeExpressAd(final ViewGroup viewGroup, String appid, String posid, final WmExpressAdListener wmExpressAdListener) {
        try {
            nativeExpressAD = new NativeExpressAD(activity, new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT), appid, posid,
                    new NativeExpressAD.NativeExpressADListener() {
                        @Override
                        public void onNoAD(AdError adError) {
                            // The failure is sent as "code : message"; for example, code 123 with
                            // message abc becomes "123 : abc".
                            wmExpressAdListener.onNoAD(adError.getErrorCode()+" : "+adError.getErrorMsg());
                        }
                        @Override
                        public void onADLoaded(List<NativeExpressADView> list) {
                            // The old view is released first, and only the first entry of the list
                            // is used, which matches the request for a single ad made below.
                            onDestroy();
                            adView = list.get(0);
                            // The ad is rendered before it is added to the container; success
                            // needs no action, and failure is reported through onRenderFail.
                            adView.render();
                            viewGroup.addView(adView);

                        }
                        @Override
                        public void onRenderFail(NativeExpressADView nativeExpressADView) {
                           // A render failure reaches the listener through the same onNoAD call as
                           // an empty fill, so the listener sees only the message text.
                           wmExpressAdListener.onNoAD("渲染失败");
                        }
                        @Override
                        public void onRenderSuccess(NativeExpressADView nativeExpressADView) {

                        }
                        @Override
                        public void onADExposure(NativeExpressADView nativeExpressADView) {
                            wmExpressAdListener.onADExposure();

                        }
                        @Override
                        public void onADClicked(NativeExpressADView nativeExpressADView) {
                            wmExpressAdListener.onADClicked();
                        }
                        @Override
                        public void onADClosed(NativeExpressADView nativeExpressADView) {
                            wmExpressAdListener.onADClosed();

                        }
                        @Override
                        public void onADLeftApplication(NativeExpressADView nativeExpressADView) {

                        }
                        @Override
                        public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {

                        }
                        @Override
                        public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {

                        }
                    });
            // Video options are set before loadAD so that they apply to this request.
            nativeExpressAD.setVideoOption(new VideoOption.Builder()
                    .setAutoPlayPolicy(0)
                    .setAutoPlayMuted(true)
                    .build());
            // Requests a single ad; the results arrive later through the listener above, not from
            // this call.
            nativeExpressAD.loadAD(1);


        } catch (Throwable e) {
            wmExpressAdListener.onNoAD("渲染失败");
        }
    }

    /**
     * Releases the held view; the field still points at the destroyed view until onADLoaded
     * assigns the next one.
     */
    private void onDestroy(){
        if (null != adView) {
            adView.destroy();
        }
    }

}
