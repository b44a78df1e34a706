/*
 * System message body with text content, parsed rich-text runs and an optional NavItem. Content
 * should go through setContent so richTexts stays in step with it; toJson writes only content and
 * navitem, and fromJson rebuilds richTexts by parsing the stored content again.
 */
package com.jalvebex.miroro.im.bean.messagebody;

import com.jalvebex.miroro.constants.RichText;
import com.jalvebex.miroro.im.utils.IMUtils;
import com.jalvebex.miroro.utils.KasUtil;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.im.client.nav.NavItem;

/**
 * <p>系统消息体</p>
 */
public class SystemMessageBody extends MessageBody implements Serializable
{
	/**
	 * 内容
	 */
	public String content = "";

	/**
	 * 内容TITLE
	 */
	public NavItem navItem;
	
	/**
	 * richText数据
	 */
	public ArrayList<RichText> richTexts;

	/**
	 * <p> 设置内容并解析richText </p>
	 * @param metaTitle
	 */
	public void setContent(String metaTitle)
	{
		this.content = metaTitle;
		// Parsed runs are derived from the text each time it is set, not read from JSON.
		this.richTexts = KasUtil.parseRichText(metaTitle);
	}
	
	@Override
	public JSONObject toJson() throws JSONException
	{
		JSONObject json = super.toJson();
		
		json.put("content", this.content);
		
		JSONObject title = IMUtils.navItemToJson(navItem);
		json.put("navitem", title);
		
		return json;
	}
	
	/**
	 * <p>解析JSON</p>
	 * @param json
	 * @return SystemMessageBody
	 */
	public static SystemMessageBody fromJson(JSONObject json)
	{
		SystemMessageBody body = null;
		
		if(json != null)
		{
			body = new SystemMessageBody();
			
			String content = json.optString("content", "");
			body.setContent(content);

			JSONObject navItem = json.optJSONObject("navitem");
			// navItem has no field default, so it stays null when navitem is missing.
			if(navItem != null)
			{
				body.navItem = IMUtils.jsonToNavItem(navItem);
			}
		}
		
		return body;
	}
}
