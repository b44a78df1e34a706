/*
 * Shows the screen that follows a live broadcast. A transparent WebView loads the bundled
 * share.html page and talks to it through a JavaScript bridge that supplies the API address, token
 * and user info. When the page calls requestSuccess, a delayed handler message screenshots the
 * activity, loads share info from the server (or builds a fallback), and fades in the share and
 * close buttons. Tapping a share platform before any image exists first captures the screen
 * through a ScreenCapHandleWindow, and the pending tap is replayed once the image is saved. The
 * fields screenshot, capturedImagePath, pendingShareView and captureClickTime carry state between
 * these steps.
 */
package tv.miroro.record.ui.onlinelive;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.record.R;
import tv.miroro.record.api.ApiCallback;
import tv.miroro.record.api.ApiClient;
import tv.miroro.record.api.ApiConfig;
import tv.miroro.record.customview.view.LoadingDataView;
import tv.miroro.record.customview.view.PlatformListView;
import tv.miroro.record.datastruct.ShareInfo2;
import tv.miroro.record.ui.floatingwindow.ScreenCapHandleWindow;
import tv.miroro.record.utils.FileUtils;
import tv.miroro.record.utils.ImageUtils;
import tv.miroro.record.utils.StatisticsUtils;
import tv.miroro.record.utils.ToastUtils;
import tv.miroro.record.utils.UserManager;

/**
 * 直播结束界面
 */
