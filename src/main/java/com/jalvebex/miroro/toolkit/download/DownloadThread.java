/*
 * Downloads one DownloadInfo's file on a background thread, writing into a ".sig" partial file
 * beside the target path and renaming it when the transfer succeeds. run() resumes from an
 * existing partial file with an HTTP Range request and checks the response code, content type and
 * length. It then streams into the file while polling info.currentBytes under the info lock for
 * pause or cancel values. Progress and speed go to the provider row for info.id, and
 * reportProgress reads that row back to push throttled updates to the matching ITask. run()
 * finishes by writing the final status code through writeTaskStatus, and FeedbackUtil reports each
 * failure along the way.
 */
package com.jalvebex.miroro.toolkit.download;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.PowerManager;
import android.text.TextUtils;

import com.jalvebex.miroro.MiroRoTVApp;
import com.jalvebex.miroro.StoragePaths;
import com.jalvebex.miroro.database.SQLite_Download;
import com.jalvebex.miroro.toolkit.analyse.FeedbackUtil;
import com.jalvebex.miroro.utils.KasLog;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.utils.Qos;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

/**
 * 下载线程
 * 
 */
public class DownloadThread extends Thread
{
	private Context context;
	private DownloadInfo info;
	/**
	 * Last status and percent that reportProgress saw in the provider row; a change in either one
	 * forces an update to the task.
	 */
	private int status = 0;
	private int progress = 0;
	/**
	 * Time of the last progress push; 0 means reportProgress has not run yet, so the first call
	 * only stamps it and skips the 2 s throttle.
	 */
	private long lastReportTime = 0;
	private Qos qos = null;
	
	public DownloadThread(Context _context,DownloadInfo _info)
	{
		context = _context;
		info = _info;
	}
	
	/**
	 * Uses the task's own user agent when it is set, and otherwise falls back to the shared
	 * StoragePaths value.
	 */
	private String getUserAgent()
	{
		String userAgent = info.userAgent;
		if(KasUtil.isEmpty(userAgent))
		{
			userAgent = StoragePaths.userAgent;
		}
		return userAgent;
	}
	
	/**
	 * Returns -1 when the finished file at temp already exists, meaning there is nothing to
	 * download. Otherwise it returns the length of temp plus ".sig", or 0 when that partial file
	 * is absent too. For example, no final file and a 1000-byte partial file gives 1000, which
	 * run() turns into a resume from byte 1000.
	 */
	private long getLocalFileSize(String temp)
	{
		long maxBytes = -1;
		File file = new File(temp);
		if(!file.exists())
		{
			maxBytes = 0;
			temp += ".sig";
			File tempFile = new File(temp);
			if(tempFile.exists())
			{
				maxBytes = tempFile.length();
			}
		}
		return maxBytes;
	}
	/**
	 * Checks "https" before "http" because every https URL also starts with "http". https URLs get
	 * the client with an explicit scheme registry and plain http gets a default client; an empty
	 * URL or any other scheme yields null.
	 */
	private HttpClient createClientForUrl(String url) 
	{
		HttpClient httpClient = null;
		if(!TextUtils.isEmpty(url))
		{
			if(url.startsWith("https"))
			{
				httpClient = createHttpClient();
			}
			else if(url.startsWith("http"))
			{
				httpClient = new DefaultHttpClient();
			}
		}
		return httpClient;
    }
	
