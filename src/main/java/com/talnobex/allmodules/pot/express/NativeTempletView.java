/*
 * A FrameLayout that inflates a native ad template and fills it in one of three modes: up to three
 * images with title and text, a video read from a local cache directory with a poster and an end
 * image, or an HTML snippet in a WebView. For video, setVedio finds the cached file and playVedio
 * prepares the VideoView; the prepared listener applies the mute flag and reports start,
 * startVideo and stopVideo resume and pause through currentPosition, and the completion listener
 * reports end and shows the end image. Several paths call nativeListener without a null check, so
 * setListener should run before any setter or user tap. destroyPlayer releases the player,
 * bitmaps, child views and WebView.
 */
package com.talnobex.allmodules.pot.express;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnobex.allmodules.R;
import com.talnobex.allmodules.helper.LogUtils;
import com.talnobex.allmodules.okhttp.OkHttpUtils;
import com.talnobex.allmodules.okhttp.callback.BitmapCallback;
import com.talnobex.allmodules.util.AdTouchListener;
import com.talnobex.allmodules.util.CommonFilter;
import com.talnobex.allmodules.util.CustomVideoView;
import com.talnobex.allmodules.util.CustomWebview;
import com.talnobex.allmodules.util.PathUtil;

import java.io.File;
import java.util.List;

import okhttp3.Call;

public class NativeTempletView extends FrameLayout {


    private static final String TAG = "NativeTemplet";

    /**
     * Kept so playVedio can build a MediaController and the WebView download handler can start an
     * activity.
     */
    private Context context;
    private TextView tvTittle;
    private TextView tvMain;
    private ImageView ivMain;
    private ImageView ivCancel;

    private ImageView nativetIvTwo,nativeIvTire;
    private CustomVideoView videoView;

    private ImageView nativetIvVideo;
    private ImageView nativetIvPreVideo;

    private RelativeLayout layoutVideoPlay;

    private CustomWebview customWebview;

    private ImageView imageVideoPlay;

    /**
     * Stored by setVedioEndImage and read only when playback completes, to load the end image.
     */
    private String endImgUrl;

    /**
     * True when playback was last started by tapping the play icon, false when started through
     * startVideo.
     */
    private boolean isUserStart;

    /**
     * Playback position in milliseconds: saved by stopVideo, restored after each start, reset to 0
     * on completion.
     */
    private int currentPosition;

    private AdTouchListener nativeListener;

    private boolean isVideoFlag = false;

