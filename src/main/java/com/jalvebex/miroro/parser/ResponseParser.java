package com.jalvebex.miroro.parser;

import com.jalvebex.miroro.data.CacheEntry;
import com.jalvebex.miroro.data.RoomInfo;

import org.json.JSONObject;

import tv.miroro.zues.utils.Logger;

public class ResponseParser
{
    /**
     * The user of a login or sign-up reply, as the app keeps it in a RoomInfo: title is the API
     * token (read only when withToken), startTime the user id, anchorName and nickname the
     * nickname. count is the reply's code and tag its message; payload stays null unless code is
     * 0 and "data" is an object.
     */
    public static CacheEntry parseUser(JSONObject json, boolean withToken)
    {
        CacheEntry entry = new CacheEntry();
        entry.count = -1;
        entry.tag = "";
        if (json != null)
        {
            entry.count = json.optInt("code", -1);
            entry.tag = json.optString("message", "");
            JSONObject data = json.optJSONObject("data");
            if (entry.count == 0 && data != null)
            {
                RoomInfo user = new RoomInfo();
                if (withToken)
                {
                    user.title = data.optString("token");
                }
                user.startTime = data.optLong("uid");
                user.anchorName = data.optString("nickname");
                user.nickname = user.anchorName;
                user.avatar = data.optString("avatar");
                entry.payload = user;
            }
        }
        Logger.debug("ResponseParser", "parseUser rc=" + entry.count);
        return entry;
    }
}
