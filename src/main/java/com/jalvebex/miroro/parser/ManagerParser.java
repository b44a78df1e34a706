/*
 * Converts the manager-list and blacklist responses into CacheEntry results. Both methods read the
 * numeric "code" and the "message" first. They build UserItem entries from the listed users only
 * when the code is 0 and a "data" object is present. count carries the code (-1 when it could not
 * be read), tag carries the message, and payload stays null unless parsing reached the data
 * object; the blacklist also returns its "breakpoint" in key. Any exception is logged and
 * swallowed, so a CacheEntry always comes back.
 */
package com.jalvebex.miroro.parser;

import com.jalvebex.miroro.data.CacheEntry;
import com.jalvebex.miroro.data.ManagerList;
import com.jalvebex.miroro.data.UserItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.miroro.zues.utils.Logger;

/**
 * 解析观众操作数据
 */
public class ManagerParser
{
	/**
	 * 解析观众操作接口数据(房管列表)
	 */
	public static CacheEntry parseManager(JSONObject jRoot)
	{
		// Only the log is guarded: with a null jRoot the getInt below throws, and the catch leaves
		// rc -1 and a null payload.
		if (null != jRoot)
		{
			Logger.debug("Parser_Manager", "parseManager :"+jRoot.toString());
		}
		String strMsg = "";
		int rc = -1;
		ManagerList oData = null;
		try
		{
			// getInt throws when code is missing or not a number, leaving rc at -1; optString
			// turns a missing message into an empty string.
			rc = jRoot.getInt("code");
			strMsg = jRoot.optString("message");
			Logger.info("Parser_Manager", "rc = "+rc+" msg="+strMsg);
			if (0 == rc)
			{//返回成功
				if (jRoot.has("data"))
				{
					oData = new ManagerList();
					JSONObject jData = jRoot.getJSONObject("data");
					oData.isCreator = jData.optBoolean("isCreator");
					if (jData.has("managerList"))
					{
						JSONArray array = jData.getJSONArray("managerList");			
						for (int i = 0; i < array.length(); i++)
						{
							JSONObject jsonObject = array.getJSONObject(i);
							UserItem item = new UserItem();
							item.uid = jsonObject.optString("uid");
							item.gender = jsonObject.optString("gender");
							item.avatar = jsonObject.optString("avatar");
							item.nickname = jsonObject.optString("nickname");
							// rank is optional, but when present it must be an object. Otherwise
							// getJSONObject throws, the loop stops, and the users added so far
							// stay in the payload with rc already 0.
							if (jsonObject.has("rank"))
							{
								JSONObject rank = jsonObject.getJSONObject("rank");
								item.point = rank.optString("point");
							}
							oData.managers.add(item);
						}	
					}
					Logger.info("Parser_Manager", "parser sucess");
				}
			}
		}catch (Exception e)
		{
			Logger.error("Parser_Manager", "error "+e.toString());
			//app本地数据解析错误
		}
		CacheEntry oResult = new CacheEntry();
		oResult.payload = oData;
		oResult.count = rc;
		oResult.tag = strMsg;
		return oResult;
	}
	/**
	 * 解析观众操作接口数据（禁言列表）
	 */
	public static CacheEntry parseBlackList(JSONObject jRoot)
	{
		if (null != jRoot)
		{
			Logger.debug("Parser_Manager", "parseBlackList :"+jRoot.toString());
		}
		String strMsg = "";
		String strKey = "";
		int rc = -1;
		ArrayList<UserItem> list = null;
		try
		{
			rc = jRoot.getInt("code");
			strMsg = jRoot.optString("message");
			Logger.info("Parser_Manager", "rc = "+rc+" msg="+strMsg);
			if (0 == rc)
			{//返回成功
				if (jRoot.has("data"))
				{
					list = new ArrayList<UserItem>();
					JSONObject jData = jRoot.getJSONObject("data");
					strKey = jData.optString("breakpoint");
					if (jData.has("items"))
					{
						JSONArray array = jData.getJSONArray("items");			
						for (int i = 0; i < array.length(); i++)
						{
							JSONObject jsonObject = array.getJSONObject(i);
							UserItem item = new UserItem();
							item.uid = jsonObject.optString("uid");
							item.gender = jsonObject.optString("gender");
							item.avatar = jsonObject.optString("avatar");
							item.nickname = jsonObject.optString("nickname");
							if (jsonObject.has("rank"))
							{
								JSONObject rank = jsonObject.getJSONObject("rank");
								item.point = rank.optString("point");
							}
							// meta works like rank; silentTypeName is the one field this list
							// reads beyond what the manager entries carry.
							if (jsonObject.has("meta"))
							{
								JSONObject meta = jsonObject.getJSONObject("meta");
								item.silentTypeName = meta.optString("silentTypeName");
							}
							list.add(item);
						}	
					}
					Logger.info("Parser_Manager", "parser sucess");
				}
			}
		}catch (Exception e)
		{
			Logger.error("Parser_Manager", "error "+e.toString());
			//app本地数据解析错误
		}
		CacheEntry oResult = new CacheEntry();
		oResult.payload = list;
		oResult.count = rc;
		oResult.tag = strMsg;
		oResult.key = strKey;
		return oResult;
	}
}
