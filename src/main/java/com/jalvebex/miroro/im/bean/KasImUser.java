/*
 * Holds one user's ID, nickname and avatar address and writes them to a JSONObject under the keys
 * id, name and image, which differ from the field names.
 */
package com.jalvebex.miroro.im.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>用户信息</p>
 */
public class KasImUser implements Serializable
{
	/**
	 * ID
	 */
	public String userId;
	/**
	 * 昵称
	 */
	public String nickname;
	/**
	 * 头像
	 */
	public String avatarUrl;
	
	/**
	 * <p>构造函数</p>
	 * @param userId 	用户ID
	 */
	public KasImUser(String userId)
	{
		this.userId = userId;
		
		// Nickname and avatar start empty rather than null, so toJsonObject emits empty strings
		// for them.
		this.nickname = "";
		this.avatarUrl = "";
	}
	
	/**
	 * <p>将对象转为Json对象</p>
	 * 
	 * @return	json	JSONObject
	 * @throws JSONException
	 */
	public JSONObject toJsonObject() throws JSONException
	{
		JSONObject json = new JSONObject();
		
		json.put("id", this.userId);
		json.put("name", this.nickname);
		json.put("image", this.avatarUrl);
		
		return json;
	}
}
