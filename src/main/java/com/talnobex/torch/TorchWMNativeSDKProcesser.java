/*
 * Loads Torch native ads and returns them to the caller as NativeWmResponse objects, leaving the
 * drawing to the caller. nativeAd calls TorchAd.a with the app id, asks for one ad for the space,
 * and calls d() on the returned loader. Each loaded ad is wrapped in an object whose getters read
 * values by key from the ad's h() result. Its onClick and onExposured pass the view to the ad's a
 * methods and then report through NativeUpLoad. The list goes to wmNativeListener.onNativepresent,
 * while load failures and any throw go only to nativeUpLoad.errorUpload.
 */
package com.talnobex.torch;

import android.app.Activity;
import android.graphics.Point;
import android.util.Log;
import android.view.View;

import com.ak.torch.base.listener.TorchAdLoaderListener;
import com.ak.torch.core.ad.TorchNativeAd;
import com.ak.torch.core.loader.nati.TorchNativeAdLoader;
import com.ak.torch.shell.TorchAd;
import com.ak.torch.shell.base.TorchAdSpace;
import com.talnobex.common.AbstractWMNativeSDKProcessor;
import com.talnobex.common.NativeUpLoad;
import com.talnobex.common.NativeWmResponse;
import com.talnobex.common.WmNativeListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TorchWMNativeSDKProcesser extends AbstractWMNativeSDKProcessor {
    private boolean show_log = false;
    private TorchNativeAdLoader mNativeAdLoader;
    private Activity mActivity;

    public TorchWMNativeSDKProcesser(Activity activity) {
        super(activity);
        this.mActivity=activity;
    }

    @Override
    public void nativeAd(String AppId, String WMPid, WmNativeListener wmNativeListener, NativeUpLoad nativeUpLoad) {
        try {
            LogUtil("nativeAd--" + AppId + "--" + WMPid);
            TorchAd.a(mActivity, AppId, false, false);
            TorchAdSpace adSpace = new TorchAdSpace(WMPid);
            adSpace.setAdNum(1);
            mNativeAdLoader = TorchAd.a(activity, new TorchAdLoaderListener<List<TorchNativeAd>>() {
                @Override
                public void onAdLoadSuccess(final List<TorchNativeAd> ads) {
                    LogUtil("onAdLoadSuccess");
                    // A new list is built for each success. The wrappers read their fields from
                    // the ad each time a getter is called, not when the ad loads.
                    final List<NativeWmResponse> mAdResponseList = new ArrayList<>();
                    LogUtil("onAdLoadSuccess--" + ads);
                    for (final TorchNativeAd ad : ads) {
                        // Each wrapper keeps its ad and nativeUpLoad. The caller must call
                        // onExposured and onClick for the ad to be counted.
                        mAdResponseList.add(new NativeWmResponse() {
                            @Override
                            public String getTitle() {
                                // optString returns an empty string when the key is absent, so
                                // these getters return "" rather than null for missing text.
                                return ad.h().optString("title");
                            }

                            @Override
                            public String getImgUrl() {
                                return ad.h().optString("contentimg");
                            }

                            @Override
                            public View getView() {
                                // There is no ready-made view, so the caller builds its own from
                                // the getters.
                                return null;
                            }

                            @Override
                            public void onClick(View view, Point pointDown, Point pointUp) {
                                LogUtil("onClick--" + pointDown + "--" + pointUp);
                                // The click goes to the ad first, then the click upload follows.
                                ad.a(mActivity, view, pointDown, pointUp);
                                nativeUpLoad.clickUpload();
                            }

                            @Override
                            public String getDesc() {
                                return ad.h().optString("desc");
                            }

                            @Override
                            public String getIconUrl() {
                                return ad.h().optString("icon");
                            }

                            @Override
                            public List<String> getImageList() {
                                // Returns the "url" of each entry in the "imgs" array, or
                                // contentimg when that array is empty or missing. A malformed
                                // imgs field or entry throws, is printed, and returns whatever
                                // was collected so far, possibly an empty list.
                                List<String> listimg = new ArrayList<>();
                                try {
                                    String imgs=ad.h().optString("imgs");
                                    //创建json对象
                                    JSONObject jsonObject = new JSONObject(imgs.isEmpty() ? "{}" : imgs);
                                    JSONArray jsonArray = jsonObject.optJSONArray("imgs");
                                    if (jsonArray == null) {
                                        jsonArray = new JSONArray();
                                    }
                                    for(int i=0;i<jsonArray.length();i++){
                                        JSONObject jsonImg = jsonArray.getJSONObject(i);
                                        String urlval = jsonImg.getString("url");
                                        listimg.add(urlval);
                                    }
                                    if(listimg.size()==0){
                                        listimg.add(ad.h().optString("contentimg"));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                                return listimg;
                            }

                            @Override
                            public void onExposured(View view) {
                                LogUtil("onExposured--" );
                                // Exposure goes to the ad before the show upload.
                                ad.a(view);//执行曝光.
                                nativeUpLoad.showUpload();
                            }


                            @Override
                            public List<String> getWinUrls() {
                                // No win or click notification URLs are given, so callers get null
                                // here and must handle it.
                                return null;
                            }

                            // 获取广告的点击事件的HTTP地址列表，即点击通知URL.
                            @Override
                            public List<String> getClickUrls() {
                                return null;
                            }

                            // 获取广告视频链接地址；非视频广告的返回值null.
                            @Override
                            public String getVideoUrl() {
                                return null;
                            }

                            // 获取广告视频结束时的封面图地址，一般就是视频截图；非视频广告的返回值null.
                            @Override
                            public String getVideoEndImgurl() {
                                return null;
                            }

                            // 获取广告视频链接播放之前封面图，一般就是视频第一帧的截图；非视频广告的返回值null.
                            @Override
                            public String getVideoPreImgurl() {
                                return null;
                            }
                        });
                    }

                    // With a null listener the ads load but are never delivered, and no upload is
                    // made.
                    if (null != wmNativeListener) {
                        wmNativeListener.onNativepresent(mAdResponseList);
                    }
                }

                @Override
                public void onAdLoadFailed(int i, String s) {
                    LogUtil("onAdLoadSuccess--" + i + "--" + s);
                    // The failure code and message are only logged. The listener is not told, and
                    // only errorUpload runs.
                    nativeUpLoad.errorUpload();
                }
            }, adSpace);
            if (null != mNativeAdLoader) {
                mNativeAdLoader.d();
            }
        } catch (Throwable e) {
            // A throw during setup also reaches only errorUpload, never the listener.
            nativeUpLoad.errorUpload();
        }
    }
    /**
     * Messages are written only when show_log is true, and it starts false.
     */
    private void LogUtil(String log) {
        if (show_log) {
            Log.d("TorchWMNative", log);
        }
    }
}
