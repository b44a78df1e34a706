/*
 * Image message body holding description, address, category, result ID, state and two drawable
 * IDs; toJson and fromJson use the same lowercase keys, so a body written by one is read back by
 * the other.
 */
package com.jalvebex.miroro.im.bean.messagebody;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>图片消息体</p>
 */
public class ImageMessageBody extends MessageBody implements Serializable
{
	/**
	 * 图片描述
	 */
	public String text;
	
	/**
	 * 图片地址
	 */
	public String url;
	
	/**
	 * 图片分类
	 */
	public String type;
	
	/**
	 * 图片ID
	 */
	public String resultId;
	
	/**
	 * 图片状态
	 */
	public int state = 0;
	
	/**
	 * drawable id
	 */
	public int drawableId;
	
	/**
	 * 结果 drawable id
	 */
	public int resultDrawableId;
	
	@Override
	public JSONObject toJson() throws JSONException
	{
		JSONObject json = super.toJson();
		
		json.put("text", this.text);
		json.put("url", this.url);
		json.put("type", this.type);
		// Key names are all lowercase, unlike the fields; fromJson must use the same spelling.
		json.put("resultid", this.resultId);
		json.put("state", this.state);
		json.put("drawableid", this.drawableId);
		json.put("resultdrawableid", this.resultDrawableId);
		
		return json;
	}
	
	/**
	 * <p>解析JSON</p>
	 * 
	 * @param json
	 * 
	 * @return	ImageMessageBody
	 */
	public static ImageMessageBody fromJson(JSONObject json)
	{
		ImageMessageBody body = null;
		
		if(json != null)
		{
			// Missing keys fall back to empty strings and 0, so a partly filled object still
			// yields a body; only a null input returns null.
			body = new ImageMessageBody();
			
			body.text = json.optString("text", "");
			body.url = json.optString("url", "");
			body.type = json.optString("type", "");
			body.resultId = json.optString("resultid", "");
			body.state = json.optInt("state", 0);
			body.drawableId = json.optInt("drawableid", 0);
			body.resultDrawableId = json.optInt("resultdrawableid", 0);
		}
		
		return body;
	}
}
