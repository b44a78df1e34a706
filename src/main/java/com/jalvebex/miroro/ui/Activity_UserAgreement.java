/*
 * Shows the user agreement page in a web view, with a title, a cancel button and a confirm button.
 * Once views are bound and the app is initialised, loadWebPage wires the web view clients, loads
 * the agreement URL and sets up the buttons. Cancel just closes the screen; confirm posts a bus
 * event carrying snsType and then closes. The back key is swallowed, so the screen is left through
 * these buttons or the page's close request. Lifecycle methods pause, resume and finally tear down
 * the web view.
 */
package com.jalvebex.miroro.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.base.bus.BusProvider;
import com.jalvebex.miroro.base.bus.events.MessageEvent;
import com.jalvebex.miroro.myhttp.MyHttpMgr;
import com.jalvebex.miroro.utils.KasLog;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.widget.PopupWebView;
import com.jalvebex.miroro.widget.cswebview.CSWebChromeClient;
import com.jalvebex.miroro.widget.cswebview.CSWebView;
import com.jalvebex.miroro.widget.cswebview.CSWebViewClient;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * 用户协议：使用webView显示H5页面
 *
 */
@EActivity
public class Activity_UserAgreement extends Activity_Base {
    /**
     * The binding subclass fills these view fields before initViews runs, and onDestroy nulls
     * them.
     */
    @ViewById
    CSWebView webView;

    @ViewById
    TextView titleName;

    @ViewById
    Button cancelButton;
    @ViewById
    Button confirmButton;

    /**
     * 同意按钮点击对应的第三方登录类型
     */
    @Extra
    int snsType;

    @AfterViews
    void initViews() {
        // Without an initialised app the page is never loaded, and the buttons get no listeners.
        if(ensureAppInited()){
            loadWebPage();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        KasLog.debug(tag, "onCreate <-----");
        super.onCreate(savedInstanceState);
        activity = this;
        KasLog.debug(tag, "onCreate ----->");

    }

    @Override
    protected void onResume() {
        KasLog.info(tag, "onResume <----");
        super.onResume();
        if(null != webView){
            // pauseTimers and resumeTimers act on all web views in the process, not just this one;
            // onPause and onResume on the view need API 11 (Honeycomb).
            webView.resumeTimers();
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                webView.onResume();
            }
        }
        KasLog.info(tag, "onResume ---->");
    }

    @Override
    protected void onPause() {
        KasLog.info(tag, "onPause <----");
        super.onPause();
        if(null != webView){
            webView.pauseTimers();
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                webView.onPause();
            }
        }
        KasLog.info(tag, "onPause ---->");


    }

    @Override
    protected void onDestroy(){
        KasLog.info(tag, "onDestroy()<---");
        super.onDestroy();
        // The view is stripped of its children and destroyed, then dropped along with the other
        // view fields so none of them still reference the activity's views.
        if(null != webView){
            webView.loadUrl("");
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        titleName = null;
        cancelButton = null;
        confirmButton = null;
        KasLog.info(tag, "onDestroy()--->");
    }

    protected void loadWebPage() {
        // The string resource shows until the page reports its own title, which then replaces it.
        titleName.setText(R.string.user_protocol_3);
        webView.setWebChromeClient(new CSWebChromeClient(new CSWebChromeClient.receivedTitle() {
            @Override
            public void onReceivedTitle(String title) {
                titleName.setText(title);
            }
        }));
        // The page callbacks are left empty; only the close listener acts, finishing the activity
        // when the page asks to close.
        CSWebView.setupWebView(webView, activity, new CSWebViewClient(new CSWebViewClient.Callback() {
            @Override
            public void onPageFinished(CSWebView view, String url) {

            }

            @Override
            public void onReceivedError(CSWebView view, int errorCode, String description,
                          String failingUrl) {

            }

            @Override
            public void onPageStarted(CSWebView view, String url, Bitmap favicon) {

            }

            @Override
            public void onLoadResource(CSWebView view, String url) {

            }

        }),new PopupWebView.CloseH5Listener() {
            @Override
            public void onClose(Object o) {
                ((Activity) activity).finish();
            }
        } );

        // The URL is entry 14 of MyHttpMgr's URLs, with parameters appended by
        // KasUtil.appendUrlParams.
        String userAgreement = KasUtil.appendUrlParams(MyHttpMgr.getUrl(14));
        webView.loadUrl(userAgreement);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Subscribers to event type 56 receive snsType before the screen closes.
                BusProvider.postAsync(new MessageEvent(56, snsType));
                finish();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        KasLog.info(tag, "onActivityResult");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes every back press, so the agreement can't be dismissed with the
        // back key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
