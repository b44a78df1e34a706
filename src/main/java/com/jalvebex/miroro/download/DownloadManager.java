/*
 * Task that starts one download by writing its item back to the download content provider, and on
 * stop deletes the partial file. startTask calls startDownloadService, then sets the status to
 * DOWNLOADLING and reports START whatever that call returned. stopTask removes the file at
 * downloadItem.filePath and reports CANCEL.
 */
package com.jalvebex.miroro.download;

import android.content.ContentValues;

import com.jalvebex.miroro.KasConfigManager;
import com.jalvebex.miroro.database.DBManager_Download;
import com.jalvebex.miroro.database.SQLite_Download;
import com.jalvebex.miroro.utils.KasLog;

import java.io.File;

public final class DownloadManager extends Task {

	public static DownloadManager newInstance()
	{
		return new DownloadManager();
	}
	
	public static enum STATUS
	{
		INIT,
		PREPAREVIDEOSOURCE,
		DOWNLOADLING
	}
	public boolean started = false;
	protected STATUS status = STATUS.INIT;
	
	/**
	 * Returns -1 only when the task is already cancelled, and 0 otherwise. That includes the case
	 * where downloadItem or its URI is null and nothing is written. The update targets the row
	 * whose _id equals downloadItem.id, and DownloadProvider.update decides from the written
	 * values whether to start DownloadService.
	 */
	public int startDownloadService()
	{
		int iRet ;

		if(Task.isCancelled(this))
		{
			KasLog.debug("DownloadManager", "do nothing");
			iRet = -1;
		}
		else
		{
			
			KasLog.info("DownloadManager", "startDownloadService <-----");
			String uriDownload = null;
			if (downloadItem != null)
				uriDownload = downloadItem.downloadUri;
			if (uriDownload != null)
			{
				KasLog.debug("DownloadManager","start download");
				ContentValues value = DBManager_Download.buildContentValues(downloadItem, true);
				KasLog.debug("DownloadManager","start download :"+uriDownload);
				KasConfigManager.application.getContentResolver().update(SQLite_Download.CONTENT_URI, value, "_id = " + downloadItem.id, null);
			}
			else
			{
				KasLog.error("DownloadManager", "uri for download is null");
			}
			iRet = 0;
			KasLog.info("DownloadManager", "startDownloadService ----->");
		}
		return iRet;
	}
	
	@Override
	public int startTask() {
		
		KasLog.info("DownloadManager", "Taskstart <-----");
		startDownloadService();
		// Set even when startDownloadService returned -1 or skipped the update.
		status = STATUS.DOWNLOADLING;
		notifyResult(ITaskCallback.TASKRESULT.START, 0, 0);
		KasLog.info("DownloadManager", "Taskstart ----->");
		return 0;
	}

	@Override
	public int stopTask() {
		KasLog.info("DownloadManager", "Download task stop <-----");
		// downloadItem must be non-null here. A path whose file does not exist is skipped.
		if (downloadItem.filePath != null)
		{
			File file = new File(downloadItem.filePath);
			if (file.exists())
				file.delete();
		}
		notifyResult(ITaskCallback.TASKRESULT.CANCEL, 0, 0);
		KasLog.info("DownloadManager", "Download task stop ----->");
		return 0;
	}

	public void setStatus(STATUS status) {
		this.status = status;
	}
}
