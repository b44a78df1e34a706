/*
 * Gives static entry points for app download, install and open actions. Each one forwards an
 * integer action code and its arguments to Core after calling Core.init. The Context and adSpaceId
 * parameters are accepted but not passed on. Errors are printed and swallowed.
 */
package com.ak.torch.shell.download;

import android.content.Context;

import com.ak.torch.common.presenter.ApkListener;
import com.ak.torch.core.Core;
import com.lucan.ajtools.annotations.AJDelete;

import java.io.File;

@AJDelete
public class DownloadUtils {

    /**
     * 下载应用，并通过 ApkListener 回调。
     */
    public static void downloadWithListener(Context context, String adSpaceId, ApkListener listener) {
        // Only the code 100 and the listener are forwarded.
        invokeCoreDownload(100, listener);
    }

    /**
     * 下载应用
     */
    public static void downloadApk(Context context, String adSpaceId, String url) {
        // The URL is passed after the codes 21 and 10000.
        invokeCoreDownload(21, 10000, url);
    }

    /**
     * 安装应用
     */
    public static void installApk(Context context, String adSpaceId, String url) {
        invokeCoreDownload(22, url);
    }

    /**
     * 打开应用
     */
    public static void openApk(Context context, String adSpaceId, String url) {
        invokeCoreDownload(23, url);
    }

    /**
     * 安装本地应用
     */
    public static boolean installApkFile(Context context, String adSpaceId, File apkFile) {
        // Only this method uses the query path and reads a result back.
        return (boolean) invokeCoreInstall(24, apkFile);
    }

    /**
     * Core.init runs before every action. Any Throwable is printed, and the method returns null
     * whether or not the call succeeds.
     */
    private static Object invokeCoreDownload(Object... agrs){
        try{
            Core.init();
            Core.invokeApkAction(agrs);
        }catch (Throwable e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same pattern through Core.invokeApkQuery. Returns the query result, or null if the call
     * fails.
     */
    private static Object invokeCoreInstall(Object... agrs){
        try{
            Core.init();
            return Core.invokeApkQuery(agrs);
        }catch (Throwable e){
            e.printStackTrace();
        }
        return null;
    }
}
