/*
 * Downloads a game's zip package into a cache directory derived from its local URL, unpacks it
 * there, and records the installed version in a version file. start() reads the stored version,
 * then either uses the package URL and version given at construction or asks the server for
 * version info and decides whether to download again. The transfer runs through FileDownloader.
 * When it completes, the zip is unpacked on a new thread and the result is reported on the main
 * thread. Success and final failure notify every listener and remove the task from
 * GameDownloadMgr. Each failure wipes the cache directory and may schedule a delayed restart. The
 * volatile flags running, downloading, paused and downloaded are shared across these callbacks and
 * decide what start, pause and resume do.
 */
package com.jalvebex.game.toolkit.gamecache;

import com.jalvebex.game.GameHotelConstants;
import com.jalvebex.game.ILog;
import com.jalvebex.game.bean.EgretGameInfo;
import com.jalvebex.game.bean.GameUpdateInfo;
import com.jalvebex.game.mgr.HttpMgr;
import com.jalvebex.game.toolkit.download.AbstractDownloadTask;
import com.jalvebex.game.toolkit.download.DownloadCallback;
import com.jalvebex.game.toolkit.download.GameDownloadMgr;
import com.jalvebex.game.utils.ParseUtils;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import tv.miroro.zues.toolkit.rx.RxExecutor;
import com.hwangjr.rxbus.thread.EventThread;
import tv.miroro.zues.utils.IOUtils;
import tv.miroro.zues.utils.Utils;

public class GameCacheTask implements AbstractDownloadTask
{
    /**
     * The zip is saved inside cacheDir itself, so wiping the cache directory removes it as well.
     */
    private static final String ZIP_FILE_NAME = "gameZip.zip";
    /**
     * Its content is the installed version code. A non-empty file marks the game as downloaded.
     */
    private static final String VERSION_FILE_NAME = "game_version.version";
    private static final int DOWNLOAD_RETRY_COUNT = 3;
    private static final int RETRY_DELAY_SECONDS = 3;

    private final String localUrl;
    private final String gameName;
    private final String cacheDir;
    private final String zipPath;
    /**
     * This version is written to the file only after a successful unzip. It starts as the stored
     * value, or "0", and is replaced by the version about to be downloaded.
     */
    private String currentVersion;
    private int packageVersionCode = -1;
    private String packageUrl = null;
    /**
     * True only when both a package URL and a version code above 0 were supplied. In that case
     * start() skips the server version check.
     */
    private boolean packageInfoKnown = false;
    private volatile boolean downloaded;
    private final List<DownloadCallback> callbacks = new ArrayList<>();
    /**
     * Set from start() until success or failure. A repeated start() while it is true only resumes.
     */
    private volatile boolean running = false;
    private BaseDownloadTask downloadTask = null;
    private volatile boolean paused = false;
    /**
     * True from the moment the FileDownloader job is started until it completes. pause and resume
     * act only in this window.
     */
    private volatile boolean downloading = false;
    /**
     * Counts retries only for tasks that have listeners. It is never reset within the task's life.
     */
    private volatile int retryCount = 0;

    public GameCacheTask(GameUpdateInfo info, DownloadCallback callback)
    {
        localUrl = info.mLocalUrl;
        packageVersionCode = info.mPackageVersionCode;
        packageUrl = info.mPackageUrl;
        if(!Utils.isEmpty(packageUrl)&&packageVersionCode>0)
        {
            packageInfoKnown = true;
        }
        ILog.log("GameCahceTask, mPackageInfoKnown=" + packageInfoKnown);
        gameName = GameCacheUtils.getHost(localUrl);
        String remoteUrl = GameCacheUtils.toHttpsUrl(localUrl);
        // buildCachePath keeps the URL up to and including its last '/', so cacheDir ends in '/'
        // and file names can be appended directly.
        cacheDir = GameCacheUtils.buildCachePath(GameHotelConstants.GameCache.CACHE_DIR, remoteUrl);
        zipPath = cacheDir + ZIP_FILE_NAME;
        if (callback != null && !callbacks.contains(callback))
        {
            callbacks.add(callback);
        }
    }

