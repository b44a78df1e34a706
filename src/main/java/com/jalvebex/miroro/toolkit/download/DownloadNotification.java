package com.jalvebex.miroro.toolkit.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.database.SQLite_Download;
import com.jalvebex.miroro.utils.KasUtil;

import java.util.concurrent.ConcurrentHashMap;

/**
 * This class handles the updating of the Notification Manager for the cases
 * 下载提示类
 */
public class DownloadNotification
{
	/**
	 * This inner class is used to collate download information that will be
	 * used to update the notification
	 */
	private class NotificationItem
	{
		int id;
		int progress = 0;  // progress so far
		int max = 0;       // progress bar maximum
		int onGoingStatus = 0;
		String title;
		/**
		 * Built on the first refresh and then reused, so later refreshes only change its views.
		 */
		Notification notification = null;
	}

	public NotificationManager notificationManager;
	/**
	 * Keyed by the download id as a decimal string, e.g. id 7 is "7". An entry lives from its
	 * first ongoing refresh until showFinished removes it.
	 */
	private ConcurrentHashMap<String, NotificationItem> items;
	private Context context;

	/**
	 * Sets the Service context to the paramater passed to it
	 * Creates a new NotificationManager
	 */
	DownloadNotification(Context context)
	{
		this.context = context;
		notificationManager = (NotificationManager) this.context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		items = new ConcurrentHashMap<String, NotificationItem>();
	}

	/**
	 * This function is called by the DownloadService to collate
	 * information to be displayed about current downloads
	 */
	public void refresh()
	{
		updateOngoingNotifications();
	}

