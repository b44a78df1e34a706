package com.jalvebex.miroro.myhttp;

import com.jalvebex.miroro.constants.LiveList;
import com.jalvebex.miroro.constants.ParserRet;

import org.json.JSONObject;

/**
 * Nearby and hot-in-the-city pages: a page of cards as Parser_List reads it, with data the cards
 * themselves (a list of ListItem) and breakpoint the next page's cursor. data stays null unless
 * code is 0.
 */
public class Parse_NeayBy
{
	public static ParserRet parseNearby(JSONObject json)
	{
		ParserRet ret = Parser_List.parse(null, json);
		if (ret.data != null)
		{
			ret.data = ((LiveList) ret.data).items;
		}
		return ret;
	}
}
