package com.jalvebex.miroro.im.bean.messagebody;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>消息体</p>
 */
public abstract class MessageBody implements Serializable
{
	/**
	 * <p> 构造方法 </p>
	 */
	public MessageBody()
	{
	}

	/**
	 * <p>将对象转为Json对象</p>
	 * <p>注意：toJson和fromJson并不是成对出现</p>
	 * 
	 * @return	json	JSONObject
	 * @throws JSONException
	 */
	public JSONObject toJson() throws JSONException
	{
		JSONObject json = new JSONObject();
		
		return json;
	}
}
