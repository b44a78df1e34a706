package com.jalvebex.miroro.parser;

import com.jalvebex.miroro.constants.DaojuItem;
import com.jalvebex.miroro.constants.GeneralGift;
import com.jalvebex.miroro.constants.RoomGift;
import com.jalvebex.miroro.data.UserProfile;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Room cards and the room part of gift replies.
 */
public class GiftParser
{
    /** Fills a room card from a "room" object: cover, online count and its owner (uid in region). */
    public static void parseRoom(JSONObject room, UserProfile user)
    {
        user.roomId = room.optString("roomId");
        user.coverUrl = room.optString("cover");
        user.onlineCount = room.optString("online");
        user.region = room.optString("uid");
        user.nickname = room.optString("nickname");
        user.avatarUrl = room.optString("avatar");
        user.gender = room.optString("gender", "male");
    }

    /** The pocket gifts from the pocket JSON ({"items": [...]}) the balance answers carry. */
    public static ArrayList<RoomGift> parseGifts(JSONObject pocket)
    {
        ArrayList<RoomGift> list = new ArrayList<>();
        JSONArray items = pocket.optJSONArray("items");
        for (int i = 0; items != null && i < items.length(); i++)
        {
            JSONObject o = items.optJSONObject(i);
            RoomGift gift = new RoomGift();
            fill(gift, o);
            gift.giftId = o.optString("giftId");
            gift.type = o.optString("type");
            gift.itemId = o.optString("id");
            list.add(gift);
        }
        return list;
    }

    /** The room's gift list from the room answer's "gifts" array; null gives an empty list. */
    public static ArrayList<DaojuItem> parseRoomGifts(JSONArray gifts)
    {
        ArrayList<DaojuItem> list = new ArrayList<>();
        for (int i = 0; gifts != null && i < gifts.length(); i++)
        {
            JSONObject o = gifts.optJSONObject(i);
            DaojuItem gift = new DaojuItem();
            fill(gift, o);
            gift.giftId = o.optString("id");
            gift.id = gift.giftId;
            list.add(gift);
        }
        return list;
    }

    private static void fill(GeneralGift gift, JSONObject o)
    {
        gift.mId = o.optString("id");
        gift.mName = o.optString("name");
        gift.mIcon = o.optString("icon");
        gift.mPoint = o.optInt("point");
        gift.mCount = o.optInt("count");
    }
}
