package com.jalvebex.game.cachewebviewlib;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalvebex.game.cachewebviewlib.config.CacheWebViewConfig;
import com.jalvebex.game.cachewebviewlib.utils.FileUtils;
import com.jalvebex.game.cachewebviewlib.utils.NetworkUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 自带缓存的WebView，支持预加载。
 */
public class CacheWebView extends WebView {


    private static final String TAG = "CacheWebView";

    private CacheWebViewClient webViewClient;
    private HttpCacheManager cacheManager;

    private String cachePath = "";

    /**
     * 200M=209715200
     */
    private static final int MAX_CACHE_SIZE = 1024 * 1024 * 200;

    public CacheWebView(Context context) {
        super(context);
        initWebView();
    }

    public CacheWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebView();
    }

    public CacheWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWebView();
    }

    /**
     * Order matters. cacheManager must exist before initClient hands it to the client.
     * webViewClient stays null until initClient runs, so every setter that forwards to it works
     * only after construction.
     */
    private void initWebView() {
        //initCacheConfig
        initCache();
        //initConfig same as webview setting
        initSettings();
        //set client especially webViewClient
        initClient();
    }

    private void initCache() {
        //initialize cache manager
        cacheManager = new HttpCacheManager();
        //initialize disk cache
        File diskCacheDir = new File(getContext().getCacheDir(), TAG);//CacheWebView
        // An IOException is only reported. Construction continues with the same cacheManager
        // object.
        try {
            cacheManager.init(getContext(), diskCacheDir.getAbsolutePath(), MAX_CACHE_SIZE);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null or empty encoding falls back to UTF-8.
     */
    public void setEncoding(String encoding) {
        if (TextUtils.isEmpty(encoding)) {
            encoding = "UTF-8";
        }
        webViewClient.setEncoding(encoding);
    }

    /**
     * set's page listener，we can do something when loading some page.
     * @param pageListener listener
     */
    public void setPageListener(PageListener pageListener) {
        webViewClient.setPageListener(pageListener);
    }

    /**
     * get config so that we can do some global setting
     *
     * @return {@link CacheWebViewConfig}
     */
    public static CacheWebViewConfig getConfig() {
        return CacheWebViewConfig.getInstance();
    }

    /**
     * get cache manager which use for do something such as clear cache on webView.
     * @return {@link HttpCacheManager}
     */
    public HttpCacheManager getCacheManager() {
        return cacheManager;
    }

    /**
     * The caller's client is wrapped by CacheWebViewClient and never installed on the superclass,
     * so cache handling stays in the request path.
     */
    @Override
    public void setWebViewClient(WebViewClient client) {
        //but not set to super
        webViewClient.setWebViewClient(client);
    }

    private void initClient() {
        webViewClient = new CacheWebViewClient();
        //set client to super
        super.setWebViewClient(webViewClient);

        //set userAgent to CacheWebViewClient
        webViewClient.setUserAgent(getSettings().getUserAgentString());

        //set cacheManager to CacheWebViewClient
        webViewClient.setCacheManager(cacheManager);
    }

    /**
     * NO_CACHE also forces the WebView's own LOAD_NO_CACHE. Every other mode re-picks the WebView
     * mode from network state at the moment of this call.
     */
    public void setCacheMode2(HttpCacheManager.CacheMode mode) {
        webViewClient.setCacheMode(mode);
        if (mode == HttpCacheManager.CacheMode.NO_CACHE) {
            setNoCacheMode();
        } else {
            setDefaultCacheMode();
        }
    }

    /**
     * create a cacheWebView object
     * @param context used as this webView's context
     * @return cacheWebView
     */
    public static CacheWebView create(Context context) {
        return new CacheWebView(context);
    }

    /**
     * start to preload the specified url, use cache manager save web resource in cache
     * @param context current context
     * @param url specified url
     */
    public static void preload(Context context, String url) {
        startPreload(context, url, null);
    }


    /**
     * start to preload the specified url, use cache manager save web resource in cache
     *
     * @param context current context
     * @param url     specified url
     * @param headers special request headers such as "user_id"
     */
    public static void startPreload(Context context, String url, HashMap<String, String> headers) {
        // A null context or an empty url is silently ignored.
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }

        // The started service receives the url and headers under these literal extra keys.
        // Renaming them changes what it gets.
        Intent intent = new Intent(context, CachePreLoadService.class);
        intent.putExtra("preload_url_key", url);
        if (headers != null) {
            intent.putExtra("preload_url_key_header", headers);
        }
        context.startService(intent);
    }

    /**
     * if enable the cache manager
     *
     * @param cacheEnabled the cache manager flag to set
     */
    public void setCacheEnabled(boolean cacheEnabled) {
        webViewClient.setCacheEnabled(cacheEnabled);
    }

    @Override
    public void loadUrl(String url) {
        // Only http/https URLs are recorded as the loading URL. javascript: URLs from runScript
        // pass through without replacing it.
        if (url.startsWith("http")) {
            webViewClient.setLoadingUrl(url);
        }
        super.loadUrl(url);
    }


    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        // Unlike the one-argument overload, this records every URL, with no http check.
        webViewClient.setLoadingUrl(url);

        if (additionalHttpHeaders != null) {
            webViewClient.addHeaders(url, additionalHttpHeaders);
            super.loadUrl(url, additionalHttpHeaders);
        } else {
            super.loadUrl(url);
        }
    }

    /**
     * set the cacheWebView to logcat
     *
     * @param enable whether to print logs
     */
    public void setLoggable(boolean enable) {
        webViewClient.setLoggable(enable);
    }

    private void initSettings() {
        WebSettings webSettings = getSettings();
        //enable javascript
        webSettings.setJavaScriptEnabled(true);
        // The effective mode is decided by the setDefaultCacheMode call below, which replaces this
        // value.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //use utf-8(note: if web pages are out of code, set this parameter)
        webSettings.setDefaultTextEncodingName("UTF-8");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Third-party cookies are off by default from Lollipop. This view turns them on.
            CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
        }
        //default cache
        setDefaultCacheMode();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets https pages load some http subresources.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // init cache directory
        initCacheDirectory();
    }


    private void setNoCacheMode() {
        getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

    }

    private void setDefaultCacheMode() {
        WebSettings webSettings = getSettings();
        // The mode is chosen once, from connectivity at call time. It is not updated when the
        // network changes unless setCacheMode2 is called again.
        if (NetworkUtils.isNetworkAvailable(getContext())) {//hasNetwork
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
    }

    public String getUserAgent() {
        return getSettings().getUserAgentString();
    }

    public void setUserAgent(String userAgent) {
        getSettings().setUserAgentString(userAgent);
        // Both the WebView and the client get the new agent, so requests made by the client carry
        // the same user agent.
        webViewClient.setUserAgent(userAgent);
    }

    /**
     * init cache directory
     */
    private void initCacheDirectory() {
        // This is the same directory that initCache gives the disk cache. clearCache deletes from
        // it, which also affects the WebView database stored here.
        File cachePathFile = new File(getContext().getCacheDir(), TAG);//CacheWebView
        cachePath = cachePathFile.getAbsolutePath();
        if (!cachePathFile.exists()) {
            cachePathFile.mkdirs();
        }

        WebSettings webSettings = getSettings();
        webSettings.setAppCacheEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDatabasePath(cachePath);

    }

    /**
     * delete all cache
     */
    public void clearCache() {
        WebViewLog.log("clearCache");
        //file
        FileUtils.deleteDirectory(cachePath, false);
        //memory
        cacheManager.clear();
    }

    /**
     * release the client and the cache manager without destroying the view
     */
    public void release() {
        // Unlike destroy(), this leaves the view usable and attached.
        webViewClient.clear();
        cacheManager.release();
    }

    @Override
    public void destroy() {
        WebViewLog.log("destroy");
        webViewClient.clear();
        cacheManager.release();

        stopLoading();
        //disable js action
        getSettings().setJavaScriptEnabled(false);
        clearHistory();
        removeAllViews();
        // The view is detached from its parent before super.destroy(). Both branches end in
        // super.destroy().
        ViewParent parent = getParent();
        if (parent == null) {
            super.destroy();
        } else {
            ((ViewGroup) parent).removeView(this);
            super.destroy();
        }
    }

    @Override
    public void goBack() {
        if (canGoBack()) {
            // The client is told only when a back step actually exists.
            webViewClient.onGoBack();
            super.goBack();
        }
    }


    public void runScript(String script) {
        runScriptWithCallback(script, null);
    }

    public void runScriptWithCallback(String script, ValueCallback callback) {
        // evaluateJavascript is used only on API 19+ and only when a callback is given. Otherwise
        // the script goes through loadUrl, where the http check keeps it from becoming the loading
        // URL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && callback != null) {
            evaluateJavascript("javascript:" + script, callback);
        } else {
            loadUrl("javascript:" + script);
        }
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        return super.onStartNestedScroll(child, target, nestedScrollAxes);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }
}
