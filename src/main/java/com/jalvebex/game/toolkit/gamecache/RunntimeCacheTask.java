/*
 * Keeps a local copy of the Egret runtime current. On start it reads the stored runtime version
 * and asks the server for the latest one. It then either reports success at once, or clears the
 * runtime directory, downloads a zip, unpacks it, copies the dex jar and native library into the
 * app's files directory and saves the new version. Listeners receive start, progress, success and
 * failure events. Failures wipe the directory and schedule a new start() after three seconds until
 * canRetry refuses, while the running flag keeps runs from overlapping.
 */
package com.jalvebex.game.toolkit.gamecache;

import android.content.Context;

import com.jalvebex.game.GameHotelConstants;
import com.jalvebex.game.ILog;
import com.jalvebex.game.bean.EgretGameInfo;
import com.jalvebex.game.egret.EgretUtils;
import com.jalvebex.game.mgr.HttpMgr;
import com.jalvebex.game.toolkit.download.AbstractDownloadTask;
import com.jalvebex.game.toolkit.download.DownloadCallback;
import com.jalvebex.game.toolkit.download.GameDownloadMgr;
import com.jalvebex.game.utils.ParseUtils;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import tv.miroro.zues.toolkit.rx.RxExecutor;
import com.hwangjr.rxbus.thread.EventThread;
import tv.miroro.zues.utils.Utils;

public class RunntimeCacheTask implements AbstractDownloadTask {
    /**
     * Registered listeners; both the constructor and setListener skip null and already-registered
     * callbacks.
     */
    private final List<DownloadCallback> callbacks = new ArrayList<DownloadCallback>();

    /**
     * Set when a run begins and cleared on success or failure; start() ignores calls while it is
     * set, and the version response is acted on only while it is set.
     */
    private volatile boolean running = false;

    BaseDownloadTask downloadTask = null;

    /**
     * Holds the stored runtime version when a run starts, then the server's version once a
     * download is chosen, so copyRuntime can save it after a good install.
     */
    private String localVersion;

    /**
     * True when a usable runtime was already installed; it decides whether a failed version check
     * counts as success, and while true dispatchProgress reports 100.
     */
    private volatile boolean runtimeExists;

    /**
     * Restarts used so far; it only grows while listeners are registered.
     */
    private volatile int retryCount = 0;

    private static final int RETRY_LIMIT = 3;
    private static final int AUTO_RETRY_TIMES = 3;

    private final String baseDir = GameHotelConstants.Egret.RUNTIME_DIR;

    /**
     * Names are appended to baseDir with no separator added, so these paths land inside it only if
     * RUNTIME_DIR ends with one.
     */
    private final String zipPath = baseDir + "egretruntime.zip";

    private final String runtimeDir = baseDir + "egretruntime";

