/*
 * Contract for a download job that can be started, paused, resumed and given listeners.
 */
package com.jalvebex.game.toolkit.download;

public interface AbstractDownloadTask
{
    void start();

    void setListener(DownloadCallback callback);

    void pause();

    void resume();
}
