/*
 * Parses search responses into CacheEntry results: suggestion and hot-word string lists, a result
 * made of navigation panels plus sub-navigation items, a flattened list of category groups, and a
 * category listing page. Two styles coexist. The keyword, hot-word and listing methods use getInt
 * and getJSONObject inside a try and fill data only when code is 0. parseSearchResult and
 * parseSearchPanels use opt accessors without a try and parse data whatever the code is. Item
 * parsing goes through CommonParser.parseNavItem, CommonParser.parsePanels and
 * GameParser.parseCategory, and parseSearchResult reuses parseNavPanels for its panels. Each
 * public method returns the code in count and the message in tag.
 */
package com.jalvebex.miroro.parser;

import com.jalvebex.miroro.data.CacheEntry;
import com.jalvebex.miroro.data.CategoryItem;
import com.jalvebex.miroro.data.CategoryListData;
import com.jalvebex.miroro.data.Group;
import com.jalvebex.miroro.data.Packet;
import com.jalvebex.miroro.data.Post;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.miroro.zues.utils.Logger;
import tv.miroro.zues.utils.StringUtils;

/**
 * 解析搜索的接口
 */
public class SearchParser
{
	/**
	 * 解析搜索关键字(联想词)
	 * 
	 */
	public static CacheEntry parseKeywords(JSONObject jRoot)
	{
		if (null != jRoot)
		{
			Logger.debug("Parser_List", "parseList :"+jRoot.toString());
		}
		// The list exists before parsing, so payload is an empty list when the code is non-zero,
		// when data or keywords is missing, or when jRoot is null (getInt then throws and the
		// catch leaves rc -1).
		ArrayList<String> list = new ArrayList<String>();
		String strMsg = "";
		int rc = -1;
		try
		{
			rc = jRoot.getInt("code");
			strMsg = jRoot.optString("message");
			Logger.info("Parser_List", "rc = "+rc+" msg="+strMsg);
			if (0 == rc)
			{//返回成功
				if (jRoot.has("data"))
				{
					JSONObject jData = jRoot.getJSONObject("data");
					if (null != jData)
					{
						if (jData.has("keywords"))
						{
							JSONArray array = jData.getJSONArray("keywords");			
							for (int i = 0; i < array.length(); i++)
							{
								// Each element is stored via toString, so a number such as 3
								// becomes "3" rather than being rejected.
								String strItem = array.get(i).toString();
								list.add(strItem);
							}	
						}
					}
				}
			}
		}catch (Exception e)
		{
			Logger.error("Parser_List", "error "+e.toString());
			//app本地数据解析错误
		}
		CacheEntry oResult = new CacheEntry();
		oResult.payload = list;
		oResult.count = rc;
		oResult.tag = strMsg;
		return oResult;
	}
	/**
	 * 解析热词
	 */
	public static CacheEntry parseHotWords(JSONObject jRoot)
	{
		if (null != jRoot)
		{
			Logger.debug("Parser_List", "parseList :"+jRoot.toString());
		}
		ArrayList<String> list = new ArrayList<String>();
		String strMsg = "";
		int rc = -1;
		try
		{
			rc = jRoot.getInt("code");
			strMsg = jRoot.optString("message");
			Logger.info("Parser_List", "rc = "+rc+" msg="+strMsg);
			if (0 == rc)
			{//返回成功
				if (jRoot.has("data"))
				{
					JSONObject jData = jRoot.getJSONObject("data");
					if (null != jData)
					{
						// Same shape as parseKeywords, reading the hotWords array instead.
						if (jData.has("hotWords"))
						{
							JSONArray array = jData.getJSONArray("hotWords");			
							for (int i = 0; i < array.length(); i++)
							{
								String strItem = array.get(i).toString();
								list.add(strItem);
							}	
						}
					}
				}
			}
		}catch (Exception e)
		{
			Logger.error("Parser_List", "error "+e.toString());
			//app本地数据解析错误
		}
		CacheEntry oResult = new CacheEntry();
		oResult.payload = list;
		oResult.count = rc;
		oResult.tag = strMsg;
		return oResult;
	}
	/**
	 * 解析搜索结果
	 */
	public static CacheEntry parseSearchResult(JSONObject jObject)
	{
		Logger.debugFormat("Parser_List", "%s%s", "parseSearchResult:", jObject);
		int rc = -1;
		String strMsg = "";
		ArrayList<Packet> panels = new ArrayList<Packet>();
		ArrayList<CategoryItem> subNavList = new ArrayList<CategoryItem>();
		// No try/catch here: every read in this method uses opt accessors, so a missing or
		// mistyped field is skipped rather than thrown. A null jObject just returns rc -1 with two
		// empty lists.
		if (null != jObject)
		{
			//返回解析基本信息
			rc= jObject.optInt("code",-1);
			strMsg = jObject.optString("message", "");
			JSONObject jsonData = jObject.optJSONObject("data");
			if (null != jsonData)
			{
				JSONArray jsonPanels = jsonData.optJSONArray("panels");
				if (null != jsonPanels)
				{
					panels.addAll(parseNavPanels(jsonPanels));
				}
				JSONArray jsonSubNav = jsonData.optJSONArray("subNavList");
				if (null != jsonSubNav)
				{
					for (int i = 0; i < jsonSubNav.length(); i++) {
						JSONObject jsonNav = jsonSubNav.optJSONObject(i);
						if (null != jsonNav)
						{
							CategoryItem nav = CommonParser.parseNavItem(jsonNav);
							// Null results from parseNavItem are dropped rather than added.
							if (null != nav)
							{
								subNavList.add(nav);
							}
						}
					}
				}
			}
		}
		CacheEntry oResult = new CacheEntry();
		oResult.count = rc;
		oResult.tag = strMsg;
		//设置返回的结果信息集合
		oResult.payload = panels;
		//设置二级搜索分类信息集合
		oResult.extra = subNavList;
		return oResult;
	}
	/**
	 * 解析分类列表页数据
	 */
	public static CacheEntry parseNavigation(String strDate,JSONObject jRoot)
	{
		if (null != jRoot)
		{
			Logger.debug("Parser_List", "parseList :"+jRoot.toString());
		}
		// oData is null unless code is 0 and data is present. An exception partway through still
		// returns oData with the fields filled so far.
		CategoryListData oData = null;
		String strMsg = "";
		String strKey = "";
		int rc = -1;
		try
		{
			rc = jRoot.getInt("code");
			strMsg = jRoot.optString("message");
			Logger.info("Parser_List", "rc = "+rc+" msg="+strMsg);
			if (0 == rc)
			{//返回成功
				if (jRoot.has("data"))
				{
					oData = new CategoryListData();
					JSONObject jData = jRoot.getJSONObject("data");
					oData.breakpoint = jData.optString("breakpoint", "");
					// The data-level count is copied onto every CategoryItem from navList, the
					// top-level navItemList and items, but not onto posters.
					String strCount = jData.optString("count");
					// breakpoint is read twice: once into oData.breakpoint and once into strKey,
					// which becomes the entry's key. Both are empty when it is absent.
					strKey = jData.optString("breakpoint");
					oData.subTitle = jData.optString("subTitle", "");
					oData.name = jData.optString("name", "");
					if (jData.has("subNavList"))
					{
						//二级分类
						JSONArray array = jData.getJSONArray("subNavList");			
						for (int i = 0; i < array.length(); i++)
						{
							JSONObject item = array.getJSONObject(i);
							Group oCategory = GameParser.parseCategory(item);
							oData.subNavList.add(oCategory);
						}	
					}
					// Items from navList.navItemList and, further down, from a top-level
					// navItemList both land in navItems.
					if (jData.has("navList"))
					{
						JSONObject navlist = jData.getJSONObject("navList");
						if (navlist.has("navItemList"))
						{
							JSONArray array = navlist.getJSONArray("navItemList");
							for (int i = 0; i < array.length(); i++)
							{
								JSONObject item = array.getJSONObject(i);
								CategoryItem oItem = CommonParser.parseNavItem(item);
								if (null != oItem)
								{
									oItem.count = strCount;
									oData.navItems.add(oItem);
								}
							}
						}
					}
					// panels and a top-level navItemList are alternatives. When data has a panels
					// key, the top-level navItemList is ignored, even if panels is not an array
					// and packets is left untouched.
					if (jData.has("panels"))
					{
						JSONArray array = jData.optJSONArray("panels");
						if (null != array)
						{
							oData.packets = CommonParser.parsePanels(array);
						}
					}
					else if (jData.has("navItemList"))
					{
						JSONArray array = jData.getJSONArray("navItemList");
						for (int i = 0; i < array.length(); i++)
						{
							JSONObject item = array.getJSONObject(i);
							CategoryItem oItem = CommonParser.parseNavItem(item);
							if (null != oItem)
							{
								oItem.count = strCount;
								oData.navItems.add(oItem);
							}
						}
					}
					// items use the same nav-item reader but are kept separate in oData.items.
					if (jData.has("items"))
					{
						JSONArray array = jData.getJSONArray("items");
						for (int i = 0; i < array.length(); i++)
						{
							JSONObject item = array.getJSONObject(i);
							CategoryItem oItem = CommonParser.parseNavItem(item);
							if (null != oItem)
							{
								oItem.count = strCount;
								oData.items.add(oItem);
							}
						}
					}
					// Posters are read with opt accessors, so a non-array poster value is skipped
					// instead of aborting the parse.
					if (jData.has("poster"))
					{
						JSONArray array = jData.optJSONArray("poster");
						if( null != array)
						{
							for (int i = 0; i < array.length(); i++) {
								CategoryItem item = CommonParser.parseNavItem(array.optJSONObject(i));
								if (null != item) {
									oData.posters.add(item);
								}
							}
						}
					}
					// One Post collects both the game-zone fields and the room fields. It is
					// attached to oData only when at least one of the two ids was filled.
					Post oItem = new Post();
					if (jData.has("gameZone"))
					{
						JSONObject gameZone = jData.getJSONObject("gameZone");
						// giftUrl comes from the data object's libaoUrl, not from gameZone, and is
						// read only when gameZone exists.
						oItem.giftUrl = jData.optString("libaoUrl", "");
						if (null != gameZone)
						{
							oItem.gameId = gameZone.optString("gameId");
							oItem.name = gameZone.optString("name");
							oItem.categoryName = gameZone.optString("caterotyName");
							oItem.poster = gameZone.optString("poster");
							oItem.icon = gameZone.optString("icon");
							oItem.size = gameZone.optString("size");
							oItem.detailUrl = gameZone.optString("detailUrl");
							oItem.downloadUrl = gameZone.optString("downloadUrl");
							oItem.packageName = gameZone.optString("packageName");
							oItem.downloadType = gameZone.optString("dowloadType");
						}
					}
					if (jData.has("room"))
					{
						JSONObject room = jData.getJSONObject("room");
						oItem.roomId = room.optString("id", "");
						oItem.roomName = room.optString("name", "");
						oItem.followerCount = room.optLong("subscriberCount", 0);
						if (room.has("creator"))
						{
							JSONObject creator = room.getJSONObject("creator");
							oItem.creatorName = creator.optString("nickname", "");
						}
						else
						{
							oItem.creatorName = "";
						}
					}
					//游戏和房间信息都为空时不设置
					if (!(StringUtils.isEmpty(oItem.gameId) && StringUtils.isEmpty(oItem.roomId)))
					{
						// When gameId and roomId are both empty strings, category is left
						// unassigned; a room id such as "12" on its own is enough to assign it.
						oData.category = oItem; // the game zone, as the game pages read it
					}
					Logger.info("Parser_List", "parser sucess");
				}
			}
		}catch (Exception e)
		{
			Logger.error("Parser_List", "error "+e.toString());
			//app本地数据解析错误
		}
		CacheEntry oResult = new CacheEntry();
		oResult.payload = oData;
		oResult.count = rc;
		oResult.key = strKey;
		oResult.tag = strMsg;
		return oResult;
	}
	/**
	 * 搜索一级分类
	 */
	public static CacheEntry parseSearchPanels(JSONObject jRoot)
	{
		
		String strMsg = "";
		int rc = -1;
		// alPanels stays null, not empty, when jRoot, data or the panels array is missing.
		ArrayList<Group> alPanels = null;
		if (null != jRoot) {
			//返回解析基本信息
			rc= jRoot.optInt("code",-1);
			strMsg = jRoot.optString("message", "");
			JSONObject jsonData = jRoot.optJSONObject("data");
			if (null != jsonData)
			{
				JSONArray jsonPanels = jsonData.optJSONArray("panels");
				if (null != jsonPanels)
				{
					alPanels = new ArrayList<Group>();
					for (int i = 0; i < jsonPanels.length(); i++) {
						JSONObject jsonPanel = jsonPanels.optJSONObject(i);
						if (null != jsonPanel)
						{
							// The result is flattened: each panel adds one Group, then one Group
							// per item, so panels [{name A, items [x, y]}] give [A, x, y].
							Group oPanel = new Group();
							// Only a named panel is marked with type Header; an unnamed panel is
							// still added, with neither name nor type set here.
							if (jsonPanel.has("name")) {
								oPanel.name = jsonPanel.optString("name");
								oPanel.type = "Header";
							}
							alPanels.add(oPanel);
							JSONArray jItems = jsonPanel.optJSONArray("items");
							if (null != jItems)
							{
								int nlength = jItems.length();
								for(int j = 0; j < nlength; j++)
								{
									JSONObject jItem = jItems.optJSONObject(j);
									if (null != jItem)
									{
										Group oItem = new Group();
										oItem.name = jItem.optString("name");
										oItem.targetKey = jItem.optString("targetKey");
										// Each item records its panel's name as parentName, or an
										// empty string when the panel has none.
										oItem.parentName = jsonPanel.optString("name");
										oItem.cornerImage = jItem.optString("cornerImage");
										alPanels.add(oItem);
									}
								}
							}
						}
					}
				}
			}
		}
		CacheEntry oResult = new CacheEntry();
		oResult.count = rc;
		oResult.tag = strMsg;
		//设置返回的结果信息集合
		oResult.payload = alPanels;
		return oResult;
	}
	/**
	 * 解析导航面板列表，跳过没有导航项的面板
	 */
	static ArrayList<Packet> parseNavPanels(JSONArray array)
	{
		// Returns a new list, empty for a null or empty array. A panel is kept whenever its
		// navItemList has at least one element, even if none of those elements yields an item.
		ArrayList<Packet> list = new ArrayList<Packet>();
		if (null != array && array.length() != 0)
		{
			for (int i = 0; i < array.length(); i++)
			{
				JSONObject jsonPanel = array.optJSONObject(i);
				if (null != jsonPanel)
				{
					JSONArray jsonNavs = jsonPanel.optJSONArray("navItemList");
					if (null != jsonNavs && jsonNavs.length() != 0)
					{
						Packet oPanel = new Packet();
						oPanel.icon = jsonPanel.optString("icon", "");
						oPanel.name = jsonPanel.optString("name", "");
						for (int j = 0; j < jsonNavs.length(); j++)
						{
							JSONObject jsonNav = jsonNavs.optJSONObject(j);
							if (null != jsonNav)
							{
								CategoryItem oItem = CommonParser.parseNavItem(jsonNav);
								if (null != oItem)
								{
									//类型为5时复制targetKey
									if ("5".equals(oItem.type))
									{
										oItem.alternateKey = oItem.targetKey;
									}
									oPanel.items.add(oItem);
								}
							}
						}
						// moreNav is optional; without it the panel's moreNav is not assigned
						// here.
						JSONObject jsonMore = jsonPanel.optJSONObject("moreNav");
						if (null != jsonMore)
						{
							oPanel.moreNav = CommonParser.parseNavItem(jsonMore);
						}
						list.add(oPanel);
					}
				}
			}
		}
		return list;
	}
}
