package com.jalvebex.miroro.myhttp;

import com.jalvebex.miroro.constants.GameTabItem;
import com.jalvebex.miroro.constants.ListItem;
import com.jalvebex.miroro.constants.LiveList;
import com.jalvebex.miroro.constants.PannelItem;
import com.jalvebex.miroro.constants.ParserRet;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The older lists: a page of cards (rooms, videos, users) as a LiveList, the filter tabs, search
 * panels, hot words and suggestions. data stays null unless code is 0; breakpoint is the next
 * page's.
 */
public class Parser_List
{
	/** A page of cards of the list targetKey names. */
	public static ParserRet parse(String targetKey, JSONObject json)
	{
		ParserRet ret = frame(json);
		JSONObject data = json == null ? null : json.optJSONObject("data");
		if (ret.code == 0 && data != null)
		{
			LiveList list = new LiveList();
			list.items = new ArrayList<Object>(items(data.optJSONArray("items")));
			ret.data = list;
			ret.breakpoint = data.optString("breakpoint");
		}
		return ret;
	}

	/** A filtered page: see parse; tabItems are the filter's tabs when the reply has them. */
	public static ParserRet parseFilterList(String targetKey, JSONObject json)
	{
		ParserRet ret = parse(targetKey, json);
		JSONObject data = json == null ? null : json.optJSONObject("data");
		if (ret.data != null)
		{
			((LiveList) ret.data).tabItems = tabs(data.optJSONArray("tabs"));
		}
		return ret;
	}

	/** The live filter's tabs (one a game). */
	public static ParserRet parseLiveFilterTabs(JSONObject json)
	{
		ParserRet ret = frame(json);
		if (ret.code == 0 && json.optJSONArray("data") != null)
		{
			ret.data = tabs(json.optJSONArray("data"));
		}
		return ret;
	}

	public static ParserRet parseHotWords(JSONObject json)
	{
		return words(json, "hotWords");
	}

	public static ParserRet parseKeywordList(JSONObject json)
	{
		return words(json, "keywords");
	}

	/** Search panels: each a title and its cards. */
	public static ParserRet parseSearchResult(JSONObject json)
	{
		ParserRet ret = frame(json);
		JSONObject data = json == null ? null : json.optJSONObject("data");
		if (ret.code == 0 && data != null)
		{
			ArrayList<PannelItem> panels = new ArrayList<>();
			JSONArray array = data.optJSONArray("panels");
			for (int i = 0; array != null && i < array.length(); i++)
			{
				JSONObject obj = array.optJSONObject(i);
				if (obj != null)
				{
					PannelItem panel = new PannelItem();
					panel.title = obj.optString("name");
					panel.icon = obj.optString("icon");
					panel.listItems = items(obj.optJSONArray("navItemList"));
					panels.add(panel);
				}
			}
			ret.data = panels;
		}
		return ret;
	}

	/** A card, under both the newer and the older field names its readers use. */
	public static ListItem parseItem(JSONObject obj)
	{
		ListItem item = new ListItem();
		item.type = obj.optString("type");
		item.mType = item.type;
		item.targetKey = obj.optString("targetKey");
		item.mTargetKey = item.targetKey;
		item.id = item.targetKey;
		item.name = obj.optString("name");
		item.title = item.name;
		item.cover = obj.optString("cover");
		item.mCover = item.cover;
		item.coverUrl = item.cover;
		item.roomId = obj.optString("roomId");
		item.onlineCount = obj.optString("online");
		item.gameName = obj.optString("gameName");
		item.nickname = obj.optString("nickname");
		item.mCreater = item.nickname;
		item.avatar = obj.optString("avatar");
		item.mAvatar = item.avatar;
		item.avatarUrl = item.avatar;
		item.gender = obj.optString("gender", "male");
		return item;
	}

	private static ArrayList<ListItem> items(JSONArray array)
	{
		ArrayList<ListItem> list = new ArrayList<>();
		for (int i = 0; array != null && i < array.length(); i++)
		{
			JSONObject obj = array.optJSONObject(i);
			if (obj != null)
			{
				list.add(parseItem(obj));
			}
		}
		return list;
	}

	private static ArrayList<GameTabItem> tabs(JSONArray array)
	{
		ArrayList<GameTabItem> list = new ArrayList<>();
		for (int i = 0; array != null && i < array.length(); i++)
		{
			JSONObject obj = array.optJSONObject(i);
			if (obj != null)
			{
				GameTabItem tab = new GameTabItem();
				tab.targetKey = obj.optString("targetKey");
				tab.id = tab.targetKey;
				tab.key = tab.targetKey;
				tab.name = obj.optString("name");
				tab.type = obj.optString("type");
				list.add(tab);
			}
		}
		return list;
	}

	private static ParserRet words(JSONObject json, String key)
	{
		ParserRet ret = frame(json);
		JSONObject data = json == null ? null : json.optJSONObject("data");
		if (ret.code == 0 && data != null)
		{
			ArrayList<String> words = new ArrayList<>();
			JSONArray array = data.optJSONArray(key);
			for (int i = 0; array != null && i < array.length(); i++)
			{
				words.add(array.optString(i));
			}
			ret.data = words;
		}
		return ret;
	}

	private static ParserRet frame(JSONObject json)
	{
		ParserRet ret = new ParserRet();
		ret.code = json == null ? -1 : json.optInt("code", -1);
		ret.message = json == null ? "" : json.optString("message", "");
		return ret;
	}
}
