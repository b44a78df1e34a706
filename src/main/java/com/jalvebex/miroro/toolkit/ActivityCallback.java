package com.jalvebex.miroro.toolkit;

/** What a hosted page tells its activity: its data arrived or failed, or a tip should show (by tag). */
public interface ActivityCallback {
    void onDataReady();

    void onDataFailed();

    void showNotifyTip(String tag);
}
