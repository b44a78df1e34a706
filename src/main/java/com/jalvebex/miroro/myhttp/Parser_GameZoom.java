package com.jalvebex.miroro.myhttp;

import com.jalvebex.miroro.constants.GameZoneItem;
import com.jalvebex.miroro.constants.ListItem;
import com.jalvebex.miroro.constants.ParserRet;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A game's zone: its info (icon, official room, gift, download and detail pages), its banners and
 * its list of cards. data stays null unless code is 0 and "data" is an object.
 */
public class Parser_GameZoom
{
	public static ParserRet parseGameZone(JSONObject json)
	{
		ParserRet ret = new ParserRet();
		ret.code = json == null ? -1 : json.optInt("code", -1);
		ret.message = json == null ? "" : json.optString("message");
		JSONObject data = json == null ? null : json.optJSONObject("data");
		if (ret.code == 0 && data != null)
		{
			GameZoneItem zone = new GameZoneItem();
			zone.gameId = data.optString("gameId");
			zone.name = data.optString("name");
			zone.iconUrl = data.optString("icon");
			zone.detailUrl = data.optString("detailUrl");
			zone.bannerUrl = data.optString("bannerUrl");
			zone.roomId = data.optString("roomId");
			zone.roomName = data.optString("roomName");
			zone.roomCover = data.optString("roomCover");
			zone.followerCount = data.optLong("followerCount");
			zone.giftUrl = data.optString("giftUrl");
			zone.downloadUrl = data.optString("downloadUrl");
			zone.h5Flag = data.optString("h5Flag");
			zone.packageName = data.optString("packageName");
			zone.banners = new ArrayList<Object>(items(data.optJSONArray("banners")));
			zone.listItems = items(data.optJSONArray("items"));
			ret.data = zone;
			ret.breakpoint = data.optString("breakpoint");
		}
		return ret;
	}

	private static ArrayList<ListItem> items(JSONArray array)
	{
		ArrayList<ListItem> list = new ArrayList<>();
		for (int i = 0; array != null && i < array.length(); i++)
		{
			JSONObject obj = array.optJSONObject(i);
			if (obj != null)
			{
				ListItem item = Parser_List.parseItem(obj);
				item.displayStyle = obj.optString("displayStyle");
				list.add(item);
			}
		}
		return list;
	}
}