    @Override
    public void start()
    {
        // Reached when the manager restarts an existing task, or on a retry that fires while a new
        // run is already active.
        if (running)
        {
            resume();
            return;
        }
        notifyStart();
        running = true;
        // Has to run before the branch, because onVersionInfoReceived compares against
        // currentVersion and downloaded as they are loaded here.
        loadLocalVersion();
        ILog.log("GameCahceTask,start, localUri=" + localUrl);
        if(packageInfoKnown)
        {
            // On this path the cache is not wiped and no version comparison is made. The given
            // version is always downloaded.
            EgretGameInfo info = new EgretGameInfo();
            info.mGameName=gameName;
            info.mUrl=packageUrl;
            info.mGameVerionCode=String.valueOf(packageVersionCode);
            currentVersion = info.mGameVerionCode;
            startDownload(info);
        }
        else
        {
            // The "0" argument is passed as is. The response decides the outcome: if it fails to
            // parse, the task succeeds only when a local copy already exists.
            HttpMgr.getInstance().checkUpdateVersion(gameName, "0", new HttpMgr.HttpCallback()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        ILog.log("GameCahceTask, get Version info,response=" + response);
                        EgretGameInfo info = ParseUtils.parseEgretGameInfo(response);
                        if (info == null)
                        {
                            onVersionInfoFailed();
                        }
                        else
                        {
                            onVersionInfoReceived(info);
                        }
                    }
                });
        }
    }

    // Tasks without listeners are retried without limit
    private boolean shouldRetry()
    {
        // With listeners present, each failure raises the count up to DOWNLOAD_RETRY_COUNT. So
        // such a task is restarted three times, and its fourth failure is final.
        boolean shouldRetry = true;
        if (callbacks.size() > 0)
        {
            if(retryCount < DOWNLOAD_RETRY_COUNT)
            {
                retryCount++;
            }
            else
            {
                shouldRetry = false;
            }
        }
        return shouldRetry;
    }

    @Override
    public void setListener(DownloadCallback callback)
    {
        if (callback != null && !callbacks.contains(callback))
        {
            ILog.log("GameCahceTask, setListener " + callback);
            callbacks.add(callback);
        }
    }

    @Override
    public void pause()
    {
        if (downloadTask != null && downloading && !paused)
        {
            // paused takes the result of FileDownloader's pause, so a pause that was refused
            // leaves resume inactive.
            paused = downloadTask.pause();
        }
    }

    @Override
    public void resume()
    {
        // Does nothing before the FileDownloader job exists, for example while the version check
        // is still pending.
        if (downloadTask != null && downloading && paused)
        {
            paused = false;
            // A FileDownloader job must be reused before it can be started again. If reuse is
            // refused, the normal failure and retry path runs.
            boolean breuse = downloadTask.reuse();
            ILog.log("GameCahceTask,resumeGameDownload breuse=" + breuse);
            if (breuse)
            {
                downloadTask.start();
            }
            else
            {
                notifyFailure();
            }
        }
    }

    private void onVersionInfoFailed()
    {
        ILog.log("GameCahceTask,get game version info failed");
        if (downloaded)
        {
            ILog.log("GameCahceTask,get game version info failed, game downloaded, dispatch success");
            notifySuccess();
        }
        else
        {
            ILog.log("GameCahceTask,get game version info failed, game not downloaded, dispatch failure");
            notifyFailure();
        }
        running = false;
    }


    private void onVersionInfoReceived(EgretGameInfo info)
    {
        int currentVersionCode = Utils.parseInt(currentVersion);
        int serverVersion = Utils.parseInt(info.mGameVerionCode);
        ILog.log("GameCahceTask,get game version info success, current version=" + currentVersionCode + ",server=" + serverVersion);
        // The package is downloaded when the server forces it, reports a newer version, or no
        // local copy exists. For example, local 3 and server 5 downloads; local 5 and server 5
        // with a copy on disk reports success.
        if (info.mForceUpdate || serverVersion > currentVersionCode||!downloaded)
        {
            // The contents are wiped and "0" is stored first, so an interrupted download cannot
            // leave an old version marked as installed.
            downloaded = false;
            File oldDir = new File(cacheDir);
            if (!oldDir.exists())
            {
                oldDir.mkdirs();
            }
            // deleteRecursively empties the directory but keeps it. The mkdirs before it makes
            // sure the directory exists for saveVersion.
            GameCacheUtils.deleteRecursively(oldDir);
            saveVersion("0");
            currentVersion = info.mGameVerionCode;
            ILog.log("GameCahceTask, start download=" + info.mUrl);
            HttpMgr.getInstance().sendFeedback("type",16,"_downloadGameInfo", info.mUrl);
            startDownload(info);
        }
        else
        {
            ILog.log("GameCahceTask, no need download");
            notifySuccess();
        }
    }

    private void startDownload(final EgretGameInfo info)
    {
        downloadTask = FileDownloader.getImpl().create(info.mUrl)
            .setPath(zipPath).setAutoRetryTimes(DOWNLOAD_RETRY_COUNT)
            .setForceReDownload(true).setCallbackProgressTimes(10);
        downloadTask.setListener(new FileDownloadListener()
            {
                @Override
                protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes)
                {
                    ILog.log("GameCahceTask, download pending url=" + info.mUrl);
                }

                @Override
                protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes)
                {
                    updateProgress(totalBytes,soFarBytes);
                    ILog.log("GameCahceTask, download progress, total=" + totalBytes + ",current=" + soFarBytes + ",url=" + info.mUrl);
                }

                @Override
                protected void completed(BaseDownloadTask task)
                {
                    ILog.log("GameCahceTask, download success url=" + info.mUrl);
                    // downloaded is set before unzipping, so progress reported from here on reads
                    // 100.
                    downloading = false;
                    downloaded = true;
                    File gameZip = new File(zipPath);
                    if (!gameZip.exists())
                    {
                        ILog.log("GameCahceTask, zip file not exits");
                        notifyFailure();
                    }
                    else
                    {
                        // The unzip runs off the main thread. Its result is posted back to the
                        // main thread, where listeners and the version file are updated.
                        RxExecutor.just(new CompositeDisposable(), EventThread.NEW_THREAD, "", new Consumer<Object>()
                            {
                                @Override
                                public void accept(Object o) throws Exception
                                {
                                    final boolean unzip = unzipGame();
                                    RxExecutor.just(new CompositeDisposable(), EventThread.MAIN_THREAD, "", new Consumer<Object>()
                                        {
                                            @Override
                                            public void accept(Object object) throws Exception
                                            {
                                                if (unzip)
                                                {
                                                    ILog.log("GameCahceTask, unzip success url=" + info.mUrl);
                                                    updateProgress(100,100);
                                                    // The new version is written only after every entry
                                                    // has been extracted, which marks the cache as
                                                    // complete.
                                                    saveVersion(currentVersion);
                                                    notifySuccess();
                                                }
                                                else
                                                {
                                                    ILog.log("GameCahceTask, unzip failure url=" + info.mUrl);
                                                    notifyFailure();
                                                }
                                            }
                                        }
                                    );
                                }
                            }
                        );
                    }
                }

                @Override
                protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes)
                {
                    ILog.log("GameCahceTask, download paused url=" + info.mUrl);
                }

                @Override
                protected void error(BaseDownloadTask task, Throwable e)
                {
                    ILog.log("GameCahceTask, download failed url=" + info.mUrl);
                    notifyFailure();
                }

                @Override
                protected void warn(BaseDownloadTask task)
                {
                }
            }).start();
        // Set after start() returns. Pause and resume ignore the task until then.
        downloading = true;
    }

    private void notifyStart()
    {
        DownloadCallback[] listeners = getCallbacks();
        if (listeners.length > 0)
        {
            for (DownloadCallback listener : listeners)
            {
                listener.onStart();
            }
        }
    }

    private void updateProgress(long totalBytes, long soFarBytes)
    {
        DownloadCallback[] listeners = getCallbacks();
        // Once downloaded is true, every listener gets 100 whatever the byte counts are.
        if (downloaded)
        {
            if (listeners.length > 0)
            {
                for (DownloadCallback listener : listeners)
                {
                    listener.onProgress(100);
                }
            }
        }
        else
        {
            // The +1 keeps the divisor non-zero when the total is 0. For example, 500 of 1000
            // bytes gives 500/1001*100 = 49.95, which truncates to 49.
            int progress = (int) (1.0 * soFarBytes / (1 + totalBytes) * 100.0);
            if (listeners.length > 0)
            {
                for (DownloadCallback listener : listeners)
                {
                    listener.onProgress(progress);
                }
            }
        }
    }

    private void notifySuccess()
    {
        // packageUrl is null when no package info was supplied, and it is sent as it is.
        HttpMgr.getInstance().sendFeedback("type",17,"_downloadGameInfo", packageUrl);
        DownloadCallback[] listeners = getCallbacks();
        if (listeners.length > 0)
        {
            for (DownloadCallback listener : listeners)
            {
                listener.onProgress(100);
                listener.onSuccess();
            }
        }
        // Removing itself from the manager means the next request for this URL creates a new task.
        GameDownloadMgr.getInstance().removeTask(localUrl);
        running = false;
    }

    private void notifyFailure()
    {
        File oldDir = new File(cacheDir);
        if (!oldDir.exists())
        {
            oldDir.mkdirs();
        }
        // Every failure wipes the partial zip and any extracted files, so the retry starts from an
        // empty directory.
        GameCacheUtils.deleteRecursively(oldDir);
        // Cleared before the retry is scheduled, so the delayed start() runs the full sequence
        // again, including notifyStart and the version check.
        running = false;
        if(shouldRetry())
        {
            RxExecutor.postDelayed(null, EventThread.MAIN_THREAD, RETRY_DELAY_SECONDS, TimeUnit.SECONDS, new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ILog.log("GameCahceTask,retry " + cacheDir);
                        start();
                    }
                }
            );
        }
        else
        {
            DownloadCallback[] listeners = getCallbacks();
            if (listeners.length > 0)
            {
                for (DownloadCallback listener : listeners)
                {
                    listener.onFailure();
                }
            }
            GameDownloadMgr.getInstance().removeTask(localUrl);
        }
    }

    private DownloadCallback[] getCallbacks()
    {
        // Listeners are notified from a copy, so a listener added during notification does not
        // disturb the loop.
        return callbacks.toArray(new DownloadCallback[callbacks.size()]);
    }

    private void loadLocalVersion()
    {
        File versionFile = new File(cacheDir, VERSION_FILE_NAME);
        // Even a stored "0" counts as downloaded here, because only the file's length is checked.
        downloaded = versionFile.exists() && versionFile.length() > 0;
        String version = IOUtils.readString(versionFile, "UTF-8");
        // Falls back to "0" when Utils.isEmpty reports the read as empty, for example when there
        // is no version file.
        currentVersion = Utils.isEmpty(version) ? "0" : version;
    }

    private void saveVersion(String version)
    {
        File oldDir = new File(cacheDir);
        if (!oldDir.exists())
        {
            oldDir.mkdirs();
        }
        File versionFile = new File(cacheDir, VERSION_FILE_NAME);
        if (versionFile.exists())
        {
            // The old file is deleted before writing, so the new version replaces it instead of
            // being added to it.
            versionFile.delete();
        }
        IOUtils.writeString(version, "UTF-8", versionFile);
    }

    private boolean isInsideCacheDir(File file) throws IOException
    {
        // Canonical paths resolve ".." and symbolic links. The separator check stops a sibling
        // such as "cacheX" from passing as inside "cache". An entry named "../x" resolves outside
        // and is skipped.
        String base = new File(cacheDir).getCanonicalPath();
        String target = file.getCanonicalPath();
        return target.equals(base) || target.startsWith(base + File.separator);
    }

    private static void closeQuietly(Closeable closeable)
    {
        if (closeable != null)
        {
            try
            {
                closeable.close();
            }
            catch (IOException ignored)
            {
            }
        }
    }

    private boolean unzipGame()
    {
        boolean unzip = false;
        ZipInputStream zipInputStream = null;
        try
        {
            FileInputStream fileInputStream = new FileInputStream(zipPath);
            zipInputStream = new ZipInputStream(new BufferedInputStream(fileInputStream));
            ZipEntry zipEntry = null;
            while ((zipEntry = zipInputStream.getNextEntry()) != null)
            {
                BufferedOutputStream bo = null;
                try
                {
                    int Len_ = 1024 * 4;

                    byte[] pUncompressedBuffer = new byte[Len_];
                    String uncompressedFileName = zipEntry.getName();
                    // Plain concatenation works because cacheDir ends with '/'.
                    File pFile = new File(cacheDir + uncompressedFileName);

                    if (!isInsideCacheDir(pFile))
                    {
                        ILog.log("GameCahceTask, skip zip entry outside cache dir: " + uncompressedFileName);
                        continue;
                    }

                    // Entries ending in '/' are directories. They are only created, and the next
                    // entry is read.
                    if (uncompressedFileName.endsWith("/"))
                    {
                        pFile.mkdirs();
                        continue;
                    }

                    // Parent directories are created for entries whose directory entry is missing
                    // from the archive or comes after them.
                    File parentDir = new File(pFile.getParent());
                    if (!parentDir.exists())
                    {
                        parentDir.mkdirs();
                    }

                    FileOutputStream out = new FileOutputStream(pFile);
                    bo = new BufferedOutputStream(out, Len_);
                    int iBufferBytesUncompressed = 0;
                    while ((iBufferBytesUncompressed = zipInputStream.read(pUncompressedBuffer, 0, Len_)) != -1)
                    {
                        bo.write(pUncompressedBuffer, 0, iBufferBytesUncompressed);
                    }

                    bo.flush();
                    bo.close();
                }
                catch (Exception ex)
                {
                    // Any error while writing an entry stops the whole unzip with false. Files
                    // written before it stay until notifyFailure wipes the directory.
                    ex.printStackTrace();
                    closeQuietly(bo);
                    return unzip;
                }
            }
            zipInputStream.close();
            // Reached only when every entry has been read. The finally block closes the stream
            // again, which does nothing on a closed stream.
            unzip = true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            closeQuietly(zipInputStream);
        }
        return unzip;
    }
}
