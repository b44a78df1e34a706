/*
 * Renders one native ad from IFLYNativeAd into a container the caller supplies, building the view
 * from the layout named torch_native and filling in a title, a subtitle and up to three images.
 * nativeExpressAd starts the load. The SDK listener then builds the view, replaces the container's
 * children with it, and forwards exposure, click and failure events to the WmExpressAdListener.
 * updateImage fetches images asynchronously over OkHttp and posts them back to the UI thread
 * through the stored activity.
 */
package com.talnobex.xunfei;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.voiceads.AdError;
import com.iflytek.voiceads.IFLYNativeAd;
import com.iflytek.voiceads.IFLYNativeListener;
import com.iflytek.voiceads.NativeADDataRef;
import com.talnobex.common.AbstractWMExpressSDKProcessor;
import com.talnobex.common.WmExpressAdListener;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class XunfeiWMExpressSDKProcesser extends AbstractWMExpressSDKProcessor {
    /**
     * Debug switch read by LogUtil; while it is false nothing is logged.
     */
    private boolean show_log = false;
    private IFLYNativeAd nativeAd;
    /**
     * Used only by updateImage to post decoded bitmaps to the UI thread.
     */
    private Activity mActivity;


    public XunfeiWMExpressSDKProcesser(Activity activity) {
        super(activity);
        this.mActivity = activity;
    }

    @Override
    public void nativeExpressAd(final ViewGroup viewGroup, String appId, String slotId,  final WmExpressAdListener listener) {
        try {
            LogUtil("nativeAd--" + appId + "--" + slotId);

            // The listener fires only after loadAd below, and setParameter has set the app id
            // before that call.
            nativeAd = new IFLYNativeAd(activity, slotId, new IFLYNativeListener() {
                @Override
                public void onADLoaded(List<NativeADDataRef> list) {
                    try {
                        LogUtil("onAdLoadSuccess--" + list);
                        // Each returned ad is rendered in turn and replaces whatever the previous
                        // one put in the container. With several ads, the last one stays visible
                        // and owns the container's click listener.
                        for (final NativeADDataRef ad : list) {
                            // Exposure is reported to the caller and then to the SDK before the
                            // view is built, with the whole container as the exposed view.
                            listener.onADExposure();
                            ad.onExposured(viewGroup);

                            // Layout and view ids are resolved by name in the host package; a name
                            // that is not found gives id 0.
                            View view = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity, "torch_native"), null, false);
                            TextView title = view.findViewById(ResourceUtils.getId(activity, "nativetemplet_title"));
                            TextView desc = view.findViewById(ResourceUtils.getId(activity, "text_src"));

                            ImageView imageView = view.findViewById(ResourceUtils.getId(activity, "nativetemplet_iv"));
                            ImageView imageView1 = view.findViewById(ResourceUtils.getId(activity, "nativet_iv_two"));
                            ImageView imageView2 = view.findViewById(ResourceUtils.getId(activity, "native_iv_tire"));
                            if(!TextUtils.isEmpty(ad.getTitle())){
                                title.setText(""+ad.getTitle());
                            }
                            String descs = ad.getSubTitle();
                            // When there is no subtitle, the subtitle view is hidden rather than
                            // left empty.
                            if (!TextUtils.isEmpty(descs)) {
                                desc.setVisibility(View.VISIBLE);
                                desc.setText("" + descs);
                            }else{
                                desc.setVisibility(View.GONE);
                            }
                            // A single main image URL takes priority, and the URL list is used
                            // only when it is empty. From the list, the first URL always goes to
                            // the main view. The extra views are shown only for exactly two or
                            // three URLs, so a list of 4 fills just the main image.
                            String url = ad.getImage();
                            if(!TextUtils.isEmpty(url)){
                                updateImage(url, imageView);
                            } else {
                                List<String> list1 = ad.getImgUrls();
                                if(list1!=null){
                                    try{
                                        if (list1.size() > 0) {
                                            updateImage(list1.get(0), imageView);
                                            if (list1.size() == 2) {
                                                imageView1.setVisibility(View.VISIBLE);
                                                updateImage(list1.get(1), imageView1);
                                            }
                                            if (list1.size() == 3) {
                                                imageView1.setVisibility(View.VISIBLE);
                                                updateImage(list1.get(1), imageView1);
                                                imageView2.setVisibility(View.VISIBLE);
                                                updateImage(list1.get(2), imageView2);
                                            }
                                        }
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // Clearing first leaves only this ad's view in the container.
                            viewGroup.removeAllViews();
                            viewGroup.addView(view);
                            // Clicks anywhere on the container go to the SDK with the clicked view
                            // and are then reported to the caller.
                            viewGroup.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ad.onClicked(v);
                                    listener.onADClicked();
                                }
                            });
                        }
                    } catch (Exception e) {
                        // Any exception while rendering is reported to the caller as no ad, with a
                        // fixed message.
                        listener.onNoAD("渲染失败");
                    }
                }
                @Override
                public void onAdFailed(AdError adError) {
                    LogUtil("onAdLoadFailed--" + adError.getMessage());
                    listener.onNoAD("" + adError.getMessage());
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
            // Throwable is caught so that errors raised while constructing or loading the SDK
            // object also reach the caller as no ad.
            listener.onNoAD("渲染失败");
        }
    }


    /**
     * Downloads url asynchronously with a new OkHttpClient and sets the decoded bitmap on
     * imageView. An empty url does nothing, and a network failure leaves the view unchanged.
     */
    private void updateImage(String url, final ImageView imageView) {
        try {
            if(!TextUtils.isEmpty(url)){
                LogUtil("onAdLoadSuccess--" + url);
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder().url(url).build();
                Call call = client.newCall(request);
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                    }

                    @Override
                    public void onResponse(Call call, final Response response) {

                        try {
                            final Bitmap bmp;
                            // The body is read and decoded on the OkHttp callback thread, so only
                            // setImageBitmap runs on the UI thread. decodeByteArray returns null
                            // for bytes it cannot decode.
                            byte[] bytes = response.body().bytes();
                            bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                            LogUtil("onAdLoadSuccess1--" + response);
                            // View changes must run on the main thread, so the bitmap is handed
                            // over through the activity.
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LogUtil("onAdLoadSuccess3--");
                                    imageView.setImageBitmap(bmp);
                                }
                            });
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            LogUtil("onAdLoadSuccess2--" + e.toString());
        }
    }

    /**
     * Writes to the debug log under a fixed tag, and only while show_log is true.
     */
    private void LogUtil(String log) {
        if (show_log) {
            Log.d("XunfeiWMExpr", log);
        }
    }
}