    public RunntimeCacheTask(DownloadCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    @Override
    public void start() {
        if (!running) {
            ILog.info("RunntimeCacheTask, start");
            dispatchStart();
            running = true;

            // An empty stored version or "-1", which is written before each download, means no
            // complete runtime is installed.
            localVersion = EgretUtils.readRuntimeVersion();
            runtimeExists = Utils.isEmpty(localVersion) || localVersion.equals("-1") ? false : true;

            HttpMgr.getInstance().checkUpdateVersion("egretruntime", "0", new HttpMgr.HttpCallback() {
                @Override
                public void onResponse(String response) {
                    ILog.info("RunntimeCacheTask, get Version info," + "response" + "=" + response);
                    if (running) {
                        // An unparsable response yields null info and is handled as a
                        // version-check failure.
                        EgretGameInfo info = ParseUtils.parseEgretGameInfo(response);
                        if (info == null) {
                            handleVersionInfoFailure();
                        } else {
                            onVersionInfo(info);
                        }
                    }
                }
            });
        }

    }

    // Without listeners retries are unlimited
    private boolean canRetry() {
        boolean result = true;

        if (callbacks.size() > 0) {
            // With listeners, three restarts are allowed: retryCount goes 0 to 1 to 2 to 3, and
            // the fourth failure gets false.
            if (retryCount < AUTO_RETRY_TIMES) {
                retryCount++;
            } else {
                result = false;
            }
        }
        return result;
    }

    @Override
    public void setListener(DownloadCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            ILog.info("RunntimeCacheTask, setListener " + callback);
            callbacks.add(callback);
        }
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    private void handleVersionInfoFailure() {
        // Without fresh version info an installed runtime is still usable, so the run succeeds;
        // with none installed it fails and may be retried.
        if (runtimeExists) {
            ILog.info("RunntimeCacheTask,get game version info failed, old runtime exists, dispatch success");
            dispatchSuccess();
        } else {
            ILog.info("RunntimeCacheTask,get game version info failed, old runtime not exists, dispatch failure");
            dispatchFailure();
        }
        running = false;
    }

    private void onVersionInfo(EgretGameInfo info) {
        final int oldVersionCode = Utils.parseInt(localVersion);
        final int newVersionCode = Utils.parseInt(info.mGameVerionCode);

        // Example: stored "3" and server "4" give 4 > 3 and a download; equal versions download
        // only when mForceUpdate is set.
        if (info.mForceUpdate || newVersionCode > oldVersionCode) {
            runtimeExists = false;
            // The directory is created if missing and then cleared, and "-1" is saved before
            // downloading so an interrupted install reads as no runtime on the next start.
            File file = new File(baseDir);
            if (!file.exists()) {
                file.mkdirs();
            }
            GameCacheUtils.deleteRecursively(file);
            EgretUtils.saveRuntimeVersion("-1");
            localVersion = info.mGameVerionCode;
            ILog.info("RunntimeCacheTask, start download=" + info.mUrl);
            HttpMgr.getInstance().sendFeedback("type", 16, "_downloadGameInfo", info.mUrl);
            startDownload(info);
        } else {
            ILog.info("RunntimeCacheTask, no need download");
            dispatchSuccess();
        }
    }

    private void startDownload(EgretGameInfo info) {
        // setForceReDownload(true) fetches again even if a file already sits at zipPath, and
        // setSyncCallback(true) runs the listener on the downloader's thread, so the unzip and
        // copy in completed() happen there.
        downloadTask = FileDownloader.getImpl().create(info.mUrl).setPath(zipPath).setAutoRetryTimes(AUTO_RETRY_TIMES).setForceReDownload(true).setCallbackProgressTimes(10).setSyncCallback(true);
        downloadTask.setListener(new FileDownloadListener() {

            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                ILog.info("RunntimeCacheTask, download progress, total=" + totalBytes + ",current=" + soFarBytes);
                dispatchProgress(totalBytes, soFarBytes);
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                ILog.info("RunntimeCacheTask, download success");
                // The zip is checked on disk before unpacking; unzip and copy must both succeed
                // before success is reported.
                File zipDir = new File(zipPath);

                if (!zipDir.exists()) {
                    ILog.debug("RunntimeCacheTask, zip file not exits");
                    dispatchFailure();
                } else {
                    new File(zipPath);
                    if (unzipRuntime()) {
                        ILog.debug("RunntimeCacheTask, unzip success");
                        if (copyRuntime()) {
                            ILog.info("RunntimeCacheTask, copy runtime success");
                            dispatchSuccess();
                        } else {
                            ILog.info("RunntimeCacheTask, copy runtime failure");
                            dispatchFailure();
                        }
                    } else {
                        ILog.debug("RunntimeCacheTask, unzip failure");
                        dispatchFailure();
                    }

                }
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                ILog.debug("RunntimeCacheTask, download failed");
                dispatchFailure();
            }

            @Override
            protected void warn(BaseDownloadTask task) {
            }
        }).start();


    }

    private void dispatchStart() {
        // Listeners are walked over an array snapshot, so one added during dispatch does not
        // disturb the loop.
        final DownloadCallback[] callbacks = getCallbacks();
        if (callbacks.length > 0) {
            for (final DownloadCallback callback : callbacks) {
                callback.onStart();
            }
        }

    }

    private void dispatchProgress(long total, long current) {
        final DownloadCallback[] callbacks = getCallbacks();

        // Once an update is chosen runtimeExists is false, so download progress uses the computed
        // percent.
        if (runtimeExists) {
            if (callbacks.length > 0) {
                for (final DownloadCallback callback : callbacks) {
                    callback.onProgress(100);
                }
            }
        } else {
            // The +1 keeps the divisor non-zero and the result below 100: current 50 of total 100
            // gives 50/101*100 = 49.5, truncated to 49, and 100 of 100 gives 99; dispatchSuccess
            // sends the final 100.
            int percent = (int) ((1.0 * current / (1L + total)) * 100);
            if (callbacks.length > 0) {
                for (final DownloadCallback callback : callbacks) {
                    callback.onProgress(percent);
                }
            }
        }
    }

    private void dispatchSuccess() {
        HttpMgr.getInstance().sendFeedback("type", 17, "_downloadGameInfo", "egretruntime");

        EgretUtils.setAlwaysDownload(false);
        final DownloadCallback[] callbacks = getCallbacks();
        if (callbacks.length > 0) {
            for (final DownloadCallback callback : callbacks) {
                callback.onProgress(100);
                callback.onSuccess();
            }
        }
        // The manager drops this task by the same key on final success and on final failure.
        GameDownloadMgr.getInstance().removeTask("egret_runtime_task");
        running = false;
    }

