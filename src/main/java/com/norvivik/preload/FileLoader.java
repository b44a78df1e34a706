/*
 * Downloads a set of files listed in a JSON manifest into a per-URL cache directory. start fetches
 * the manifest on a new thread, skips entries whose destination already exists, and queues the
 * rest on a FileDownloader, writing each one to a "#temp" path. The shared queue callbacks then
 * rename or delete each temp file and count the results in progressCounts. When every queued task
 * has finished, a marker file and a version file are written and the DownloadListener gets onStop.
 * cancel nulls the listener, which the manifest thread and the callbacks check before reporting.
 */
package com.norvivik.preload;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloadQueueSet;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileLoader extends ILoader {
    private FileDownloader downloader;
    private DownloadListener listener;
    private FileDownloadListener downloadListener;
    private String url;
    private String baseUrl;
    private String localDir;
    private int totalBytes;
    private boolean cancelled = false;
    private boolean started = false;
    private String markerPath;
    private String versionFilePath;
    private String fileName;
    /**
     * Tallies shared by every queue callback: index 0 counts renamed successes, index 1 failures
     * and index 2 the number of tasks queued. The run ends when the first two add up to the third.
     */
    private int[] progressCounts = {0, 0, 0};


    public FileLoader(FileDownloader downloader, DownloadListener listener, String url, String localDir) {
        this.downloader = downloader;
        this.listener = listener;
        this.url = url;
        int lastSlash = url.lastIndexOf('/');
        this.baseUrl = url.substring(0, lastSlash + 1);
        this.localDir = localDir;
        this.localDir += UrlHasher.hash(url);
        this.markerPath = url.substring(lastSlash);
        this.versionFilePath =this.localDir + ".__gamever";
        this.fileName = this.markerPath;
        this.markerPath = this.localDir + this.markerPath;

        downloadListener = new FileDownloadListener() {
            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            }

            @Override
            protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            }

            @Override
            protected void blockComplete(BaseDownloadTask task) {
            }

            @Override
            protected void retry(final BaseDownloadTask task, final Throwable ex, final int retryingTimes, final int soFarBytes) {
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                // A null listener means cancel ran, so results are no longer counted or reported.
                if (FileLoader.this.listener != null)
                    onTaskFinished(task, FileLoader.this.progressCounts, FileLoader.this.localDir, false);
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                if (FileLoader.this.listener != null) {
                    // The failing temp path is reported before the task is counted, so the
                    // listener sees the error ahead of the matching progress update.
                    FileLoader.this.listener.onError(DownloadListener.ErrorCode.LOAD_ITEM_ERROR, task.getPath());
                    onTaskFinished(task, FileLoader.this.progressCounts, FileLoader.this.localDir, true);
                }
            }

            @Override
            protected void warn(BaseDownloadTask task) {
            }
        };
    }

    /**
     * Returns false only when cancel already ran; otherwise it returns at once while the fetch,
     * parsing and queueing run on a new thread.
     */
    public boolean start() {
        if (cancelled)
            return false;

        Runnable m_runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    HttpResponse r = HttpUtil.get(FileLoader.this.url, "", "", "");
                    // cancel() already told the listener it stopped and dropped it
                    if (FileLoader.this.listener == null)
                        return;
                    if (r.statusCode == 200) {
                        checkVersion(FileLoader.this.localDir, FileLoader.this.versionFilePath);
                        String jsonText = r.body;
                        try {
                            JSONObject jsonObject = new JSONObject(jsonText);
                            JSONArray files = jsonObject.getJSONArray("files");
                            List<BaseDownloadTask> tasks = new ArrayList<>();
                            FileLoader.this.totalBytes = 0;
                            // Each entry's "url" is relative: it is appended to localDir for the
                            // destination and to baseUrl for the download. Its "size" counts
                            // toward totalBytes only when the destination is missing, so a rerun
                            // fetches just the absent files.
                            for (int i = 0; i < files.length(); ++i) {
                                jsonObject = files.getJSONObject(i);
                                String url = jsonObject.getString("url");
                                int bytes = jsonObject.getInt("size");
                                File dst = new File(FileLoader.this.localDir + url);
                                // Writing to the "#temp" sibling keeps a half-written file from
                                // passing the dst.exists() test on a later run.
                                File tmp = new File(FileLoader.this.localDir + url + "#temp");
                                if (!dst.exists()) {
                                    FileLoader.this.totalBytes += bytes;
                                    tasks.add(FileLoader.this.downloader
                                            .create(FileLoader.this.baseUrl + url)
                                            .setPath(tmp.getAbsolutePath())
                                            .setForceReDownload(true));
                                }
                            }
                            if (tasks.size() > 0) {
                                startDownloads(tasks);
                            } else {
                                // With nothing to fetch, one complete step (1 done, 0 failed, 1
                                // total) is reported so the listener still reaches 100 percent
                                // before onStop.
                                FileLoader.this.listener.onProgress(null, 1, 0, 1);
                                FileLoader.this.listener.onStop();
                                LoaderRegistry.unregister(FileLoader.this);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            String failedUrls = "";
                            // A manifest without a "files" array, or with an entry missing "url"
                            // or "size", ends here.
                            FileLoader.this.reportError(DownloadListener.ErrorCode.PARSE_CONFIG_ERROR, failedUrls);
                        }
                    } else {
                        FileLoader.this.reportError(DownloadListener.ErrorCode.LOAD_CONFIG_ERROR, r.statusCode + "");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    String failedUrls = "";
                    FileLoader.this.reportError(DownloadListener.ErrorCode.LOAD_CONFIG_ERROR, failedUrls);
                }
            }
        };
        Thread task_id = new Thread(m_runnable);
        task_id.start();

        return true;
    }

    @Override
    public void cancel() {
        // Only the first call has an effect, because clearing listener also silences the queue
        // callbacks and the manifest thread.
        if (listener != null) {
            listener.onStop();
            LoaderRegistry.unregister(this);
            listener = null;
            cancelled = true;
        }
    }

    private void startDownloads(List<BaseDownloadTask> tasks) {
        // onStart receives the file count and the summed sizes of the missing files only.
        listener.onStart(tasks.size(), totalBytes);
        progressCounts[2] = tasks.size();
        FileDownloadQueueSet queueSet = new FileDownloadQueueSet(downloadListener);
        queueSet.disableCallbackProgressTimes();
        queueSet.setAutoRetryTimes(1);
        // The tasks run in parallel, and a task that still fails after its one automatic retry
        // reaches error.
        queueSet.downloadTogether(tasks);
        queueSet.setForceReDownload(true);
        queueSet.start();
        downloader.setMaxNetworkThreadCount(8);
    }

    private void reportError(DownloadListener.ErrorCode errorCode, String failedUrls) {
        if (listener == null)
            return;
        listener.onError(errorCode, failedUrls);
        listener.onStop();
        LoaderRegistry.unregister(this);
    }

    private void onTaskFinished(BaseDownloadTask task, int[] progressCounts, String localDir, boolean error) {
        File localFile = new File(task.getPath());
        if (error) {
            ++progressCounts[1];
            localFile.delete();
        } else {
            ++progressCounts[0];
            String tempPath = localFile.getAbsolutePath();
            // strip the "#temp" suffix
            String localPath = tempPath.substring(0, tempPath.length() - 5);
            localFile.renameTo(new File(localPath));
        }
        // localFile still points at the temp path, even after a successful rename.
        listener.onProgress(localFile, progressCounts[0], progressCounts[1], progressCounts[2]);
        // Failures count toward completion, so the marker and version files are written even when
        // some files failed. Those files are queued again on the next start because their
        // destinations do not exist.
        if (progressCounts[0] + progressCounts[1] == progressCounts[2]) {
            File file = new File(markerPath);
            try {
                file.createNewFile();
                // The version file is replaced with fileName, the manifest's last URL segment such
                // as "/list.json".
                File newFile = new File(versionFilePath);
                if (newFile.exists()) {
                    newFile.delete();
                }
                FileOutputStream fileOutputStream = new FileOutputStream(newFile);
                fileOutputStream.write(fileName.getBytes());
                fileOutputStream.flush();
                fileOutputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            listener.onStop();
            LoaderRegistry.unregister(this);
        }
    }
}
