/*
 * Runs a started Android service that drives FileDownloader tasks from bus events and mirrors each
 * task's progress into the DownloadNodeStore, bus events, notifications and analytics. onCreate
 * binds the downloader service if it is not connected, subscribes to the bus, and creates the
 * store and notifier. IndexedValue events start, pause, resume, restart, delete or restore nodes
 * through addTask, which attaches the one shared downloadListener. That listener's callbacks write
 * numeric status codes to the store by task id and broadcast them as TaskInfo. A ResultHolder with
 * code 9 and enabled set pauses all downloads and stops the service, and onDestroy then unbinds
 * and unsubscribes.
 */
package com.jalvebex.miroro.down;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.jalvebex.miroro.down.database.DownloadNodeStore;
import com.jalvebex.miroro.down.model.Flags;
import com.jalvebex.miroro.down.model.IndexedValue;
import com.jalvebex.miroro.down.model.ResultHolder;
import com.jalvebex.miroro.down.model.TaskInfo;
import com.jalvebex.miroro.down.json.DownloadUtils;
import com.jalvebex.miroro.down.bean.DownloadNode;
import com.jalvebex.miroro.down.notification.DownloadNotifier;
import com.jalvebex.miroro.toolkit.analytics.Analytics;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadConnectListener;
import com.liulishuo.filedownloader.FileDownloadLargeFileListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.util.List;

import tv.miroro.zues.bus.RxBusHelper;
import com.hwangjr.rxbus.annotation.Subscribe;
import tv.miroro.zues.utils.Logger;

public class DownService extends Service {
    private final String tag = "DownService";
    private FileDownloadConnectListener connectionListener;
    private DownloadNodeStore database;
    private DownloadNotifier notifier;
    /**
     * Shared by every task, so notification refreshes are limited across all downloads together,
     * not per task.
     */
    private long lastProgressTime;
    private final int progressIntervalMs = 1000;

