package com.jalvebex.miroro.parser;

import com.jalvebex.miroro.data.Banner;
import com.jalvebex.miroro.data.CacheEntry;
import com.jalvebex.miroro.data.Channel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Topics and pages of posts.
 */
public class ApiParser
{
    /** A topic as a Banner: link is its id, title its name, desc its description. */
    public static Banner parseTopic(JSONObject obj)
    {
        Banner topic = new Banner();
        topic.type = "topic";
        topic.link = obj.optString("id");
        topic.title = obj.optString("title");
        topic.caption = topic.title;
        topic.desc = obj.optString("content");
        topic.imageUrl = obj.optString("icon");
        return topic;
    }

    /**
     * A page of posts: payload is the list of Channels (parseTimeline) and key the next page's
     * breakpoint; payload stays null unless code is 0 and "data" is an object.
     */
    public static CacheEntry parseTimelineList(JSONObject json)
    {
        CacheEntry entry = CommonParser.parseResult(json);
        JSONObject data = json == null ? null : json.optJSONObject("data");
        if (entry.count == 0 && data != null)
        {
            ArrayList<Channel> list = new ArrayList<>();
            JSONArray items = data.optJSONArray("items");
            for (int i = 0; items != null && i < items.length(); i++)
            {
                JSONObject item = items.optJSONObject(i);
                if (item != null)
                {
                    list.add(CommonParser.parseTimeline(item));
                }
            }
            entry.payload = list;
            entry.key = data.optString("breakpoint");
        }
        return entry;
    }

    /** A topic's page of posts: see parseTimelineList. */
    public static CacheEntry parseChannelList(JSONObject json)
    {
        return parseTimelineList(json);
    }
}
