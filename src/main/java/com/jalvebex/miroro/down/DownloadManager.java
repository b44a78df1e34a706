/*
 * Provides one lazily created DownloadManager whose init configures the FileDownloader library for
 * the app. Connections use 15-second connect and read timeouts with Proxy.NO_PROXY, and library
 * logging is off.
 */
package com.jalvebex.miroro.down;

import com.jalvebex.miroro.KasConfigManager;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;
import com.liulishuo.filedownloader.services.DownloadMgrInitialParams;
import com.liulishuo.filedownloader.util.FileDownloadLog;

import java.net.Proxy;

/**
 * @brief 下载管理器
 */
public class DownloadManager {
    /**
     * volatile is needed for the double-checked locking in getInstance, so other threads never see
     * a partly built instance.
     */
    public static volatile DownloadManager instance = null;

    private DownloadManager() {
    }

    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * FileDownloader.init must run before FileDownloader.getImpl() is used, as DownService does.
     */
    public void init() {
        FileDownloadUrlConnection.Configuration sPort = new FileDownloadUrlConnection.Configuration()
                .connectTimeout(15000)
                .readTimeout(15000)
                .proxy(Proxy.NO_PROXY);
        FileDownloadLog.NEED_LOG = false;
        FileDownloader.init(KasConfigManager.application,//全局初始化
                new DownloadMgrInitialParams.InitCustomMaker().connectionCreator(new FileDownloadUrlConnection.Creator(sPort))//连接配置
        );
    }


}
