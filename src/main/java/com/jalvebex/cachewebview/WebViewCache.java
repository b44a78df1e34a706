package com.jalvebex.cachewebview;

import java.util.HashSet;
import java.util.Set;

/** The cache rules of a CacheWebView: the file extensions it never serves from cache. */
public class WebViewCache {
    public enum CacheStrategy {
        NORMAL, FORCE
    }

    private final Set<String> noCacheExtensions = new HashSet<>();

    public WebViewCache getNoCacheExtensions() {
        return this;
    }

    public WebViewCache add(String extension) {
        noCacheExtensions.add(extension);
        return this;
    }

    public boolean isCacheable(String url) {
        String path = url.split("[?#]")[0];
        int dot = path.lastIndexOf('.');
        return dot < 0 || !noCacheExtensions.contains(path.substring(dot + 1));
    }
}
