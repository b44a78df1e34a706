package com.jalvebex.miroro.myhttp;

import com.jalvebex.miroro.constants.BillBoardBean;
import com.jalvebex.miroro.constants.BillBoardItem;
import com.jalvebex.miroro.constants.BillBoardListItem;
import com.jalvebex.miroro.constants.ParserRet;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A room's contribution board: data is a BillBoardBean whose items are the senders (BillBoardItem,
 * ranked) and whose tabs are the board's periods, empty when the reply has none.
 */
public class Parser_Contribute
{
	public static ParserRet parse(JSONObject json)
	{
		ParserRet ret = new ParserRet();
		ret.code = json == null ? -1 : json.optInt("code", -1);
		ret.message = json == null ? "" : json.optString("message", "");
		JSONObject data = json == null ? null : json.optJSONObject("data");
		if (ret.code == 0 && data != null)
		{
			BillBoardBean board = new BillBoardBean();
			board.items = new ArrayList<Object>();
			board.tabs = new ArrayList<BillBoardListItem>();
			JSONArray items = data.optJSONArray("items");
			for (int i = 0; items != null && i < items.length(); i++)
			{
				JSONObject o = items.optJSONObject(i);
				BillBoardItem item = new BillBoardItem();
				item.uid = o.optString("uid");
				item.id = item.uid;
				item.nickname = o.optString("nickname");
				item.avatar = o.optString("avatar");
				item.gender = o.optString("gender");
				item.contribution = o.optString("point");
				board.items.add(item);
			}
			JSONArray tabs = data.optJSONArray("tabs");
			for (int i = 0; tabs != null && i < tabs.length(); i++)
			{
				BillBoardListItem tab = new BillBoardListItem();
				tab.title = tabs.optJSONObject(i).optString("title");
				tab.type = tabs.optJSONObject(i).optString("type");
				board.tabs.add(tab);
			}
			ret.breakpoint = data.optString("breakpoint");
			ret.data = board;
		}
		return ret;
	}
}
