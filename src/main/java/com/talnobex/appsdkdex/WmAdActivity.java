package com.talnobex.appsdkdex;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.talnobex.allmodules.R;

/**
 * 说明 Activity
 */
public class WmAdActivity extends Activity {
    private WebView mWebView;
    private String url;
    private ProgressBar mProgress;
    private ImageView imageClear;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ad);
        //初始化控件
        mWebView = (WebView) findViewById(R.id.act_wmad_web);
        //获得传递的值
        Intent intent = getIntent();
        url = intent.getStringExtra("LOAD_URL");
        mProgress = (ProgressBar) findViewById(R.id.act_wmad_pro);
        imageClear = (ImageView) findViewById(R.id.image_clear);
        mProgress.setMax(100);
        initWebView();
    }

    /**
     * 初始化webView
     */
    private void initWebView() {
        //对WebView进行基础设置
        WebSettings settings = mWebView.getSettings();
        //自动显示图像
        settings.setLoadsImagesAutomatically(true);
        settings.setJavaScriptEnabled(true);
        //缓存
        settings.setDomStorageEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
                // 最大16M
                quotaUpdater.updateQuota(1024 * 1024 * 16L);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                //动态的加载进度条
                mProgress.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }
        });

        //WebView控制
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            /**
             * http链接在当前webview中加载，其它链接交给系统处理
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    if((String.valueOf(url)).startsWith("http") || (String.valueOf(url)).startsWith("https")) {
                        //在webView中进行加载
                        view.loadUrl(url);
                        return true;

                    } else {

                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri uri = Uri.parse(String.valueOf(url));
                        intent.setData(uri);
                        //跳转
                        startActivity(intent);
                        return true;
                    }

                } catch (Throwable e){
                }

                return true;
            }


            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView mWebView, WebResourceRequest uri) {
                try {
                    Uri url = uri.getUrl();
                    if((String.valueOf(url)).startsWith("http") || (String.valueOf(url)).startsWith("https")) {
                        //在webView中进行加载
                        mWebView.loadUrl(String.valueOf(url));
                        return true;

                    } else {

                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri uris = Uri.parse(String.valueOf(url));
                        intent.setData(uris);
                        //跳转
                        startActivity(intent);
                        return true;
                    }

                } catch (Throwable e){
                }

                return true;

            }


            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                //开启进度条
                mProgress.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                super.onPageFinished(view, url);
                //关闭进度条
                mProgress.setVisibility(View.GONE);
            }


        });

        //设置下载监听
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(final String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                if (!isFinishing()) {
                    if (!TextUtils.isEmpty(url)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    }
                }
            }
        });

        //进行加载连接
        mWebView.loadUrl(url);

        //事件监听
        imageClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }

        });

    }

}
