package tv.miroro.basis.http.listener;

import java.io.File;

/** The progress of a file download: start, progress in percent, the file, or the failure. */
public interface DownloadListener {

    void onStart();

    void onProgress(int progress);

    void onSuccess(File file);

    void onFailure(int statusCode, String errorMsg, Throwable error);
}
