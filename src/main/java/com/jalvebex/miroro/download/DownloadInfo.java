/*
 * Mutable record of one download: source and thumbnail URIs, file name and path, byte counts,
 * failure and retry counts, game details and a status. The copy constructor copies every field
 * except stopped, which starts false in the copy. The full constructor always sets the status to
 * WAITING, whatever progress it is given. isNetworkAvailable decides from the current connectivity
 * state whether a download may proceed.
 */
package com.jalvebex.miroro.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;

import com.jalvebex.miroro.KasConfigManager;
import com.jalvebex.miroro.utils.KasUtil;

import java.util.Random;

public class DownloadInfo {

	private static Random random = new Random(SystemClock.uptimeMillis());
	
	public int downloadId;
	public String downloadUri;
	public String thumbUri;
	public String name;
	public String fileName;
	public int totalBytes;
	public int currentBytes;
	public int numFailed;
	public int numRetry;
	/**
	 * volatile, so a value written on one thread is seen by a thread reading it, without locking.
	 */
	public volatile boolean stopped;
	public long lastModified;
	public String description;
	public String referer;
	public int gameCategory;
	public int gameId;
	/**
	 * The four states a download can be in: waiting, running, manually paused, or complete.
	 */
	protected enum DownloadStatus
	{
		DOWNLOAD_STATUS_WAITING,//等待下载
		DOWNLOAD_STATUS_RUNNING,//文件正在下载中
		DOWNLOAD_STATUS_PAUSE_MANUAL,//文件暂停下载
		DOWNLOAD_STATUS_COMPLETE //文件下载完成
	};

	public DownloadStatus status;
	public String userAgent;
	public String packageName; 
	public String fullPath;
	public String gameName;
	public String gameDesc;
	
	/**
	 * info must be non-null. String and status fields end up referring to the same objects as in
	 * info, and stopped is left at false.
	 */
	public DownloadInfo(DownloadInfo info)
	{
		downloadId = info.downloadId;
		downloadUri = info.downloadUri;
		thumbUri = info.thumbUri;
		name =  info.name;
		fileName = info.fileName;
		totalBytes = info.totalBytes;
		currentBytes  = info.currentBytes;
		numFailed = info.numFailed;
		numRetry = info.numRetry;
		lastModified = info.lastModified;
		description = info.description;
		referer = info.referer;
		gameCategory = info.gameCategory;
		gameId = info.gameId;
		status = info.status;
		userAgent = info.userAgent;
		packageName = info.packageName;
		fullPath = info.fullPath;
		gameName = info.gameName;
		gameDesc = info.gameDesc;
	}
	
	public DownloadInfo(int download_id, String thumbUri,
			String name, int totalBytes, int currentBytes, int num_failed,
			int numRetry, long lastmod, String description, String referer,
			int category, int gameId, String downloadUri,
			String userAgent, String fileName, String packageName, String fullPath,
			String gameName, String gameDesc) {
		super();
		this.downloadId = download_id;
		this.downloadUri = downloadUri;
		this.thumbUri = thumbUri;
		this.name = name;
		this.fileName = fileName;
		this.totalBytes = totalBytes;
		this.currentBytes = currentBytes;
		this.numFailed = num_failed;
		this.numRetry = numRetry;
		this.lastModified = lastmod;
		this.description = description;
		this.referer = referer;
		this.gameCategory = category;
		this.gameId = gameId;
		this.status = DownloadStatus.DOWNLOAD_STATUS_WAITING;
		this.userAgent = userAgent;
		this.packageName = packageName;
		this.fullPath = fullPath;
		this.gameName = gameName;
		this.gameDesc = gameDesc;
	}
	
	/**
	 * A connected Wi-Fi network always returns true. Otherwise a connected mobile network returns
	 * true only when KasUtil.isWifiOnly() is false, and with neither connected the result is
	 * false. For example, with Wi-Fi off, mobile on and the Wi-Fi-only setting enabled, the result
	 * is false.
	 */
	public boolean isNetworkAvailable(boolean isAllowedWifi, boolean isWifiSelected)
	{
		boolean bResponse = false;
        ConnectivityManager cm = (ConnectivityManager)KasConfigManager.application.getSystemService(Context.CONNECTIVITY_SERVICE); 
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        boolean isWifiApConnected = false;
        // getNetworkInfo can return null, for example on a device without that radio, and that
        // case is treated as not connected.
        if(wifi != null)
        {
            isWifiApConnected = wifi.isConnected();
        }
        boolean isMobileConnected = false;
        if(mobile != null)
        {
            isMobileConnected = mobile.isConnected();
        }
        if(isWifiApConnected)
        {
        	bResponse = true;
        }
        else if(isMobileConnected)
        {
        	bResponse = !KasUtil.isWifiOnly();
        }
        
        return bResponse;
	}

}
