/*
 * Parses instant-messaging navigation responses: recommended groups, grouped panels, paged nav
 * items and a tag map. Each public method copies code and message into a CacheEntry's count and
 * tag (-1 and "" when absent) and parses data without checking the code first. parseImGroupPanels
 * flattens panels into one ordered list in which each panel's header row is followed by its
 * entries, and collects sub-navigation separately. Both it and parseImNavItems build entries
 * through the private parseImNavItem.
 */
package com.jalvebex.miroro.parser;

import com.jalvebex.miroro.data.CacheEntry;
import com.jalvebex.miroro.im.model.GroupInfo2;
import com.jalvebex.miroro.im.model.ImNavItem;
import com.jalvebex.miroro.im.model.MessageCache;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.miroro.zues.utils.Logger;
import tv.miroro.zues.utils.StringUtils;

public class ImParser
{
    /**
     * Always returns a non-null list. Each object in navItemList becomes a GroupInfo2 keyed by its
     * targetKey ("" if missing), with name, cover image and, when meta exists, announcement and
     * count.
     */
    public static CacheEntry parseRecommendGroups(JSONObject jsonObject)
    {
        int rc = -1;
        String msg = "";
        List<GroupInfo2> groups = new ArrayList<GroupInfo2>();
        if (jsonObject != null)
        {
            Logger.debug("Parser_IM", "parse recommanded group " + jsonObject.toString());
            rc = jsonObject.optInt("code", -1);
            msg = jsonObject.optString("message", "");
            JSONObject objData = jsonObject.optJSONObject("data");
            if (null != objData)
            {
                JSONArray navItemList = objData.optJSONArray("navItemList");
                if (!StringUtils.isEmpty(navItemList))
                {
                    int count = navItemList.length();
                    for (int i = 0; i < count; i++)
                    {
                        JSONObject object = navItemList.optJSONObject(i);
                        if (null != object)
                        {
                            String targetKey = object.optString("targetKey", "");
                            GroupInfo2 group = new GroupInfo2(targetKey);
                            group.name = object.optString("name", "");
                            group.image = object.optString("cover", "");
                            JSONObject meta = object.optJSONObject("meta");
                            if (null != meta)
                            {
                                group.announcement = meta.optString("announcement", "");
                                // optInt without a fallback gives 0 when count is missing.
                                group.count = meta.optInt("count");
                            }
                            // Every recommended group gets maxMembers -1, whatever the response
                            // holds.
                            group.maxMembers = -1;
                            groups.add(group);
                        }
                    }
                }
            }
        }
        CacheEntry entry = new CacheEntry();
        entry.payload = groups;
        entry.count = rc;
        entry.tag = msg;
        return entry;
    }