    public NativeTempletView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public NativeTempletView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public NativeTempletView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    /**
     * Removing existing children first means the template is the only content after inflating into
     * this view. All lookups share one try block, so a missing id stops setup there and leaves the
     * remaining fields null.
     */
    private void initView(Context context) {
        try {
            removeAllViews();
            this.context = context;
            inflate(context, R.layout.nativetemplet, this);
            ivCancel = findViewById(R.id.nativetemplet_cancel);
            ivMain = findViewById(R.id.nativetemplet_iv);
            nativetIvTwo = findViewById(R.id.nativet_iv_two);
            nativeIvTire= findViewById(R.id.native_iv_tire);
            tvTittle = findViewById(R.id.nativetemplet_title);
            tvMain = findViewById(R.id.nativetemplet_tv);
            videoView = findViewById(R.id.native_video);
            nativetIvVideo = findViewById(R.id.nativet_iv_video);
            nativetIvPreVideo = findViewById(R.id.nativet_iv_pre_video);
            layoutVideoPlay = findViewById(R.id.layout_video_play);
            customWebview = findViewById(R.id.nativet_web_video);
            imageVideoPlay = findViewById(R.id.image_video_play);
            // The play icon hides the overlay, shows the VideoView and resumes playback from the
            // saved position.
            imageVideoPlay.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (videoView != null) {
                        isUserStart = true;
                        videoView.setVisibility(View.VISIBLE);
                        layoutVideoPlay.setVisibility(View.GONE);
                        videoView.start();
                        // Seeking after start means a paused video picks up where stopVideo left
                        // it; after completion the position is 0, so it restarts.
                        videoView.seekTo(currentPosition);
                    }
                }
            });

            ivCancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the close icon reports a skip to the listener; the view does not
                    // hide itself.
                    nativeListener.skipEvent();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setListener(AdTouchListener nativeListener) {
        this.nativeListener = nativeListener;
    }

    public void setTitleText(String text) {
        tvTittle.setText(text);
    }

    public void setContentText(String text) {
        tvMain.setText(text);
    }

    /**
     * Image count decides which slots are used: one URL fills only ivMain, two fill ivMain and
     * nativetIvTwo, three fill all three, and four or more fill only ivMain because the checks
     * test for exactly 2 and 3. An empty list throws on get(0), which is caught, so the visibility
     * changes below are skipped.
     */
    public void setImage(List<String> urls) {
        try {
            if (urls != null) {
                ivMain.setVisibility(VISIBLE);
                updateImageBit(urls.get(0), ivMain);
                if (urls.size() == 2) {
                    nativetIvTwo.setVisibility(VISIBLE);
                    updateImageBit(urls.get(1), nativetIvTwo);
                }
                if (urls.size() == 3) {
                    nativetIvTwo.setVisibility(VISIBLE);
                    updateImageBit(urls.get(1), nativetIvTwo);
                    nativeIvTire.setVisibility(VISIBLE);
                    updateImageBit(urls.get(2), nativeIvTire);
                }
            }
            tvMain.setVisibility(VISIBLE);
            videoView.setVisibility(GONE);
            layoutVideoPlay.setVisibility(GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads the bitmap asynchronously and sets it when it arrives; a failed request is
     * ignored, so the ImageView keeps whatever it showed before.
     */
    private void updateImageBit(String imgUrl,final ImageView imageView) {
        try {
            OkHttpUtils.get().url(imgUrl).build().execute(new BitmapCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {

                }

                @Override
                public void onResponse(Bitmap response, int id) {
                    imageView.setImageBitmap(response);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches the template to video mode with the play overlay visible. The file played is the
     * one isLocalHas picks from the cached video directory given by PathUtil; if none is found the
     * listener gets a fixed error message instead.
     */
    public void setVedio(String url) {
        try {
            ivMain.setVisibility(GONE);
            tvMain.setVisibility(GONE);
            videoView.setVisibility(GONE);
            layoutVideoPlay.setVisibility(VISIBLE);
            String localPath = isLocalHas(PathUtil.getInstance().getVideoPath().getAbsolutePath());
            isVideoFlag = true;
            if (!TextUtils.isEmpty(localPath)) {
                // This only prepares the video; playback begins later through startVideo or the
                // play icon.
                playVedio(localPath);
            } else {
                nativeListener.vedioReflux("路径错误");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sets up the poster for video mode. The first argument is fetched as a bitmap and shown in
     * nativetIvVideo, and endImgUrl is saved for the completion screen.
     */
    public void setVedioEndImage(String vedioUrl, String endImgUrl) {
        try {
            this.endImgUrl = endImgUrl;
            ivMain.setVisibility(GONE);
            tvMain.setVisibility(GONE);
            videoView.setVisibility(GONE);
            nativetIvVideo.setVisibility(VISIBLE);
            layoutVideoPlay.setVisibility(VISIBLE);
            // With no poster URL, the end image URL is used as the poster, so the overlay still
            // shows a picture before playback.
            if (TextUtils.isEmpty(vedioUrl)) {
                if (!TextUtils.isEmpty(endImgUrl)) {
                    vedioUrl = endImgUrl;
                }
            }
            if (!TextUtils.isEmpty(vedioUrl)) {
                OkHttpUtils.get().url(vedioUrl).build().execute(new BitmapCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(Bitmap response, int id) {
                        if (response != null) {
                            nativetIvVideo.setImageBitmap(response);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the given string as HTML inside the WebView over the video overlay area. JavaScript
     * and DOM storage are turned on, and image auto-loading is enabled only on API 19 and above.
     */
    public void setWebEndImage(String endImgUrl) {
        try {
            ivMain.setVisibility(GONE);
            tvMain.setVisibility(GONE);
            videoView.setVisibility(GONE);

            layoutVideoPlay.setVisibility(VISIBLE);
            customWebview.setVisibility(VISIBLE);
            WebSettings webSettings = customWebview.getSettings();
            if (Build.VERSION.SDK_INT >= 19) {
                webSettings.setLoadsImagesAutomatically(true);  // 加载图片
            } else {
                webSettings.setLoadsImagesAutomatically(false);
            }
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            customWebview.setHorizontalScrollBarEnabled(false);//水平不显示
            customWebview.setVerticalScrollBarEnabled(false); //垂直不显示

            LogUtils.d(TAG, "htmlData---------- " + endImgUrl);
            // The argument is placed raw inside the body, so it may be markup such as img tags;
            // the style caps image width at the page width and fixes the font size at 15px.
            String htmlData = "<html><head><style>* {font-size:15px}{color:#212121;}img{max-width: 100%; width:auto; height: auto;}</style></head><body>" + endImgUrl + "</body></html>";
            // With a null base URL, relative links in the snippet have no base to resolve against.
            customWebview.loadDataWithBaseURL(null, htmlData, "text/html", "utf-8", null);

            // Any download the page starts is handed to an external app with a VIEW intent in the
            // browsable category; empty URLs are ignored.
            customWebview.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                    if (!TextUtils.isEmpty(url)) {
                        Intent intent = new Intent("android.intent.action.VIEW");
                        intent.addCategory("android.intent.category.BROWSABLE");
                        intent.setData(Uri.parse(url));
                        context.startActivity(intent);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Read only in onPrepared, so setVideoMute must be called before preparation finishes to
     * affect the current video.
     */
    private boolean voideMute;

    private void playVedio(String videoUrl) {
        try {
            // After destroyPlayer has nulled videoView, this looks the view up again before use.
            if (videoView == null) {
                videoView = findViewById(R.id.native_video);
                videoView.setVisibility(VISIBLE);
            }
            if (!TextUtils.isEmpty(videoUrl)) {
                MediaController controller = new MediaController(context);
                // A hidden MediaController is attached so the VideoView has a controller without
                // showing playback controls.
                controller.setVisibility(GONE);
                videoView.setMediaController(controller);
                videoView.setOnCompletionListener(new MyPlayerOnCompletionListener());
                videoView.setOnPreparedListener(new MyPlayerOnPreparedListener());
                videoView.setOnErrorListener(new MyPlayerOnErrorListener());
                // Setting the URI starts asynchronous preparation; the three listeners above must
                // be in place first so the prepared, completion and error callbacks reach this
                // view.
                videoView.setVideoURI(Uri.parse(videoUrl));
            } else {
                nativeListener.vedioReflux("视频初始化异常");
            }
        } catch (Exception e) {
            // Any exception is reported to the listener with its text and the player is torn down,
            // so the template cannot be reused for video afterwards without being built again.
            e.printStackTrace();
            if (e != null){
                nativeListener.vedioReflux(e.toString());
            }else{
                nativeListener.vedioReflux("视频格式错误");
            }

            destroyPlayer();
        }
    }

    /**
     * Runs when the video finishes: resets the position, reports end, hides the VideoView and
     * poster, shows the overlay again and loads the saved end image into nativetIvPreVideo.
     */
    class MyPlayerOnCompletionListener implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mp) {
            try {
                // The check guards against acting while the player still reports itself as
                // playing.
                if (!mp.isPlaying()) {
                    currentPosition = 0;
                    nativeListener.end();
                    videoView.setVisibility(View.GONE);
                    layoutVideoPlay.setVisibility(VISIBLE);
                    nativetIvVideo.setVisibility(GONE);
                    if (!TextUtils.isEmpty(endImgUrl)) {
                        OkHttpUtils.get().url(endImgUrl).build().execute(new BitmapCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {

                            }

                            @Override
                            public void onResponse(Bitmap response, int id) {
                                if (response != null) {
                                    nativetIvPreVideo.setImageBitmap(response);
                                }
                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Applies the mute setting to the prepared player and reports start to the listener; it does
     * not begin playback.
     */
    class MyPlayerOnPreparedListener implements MediaPlayer.OnPreparedListener {
        @Override
        public void onPrepared(MediaPlayer mp) {
            int duration = videoView.getDuration() / 1000;
            if (voideMute) {
                mp.setVolume(0, 0);
            } else {
                mp.setVolume(8, 8);
            }
            nativeListener.start();
        }
    }

    /**
     * Reports a fixed stream error message. Returning false means MediaPlayer then calls the
     * completion listener, so an error also leads to end() and the end image.
     */
    class MyPlayerOnErrorListener implements MediaPlayer.OnErrorListener {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            if (nativeListener != null) {
                nativeListener.vedioReflux("视频流错误");
            }
            return false;
        }
    }

    // Returns the cached video file; with several files, keeps the last one and deletes the others
    private String isLocalHas(String path) {
        // With files a, b, c in listFiles order, the loop starts at c, keeps it as the path and
        // deletes b and a. listFiles gives no guaranteed order, so which file survives depends on
        // the order it returns. A missing or empty directory yields an empty string, which
        // setVedio treats as not found.
        File file = new File(path);
        String videoPath = "";
        File[] files = file.listFiles();
        if (files == null || files.length == 0) {
            return videoPath;
        }

        // A single entry is returned as is, without the directory check the loop applies.
        if (files.length == 1) {
            videoPath = files[0].getAbsolutePath();
        } else {
            for (int i = files.length - 1; i >= 0; i--) {
                if (!files[i].isDirectory()) {
                    if (TextUtils.isEmpty(videoPath)) {
                        videoPath = files[i].getAbsolutePath();
                    } else {
                        File file1 = new File(files[i].getAbsolutePath());
                        file1.delete();
                    }
                }
            }
        }
        return videoPath;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Stops and releases the player and nulls videoView so startVideo and stopVideo become no-ops.
     * It then passes the three image views to CommonFilter.recycleImageViewBitMap, removes all
     * children and destroys the WebView.
     */
    public void destroyPlayer() {
        if (videoView != null) {
            videoView.pause();
            videoView.stopPlayback();
            videoView = null;
        }
        CommonFilter.recycleImageViewBitMap(ivMain);
        CommonFilter.recycleImageViewBitMap(nativetIvTwo);
        CommonFilter.recycleImageViewBitMap(nativeIvTire);
        removeAllViews();
        if (customWebview != null) {
            customWebview.destroy();
            customWebview = null;
        }
    }

    /**
     * Same resume path as the play icon, but marks the start as not user-initiated.
     */
    public void startVideo() {
        if (videoView != null) {
            isUserStart = false;
            videoView.setVisibility(View.VISIBLE);
            layoutVideoPlay.setVisibility(View.GONE);
            videoView.start();
            videoView.seekTo(currentPosition);
        }
    }

    /**
     * Does nothing unless the video is playing; otherwise it pauses, saves the position for the
     * next start and shows the play overlay again.
     */
    public void stopVideo() {
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
            currentPosition = videoView.getCurrentPosition();
            videoView.setVisibility(View.GONE);
            layoutVideoPlay.setVisibility(VISIBLE);
        }
    }

    /**
     * Only stores the flag; it takes effect in the next onPrepared call.
     */
    public void setVideoMute(boolean isMute) {
        voideMute = isMute;
    }
}
