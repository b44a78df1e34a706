package com.jalvebex.miroro.myhttp;

import com.jalvebex.miroro.constants.ListItem;
import com.jalvebex.miroro.constants.ParserRet;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Nearby and hot-in-the-city pages: data.items are cards (as Parser_List reads them), data.breakpoint
 * the next page's cursor. data stays null unless code is 0.
 */
public class Parse_NeayBy
{
	public static ParserRet parseNearby(JSONObject json)
	{
		ParserRet ret = new ParserRet();
		ret.code = json == null ? -1 : json.optInt("code", -1);
		ret.message = json == null ? "" : json.optString("message", "");
		JSONObject data = json == null ? null : json.optJSONObject("data");
		if (ret.code == 0 && data != null)
		{
			ArrayList<ListItem> items = new ArrayList<>();
			JSONArray array = data.optJSONArray("items");
			for (int i = 0; array != null && i < array.length(); i++)
			{
				if (array.optJSONObject(i) != null)
				{
					items.add(Parser_List.parseItem(array.optJSONObject(i)));
				}
			}
			ret.data = items;
			ret.breakpoint = data.optString("breakpoint");
		}
		return ret;
	}
}
