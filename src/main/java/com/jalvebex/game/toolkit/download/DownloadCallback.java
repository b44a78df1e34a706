/*
 * Listener callbacks for a download job's start, percent progress, success and failure.
 */
package com.jalvebex.game.toolkit.download;

public interface DownloadCallback
{
    void onStart();

    void onProgress(int percent);

    void onSuccess();

    void onFailure();
}
