/*
 * Shows a full-screen WebView page for a flow operation. Its title bar is either built in or
 * inflated from layout ids the caller supplies, and a hidden error view sits below it. onCreate
 * reads url, pageType, titleType and mSdkType from the intent and builds the view tree. It also
 * exposes a WebViewLogic bridge to page scripts under the name "xiaowo". onResume loads the url
 * once. Order results reach AuthControl.reAuthWithOrderType through that bridge, or through
 * xiaowoOrderCheckCallback, which decrypts a callback address. onDestroy unregisters the reload
 * receiver, destroys the WebView and broadcasts a dialog dismiss.
 */
package com.unicom.xiaowo.inner.core.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.unicom.xiaowo.inner.core.auth.AuthControl;
import com.unicom.xiaowo.inner.core.auth.CryptoUtil;
import com.unicom.xiaowo.inner.tools.log.Logger;
import com.unicom.xiaowo.inner.tools.util.DisplayUtil;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends Activity {

    WebView webView;
    /**
     * Taken from the url extra; if it is null or empty, onResume shows the error view instead of
     * loading.
     */
    String url = "";

    TextView titleView;
    ProgressBar progressBar;

    Context context;
    /**
     * Error page stacked under the WebView; onResume shows exactly one of the two.
     */
    RelativeLayout emptyView;

    private WebViewClientImpl webViewClient;
    private WebChromeClientImpl chromeClient;
    private WebViewLogic jsLogic;

    private WebSettings webSettings;

    private LinearLayout rootLayout;

    /**
     * The extras bundle, kept only when it contains titleType; while null, every styling key
     * (colours, images, layout ids) is ignored.
     */
    private Bundle startParams = null;

    /**
     * Picks the title in updateTitle: 0 order, 1 unsubscribe, 2 activate, 3 query; any other value
     * gives an empty title.
     */
    int pageType = 0;

    /**
     * 0 builds the built-in bar; any other value inflates the caller's header, but only when
     * startParams is kept.
     */
    private int titleType = 0;

    /**
     * Used when the intent has no mSdkType; chooses the AuthControl instance and is handed to
     * WebViewLogic.
     */
    int sdkType = 5;

    private BroadcastReceiver receiver = null;

    /**
     * Stays true once set, so the page loads only on the first onResume and not after returning
     * from another screen.
     */
    private boolean pageLoaded = false;

    /**
     * 解密回调地址中"xiaowocall/"之后的信息，并通知SDK订购结果
     */
    static void xiaowoOrderCheckCallback(WebViewActivity activity, String callbackUrl) {
        // Takes the text after the last marker; e.g. for "a/xiaowocall/b/xiaowocall/XYZ" the index
        // is 15 and the substring starts at 15 + 11 = 26, giving "XYZ".
        int index = callbackUrl.lastIndexOf("xiaowocall/");
        String info = callbackUrl.substring("xiaowocall/".length() + index);
        Logger.debug("WebViewActivity", "info:=" + info);
        String decodeStr = "";
        try {
            // Any decryption failure is only printed and leaves decodeStr empty, so control falls
            // through to the error log below.
            decodeStr = CryptoUtil.decrypt(info, "YOUR_DECRYPT_KEY");
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Logger.debug("WebViewActivity", "decodeStr:=" + decodeStr);
        // The decrypted JSON must hold integer woType and woStatus and string phoneNumber and
        // woIdkey; a missing or mistyped field throws JSONException.
        if (!TextUtils.isEmpty(decodeStr)) {
            try {
                JSONObject jsonObject = new JSONObject(decodeStr);
                int type = jsonObject.getInt("woType");
                int woStatus = jsonObject.getInt("woStatus");
                String phoneNumber = jsonObject.getString("phoneNumber");
                String idKey = jsonObject.getString("woIdkey");
                Logger.debug("WebViewActivity",
                        "xiaowoOrderCheckCallback------mSdkType=" + activity.sdkType + ",type=" + type + ",woStatus" + woStatus
                        + ",phoneNumber=" + phoneNumber + ",idKey=" + idKey);
                // Uses the application context and this activity's sdkType; the return skips the
                // error log, which marks every path that did not reach this call.
                AuthControl.getInstance(activity.sdkType)
                        .reAuthWithOrderType(activity.context.getApplicationContext(), type, woStatus, phoneNumber, idKey);
                return;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Logger.debug("WebViewActivity", "callback reAuthWithOrderType error");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before any content is set, which is why it precedes super.onCreate and the
        // setContentView at the end.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        context = this;

        // Registered for the activity's lifetime; onDestroy unregisters it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.unicom.xiaowo.inner.core.ui.reload.webview");
        receiver = new ReloadReceiver(WebViewActivity.this);
        registerReceiver(receiver, filter);

        Intent it = getIntent();
        // getExtras is used without a null check, so the activity must be started with extras.
        Bundle bundle = it.getExtras();
        url = bundle.getString("url");
        pageType = bundle.getInt("pageType", 0);
        sdkType = it.getIntExtra("mSdkType", 5);
        // The presence of titleType alone decides whether the caller's styling keys are used at
        // all.
        if (bundle.containsKey("titleType")) {
            startParams = bundle;
            titleType = bundle.getInt("titleType");
        } else {
            titleType = 0;
            startParams = null;
        }

        Log.e("WebViewActivity", "-------getStartParam----,mPageType=" + pageType + ",mTitleType=" + titleType + ",mSdkType=" + sdkType);
        Log.e("WebViewActivity", "-------getStartParam----,mUrl=" + url);

        Logger.debug("WebViewActivity", "-----------createView--------------");

        rootLayout = new LinearLayout(context);
        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(params);
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        // Built-in bar: a 50dp-high RelativeLayout with a back control at the left and the title
        // centred.
        if (titleType == 0) {
            // title视图
            int titleHeight = DisplayUtil.dip2px(context, 50);

            RelativeLayout relativeLayout = new RelativeLayout(context);
            if (startParams != null) {
                if (startParams.containsKey("backgroundColor")) {
                    // Color.parseColor throws IllegalArgumentException on a string it cannot read,
                    // so the caller must pass a form such as "#RRGGBB".
                    relativeLayout.setBackgroundColor(Color.parseColor(startParams.getString("backgroundColor")));
                }
            }
            relativeLayout
                    .setLayoutParams(new RelativeLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT, titleHeight));

            LinearLayout backLayout = new LinearLayout(context);
            backLayout.setOnClickListener(new BackClickListener(this));
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, titleHeight);
            backLayout.setOrientation(LinearLayout.HORIZONTAL);

            llp.leftMargin = DisplayUtil.dip2px(context, 10);
            llp.gravity = Gravity.CENTER_VERTICAL;

            TextView backText = new TextView(context);
            backText.setText("返回");
            backText.setTextSize(16);
            backText.setPadding(5, 0, 5, 0);
            backText.setTextColor(Color.BLACK);
            backText.setGravity(Gravity.CENTER_VERTICAL);

            ImageView img = new ImageView(context);
            // With a backImg resource the back control is a 30x30dp image; otherwise it is the
            // text label.
            if (startParams != null) {
                if (startParams.containsKey("backImg")) {
                    img.setVisibility(View.VISIBLE);
                    backText.setVisibility(View.GONE);
                    img.setImageResource(startParams.getInt("backImg"));
                    llp.width = DisplayUtil.dip2px(context, 30);
                    llp.height = DisplayUtil.dip2px(context, 30);
                    backLayout.addView(img, llp);
                } else {
                    img.setVisibility(View.GONE);
                    backText.setVisibility(View.VISIBLE);
                    backLayout.addView(backText, llp);
                }
            } else {
                img.setVisibility(View.GONE);
                backText.setVisibility(View.VISIBLE);
                backLayout.addView(backText, llp);
            }

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, titleHeight);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            relativeLayout.addView(backLayout, lp);

            titleView = new TextView(context);
            updateTitle();

            titleView.setTextSize(16);
            // The title colour follows textColor when given and is otherwise black.
            if (startParams != null) {
                if (startParams.containsKey("textColor")) {
                    titleView.setTextColor(Color.parseColor(startParams.getString("textColor")));
                } else {
                    titleView.setTextColor(Color.BLACK);
                }
            } else {
                titleView.setTextColor(Color.BLACK);
            }

            titleView.setGravity(Gravity.CENTER_VERTICAL);

            RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, titleHeight);
            rp.addRule(RelativeLayout.CENTER_IN_PARENT);
            rp.addRule(RelativeLayout.RIGHT_OF, backText.getId());

            relativeLayout.addView(titleView, rp);

            rootLayout.addView(relativeLayout, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        } else if (startParams != null) {
            // 使用传入的标题栏布局
            LayoutInflater inflater = LayoutInflater.from(context);
            FrameLayout headLayout = (FrameLayout) inflater.inflate(startParams.getInt("layoutId"), null);

            ImageButton backButton = (ImageButton) headLayout.findViewById(startParams.getInt("backId"));
            backButton.setOnClickListener(new RefreshClickListener(WebViewActivity.this));

            titleView = (TextView) headLayout.findViewById(startParams.getInt("titleId"));
            updateTitle();

            titleView.setGravity(Gravity.CENTER);

            ImageButton refreshButton = (ImageButton) headLayout.findViewById(startParams.getInt("refreshId"));
            // Refresh and close buttons start hidden.
            refreshButton.setVisibility(View.GONE);
            refreshButton.setOnClickListener(new CloseClickListener(this));

            ImageButton closeButton = (ImageButton) headLayout.findViewById(startParams.getInt("closeId"));
            closeButton.setVisibility(View.GONE);
            closeButton.setOnClickListener(new CloseClickListener2(this));

            if (startParams.containsKey("progressId")) {
                progressBar = (ProgressBar) headLayout.findViewById(startParams.getInt("progressId"));
            }
            rootLayout.addView(headLayout, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // When titleType is nonzero but no bundle was kept, no header is added and the page starts
        // at the top.
        webView = new WebView(context);
        webViewClient = new WebViewClientImpl(this, (byte) 0);
        chromeClient = new WebChromeClientImpl(this, (byte) 0);
        jsLogic = new WebViewLogic(context, sdkType);
        // WebViewLogic's closePage and refreshTitle calls are delivered to this CallbackListener.
        jsLogic.setWebViewCallback(new CallbackListener(WebViewActivity.this));

        // Together with the clear in onResume, this drops cached content before the first load.
        webView.clearCache(true);

        webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLoadWithOverviewMode(true);

        // 开启android 与 js 交互
        webSettings.setJavaScriptEnabled(true);
        // 不保存密码
        webSettings.setSavePassword(false);
        webSettings.setPluginState(PluginState.ON);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);
        // Page scripts reach WebViewLogic's @JavascriptInterface methods through window.xiaowo.
        webView.addJavascriptInterface(jsLogic, "xiaowo");
        webView.setOnLongClickListener(new LongClickListener(WebViewActivity.this));

        // 错误页
        emptyView = new RelativeLayout(context);
        emptyView.setBackgroundColor(Color.WHITE);

        LinearLayout msgView = new LinearLayout(context);
        msgView.setOrientation(LinearLayout.VERTICAL);

        ImageView imageView = new ImageView(context);
        TextView tv = new TextView(context);
        Button button = new Button(context);

        LinearLayout.LayoutParams parm = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        parm.gravity = Gravity.CENTER;
        parm.setMargins(0, 0, 0, DisplayUtil.dip2px(context, 10));

        LinearLayout.LayoutParams parmButton = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        parmButton.gravity = Gravity.CENTER;
        parmButton.setMargins(0, DisplayUtil.dip2px(context, 10), 0, DisplayUtil.dip2px(context, 10));

        // The not-found image appears only with the built-in bar and when NotFoundImg is supplied.
        if (titleType == 0) {
            if (startParams != null) {
                if (startParams.containsKey("NotFoundImg")) {
                    imageView.setImageResource(startParams.getInt("NotFoundImg"));
                    imageView.setVisibility(View.VISIBLE);
                    msgView.addView(imageView, parm);
                }
            }
        }

        LinearLayout.LayoutParams parm2 = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        parm2.gravity = Gravity.CENTER;
        parm2.setMargins(0, DisplayUtil.dip2px(context, 10), 0, DisplayUtil.dip2px(context, 10));
        tv.setText("抱歉，页面内容打开失败");
        tv.setTextSize(16);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        msgView.addView(tv, parm2);

        button.setText("稍后重试");
        button.setGravity(Gravity.CENTER);

        // Caller colours for the retry button apply only with the built-in bar; backgroundColor
        // also sets the message text to a fixed amber. With a custom header, platform defaults
        // remain.
        if (titleType == 0) {
            if (startParams != null) {
                if (startParams.containsKey("backgroundColor")) {
                    button.setBackgroundColor(Color.parseColor(startParams.getString("backgroundColor")));
                    tv.setTextColor(Color.parseColor("#ffb605"));
                }
            }
            if (startParams != null) {
                if (startParams.containsKey("textColor")) {
                    button.setTextColor(Color.parseColor(startParams.getString("textColor")));
                } else {
                    button.setTextColor(Color.BLACK);
                }
            } else {
                button.setTextColor(Color.BLACK);
            }
        }

        button.setTextSize(16);
        button.setPadding(5, 0, 5, 0);

        button.setOnClickListener(new RetryClickListener(this));

        msgView.addView(button, parmButton);

        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        rp.addRule(RelativeLayout.CENTER_IN_PARENT);

        emptyView.addView(msgView, rp);

        // Both views fill the vertical root; visibility decides which one is on screen.
        rootLayout.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout.addView(emptyView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        webView.setVisibility(View.VISIBLE);
        // The error view starts hidden, and onResume may reveal it.
        emptyView.setVisibility(View.GONE);

        setContentView(rootLayout);
    }

    /**
     * 根据页面类型，显示相应的标题
     */
    final void updateTitle() {
        // Does nothing until a title view exists, so a custom header with no matching titleId view
        // is left untitled.
        if (titleView != null) {
            switch (pageType) {
                case 0:
                    titleView.setText("流量订购");
                    break;
                case 1:
                    titleView.setText("流量退订");
                    break;
                case 2:
                    titleView.setText("流量激活");
                    break;
                case 3:
                    titleView.setText("流量查询");
                    break;
                default:
                    titleView.setText("");
                    break;
            }

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.debug("WebViewActivity", "------------onResume---");
        try {
            // Later resumes keep the current page instead of reloading.
            if (pageLoaded) {
                return;
            }
            pageLoaded = true;
            webView.clearCache(true);
            // An empty or null url shows the error view and a long toast instead of loading.
            if (TextUtils.isEmpty(url)) {
                emptyView.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                Toast.makeText(this, "url地址错误", Toast.LENGTH_LONG).show();
            } else {
                emptyView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                webView.loadUrl(url);
            }
        } catch (Exception e) {
            // Any failure while loading is only printed; the activity stays open.
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {

        if (receiver != null) {
            // Balances the registerReceiver in onCreate, which would otherwise leak the receiver.
            unregisterReceiver(receiver);
        }

        if (webView != null) {
            // Child views are removed before destroy; the WebView must not be used after this.
            webView.removeAllViews();
            webView.destroy();
        }

        // Sends a dismiss request on the woproxy action, so any listener for it can close its
        // dialog once this page is gone.
        Intent intent = new Intent("com.xiaowo.inner.woproxy");
        intent.putExtra("dialog", "dismiss");
        context.sendBroadcast(intent);

        super.onDestroy();
    }

}
