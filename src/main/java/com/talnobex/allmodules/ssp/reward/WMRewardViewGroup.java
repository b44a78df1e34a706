/*
 * Shows a rewarded video ad and reports on how it plays. On construction the view looks up the
 * client IP, then uses it to request one ad and feeds the parsed reply into a VideoView that is
 * built here. Any failure along that path calls reflux(), which asks the listener for the next
 * source and empties the view. While the video plays, a one-second countdown timer drives the
 * on-screen counter and fires progress tracking URLs. A pause and a later re-prepare resume from
 * the last tick. On completion the view either opens the landing page or starts an end-card
 * activity, which gets the ad's URLs and texts.
 */
package com.talnobex.allmodules.ssp.reward;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.talnobex.allmodules.R;
import com.talnobex.allmodules.WMRewardLadingActivity;
import com.talnobex.allmodules.bean.ApiBean;
import com.talnobex.allmodules.bean.IPBean;
import com.talnobex.allmodules.bean.ProgressTrackingBean;
import com.talnobex.allmodules.bean.RequestBean;
import com.talnobex.allmodules.helper.LogUtils;
import com.talnobex.allmodules.listener.ImageRewardListener;
import com.talnobex.allmodules.listener.ImageRewardListenerUtil;
import com.talnobex.allmodules.okhttp.OkHttpUtils;
import com.talnobex.allmodules.okhttp.callback.BitmapCallback;
import com.talnobex.allmodules.okhttp.callback.ByteCallback;
import com.talnobex.allmodules.okhttp.callback.StringCallback;
import com.talnobex.allmodules.util.Constant;
import com.talnobex.allmodules.util.CountDownViewTimer;
import com.talnobex.allmodules.util.GZIPUtils;
import com.talnobex.allmodules.util.RequestJson;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class WMRewardViewGroup extends ViewGroup {


    private Activity activity;
    private VideoView videoView;
    private TextView countDownView;
    private ProgressBar progressLoading;
    private RelativeLayout layoutVideoDetail;
    private TextView tvTitle;
    private TextView tvMsg;
    private ImageView imageIcon;


    private View layoutMain;
    /**
     * Whole seconds left at the last timer tick. The resume path in onPrepared reads it to work
     * out the seek position and the new timer length.
     */
    private int videoMillis;

    private String appId;
    private String sign;
    private String posId;
    private String requestId;


    /**
     * The value -999 means no touch has been recorded. A landing page opened on completion without
     * any earlier touch passes these values on unchanged.
     */
    public float dX = -999;
    public float dY = -999;
    public float uX = -999;
    public float uY = -999;
    /**
     * Client IP from the lookup in runIp, or the fixed fallback address. getRewardData sends it
     * inside the request body.
     */
    private String result;
    /**
     * Created anew on each prepare. reflux, the touch handler and a fresh prepare cancel it, so
     * two timers do not tick at once.
     */
    private CountDownViewTimer countDownTimer;
    private ImageRewardListener listener;

    private String TAG = "WMRewardViewGroup";


    private String clickPage;
    private int interactionType;

    private List<String> win_notice_url = new ArrayList<>();

    private String endImgUrl;
    private String endIconUrl;
    private String endDesc;
    private String endTitle;
    private String endButtonUrl;
    /**
     * Stays true unless the video has an ext block. It decides whether completion opens the
     * landing page directly or starts the end-card activity.
     */
    private boolean videoExtIsNull = true;
    private String deepLink;
    private List<String> downloadUrl;
    private List<String> downloadedUrl;
    private int creatType;
    /**
     * Duration taken from the ad. It is set only when ext is present, so without ext it stays 0
     * and progress tracking is skipped.
     */
    private int durationCountTime;


    public WMRewardViewGroup(Activity activity, String appId, String sign, String posId, String requestId) {
        super(activity);
        this.activity = activity;
        this.appId = appId;
        this.sign = sign;
        this.posId = posId;
        this.requestId = requestId;
        LogUtils.d(TAG, "WMRewardViewGroup: ");
        // Calling initView here starts the network chain during construction. Callbacks read the
        // listener field when they run, so a listener set by setListener soon after construction
        // is the one they use.
        initView();
    }

    private void initView() {

        listener = ImageRewardListenerUtil.getImageRewardListener();

        // The layout is inflated with attachToRoot false and is added only in addAd. Until a
        // playable ad arrives this ViewGroup has no children and measures itself as 0 by 0.
        layoutMain = LayoutInflater.from(activity).inflate(R.layout.reward_layout, this, false);
        videoView = layoutMain.findViewById(R.id.videoView);
        countDownView = layoutMain.findViewById(R.id.count_view);
        progressLoading = layoutMain.findViewById(R.id.progress_loading);
        layoutVideoDetail = layoutMain.findViewById(R.id.layout_video_detail);
        imageIcon = layoutMain.findViewById(R.id.image_icon);
        tvTitle = layoutMain.findViewById(R.id.tv_title);
        tvMsg = layoutMain.findViewById(R.id.tv_msg);

        LogUtils.d(TAG, "initView---   ");


        runIp();

    }


    /**
     * Fetches the client IP first. Both the error path and the finally block go on to
     * getRewardData, so the ad request is always made, with the fallback address if needed.
     */
    private void runIp() {
        OkHttpUtils.get().url(Constant.NetworkAddress).build().execute(new StringCallback() {


            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.d(TAG, "onError: " + e);
                if (TextUtils.isEmpty(result)) {
                    result = "203.0.113.94";
                }
                getRewardData(activity, appId, sign, posId, requestId);

            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    // Only the text from the first "{" to the first "}" is parsed, so the reply
                    // must hold one flat JSON object. If no brace is present, substring throws and
                    // the catch reports it.
                    int startIndex = response.indexOf("{");
                    int endIndex = response.indexOf("}");
                    String res = response.substring(startIndex, endIndex + 1);
                    IPBean ip = new Gson().fromJson(res, IPBean.class);
                    if (ip != null) {
                        result = ip.getCip();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    if (e != null) {
                        Constant.exReport(e.toString());
                    }
                } finally {
                    if (TextUtils.isEmpty(result)) {
                        result = "203.0.113.94";
                    }
                    // This runs in finally, so the ad request follows both a successful parse and
                    // a thrown exception.
                    getRewardData(activity, appId, sign, posId, requestId);
                }


            }

        });

    }


    private void getRewardData(Activity activity, String appId, String sign, String posId, String requestId) {


        // The last argument is null and result is passed as the IP for the request body.
        RequestBean rb = new RequestJson().getRequestJson(activity, appId, sign, posId, result, null);


        // The JSON body is gzip-compressed to match the Content-Encoding header set below.
        byte[] solidJsonGZip = GZIPUtils.compress(new Gson().toJson(rb));

        String getRewardDataUrl = Constant.baseApi + Constant.getAdTwo + requestId + ".api";
        LogUtils.d(TAG, "getRewardDataUrl---   " + new Gson().toJson(rb) + "---" + posId + "---");
        // The URL is built from the base API, the endpoint path and the request id with ".api"
        // appended. Connect and read timeouts are both 450.
        OkHttpUtils
                .postByte().addHeader("Accept-Encoding", "gzip").addHeader("Content-Encoding", "gzip").url(getRewardDataUrl)
                .content(solidJsonGZip).build().connTimeOut(450).readTimeOut(450)
                .execute(new ByteCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.d(TAG, "v1.api solidContent onError   " + e.toString());
                        if (e != null) {

                            reflux();

                            Log.d(TAG, "onError: " + e);
                        }
                    }

                    @Override
                    public void onResponse(byte[] response, int id) {
                        try {
                            // The response is unzipped here by hand before it is decoded as UTF-8
                            // JSON. Any exception hands off to the next source.
                            byte[] b2 = GZIPUtils.unZip(response);
                            String s = new String(b2, "utf-8");
                            ApiBean apiBean = new Gson().fromJson(s, ApiBean.class);
                            LogUtils.d(TAG, "onResponse --  " + new Gson().toJson(apiBean));
                            // A reply without wxad or without its video is treated like a failed
                            // request and handed to reflux. The catch does the same for unzip or
                            // parse errors.
                            if (apiBean.getWxad() == null || apiBean.getWxad().getVideo() == null) {
                                reflux();
                            } else {
                                loadAd(apiBean);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            reflux();
                        }

                    }
                });

    }

    /**
     * Passes control to the next ad source and tears this view down.
     */
    private void reflux() {
        // With no listener nothing happens at all: the timer is not cancelled and the views stay.
        if (listener != null) {
            LogUtils.d(TAG, "reflux: ");
            listener.requestNext();
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            // Removes the ad layout without a layout request, and invalidate then redraws the now
            // empty group.
            removeAllViewsInLayout();
            invalidate();
        }
    }

    private void loadAd(ApiBean apiBean) {

        if (apiBean == null) {
            reflux();
        } else {
            ApiBean.WxadBean wxad = apiBean.getWxad();

            LogUtils.d(TAG, "v2.api    solidContent onResponse   " + new Gson().toJson(wxad));
            // A nonzero error code or a missing wxad sends control to the next source.
            if (apiBean.getError_code() != 0 || wxad == null) {

                Exception e = new Exception("errorCode" + apiBean.getError_code());
                if (e != null) {
                    reflux();
                }
            } else {
                creatType = wxad.getCreative_type();
                // Only creative type 6 (video) is played. Every other type goes to reflux.
                switch (creatType) {
                    case 6:

                        ApiBean.Video video = wxad.getVideo();
                        String url = video.getV_url();
                        // The end-card fields, the duration and the tracking list are read only
                        // when ext exists.
                        if (video.getExt() != null) {
                            videoExtIsNull = false;
                            endImgUrl = video.getExt().getEndimgurl();
                            endIconUrl = video.getExt().getEndiconurl();
                            endDesc = video.getExt().getEnddesc();
                            endTitle = video.getExt().getEndtitle();
                            endButtonUrl = video.getExt().getEndbuttonurl();
                            durationCountTime = video.getDuration();
                            if (video.getV_tracking() != null) {
                                // Tracking events are kept only if the list is non-empty.
                                // Otherwise progressTrackingBeanList stays as it was, and
                                // setProgressTrackingEvent then finds nothing to fire.
                                if (video.getV_tracking().getV_progress_tracking_event() != null && video.getV_tracking().getV_progress_tracking_event().size() > 0) {

                                    LogUtils.d(TAG, "v2.api Tracking" + new Gson().toJson(video.getV_tracking()) + " ");
                                    progressTrackingBeanList = video.getV_tracking().getV_progress_tracking_event();
                                }
                            }
                        }
                        // An empty video URL reports an error to the listener and then moves on to
                        // the next source.
                        if (TextUtils.isEmpty(url)) {
                            if (listener != null) {
                                listener.onAdError("视频链接为空，暂无广告");
                            }
                            reflux();
                        } else {
                            // Click and download data is stored before playback is set up, so it
                            // is already there when a touch or completion needs it.
                            loadUrl(wxad);
                            addAd(url);
                        }
                        break;
                    default:
                        reflux();
                        break;
                }


            }
        }
    }

    /**
     * Fills the detail bar with the end title, the description and an icon fetched from
     * endIconUrl, and makes a touch on the bar count as an ad click. If the icon fetch fails,
     * nothing is shown.
     */
    private void upLoadIcon() {
        try {
            if (!TextUtils.isEmpty(endTitle)) {
                tvTitle.setText("" + endTitle);
            }
            if (!TextUtils.isEmpty(endDesc)) {
                tvMsg.setText("" + endDesc);
            }


            if (!TextUtils.isEmpty(endIconUrl)) {
                OkHttpUtils.get().url(endIconUrl).build().execute(new BitmapCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(Bitmap response, int id) {
                        if (response != null) {
                            imageIcon.setImageBitmap(response);
                        }
                    }
                });
            }


            layoutVideoDetail.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {

                        case MotionEvent.ACTION_DOWN:
                            LogUtils.d(TAG, "isClickReport  layout ");
                            // A touch during playback cancels the timer, pauses the video and
                            // marks it paused through isVideoOver. The next onPrepared then
                            // resumes from the last tick and does not restart the ad.
                            if (videoView != null && videoView.isPlaying()) {
                                if (countDownTimer != null) {
                                    countDownTimer.cancel();
                                }
                                isVideoOver = true;
                                videoView.pause();
                            }
                            // The down and up coordinates are both taken from the ACTION_DOWN
                            // event, so clickEvent gets the same point twice.
                            dX = event.getX();
                            dY = event.getY();

                            uX = event.getX();
                            uY = event.getY();
                            isClickReport();
                            openLinkAddress();
                            break;
                        default:
                            break;
                    }


                    // Returning false leaves the event unconsumed by this listener.
                    return false;
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadUrl(ApiBean.WxadBean wxad) {


        // Copies the tracking lists, the interaction type, the landing page, the click URLs and
        // the deep link from the ad. Any of them may be null if the reply leaves them out.
        downloadUrl = wxad.getDownload_track_urls();
        downloadedUrl = wxad.getDownloaded_track_urls();
        win_notice_url = wxad.getWin_notice_url();
        interactionType = wxad.getInteraction_type();
        clickPage = wxad.getLanding_page_url();
        clickUrls = wxad.getClick_url();
        deepLink = wxad.getDeep_link();


    }

    private void addAd(String videoUrl) {
        try {

            Uri uri = Uri.parse(videoUrl);


            // The controller is hidden, so the user sees no seek or pause controls.
            MediaController mc = new MediaController(activity);
            mc.setVisibility(View.GONE);
            videoView.setMediaController(mc);
            videoView.setOnCompletionListener(new MyPlayerOnCompletionListener());
            videoView.setOnPreparedListener(new MyPlayerOnPreparedListener());
            videoView.setOnErrorListener(new MyPlayerOnErrorListener());

            // Preparing happens asynchronously. Playback and the countdown start only in
            // MyPlayerOnPreparedListener.
            videoView.setVideoURI(uri);

            // The layout is attached here, so onMeasure sees one child from now on.
            addView(layoutMain);


            invalidate();


        } catch (Exception e) {
            if (listener != null) {
                listener.onAdError("播放异常，暂无广告");

            }
        }
    }

    /**
     * 打开落地页
     */
    private void openLinkAddress() {

        // Nothing happens without a landing page URL. Without a deep link, an empty string is
        // passed in its place.
        if (!TextUtils.isEmpty(clickPage)) {
            if (TextUtils.isEmpty(deepLink)) {
                clickLoadPage("", clickPage);
            } else {
                clickLoadPage(deepLink, clickPage);
            }
        }
    }

    /**
     * Click tracking URLs from the ad. They are fired on touch and also passed to the end-card
     * activity.
     */
    private List<String> clickUrls = new ArrayList<>();

    /**
     * Tells the listener about the click first, then fires one GET per click URL. Replies are only
     * logged and may finish in any order.
     */
    private void isClickReport() {
        if (listener != null) {
            listener.onAdBarClick();
        }
        if (clickUrls != null && clickUrls.size() > 0) {
            for (int i = 0; i < clickUrls.size(); i++) {
                OkHttpUtils.get().url(clickUrls.get(i)).build().execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.d(TAG, "isClickReport  onError  " + e.toString() + "  " + id);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.d(TAG, "isClickReport  onResponse  " + response);

                    }
                });
            }
        }

    }

    private void clickLoadPage(String deepUrl, String clickPage) {
        try {

            // Passes the touch points, the interaction type and the download tracking lists on to
            // the shared click handler. Any exception is printed and reported, not thrown.
            Constant.clickEvent(deepUrl, clickPage, activity, interactionType, dX, dY, uX, uY, downloadUrl, downloadedUrl);


        } catch (Exception e) {
            e.printStackTrace();
            if (e != null) {
                Constant.exReport(e.toString());
            }
        }

    }


    /**
     * These values are written by onMeasure and read by onLayout. Measuring always comes before
     * layout, so they are set by the time layout runs.
     */
    private int childWidth, childHeight;
    private int children;


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // This lays children left to right at the size taken from the first child, on every
        // layout pass.
        if (children > 0) {


            int left = 0;
            int top = 0;
            int right;
            int bottom = top + childHeight;
            //遍历所有子视图
            for (int i = 0; i < children; i++) {
                View child = getChildAt(i);
                right = left + childWidth;
                child.layout(left, top, right, bottom);
                left += childWidth;


            }
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        children = getChildCount();

        if (children == 0) {
            setMeasuredDimension(0, 0);
        } else {
            //按第一个子视图的宽高计算整体宽高
            measureChildren(widthMeasureSpec, heightMeasureSpec);
            // Every child is measured, but only the first child's size is kept for layout.
            View child = getChildAt(0);
            childHeight = child.getMeasuredHeight();
            childWidth = child.getMeasuredWidth();

            // The width is the first child's width times the child count. For example, one child
            // 1080 wide and 1920 tall gives 1080 by 1920.
            setMeasuredDimension(childWidth * children, childHeight);
        }


    }

    /**
     * The video length in milliseconds and in whole seconds, both set on the first prepare. For
     * example, a length of 30500 gives a durationTime of 30.
     */
    private int durationLong;
    private int durationTime;

    /**
     * Set when a touch pauses playback. From then on every onPrepared takes the resume path.
     */
    private boolean isVideoOver;
    private List<ProgressTrackingBean> progressTrackingBeanList;

    /**
     * Ticks once a second. Each tick updates the counter and, when the ad gave a duration, checks
     * the progress tracking events.
     */
    public void startCountDownTimer(long videoTime) {
        countDownTimer = new CountDownViewTimer(videoTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Truncated to whole seconds. For example, 30999 ms left gives 30.
                videoMillis = (int) (millisUntilFinished / 1000);

                // Callers start the timer one second longer than the real time, so the counter
                // shows one less. With time 30 the timer runs 31000 ms, and a tick at 31000 ms
                // left shows 30.
                countDownView.setText(videoMillis - 1 + "");
                LogUtils.d(TAG, "onTick:- --" + videoMillis + "---" + durationTime);
                if (durationCountTime != 0) {
                    setProgressTrackingEvent(videoMillis);
                }

            }

            @Override
            public void onFinish() {
                LogUtils.d(TAG, "startCountDownTimer:--onFinish ");
            }
        }.start();


    }

    /**
     * Fires each tracking event whose time in seconds matches the elapsed playback seconds, which
     * are durationTime minus videoMillis. Exceptions are dropped without a trace.
     */
    private void setProgressTrackingEvent(int videoMillis) {
        try {

            if (progressTrackingBeanList != null && progressTrackingBeanList.size() > 0) {
                for (int i = 0; i < progressTrackingBeanList.size(); i++) {
                    ProgressTrackingBean ptb = progressTrackingBeanList.get(i);
                    if (ptb != null) {
                        // The event time is cut to whole seconds. For example, 5400 ms becomes 5
                        // and fires when durationTime is 30 and videoMillis is 25.
                        long millisec = ptb.getMillisec() / 1000;
                        if (millisec == durationTime - videoMillis) {
                            LogUtils.d(TAG, "ProgressTracking   " + millisec + "---" + videoMillis + "---" + durationTime);
                            setProgressTrackingUrl(ptb);
                        } else if (millisec == durationTime || millisec == durationCountTime) {
                            if (videoMillis == 1) {
                                LogUtils.d(TAG, "ProgressTrackingTime   " + millisec + "---" + videoMillis + "---" + durationTime);
                                setProgressTrackingUrl(ptb);
                            }
                        }

                    }
                }

            }

        } catch (Exception e) {
        }
    }

    /**
     * Sends one GET per non-empty URL of the event. Replies and errors are only logged.
     */
    private void setProgressTrackingUrl(ProgressTrackingBean ptb) {
        try {

            List<String> url = ptb.getUrl();
            if (url != null && url.size() > 0) {
                for (int i = 0; i < url.size(); i++) {
                    if (!TextUtils.isEmpty(url.get(i))) {
                        LogUtils.d(TAG, "ProgressTracking   " + url.get(i));
                        OkHttpUtils.get().url(url.get(i)).build().execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                LogUtils.d(TAG, "ProgressTracking  onError  " + e.toString() + "  " + id);
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                LogUtils.d(TAG, "ProgressTracking  onResponse  " + response);

                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
        }
    }


    /**
     * Replaces the listener taken from ImageRewardListenerUtil in initView.
     */
    public void setListener(ImageRewardListener listener) {
        this.listener = listener;
    }

    class MyPlayerOnPreparedListener implements MediaPlayer.OnPreparedListener {
        @Override
        public void onPrepared(MediaPlayer mp) {
            try {
                // A paused video that is prepared again is resumed here, not treated as a new
                // start. onAdShow is not called again.
                if (isVideoOver) {


                    // Seeks to the position of the last tick plus one second. For example, with
                    // durationLong 30000 and videoMillis 12 it seeks to 19000.
                    videoView.seekTo(durationLong - (videoMillis * 1000) + 1000);
                    mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                        @Override
                        public void onSeekComplete(MediaPlayer mp) {
                            // Playback and a new timer of (videoMillis + 1) seconds start one
                            // second after the seek completes. With videoMillis 12 that is 13000
                            // ms.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    LogUtils.d(TAG, "onPrepared----------  ");

                                    videoView.start();
                                    startCountDownTimer((videoMillis + 1) * 1000);
                                }
                            }, 1000);


                        }
                    });
                } else {
                    durationLong = videoView.getDuration();
                    // Integer division drops the partial second, so 30500 ms gives 30.
                    durationTime = durationLong / 1000;
                    int time = durationTime;
                    // Cancels any timer still running, so only the new one drives tracking.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    LogUtils.d(TAG, "onPrepared  " + videoView.getDuration() + "  " + durationTime);


                    progressLoading.setVisibility(View.GONE);
                    if (listener != null) {
                        listener.onAdShow();
                    }
                    videoView.start();
                    // The extra second is the offset that the counter and the tracking logic in
                    // onTick count on.
                    startCountDownTimer((time + 1) * 1000);

                }


            } catch (Exception e) {
                if (listener != null) {
                    listener.onAdError("播放异常");

                }
            }
        }
    }

    class MyPlayerOnCompletionListener implements MediaPlayer.OnCompletionListener {

        @Override
        public void onCompletion(MediaPlayer mp) {

            LogUtils.d(TAG, "MediaPlayer over");
            // Without ext data the reward is granted and the landing page opens in place.
            // Otherwise an end-card activity is started.
            if (videoExtIsNull) {
                if (listener != null) {
                    listener.onRewardVertify("");
                    listener.onVideoCompleted();
                }
                openLinkAddress();
            } else {
                // The end card starts only if the player has really stopped.
                if (!mp.isPlaying()) {
                    listener.onRewardVertify("");
                    listener.onVideoCompleted();
                    Intent intent = new Intent(activity, WMRewardLadingActivity.class);
                    intent.putExtra("endImgUrl", endImgUrl);
                    intent.putExtra("endIconUrl", endIconUrl);
                    intent.putExtra("endDesc", endDesc);
                    intent.putExtra("endTitle", endTitle);
                    intent.putExtra("endButtonUrl", endButtonUrl);
                    intent.putExtra("deepLink", deepLink);
                    intent.putExtra("interactionType", interactionType);
                    intent.putExtra("clickPage", clickPage);
                    // The lists are cast to ArrayList because the Intent extras require that type.
                    intent.putStringArrayListExtra("downloadUrl", (ArrayList<String>) downloadUrl);
                    intent.putStringArrayListExtra("downloadedUrl", (ArrayList<String>) downloadedUrl);
                    intent.putStringArrayListExtra("win_notice_url", (ArrayList<String>) win_notice_url);
                    intent.putStringArrayListExtra("clickUrls", (ArrayList<String>) clickUrls);
                    activity.startActivity(intent);
                }
            }

        }
    }

    class MyPlayerOnErrorListener implements MediaPlayer.OnErrorListener {

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            String msg = "UNKNOW";
            // The specific reason is read from extra, not what. Any code not listed here keeps the
            // "UNKNOW" message.
            switch (extra) {
                case MediaPlayer.MEDIA_ERROR_IO:
                    msg = "File or network related operation errors";
                    break;
                //媒体框架不支持此文件
                case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                    msg = "the media framework does not support the file";
                    break;
                //某些操作耗时过长完成，通常情况下，超过3-5秒
                case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                    msg = "Some operation takes too long to complete, usually more than 3-5 seconds";
                    break;
                //该文件的媒体内容的比特流不符合相关编码标准或文件说明
                case MediaPlayer.MEDIA_ERROR_MALFORMED:
                    msg = "Bitstream is not conforming to the related coding standard or file spec";
                    break;
            }

            // Hides the loading spinner and passes the message to the listener. No next source is
            // requested on a playback error.
            progressLoading.setVisibility(View.GONE);
            if (listener != null) {
                listener.onAdError(msg);

            }
            // Returning true reports the error as handled here, so the default handling does not
            // run.
            return true;
        }
    }
}
