/*
 * Static helpers for the download code: free-space and network checks, predicates over numeric
 * download status codes, and a small JSON index file per task. saveTaskFile writes a task's fields
 * to .index/<id>.kdtask under StoragePaths.downloadDir, loadDownloadNode reads that file back into
 * a DownloadNode, and deleteTaskFile removes it. The id in the file name comes from
 * DownloadInfo.name or DownloadNode.gameId. normalizeMimeType prepares Content-Type values for
 * comparison.
 */
package com.jalvebex.miroro.toolkit.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.StatFs;

import com.jalvebex.miroro.StoragePaths;
import com.jalvebex.miroro.constants.DownloadNode;
import com.jalvebex.miroro.utils.IOUtils;
import com.jalvebex.miroro.utils.KasLog;
import com.jalvebex.miroro.utils.KasUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class DownloadUtils {
	
	private DownloadUtils(){}
    
    /**
     * Creates the directory first so StatFs has an existing path to query. Before API 18 only the
     * int getters exist, so the block count is widened to long before multiplying to avoid int
     * overflow.
     */
    public static long getAvailableSpace(String path)
	{
		File base = new File(path);
		if (!base.exists())
		{
			base.mkdirs();
		}
		
		StatFs stat = new StatFs(path);
		long availableSize = Build.VERSION.SDK_INT< Build.VERSION_CODES.JELLY_BEAN_MR2?(long) stat.getAvailableBlocks() * stat.getBlockSize():
			stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
		return availableSize;
	}
	
	/**
	 * With the wifi-only setting on, only a connected Wi-Fi network counts; otherwise any
	 * connected network from getAllNetworkInfo counts. A missing connectivity service or a null
	 * network list returns false.
	 */
	public static boolean isNetworkAvailable(Context context)
	{
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connManager == null)
		{
			KasLog.error("Download", "couldn't get connectivity manager");
			return false;
		}
		else
		{
			boolean bWifiOnly = KasUtil.isWifiOnly();
			KasLog.debug("Download","bWifiOnly=" + bWifiOnly);
			if (bWifiOnly)
			{
				NetworkInfo info = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if(info != null&&  info.getState() == NetworkInfo.State.CONNECTED)
				{
					return true ;
				}
				return false;
			}	
			else
			{
				NetworkInfo[] info = connManager.getAllNetworkInfo();
				if (info != null)
				{
					for (int i = 0; i < info.length; i++)
					{
						if (info[i].getState() == NetworkInfo.State.CONNECTED)
						{
							return true;
						}
					}
					return false;
				}
			}
		}
		return false;
	}
	
	public static boolean isPaused(int statusCode)
	{
		return statusCode == 194;
	}

	public static boolean isComplete(int statusCode) 
	{
		return statusCode == 200;
	}

	public static boolean isError(int statusCode) 
	{
		return ((statusCode >= 400) && (statusCode < 600));
	}

	/**
	 * Both success (2xx) and error (4xx or 5xx) codes count as finished; for example, 193 and 194
	 * are not finished, while 496 is.
	 */
	public static boolean isFinished(int statusCode) 
	{
		return ((statusCode >= 200) && (statusCode < 300)) || ((statusCode >= 400) && (statusCode < 600));
	}
	public static boolean isWaiting(int statusCode)
	{
		return statusCode == 100;
	}
	public static boolean isRunning(int statusCode)
	{
		return statusCode == 101;
	}
    
    /**
     * Values that KasUtil.isEmpty rejects are left out of the JSON, so loadDownloadNode's opt
     * getters return "" or 0 for them.
     */
    private static void putIfNotEmpty(JSONObject params, String key, String value) throws JSONException
    {
    	if(!KasUtil.isEmpty(value))
    	{
    		params.put(key, value);
    	}
    }
    
    
    /*
     * 保证参数为 DownloadInfo/DownloadNode
     */
    public static void saveTaskFile(Object o)
    {
    	if(o == null)
    	{
    		return;
    	}
    	if(!(o instanceof DownloadNode ||o instanceof DownloadInfo))
    	{
    		return;
    	}
    	String strGameId = "";
    	String strName = "";
    	String strCategory = "";
    	String strThumbNail = "";
    	String strFileSize = "";
    	String strFileName = "";
    	String strUrl = "";
    	String strCurrentBytes = "";
    	String strTotalBytes = "";
    	String strStatus = "";
    	String strFullPath = "";
    	String strPackageName = "";
    	String strDetailUrl = "";
    	// DownloadInfo fields are stored under different key names: name becomes gameid, numRetry
    	// becomes currentbytes, fullPath becomes totalbytes, currentBytes becomes status and
    	// gameId becomes fullpath. This matches how DownloadThread fills its finished task copy.
    	if(o instanceof DownloadInfo)
    	{
    		DownloadInfo node = (DownloadInfo)o;
    		strGameId = node.name;
    		strName = node.detailUrl;
    		strCategory = node.description;
    		strThumbNail = node.packageName;
    		strFileSize = node.fileName;
    		strFileName = node.gameCategory;
    		strUrl = node.thumbUri;
        	strCurrentBytes = ""+node.numRetry;
        	strTotalBytes = node.fullPath + "";
        	strStatus = node.currentBytes + "";
        	strFullPath = node.gameId;
        	strPackageName = node.size;
        	strDetailUrl = node.extra;
    	}
    	else
    	{
    		DownloadNode node = (DownloadNode)o;
    		strGameId = node.gameId;
    		strName = node.name;
    		strCategory = node.category;
    		strThumbNail = node.thumbnail;
    		strFileSize = node.fileSize;
    		strFileName = node.fileName;
    		strUrl = node.url;
        	strCurrentBytes = "" + node.currentBytes;
        	strTotalBytes = "" + node.totalBytes;
        	strStatus = "" + node.status;
        	strFullPath = node.fullPath;
        	strPackageName = node.packageName;
        	strDetailUrl = node.detailUrl;
    	}
        String taskFileName = strGameId + ".kdtask";
	    // If a plain file sits where the .index directory should be, it is deleted so the
	    // directory can be created.
	    String taskDir = StoragePaths.downloadDir + File.separator + ".index";
		File base = new File(taskDir);
		if (!base.exists() || !base.isDirectory())
		{
			if (base.isFile())
			{
				base.delete();
			}
			base.mkdir();
		}
		String FILE_SAVE_NAME = taskDir + File.separator + taskFileName;
		// The previous task file is removed before a fresh one is written with append turned off.
		IOUtils.deleteRecursively(FILE_SAVE_NAME);
		FileOutputStream fos = null;
		try 
    	{
			fos = new FileOutputStream(FILE_SAVE_NAME, false);
			if (fos != null)
			{
				JSONObject saveObject = new JSONObject();
				putIfNotEmpty(saveObject, "gameid", strGameId);
				putIfNotEmpty(saveObject, "name", strName);
				putIfNotEmpty(saveObject, "category", strCategory);
				putIfNotEmpty(saveObject, "thumbnail", strThumbNail);
				putIfNotEmpty(saveObject, "filesize", strFileSize);
				putIfNotEmpty(saveObject, "filename", strFileName);

		        putIfNotEmpty(saveObject, "url", strUrl);
		        putIfNotEmpty(saveObject, "currentbytes", strCurrentBytes);
		        putIfNotEmpty(saveObject, "totalbytes", strTotalBytes);
		        putIfNotEmpty(saveObject, "status", strStatus);
		        putIfNotEmpty(saveObject, "fullpath", strFullPath);
		        
		        putIfNotEmpty(saveObject, "packagename", strPackageName);
		        putIfNotEmpty(saveObject, "detail_url", strDetailUrl);

				// write一定在close前面
				fos.write(saveObject.toString().getBytes());
				fos.flush();
				fos.close();
			}
	
		} 
    	catch (Exception e) 
    	{
			e.printStackTrace();
		}
		finally
		{
			if (fos != null)
			{
				try
				{
					fos.close();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
    }
    
    /**
     * Reads the whole file in a single read of available() bytes and parses it as JSON. A file
     * that exists but fails to read or parse is deleted and null is returned; a missing path also
     * returns null.
     */
    public static DownloadNode loadDownloadNode(String Path)
    {
    	DownloadNode node = null;
    	KasLog.debug("DownloadUtils","getDownloadNodeFromTaskFile " + Path);
    	File file = new File(Path);
    	if(file.exists() && file.isFile())
    	{
    		try 
			{
				FileInputStream fis = new FileInputStream(file.getAbsolutePath());
				int len = fis.available();
				byte[] buffer = new byte[len];
				len = fis.read(buffer);
                String readString = new String(buffer);
                fis.close();
                JSONObject jObject = (JSONObject) new JSONObject(readString);

                node= new DownloadNode();
                node.gameId = jObject.optString("gameid");
                node.thumbnail = jObject.optString("thumbnail");
                node.name = jObject.optString("name");
                node.category = jObject.optString("category");
                node.fileSize = jObject.optString("filesize");
                node.url = jObject.optString("url");
                node.currentBytes = jObject.optLong("currentbytes");
                node.totalBytes = jObject.optLong("totalbytes");
                node.status = jObject.optInt("status");
                node.fileName = jObject.optString("filename");
                node.fullPath = jObject.optString("fullpath");
                node.packageName = jObject.optString("packagename");
                node.detailUrl = jObject.optString("detail_url");
			} 
    		catch (Exception e) 
    		{
    			KasLog.warn("DownloadUtils","getDownloadNodeFromTaskFile error " + e.toString());
			}
    		if(node == null)
    		{
    			file.delete();
    		}
    	}
    	return node;
    }
    
    /**
     * Takes only the id; the .kdtask suffix and the .index directory are added here, mirroring
     * saveTaskFile.
     */
    public static void deleteTaskFile(String taskFileName)
    {
        String taskFileName_new = taskFileName + ".kdtask";
	    String taskDir = StoragePaths.downloadDir + File.separator + ".index";
		String FILE_SAVE_NAME = taskDir + File.separator + taskFileName_new;
		File file = new File(FILE_SAVE_NAME);
		file.delete();
    }
    
    
    // Lower-cases a content type and strips any parameters after ';'
    public static String normalizeMimeType(String type) 
    {
        String mimeType = null;
        // A null input is caught and returns null; for example, " Text/HTML; charset=UTF-8" gives
        // "text/html".
        try
        {
            mimeType = type.trim().toLowerCase(Locale.ENGLISH);
    
            final int semicolonIndex = mimeType.indexOf(';');
            if (semicolonIndex != -1)
            {
                mimeType = mimeType.substring(0, semicolonIndex);
            }
        }
        catch(NullPointerException e)
        {
	        return null;
	    }
        return mimeType;
    }

}
