/*
 * Paths and settings computed once, when the class loads: a user agent built from the app version,
 * the API base URL from a system property, and directories under external storage and under the
 * app's data directory. The user agent reads KasConfigManager.application, so this class must not
 * load before MiroRoTVApp.onCreate sets it.
 */
package com.jalvebex.miroro;

import android.os.Build;
import android.os.Environment;

import tv.miroro.zues.utils.DeviceUtils;

/**
 * 统一管理所有存储目录
 */
public class StoragePaths {
    /**
     * 系统 API 版本是否不低于 16
     */
    public static final boolean isApi16OrAbove = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    /**
     * 同步锁
     */
    public static final Object lock = new Object();
    /**
     * User Agent
     */
    public static final String userAgent = "Android MiroroTV/" + DeviceUtils.getVersionName(KasConfigManager.application);

    /**
     * Taken from the system property miroro.api.base, with a default; the field is not final, so
     * it can be reassigned at run time.
     */
    public static String baseUrl = System.getProperty("miroro.api.base", "https://");
    /**
     * 得到external storage　sdcard的路径，不一定有sdcard
     */
    public static final String externalStorageDir = Environment.getExternalStorageDirectory()
            .getAbsolutePath();

    /**
     * Parent of miroroRootDir. It has no trailing slash, unlike the directories below it, which
     * end in one so that names can be appended directly.
     */
    public static final String jalvebexDir = externalStorageDir + "/jalvebex";
    /**
     * 出手用于存放文件的根目录
     */
    public static final String miroroRootDir = externalStorageDir + "/jalvebex/miroro/";
    /**
     * 缩略图缓冲目录
     */
    public static final String thumbCacheDir = miroroRootDir + ".thumbcache/";

    /**
     * 用于存放下载的文件
     */
    public static final String downloadDir = miroroRootDir + "download/";

    /**
     * Used by the image picker as its edit cache, and holds headIconFile.
     */
    public static final String accountThumbnailDir = miroroRootDir + ".account_thumbnail/";

    /**
     * Folder where the image picker saves photos it takes.
     */
    public static final String miroroDataDir = miroroRootDir + "miroro/";
    /**
     * apk的配置文件存放目录
     */
    public static final String iniDir = Environment.getDataDirectory().toString() + "/data/com.jalvebex.miroro/ini/";
    /**
     * Sits beside iniDir under the same hard-coded package path in the data directory.
     */
    public static final String pluginDir = Environment.getDataDirectory().toString() + "/data/com.jalvebex.miroro/plugin/";

    public static final String coverageFile = miroroRootDir + "coverage.ec";

    /**
     * Resolves to .../jalvebex/miroro/.account_thumbnail/headicon.jpg under external storage.
     */
    public static final String headIconFile = accountThumbnailDir + "headicon.jpg";
}
