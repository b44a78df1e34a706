package com.jalvebex.miroro.parser;

import com.jalvebex.miroro.data.UserProfile;

import org.json.JSONObject;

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
}
