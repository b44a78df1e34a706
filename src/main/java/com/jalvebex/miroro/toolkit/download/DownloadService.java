/*
 * Keeps a background Android service that mirrors the download table at
 * SQLite_Download.CONTENT_URI into an in-memory list and starts download threads for rows that are
 * due. onCreate registers for bus events and table changes, deletes files in the download cache
 * directory that no row references, and starts a polling thread. A table change or start command
 * restarts that thread if it has ended. Every two seconds the thread merges the rows into
 * downloadInfos by _id, queues up to three rows in pendingInfos and starts a DownloadThread for
 * each queued row that is ready. When no row is active, or the network is down, it empties its
 * lists and stops the service.
 */
package com.jalvebex.miroro.toolkit.download;

import android.app.Service;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.CharArrayBuffer;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;

import com.jalvebex.miroro.KasConfigManager;
import com.jalvebex.miroro.StoragePaths;
import com.jalvebex.miroro.base.bus.BusProvider;
import com.jalvebex.miroro.base.bus.events.MessageEvent;
import com.jalvebex.miroro.database.SQLite_Download;
import com.jalvebex.miroro.utils.KasLog;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

public class DownloadService extends Service
{
	private static final String TAG = "DownloadService";
	/**
	 * Caps pendingInfos: add and update only queue a row while fewer than three are pending, and
	 * rows leave the queue when complete, manually paused or removed.
	 */
	private final int MAX_DOWNLOAD_TASK_NUM = 3;	

	/**
	 * One entry per table row, in ascending _id order to match the cursor, so the merge in
	 * UpdateThread can walk both side by side. Its monitor also guards pendingInfos.
	 */
	private ArrayList<DownloadInfo> downloadInfos = new ArrayList<DownloadInfo>();
	// 下载队列
	private ArrayList<DownloadInfo> pendingInfos = new ArrayList<DownloadInfo>(); 
	private DownloadNotification notification;  
	private DownloadManagerContentObserver contentObserver;  
	private UpdateThread updateThread;  
	/**
	 * Set by onDestroy and by the type 55 event. The update thread checks it only at the start of
	 * each pass, so it ends within about one two second sleep.
	 */
	private volatile boolean stopRequested = false;  
	// 用于某些缓冲区，不用每次都重新创建
	private CharArrayBuffer oldChars;  
	private CharArrayBuffer newChars;  

