package com.jalvebex.miroro.parser;

import com.jalvebex.miroro.constants.ActionParams;
import com.jalvebex.miroro.constants.DanmuDecoration;
import com.jalvebex.miroro.constants.RoomSource;
import com.jalvebex.miroro.constants.PageResult;
import com.jalvebex.miroro.constants.ParseResult;
import com.jalvebex.miroro.constants.ScreenAd;
import com.jalvebex.miroro.constants.UserInfo2;
import com.jalvebex.miroro.data.CacheEntry;
import com.jalvebex.miroro.constants.FanUser;
import com.jalvebex.miroro.data.RoomInfo;
import com.jalvebex.miroro.data.UserInfo;
import com.jalvebex.miroro.data.UserProfile;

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
                user.gender = data.optString("gender");
                // The account's own profile, which the profile completion after a social login fills in from.
                user.owner = new RoomInfo.Sender();
                user.owner.name = user.nickname;
                user.owner.avatar = user.avatar;
                user.owner.gender = user.gender;
                // The user's own room, which the mine page shows and the record module goes live in.
                UserProfile room = new UserProfile();
                room.roomId = data.optString("roomId");
                user.rooms = new ArrayList<>();
                user.rooms.add(room);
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
        if (card == null)
        {
            card = data;
        }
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
            info.phone = card.optString("phone");
            info.room = meta.optString("roomId");
            info.roomRole = data.optString("managerLevel", "0");
            info.roleType = data.optString("roleType", "0");
            info.followed = meta.optBoolean("isSubscribed");
            info.blacklisted = meta.optBoolean("isBanned");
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
     * New fans, a page of them, with followTime when each followed and subscribeState 1 when it is
     * followed back. key is the next page's breakpoint.
     */
    public static CacheEntry parseFollowMessages(JSONObject json)
    {
        CacheEntry entry = CommonParser.parseResult(json);
        JSONObject data = json == null ? null : json.optJSONObject("data");
        if (entry.count == 0 && data != null)
        {
            ArrayList<FanUser> list = new ArrayList<>();
            JSONArray items = data.optJSONArray("items");
            for (int i = 0; items != null && i < items.length(); i++)
            {
                JSONObject item = items.optJSONObject(i);
                JSONObject creator = item == null ? null : item.optJSONObject("creator");
                if (creator != null)
                {
                    FanUser c = new FanUser();
                    c.uid = creator.optString("uid");
                    c.avatar = creator.optString("avatar");
                    c.nickname = creator.optString("nickname");
                    c.gender = creator.optString("gender");
                    c.followTime = item.optString("createdTime");
                    c.subscribeState = creator.optBoolean("isSubscribed") ? 1 : 0;
                    list.add(c);
                }
            }
            entry.payload = list;
            entry.key = data.optString("breakpoint");
        }
        return entry;
    }

    /**
     * The reply to a sent danmu: data's "decoration" (templates and style) becomes the room's
     * RoomSource in data when the code is 0.
     */
    public static ParseResult parseResult(JSONObject json)
    {
        ParseResult result = new ParseResult();
        result.code = json == null ? -1 : json.optInt("code", -1);
        result.message = json == null ? "" : json.optString("message", "");
        if (result.code == 0)
        {
            RoomSource source = new RoomSource();
            JSONObject data = json.optJSONObject("data");
            JSONObject decoration = data == null ? null : data.optJSONObject("decoration");
            if (decoration != null)
            {
                source.decoration = new DanmuDecoration();
                source.decoration.templates = new ArrayList<>();
                JSONArray templates = decoration.optJSONArray("templates");
                for (int i = 0; templates != null && i < templates.length(); i++)
                {
                    source.decoration.templates.add(templates.optString(i));
                }
                source.decoration.style = decoration.optString("style", null);
            }
            result.data = source;
        }
        return result;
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
            ad.showSkip = "1".equals(data.optString("showSkip"));
            ad.linkUrl = data.optString("linkUrl");
            ad.duration = data.optInt("duration");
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

    /**
     * A user's info (the profile reply's "userCardInfo", or the user itself as a change returns
     * it) as a UserInfo in data; the flag changes nothing for this reply.
     */
    public static ParseResult parseUserInfo(JSONObject json, boolean brief)
    {
        CacheEntry entry = parseUserInfo(json);
        ParseResult result = new ParseResult();
        result.code = entry.count;
        result.message = entry.tag;
        result.data = entry.payload;
        return result;
    }

    /** The user a profile change returns: see parseUserInfo. */
    public static ParseResult parseUser(JSONObject json)
    {
        return parseUserInfo(json, false);
    }

    /** Home banners: an array of cards, each an ActionParams that a tap opens. */
    public static ParseResult parseBanners(JSONObject json)
    {
        ParseResult result = frame(json);
        JSONArray array = json == null ? null : json.optJSONArray("data");
        if (result.code == 0 && array != null)
        {
            ArrayList<ActionParams> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++)
            {
                JSONObject obj = array.optJSONObject(i);
                if (obj != null)
                {
                    ActionParams p = new ActionParams();
                    p.type = obj.optString("type");
                    p.targetKey = obj.optString("targetKey");
                    p.id = p.targetKey;
                    p.name = obj.optString("name");
                    p.title = p.name;
                    p.uid = obj.optString("uid");
                    p.userId = p.uid;
                    p.avatar = obj.optString("cover");
                    p.imageUrl = p.avatar;
                    list.add(p);
                }
            }
            result.data = list;
        }
        return result;
    }

    /** A room's managers: a PageResult whose canDelete says the caller may remove them. */
    public static ParseResult parseManagerList(JSONObject json)
    {
        ParseResult result = frame(json);
        JSONObject data = json == null ? null : json.optJSONObject("data");
        if (result.code == 0 && data != null)
        {
            PageResult page = new PageResult();
            page.canDelete = data.optBoolean("isCreator");
            page.list = parseUsers(data.optJSONArray("managerList"), null);
            result.data = page;
        }
        return result;
    }

    /** The users banned in a room, a page of them; nextCursor is the next page's breakpoint. */
    public static ParseResult parseBlackList(JSONObject json)
    {
        ParseResult result = frame(json);
        JSONObject data = json == null ? null : json.optJSONObject("data");
        if (result.code == 0 && data != null)
        {
            result.nextCursor = data.optString("breakpoint");
            result.data = parseUsers(data.optJSONArray("items"), result.nextCursor);
        }
        return result;
    }

    /** Users as UserInfo2 rows, each carrying the page's breakpoint. */
    public static ArrayList<UserInfo2> parseUsers(JSONArray array, String breakpoint)
    {
        ArrayList<UserInfo2> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++)
        {
            JSONObject obj = array.optJSONObject(i);
            if (obj == null)
            {
                continue;
            }
            JSONObject meta = obj.optJSONObject("meta");
            UserInfo2 user = new UserInfo2();
            user.uid = obj.optString("uid");
            user.nickname = obj.optString("nickname");
            user.avatar = obj.optString("avatar");
            user.gender = obj.optString("gender", "male");
            user.roomId = obj.optString("roomId");
            user.desc = obj.optString("signature");
            user.fansCount = meta == null ? obj.optString("fansCount") : meta.optString("fansCount");
            user.pushOn = obj.optBoolean("push");
            user.breakpoint = breakpoint;
            list.add(user);
        }
        return list;
    }

    private static ParseResult frame(JSONObject json)
    {
        ParseResult result = new ParseResult();
        result.code = json == null ? -1 : json.optInt("code", -1);
        result.message = json == null ? "" : json.optString("message", "");
        return result;
    }
}
