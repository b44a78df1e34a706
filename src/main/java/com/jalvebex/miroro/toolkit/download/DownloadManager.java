/*
 * Runs one download as a Task. getStatus starts it through startDownload, marks it DOWNLOADLING
 * and reports START. getProgress deletes the file at node.fullPath and reports CANCEL.
 * startDownload builds column values from node through DBManager_Download and writes them over the
 * provider row whose _id equals node.id.
 */
package com.jalvebex.miroro.toolkit.download;

import android.content.ContentValues;

import com.jalvebex.miroro.KasConfigManager;
import com.jalvebex.miroro.database.DBManager_Download;
import com.jalvebex.miroro.database.SQLite_Download;
import com.jalvebex.miroro.utils.KasLog;

import java.io.File;

/**
 * Task that starts a download by updating its record in the download provider
 */
public final class DownloadManager extends Task
{
	public static DownloadManager create()
	{
		return new DownloadManager();
	}

	protected STATUS status = STATUS.INIT;
	public boolean started = false;

	public static enum STATUS
	{
		INIT, PREPAREVIDEOSOURCE, DOWNLOADLING
	}

	public int startDownload()
	{
		// 0 when a start was attempted, -1 when the task had already finished; a null uri still
		// returns 0.
		int xRet = 0;
		if (Task.isFinished(this))
		{
			xRet = -1;
			KasLog.a("DownloadManager","do nothing");
		}
		else
		{
			KasLog.b("DownloadManager","startDownloadService <-----");
			String uri = null;
			if(node!=null)
			{
				uri = node.downloadUri;
			}
			if (uri!=null)
			{
				boolean bRealForce = true;
				KasLog.a("DownloadManager","start download");
				ContentValues values = DBManager_Download.toContentValues(node, bRealForce);
				KasLog.a("DownloadManager","start download :"+uri);
				// This only updates the row with node.id and never inserts one, so the record must
				// already exist in the provider.
				KasConfigManager.application.getContentResolver().update(SQLite_Download.DOWNLOADS_URI, values,
						"_id = " + node.id, null);
			}
			else
			{
				KasLog.d("DownloadManager","uri for download is null");
			}
			KasLog.b("DownloadManager","startDownloadService ----->");
		}
		return xRet;
	}

	@Override
	public int getStatus()
	{
		KasLog.b("DownloadManager","Taskstart <-----");
		startDownload();
		// Set whatever startDownload returned, so the status reads DOWNLOADLING even when the task
		// had finished or the uri was null.
		status = STATUS.DOWNLOADLING;
		update2(ITaskCallback.TASKRESULT.START, 0, 0);
		KasLog.b("DownloadManager","Taskstart ----->");
		return 0;
	}

	/**
	 * Stops the download task and deletes the downloaded file
	 */
	@Override
	public int getProgress()
	{
		KasLog.b("DownloadManager","Download task stop <-----");
		// check if file exsit and delete it
		if (node.fullPath != null)
		{
			File xFile = new File(node.fullPath);
			if (xFile.exists())
			{
				// The result of delete is not checked; the CANCEL callback below is sent either
				// way.
				xFile.delete();
			}
		}

		update2(ITaskCallback.TASKRESULT.CANCEL, 0, 0);
		KasLog.b("DownloadManager","Download task stop ----->");
		return 0;
	}
	
	public void setStatus(STATUS xStatus)
	{
		this.status = xStatus;
	}
}
