/*
 * Uploads a local file in two stages: it first asks MyHttpMgr for an upload token for the given
 * type, then hands the file, the token and a key from QiniuFileUpload.buildKey to a
 * QiniuFileUpload, whose results come back through uploadListener. The caller's MyHttpHandler is
 * kept in a field that both the token callback and uploadListener read. Every outcome therefore
 * reaches it as onStart, onFailure or onSuccess, including an early rejection of a missing file or
 * a directory.
 */
package com.jalvebex.miroro.uploadmanager;

import com.jalvebex.miroro.myhttp.MyHttpHandler;
import com.jalvebex.miroro.myhttp.MyHttpMgr;
import com.jalvebex.miroro.utils.KasUtil;

import java.io.File;

import org.json.JSONObject;

public class FileUploadTask 
{
	private MyHttpHandler handler = null;

	public void upload(final String type, final String id, final File file, MyHttpHandler handler)
	{
		// The handler is reassigned on each call, so callbacks still pending from an earlier call
		// on the same instance report to the newest handler.
		this.handler = handler;
		if (file == null || !file.exists() || file.isDirectory())
		{
			if (this.handler != null)
			{
				this.handler.onFailure(-1, null);
			}
			return;
		}
		MyHttpMgr.getInstance().getUploadToken(new MyHttpHandler() {
			
			@Override
			public void onStart()
			{
				if (FileUploadTask.this.handler != null)
				{
					FileUploadTask.this.handler.onStart();
				}
			}
			
			@Override
			public void onSuccess(String url, JSONObject rst)
			{
				if (rst == null)
				{
					// Calls this anonymous handler's own onFailure, which forwards to the caller's
					// handler if one is set.
					onFailure(-1, null);
				}else {
					// The token response counts only when its code is 0 and its data string is
					// non-empty; anything else is forwarded as failure -1 with no message.
					int nRet = rst.optInt("code", -1);
					String strToken = rst.optString("data", null);
					if (nRet != 0 || KasUtil.isEmpty(strToken))
					{
						onFailure(-1, null);
					}else {
						String strKey = QiniuFileUpload.buildKey(type, id);
						if (KasUtil.isEmpty(strKey))
						{
							onFailure(-1, null);
						}else {
							QiniuFileUpload uploader = new QiniuFileUpload();
							uploader.setListener(uploadListener);
							uploader.upload(file.getAbsolutePath(), strToken, strKey);
						}
					}
				}
			}
			
			@Override
			public void onFailure(int errorcode, String strMsg)
			{
				if (FileUploadTask.this.handler != null)
				{
					FileUploadTask.this.handler.onFailure(errorcode, strMsg);
				}
			}
		}, type);
	}
	
	private AbstractHttpFileUpload.HttpFileUploadListener uploadListener = new AbstractHttpFileUpload.HttpFileUploadListener() {
		
		@Override
		public void onFailure(Object tag, Object rst)
		{
			if (FileUploadTask.this.handler != null)
			{
				FileUploadTask.this.handler.onFailure(-1, null);
			}
		}
		
		@Override
		public void onProgress(Object tag, int percent)
		{

		}
		
		@Override
		public void onSuccess(Object tag, Object rst)
		{
			JSONObject jsonRst = (JSONObject)rst;
			if (rst == null)
			{
				if (FileUploadTask.this.handler != null)
				{
					FileUploadTask.this.handler.onFailure(-1, null);
				}
			}else {
				String strKey = null;
				// On success the caller receives the stored object's key from the storage response
				// as the url argument of onSuccess, with a null JSON body.
				strKey = jsonRst.optString("key", null);
				if (KasUtil.isEmpty(strKey))
				{
					if (FileUploadTask.this.handler != null)
					{
						FileUploadTask.this.handler.onFailure(-1, null);
					}
				}else {
					if (FileUploadTask.this.handler != null)
					{
						FileUploadTask.this.handler.onSuccess(strKey, null);
					}
				}
			}
		}
	};
	
}