	/**
	 * This function collates data about all downloads that are running and
	 * passes this information to the NotificationManager for it to generate
	 * notifications for
	 */
	private void updateOngoingNotifications()
	{

		String[] projection = new String[]
		{ "_id", "name",
				"description",
				"current_bytes",
				"total_bytes",
				"status",
				"full_path" };
		// Only rows with status 192 get an ongoing notification.
		String selection = "(status == '192')";
		
		Cursor cursor = this.context.getContentResolver().query(
				SQLite_Download.DOWNLOADS_URI, projection,
				selection, null, "_id");

		// A null cursor means no notification is shown or updated.
		if (cursor != null)
		{
			int idColumn = cursor.getColumnIndex("_id");
			int titleColumn = cursor.getColumnIndex("name");
			int currentBytesColumn = cursor.getColumnIndex("current_bytes");
			int totalBytesColumn = cursor.getColumnIndex("total_bytes");
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
			{
				// The bar maximum is fixed at 100 below, so this value is drawn against a scale of
				// 100.
				int progress = KasUtil.a(cursor.getInt(currentBytesColumn),
						cursor.getInt(totalBytesColumn));
				
				String title = cursor.getString(titleColumn);
				// A null or empty name falls back to the localized unknown title.
				if (title == null || title.length() == 0)
				{
					title = context.getResources()
							.getString(R.string.str_download_unknown_title);
				}
				int id = cursor.getInt(idColumn);
				NotificationItem item = items
						.get(Integer.toString(id));
				if (item == null)
				{
					item = new NotificationItem();
					item.id = cursor.getInt(idColumn);
					item.progress = progress;
					item.max = 100;
					item.title = title;
					items.put(Integer.toString(id), item);
				}
				else
				{
					item.progress = progress;
					item.max = 100;
					item.title = title;
				}

				// Built once per item. Later passes reuse the same RemoteViews and reset only the
				// title, bar and text.
				if (item.notification == null)
				{
					item.notification = new Notification();
					item.notification.icon = android.R.drawable.stat_sys_download;
					item.notification.flags |= Notification.FLAG_ONGOING_EVENT;
					RemoteViews expandedView = new RemoteViews("com.jalvebex.miroro",
							R.layout.status_bar_ongoing_event_progress_bar);
					item.notification.contentView = expandedView;
					item.notification.contentView
							.setImageViewResource(R.id.appIcon,
									R.drawable.notification_download_icon);

					expandedView
							.setViewVisibility(R.id.iv_cancel, View.GONE);
					
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("chushoutv://download?"));
					// Every item uses request code 0 and an identical intent, so they all share
					// one PendingIntent.
					item.notification.contentIntent = PendingIntent.getActivity(
							context, 0, intent, 0);
				}

				item.notification.contentView.setTextViewText(R.id.title, item.title);
				item.notification.contentView.setProgressBar(
						R.id.progress_bar, item.max, item.progress, false);
				item.notification.contentView
						.setTextViewText(
								R.id.progress_text,
								formatProgress(item.max, item.progress));
				// The notification id equals the download id, so showFinished can replace this
				// same entry.
				notificationManager.notify(item.id, item.notification);
			}
			cursor.close();
		}
	}

	/**
	 * Replaces the ongoing notification of a finished download with a
	 * completed or failed one
	 */
	public void showFinished(int downloadId)
	{
		// Returning a cursor for the complete download
		String selection = "_id==" + downloadId;
		Cursor cursor = context.getContentResolver().query(
				SQLite_Download.DOWNLOADS_URI,
				new String[]
				{ "_id", "name",
						"description",
						"current_bytes",
						"total_bytes",
						"status",
						"full_path",
						"lastmod" },
				selection, null, "_id");
		if (cursor != null)
		{
			int idColumn = cursor.getColumnIndex("_id");
			int titleColumn = cursor.getColumnIndex("name");
			String notification_ticker = "";
			int statusColumn = cursor.getColumnIndex("status");
			int lastModColumn = cursor.getColumnIndex("lastmod");
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
			{
				String title = cursor.getString(titleColumn);
				if (title == null || title.length() == 0)
				{
					title = context.getResources()
							.getString(R.string.str_download_unknown_title);
				}

				// A status that DownloadUtils.isError accepts gives the failed text; any other
				// status gives the complete text.
				if (DownloadUtils.isError(cursor.getInt(statusColumn)))
				{
					notification_ticker = context
							.getResources()
							.getString(
									R.string.notification_download_failed);
				}
				else
				{
					notification_ticker = context
							.getResources()
							.getString(
									R.string.notification_download_complete);
				}

				NotificationItem item = items
						.get(Integer.toString(cursor.getInt(idColumn)));
				// A download never seen by a refresh has no item. The method closes the cursor and
				// returns without any finished notification, ending the loop early.
				if (item == null)
				{
					cursor.close();
					return;
				}
				
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("chushoutv://download?"));
				NotificationCompat.Builder mBuilder =new NotificationCompat.Builder(
						context);
				// The time shown is the row's lastmod, not the current time. Auto-cancel dismisses
				// the notification when it is tapped.
				mBuilder.setSmallIcon(android.R.drawable.stat_sys_download_done)
				.setContentTitle(title)
						.setContentText(notification_ticker)
				.setContentIntent(PendingIntent.getActivity(
						context, 0, intent, 0))
				.setAutoCancel(true)
						.setWhen(cursor.getLong(lastModColumn));
				item.notification =mBuilder.build();
						
				// Once the entry is removed, a later refresh builds a fresh ongoing notification
				// if the row has status 192 again.
				items.remove(Integer.toString(cursor.getInt(idColumn)));
				// Same id as the ongoing notification, so this one replaces it in the status bar.
				notificationManager.notify(cursor.getInt(idColumn), item.notification);
			}
			cursor.close();
		}
	}



	/**
	 * This function formats the text we will be displaying for download status
	 * 
	 * @param max
	 *            is the maximum progress value
	 * @param progress
	 *            is the current progress value
	 * @return returns formatted status
	 */
	private String formatProgress(long max, long progress)
	{
		// A non-positive max gives an empty string and avoids dividing by zero. Division
		// truncates: max 100 and progress 42 give "42%", max 3 and progress 1 give "33%".
		if (max <= 0)
		{
			return "";
		}
		else
		{
			return 100 * progress / max + "%";
		}
	}
}
