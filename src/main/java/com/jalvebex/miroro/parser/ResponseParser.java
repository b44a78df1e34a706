package com.jalvebex.miroro.parser;

import com.jalvebex.miroro.constants.ActionParams;
import com.jalvebex.miroro.constants.ParseResult;
import com.jalvebex.miroro.constants.ScreenAd;
import com.jalvebex.miroro.data.CacheEntry;
import com.jalvebex.miroro.data.Comment;
import com.jalvebex.miroro.data.RoomInfo;
import com.jalvebex.miroro.data.UserInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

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

    /**
     * A user card (the profile reply: "userCardInfo" and its "meta" counts) as a UserInfo. payload
     * stays null unless code is 0 and the card is there.
     */
    public static CacheEntry parseUserInfo(JSONObject json)
    {
        CacheEntry entry = CommonParser.parseResult(json);
        JSONObject data = json == null ? null : json.optJSONObject("data");
        JSONObject card = data == null ? null : data.optJSONObject("userCardInfo");
        if (entry.count == 0 && card != null)
        {
            JSONObject meta = card.optJSONObject("meta");
            if (meta == null)
            {
                meta = new JSONObject();
            }
            UserInfo info = new UserInfo();
            info.id = card.optString("uid");
            info.uid = info.id;
            info.nickname = card.optString("nickname");
            info.avatar = card.optString("avatar");
            info.gender = card.optString("gender", "male");
            info.sex = info.gender;
            info.autograph = card.optString("signature");
            info.room = meta.optString("roomId");
            info.roomRole = data.optString("managerLevel", "0");
            info.followed = meta.optBoolean("isSubscribed");
            info.blacklisted = String.valueOf(meta.optBoolean("isBanned"));
            info.hasLevel = meta.optBoolean("professional");
            info.followerCount = meta.optInt("fansCount");
            info.followeeCount = meta.optInt("idolsCount");
            info.dynamicsCount = meta.optInt("timelineCount");
            info.giftCount = meta.optInt("giftPointCount");
            info.paopaoCount = meta.optInt("bangCount");
            entry.payload = info;
        }
        return entry;
    }

    /**
     * New fans, a page of them: author is the fan's uid, content its nickname, time when it
     * followed, level 1 when it is followed back. key is the next page's breakpoint.
     */
    public static CacheEntry parseFollowMessages(JSONObject json)
    {
        CacheEntry entry = CommonParser.parseResult(json);
        JSONObject data = json == null ? null : json.optJSONObject("data");
        if (entry.count == 0 && data != null)
        {
            ArrayList<Comment> list = new ArrayList<>();
            JSONArray items = data.optJSONArray("items");
            for (int i = 0; items != null && i < items.length(); i++)
            {
                JSONObject item = items.optJSONObject(i);
                JSONObject creator = item == null ? null : item.optJSONObject("creator");
                if (creator != null)
                {
                    Comment c = new Comment();
                    c.author = creator.optString("uid");
                    c.avatar = creator.optString("avatar");
                    c.content = creator.optString("nickname");
                    c.time = item.optString("createdTime");
                    c.level = creator.optBoolean("isSubscribed") ? 1 : 0;
                    list.add(c);
                }
            }
            entry.payload = list;
            entry.key = data.optString("breakpoint");
        }
        return entry;
    }

    /**
     * The splash ad reply: data is the ScreenAd and actionParams what a tap on it opens (null
     * when the reply names none).
     */
    public static ParseResult parse(JSONObject json)
    {
        ParseResult result = new ParseResult();
        result.code = json == null ? -1 : json.optInt("code", -1);
        result.message = json == null ? "" : json.optString("message", "");
        JSONObject data = json == null ? null : json.optJSONObject("data");
        if (result.code == 0 && data != null)
        {
            ScreenAd ad = new ScreenAd();
            ad.imageUrl = data.optString("imageUrl");
            ad.showSkip = data.optString("showSkip");
            ad.linkUrl = data.optString("linkUrl");
            ad.duration = data.optString("duration");
            result.data = ad;
            JSONObject action = data.optJSONObject("actionParams");
            if (action != null)
            {
                ActionParams params = new ActionParams();
                params.type = action.optString("type");
                params.targetKey = action.optString("targetKey");
                params.id = params.targetKey;
                params.name = action.optString("name");
                result.actionParams = params;
            }
        }
        return result;
    }
}