    /**
     * One listener instance serves every task started by addTask. Store rows are keyed by
     * String.valueOf(task.getId()), so a row's id must equal the downloader's id for its callbacks
     * to reach it.
     */
    private FileDownloadLargeFileListener downloadListener = new FileDownloadLargeFileListener() {

        @Override
        protected void pending(BaseDownloadTask task, long soFarBytes, long totalBytes) {
            Logger.log(tag, "guohe , pending, url = " + task.getUrl() + ", totalBytes = " + totalBytes);
            // Status 1 is both broadcast and written to the store; each callback below pairs the
            // same code in its TaskInfo and its store write.
            RxBusHelper.sendEventLegacy(new TaskInfo(1, String.valueOf(task.getId()), -1L));
            database.updateStatusById(String.valueOf(task.getId()), 1);
        }

        @Override
        protected void progress(BaseDownloadTask task, long soFarBytes, long totalBytes) {
            Logger.log(tag, "guohe , progress, soFarBytes = " + soFarBytes + ", totalBytes = " + totalBytes + ", task.getSpeed() = " + task.getSpeed());
            RxBusHelper.sendEventLegacy(new TaskInfo(3, String.valueOf(task.getId()), soFarBytes, totalBytes, task.getSpeed()));
            // The store is written on every progress callback; addTask limits these callbacks to
            // at most one per 1000 ms.
            database.updateProgress(String.valueOf(task.getId()), 3, soFarBytes, totalBytes);
            long curTime = System.currentTimeMillis();
            // lastProgressTime starts at 0, so the first progress callback always refreshes. After
            // a refresh at t, a callback at t+800 is skipped and one at t+1001 refreshes; exactly
            // t+1000 is skipped because the test is strict.
            if (curTime - lastProgressTime > progressIntervalMs) {
                lastProgressTime = curTime;
                notifier.refreshAll();
            }
        }

        @Override
        protected void paused(BaseDownloadTask task, long soFarBytes, long totalBytes) {
            Logger.log(tag, "guohe ,paused, url = " + task.getUrl());
            RxBusHelper.sendEventLegacy(new TaskInfo(7, String.valueOf(task.getId()), -1L));
            database.updateStatusById(String.valueOf(task.getId()), 7);
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            Logger.log(tag, "guohe ,completed, url = " + task.getUrl());
            RxBusHelper.sendEventLegacy(new TaskInfo(8, String.valueOf(task.getId()), -1L));
            database.updateStatusById(String.valueOf(task.getId()), 8);
            // The node is looked up after the status write, by the downloader's id it was stored
            // under. A task with no stored node gets no file cleanup, notification or report.
            DownloadNode node = database.findById(String.valueOf(task.getId()));
            if (node != null) {
                DownloadUtils.deleteTaskFile(node.getTaskId());
                notifier.showCompleteNotification(node.miId);
                // Analytics value "1" marks a completed download.
                reportEvent("1", null, node.taskId, node.extra4, node.thumbnail);
            }
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            // These defaults apply to any error, including a null throwable: code 11, key
            // "IOException", value "2".
            int errorCode = 11;
            String errKey = "IOException";
            String errValue = "2";
            if (e != null) {
                Logger.log(tag, "guohe ,error, url = " + task.getUrl() + ", e = " + e.toString());
                // Matching is on the throwable's toString text. A host lookup failure containing
                // "No address associated with hostname" gives code 12, value "3". An out-of-space
                // text gives code 13 but keeps value "2".
                if (e.toString().contains("No address associated with hostname")) {
                    errorCode = 12;
                    errKey = "becauseOfNotAvailableNetwork";
                    errValue = "3";
                } else if (e.toString().contains("FileDownloadOutOfSpaceException") || e.toString().contains("No space left")) {
                    errorCode = 13;
                    errKey = "SdcardFull";
                }
            }
            RxBusHelper.sendEventLegacy(new TaskInfo(errorCode, String.valueOf(task.getId()), -1L));
            database.updateStatusById(String.valueOf(task.getId()), errorCode);
            DownloadNode node = database.findById(String.valueOf(task.getId()));
            if (node != null) {
                // Errors use the same completion notification call as a finished download.
                notifier.showCompleteNotification(node.miId);
                reportEvent(errValue, errKey, node.taskId, node.extra4, node.thumbnail);
            }
        }

        @Override
        protected void warn(BaseDownloadTask task) {
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.log(tag, "oncreate");
        // bindService() and the listener rebind run only when the service is not connected.
        if (!FileDownloader.getImpl().isServiceConnected()) {
            // The listener is rebound only in this branch, so a service created while already
            // connected leaves connectionListener null.
            FileDownloader.getImpl().bindService();
            rebindDownloader();
        }

        RxBusHelper.subscribe(this);
        database = new DownloadNodeStore();
        notifier = new DownloadNotifier(this);
    }

    /**
     * The connect listener only logs, so connection changes do not alter any task status.
     */
    private void rebindDownloader() {
        // Any earlier listener is removed before the field is replaced.
        if (connectionListener != null) {
            FileDownloader.getImpl().removeServiceConnectListener(connectionListener);
        }

        connectionListener = new FileDownloadConnectListener() {
            @Override
            public void connected() {
                Logger.log(tag, "filedown service connected");
            }

            @Override
            public void disconnected() {
                Logger.log(tag, "filedown service disconnected");
            }
        };
        FileDownloader.getImpl().addServiceConnectListener(connectionListener);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service start-only; clients bound to it get no binder.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as on a system restart, posts no init event.
        if (intent != null) {
            boolean autoStart = intent.getBooleanExtra("autoStart", false);
            Logger.log(tag, "autoStart = " + autoStart);
            postInitEvent(autoStart);
        }
        // The base class result is START_STICKY for current targets, so the system may recreate
        // the service and call this with a null intent.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (connectionListener != null) {
            FileDownloader.getImpl().removeServiceConnectListener(connectionListener);
        }
        FileDownloader.getImpl().unBindService();
        RxBusHelper.unsubscribe(this);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }


    /**
     * 事件订阅回调
     * @param value 接收消息内容,自定义对象
     */
    @Subscribe
    public void onMessageEvent(IndexedValue value) {
        Logger.log(tag, "onevent ," + "type = " + value.index);
        // The cast runs before the switch for every index, including 7, so value.value must be a
        // DownloadNode or null, or a ClassCastException is thrown.
        DownloadNode node = (DownloadNode) value.value;
        switch (value.index) {
            case 1:
                if (node != null) {
                    // The row is inserted before addTask so the listener's callbacks can find it
                    // by id.
                    database.insert2(node);
                    Logger.log(tag, "TASK_START ,node = " + node.toString());
                    addTask(node);
                    // The in-memory node gets status 1 while the store row gets 6.
                    node.status = 1;
                    database.updateStatusById(node.id, 6);
                    DownloadUtils.saveTaskToFile(node);
                }
                break;
            case 2:
                if (node != null) {
                    Logger.log(tag, "pause, node.mTaskId = " + Integer.valueOf(node.id));
                    // node.id must be the decimal downloader id; a non-numeric id throws
                    // NumberFormatException.
                    FileDownloader.getImpl().pause(Integer.valueOf(node.id).intValue());
                    node.status = 7;
                    database.updateStatusById(node.id, 7);
                    notifier.cancelNotification(node.miId);
                    // Analytics value "4" marks a user pause.
                    reportEvent("4", null, node.taskId, node.extra4, node.thumbnail);
                }
                break;
            case 3:
                if (node != null) {
                    // Resuming re-adds the same URL and path, so the downloader continues the
                    // existing task.
                    addTask(node);
                    node.status = 6;
                    database.updateStatusById(node.id, 6);
                }
                break;
            case 4:
                if (node != null) {
                    // FileDownloader.clear drops the library's progress record and deletes the
                    // file at extra2, so the following addTask restarts the download from zero.
                    FileDownloader.getImpl().clear(Integer.valueOf(node.id).intValue(), node.extra2);
                    node.status = 1;
                    database.updateStatusById(node.id, 6);
                    addTask(node);
                }
                break;
            case 5:
                if (node != null) {
                    // Deletion clears the downloader state and file, then removes the row, cancels
                    // the notification, posts a Flags event and reports value "5".
                    FileDownloader.getImpl().clear(Integer.valueOf(node.id).intValue(), node.extra2);
                    database.remove(node);
                    notifier.cancelNotification(node.miId);
                    RxBusHelper.sendEvent(new Flags(true, true));
                    reportEvent("5", null, node.taskId, node.extra4, node.thumbnail);
                }
                break;
            case 7:
                // The node is not used here; every node returned by listActive is re-added.
                restoreTasks();
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onMessageEvent(ResultHolder result) {
        // Only code 9 is acted on. The code 8 ResultHolder that postInitEvent sends also reaches
        // this subscriber and falls to default.
        switch (result.code) {
            case 9:
                // Code 9 stops the service only when enabled is set; onDestroy then unbinds and
                // unsubscribes.
                if (result.enabled) {
                    FileDownloader.getImpl().pauseAll();
                    stopSelf();
                }
                break;
            default:
                break;
        }
    }

    private void postInitEvent(boolean isFirst) {
        Logger.log(tag, "event init ok , service, time = " + System.currentTimeMillis());
        // isFirst carries the autoStart extra from onStartCommand.
        RxBusHelper.sendEvent(new ResultHolder(8, isFirst, null));
    }

    private void restoreTasks() {
        // A fresh DownloadNodeStore is created here instead of using the database field.
        List<DownloadNode> list = new DownloadNodeStore().listActive();
        Logger.log(tag, "size = " + list.size());
        for (DownloadNode node : list) {
            // Store statuses are not changed here; the listener's callbacks update them as each
            // task runs.
            addTask(node);
        }
    }

    private void addTask(final DownloadNode node) {
        Logger.log(tag, "into add task = " + node.toString());
        // The node's thumbnail is used as the download URL and extra2 as the target path, the same
        // fields reported as downloadurl and passed to clear. FileDownloader derives the task id
        // from URL and path, so re-adding a node reaches the same id. Each task retries up to 3
        // times, and speed and progress callbacks come at least 1000 ms apart.
        FileDownloader.getImpl().create(node.getThumbnail())
                .setPath(node.getExtra2())
                .setAutoRetryTimes(3)
                .setMinIntervalUpdateSpeed(1000)
                .setCallbackProgressMinInterval(1000)
                .setListener(downloadListener).start();
    }

    /**
     * type is always "2"; desc is null except on errors, where it holds the error key. A pause,
     * for example, reports value "4" with a null desc.
     */
    private void reportEvent(String type, String desc, String id, String extra4, String url) {
        Analytics.report(
                "type", "2",
                "value", type,
                "desc", desc,
                "gameid", id,
                "packagename", extra4,
                "downloadurl", url
        );
    }
}