	/**
	 * The service is only started, never bound: binding throws.
	 */
	@Override
	public IBinder onBind(Intent i) {
		throw new UnsupportedOperationException("Cannot bind to Download Manager Service");
	}
	@Override
	public void onCreate() {
		super.onCreate();
		KasLog.info(TAG, "Download service create <-----");
		BusProvider.register(this);
		// The observer's Handler is built on the thread running onCreate, so onChange is delivered
		// to that thread's looper.
		contentObserver = new DownloadManagerContentObserver();
		// 注册observer
		getContentResolver().registerContentObserver(SQLite_Download.CONTENT_URI, true, contentObserver);
		notification = new DownloadNotification(this);
		notification.refresh();
		// 物理删除所有非download数据库中记录的文件
		deleteOrphanFiles();
		ensureUpdateThread();
		KasLog.info(TAG, "Download service create ----->");

	}
	@Override
	public void onDestroy() {
		// Set before unregistering so the running loop returns at its next check; the thread is
		// not interrupted.
		stopRequested = true;
		BusProvider.unregister(this);
		getContentResolver().unregisterContentObserver(contentObserver);
		super.onDestroy();
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		super.onStartCommand(intent, flags, startId);
		// Restarts polling if the thread ended after an idle pass; START_STICKY asks the system to
		// recreate the service if its process is killed.
		ensureUpdateThread();
		return START_STICKY;
	}
	@Subscribe
	public void onMessageEvent(MessageEvent event) {
		switch(event.type) {
		// An event of type 55 stops everything at once: the flag ends the loop, both lists are
		// emptied and the service stops itself.
		case 55:
			stopRequested = true;
			clearDownloads();
			stopSelf();
			break;
		default:
			break;
		}
	}
	/**
	 * Synchronized on the service so a start command and a table change arriving together cannot
	 * start two threads; a new thread starts only after updateThread has been reset to null.
	 */
	private void ensureUpdateThread() 
	{
		synchronized (DownloadService.this) {
			if (updateThread == null) {
				updateThread = new UpdateThread();
				updateThread.start();
			}
		}
	}
	/**
	 * Empties both lists under the downloadInfos monitor and forgets the thread, so the next
	 * ensureUpdateThread call starts a fresh one.
	 */
	private void clearDownloads()
	{
		synchronized (downloadInfos) {
			downloadInfos.clear();
			pendingInfos.clear();
		}
		updateThread = null;
	}
	/**
	 * Runs on the update thread while it holds the downloadInfos monitor and StoragePaths.lock.
	 * Rows that already have a thread, are complete or are paused are skipped. For the rest the
	 * task is looked up by the id as a string, and only when it starts (return 0) is status 192
	 * forced and a DownloadThread launched. A row whose task is missing stays queued and is tried
	 * again on the next pass.
	 */
	private void startPendingDownloads()
	{
		for(int i = 0; i < pendingInfos.size(); i++)
		{
			DownloadInfo di = pendingInfos.get(i);
			//如果处于pause状态中，则不操作
			if (di.threadStarted || (di.downloadStatus == DownloadInfo.DownloadStatus.DOWNLOAD_STATUS_COMPLETE) || 
					DownloadUtils.isStatusPaused(di.status))
			{
				continue;
			}

			int ret = startManagedTask(TaskManager.getInstance().getTask(String.valueOf(di.id)));
			KasLog.debug(TAG, "checkTask ret=" + ret);
			if(0 == ret)
			{      
				// Written back only when it differs, so a row already at 192 costs no table
				// update.
				if(di.status != 192)
				{
					KasLog.info(TAG,"*************************");
					KasLog.info(TAG,"di.id:" + di.id + " di.status: " + di.status);
					di.status = 192;
					KasLog.info(TAG,"di.id:" + di.id + " di.status: " + di.status);
					KasLog.info(TAG,"*************************");
					ContentValues value = new ContentValues();
					value.put("status", di.status);
					getContentResolver().update(
							ContentUris.withAppendedId(SQLite_Download.CONTENT_URI, di.id),value, null, null);
				}
				// 开启download task线程
				DownloadThread task = new DownloadThread(DownloadService.this,di); 
				KasLog.debug(TAG, "(Partial download, thread check), thread:" + task.toString() + " start, info.id=" + di.id);
				// threadStarted keeps later passes from starting a second thread for the same row.
				di.downloadStatus = DownloadInfo.DownloadStatus.DOWNLOAD_STATUS_RUNNING;
				di.threadStarted = true;
				task.start();
			}
		}
	}

	/**
	 * Returns 1 when there is no task or it has no info. Otherwise it starts the task, marks it
	 * downloading, reports START with zero counts and returns 0. The task is cast to
	 * DownloadManager, so it must be one.
	 */
	private int startManagedTask(ITask task) 
	{
		KasLog.debug(TAG, "checkTask <-----");
		if (task == null || task.getInfo() == null) 
		{
			return 1;
		}
		((DownloadManager)task).startDownload();
		((DownloadManager) task).setStatus(DownloadManager.STATUS.DOWNLOADLING);
		task.update2(ITaskCallback.TASKRESULT.START, 0, 0);
		KasLog.debug(TAG, "checkTask ----->");
		return 0;
	}
	// 物理删除所有非download数据库中记录的文件
	private void deleteOrphanFiles()
	{
		// listFiles returns null when the directory cannot be read, and then nothing is deleted.
		File[] files = Environment.getDownloadCacheDirectory().listFiles();
		if (files != null) 
		{
			HashSet<String> fileSet = new HashSet<String>();
			for (int i=0; i < files.length; i++) 
			{
				// lost+found (exact name) and recovery (any case) are never deletion candidates.
				if (files[i].getName().equals("lost+found"))
				{
					continue;
				}
				if (files[i].getName().equalsIgnoreCase("recovery"))
				{
					continue;
				}
				fileSet.add(files[i].getPath());
			}
			Cursor c = getContentResolver().query(SQLite_Download.CONTENT_URI,
					new String[] { "full_path" }, null, null, null);
			if (c != null) 
			{
				if (c.moveToFirst()) 
				{
					do 
					{
						// Paths match only as exact strings, so a file survives only if its
						// full_path is written the same way as File.getPath gives it.
						fileSet.remove(c.getString(0));
					} while (c.moveToNext());
				}
				c.close();
			}
			// Whatever remains has no row; delete results are ignored.
			for (String filename : fileSet) 
			{
				(new File(filename)).delete();
			}
		}

	}
	private class DownloadManagerContentObserver extends ContentObserver {

