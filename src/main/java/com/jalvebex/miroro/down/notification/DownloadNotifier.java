/*
 * Shows download progress in the status bar. refreshNotifications reads every row with status 3
 * and keeps one entry per miId across calls. Each entry builds its ongoing notification once and
 * then only updates its title, bar and percentage, posting it under the miId as the notification
 * id. showCompleteNotification replaces that ongoing notification under the same id with an
 * auto-cancelling one and drops the entry. cancelNotification removes the entry and the
 * notification, so a later refresh for a row still at 3 starts over.
 */
package com.jalvebex.miroro.down.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.down.bean.DownloadNode;
import com.jalvebex.miroro.down.database.DownloadNodeStore;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import tv.miroro.zues.utils.Logger;

public class DownloadNotifier {

    public NotificationManager notificationManager;
    private Context context;
    private final String logTag = "DownloadNotification";

    // miId -> notification entry
    private ConcurrentHashMap<String, NotificationEntry> entries;

    public DownloadNotifier(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) this.context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        entries = new ConcurrentHashMap<>();
    }

    public void refreshAll() {
        refreshNotifications();
    }

    private void refreshNotifications() {
        DownloadNodeStore nodeStore = new DownloadNodeStore();
        List<DownloadNode> downingList = nodeStore.listDownloading();
        // Rows that are no longer at status 3 are skipped, so their notifications stay as last
        // posted until cancelled or completed.
        for (DownloadNode downloadNode : downingList) {
            String title = downloadNode.getTitle();
            if (TextUtils.isEmpty(title)) {
                title = context.getResources().getString(R.string.str_download_unknown_title);
            }
            Logger.log(logTag, "node.miId = " + downloadNode.getMiId());
            NotificationEntry entry = entries.get(Integer.toString(downloadNode.getMiId()));
            if (entry == null) {
                entry = new NotificationEntry();
                entry.id = downloadNode.getMiId();
                // Byte counts are scaled down to fit int to match the progress bar API.
                entry.progress = scaleBytes(downloadNode.getProgressBytes(), downloadNode.getTotalBytes());
                entry.max = scaleBytes(downloadNode.getTotalBytes(), downloadNode.getTotalBytes());
                entry.title = title;

                entries.put(Integer.toString(downloadNode.getMiId()), entry);
            } else {
                entry.progress = scaleBytes(downloadNode.getProgressBytes(), downloadNode.getTotalBytes());
                entry.max = scaleBytes(downloadNode.getTotalBytes(), downloadNode.getTotalBytes());
                entry.title = title;
            }

            // Only a new entry gets a notification built here; later refreshes reuse the same
            // RemoteViews and only change its text and progress.
            if (entry.notification == null) {
                entry.notification = new Notification();
                entry.notification.icon = android.R.drawable.stat_sys_download;

                // Prepare an "ongoing" notification
                entry.notification.flags |= Notification.FLAG_ONGOING_EVENT;

                RemoteViews contentView = new RemoteViews("com.jalvebex.miroro",
                        R.layout.status_bar_ongoing_event_progress_bar);
                entry.notification.contentView = contentView;
                entry.notification.contentView.setImageViewResource(R.id.appIcon,
                        R.drawable.notification_download_icon);
                contentView.setViewVisibility(R.id.iv_cancel, View.GONE);

                // Tapping opens a view action on the fixed download URI; every progress
                // notification uses the same intent and request code.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri uri = Uri.parse("chushoutv://download?");
                intent.setData(uri);
                entry.notification.contentIntent = PendingIntent.getActivity(context, 0, intent, 0);

            }

            // Update the progress info
            entry.notification.contentView.setTextViewText(R.id.title, entry.title);
            entry.notification.contentView.setProgressBar(R.id.progress_bar, entry.max,
                    entry.progress, false);

            entry.notification.contentView.setTextViewText(R.id.progress_text,
                    formatProgress(entry.max, entry.progress));


            // Reposting under the same miId updates the existing notification instead of adding a
            // new one.
            notificationManager.notify(entry.id, entry.notification);


        }

    }

    public void cancelNotification(int id) {
        entries.remove(String.valueOf(id));
        notificationManager.cancel(id);
    }

    /**
     * Does nothing when the row is gone or when no entry exists, so only downloads that a refresh
     * already showed get a finished notice.
     */
    public void showCompleteNotification(int id) {
        DownloadNodeStore downloadNodeStore = new DownloadNodeStore();
        DownloadNode downloadNode = downloadNodeStore.findByMiId(id);

        if (downloadNode == null) return;

        String title = downloadNode.getTitle();

        if (TextUtils.isEmpty(title)) {
            title = context.getResources().getString(R.string.str_download_unknown_title);
        }
        String notify_info;

        // status 11 marks a failed download
        if (downloadNode.getStatus() == 11) {
            notify_info = context.getResources().getString(R.string.notification_download_failed);
        } else {
            notify_info = context.getResources().getString(R.string.notification_download_complete);
        }

        NotificationEntry entry = entries.get(String.valueOf(downloadNode.getMiId()));
        if (entry != null) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri = Uri.parse("chushoutv://download?");
            intent.setData(uri);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
            mBuilder.setSmallIcon(android.R.drawable.stat_sys_download_done)
                    .setContentTitle(title)
                    .setContentText(notify_info)
                    .setContentIntent(PendingIntent.getActivity(context, 0, intent, 0)).setAutoCancel(true)
                    .setWhen(0);

            // The new notification replaces the ongoing one under the same id, because notify at
            // the end reuses the miId.
            entry.notification = mBuilder.build();

            // Removing the entry means a later refresh that still sees the row at status 3 builds
            // a new ongoing notification.
            entries.remove(String.valueOf(downloadNode.getMiId()));

            notificationManager.notify(downloadNode.getMiId(), entry.notification);
        }
    }


    /**
     * Divides both values by total / Integer.MAX_VALUE + 1 so they fit an int while keeping their
     * ratio. A total of 5,000,000,000 gives a divisor of 3, so 3,000,000,000 becomes 1,000,000,000
     * and the max becomes 1,666,666,666. Totals below Integer.MAX_VALUE get a divisor of 1, and
     * Math.max keeps a large negative total from giving a divisor of 0 or less.
     */
    private static int scaleBytes(long bytes, long total) {
        long divisor = Math.max(1L, total / Integer.MAX_VALUE + 1);
        return (int) (bytes / divisor);
    }

    /**
     * Truncates to a whole percent; with the scaled values above, 1,000,000,000 of 1,666,666,666
     * gives "60%". Both inputs come from ints here, so progress * 100 cannot overflow the long.
     */
    private String formatProgress(long max, long progress) {

        if (max <= 0) {
            return "";
        }

        long percent = (progress * 100) / max;

        return percent + "%";
    }

    /**
     * Contains a Notification object and associated info used to update the
     * notification.
     */
    private class NotificationEntry {
        int id;
        String title;
        int progress = 0;
        int max = 0;
        int lastProgress = 0;
        Notification notification = null;
    }

}
