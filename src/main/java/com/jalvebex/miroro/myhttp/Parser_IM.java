/*
 * Turns JSON responses from the IM part of the server into app beans wrapped in a ParserRet. Every
 * public method reads the same envelope, an int code defaulting to -1 and a message defaulting to
 * "", and then walks the data member, copying each field it knows into new objects.
 * parseSearchResult and parseSearchItems both pass each entry through the private parseSearchItem,
 * so they share the same type rules and defaults. No state is kept between calls, and a ParserRet
 * comes back even for null input, so callers must check both code and whether data is null.
 */
package com.jalvebex.miroro.myhttp;

import com.jalvebex.miroro.constants.ParserRet;
import com.jalvebex.miroro.im.bean.KasImGroup;
import com.jalvebex.miroro.im.bean.KasImSearchItem;
import com.jalvebex.miroro.im.bean.KasImSearchResult;
import com.jalvebex.miroro.utils.KasLog;
import com.jalvebex.miroro.utils.KasUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Parser_IM
{
	/**
	 * Returns a list that is never null. A null input, a missing data object or a missing
	 * navItemList gives an empty list with code -1 or the server's code.
	 */
	public static ParserRet parseRecommendGroups(JSONObject jsonObj)
	{
		int nRetCode = -1;
		String strRetMsg = "";
		List<KasImGroup> arrRet = new ArrayList<KasImGroup>();
		if (jsonObj != null)
		{
            KasLog.info("Parser_IM", "parse recommanded group " + jsonObj.toString());
			nRetCode = jsonObj.optInt("code", -1);
			strRetMsg = jsonObj.optString("message", "");
			JSONObject jsonData = jsonObj.optJSONObject("data");
			if (jsonData != null)
			{
				JSONArray jsonArray = jsonData.optJSONArray("navItemList");
				if (!KasUtil.isEmpty(jsonArray))
				{
					JSONObject oldJsonObj = null;
					for (int i = 0; i < jsonArray.length(); i++)
					{
						oldJsonObj = jsonArray.optJSONObject(i);
						// Elements that are not JSON objects are skipped, so the result can be
						// shorter than navItemList.
						if (oldJsonObj != null)
						{
							String strTarget = oldJsonObj.optString("targetKey", "");
							KasImGroup group = new KasImGroup(strTarget);
							group.name = oldJsonObj.optString("name", "");
							group.cover = oldJsonObj.optString("cover", "");
							JSONObject meta = oldJsonObj.optJSONObject("meta");
							if (meta != null)
							{
								group.announcement = meta.optString("announcement", "");
								// Without meta, announcement and count keep what KasImGroup sets.
								// With meta but no count field, optInt gives 0.
								group.count = meta.optInt("count");
							}
							// Every recommended group gets state -1, whatever the response holds.
							group.state = -1;
							arrRet.add(group);
						}
					}
				}
			}
		}
		
		ParserRet ret = new ParserRet();
		ret.data = arrRet;
		ret.code = nRetCode;
		ret.message = strRetMsg;
		return ret;
	}
	
	/**
	 * Builds one flat item list in which each panel adds a "header" item followed by its entries.
	 * For example, two panels with 2 and 3 valid entries give 7 items, each header first. data
	 * stays null without a data object, but an empty KasImSearchResult is returned when data
	 * exists with no panels.
	 */
	public static ParserRet parseSearchResult(JSONObject jsonObj)
	{
		int nRetCode = -1;
		String strRetMsg = "";
		KasImSearchResult searchRet = null;
		if (jsonObj != null)
		{
            KasLog.info("Parser_IM", "parse recommanded group " + jsonObj.toString());
			nRetCode = jsonObj.optInt("code", -1);
			strRetMsg = jsonObj.optString("message", "");
			JSONObject jsonData = jsonObj.optJSONObject("data");
			if (jsonData != null)
			{
				searchRet = new KasImSearchResult();
				JSONArray jsonArray = jsonData.optJSONArray("panels");
				if (!KasUtil.isEmpty(jsonArray))
				{
					JSONObject panelJsonObj = null;
					for (int i = 0; i < jsonArray.length(); i++)
					{
						panelJsonObj = jsonArray.optJSONObject(i);
						if (panelJsonObj != null)
						{
							KasImSearchItem header = new KasImSearchItem();
							header.type = "header";
							header.image = panelJsonObj.optString("icon", "");
							header.name = panelJsonObj.optString("name", "");
							JSONObject moreJsonObj = panelJsonObj.optJSONObject("moreNav");
							if (moreJsonObj != null)
							{
								header.navKey = moreJsonObj.optString("targetKey", "");
								JSONObject meta = moreJsonObj.optJSONObject("meta");
								long totalCount = (meta != null ? meta.optLong("totalCount", 0) : 0);
								// The panel total is recorded both in totalCounts under the
								// panel's navKey and on the header, so a moreNav without meta
								// records 0. A panel without moreNav is still added but records no
								// count.
								searchRet.totalCounts.put(header.navKey, totalCount);
								header.totalCount = totalCount;
							}
							// The header goes in before its entries so that the item order follows
							// the panel layout.
							searchRet.items.add(header);
							JSONArray itemArry  = panelJsonObj.optJSONArray("navItemList");
							if (!KasUtil.isEmpty(itemArry))
							{
								for (int j = 0; j < itemArry.length(); j++)
								{
									KasImSearchItem item = parseSearchItem(itemArry.optJSONObject(j));
									if (item != null)
									{
										searchRet.items.add(item);
									}
								}
							}
						}
					}
				}
				
				
				// Sub-navigation entries go to their own list, not into items, and keep only type,
				// name and targetKey.
				JSONArray jsonArray1 = jsonData.optJSONArray("subNavList");
				if (!KasUtil.isEmpty(jsonArray1))
				{
					JSONObject jsonObject = null;
					for (int i = 0; i < jsonArray1.length(); i++)
					{
						jsonObject = jsonArray1.optJSONObject(i);
						if (jsonObject != null)
						{
							KasImSearchItem searchItem = new KasImSearchItem();
							searchItem.type = jsonObject.optString("type", "");
							searchItem.name = jsonObject.optString("name", "");
							searchItem.navKey = jsonObject.optString("targetKey", "");
							searchRet.subNavItems.add(searchItem);
						}
					}
				}
			}
		}
		
		ParserRet ret = new ParserRet();
		ret.data = searchRet;
		ret.code = nRetCode;
		ret.message = strRetMsg;
		return ret;
	}
	
	/**
	 * Returns null only for a null entry. Callers skip nulls, which is how non-object array
	 * elements are dropped.
	 */
	private static KasImSearchItem parseSearchItem(JSONObject navItemJsonObj)
	{
		KasImSearchItem item = null;
		if (navItemJsonObj != null)
		{
			item = new KasImSearchItem();
			String type = navItemJsonObj.optString("type", "");
			// Type "5" disables the item and type "9" sets state -1. Any other type leaves both at
			// the bean's defaults, and the raw type string is kept in every case.
			if (type.equals("5"))
			{
				item.enabled = false;
			} else  if (type.equals("9"))
			{
				item.state = -1;
			}
			item.type = type;
			item.targetKey = navItemJsonObj.optString("targetKey", "");
			item.image = navItemJsonObj.optString("cover", "");
			// optString without a default still returns "" for a missing name.
			item.name = navItemJsonObj.optString("name");
			JSONObject meta = navItemJsonObj.optJSONObject("meta");
			if (meta != null)
			{
				// These defaults apply only when meta exists. Without meta the fields keep the
				// bean's own values.
				item.gender = meta.optString("gender", "male");
				// Only the number 1 counts as professional, so 0, 2 or a missing field all give
				// false.
				item.professional = (meta.optInt("professional", 0) == 1 ? true : false);
				item.roomId = meta.optString("roomId", "");
				item.subscribeCount = meta.optLong("subscribeCount", 0);
				item.count = meta.optInt("count", 0);
				item.announcement = meta.optString("announcement", "");
			}
		}
		return item;
	}
	
	/**
	 * Returns one page of search entries plus the key for the next page. breakpoint is "" when
	 * absent, and the list is never null.
	 */
	public static ParserRet parseSearchItems(JSONObject jsonObj)
	{
		int nRetCode = -1;
		String strRetMsg = "";
		List<KasImSearchItem> arrRet = new ArrayList<KasImSearchItem>();
		String strBreakPoint = "";
		if (jsonObj != null)
		{
			nRetCode = jsonObj.optInt("code", -1);
			strRetMsg = jsonObj.optString("message", "");
			JSONObject jsonData = jsonObj.optJSONObject("data");
			if (jsonData != null)
			{
				strBreakPoint = jsonData.optString("breakpoint", "");
				JSONArray jsonArray = jsonData.optJSONArray("navItemList");
				if (!KasUtil.isEmpty(jsonArray))
				{
					for (int i = 0; i < jsonArray.length(); i++)
					{
						KasImSearchItem item = parseSearchItem(jsonArray.optJSONObject(i));
						if (item != null)
						{
							arrRet.add(item);
						}
					}
				}
			}
		}
		
		ParserRet ret = new ParserRet();
		ret.data = arrRet;
		ret.code = nRetCode;
		ret.message = strRetMsg;
		ret.breakpoint = strBreakPoint;
		return ret;
	}
	
	/**
	 * Here data is read as an array, not an object, and if it is not an array the map stays null.
	 * LinkedHashMap keeps the server's group order. A repeated group name replaces the earlier tag
	 * list but stays at the position where it first appeared.
	 */
	public static ParserRet parseTagGroups(JSONObject jsonObj)
	{
		int nRetCode = -1;
		String strMsg = "";
		Map<String, List<String>> allGroups = null;
		if (jsonObj != null)
		{
			nRetCode = jsonObj.optInt("code", -1);
			strMsg = jsonObj.optString("message", "");
			JSONArray jsonArray = jsonObj.optJSONArray("data");
			if (jsonArray != null)
			{
				allGroups = new LinkedHashMap<String, List<String>>();
				for (int i = 0; i < jsonArray.length(); i++)
				{
					JSONObject jsonObject = jsonArray.optJSONObject(i);
					if (jsonObject != null)
					{
						String types = jsonObject.optString("name", "");
						List<String> allTags = new ArrayList<String>();
						JSONArray array = jsonObject.optJSONArray("tags");
						if (array != null)
						{
							for (int j = 0; j < array.length(); j++)
							{
								// A tag that is missing at an index is stored as "".
								allTags.add(array.optString(j, ""));
							}
						}
						allGroups.put(types, allTags);
					}
				}
			}
		}
		
		ParserRet ret = new ParserRet();
		ret.data = allGroups;
		ret.code = nRetCode;
		ret.message = strMsg;
		return ret;
	}
}
