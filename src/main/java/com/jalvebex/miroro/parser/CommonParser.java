package com.jalvebex.miroro.parser;

import com.jalvebex.miroro.data.Attribute;
import com.jalvebex.miroro.data.CacheEntry;
import com.jalvebex.miroro.data.CategoryItem;
import com.jalvebex.miroro.data.Channel;
import com.jalvebex.miroro.data.Packet;
import com.jalvebex.miroro.data.ProfileExtra;
import com.jalvebex.miroro.data.StatsInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The pieces that several replies share: the {code, message} frame, panels of nav items, nav
 * items, posters and attributes.
 */
public class CommonParser
{
    /** Only the reply's code (count) and message (tag). */
    public static CacheEntry parseResult(JSONObject json)
    {
        CacheEntry entry = new CacheEntry();
        entry.count = json == null ? -1 : json.optInt("code", -1);
        entry.tag = json == null ? "" : json.optString("message", "");
        return entry;
    }

    /**
     * Panels: body is the panel's icon URL and version its name (a header row shows only when
     * both are set), header its own nav item, items its nav items. A null array gives an empty
     * list.
     */
    public static ArrayList<Packet> parsePanels(JSONArray array)
    {
        ArrayList<Packet> panels = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++)
        {
            JSONObject obj = array.optJSONObject(i);
            if (obj == null)
            {
                continue;
            }
            Packet packet = new Packet();
            packet.type = obj.optString("type");
            packet.version = obj.optString("name");
            packet.body = obj.optString("icon");
            packet.header = parseNavItem(obj);
            JSONArray items = obj.optJSONArray("items");
            for (int j = 0; items != null && j < items.length(); j++)
            {
                JSONObject item = items.optJSONObject(j);
                if (item != null)
                {
                    packet.items.add(parseNavItem(item));
                }
            }
            panels.add(packet);
        }
        return panels;
    }

    /** A nav item: a room, video, user, game or group card, by type. */
    public static CategoryItem parseNavItem(JSONObject obj)
    {
        CategoryItem item = new CategoryItem();
        item.type = obj.optString("type");
        item.id = obj.optString("id");
        item.targetKey = obj.optString("targetKey");
        item.categoryId = obj.optString("categoryId");
        item.name = obj.optString("name");
        item.title = obj.optString("name");
        item.cover = obj.optString("cover");
        item.icon = obj.optString("icon");
        item.nickname = obj.optString("nickname");
        item.avatar = obj.optString("avatar");
        item.gender = obj.optString("gender");
        item.roomId = obj.optString("roomId");
        item.gameName = obj.optString("gameName");
        item.onlineCount = obj.optString("online");
        item.liveCount = obj.optString("liveCount");
        item.videoCount = obj.optString("videoCount");
        JSONObject meta = obj.optJSONObject("meta");
        item.count = meta == null ? obj.optString("count") : meta.optString("count");
        return item;
    }

    /** A home poster: a nav item. */
    public static CategoryItem parsePoster(JSONObject obj)
    {
        return parseNavItem(obj);
    }

    public static Attribute parseAttribute(JSONObject obj)
    {
        Attribute attribute = new Attribute();
        attribute.key = obj.optString("key");
        attribute.value = obj.optString("value");
        return attribute;
    }

    /** What a share sends: its link. */
    public static ProfileExtra parseShareInfo(JSONObject obj)
    {
        ProfileExtra share = new ProfileExtra();
        share.url = obj.optString("url");
        return share;
    }

    /**
     * A post ("dynamic") as a Channel: name is its id, summary its text, startTime when it was
     * posted, pinned whether the user liked it and endTime its like count, updateTime its comment
     * count, live whether the user follows its author (level 1 then, else 0) and stats the author.
     */
    public static Channel parseTimeline(JSONObject obj)
    {
        Channel ch = new Channel();
        ch.name = obj.optString("timelineId");
        ch.code = obj.optString("category");
        ch.summary = obj.optString("content");
        ch.startTime = obj.optLong("createdTime");
        ch.pinned = obj.optBoolean("isUp");
        ch.endTime = obj.optLong("upCount");
        ch.updateTime = obj.optLong("commentCount");
        JSONObject creator = obj.optJSONObject("creator");
        if (creator != null)
        {
            ch.stats = parseUser(creator);
            ch.live = creator.optBoolean("isSubscribed");
        }
        ch.level = ch.live ? 1 : 0;
        ch.attachments = com.jalvebex.miroro.myhttp.Parser_Dynamics.parseAttachments(obj.optJSONArray("attachments"));
        return ch;
    }

    /** A post without its author's follow state: see parseTimeline. */
    public static Channel parseSimpleTimeline(JSONObject obj)
    {
        return parseTimeline(obj);
    }

    /** A user: uid (also as id and stats), nickname, avatar, gender, professional. */
    public static StatsInfo parseUser(JSONObject obj)
    {
        StatsInfo user = new StatsInfo();
        user.uid = obj.optString("uid");
        user.id = user.uid;
        user.stats = user.uid;
        user.nickname = obj.optString("nickname");
        user.avatar = obj.optString("avatar");
        user.gender = obj.optString("gender", "male");
        user.professional = obj.optBoolean("professional");
        return user;
    }
}