	/**
	 * Builds an HTTP/1.1 client whose thread-safe connection manager maps http to port 80 and
	 * https to port 443 with the default SSL socket factory. If any step throws, a default client
	 * is returned instead, so the result is never null.
	 */
	public HttpClient createHttpClient() 
	{
		HttpClient mHttpClient;
		try {
	        HttpParams params = new BasicHttpParams();
	        SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
	        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
	        HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
	        HttpProtocolParams.setUseExpectContinue(params, true);

	        SchemeRegistry schReg = new SchemeRegistry();
	        schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
	        schReg.register(new Scheme("https", sf, 443));

	        ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);
	        mHttpClient = new DefaultHttpClient(conMgr, params);
	    } catch (Exception e) {
	        mHttpClient = new DefaultHttpClient();
	    }
		return mHttpClient;
	}
	
	@Override
	public void run()
	{
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		// Default final status, kept only when no branch below assigns one.
		int finalStatus = 491;
		boolean isFailedAndNeedRetry = false;
		boolean bStop = false;
		// Captured before the transfer so writeTaskStatus can pack this starting failure count
		// into numretry.
		int numFailed = info.numFailed;
	
		// info.gameId is used as the target file path, and the partial data goes to the same path
		// plus ".sig".
		String tempFileName = info.gameId;
		Uri uri = Uri.parse(SQLite_Download.DOWNLOADS_URI.toString()  + '/' + info.id);
		
		if(qos == null)
		{
			qos = new Qos(info.name,info.thumbUri);
		}
		// Qos is fed speed samples while streaming and is stopped after the outer loop.
		qos.start();
		// retryCount is 1, so the outer loop body runs once; a non-OK status leaves it through the
		// break at the bottom.
		int retryCount = 1;
		String urlString = null;
		PowerManager.WakeLock cpuWakeLock = null;
		if(!bStop)
		{
			urlString = info.thumbUri;
		}

		for(int i = 0; i < retryCount; i++)
		{
			InputStream in = null;
			boolean continuingDownload = false;
			long fileSize = 0;
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			// A partial wake lock keeps the CPU running while the screen is off during the
			// transfer.
			cpuWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,"DownloadThread");
			cpuWakeLock.acquire();
			if(tempFileName != null)
			{
				fileSize = getLocalFileSize(tempFileName);
				//需要新建文件，file 存在
				if(fileSize == -1)
				{
					KasLog.debug("DownloadThread","file already exist, no need to download!");
					// An existing final file counts as success, and the break skips the request
					// entirely.
					finalStatus = HttpStatus.SC_OK;
					break;
				}
				// From here on tempFileName names the partial file, so every write and the final
				// rename use the .sig path.
				tempFileName += ".sig";
				if(fileSize > 0)
				{
					continuingDownload = true;
				}
			}
			reportProgress(false);
			HttpClient httpClient = createClientForUrl(urlString);
			HttpGet httpGet = new HttpGet(urlString);
			httpGet.addHeader("User-Agent", getUserAgent());
			if(continuingDownload)
			{
				// Asks the server to resume; for example, a 1000-byte partial file sends
				// "bytes=1000-". A 206 reply continues the file, while a 200 reply restarts it.
				httpGet.addHeader("Range", "bytes=" + fileSize + "-");
			}
			
			HttpResponse response = null;
			// Makes up to five attempts. Each failure records 496, reports feedback and sleeps 3
			// s, including after the last attempt. If all five fail, response stays null, the
			// download section is skipped and 496 remains.
			for (int retry = 0; retry < 5; retry++)
			{
				try
				{
					response = httpClient.execute(httpGet);
				}
				catch (Exception e)
				{
					response = null;
					finalStatus = 496;
					FeedbackUtil.report(
							   "type","2"
							   ,"value","2"
							   ,"desc","clientExecuteException"
							   ,"gameid",info.name
							   ,"packagename",info.size
							   ,"downloadurl",info.thumbUri);
				}

				if(response != null)
					break;
				
				try
				{
					Thread.sleep(3000);
				}
				catch (InterruptedException ex)
				{
					ex.printStackTrace();
				}
			}

			long totalBytes = -1;
			if(response != null)
			{
				int statusCode = response.getStatusLine().getStatusCode();
				// Only 200 and 206 are accepted; anything else aborts the request and leaves the
				// outer loop with 495.
				if (statusCode != 200 && statusCode != 206)
				{
					KasLog.info("DownloadThread","222 statusCode:"+statusCode);
					httpGet.abort();
					FeedbackUtil.report(
							   "type","2"
							   ,"value","2"
							   ,"desc","errorStatusCode=" + statusCode
							   ,"gameid",info.name
							   ,"packagename",info.size
							   ,"downloadurl",info.thumbUri);
					finalStatus = 495;
					break;
				}

				// A 200 reply carries the whole file, so resume state and the stored total are
				// reset and the file is recreated below. A 206 keeps the partial data and takes
				// the total already recorded in info.fullPath.
				if (statusCode == 200)
				{
					continuingDownload = false;
					info.fullPath = 0;
					totalBytes = 0;
				}
				else
				{
					continuingDownload = true;
					totalBytes = info.fullPath;
				}
				
				Header header = response.getFirstHeader("Content-Type");
				if(header != null)
				{
					String value = header.getValue();
					String mimeType = DownloadUtils.normalizeMimeType(value);
					// normalizeMimeType drops parameters, so "text/html; charset=utf-8" becomes
					// "text/html". Any type containing "text" is rejected with 496.
					if(mimeType.toLowerCase().contains("text"))
					{
						httpGet.abort();
						FeedbackUtil.report(
								   "type","2"
								   ,"value","2"
								   ,"desc","headerIsText"
								   ,"gameid",info.name
								   ,"packagename",info.size
								   ,"downloadurl",info.thumbUri);
						finalStatus = 496;
						break;
					}
				}
				header = response.getFirstHeader("Content-Length");
				if (header != null) 
				{
					String value = header.getValue();
					int maxBytes = KasUtil.parseInt(value);
					// For a 206 the header counts only the remaining bytes, so the partial length
					// is added back: 1000 bytes on disk plus a Content-Length of 4000 gives a
					// total of 5000.
					if(continuingDownload)
					{
						maxBytes += (int) fileSize;
					}
					// With no recorded total, the computed one is stored in info.fullPath and in
					// the provider row. A total that differs from the recorded one aborts the
					// request with 496.
					if(info.fullPath == 0)
					{
						totalBytes = maxBytes;
						info.fullPath  = (int)totalBytes;
						ContentValues values = new ContentValues();
						values.put("total_bytes",info.fullPath);
						values.put("current_bytes", fileSize);
						context.getContentResolver().update(uri, values, null, null);
					}
					else if(info.fullPath != maxBytes)
					{
						httpGet.abort();
						FeedbackUtil.report(
								   "type","2"
								   ,"value","2"
								   ,"desc","contentlengthIsDifferent"
								   ,"gameid",info.name
								   ,"packagename",info.size
								   ,"downloadurl",info.thumbUri);
						finalStatus = 496;
						break;
					}
				}

				// bytesWrite counts the bytes in the partial file, starting from the resumed
				// length.
				long bytesWrite = fileSize;
				if(!continuingDownload) 
				{
					// When info.gameId was null, the save path comes from info.gameCategory
					// through LoginHelper.buildSavePath.
					if(tempFileName == null)
					{
						tempFileName = LoginHelper.buildSavePath(info.gameCategory);
					}
					File f = new File(tempFileName);
					try 
					{
						// Deleting and then creating the file gives an empty file for a fresh
						// download; if creation fails, the download aborts with 492.
						f.delete();
						f.createNewFile();
					} 
					catch (IOException e) 
					{
						FeedbackUtil.report(
								   "type","2"
								   ,"value","2"
								   ,"desc","IOException"
								   ,"gameid",info.name
								   ,"packagename",info.size
								   ,"downloadurl",info.thumbUri);
										
						KasLog.warn("DownloadThread","create file fail " + e.toString());
						httpGet.abort();
						finalStatus = 492;
						break;
					}
					bytesWrite = 0;
					ContentValues values = new ContentValues();
					values.put("current_bytes", 0);
					if(totalBytes > 0)
					{
						values.put("total_bytes", (int)totalBytes);
					}
					context.getContentResolver().update(uri, values, null, null);
					// Persists the task's current fields to its .kdtask index file each time a
					// download starts fresh.
					DownloadUtils.saveTaskFile(info);
				}
				
				try
				{
					in = response.getEntity().getContent();
				}
				catch (IOException e2)
				{
					// If the stream cannot be opened while the network is up, the status is 193
					// with the retry flag while info.totalBytes is below 5, and 496 after that.
					// With no network it is 193 without the flag. The flag makes writeTaskStatus
					// store info.totalBytes + 1 as numfailed.
					if (DownloadUtils.isNetworkAvailable(context))
					{
						if(info.totalBytes < 5)
						{
							finalStatus = 193;
							isFailedAndNeedRetry = true;
							FeedbackUtil.report(
									   "type","2"
									   ,"value","3"
									   ,"desc","IOException"
									   ,"gameid",info.name
									   ,"packagename",info.size
									   ,"downloadurl",info.thumbUri);
						}
						else
						{
							finalStatus = 496;
							FeedbackUtil.report(
								   "type","2"
								   ,"value","2"
								   ,"desc","IOException"
								   ,"gameid",info.name
								   ,"packagename",info.size
								   ,"downloadurl",info.thumbUri);
						}
					}
					else
					{
						finalStatus = 193;
						FeedbackUtil.report(
								   "type","2"
								   ,"value","3"
								   ,"desc","IOException"
								   ,"gameid",info.name
								   ,"packagename",info.size
								   ,"downloadurl",info.thumbUri);
					}
					httpGet.abort();
					httpGet = null;
					response = null;
					break;
				}
				
				if(in != null)
				{
					// Reads in 16 KiB chunks, and speed is sampled over windows of at least 2 s.
					byte[] data = new byte[1024 * 16];
					int bytesRead = 0;
					long lastUpdate = 0;
					int mSpeed = 0;
					int mSpeedCount = 0;
					long mSpeedTime = System.currentTimeMillis();

					while(true)
					{
						reportProgress(false);
						try
						{
							bytesRead = in.read(data);
							// Only real reads count toward the speed window; -1 at end of stream
							// and 0 add nothing.
							if ((bytesRead > 0) && (bytesRead <= 1024 * 16))
							{
								mSpeedCount += bytesRead;
							}
							long nowTime = System.currentTimeMillis();
							long interval = nowTime - mSpeedTime;
							// A negative interval means the clock moved backwards, so the window
							// restarts instead of producing a negative sample.
							if (interval < 0)
							{
								mSpeedTime = System.currentTimeMillis();
								mSpeedCount = 0;
							}
							else
							{
								// The sample is computed as (bytes / ms) × 1000 in integer math:
								// 40960 bytes over 2000 ms gives 20 × 1000 = 20000 B/s, and
								// averaging that with a previous 10000 gives 15000.
								if (interval >= 2000)
								{
									mSpeedTime = System.currentTimeMillis();
									// smoothed speed: average of the previous value and the latest sample
									mSpeed += (int) (mSpeedCount / interval * 1000);
									mSpeed = mSpeed >> 1;
									mSpeedCount = 0;
									// mSpeed is in bytes per second, so shifting right by 10 logs
									// it in KiB/s.
									KasLog.debug("DownloadThread","download speed = " + (mSpeed >> 10) + "k/s");
								}
							}
								
							// At end of stream the final byte count is stored, and when the total
							// is unknown (0) that count also becomes the total. A count short of a
							// known total is classified like a stream failure: 193 without
							// network, 193 with the retry flag while info.totalBytes is below 5,
							// and 496 otherwise.
							if(bytesRead == -1)
							{
								ContentValues values = new ContentValues();
								values.put("current_bytes", bytesWrite);
								if(totalBytes == 0)
								{
									values.put("total_bytes", bytesWrite);
								}
								context.getContentResolver().update(uri, values, null, null);
								
								finalStatus = HttpStatus.SC_OK;
								if(totalBytes != 0 && bytesWrite< totalBytes)
								{
									if (!DownloadUtils.isNetworkAvailable(context))
									{
										finalStatus = 193;
										FeedbackUtil.report(
												   "type","2"
												   ,"value","3"
												   ,"desc","becauseOfNotAvailableNetwork"
												   ,"gameid",info.name
												   ,"packagename",info.size
												   ,"downloadurl",info.thumbUri);
									}
									else 
									{
										if(info.totalBytes < 5)
										{
											finalStatus = 193;
											isFailedAndNeedRetry = true;
											FeedbackUtil.report(
													   "type","2"
													   ,"value","3"
													   ,"desc","canRetry"
													   ,"gameid",info.name
													   ,"packagename",info.size
													   ,"downloadurl",info.thumbUri);
										}
										else
										{
											finalStatus = 496;
											FeedbackUtil.report(
												   "type","2"
												   ,"value","2"
												   ,"desc","contentlengthIsDifferent"
												   ,"gameid",info.name
												   ,"packagename",info.size
												   ,"downloadurl",info.thumbUri);
										}
									}
								}
								break;
							}
							// A zero-length read writes nothing and goes straight to the next
							// read, skipping the pause and cancel check below.
							if(bytesRead == 0)
								continue;
							// The file is opened in append mode for each chunk and closed right
							// away, so each chunk lands after the resumed data.
							FileOutputStream out = new FileOutputStream(tempFileName,true);
							try
							{
								out.write(data, 0, bytesRead);
							}
							finally
							{
								out.close();
							}

							bytesWrite += bytesRead;
							long now = System.currentTimeMillis();
							// Provider updates are throttled to times when more than 4096 new
							// bytes have arrived and more than 1.5 s have passed since the last
							// update. fileSize is reused here as the byte mark of the last update.
							if((bytesWrite - fileSize) > 4096 && (now - lastUpdate) > 1500)
							{
								ContentValues values = new ContentValues();
								values.put("current_bytes", bytesWrite);
								values.put("speed", Integer.toString(mSpeed));
								context.getContentResolver().update(uri, values, null, null);
								if(qos != null)
								{
									qos.updateSpeed(mSpeed);
								}
								lastUpdate = now;
								fileSize = bytesWrite;
							}
						} 
						catch (Exception e) 
						{
							// Any read or write error stores the byte count so far with zero
							// speed. If free space is below the last read size, the status is 497;
							// otherwise the error is classified by network state and
							// info.totalBytes, as at end of stream.
							ContentValues values = new ContentValues();
							values.put("current_bytes", bytesWrite);
							values.put("speed", Integer.toString(0));
							context.getContentResolver().update(uri, values, null, null);

							long space = DownloadUtils.getAvailableSpace(StoragePaths.downloadDir);
							if(space < bytesRead)
							{
								finalStatus = 497;
								FeedbackUtil.report(
										   "type","2"
										   ,"value","2"
										   ,"desc","SdcardFull"
										   ,"gameid",info.name
										   ,"packagename",info.size
										   ,"downloadurl",info.thumbUri);
							}
							else
							{
								if (!DownloadUtils.isNetworkAvailable(context))
								{
									finalStatus = 193;
									FeedbackUtil.report(
											   "type","2"
											   ,"value","3"
											   ,"desc","IOException"
											   ,"gameid",info.name
											   ,"packagename",info.size
											   ,"downloadurl",info.thumbUri);
								}
								else 
								{
									if(info.totalBytes < 5)
									{
										finalStatus = 193;
										isFailedAndNeedRetry = true;
										FeedbackUtil.report(
												   "type","2"
												   ,"value","3"
												   ,"desc","IOException"
												   ,"gameid",info.name
												   ,"packagename",info.size
												   ,"downloadurl",info.thumbUri);
									}
									else
									{
										finalStatus = 496;
										FeedbackUtil.report(
											   "type","2"
											   ,"value","2"
											   ,"desc","IOException"
											   ,"gameid",info.name
											   ,"packagename",info.size
											   ,"downloadurl",info.thumbUri);
									}
								}
							}
							
							break;
						}
						
						// Checked after every chunk under the info lock. 194 pauses the download
						// and marks info.status as manually paused, 490 deletes the partial file
						// and the task file, and 193 simply stops; each of these leaves the read
						// loop with that status.
						synchronized (info)
						{
							if (info.currentBytes == 194)
							{
								KasLog.verbose("DownloadThread","(Partial download), download paused by user, thread=" + this.toString());
								finalStatus = 194;
								info.status  = DownloadInfo.DownloadStatus.DOWNLOAD_STATUS_PAUSE_MANUAL;
								sendFeedback("4", null);
								break;
							}
							else if (info.currentBytes == 490)
							{
								KasLog.verbose("TAG","(Partial download), download cancelled by user, thread=" + this.toString());

								finalStatus = 490;
								new File(tempFileName).delete();
								DownloadUtils.deleteTaskFile(info.name);
								sendFeedback("5", null);
								break;
							}
							else if (info.currentBytes == 193)
							{
								KasLog.verbose("TAG","(Partial download), download paused by user, thread=" + this.toString());
								finalStatus = 193;
								break;
							}
						}
						
						try
						{
							// With 16 KiB chunks, this 5 ms sleep limits throughput to at most
							// about 3.2 MB/s.
							Thread.sleep(5);
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}
					}
				}
				// Releases the connection however the read loop ended.
				httpGet.abort();
				httpGet = null;
				response = null;
			}
			if(cpuWakeLock != null)
				cpuWakeLock.release();
			
			// On success the .sig file replaces the final file: any existing destination is
			// deleted first, then the partial file is renamed to the path without the suffix.
			if(finalStatus == HttpStatus.SC_OK)
			{
				File f = new File(tempFileName);
				if(f.exists() && tempFileName.endsWith(".sig"))
				{
					int sigIndex = tempFileName.lastIndexOf(".sig");
					File dest = new File(tempFileName.substring(0,sigIndex));
					dest.delete();
					f.renameTo(dest);
				}
			}
			else
				break;
		}
		
		// Breaks taken before the release inside the loop leave the lock held, so it is checked
		// and released again here.
		if(cpuWakeLock != null && cpuWakeLock.isHeld())
			cpuWakeLock.release();
		// Under the shared StoragePaths lock, any status that isFinished accepts (2xx, 4xx or 5xx)
		// marks the task complete, and running is cleared in every case; 193 and 194 leave
		// info.status unchanged.
		synchronized (StoragePaths.lock)
		{
			if (DownloadUtils.isFinished(finalStatus))
			{
				info.status = DownloadInfo.DownloadStatus.DOWNLOAD_STATUS_COMPLETE;
			}
			info.running = false;
		}
		
		KasLog.warn("DownloadThread","(Partial download, thread check), thread:"
				+ this.toString()  + " exit, info.id=" + info.id + ", status=" + finalStatus);

		// With its single pass, this loop sets path to the final file's path and bytesWrite to
		// that file's length.
		if (DownloadUtils.isComplete(finalStatus))
		{
			int bytesWrite = 0;
			String path = "";
			for (int i = 0; i < 1; i++)
			{
				File file = new File(info.gameId);
				bytesWrite = (int) (bytesWrite + file.length());
				if(i == 0)
				{
					path = file.getPath();
				}
				else
				{
					path += "[=]"+ file.getPath();
				}
			}

			ContentValues values = new ContentValues();
			values.put("current_bytes", bytesWrite);
			values.put("speed", Integer.toString(0));
			values.put("total_bytes", bytesWrite);
			values.put("full_path", path);
			context.getContentResolver().update(uri, values, null, null);
			sendFeedback("1", null);
			// The saved copy stores the final size in fullPath and numRetry and stores 200 in
			// currentBytes; saveTaskFile writes these as totalbytes, currentbytes and status.
			DownloadInfo taskInfo = new DownloadInfo(info);
			taskInfo.fullPath = bytesWrite;
			taskInfo.numRetry = bytesWrite;
			taskInfo.currentBytes = HttpStatus.SC_OK;//完成表示
			DownloadUtils.saveTaskFile(taskInfo);
		}

		if(qos != null)
		{
			qos.stop();
		}
		
		// Writes the final status to the provider row, along with numretry packing numFailed and
		// numfailed chosen by the retry flag.
		updateTaskStatus(finalStatus,isFailedAndNeedRetry,0,numFailed,false,tempFileName,null,null);
		// A forced push, so the task sees the final state without waiting for the 2 s throttle.
		reportProgress(true);
	}
	
	/**
	 * Reads current_bytes, total_bytes and status back from the provider row and pushes a result
	 * and percent to the ITask with the same id. Without bNow, calls within 2 s of the last push
	 * return early, calls after 6 s are forced, and in between only a changed percent or status is
	 * pushed. Nothing happens until MiroRoTVApp.mbInited is set, and any exception is swallowed.
	 */
	private void reportProgress(boolean bNow)
	{
		if(MiroRoTVApp.mbInited)
		{
			try
			{
				if(!bNow)
				{
					if(0 == lastReportTime)
						lastReportTime = System.currentTimeMillis();
					else
					{
						long now = System.currentTimeMillis();
						if(now - lastReportTime < 2000)
							return;
						else if(now - lastReportTime > 6000)
							bNow = true;
					}
				}
				Uri uri = Uri.parse(SQLite_Download.DOWNLOADS_URI.toString()  + '/' + info.id);
				Cursor cursor = context.getContentResolver().query(uri,
						new String[] { "_id", "current_bytes", "total_bytes", "status" },
						null, null, null);
				if (cursor != null && cursor.moveToFirst())
				{
					int platform = 0 ;
					int totalBytes = cursor.getInt(cursor.getColumnIndexOrThrow("total_bytes"));
					int currentBytes = cursor.getInt(cursor.getColumnIndexOrThrow("current_bytes"));
					int status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
					int progress = KasUtil.getPercent(currentBytes, totalBytes);
					
					boolean bProgressChange = false;
					if(progress != this.progress)
					{
						bProgressChange = true;
						this.progress = progress;
					}
					if(status != this.status)
					{
						bProgressChange = true;
						this.status = status;
					}
					
					if(bNow || bProgressChange)
					{
						lastReportTime = System.currentTimeMillis();
						ITaskCallback.TASKRESULT result = ITaskCallback.TASKRESULT.PROCESSING;
						// A status from 400 to 599 maps to FAIL, exactly 200 maps to COMPLETE, and
						// anything else maps to PROCESSING.
						if(DownloadUtils.isError(status))
							result = ITaskCallback.TASKRESULT.FAIL;
						else if(DownloadUtils.isComplete(status))
							result = ITaskCallback.TASKRESULT.COMPLETE;
						ITask task = TaskManager.getInstance().getTask(String.valueOf(info.id));
						if(task != null)
							task.update2(result,progress,platform);
					}
				}
				if(cursor != null)
				{
					cursor.close();
				}
			}
			catch(Exception e)
			{
				
			}
		}
	}
	
	private void updateTaskStatus(int status,boolean isFailedAndNetworkStableForAWhile,int deltaRetry,
			int numFailed,boolean resetNumRetry, String path,String eTag,String extraHeaders)
	{
		writeTaskStatus(status, isFailedAndNetworkStableForAWhile, deltaRetry,numFailed, resetNumRetry, path, eTag, extraHeaders);
	}

	/**
	 * numretry packs numFailed into bit 28 and above, with deltaRetry below it: numFailed 2 and
	 * deltaRetry 0 give 536870912. numfailed is 0 unless the retry flag is set; then it is 1 when
	 * resetNumRetry is true and info.totalBytes + 1 otherwise.
	 */
	private void writeTaskStatus(int status,boolean isFailedAndNetworkStableForAWhile,int deltaRetry,int numFailed,
						boolean resetNumRetry,String path,String eTag,String extraHeaders)
	{
		ContentValues values = new ContentValues();
		values.put("status", status);
		values.put("lastmod", System.currentTimeMillis());
		values.put("numretry", (numFailed<<28) + deltaRetry);
		if(!isFailedAndNetworkStableForAWhile)
		{
			values.put("numfailed", 0);
		}
		else if(resetNumRetry)
		{
			values.put("numfailed", 1);
		}
		else
		{
			values.put("numfailed", info.totalBytes + 1);
		}
		context.getContentResolver().update(ContentUris.withAppendedId(SQLite_Download.DOWNLOADS_URI, info.id), values, null, null);
	}
	
	/**
	 * Sends a report with the same type and task fields as the inline reports; value tells which
	 * event occurred.
	 */
	private void sendFeedback(String value,String desc)
	{
		FeedbackUtil.report(
				   "type","2"
				   ,"value",value
				   ,"desc",desc
				   ,"gameid",info.name
				   ,"packagename",info.size
				   ,"downloadurl",info.thumbUri);
	}
}
