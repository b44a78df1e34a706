/*
 * Wraps the Qiniu Android SDK's UploadManager to put one local file under a key with a token. It
 * turns progress, cancellation and the completion response into calls on the inherited listener,
 * passing the inherited tag. All instances share one static UploadManager, built from the
 * toolkit's configuration and rebuilt only when the constructor sees that
 * tv.miroro.record.api.UploadManager.upHost differs from the host it was last built for. buildKey
 * produces the object key that callers pass to upload, and formatTime stamps one kind of failure
 * message.
 */
package com.jalvebex.miroro.uploadmanager;

import com.jalvebex.miroro.toolkit.upload.UploaderException;
import com.jalvebex.miroro.utils.KasLog;
import com.jalvebex.miroro.utils.KasUtil;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class QiniuFileUpload extends AbstractHttpFileUpload 
{
	private static UploadManager uploadManager = null;
	private static String lastToken = null;
	/** The upload host the shared manager was built for (the setting miroro.qiniu.up). */
	private static String uploadHost = null;
	boolean cancelled = false;
	public QiniuFileUpload()
	{
		// The shared manager is created on first use and replaced when the configured upload host
		// changes; upload reads the static manager when it runs, so every instance then uses
		// whichever manager is current.
		if (uploadManager == null || !tv.miroro.record.api.UploadManager.upHost.equals(uploadHost))
		{
			uploadHost = tv.miroro.record.api.UploadManager.upHost;
			uploadManager = new UploadManager(com.jalvebex.miroro.toolkit.upload.QiniuFileUpload.configuration(null));
		}
	}

	static String formatTime(long ts) {
		Calendar cal = Calendar.getInstance();
	    cal.setTimeInMillis(ts);
	    int year = cal.get(Calendar.YEAR);
	    int month = cal.get(Calendar.MONTH) + 1;
	    int day = cal.get(Calendar.DAY_OF_MONTH);
	    int hour = cal.get(Calendar.HOUR_OF_DAY);
	    int minute = cal.get(Calendar.MINUTE);
	    int sc = cal.get(Calendar.SECOND);

	    // Produces a 14-digit local-time string: a four-digit year, then two digits each for
	    // month, day, 24-hour hour, minute and second. Calendar.MONTH counts from zero, hence the
	    // +1.
	    return String.format(Locale.US,
	        "%04d%02d%02d%02d%02d%02d", year, month, day, hour, minute, sc);
	}
	
	public void upload(String strPath, final String token, String strKey)
	{
		KasLog.debug("QiniuFileUpload", "upload " + strPath + " key=" + strKey);
	    HashMap<String, String> params = new HashMap<String, String>();
	    UpProgressHandler upProgressHandler = new UpProgressHandler()
	    {
	          @Override
	          public void progress(String key, double percent)
	          {
	            if (QiniuFileUpload.this.listener != null)
	              QiniuFileUpload.this.listener.onProgress(QiniuFileUpload.this.tag, (int)(10000.0D * percent));
	          }
	        };
	    UploadOptions opt = new UploadOptions(params, null, false, upProgressHandler, new UpCancellationSignal()
	    {
	          @Override
	          public boolean isCancelled()
	          {
	            // The SDK polls this signal, so once cancelled is true, an upload in progress is
	            // stopped.
	            return QiniuFileUpload.this.cancelled;
	          }
	        });
	    
	    uploadManager.put(strPath, strKey, token, new UpCompletionHandler()
	    {
	          @Override
	          public void complete(String key, ResponseInfo rinfo, JSONObject rst)
	          {
	        	  KasLog.debug("QiniuFileUpload", "complete response = " + rst);
			        // Nothing is reported when no listener is set. The checks run in a fixed
			        // order: a null ResponseInfo gives code 2, status -3 or -4 gives code 6, and
			        // cancellation gives 4. Server or network errors give 2, an OK status passes
			        // the response JSON to onSuccess, a retryable status gives 5, and anything
			        // else gives 3.
			        if (QiniuFileUpload.this.listener != null)
			        {
			          if (rinfo == null)
			            QiniuFileUpload.this.listener.onFailure(QiniuFileUpload.this.tag, new UploaderException(2, "rinfo == null"));
			          
			          else {
			            if ((rinfo.statusCode == -3) || (rinfo.statusCode == -4))
			            {
			              QiniuFileUpload.this.listener.onFailure(QiniuFileUpload.this.tag, new UploaderException(6, rinfo.toString()));
			              return;
			            }
			            if (QiniuFileUpload.this.cancelled || rinfo.isCancelled())
			            {
			              QiniuFileUpload.this.listener.onFailure(QiniuFileUpload.this.tag, new UploaderException(4, rinfo.toString()));
			            }
			            else
			            {
			              if ((rinfo.isServerError()) || (rinfo.isNetworkBroken()))
			              {
			            	  QiniuFileUpload.this.listener.onFailure(QiniuFileUpload.this.tag, new UploaderException(2, rinfo.toString()));
			            	  return;
			              }
			              if (rinfo.isOK())
			              {
			            	  QiniuFileUpload.this.listener.onSuccess(QiniuFileUpload.this.tag, rst);
			                return;
			              }
			              if (rinfo.needRetry())
			              {
			                QiniuFileUpload.this.listener.onFailure(QiniuFileUpload.this.tag, new UploaderException(5, rinfo.toString()));
			              }
			              else {
			            	  String strTime = formatTime(System.currentTimeMillis());
			            	  // This last failure message carries the current local time from
			            	  // formatTime, the token and the response text.
			            	  QiniuFileUpload.this.listener.onFailure(QiniuFileUpload.this.tag, new UploaderException(3, strTime + ",token:" + token + "," + rinfo.toString()));
			              }
			            }
			          }
			        }
	          }
	        }
	      , opt);
	}

	/**
	 * Builds keys of the form prefix/id/currentMillis.extension; for example, type "2" with id
	 * "42" gives "jellyfish/avatar/42/<millis>.jpg". A type that KasUtil.isEmpty reports empty
	 * yields null, which FileUploadTask treats as failure. A null id becomes an empty segment, and
	 * unrecognised types get no prefix, so type "5" with a null id gives "/<millis>.jpg". Two
	 * calls in the same millisecond with equal arguments produce the same key.
	 */
	public static String buildKey(String type, String imid)
	{
		if (KasUtil.isEmpty(type))
			return null;
		if (imid == null)
			imid = "";
		StringBuffer sb = new StringBuffer();
		if (type.equals("11"))
		{
			sb.append("jellyfish/im/group/icon/").append(imid).append("/").append(System.currentTimeMillis()).append(".jpg");
		}else if (type.equals("10"))
		{
			sb.append("jellyfish/im/audio/").append(imid).append("/").append(System.currentTimeMillis()).append(".m4a");
		}else if (type.equals("2"))
		{
			sb.append("jellyfish/avatar/").append(imid).append("/").append(System.currentTimeMillis()).append(".jpg");
		}
		else {
			sb.append(imid).append("/").append(System.currentTimeMillis()).append(".jpg");
		}
		return sb.toString();
	}
}
