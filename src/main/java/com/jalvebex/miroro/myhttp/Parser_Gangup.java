package com.jalvebex.miroro.myhttp;

import com.jalvebex.miroro.constants.GameTabItem;
import com.jalvebex.miroro.constants.GangupRoom;
import com.jalvebex.miroro.constants.GangupRoomFilter;
import com.jalvebex.miroro.constants.ParserRet;
import com.jalvebex.miroro.constants.SimpleUser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Team-up rooms: one room, pages of rooms (cursor is the next page's breakpoint) and the filter
 * page (its game tabs and first rooms). data stays null unless code is 0 and "data" is an object.
 */
public class Parser_Gangup
{
	public static GangupRoom parseRoom(JSONObject obj)
	{
		GangupRoom room = new GangupRoom();
		room.roomId = obj.optString("roomId");
		room.title = obj.optString("name");
		room.cover = obj.optString("cover");
		room.game = obj.optString("gameName");
		room.maxMembers = obj.optInt("maxMembers");
		room.currentMembers = obj.optInt("currentMembers");
		room.status = obj.optBoolean("live") ? 1 : 0;
		room.owner = new SimpleUser();
		room.owner.uid = obj.optString("uid");
		room.owner.nickname = obj.optString("nickname");
		room.owner.avatar = obj.optString("avatar");
		room.owner.gender = obj.optString("gender", "male");
		return room;
	}

	public static ParserRet parseRoomList(JSONObject json)
	{
		ParserRet ret = frame(json);
		JSONObject data = json == null ? null : json.optJSONObject("data");
		if (ret.code == 0 && data != null)
		{
			ret.data = rooms(data.optJSONArray("items"));
			ret.cursor = data.optString("breakpoint");
		}
		return ret;
	}

	/** The followed anchors' rooms: see parseRoomList. */
	public static ParserRet parseGangupList(JSONObject json)
	{
		return parseRoomList(json);
	}

	public static ParserRet parseRoomFilter(JSONObject json)
	{
		ParserRet ret = frame(json);
		JSONObject data = json == null ? null : json.optJSONObject("data");
		if (ret.code == 0 && data != null)
		{
			GangupRoomFilter filter = new GangupRoomFilter();
			filter.tabs = new ArrayList<>();
			JSONArray tabs = data.optJSONArray("tabs");
			for (int i = 0; tabs != null && i < tabs.length(); i++)
			{
				JSONObject obj = tabs.optJSONObject(i);
				if (obj != null)
				{
					GameTabItem tab = new GameTabItem();
					tab.id = obj.optString("targetKey");
					tab.targetKey = tab.id;
					tab.name = obj.optString("name");
					tab.type = obj.optString("type");
					filter.tabs.add(tab);
				}
			}
			filter.rooms = rooms(data.optJSONArray("items"));
			filter.cursor = data.optString("breakpoint");
			ret.data = filter;
		}
		return ret;
	}

	private static List<GangupRoom> rooms(JSONArray array)
	{
		List<GangupRoom> list = new ArrayList<>();
		for (int i = 0; array != null && i < array.length(); i++)
		{
			JSONObject obj = array.optJSONObject(i);
			if (obj != null)
			{
				list.add(parseRoom(obj));
			}
		}
		return list;
	}

	private static ParserRet frame(JSONObject json)
	{
		ParserRet ret = new ParserRet();
		ret.code = json == null ? -1 : json.optInt("code", -1);
		ret.message = json == null ? "" : json.optString("message", "");
		return ret;
	}
}
