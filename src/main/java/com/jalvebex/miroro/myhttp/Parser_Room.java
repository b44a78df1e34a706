package com.jalvebex.miroro.myhttp;

import com.jalvebex.miroro.constants.ParserRet;
import com.jalvebex.miroro.data.Playlist;
import com.jalvebex.miroro.parser.GiftParser;

import org.json.JSONObject;

/**
 * A room's page: the room card and its owner. data stays null unless code is 0 and "data" is an
 * object.
 */
public class Parser_Room
{
	/**
	 * @param roomId the room asked for, kept when the reply has none
	 * @param cached true when json comes from the local cache rather than the server
	 */
	public static ParserRet parseRoomInfo(String roomId, JSONObject json, boolean cached)
	{
		ParserRet ret = new ParserRet();
		ret.code = json == null ? -1 : json.optInt("code", -1);
		ret.message = json == null ? "" : json.optString("message", "");
		JSONObject data = json == null ? null : json.optJSONObject("data");
		if (ret.code == 0 && data != null)
		{
			Playlist room = new Playlist();
			GiftParser.parseRoom(data, room.info);
			if (room.info.roomId == null || room.info.roomId.length() == 0)
			{
				room.info.roomId = roomId;
			}
			JSONObject owner = data.optJSONObject("owner");
			if (owner != null)
			{
				room.info.signature = owner.optString("signature", room.info.signature);
			}
			ret.data = room;
		}
		return ret;
	}
}
