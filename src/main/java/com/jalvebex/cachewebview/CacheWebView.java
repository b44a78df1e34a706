package com.jalvebex.cachewebview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * A WebView that serves pages from the platform's HTTP cache: NORMAL revalidates, FORCE takes
 * the cached copy when there is one. Pages whose extension WebViewCache marks are always fetched.
 */
public class CacheWebView extends WebView {
    private static final CacheConfig config = new CacheConfig();
    private final WebViewCache webViewCache = new WebViewCache();
    private WebViewCache.CacheStrategy strategy = WebViewCache.CacheStrategy.NORMAL;

    public CacheWebView(Context context) {
        super(context);
    }

    public CacheWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static CacheConfig getCacheConfig() {
        return config;
    }

    public WebViewCache getWebViewCache() {
        return webViewCache;
    }

    public void setCacheStrategy(WebViewCache.CacheStrategy strategy) {
        this.strategy = strategy;
    }

    @Override
    public void loadUrl(String url) {
        boolean cached = strategy == WebViewCache.CacheStrategy.FORCE && url.startsWith("http")
                && webViewCache.isCacheable(url);
        getSettings().setCacheMode(cached ? WebSettings.LOAD_CACHE_ELSE_NETWORK : WebSettings.LOAD_DEFAULT);
        super.loadUrl(url);
    }

    /** Drops the cached pages. */
    public void clear() {
        clearCache(true);
    }

    /** Where and how much the pages may cache. */
    public static class CacheConfig {
        public String cachePath;
        public long diskSize;
        public long ramSize;
        public boolean debug;

        public CacheConfig init(Context context, String cachePath, long diskSize, long ramSize) {
            this.cachePath = cachePath;
            this.diskSize = diskSize;
            this.ramSize = ramSize;
            return this;
        }

        public CacheConfig setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }
    }
}