		public DownloadManagerContentObserver() {
			super(new Handler());
		}

		@Override
		public void onChange(boolean selfChange) 
		{
			// Any change under the table URI, including descendant URIs, only restarts polling if
			// needed; the next pass reads the new state.
			ensureUpdateThread();
		}
	}
	// 轮询数据库并调度下载任务的线程
	private class UpdateThread extends Thread 
	{
		public UpdateThread() {
			super("Download Service");
		}

		@Override
		public void run() {
			KasLog.debug(TAG, "Download Service Run...");
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

			while (true) 
			{
				// Each pass runs wholly under the downloadInfos monitor; the sleep is outside it
				// so other code can take the lock between passes.
				synchronized (downloadInfos) {
				if(stopRequested)
				{
					return;
				}
				
				boolean running = false;
				boolean networkAvailable = DownloadUtils.isNetworkAvailable(DownloadService.this);
				long now = System.currentTimeMillis();
				// 删除已下载完成或者暂停下载的
				for(int i = 0; i < pendingInfos.size(); i++)
				{
					DownloadInfo di = pendingInfos.get(i);
					if(di.downloadStatus == DownloadInfo.DownloadStatus.DOWNLOAD_STATUS_COMPLETE ||
						di.downloadStatus == DownloadInfo.DownloadStatus.DOWNLOAD_STATUS_PAUSE_MANUAL)
					{
						pendingInfos.remove(i);
						i--;
					}
				}
				Cursor cursor = getContentResolver().query(
						SQLite_Download.CONTENT_URI,
						null, null, null,
						"_id");
				// A null cursor leaves the loop and clears updateThread, so a later change or
				// start command starts a new thread.
				if (cursor == null) 
				{
					break;
				}
				int idColumn = cursor.getColumnIndexOrThrow("_id");
				int statusColumn =
					cursor.getColumnIndexOrThrow("status");

				// Two-pointer merge: arrayPos walks downloadInfos, the cursor walks rows by _id.
				// E.g. infos [3,5,7] and rows [3,7,9]: 3 matches and is updated; 5 differs from 7
				// and is removed, leaving [3,7]; 7 then matches; pos 2 equals the size, so row 9
				// is appended.
				int arrayPos = 0;

				cursor.moveToFirst();
				boolean isAfterLast = cursor.isAfterLast();

				while (!isAfterLast || arrayPos < downloadInfos.size()) 
				{
					// Rows are used up, so each remaining info is removed; arrayPos stays put
					// because the list shrinks.
					if (isAfterLast) 
					{
						// _id不在记录中删除 
						removeDownloadInfo(arrayPos);
					} 
					else 
					{
						int status = cursor.getInt(statusColumn);
						// 检测下载中 or 等待中
						if ((status >= 190) &&
								(status <= 193)) 
						{
							running = true;
						}

						int id = cursor.getInt(idColumn);

						if (arrayPos == downloadInfos.size()) 
						{
							addDownloadInfo(cursor, arrayPos, networkAvailable, true, now);
							arrayPos++;
							cursor.moveToNext();
						} 
						else if(arrayPos < downloadInfos.size()) 
						{
							DownloadInfo info = downloadInfos.get(arrayPos);
							if (id != info.id) 
							{
								// The cursor is not advanced, so the same row is compared with the
								// next info, or appended once the list is used up.
								removeDownloadInfo(arrayPos);
							} 
							else 
							{
								// 开多个下载之前判断是否已经在下载列表
								updateDownloadInfo(cursor, arrayPos, networkAvailable, true, now);
								arrayPos++;
								cursor.moveToNext();
							}
						}
					}
					isAfterLast = cursor.isAfterLast();
				}
				// 网络不可用时running为false
				if(!networkAvailable)
				{
					running = false;
				}
				if (running) 
				{
					synchronized(StoragePaths.lock)
					{
						startPendingDownloads();
					}
					// 刷新Notification
					notification.refresh();

					KasConfigManager.getInstance().downloadStarted = true;
				}
				cursor.close();
				synchronized (DownloadService.this) 
				{
					// Nothing active: lists are emptied, the service stops itself and the thread
					// returns with updateThread already null.
					if (!running) 
					{
						// no active downloads - go into idle mode
						clearDownloads();
						KasLog.warn(TAG, "Download Service stop");
						stopSelf();
						return;
					}
				}
				}
				try 
				{
					Thread.sleep(2000);
				} catch (InterruptedException ignored) 
				{
					ignored.printStackTrace();
				}
			}
			// Reached only through the null-cursor break; every other exit returns earlier.
			updateThread = null;
		}
	}

