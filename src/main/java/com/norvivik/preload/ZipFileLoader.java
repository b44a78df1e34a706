/*
 * Downloads one zip archive to a "#temp" file, resuming with an HTTP Range request when a partial
 * temp file exists. It then renames the archive, extracts it into targetDir and writes a marker
 * file and a version file. start does all of this on a new thread and reports through the
 * DownloadListener, while cancel only sets a flag that the read loop checks between chunks.
 * extractZip rejects any entry whose canonical path falls outside the directory tested by
 * isInsideTargetDir.
 */
package com.norvivik.preload;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipFileLoader extends ILoader {
    private String url;
    private String targetDir;
    private String zipPath;
    private String versionFilePath;
    private String versionText;
    private DownloadListener listener;
    private boolean cancelled = false;
    private boolean unregisterOnStop = false;

    public ZipFileLoader(String url, String targetDir, DownloadListener listener) {
        this(url, targetDir, listener, true);
    }

    public ZipFileLoader(String url, String targetDir, DownloadListener listener, boolean unregisterOnStop) {
        this.url = url;
        int lastSlash = url.lastIndexOf('/');
        this.targetDir = targetDir;
        if (unregisterOnStop)
            this.targetDir += UrlHasher.hash(url);
        this.zipPath = url.substring(lastSlash);
        this.versionFilePath =this.targetDir + ".__gamever";
        this.versionText = this.zipPath;
        this.zipPath = this.targetDir + this.zipPath;
        this.listener = listener;
        this.unregisterOnStop = unregisterOnStop;
    }

    public void start() {
        String zipFilePath = this.zipPath + "#temp";
        final File tempZipFile = new File(zipFilePath);
        final File zipDirFile = tempZipFile.getParentFile();
        // A failed mkdirs is only logged; opening the temp file would then fail inside the thread
        // and be reported as LOAD_ITEM_ERROR.
        if (!zipDirFile.exists()) {
            if (!zipDirFile.mkdirs()) {
                Log.e("ZipFileLoader", "" + zipDirFile.getAbsolutePath() + " failed");
            }
        }
        Runnable m_runnable = new Runnable() {
            public void run() {
                InputStream input = null;
                FileOutputStream output = null;
                HttpURLConnection connection = null;
                long downloadedBytes = 0;
                int totalBytes = 0;
                try {
                    connection  = (HttpURLConnection) new URL(ZipFileLoader.this.url).openConnection();
                    // resume a partial download
                    if (tempZipFile.exists()) {
                        // The partial length becomes the Range start, e.g. 3000 bytes on disk
                        // sends "bytes=3000-".
                        downloadedBytes = (int)tempZipFile.length();
                        connection.setRequestProperty("Range", "bytes=" + downloadedBytes + "-");
                    }
                    int status = connection.getResponseCode();
                    // a 200 ignored the range and sends the whole file, which replaces the partial data
                    if (status == HttpURLConnection.HTTP_OK)
                        downloadedBytes = 0;
                    if (status == HttpURLConnection.HTTP_OK || status == HttpURLConnection.HTTP_PARTIAL) {
                        ZipFileLoader.this.checkVersion(ZipFileLoader.this.targetDir, ZipFileLoader.this.versionFilePath);
                        // The content length is the remaining bytes for a 206 and the whole size
                        // for a 200, so adding downloadedBytes gives the full archive size in both
                        // cases. For example, 3000 kept plus 7000 sent gives 10000.
                        int totalDelta = connection.getContentLength();
                        ZipFileLoader.this.listener.onStart(1, totalDelta);
                        totalBytes = (int)(totalDelta + downloadedBytes);
                        input = connection.getInputStream();
                        // The file is opened in append mode only when resuming, so a 200 response
                        // overwrites any partial data from the start.
                        output = new FileOutputStream(tempZipFile, downloadedBytes > 0);
                        byte[] buffer = new byte[4096];
                        int count;
                        // Progress is tracked in whole percent and reported only after it climbs
                        // more than one point past the last report. With totalBytes 10000, the
                        // first report comes at 200 bytes.
                        int lastProgress = (int)(downloadedBytes * 100L / totalBytes);
                        while ((count = input.read(buffer)) != -1 && !ZipFileLoader.this.cancelled) {
                            output.write(buffer, 0, count);
                            downloadedBytes += count;
                            int currProgress = (int)(downloadedBytes * 100L / totalBytes);
                            if (currProgress > lastProgress + 1) {
                                // The total is passed as totalBytes + 1, so download progress
                                // never equals the total; only the report after a successful
                                // extraction reaches it.
                                ZipFileLoader.this.listener.onProgress(tempZipFile, (int) downloadedBytes, 0, totalBytes + 1);
                                lastProgress = currProgress;
                            }
                        }
                        // On cancel the temp file is kept, so a later start resumes from its
                        // length. The finally block still closes the streams before this return
                        // completes.
                        if (ZipFileLoader.this.cancelled) {
                            ZipFileLoader.this.listener.onStop();
                            return;
                        }
                    } else {
                        ZipFileLoader.this.listener.onError(DownloadListener.ErrorCode.LOAD_ITEM_ERROR, "response code: " + status);
                        return;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    ZipFileLoader.this.listener.onError(DownloadListener.ErrorCode.LOAD_ITEM_ERROR, "getException " + ex.getLocalizedMessage());
                    return;
                } finally {
                    // A return from this finally block replaces the outcome of the try or catch,
                    // so a close failure reports its own error and skips the rename and
                    // extraction.
                    try {
                        if (output != null) {
                            output.close();
                        }
                        if (input != null)
                            input.close();
                        if (connection != null)
                            connection.disconnect();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        ZipFileLoader.this.listener.onError(DownloadListener.ErrorCode.LOAD_ITEM_ERROR, "getException " + ex.getLocalizedMessage());
                        return;
                    }
                }

                File zipFile = new File(ZipFileLoader.this.zipPath);
                tempZipFile.renameTo(zipFile);

                // On failure the detail is empty and the downloaded archive stays at zipPath.
                if (!ZipFileLoader.this.extractZip()) {
                    ZipFileLoader.this.listener.onError(DownloadListener.ErrorCode.LOAD_ITEM_ERROR, "");
                    ZipFileLoader.this.listener.onStop();
                    if (ZipFileLoader.this.unregisterOnStop)
                        LoaderRegistry.unregister(ZipFileLoader.this);
                } else {
                    // After this final step, zipFile is deleted and an empty file is created at
                    // the same zipPath to act as the completion marker.
                    ZipFileLoader.this.listener.onProgress(tempZipFile, totalBytes + 1, 0, totalBytes + 1);
                    zipFile.delete();

                    File file = new File(ZipFileLoader.this.zipPath);
                    try {
                        file.createNewFile();
                        File newFile = new File(ZipFileLoader.this.versionFilePath);
                        if (newFile.exists()) {
                            newFile.delete();
                        }
                        FileOutputStream fileOutputStream = new FileOutputStream(newFile);
                        fileOutputStream.write(ZipFileLoader.this.versionText.getBytes());
                        fileOutputStream.flush();
                        fileOutputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ZipFileLoader.this.listener.onStop();
                    if (ZipFileLoader.this.unregisterOnStop)
                        LoaderRegistry.unregister(ZipFileLoader.this);
                }
            }
        };
        Thread task_id = new Thread(m_runnable);
        task_id.start();
    }

    @Override
    public void cancel() {
        // Only the download loop reads this flag, so it has no effect once extraction has begun.
        cancelled = true;
    }

    /**
     * Writes every entry to targetDir plus the entry name. Names ending in "/" only create
     * directories, while other entries get any missing parent directories first. Any exception,
     * including an entry outside the allowed directory, returns false and leaves the entries
     * already written in place.
     */
    private boolean extractZip() {
        try {
            FileInputStream fileInputStream = new FileInputStream(zipPath);
            ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(fileInputStream));
            ZipEntry zipEntry = null;
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                try {
                    byte[] buffer = new byte[4096];
                    String fileName = zipEntry.getName();
                    File file = new File(targetDir + fileName);
                    if (!isInsideTargetDir(file)) {
                        throw new IOException("Zip entry outside target directory: " + fileName);
                    }
                    if (fileName.endsWith("/")) {
                        file.mkdirs();
                        continue;
                    }
                    File parent = new File(file.getParent());
                    if (!parent.exists()) {
                        parent.mkdirs();
                    }
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    BufferedOutputStream bufs = new BufferedOutputStream(fileOutputStream, buffer.length);
                    int length = 0;
                    while ((length = zipInputStream.read(buffer, 0, buffer.length)) != -1) {
                        bufs.write(buffer, 0, length);
                    }
                    bufs.flush();
                    bufs.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return false;
                }
            }
            zipInputStream.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }

        return true;
    }

    private boolean isInsideTargetDir(File file) throws IOException {
        // Appending "#" and taking the parent yields targetDir itself when it ends with a
        // separator, and otherwise its containing directory. For "/c/ab12" the base is "/c", and
        // for "/c/" it is also "/c".
        File base = new File(targetDir + "#").getParentFile();
        if (base == null) {
            base = new File(".");
        }
        // Canonical paths resolve ".." segments and symbolic links before the comparison.
        String basePath = base.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // The added separator keeps a sibling such as "/c2/x" from matching base "/c".
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return filePath.equals(basePath) || filePath.startsWith(prefix);
    }
}
