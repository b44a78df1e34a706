/*
 * Holds the state of one download as plain public fields: identity, source and file details, byte
 * counts, retry counters and a lifecycle status. The full constructor fills each field from its
 * arguments and always starts in the waiting status. The copy constructor copies each field except
 * running, status included. isNetworkAvailable asks the system connectivity service, reached
 * through the application held by KasConfigManager, whether wifi or mobile data is connected.
 */
package com.jalvebex.miroro.toolkit.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;

import com.jalvebex.miroro.KasConfigManager;
import com.jalvebex.miroro.utils.KasUtil;

import java.util.Random;

/**
 * Information about a single download
 */
public class DownloadInfo
{

	/**
	 * Valid values for status field
	 * 
	 */
	protected static enum DownloadStatus
	{
		/**
		 * Before the download has started
		 */
		DOWNLOAD_STATUS_WAITING,
		/**
		 * While the download is running
		 */
		DOWNLOAD_STATUS_RUNNING,
		/**
		 * When the download has paused manually
		 */
		DOWNLOAD_STATUS_PAUSE_MANUAL,
		/**
		 * After the download has finished
		 */
		DOWNLOAD_STATUS_COMPLETE,
	}

	private static Random random = new Random(SystemClock
			.uptimeMillis());

	/**
	 * Creates an object with the given values and the waiting status
	 */
	public DownloadInfo(int id, String thumbUri, String gameCategory, int currentBytes,
			int totalBytes, int downloadUri, int numFailed, long lastModified,
			String userAgent, String referer, int fullPath, int numRetry,
			 String name, String packageName, String fileName, final String detailUrl,
			String description, String gameId, String size, String extra)
	{
		this.id = id;
		this.name = name;
		this.thumbUri = thumbUri;
		this.gameCategory = gameCategory;
		this.fileName = fileName;
		this.currentBytes = currentBytes;
		this.totalBytes = totalBytes;
		this.downloadUri = downloadUri;
		this.numFailed = numFailed;
		this.lastModified = lastModified;
		this.userAgent = userAgent;
		this.referer = referer;
		this.fullPath = fullPath;
		this.numRetry = numRetry;
		// A new record always starts waiting, whatever the other arguments hold, so a caller
		// restoring a saved record must set status afterwards.
		this.status = DownloadStatus.DOWNLOAD_STATUS_WAITING;
		this.packageName = packageName;
		this.detailUrl = detailUrl;
		this.description = description;
		this.gameId = gameId;
		this.size = size;
		this.extra = extra;
	}

	/**
	 * Copies every field except running, which stays false in the copy; strings and the status
	 * enum constant are shared references, which is harmless because both are immutable.
	 */
	public DownloadInfo(DownloadInfo o)
	{
		this.id = o.id;
		this.name = o.name;
		this.thumbUri = o.thumbUri;
		this.gameCategory = o.gameCategory;
		this.fileName = o.fileName;
		this.currentBytes = o.currentBytes;
		this.totalBytes = o.totalBytes;
		this.downloadUri = o.downloadUri;
		this.numFailed = o.numFailed;
		this.lastModified = o.lastModified;
		this.userAgent = o.userAgent;
		this.referer = o.referer;
		this.fullPath = o.fullPath;
		this.numRetry = o.numRetry;
		this.status = o.status;
		this.packageName = o.packageName;
		this.detailUrl = o.detailUrl;
		this.description = o.description;
		this.gameId = o.gameId;
		this.size = o.size;
		this.extra=o.extra;
	}

	/**
	 * Volatile so that a write on one thread is seen by readers on another without locking;
	 * neither constructor sets it.
	 */
	public volatile boolean running;
	public int id;
	public int downloadUri;
	public String thumbUri;
	public String name;
	public String gameCategory;
	public String fileName;
	/**
	 * Byte counts are int, so they cannot exceed Integer.MAX_VALUE.
	 */
	public int currentBytes;
	public int totalBytes;
	public long lastModified;
	public String referer;
	public String userAgent;
	public int numFailed;
	public int numRetry;
	public int fullPath;
	public DownloadStatus status;
	public String packageName;// 应用包名
	public String detailUrl;
	public String description;
	public String gameId;
	public String size;
	public String extra;

	public boolean isNetworkAvailable(boolean normalSet, boolean squareAdSet)
	{
		// Wifi is always usable; mobile only when KasUtil.a() is false
		final ConnectivityManager conManager = (ConnectivityManager) KasConfigManager.application
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getNetworkInfo returns null for a network type the device does not support, hence the
		// null checks below.
		NetworkInfo wifiInfo = conManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobileInfo = conManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		final boolean isWifiConnected = wifiInfo != null
				&& wifiInfo.isConnected();
		final boolean isMobileConnected = mobileInfo != null
				&& mobileInfo.isConnected();

		// Wifi is checked first, so the mobile branch and its KasUtil.a() call are reached only
		// when wifi is not connected.
		if (isWifiConnected)
		{
			return true;
		}
		if (isMobileConnected && !KasUtil.a())
		{
			return true;
		}

		// Reached when neither network is connected, or when only mobile is connected and
		// KasUtil.a() returns true.
		return false;
	}
}
