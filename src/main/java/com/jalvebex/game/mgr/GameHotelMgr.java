/*
 * Holds the SDK's process-wide configuration. A lazily created singleton is filled once by init
 * from a GameHotelConfig built with its Builder. init sets up the web cache directory, debug
 * logging, service hooks and the runtime download, and the manager then exposes the stored URLs,
 * services and context. initialized is static, so only the first init call has any effect, and
 * destroy does not reset it. buildUrl tags URLs with a fixed app version before handing them to
 * the hotel service, and clearCache wipes the cache and runtime directories.
 */
package com.jalvebex.game.mgr;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.os.Environment;

import com.jalvebex.cachewebview.CacheWebView;
import com.jalvebex.game.GameHotelConstants;
import com.jalvebex.game.GameHotelService;
import com.jalvebex.game.GameRtcService;
import com.jalvebex.game.ILog;
import com.jalvebex.game.egret.EgretUtils;
import com.jalvebex.game.toolkit.download.GameDownloadMgr;
import com.jalvebex.game.utils.CheckUtils;
import com.tencent.smtt.sdk.QbSdk;

import java.io.File;
import java.io.IOException;

import tv.miroro.zues.utils.IOUtils;

public class GameHotelMgr {
    @SuppressLint("StaticFieldLeak")
    private static volatile GameHotelMgr instance;

    /**
     * Double-checked locking on the volatile field keeps creation to a single instance across
     * threads.
     */
    public static GameHotelMgr getInstance() {
        if (instance == null) {
            synchronized (GameHotelMgr.class) {
                if (instance == null) {
                    instance = new GameHotelMgr();
                }
            }
        }
        return instance;
    }

    /**
     * Releases web services and the logger but leaves instance and initialized untouched, so a
     * later init call does nothing.
     */
    public static void destroy() {
        WebServiceMgr.destroyAll();
        ILog.release();
    }

    private Context context = null;
    /**
     * These defaults hold only until init, which overwrites them with the config values even when
     * those values are null.
     */
    private String playgroundUrl = "https://games.example/";
    private String beeUrl = "https://api.example/";
    private GameHotelService hotelService = GameHotelService.NO_OP_SERVICE;
    private GameRtcService rtcService = GameRtcService.INSTANCE;
    public static boolean initialized = false;

    /**
     * Takes effect only on the first call. config must not be null, since its fields are read
     * directly.
     */
    public void init(GameHotelConfig config) {
        if (!initialized) {
            //init web cache
            File cache = new File(Environment.getExternalStorageDirectory(), "/acme/gamesdk/web_cache/");
            if (!cache.exists()) {
                cache.mkdirs();
            }
            // A .nomedia file tells Android media scanners to skip the folder; a failure to create
            // it is only printed.
            File nomedia = new File(Environment.getExternalStorageDirectory(), "/acme/gamesdk/.nomedia");
            if (!nomedia.exists()) {
                try {
                    nomedia.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Both size arguments are 1024 * 1024 * 100 = 104,857,600 bytes, or 100 MB.
            CacheWebView.getCacheConfig()
                    .init(config.application, cache.getAbsolutePath(), 1024 * 1024 * 100, 1024 * 1024 * 100)
                    .setDebug(config.debug);
            ILog.setDebug(config.debug);
            CheckUtils.setDebug(config.debug);

            this.context = config.application;
            this.playgroundUrl = config.playgroundUrl;
            this.beeUrl = config.beeUrl;
            this.hotelService = config.hotelService;
            this.rtcService = config.rtcService;
            // With a null callback the outcome is not reported; because alwaysDownload starts as
            // true, this normally begins a runtime download.
            EgretUtils.checkRuntimeUpdate(this.context, null);

            // QbSdk is initialized only when an Application was supplied in the config.
            if (this.context != null) {
                QbSdk.initX5Environment(this.context, null);
            }
            // Set last, so if an earlier step throws, the manager stays uninitialized and a later
            // call runs the whole setup again.
            initialized = true;
        }
    }

    /**
     * Deletes the web cache, both game cache paths and the Egret runtime, then clears the download
     * manager's game records. The runtime version file goes with the runtime directory, so the
     * next update check downloads again.
     */
    public void clearCache() {
        IOUtils.delete(GameHotelConstants.EXTERNAL_STORAGE_PATH + "//acme/gamesdk/web_cache/");
        IOUtils.delete(GameHotelConstants.GameCache.CACHE_DIR);
        IOUtils.delete(GameHotelConstants.EXTERNAL_STORAGE_PATH + "//acme/gamesdk/game_cache/");
        IOUtils.delete(GameHotelConstants.Egret.RUNTIME_DIR);
        GameDownloadMgr.getInstance().clearGameInfos();
    }

    /**
     * url must not be null. The version parameter is added only if the text "_xappVersion" is
     * absent, using & or ? depending on whether a query already exists: "/game" becomes
     * "/game?_xappVersion=10601" and "/game?a=1" becomes "/game?a=1&_xappVersion=10601". The
     * result then passes through the hotel service's processUrl.
     */
    public String buildUrl(String url) {
        //带上版本号，用_xappVersion=version
        if (!url.contains("_xappVersion")) {
            if (url.contains("?")) {
                url += "&_xappVersion=" + "10601";
            } else {
                url += "?_xappVersion=" + "10601";
            }
        }
        return getHotelService().processUrl(url);
    }

    public GameHotelService getHotelService() {
        // Falls back to NO_OP_SERVICE when init stored a null service, so callers never get null
        // here.
        if (hotelService == null) {
            return GameHotelService.NO_OP_SERVICE;
        }
        return hotelService;
    }

    public GameRtcService getRtcService() {
        return rtcService;
    }

    public String getPlaygroundUrl() {
        return playgroundUrl;
    }

    public String getBeeUrl() {
        return beeUrl;
    }

    public Context getContext() {
        return context;
    }

    /**
     * A snapshot of the Builder's values taken at build time; later changes to the Builder do not
     * affect it.
     */
    public static class GameHotelConfig {
        GameHotelConfig(Builder builder) {
            this.hotelService = builder.hotelService;
            this.rtcService = builder.rtcService;
            this.application = builder.application;
            this.debug = builder.debug;
            this.playgroundUrl = builder.playgroundUrl;
            this.beeUrl = builder.beeUrl;
        }

        public GameHotelService hotelService;
        public GameRtcService rtcService;
        public Application application;
        public boolean debug;
        public String playgroundUrl;
        public String beeUrl;

        public static class Builder {
            GameHotelService hotelService;
            /**
             * The Builder has no setter for this field, so it stays GameRtcService.INSTANCE unless
             * set from within the package.
             */
            GameRtcService rtcService = GameRtcService.INSTANCE;
            Application application;
            /**
             * Debug stays on unless setDebug(false) is called.
             */
            boolean debug = true;
            String playgroundUrl;
            String beeUrl;

            public Builder setHotelService(GameHotelService service) {
                hotelService = service;
                return this;
            }

            public Builder setApplication(Application context) {
                this.application = context;
                return this;
            }

            public Builder setDebug(boolean debug) {
                this.debug = debug;
                return this;
            }

            public Builder setPlaygroundUrl(String url) {
                this.playgroundUrl = url;
                return this;
            }

            public Builder setBeeUrl(String beeUrl) {
                this.beeUrl = beeUrl;
                return this;
            }

            public GameHotelConfig build() {
                return new GameHotelConfig(this);
            }
        }
    }
}