public class OnlineLiveEndActivity extends Activity {
    /** 显示分享信息的WebView. */
    private WebView webView = null;
    /** 等待加载框. */
    private LoadingDataView loadingView = null;
    /** 分享按钮. */
    private ImageView shareButton = null;
    /** 关闭按钮. */
    private ImageView closeButton = null;
    /** 分享列表. */
    private PlatformListView platformListView = null;
    /** 分享对话框. */
    private ScreenCapHandleWindow shareDialog;
    /** 是否已暂停. */
    protected boolean isPaused = false;
    /** 屏幕截图，作为分享照片. */
    private Bitmap screenshot;
    /** 已生成的照片路径，可重复分享该照片. */
    private String capturedImagePath;
    /** 截图生成前用户点击的分享平台View. */
    private View pendingShareView;
    /** 截图生成前用户点击分享的时间. */
    private long captureClickTime;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.csrec_online_live_end_activity);

        webView = (WebView) findViewById(R.id.csrec_share_web_view);
        loadingView = (LoadingDataView) findViewById(R.id.csrec_loading_view);
        shareButton = (ImageView) findViewById(R.id.csrec_share_room_info_btn);
        shareButton.setOnClickListener(clickListener);
        closeButton = (ImageView) findViewById(R.id.csrec_close_btn);
        closeButton.setOnClickListener(clickListener);

        platformListView = (PlatformListView) findViewById(R.id.csrec_show_share);
        platformListView.setInterceptListener(new PlatformListView.InterceptListener() {
            @Override
            public boolean onIntercept(View v, List<Object> data) {
                boolean result = false;
                // With no saved image yet, the tap is held back: the view and the tap time are
                // stored, capture starts with showType 0, and returning true marks the click as
                // intercepted so it can be replayed later by the handler.
                if(capturedImagePath == null) {
                    pendingShareView = v;
                    captureClickTime = System.currentTimeMillis();
                    showShareDialog(0);
                    result = true;
                } else {
                    // An image already exists, so its path becomes the share text and returning
                    // false lets the platform click go ahead at once.
                    platformListView.setShareText(capturedImagePath);
                }

                return result;
            }
        });

        // Both buttons stay hidden until the page reports success; they are also still hidden when
        // the screenshot is taken.
        shareButton.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);

        initWebView();
    }

    /**
     * 初始化WebView.
     */
    private void initWebView() {
        // 设置WebView
        WebSettings webSettings = webView.getSettings();
        // JavaScript must be on for the page script and the MiroRoRecJS bridge to work; the user
        // agent comes from ApiClient so page requests identify like the app's own.
        webSettings.setJavaScriptEnabled(true); // 支持JS
        String ua = ApiClient.getInstance().getUserAgent(); // 设置UA
        webSettings.setUserAgentString(ua);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webView.setBackgroundColor(Color.TRANSPARENT);
        // Consuming every long press keeps the WebView's own long-press handling, such as text
        // selection, from running.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // 直接返回true，拦截长按事件
                return true;
            }
        });
        webView.setLongClickable(false);

        // 为JS设置与Android Application相关联的接口
        webView.addJavascriptInterface(new JsBridge(), "MiroRoRecJS");
        // 设置客户端的ChromeClient
        webView.setWebChromeClient(new WebChromeClient());
        // The loading view covers the page until the local asset finishes loading.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loadingView.hide();
            }
        });
        webView.loadUrl("file:///android_asset/share.html");
    }

    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
        if (webView != null) {
            // pauseTimers and resumeTimers act on every WebView in the process, so they are paired
            // across onPause and onResume.
            webView.resumeTimers();
            // WebView.onResume and onPause exist only from API 11, hence the version check.
            if (Build.VERSION.SDK_INT >= 11) {
                webView.onResume();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
        if (webView != null) {
            webView.pauseTimers();
            if (Build.VERSION.SDK_INT >= 11) {
                webView.onPause();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping queued messages stops a pending button-show or platform-list replay from
        // running against a destroyed activity.
        messageHandler.removeCallbacksAndMessages(null);
        if (webView != null) {
            // After teardown the field is nulled, so the lifecycle methods above skip the WebView.
            webView.loadUrl("");
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

    /**
     * 供页面JS调用的接口类.
     */
    public class JsBridge {

        /**
         * 获取接口URL地址.
         *
         * @return 接口地址
         */
        @SuppressWarnings("unused")
        @JavascriptInterface
        public String getApi() {
            // Bridge methods are called by page script on a WebView background thread, not the UI
            // thread.
            return ApiConfig.apiUrl;
        }

        /**
         * 获取令牌.
         *
         * @return 令牌
         */
        @SuppressWarnings("unused")
        @JavascriptInterface
        public String getToken() {
            return UserManager.getInstance().getToken();
        }

        /**
         * 关闭WebView.
         */
        @SuppressWarnings("unused")
        @JavascriptInterface
        public void close() {
            // close arrives on the bridge thread, so onBackPressed is posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onBackPressed();
                }
            });
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void share() {
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void showActionButton() {
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public String getUserInfo() {
            // Builds a JSON string with roomId, avatar and nickname; if put throws, the keys added
            // before the failure are still returned.
            JSONObject userInfo = new JSONObject();
            try {
                userInfo.put("roomId", UserManager.getInstance().getRoomId());
                userInfo.put("avatar", UserManager.getInstance().getAvatar());
                userInfo.put("nickname", UserManager.getInstance().getNickname());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return userInfo.toString();
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void requestSuccess() {
            // Waits 3000 ms after the page's success call before screenshotting and showing the
            // buttons.
            messageHandler.sendEmptyMessageDelayed(MSG_SHOW_ACTION_BUTTON, 3000);
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void test(String testString) {
            ToastUtils.showToast(testString);
        }
    }

    private void showShareButtons() {
        shareButton.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.VISIBLE);
        // One fade from 0 to 1 alpha over 600 ms, shared by both buttons so they appear together.
        AlphaAnimation anim = new AlphaAnimation(0, 1);
        anim.setDuration(600);
        shareButton.startAnimation(anim);
        closeButton.startAnimation(anim);
    }

    private void loadShareInfo() {
        // The room id is sent as the live id; if the request fails, a share entry is built locally
        // instead.
        String liveId = String.valueOf(UserManager.getInstance().getRoomId());
        ApiClient.getInstance().requestShareInfo("7", liveId, new ApiCallback<ShareInfo2>() {
            @Override
            public void onSuccess(ShareInfo2 shareInfo) {
                platformListView.setShareInfo(shareInfo);
            }

            @Override
            public void onFailure(int i, String s) {
                // Fallback share data: title and content from string resources, the share URL
                // appended to the content only when it is non-empty, and the avatar as the image.
                ShareInfo2 shareInfo = new ShareInfo2();
                shareInfo.title = getString(R.string.csrec_str_ssdk_share_title);
                shareInfo.url = UserManager.getInstance().getShareUrl();
                shareInfo.content = getString(R.string.csrec_str_ssdk_share_content);
                if(!TextUtils.isEmpty(shareInfo.url)) {
                    shareInfo.content = shareInfo.content + shareInfo.url;
                }
                shareInfo.imageUrl = UserManager.getInstance().getAvatar();

                platformListView.setShareInfo(shareInfo);
            }
        });
    }

    private View.OnClickListener clickListener =  new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int vId = v.getId();
            // The share button logs a statistics event and opens the capture dialog with showType
            // 1, unlike the platform-list path, which uses 0.
            if(vId == R.id.csrec_share_room_info_btn) {
                StatisticsUtils.onEvent(OnlineLiveEndActivity.this, "截屏");
                showShareDialog(1);
            } else if(vId == R.id.csrec_close_btn) {
                finish();
            }
        }
    };

    /**
     * The dialog and its save listener are created once and reused, and the listener records the
     * saved path for later shares.
     */
    private void showShareDialog(int showType) {
        if(shareDialog == null) {
            shareDialog = new ScreenCapHandleWindow(this);
            shareDialog.setPortraitResId(R.drawable.csrec_share_room_info_mixed_bkg);
            shareDialog.setOnScreenCapHandleListener(new ScreenCapHandleWindow.OnScreenCapHandleListener() {
                @Override
                public boolean onCaptureSaved(Bitmap originalImage, String imagePath) {
                    capturedImagePath = imagePath;

                    if(pendingShareView != null) {
                        long timeInterval = System.currentTimeMillis() - captureClickTime;
                        // Keeps at least one second between the tap and the replay: a save 300 ms
                        // after the tap waits 700 ms, and a save 1500 ms after waits 0.
                        long timeDelay = timeInterval >= 1000 ? 0 : 1000 - timeInterval;
                        messageHandler.sendEmptyMessageDelayed(MSG_SHOW_PLATFORM_LIST, timeDelay);
                    }
                    // Scans the saved file into the media store so galleries can list it.
                    FileUtils.scanMediaFile(OnlineLiveEndActivity.this, imagePath, "image/*");
                    return false;
                }
            });
        }
        // The screenshot taken when the buttons appeared is reused, so the captured image does not
        // include the buttons; once an image exists, only a saved toast is shown.
        if(capturedImagePath == null) {
            if(screenshot == null) {
                screenshot = ImageUtils.captureActivity(this);
            }
            shareDialog.processBitmap(screenshot, showType);
        } else {
            ToastUtils.showToast(getString(R.string.csrec_capture_save_success));
        }
    }

    /**
     * 自定义Message.
     * <li>分享按钮可见;</li>
     */
    private static final int MSG_SHOW_ACTION_BUTTON = 1;
    /**
     * 显示平台列表.
     */
    private static final int MSG_SHOW_PLATFORM_LIST = 2;
    /**
     * 自定义Handler.
     */
    private static class ActivityHandler extends Handler {
        /**
         * A weak reference keeps queued messages from holding the activity alive; if it has been
         * collected, the message is ignored.
         */
        private WeakReference<OnlineLiveEndActivity> activityRef;

        public ActivityHandler(OnlineLiveEndActivity mActivity) {
            activityRef = new WeakReference<>(mActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            OnlineLiveEndActivity mActivity = activityRef.get();
            if (mActivity != null) {
                int what = msg.what;
                Object obj = msg.obj;

                switch (what) {
                    case MSG_SHOW_ACTION_BUTTON:
                        // Captures the screen before showShareButtons runs, while both buttons are
                        // still GONE.
                        if(mActivity.screenshot == null) {
                            mActivity.screenshot = ImageUtils.captureActivity(mActivity);
                        }
                        mActivity.loadShareInfo();

                        //显示分享、关闭按钮
                        mActivity.showShareButtons();
                        break;
                    case MSG_SHOW_PLATFORM_LIST:
                        // capturedImagePath is now set, so the replayed performClick passes the
                        // intercept check with the path as share text; clearing pendingShareView
                        // stops a second replay.
                        if(mActivity.pendingShareView != null) {
                            //显示分享平台列表
                            mActivity.platformListView.setShareText(mActivity.capturedImagePath);
                            mActivity.pendingShareView.performClick();
                            mActivity.pendingShareView = null;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Initialized with the instance, so it exists before the bridge or onDestroy can use it.
     */
    private ActivityHandler messageHandler = new ActivityHandler(this);
}