    /**
     * Payload is null only when data is missing; otherwise a MessageCache is returned even if both
     * arrays are absent. sentMessages gets each panel's header followed by its parsed entries, in
     * order. For example, panel A with items a1 and a2 and panel B with b1 give [A-header, a1, a2,
     * B-header, b1]. receivedMessages gets the subNavList entries.
     */
    public static CacheEntry parseImGroupPanels(JSONObject jsonObject)
    {
        int rc = -1;
        String msg = "";
        MessageCache messageCache = null;
        if (null != jsonObject)
        {
            Logger.debug("Parser_IM", "parse recommanded group " + jsonObject.toString());
            rc = jsonObject.optInt("code", -1);
            msg = jsonObject.optString("message", "");
            JSONObject objData = jsonObject.optJSONObject("data");
            if (null != objData)
            {
                messageCache = new MessageCache();
                JSONArray panels = objData.optJSONArray("panels");
                if (!StringUtils.isEmpty(panels))
                {
                    int count = panels.length();
                    for (int i = 0; i < count; i++)
                    {
                        JSONObject panel = panels.optJSONObject(i);
                        if (null != panel)
                        {
                            ImNavItem group = new ImNavItem();
                            // The fixed type marks the panel's own row, apart from the entries
                            // after it, whose type comes from the JSON.
                            group.type = "header";
                            group.cover = panel.optString("icon", "");
                            group.name = panel.optString("name", "");
                            // A header is added even without "moreNav". In that case its key
                            // and totalCount are left unset and no lastReadTimes entry is written.
                            JSONObject moreNav = panel.optJSONObject("moreNav");
                            if (null != moreNav)
                            {
                                group.key = moreNav.optString("targetKey", "");
                                JSONObject moreNavMeta = moreNav.optJSONObject("meta");
                                long count1 = 0;
                                if (null != moreNavMeta)
                                {
                                    count1 = moreNavMeta.optLong("totalCount", 0);
                                }
                                // The entry is keyed by the header's key and holds the
                                // totalCount. It is 0 when "meta" or "totalCount" is missing, and
                                // two panels with the same targetKey both write to the same key.
                                messageCache.lastReadTimes.put(group.key, count1);
                                group.totalCount = count1;
                            }
                            messageCache.sentMessages.add(group);

                            JSONArray navItemList = panel.optJSONArray("navItemList");
                            if (!StringUtils.isEmpty(navItemList))
                            {
                                int length = navItemList.length();
                                for (int j = 0; j < length; j++)
                                {
                                    JSONObject object = navItemList.optJSONObject(j);
                                    if (null != object)
                                    {
                                        ImNavItem item = parseImNavItem(object);
                                        if (null != item)
                                        {
                                            messageCache.sentMessages.add(item);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                JSONArray subNavList = objData.optJSONArray("subNavList");
                if (!StringUtils.isEmpty(subNavList))
                {
                    int length = subNavList.length();
                    for (int i = 0; i < length; i++)
                    {
                        JSONObject object = subNavList.optJSONObject(i);
                        if (null != object)
                        {
                            // Sub-navigation items are built directly, not through parseImNavItem,
                            // so they get no meta fields and no type-specific flags. Their
                            // targetKey goes into key rather than id.
                            ImNavItem item = new ImNavItem();
                            item.type = object.optString("type", "");
                            item.name = object.optString("name", "");
                            item.key = object.optString("targetKey", "");
                            messageCache.receivedMessages.add(item);
                        }
                    }
                }
            }
        }
        CacheEntry entry = new CacheEntry();
        entry.payload = messageCache;
        entry.count = rc;
        entry.tag = msg;
        return entry;
    }

    /**
     * Returns a non-null list and puts the breakpoint in key ("" when absent). Null or non-object
     * elements reach parseImNavItem as null and are dropped.
     */
    public static CacheEntry parseImNavItems(JSONObject jsonObject)
    {
        int rc = -1;
        String msg = "";
        List<ImNavItem> data = new ArrayList<ImNavItem>();
        String after = "";
        if (jsonObject != null)
        {
            rc = jsonObject.optInt("code", -1);
            msg = jsonObject.optString("message", "");
            JSONObject objectData = jsonObject.optJSONObject("data");
            if (objectData != null)
            {
                after = objectData.optString("breakpoint", "");
                JSONArray node = objectData.optJSONArray("navItemList");
                if (!StringUtils.isEmpty(node))
                {
                    int length = node.length();
                    for (int i = 0; i < length; i++)
                    {
                        JSONObject object = node.optJSONObject(i);
                        ImNavItem imNavItem = parseImNavItem(object);
                        if (null != imNavItem)
                        {
                            data.add(imNavItem);
                        }
                    }
                }
            }
        }
        CacheEntry entry = new CacheEntry();
        entry.payload = data;
        entry.count = rc;
        entry.tag = msg;
        entry.key = after;
        return entry;
    }

    /**
     * Here data is an array, not an object: each element's name maps to its list of tag strings,
     * in array order through the LinkedHashMap. A repeated name replaces the earlier list but
     * keeps its first position, and a missing name maps to "". Payload is null when data is not an
     * array.
     */
    public static CacheEntry parseImTagMap(JSONObject object)
    {
        int rc = -1;
        String msg = "";
        LinkedHashMap<String, ArrayList<String>> data = null;
        if (object != null)
        {
            rc = object.optInt("code", -1);
            msg = object.optString("message", "");
            JSONArray jsonArray = object.optJSONArray("data");
            if (jsonArray != null)
            {
                data = new LinkedHashMap<String, ArrayList<String>>();
                int count = jsonArray.length();
                for (int i = 0; i < count; i++)
                {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    if (jsonObject != null)
                    {
                        String name = jsonObject.optString("name", "");
                        ArrayList<String> tags = new ArrayList<String>();
                        JSONArray tagsPartaken = jsonObject.optJSONArray("tags");
                        if (tagsPartaken != null)
                        {
                            for (int j = 0; j < tagsPartaken.length(); j++)
                            {
                                // optString turns non-string values into text and null entries
                                // into "", so the list keeps one entry per element.
                                String tag = tagsPartaken.optString(j, "");
                                tags.add(tag);
                            }
                        }
                        data.put(name, tags);
                    }
                }
            }
        }
        CacheEntry entry = new CacheEntry();
        entry.payload = data;
        entry.count = rc;
        entry.tag = msg;
        return entry;
    }

    /**
     * Builds an ImNavItem from a nav item object, or returns null for a null input. Type "5"
     * clears isOpen and type "9" sets sortOrder to -1; other types leave both at their defaults.
     * targetKey goes into id rather than key, unlike headers and sub-nav items.
     */
    private static ImNavItem parseImNavItem(JSONObject jsonObject)
    {
        ImNavItem item;
        if (null == jsonObject)
        {
            item = null;
        }
        else
        {
            item = new ImNavItem();
            String type = jsonObject.optString("type", "");
            if (type.equals("5"))
            {
                item.isOpen = false;
            }
            else if (type.equals("9"))
            {
                item.sortOrder = -1;
            }
            item.type = type;
            item.id = jsonObject.optString("targetKey", "");
            item.cover = jsonObject.optString("cover", "");
            item.name = jsonObject.optString("name");

            JSONObject meta = jsonObject.optJSONObject("meta");
            if (null != meta)
            {
                item.gender = meta.optString("gender", "male");
                // Only exactly 1 marks the item professional; a missing flag reads as 0.
                item.isProfessional = (1 == meta.optInt("professional", 0));
                item.roomId = meta.optString("roomId", "");
                item.subscribeCount = meta.optLong("subscribeCount", 0);
                item.count = meta.optInt("count", 0);
                item.announcement = meta.optString("announcement", "");
            }
        }
        return item;
    }
}