	/**
	 * Builds an info from the current row and inserts it at arrayPos, which is the list end at the
	 * only call site. That caller passes roamingAvailable as true.
	 */
	private void addDownloadInfo(Cursor cursor, int arrayPos,
			boolean networkAvailable, boolean roamingAvailable, long now) {

		DownloadInfo info = new DownloadInfo(
				cursor.getInt(cursor.getColumnIndexOrThrow("_id")),
				cursor.getString(cursor.getColumnIndexOrThrow("download_uri")),
				cursor.getString(cursor.getColumnIndexOrThrow("file_name")),
				cursor.getInt(cursor.getColumnIndexOrThrow("status")),
				cursor.getInt(cursor.getColumnIndexOrThrow("numfailed")),

				cursor.getInt(cursor.getColumnIndexOrThrow("numretry")) & 0xfffffff,
				cursor.getInt(cursor.getColumnIndexOrThrow("numretry")) >> 28,
				cursor.getLong(cursor.getColumnIndexOrThrow("lastmod")),
				cursor.getString(cursor.getColumnIndexOrThrow("useragent")),
				cursor.getString(cursor.getColumnIndexOrThrow("referer")),
				cursor.getInt(cursor.getColumnIndexOrThrow("total_bytes")),
				cursor.getInt(cursor.getColumnIndexOrThrow("current_bytes")),
				cursor.getString(cursor.getColumnIndexOrThrow("game_id")),
				cursor.getString(cursor.getColumnIndexOrThrow("thumb_uri")),
				cursor.getString(cursor.getColumnIndexOrThrow("size")),
				cursor.getString(cursor.getColumnIndexOrThrow("name")),
				cursor.getString(cursor.getColumnIndexOrThrow("game_category")),
				cursor.getString(cursor.getColumnIndexOrThrow("full_path")),
				cursor.getString(cursor.getColumnIndexOrThrow("packagename")),
				cursor.getString(cursor.getColumnIndexOrThrow("detail_url")));


		downloadInfos.add(arrayPos, info);
		// With network, a row at 192 or 193 without a thread is queued only if fewer than three
		// are pending and it is not already queued; otherwise it waits for a later pass.
		if (info.isNetworkAvailable(networkAvailable, roamingAvailable)) {
			if(!info.threadStarted && 
					(info.status == 192 || info.status == 193))
			{
				if(pendingInfos.size() < MAX_DOWNLOAD_TASK_NUM && !pendingInfos.contains(info))
					pendingInfos.add(info);
			}
		} else {
			//网络情况不允许时候
			if (info.status == 193 ||
					info.status == 192) 
			{
				info.status = 193;
				Uri downloadUri = 
					ContentUris.withAppendedId(SQLite_Download.CONTENT_URI, info.id);
				ContentValues value = new ContentValues();
				value.put("status", 193);
				getContentResolver().update(
						downloadUri,
						value, 
						null /* where clause */,
						null /* where arg */);
			}
		}
	}