    private void dispatchFailure() {
        // The runtime directory is wiped on every failure, so a restart begins from an empty
        // directory.
        File runtimDir = new File(baseDir);
        if (!runtimDir.exists()) {
            runtimDir.mkdirs();
        }
        GameCacheUtils.deleteRecursively(runtimDir);
        // running is cleared before scheduling so the delayed start() passes its guard.
        running = false;
        if (canRetry()) {
            // Each retry waits three seconds, then calls start() on the main thread, which repeats
            // the version check.
            RxExecutor.postDelayed(null, EventThread.MAIN_THREAD, 3L, TimeUnit.SECONDS, new Runnable() {
                @Override
                public void run() {
                    ILog.info("RunntimeCacheTask,retry " + baseDir);
                    start();
                }
            });
        } else {
            // Listeners hear onFailure only once retries are exhausted.
            final DownloadCallback[] callbacks = getCallbacks();
            if (callbacks.length > 0) {
                for (final DownloadCallback callback : callbacks) {
                    callback.onFailure();
                }
            }
            GameDownloadMgr.getInstance().removeTask("egret_runtime_task");
        }

    }

    private DownloadCallback[] getCallbacks() {
        return callbacks.toArray(new DownloadCallback[callbacks.size()]);
    }

    private boolean unzipRuntime() {
        boolean result = false;
        ZipInputStream zin = null;
        try {
            FileInputStream fin = new FileInputStream(zipPath);
            zin = new ZipInputStream(new BufferedInputStream(fin));
            ZipEntry entry;

            // Directory entries end with "/" and are created; file entries get their parent
            // directories made and are streamed out in 4 KB chunks.
            while ((entry = zin.getNextEntry()) != null) {
                try {
                    int size;
                    byte[] buffer = new byte[1024 * 4];

                    String zipEntryName = entry.getName();
                    File file = new File(baseDir + zipEntryName);
                    // An entry whose canonical path leaves baseDir, such as "../x", throws and
                    // fails the whole unzip.
                    if (!isInsideBaseDir(file)) {
                        throw new IOException("zip entry outside of target dir: " + zipEntryName);
                    }
                    if (zipEntryName.endsWith("/")) {
                        file.mkdirs();
                    } else {
                        File parent = new File(file.getParent());
                        if (!parent.exists()) {
                            parent.mkdirs();
                        }
                        FileOutputStream fout = new FileOutputStream(file);
                        BufferedOutputStream bos = new BufferedOutputStream(fout, 1024 * 4);
                        try {
                            while ((size = zin.read(buffer, 0, buffer.length)) != -1) {
                                bos.write(buffer, 0, size);
                            }

                            bos.flush();
                        } finally {
                            bos.close();
                        }
                    }

                } catch (Exception ex) {
                    // An error on any entry closes the stream and returns false at once, leaving
                    // earlier entries on disk.
                    ex.printStackTrace();
                    zin.close();
                    return result;
                }
            }
            zin.close();
            // result becomes true only after every entry was written.
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            if (zin != null) {
                try {
                    zin.close();
                } catch (IOException ignored) {
                }
            }
        }
        return result;
    }

    private boolean isInsideBaseDir(File file) throws IOException {
        // Canonical paths resolve ".." and links; the separator suffix stops sibling names
        // matching, e.g. base "/d/rt" accepts "/d/rt/a" but rejects "/d/rtx/a".
        String base = new File(baseDir).getCanonicalPath();
        String target = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.equals(base) || target.startsWith(prefix);
    }

    private boolean copyRuntime() {
        ILog.info("RunntimeCacheTask, start copy runtime");
        // The && chain stops at the first failure, so the new version is saved only after both
        // files are copied; otherwise "-1" stays stored.
        return copyFile(Utils.appContext, runtimeDir + "/" + "runtime-dex.jar", "runtime-dex.jar")
                && copyFile(Utils.appContext, runtimeDir + "/armeabi-v7a" + "/" + "libegret.so", "libegret.so")
                && EgretUtils.saveRuntimeVersion(localVersion);
    }

    private static boolean copyFile(Context context, String path, String fileName) {
        boolean result = false;
        String dir = context.getFilesDir().getAbsolutePath();
        String desPath = null;
        // Jars go straight into the files directory; anything else goes into files/lib, where an
        // old copy is deleted first.
        if (fileName.endsWith(".jar")) {
            desPath = dir + "/" + fileName;
        } else {
            File libDir = new File(dir + "/" + "lib" + "/");
            libDir.mkdirs();
            desPath = dir + "/" + "lib" + "/" + fileName;
            File dest = new File(desPath);
            if (dest.exists()) {
                dest.delete();
            }
        }

        try {
            File sourceFile = new File(path);
            // A missing source, or any exception while copying, leaves result false.
            if (sourceFile.exists()) {
                InputStream InputStream = new FileInputStream(path);
                try {
                    OutputStream out = new FileOutputStream(desPath);
                    try {
                        byte[] buf = new byte[1444];
                        int linRead;
                        while ((linRead = InputStream.read(buf)) != -1) {
                            out.write(buf, 0, linRead);
                        }
                    } finally {
                        out.close();
                    }
                } finally {
                    InputStream.close();
                }
                result = true;
            } else {
                ILog.debug("RunntimeCacheTask" + path + "not exist");
            }
        } catch (Exception e) {
        }
        return result;
    }
}
