/*
 * Message body that carries one file address; toJson extends the empty object from MessageBody
 * with a url key, and VoiceMessageBody builds on it.
 */
package com.jalvebex.miroro.im.bean.messagebody;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>文件消息体</p>
 */
public class FileMessageBody extends MessageBody implements Serializable
{
	/**
	 * 文件地址
	 */
	public String url;
	
	/**
	 * <p> 构造方法 </p>
	 * 
	 * @param url		文件地址
	 */
	public FileMessageBody(String url)
	{
		super();
		
		this.url = url;
	}
	
	@Override
	public JSONObject toJson() throws JSONException
	{
		JSONObject json = super.toJson();
		
		json.put("url", this.url);
		
		return json;
	}
}
