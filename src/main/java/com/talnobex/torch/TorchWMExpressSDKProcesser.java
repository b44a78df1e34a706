/*
 * Loads a Torch native ad for one ad space and draws it into the caller's container, using a
 * layout and view ids looked up by name. nativeExpressAd calls TorchAd.a with the app id, builds
 * an ad space for one ad, gets a loader from TorchAd.a with a listener, and calls d() on that
 * loader. On success, each ad fills a title, a description and up to three images from values read
 * by key from its h() result. It then replaces the container's contents and installs a touch
 * listener that reports clicks. updateImage downloads images off the main thread and sets them on
 * the UI thread, and failures reach the listener's onNoAD.
 */
package com.talnobex.torch;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ak.torch.base.listener.TorchAdLoaderListener;
import com.ak.torch.core.ad.TorchNativeAd;
import com.ak.torch.core.loader.nati.TorchNativeAdLoader;
import com.ak.torch.shell.TorchAd;
import com.ak.torch.shell.base.TorchAdSpace;
import com.talnobex.common.AbstractWMExpressSDKProcessor;
import com.talnobex.common.WmExpressAdListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class TorchWMExpressSDKProcesser extends AbstractWMExpressSDKProcessor {
    private boolean show_log = false;
    private TorchNativeAdLoader mNativeAdLoader;
    private Activity mActivity;

    /**
     * Down and up positions from the container's touch listener. They are fields, so every ad
     * rendered by this instance shares them.
     */
    private Point pointDown;
    private Point pointUp;

    public TorchWMExpressSDKProcesser(Activity activity) {
        super(activity);
        this.mActivity=activity;
    }


    @Override
    public void nativeExpressAd(ViewGroup wmExpressAdContainer, String AppId, String WMPid, WmExpressAdListener listener) {
        try {
            LogUtil("nativeAd--" + AppId + "--" + WMPid);
            TorchAd.a(mActivity, AppId, false, false);
            TorchAdSpace adSpace = new TorchAdSpace(WMPid);
            // Only one ad is asked for, but the success loop below handles a list of any length.
            adSpace.setAdNum(1);
            mNativeAdLoader = TorchAd.a(activity, new TorchAdLoaderListener<List<TorchNativeAd>>() {
                @Override
                public void onAdLoadSuccess(final List<TorchNativeAd> torchNativeAd) {
                    try {
                        LogUtil("onAdLoadSuccess--" + torchNativeAd);
                        for (final TorchNativeAd ttFeedAd : torchNativeAd) {
                            // Exposure is reported before the view is built, once for each ad in
                            // the list.
                            listener.onADExposure();

                            ttFeedAd.a(wmExpressAdContainer);
                            // If the app has no "torch_native" layout, the id is 0 and inflation
                            // throws, which reaches the catch that reports onNoAD.
                            int layout_id = ResourceUtils.getLayoutId(activity, "torch_native");
                            View view = LayoutInflater.from(activity).inflate(layout_id, null, false);

                            TextView nativetemplet_title = view.findViewById(ResourceUtils.getId(activity, "nativetemplet_title"));
                            TextView text_src = view.findViewById(ResourceUtils.getId(activity, "text_src"));
                            ImageView nativetemplet_iv = view.findViewById(ResourceUtils.getId(activity, "nativetemplet_iv"));
                            ImageView nativet_iv_two = view.findViewById(ResourceUtils.getId(activity, "nativet_iv_two"));
                            ImageView native_iv_tire = view.findViewById(ResourceUtils.getId(activity, "native_iv_tire"));
                            // The title is set only when it is not empty. Otherwise the layout's
                            // own text stays.
                            if(!TextUtils.isEmpty(ttFeedAd.h().optString("title")))
                                nativetemplet_title.setText(""+ttFeedAd.h().optString("title"));
                            // An empty description hides its view so that it takes no space.
                            String  deac=ttFeedAd.h().optString("desc");
                            if(!TextUtils.isEmpty(deac)){
                                text_src.setVisibility(View.VISIBLE);
                                text_src.setText(""+deac);
                            }else {
                                text_src.setVisibility(View.GONE);
                            }
                            // When contentimg is present it wins: only the first image view is
                            // filled, and imgs is never read.
                            String  ImgUrl=ttFeedAd.h().optString("contentimg");
                            if(!TextUtils.isEmpty(ImgUrl)){
                                updateImage(ImgUrl,nativetemplet_iv);
                            }else {
                                List<String> listimg = new ArrayList<>();
                                // imgs is a string holding JSON with its own "imgs" array of
                                // objects that have a "url". For example,
                                // {"imgs":[{"url":"a"},{"url":"b"}]} gives the list [a, b].
                                String imgs=ttFeedAd.h().optString("imgs");
                                if(!TextUtils.isEmpty(imgs)){
                                    try {
                                        //创建json对象
                                        JSONObject jsonObject = new JSONObject(imgs);
                                        JSONArray jsonArray = jsonObject.getJSONArray("imgs");
                                        for(int i=0;i<jsonArray.length();i++){
                                            JSONObject jsonImg = jsonArray.getJSONObject(i);
                                            String urlval = jsonImg.getString("url");
                                            listimg.add(urlval);
                                        }
                                        if(listimg.size()==0){
                                            // In this branch contentimg is already empty, so this
                                            // adds an empty string that updateImage skips.
                                            listimg.add(ttFeedAd.h().optString("contentimg"));
                                        }

                                        if(listimg!=null){
                                            updateImage(listimg.get(0),nativetemplet_iv);
                                            // Only lists of exactly 2 or 3 fill the extra views.
                                            // With 4 or more URLs, only the first image is shown.
                                            if(listimg.size()==2){
                                                nativet_iv_two.setVisibility(View.VISIBLE);
                                                updateImage(listimg.get(1),nativet_iv_two);
                                            }
                                            if(listimg.size()==3){
                                                nativet_iv_two.setVisibility(View.VISIBLE);
                                                updateImage(listimg.get(1),nativet_iv_two);
                                                native_iv_tire.setVisibility(View.VISIBLE);
                                                updateImage(listimg.get(2),native_iv_tire);
                                            }
                                        }
                                    } catch (Exception e) {
                                        // A malformed imgs value is printed and parsing stops
                                        // there. The ad still renders with whatever images were
                                        // already requested.
                                        e.printStackTrace();
                                    }
                                }
                            }

                            // The container is cleared first, so it holds only this ad's view. If
                            // several ads were returned, the last one stays.
                            wmExpressAdContainer.removeAllViews();
                            wmExpressAdContainer.addView(view);
                            // The down and up positions are kept in fields and passed along once
                            // the finger is lifted. onADClicked fires only on up.
                            wmExpressAdContainer.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    // Returning true on down is needed for the container to
                                    // receive the rest of the gesture. The up event returns false
                                    // after reporting.
                                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                        pointDown = new Point((int) event.getX(), (int) event.getY());
                                        return true;
                                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                                        pointUp = new Point((int) event.getX(), (int) event.getY());
                                        listener.onADClicked();
                                        // The ad's a method receives the activity, the touched
                                        // view and both stored points.
                                        ttFeedAd.a(mActivity,v,pointDown,pointUp);
                                    }
                                    return false;
                                }
                            });

                        }
                    } catch (Exception e) {
                        // Any exception while rendering reports onNoAD and stops the loop for the
                        // remaining ads.
                        listener.onNoAD("渲染失败");
                    }
                }

                @Override
                public void onAdLoadFailed(int i, String s) {
                    LogUtil("onAdLoadFailed--" + i + "--" + s);
                    // The SDK's message is passed through, and the code is only logged.
                    listener.onNoAD(s);
                }
            }, adSpace);
            if (null != mNativeAdLoader) {
                mNativeAdLoader.d();
            }
        } catch (Throwable e) {
            // Throwable also covers errors raised during SDK setup and loader creation.
            listener.onNoAD("渲染失败");
        }
    }

    /**
     * Downloads an image and sets it on the view. Empty URLs are skipped, and each call builds a
     * new OkHttpClient and queues the request asynchronously. Network failures are ignored, so the
     * view keeps its current content.
     */
    private void updateImage(String url,final ImageView image){
        try {
            if(!TextUtils.isEmpty(url)){
                LogUtil("onAdLoadSuccess--"+url);
                OkHttpClient mOkHttp = new OkHttpClient();
                Request request = new Request.Builder().url(url).build();
                Call call =  mOkHttp.newCall(request);
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        Bitmap bmp;
                        try {
                            byte[] Picture_bt=response.body().bytes();
                            // decodeByteArray returns null for bytes that are not an image, and
                            // setting a null bitmap clears the view.
                            bmp= BitmapFactory.decodeByteArray(Picture_bt, 0, Picture_bt.length );
                            LogUtil("onAdLoadSuccess1--"+response);
                            // OkHttp runs callbacks on a background thread, so the view is touched
                            // only through runOnUiThread.
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LogUtil("onAdLoadSuccess3--");
                                    image.setImageBitmap(bmp);
                                }
                            });
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            // Errors while building the request, such as a URL OkHttp cannot parse, are only
            // logged.
            LogUtil("onAdLoadSuccess2--"+e.toString());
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
