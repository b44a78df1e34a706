/*
 * Text message body whose constructor parses the text into rich-text runs; only the raw text is
 * serialized, and fromJson goes back through the constructor so richTexts is rebuilt on load.
 */
package com.jalvebex.miroro.im.bean.messagebody;

import com.jalvebex.miroro.constants.RichText;
import com.jalvebex.miroro.utils.KasUtil;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>文本消息体</p>
 */
public class TextMessageBody extends MessageBody implements Serializable
{
	/**
	 * 文本内容
	 */
	public String text;
	
	/**
	 * richText数据
	 */
	public ArrayList<RichText> richTexts;

	/**
	 * <p> 构造方法 </p>
	 * 
	 * @param text		文本内容
	 */
	public TextMessageBody(String text)
	{
		super();
		
		this.text = text;
		this.richTexts = KasUtil.parseRichText(text);
	}

	@Override
	public JSONObject toJson() throws JSONException
	{
		JSONObject json = super.toJson();
		
		json.put("text", this.text);
		
		return json;
	}

	/**
	 * <p>解析JSON</p>
	 * @param json
	 * @return TextMessageBody
	 */
	public static TextMessageBody fromJson(JSONObject json)
	{
		TextMessageBody body = null;
		
		if(json != null)
		{
			// A missing text key becomes an empty string, so the body is built from an empty
			// string rather than null.
			String text = json.optString("text", "");
			
			body = new TextMessageBody(text);
		}
		
		return body;
	}
}
