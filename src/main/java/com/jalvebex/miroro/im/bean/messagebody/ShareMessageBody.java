/*
 * Share message body pairing a URL with a NavItem, which is nested as a JSON object under navitem
 * through IMUtils in both directions.
 */
package com.jalvebex.miroro.im.bean.messagebody;

import com.jalvebex.miroro.im.utils.IMUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.im.client.nav.NavItem;

/**
 * <p>分享消息体</p>
 */
public class ShareMessageBody extends MessageBody implements Serializable
{
	/**
	 * 分享内容
	 */
	public NavItem navItem = new NavItem();
	
	/**
	 * 分享URL
	 */
	public String url = "";
	
	@Override
	public JSONObject toJson() throws JSONException
	{
		JSONObject json = super.toJson();
		
		json.put("url", this.url);
		
		JSONObject title = IMUtils.navItemToJson(this.navItem);
		json.put("navitem", title);
		
		return json;
	}
	
	/**
	 * <p>解析JSON</p>
	 * @param json
	 * @return ShareMessageBody
	 */
	public static ShareMessageBody fromJson(JSONObject json)
	{
		ShareMessageBody body = null;
		
		if(json != null)
		{
			body = new ShareMessageBody();
			
			// A missing url yields an empty string, matching the field default.
			body.url = json.optString("url", "");
			
			// When navitem is absent or not an object, the body keeps the empty NavItem from its
			// field initializer instead of null.
			JSONObject navItem = json.optJSONObject("navitem");
			if(navItem != null)
			{
				body.navItem = IMUtils.jsonToNavItem(navItem);
			}
		}
		
		return body;
	}
}
