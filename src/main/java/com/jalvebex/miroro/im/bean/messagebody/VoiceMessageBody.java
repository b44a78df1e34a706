/*
 * Voice message body adding duration and state to the inherited file URL; toJson output holds url,
 * duration and state, and fromJson reads those three keys back.
 */
package com.jalvebex.miroro.im.bean.messagebody;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>语音消息体</p>
 */
public class VoiceMessageBody extends FileMessageBody implements Serializable
{
	/**
	 * 时长
	 */
	public int duration;
	
	/**
	 * 语音状态
	 */
	public int state;
	
	/**
	 * <p> 构造方法 </p>
	 * 
	 * @param url		文件地址
	 * @param duration	时长
	 */
	public VoiceMessageBody(String url, int duration)
	{
		super(url);
		
		this.duration = duration;
		this.state = 0;
	}

	@Override
	public JSONObject toJson() throws JSONException
	{
		JSONObject json = super.toJson();
		
		json.put("duration", this.duration);
		
		json.put("state", this.state);
		
		return json;
	}

	/**
	 * <p>解析JSON</p>
	 * @param json
	 * @return VoiceMessageBody
	 */
	public static VoiceMessageBody fromJson(JSONObject json)
	{
		VoiceMessageBody body = null;
		
		if(json != null)
		{
			String url = json.optString("url", "");
			
			int duration = json.optInt("duration", 0);
			int state = json.optInt("state", 0);
			
			body = new VoiceMessageBody(url, duration);
			// State is assigned after construction because the constructor always resets it to 0;
			// set earlier, the stored value would be lost.
			body.state = state;
		}
		
		return body;
	}
}
