/*
 * Parses three list responses into CacheEntry results: message items with a creator and meta ids,
 * notification items, and badge counts. Each method reads "code" and "message" first and fills its
 * list only when the code is 0 and "data" is present. The list is created up front, so after a
 * failure or a non-zero code the payload is an empty list, never null. count holds the code (-1
 * when it could not be read) and tag holds the message. Exceptions, including the one a null root
 * causes, are logged and swallowed, and any items parsed before the exception stay in the list.
 */
package com.jalvebex.miroro.parser;

import com.jalvebex.miroro.data.CacheEntry;
import com.jalvebex.miroro.data.HomeBadgeData;
import com.jalvebex.miroro.data.NotificationItem;
import com.jalvebex.miroro.data.SystemMessage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.miroro.zues.utils.Logger;

public class MessageParser {
	/**
	 * 解析回复消息
	 */
	public static CacheEntry parseReplyMessages(JSONObject jRoot){
		// A null jRoot skips this log and then fails at getInt, giving rc -1 and an empty list.
		if (null != jRoot)
		{
			Logger.debug("Parser_Message", "parseReplyMessageList :"+jRoot.toString());
		}
		ArrayList<SystemMessage> list = new ArrayList<SystemMessage>();
		String strKey = "";
		String strMsg = "";
		int rc = -1;
		try
		{
			rc = jRoot.getInt("code");
			strMsg = jRoot.optString("message");
			Logger.info("Parser_Message", "rc = "+rc+" msg="+strMsg);
			if (0 == rc)
			{//返回成功
				if (jRoot.has("data"))
				{
					JSONObject jData = jRoot.getJSONObject("data");
					// breakpoint goes back to the caller in key, as an empty string when absent.
					strKey = jData.optString("breakpoint");
					if (null != jData)
					{
						if (jData.has("items"))
						{
							JSONArray array = jData.getJSONArray("items");			
							for (int i = 0; i < array.length(); i++)
							{
								JSONObject jsonObject = array.getJSONObject(i);
								SystemMessage item = new SystemMessage();
								
								if (null != jsonObject)
								{
									item.roomId = jsonObject.optString("roomId");
									// creator is optional; without it the user fields are simply
									// not assigned here.
									if (jsonObject.has("creator"))
									{
										JSONObject jUser = jsonObject.getJSONObject("creator");
										if (null != jUser)
										{
											item.uid = jUser.optString("uid");
											item.nickname = jUser.optString("nickname");
											item.avatar = jUser.optString("avatar");
											item.gender = jUser.optString("gender");
										}
									}
									// createdTime is the only numeric field, 0 when absent; type
									// is kept as a string.
									item.time = jsonObject.optLong("createdTime");
									item.content = jsonObject.optString("content");
									item.url = jsonObject.optString("url");
									item.type = String.valueOf(jsonObject.optString("type"));
									// meta carries the ids and originContent. When meta is present
									// but not an object, getJSONObject throws and the loop ends.
									if (jsonObject.has("meta"))
									{
										JSONObject meta = jsonObject.getJSONObject("meta");
										item.videoId = meta.optString("videoId");
										item.timelineId = meta.optString("timelineId");
										item.commentId = meta.optString("commentId");
										item.originContent = meta.optString("originContent");
									}
									list.add(item);
								}
							}	
						}
					}
					Logger.info("Parser_Message", "parser sucess");
				}
			}
			
		}catch (Exception e)
		{
			Logger.error("Parser_Message", "error "+e.toString());
			//app本地数据解析错误
		}
		CacheEntry oResult = new CacheEntry();
		oResult.payload = list;
		oResult.count = rc;
		oResult.tag = strMsg;
		oResult.key = strKey;
		return oResult;
	}
	/**
	 * 消息中心接口
	 */
	public static CacheEntry parseSystemMessages(JSONObject jRoot){
		if (null != jRoot)
		{
			Logger.debug("Parser_Message", "parseSystemMessageUnRead :"+jRoot.toString());
		}
		ArrayList<NotificationItem> list = new ArrayList<NotificationItem>();
		String strKey = "";
		String strMsg = "";
		int rc = -1;
		try
		{
			rc = jRoot.getInt("code");
			strMsg = jRoot.optString("message");
			Logger.info("Parser_Message", "rc = "+rc+" msg="+strMsg);
			if (0 == rc)
			{//返回成功
				if (jRoot.has("data"))
				{
					JSONObject jData = jRoot.getJSONObject("data");
					// Unlike the reply list, breakpoint is not put in the entry's key. It is
					// copied onto every NotificationItem below, and the returned CacheEntry leaves
					// key unset.
					if (null != jData && jData.has("breakpoint"))
					{
						strKey = jData.getString("breakpoint");
					}
					if (null != jData && jData.has("items"))
					{
						JSONArray array = jData.getJSONArray("items");			
						for (int i = 0; i < array.length(); i++)
						{
							JSONObject jsonObject = array.getJSONObject(i);
							NotificationItem item = new NotificationItem();
							item.breakpoint = strKey;
							if (null != jsonObject)
							{
								item.id = jsonObject.optString("id");
								item.title = jsonObject.optString("title");
								item.content = jsonObject.optString("content");
								item.icon = jsonObject.optString("icon");
								item.createdTime = jsonObject.optLong("createdTime");
								item.url = jsonObject.optString("url");
								list.add(item);
							}
						}	
					}
					Logger.info("Parser_Message", "parser sucess");
				}
			}
			
		}catch (Exception e)
		{
			Logger.error("Parser_Message", "error "+e.toString());
			//app本地数据解析错误
		}
		CacheEntry oResult = new CacheEntry();
		oResult.payload = list;
		oResult.count = rc;
		oResult.tag = strMsg;
		return oResult;
	}
	/**
	 * 消息中心未读数量更新
	 */
	public static CacheEntry parseUnreadCounts(JSONObject jObject){
		// debugFormat is given jObject directly, even when it is null. A null jObject then fails
		// at getInt and returns rc -1 with an empty list.
		Logger.debugFormat("Parser_Message", "%s%s", "parseSystemMessageUnRead",jObject);
		ArrayList<HomeBadgeData> list = new ArrayList<HomeBadgeData>();
		int rc = -1;
		String strMsg = "";
		try {
			rc = jObject.getInt("code");
			strMsg = jObject.optString("message");
			Logger.info("Parser_Message", "rc = "+rc+" msg="+strMsg);
			if (0 == rc)
			{//返回成功
				if (jObject.has("data"))
				{
					// Here data is itself an array with one badge object per element, so
					// getJSONArray throws if data is sent as an object instead.
					JSONArray array = jObject.getJSONArray("data");			
					for (int i = 0; i < array.length(); i++)
					{
						JSONObject jsonObject = array.getJSONObject(i);
						HomeBadgeData item = new HomeBadgeData();
						// All counts are kept as the strings sent, and a missing key gives an
						// empty string. upCount, subscriberCount and subhead state that default
						// explicitly.
						item.type = jsonObject.optString("type");
						//系统消息数
						item.sysMessageCount = jsonObject.optString("sysMessageCount");
						//回复消息数
						item.replyCount = jsonObject.optString("replyCount");
						//动态消息数
						item.timelineCount = jsonObject.optString("timelineCount");
						//总数
						item.count = jsonObject.optString("count");
						item.upCount = jsonObject.optString("upCount","");
						item.subscriberCount = jsonObject.optString("subscriberCount","");
						item.subhead = jsonObject.optString("subhead","");
						list.add(item);
					}	
					Logger.info("Parser_Message", "parser sucess");
				}
			}
		} catch (Exception e) {
			Logger.error("Parser_Message", "error "+e.toString());
		}
		CacheEntry oResult = new CacheEntry();
		oResult.payload = list;
		oResult.count = rc;
		oResult.tag = strMsg;
		return oResult;
	}
}