	/**
	 * The caller has matched this info to the row by _id. String columns go through
	 * readStringColumn, so unchanged strings keep their objects.
	 */
	private void updateDownloadInfo(Cursor cursor, int arrayPos,
			boolean networkAvailable, boolean roamingAvailable, long now) {
		DownloadInfo info = downloadInfos.get(arrayPos);

		int idColumn = cursor.getColumnIndexOrThrow("_id");
		int statusColumn = cursor.getColumnIndexOrThrow("status");
		int failedColumn = cursor.getColumnIndexOrThrow("numfailed");

		info.id = cursor.getInt(idColumn);
		info.gameId = readStringColumn(info.gameId, cursor, "game_id");
		info.uri = readStringColumn(info.uri, cursor, "download_uri");
		info.fileName = readStringColumn(info.fileName, cursor, "file_name");
		int newStatus = cursor.getInt(statusColumn);
		//在没有完成的基础上
		if (!DownloadUtils.isStatusCompleted(info.status))
		{
			// 修改了下载任务的状态
			if (DownloadUtils.isStatusCompleted(newStatus) || DownloadUtils.isStatusError(newStatus) ||	DownloadUtils.isStatusCanceled(newStatus))  
			{
				notification.notificationManager.cancel(info.id);  
				notification.showFinished(info.id);
				KasLog.info(TAG, "info.sid:"+info.id + info.status +  "  info.status="+ newStatus);
			}  
			
		}  
		if (!DownloadUtils.isStatusCompleted(info.status))
		{
			if (DownloadUtils.isStatusPaused(newStatus))  
			{
				notification.notificationManager.cancel(info.id);  
			}  
		}  
		// 刷新
		info.status = newStatus;

		info.numFailed = cursor.getInt(failedColumn);
		int retryRedirect = 
			cursor.getInt(cursor.getColumnIndexOrThrow(
					"numretry"));

		info.retryAfter = retryRedirect & 0xfffffff;
		info.redirectCount = retryRedirect >> 28;
		info.lastMod = cursor.getLong(
				cursor.getColumnIndexOrThrow("lastmod"));
		info.userAgent = 
			readStringColumn(info.userAgent, cursor, "useragent");
		info.referer = readStringColumn(info.referer, cursor, "referer");
		info.totalBytes = cursor.getInt(
				cursor.getColumnIndexOrThrow("total_bytes"));
		info.currentBytes = cursor.getInt(
				cursor.getColumnIndexOrThrow("current_bytes"));
		info.name = readStringColumn(info.name, cursor, "name");  
		info.category = readStringColumn(info.category, cursor, "game_category");  
		info.thumbUri = readStringColumn(info.thumbUri, cursor, "thumb_uri");  
		info.size = readStringColumn(info.size, cursor, "size");  
		info.fullPath = readStringColumn(info.fullPath, cursor, "full_path");  
		info.packageName = readStringColumn(info.packageName, cursor, "packagename");  
		info.detailUrl = readStringColumn(info.detailUrl, cursor, "detail_url");  
		if (info.isNetworkAvailable(networkAvailable, roamingAvailable)) {
			// Unlike addDownloadInfo, statuses 190 and 191 can also be queued here.
			if(!info.threadStarted && 
					(info.status == 190 
							|| info.status == 191  
							|| info.status == 192  
							|| info.status == 193))
			{
				if(pendingInfos.size() < MAX_DOWNLOAD_TASK_NUM && !pendingInfos.contains(info))
					pendingInfos.add(info);
			}
		} else {
			// Without network only the notification is cancelled; the status is left as read.
			notification.notificationManager.cancel(info.id);
		}
	}

	private void removeDownloadInfo(int arrayPos)
	{
		DownloadInfo info = downloadInfos.get(arrayPos);
		// A row at 192 when it leaves the table is set to 490 and its file is kept; for any other
		// status the file at fullPath is deleted.
		if (info.status == 192) 
		{
			info.status = 490;
		} 
		else 
		{
			// 删除文件
			if(null != info.fullPath)
			{
				File file = new File(info.fullPath);
				file.delete();
			}
		}  
		notification.notificationManager.cancel(info.id);
		// An info whose thread has started stays in pendingInfos until its downloadStatus becomes
		// complete or manual pause.
		if (!info.threadStarted)
		{
			pendingInfos.remove(info);
		}
		// remove it from the list of things that are being downloaded
		downloadInfos.remove(arrayPos);
	}


	// 读取字符串列，内容未变时沿用原有的字符串对象
	private String readStringColumn(String info, Cursor cursor, String column) 
	{
		int index = cursor.getColumnIndexOrThrow(column);
		// A null current value simply takes the column string.
		if (info == null) {
			info = cursor.getString(index);
		} else {
			// Both buffers are shared fields, used only from the update thread under the
			// downloadInfos monitor.
			if (oldChars == null) {
				oldChars = new CharArrayBuffer(128);
			}

			cursor.copyStringToBuffer(index, oldChars);
			int length = oldChars.sizeCopied;
			// A length change means the text changed, so a new string is read.
			if (length != info.length()) {
				info = cursor.getString(index);
			} else {
				if (newChars == null || newChars.sizeCopied < length) {
					newChars = new CharArrayBuffer(length);
				}
				char[] oldArray = oldChars.data;
				char[] newArray = newChars.data;
				info.getChars(0, length, newArray, 0);
				// Compares from the last char backwards and builds a new string from oldChars at
				// the first difference; if all match, the same object is returned. E.g. "abc"
				// against a column of "abd" differs at index 2 and yields a new "abd".
				int i = length - 1;
				while (i >= 0) {
					if (oldArray[i] != newArray[i]) {
						info = new String(oldArray, 0, length);
						break;
					}
					i--;
				}
			}
		}
		return info;
	}

}
