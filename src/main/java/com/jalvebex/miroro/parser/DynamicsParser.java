/*
 * Converts the server's JSON responses for the dynamics (timeline) screens into CacheEntry objects
 * that callers read by field. Each public method reads the same envelope: "code" goes into count,
 * "message" into tag, and in most methods data.breakpoint goes into key, with the parsed model in
 * payload and sometimes a second value in extra. When returnObj or its "data" object is missing,
 * the defaults remain: count -1, empty tag and key, and a payload that is either an empty list or
 * null depending on the method. Per-item parsing is handed to CommonParser and ApiParser or to the
 * three helpers at the end of the class. Every method is static and keeps no state, and only
 * parseRewardInfo needs a Context, which it uses to resolve colors and strings for styled text.
 */
package com.jalvebex.miroro.parser;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.data.Avatar;
import com.jalvebex.miroro.data.Banner;
import com.jalvebex.miroro.data.CacheEntry;
import com.jalvebex.miroro.data.CategoryItem;
import com.jalvebex.miroro.data.Category;
import com.jalvebex.miroro.data.Channel;
import com.jalvebex.miroro.data.Fans;
import com.jalvebex.miroro.data.Gallery2;
import com.jalvebex.miroro.data.Ranking;
import com.jalvebex.miroro.data.Results;
import com.jalvebex.miroro.widget.autotext.AutoTextLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.miroro.zues.utils.Logger;
import tv.miroro.zues.utils.NumberFormatUtil;
import com.jalvebex.miroro.widget.spanny.Spanny;

/**
 * 动态相关信息解析类
 */
public class DynamicsParser
{
    /**
     * 动态话题主页：时间线、分类、话题列表
     */
    public static CacheEntry parseTopicsMainPage(JSONObject returnObj) {
        Logger.log("Parser_Dynamics", "%s%s", "parseTopicsMainPage:", returnObj);
        CacheEntry entry = null;
        JSONObject data;
        // Stays -1 when returnObj is null; optInt also falls back to -1 when "code" is absent or
        // not numeric, so callers can't tell those cases apart by count alone.
        int result = -1;
        String message = "";
        String breakpoint = "";
        // Stays null unless "data" is an object, so callers get a null payload when "data" is
        // missing, but a non-null Results with empty lists when "data" exists and "items" does
        // not.
        Results results = null;
        JSONObject itemObj;
        JSONArray itemArray;
        Banner tb;
        Avatar ta;
        Channel tc;
        if (returnObj != null) {
            // optString with a fallback returns "" for a missing "message", so tag is never null
            // here.
            result = returnObj.optInt("code", -1);
            message = returnObj.optString("message", "");
            data = returnObj.optJSONObject("data");
            if (data != null) {
                results = new Results();
                breakpoint = data.optString("breakpoint", "");
                JSONObject items = data.optJSONObject("items");
                if (items != null) {
                    itemArray = items.optJSONArray("timelineList");
                    if (null != itemArray && itemArray.length() > 0) {
                        for (int j = 0; j < itemArray.length(); j++) {
                            // optJSONObject returns null for elements that are not objects
                            // (numbers, strings, JSON null), and those elements are skipped.
                            itemObj = itemArray.optJSONObject(j);
                            if (itemObj != null) {
                                // Timelines that parse to null are dropped, while the category and
                                // topic loops below add whatever their parser returns without a
                                // null check.
                                tc = CommonParser.parseTimeline(itemObj);
                                if (tc != null) {
                                    results.timelines.add(tc);
                                }
                            }
                        }
                    }
                    itemArray = items.optJSONArray("categoryList");
                    if (null != itemArray && itemArray.length() > 0) {
                        for (int j = 0; j < itemArray.length(); j++) {
                            itemObj = itemArray.optJSONObject(j);
                            if (itemObj != null) {
                                // parseCategory always builds a new Avatar, so every object
                                // element of categoryList yields exactly one category, even if its
                                // fields are missing.
                                ta = parseCategory(itemObj);
                                results.categories.add(ta);
                            }
                        }
                    }

                    itemArray = items.optJSONArray("topics");
                    if (null != itemArray && itemArray.length() > 0) {
                        for (int j = 0; j < itemArray.length(); j++) {
                            itemObj = itemArray.optJSONObject(j);
                            if (itemObj != null) {
                                // Topics keep their server order; the timeline, category and topic
                                // lists are filled independently, so a missing array only leaves
                                // its own list empty.
                                tb = ApiParser.parseTopic(itemObj);
                                results.topics.add(tb);
                            }
                        }
                    }
                }
            }

        }
        // An entry is built on every path, so this method never returns null and callers must
        // check count and payload instead.
        entry = new CacheEntry();
        entry.count = result;
        entry.tag = message;
        entry.key = breakpoint;
        // payload is the Results holder (or null), not a list, unlike the list-returning methods
        // below.
        entry.payload = results;
        return entry;
    }

    /**
     * 动态 --> 所有分类 接口返回数据
     */
    public static CacheEntry parseAllCategories(JSONObject returnObj) {
        Logger.log("Parser_Dynamics", "%s%s", "parseDynamicsAllCategory :", returnObj);
        CacheEntry entry = null;
        JSONObject data = null;
        int result = -1;
        String message = "";
        // Created before any checks, so the payload is an empty list rather than null when
        // returnObj or "data" is missing.
        ArrayList<Avatar> categories = new ArrayList<Avatar>();
        if (returnObj != null) {
            result = returnObj.optInt("code", -1);
            message = returnObj.optString("message", "");
            data = returnObj.optJSONObject("data");
            if (data != null) {
                JSONObject cObj;
                // Counts only elements that were objects, so a hotList made only of non-object
                // entries adds no divider.
                int hotCount = 0;
                Avatar ta;
                JSONArray cArray = data.optJSONArray("hotList");// 热门分类
                if (null != cArray && cArray.length() > 0) {
                    for (int j = 0; j < cArray.length(); j++) {
                        cObj = cArray.optJSONObject(j);
                        if (cObj != null) {
                            ta = parseCategory(cObj);
                            hotCount++;
                            categories.add(ta);
                        }
                    }
                }

                // The divider is added only after hot categories, and regardless of otherList.
                // Example: 3 hot and 5 other objects give 9 entries, with the divider at index 3;
                // 2 hot and no others give a list that ends with the divider.
                if (hotCount > 0) { // 添加热门分类与其他分类的分隔view标识
                    ta = new Avatar();
                    // Only type is set on the divider, so id, name and icon keep their defaults,
                    // and readers must check type before treating an entry as a real category.
                    ta.type = "divider";
                    categories.add(ta);
                }

                cArray = data.optJSONArray("otherList");// 其他分类
                if (null != cArray && cArray.length() > 0) {
                    for (int j = 0; j < cArray.length(); j++) {
                        cObj = cArray.optJSONObject(j);
                        if (cObj != null) {
                            categories.add(parseCategory(cObj));
                        }
                    }
                }
            }

        }
        entry = new CacheEntry();
        entry.count = result;
        entry.tag = message;
        // No key is set here, because this response's breakpoint is never read.
        entry.payload = categories;
        return entry;

    }

    /**
     * 动态分类 并最新列表接口数据
     */
    public static CacheEntry parseCategoryDetail(JSONObject returnObj) {
        Logger.log("Parser_Dynamics", "%s%s", "parseDynamicsCategoryDetail :", returnObj);
        CacheEntry entry = null;
        JSONObject data;
        JSONObject itemObj;
        JSONArray itemArray;
        int result = -1;
        String message = "";
        String breakpoint = "";
        // Stays null unless "data" is an object; the three lists below are filled into this one
        // Category.
        Category category = null;
        Banner tb;
        Channel tc;
        if (returnObj != null) {
            result = returnObj.optInt("code", -1);
            message = returnObj.optString("message", "");
            data = returnObj.optJSONObject("data");
            if (data != null) {
                category = new Category();

                // 热门话题
                itemArray = data.optJSONArray("hotTopics");
                // Hot topics are added as ApiParser returns them, with no null filter.
                if (null != itemArray && itemArray.length() > 0) {
                    for (int j = 0; j < itemArray.length(); j++) {
                        itemObj = itemArray.optJSONObject(j);
                        if (itemObj != null) {
                            tb = ApiParser.parseTopic(itemObj);
                            category.hotTopics.add(tb);
                        }
                    }
                }
                // 简要时间线列表
                JSONObject simpleTimelineList = data.optJSONObject("simpleTimelineList");
                // The simple timeline block is optional; its items are added without a null check,
                // unlike newTimelines below, which drop null results.
                if (simpleTimelineList != null) {
                    itemArray = simpleTimelineList.optJSONArray("items");
                    if (null != itemArray && itemArray.length() > 0) {
                        for (int j = 0; j < itemArray.length(); j++) {
                            itemObj = itemArray.optJSONObject(j);
                            if (itemObj != null) {
                                tc = CommonParser.parseSimpleTimeline(itemObj);
                                category.simpleTimelines.add(tc);
                            }
                        }
                    }
                }
                // 动态列表
                JSONObject newTimelineList = data.optJSONObject("newTimelineList");
                if (newTimelineList != null) {
                    // optString without a fallback returns "" when the key is missing; the
                    // breakpoint is stored on the Category, and this method never assigns
                    // entry.key.
                    breakpoint = newTimelineList.optString("breakpoint");
                    category.breakpoint = breakpoint;
                    itemArray = newTimelineList.optJSONArray("items");
                    if (null != itemArray && itemArray.length() > 0) {
                        for (int j = 0; j < itemArray.length(); j++) {
                            itemObj = itemArray.optJSONObject(j);
                            if (itemObj != null) {
                                tc = CommonParser.parseTimeline(itemObj);
                                if (tc != null) {
                                    category.newTimelines.add(tc);
                                }
                            }
                        }
                    }
                }
            }
        }
        entry = new CacheEntry();
        entry.count = result;
        entry.tag = message;
        // The payload is the Category itself, or null when "data" was missing.
        entry.payload = category;
        return entry;
    }

    /**
     * 动态分类 --> 最新动态列表
     */
    public static CacheEntry parseCategoryNewList(JSONObject returnObj) {
        Logger.log("Parser_Dynamics", "%s%s", "parseDynamicsCategoryNewList:", returnObj);
        JSONObject data = null;
        JSONObject aObj;
        JSONArray itemArray;
        int result = -1;
        String message = "";
        String breakpoint = "";
        // Starts empty so the payload is never null; timelines that parse to null are not added.
        ArrayList<Channel> channel_list = new ArrayList<Channel>();
        CacheEntry entry;
        Channel tc;
        if (returnObj != null) {
            result = returnObj.optInt("code", -1);
            message = returnObj.optString("message", "");
            data = returnObj.optJSONObject("data");
            if (data != null) {
                // Here the breakpoint sits directly under "data", not inside a nested list object
                // as in parseCategoryDetail.
                breakpoint = data.optString("breakpoint");
                itemArray = data.optJSONArray("items");
                if (null != itemArray && itemArray.length() > 0) {
                    for (int j = 0; j < itemArray.length(); j++) {
                        aObj = itemArray.optJSONObject(j);
                        if (aObj != null) {
                            tc = CommonParser.parseTimeline(aObj);
                            if (tc != null) {
                                channel_list.add(tc);
                            }
                        }
                    }
                }
            }
        }
        entry = new CacheEntry();
        entry.count = result;
        entry.tag = message;
        // The breakpoint travels back in key for the caller to use with the next request.
        entry.key = breakpoint;
        entry.payload = channel_list;
        return entry;
    }

    /**
     * 动态列表分页数据
     */
    public static CacheEntry parseNewTimelinePage(JSONObject returnObj) {
        // Reads the same flat shape as parseCategoryNewList: data.breakpoint plus data.items
        // parsed as full timelines.
        Logger.log("Parser_Dynamics", "%s%s", "parseDynamicsCategoryNewList:", returnObj);
        JSONObject data = null;
        JSONObject aObj;
        JSONArray itemArray;
        int result = -1;
        String message = "";
        String breakpoint = "";
        ArrayList<Channel> channel_list = new ArrayList<Channel>();
        CacheEntry entry;
        Channel tc;
        if (returnObj != null) {
            result = returnObj.optInt("code", -1);
            message = returnObj.optString("message", "");
            data = returnObj.optJSONObject("data");
            if (data != null) {
                // "" when missing, so key is never null.
                breakpoint = data.optString("breakpoint");
                itemArray = data.optJSONArray("items");
                if (null != itemArray && itemArray.length() > 0) {
                    for (int j = 0; j < itemArray.length(); j++) {
                        aObj = itemArray.optJSONObject(j);
                        if (aObj != null) {
                            tc = CommonParser.parseTimeline(aObj);
                            if (tc != null) {
                                channel_list.add(tc);
                            }
                        }
                    }
                }
            }
        }
        entry = new CacheEntry();
        entry.count = result;
        entry.tag = message;
        entry.key = breakpoint;
        entry.payload = channel_list;
        return entry;
    }

    /**
     * 动态列表及横幅导航项
     */
    public static CacheEntry parseDynamicsList(JSONObject returnObj) {
        Logger.log("Parser_Dynamics", "%s%s", "parseDynamicsList :", returnObj);
        JSONObject data;
        JSONArray itemArray;
        JSONObject aObj;
        int result = -1;
        String message = "";
        String breakpoint = "";
        ArrayList<Channel> channel_list = new ArrayList<Channel>();
        // Holds the parsed nav items, which are returned through extra rather than payload.
        ArrayList<CategoryItem> banners = new ArrayList<CategoryItem>();
        CacheEntry entry;
        CategoryItem tb;
        Channel tc;
        if (returnObj != null) {
            result = returnObj.optInt("code", -1);
            message = returnObj.optString("message", "");
            data = returnObj.optJSONObject("data");
            if (data != null) {
                breakpoint = data.optString("breakpoint", "");
                JSONObject items = data.optJSONObject("items");
                if (items != null) {
                    // Timelines are read from data.items.timelineList, one level deeper than in
                    // the flat list methods.
                    itemArray = items.optJSONArray("timelineList");
                    if (null != itemArray && itemArray.length() > 0) {
                        for (int j = 0; j < itemArray.length(); j++) {
                            aObj = itemArray.optJSONObject(j);
                            if (aObj != null) {
                                tc = CommonParser.parseTimeline(aObj);
                                if (tc != null) {
                                    channel_list.add(tc);
                                }
                            }
                        }
                    }

                    // The banner block is optional; without it, extra is an empty list rather than
                    // null.
                    JSONObject bannerObj = items.optJSONObject("banner");
                    if (bannerObj != null) {
                        itemArray = bannerObj.optJSONArray("navItemList");
                        if (null != itemArray && itemArray.length() > 0) {
                            for (int j = 0; j < itemArray.length(); j++) {
                                aObj = itemArray.optJSONObject(j);
                                if (aObj != null) {
                                    // Nav items that parse to null are dropped, as timelines are
                                    // above.
                                    tb = CommonParser.parseNavItem(aObj);
                                    if (tb != null) {
                                        banners.add(tb);
                                    }
                                }
                            }
                        }
                    }

                }

            }
        }
        entry = new CacheEntry();
        entry.count = result;
        entry.tag = message;
        entry.payload = channel_list;
        // Callers get two lists from one entry: timelines in payload and nav items in extra.
        entry.extra = banners;
        entry.key = breakpoint;
        return entry;
    }


    /**
     * 动态 --> 个人动态列表
     */
    public static CacheEntry parseUserDynamicsList(JSONObject returnObj) {
        Logger.log("Parser_Dynamics", "%s%s", "parseUserDynamicsList :", returnObj);
        JSONObject data = null;
        JSONArray itemArray;
        JSONObject itemObj;
        int result = -1;
        String message = "";
        // Starts empty so the payload is a list even when the response is missing.
        ArrayList<Channel> channels = new ArrayList<Channel>();
        String breakpoint = "";
        if (returnObj != null) {
            result = returnObj.optInt("code", -1);
            message = returnObj.optString("message", "");
            data = returnObj.optJSONObject("data");
            if (data != null) {
                // The breakpoint fallback is "", so a missing key and an explicit empty value look
                // the same to callers.
                breakpoint = data.optString("breakpoint", "");
                itemArray = data.optJSONArray("items");
                if (null != itemArray && itemArray.length() > 0) {
                    for (int j = 0; j < itemArray.length(); j++) {
                        itemObj = itemArray.optJSONObject(j);
                        if (itemObj != null) {
                            // parseTimeline results that come back null are dropped.
                            Channel tc = CommonParser.parseTimeline(itemObj);
                            if (tc != null) {
                                channels.add(tc);
                            }
                        }
                    }
                }
            }
        }
        CacheEntry entry = new CacheEntry();
        // Same layout as the other timeline list parsers: channel list in payload, breakpoint in
        // key.
        entry.payload = channels;
        entry.count = result;
        entry.tag = message;
        entry.key = breakpoint;
        return entry;
    }

    /**
     * 个人动态详情
     */
    public static CacheEntry parseDynamicsDetail(JSONObject returnObj) {
        Logger.log("Parser_Dynamics", "%s%s", "parseDynamicsDetail :", returnObj);
        JSONArray itemArray;
        JSONObject itemObj;
        int result = -1;
        String message = "";
        // Stays null unless the first item parses, so callers must null-check the payload.
        Channel tc = null;
        CacheEntry entry;
        String breakpoint = "";
        JSONObject data = null;
        if (returnObj != null) {
            result = returnObj.optInt("code", -1);
            message = returnObj.optString("message", "");
            data = returnObj.optJSONObject("data");
            if (data != null) {
                breakpoint = data.optString("breakpoint", "");
                itemArray = data.optJSONArray("items");
                if (null != itemArray && itemArray.length() > 0) {
                    // Only index 0 is read; later items are ignored. If the first element is not
                    // an object, the payload is null even when later elements are valid.
                    itemObj = itemArray.optJSONObject(0);
                    if (itemObj != null) {
                        tc = CommonParser.parseTimeline(itemObj);
                    }
                }
            }
        }
        entry = new CacheEntry();
        // A single Channel, not a list, unlike parseUserDynamicsList, which reads the same "items"
        // key.
        entry.payload = tc;
        entry.count = result;
        entry.tag = message;
        entry.key = breakpoint;
        return entry;
    }

    /**
     * 动态打赏详情（打赏榜、打赏用户、点赞信息）
     */
    public static CacheEntry parseRewardInfo(Context context, JSONObject returnObj) {
        Logger.log("Parser_Dynamics", "%s%s", "parseDynamicsReward :", returnObj);
        JSONObject upObj;
        JSONArray aArray;
        JSONObject aObj;
        JSONObject data = null;
        int result = -1;
        String message = "";
        // Stays null when "data" is missing; otherwise its three collections and likeCount are
        // filled from separate keys.
        Gallery2 gallery = null;
        CacheEntry entry;
        Ranking tr;
        Fans tf;
        if (returnObj != null) {
            result = returnObj.optInt("code", -1);
            message = returnObj.optString("message", "");
            data = returnObj.optJSONObject("data");
            if (data != null) {
                gallery = new Gallery2();

                // Each billboard entry becomes a Ranking via parseRewardRecord and keeps its
                // server order in gallery.items.
                aArray = data.optJSONArray("rewardBillboard");
                if (null != aArray && aArray.length() > 0) {
                    for (int j = 0; j < aArray.length(); j++) {
                        aObj = aArray.optJSONObject(j);
                        if (aObj != null) {
                            tr = parseRewardRecord(aObj);
                            gallery.items.add(tr);
                        }
                    }
                }

                // Each reward user becomes a styled text segment rather than a model, which is why
                // this method needs a Context.
                aArray = data.optJSONArray("rewardUserList");
                if (null != aArray && aArray.length() > 0) {
                    for (int j = 0; j < aArray.length(); j++) {
                        aObj = aArray.optJSONObject(j);
                        if (aObj != null) {
                            AutoTextLayout.Segment item = buildRewardText(aObj, context);
                            gallery.segments.add(item);
                        }
                    }
                }

                upObj = data.optJSONObject("upInfo");
                if (upObj != null) {
                    // Kept as a string; "" when upCount is absent.
                    gallery.likeCount = upObj.optString("upCount", "");
                    aArray = upObj.optJSONArray("upUserList");
                    if (null != aArray && aArray.length() > 0) {
                        for (int j = 0; j < aArray.length(); j++) {
                            aObj = aArray.optJSONObject(j);
                            if (aObj != null) {
                                // The liker's user goes into the stats field of Fans, while
                                // parseLikeList fills the user field, so readers must use the
                                // field that matches the source.
                                tf = new Fans();
                                tf.stats = CommonParser.parseUser(aObj);
                                gallery.tags.add(tf);
                            }
                        }
                    }
                }
            }
        }
        // No key is set, because this response's breakpoint is not read.
        entry = new CacheEntry();
        entry.payload = gallery;
        entry.count = result;
        entry.tag = message;
        return entry;
    }

    /**
     * 动态详情中第一条动态的成员列表及总数
     */
    public static CacheEntry parseDynamicsWithCount(JSONObject returnObj) {
        Logger.log("Parser_Dynamics", "%s%s", "parseDynamicsDetail :", returnObj);
        int result = -1;
        String message = "";
        // Typed as Object so it can carry the members list as-is without a conversion step.
        ArrayList<Object> dynamicsList = new ArrayList<Object>();
        String breakpoint = "";
        // Stays "" unless "data" has a "count" value, and is returned through extra as a string.
        String count = "";
        if (returnObj != null) {
            result = returnObj.optInt("code", -1);
            message = returnObj.optString("message", "");
            JSONObject data = returnObj.optJSONObject("data");
            if (data != null) {
                breakpoint = data.optString("breakpoint");
                count = data.optString("count", "");
                JSONArray itemArray = data.optJSONArray("items");
                if (null != itemArray && itemArray.length() > 0) {
                    // Only the first item is parsed; its members are copied into the payload list,
                    // and every other item is ignored.
                    JSONObject itemObj = itemArray.optJSONObject(0);
                    if (itemObj != null) {
                        Channel tc = CommonParser.parseTimeline(itemObj);
                        if (tc != null) {
                            // If the first item parses to null, the payload stays an empty list
                            // while count and key may still be filled.
                            dynamicsList.addAll(tc.members);
                        }
                    }
                }
            }
        }
        CacheEntry entry = new CacheEntry();
        entry.payload = dynamicsList;
        // extra holds the count string, not a number, so callers must parse it themselves.
        entry.extra = count;
        entry.count = result;
        entry.tag = message;
        entry.key = breakpoint;
        return entry;
    }

    /**
     * 视频动态打赏记录列表
     */
    public static CacheEntry parseVideoTipList(JSONObject returnObj) {
        Logger.log("Parser_Dynamics", "%s%s", "parseVideoTipList :", returnObj);
        JSONObject data = null;
        JSONArray aArray;
        JSONObject aObj;
        Ranking tr;
        int result = -1;
        String message = "";
        String breakpoint = "";
        // The "0" default survives only when returnObj or "data" is null; when "data" exists
        // without "count", optString's "" fallback replaces it. Example: data {"items":[]} gives
        // extra "".
        String count = "0";
        ArrayList<Ranking> tips = new ArrayList<Ranking>();
        CacheEntry entry;
        if (returnObj != null) {
            result = returnObj.optInt("code", -1);
            message = returnObj.optString("message", "");
            data = returnObj.optJSONObject("data");
            if (data != null) {
                breakpoint = data.optString("breakpoint", "");
                count = data.optString("count", "");
                aArray = data.optJSONArray("items");
                if (null != aArray && aArray.length() > 0) {
                    for (int j = 0; j < aArray.length(); j++) {
                        aObj = aArray.optJSONObject(j);
                        if (aObj != null) {
                            // Each object element becomes a Ranking through the same helper used
                            // for the reward billboard in parseRewardInfo.
                            tr = parseRewardRecord(aObj);
                            tips.add(tr);
                        }
                    }
                }
            }
        }
        entry = new CacheEntry();
        entry.count = result;
        entry.tag = message;
        entry.payload = tips;
        // extra carries the count string next to the record list in payload.
        entry.extra = count;
        entry.key = breakpoint;
        return entry;

    }

    /**
     * 点赞列表接口数据
     */
    public static CacheEntry parseLikeList(JSONObject returnObj) {
        Logger.log("Parser_Dynamics", "%s%s", "parseLikeList :", returnObj);
        JSONObject data = null;
        JSONArray aArray;
        JSONObject aObj;
        int result = -1;
        String message = "";
        String breakpoint = "";
        // Starts empty so the payload is never null.
        ArrayList<Fans> lists = new ArrayList<Fans>();
        CacheEntry entry;
        Fans tf;
        if (returnObj != null) {
            result = returnObj.optInt("code", -1);
            message = returnObj.optString("message", "");
            data = returnObj.optJSONObject("data");
            if (data != null) {
                breakpoint = data.optString("breakpoint", "");

                aArray = data.optJSONArray("items");
                if (null != aArray && aArray.length() > 0) {
                    for (int j = 0; j < aArray.length(); j++) {
                        aObj = aArray.optJSONObject(j);
                        if (aObj != null) {
                            tf = new Fans();
                            // The liker object is optional: without it, a Fans entry is still
                            // added with user unset and only upTime filled.
                            JSONObject fanObj = aObj.optJSONObject("upUser");
                            if (fanObj != null) {
                                tf.user = CommonParser.parseUser(fanObj);
                            }
                            // upTime falls back to 0 when absent or not numeric.
                            tf.upTime = aObj.optLong("upTime", 0);
                            lists.add(tf);
                        }
                    }
                }
            }
        }
        entry = new CacheEntry();
        entry.count = result;
        entry.tag = message;
        entry.payload = lists;
        entry.key = breakpoint;
        return entry;
    }


    /**
     * 个人动态打赏记录结构体
     */
    private static Ranking parseRewardRecord(@NonNull JSONObject aObj) {
        // Maps rewardPoint to total, rewardCount to week and sendDate to today; each defaults to 0
        // when missing, and callers have already skipped null objects before calling.
        Ranking tr = new Ranking();
        tr.total = aObj.optLong("rewardPoint", 0);
        tr.week = aObj.optLong("rewardCount", 0);
        tr.today = aObj.optLong("sendDate", 0);
        // The user block is optional; without it, stats keeps its default.
        JSONObject userObj = aObj.optJSONObject("user");
        if (userObj != null) {
            tr.stats = CommonParser.parseUser(userObj);
        }
        return tr;
    }

    /**
     * 分类
     */
    static Avatar parseCategory(@NonNull JSONObject cObj) {
        // Always returns a new Avatar with id, name and icon defaulting to "" and type left unset,
        // which keeps real categories apart from the divider entries built in parseAllCategories.
        Avatar ta = new Avatar();
        ta.id = cObj.optString("id", "");
        ta.name = cObj.optString("name", "");
        ta.icon = cObj.optString("icon", "");
        return ta;
    }

    // 赠送文本
    private static AutoTextLayout.Segment buildRewardText(@NonNull JSONObject aObj, Context context) {
        // The nickname falls back to "" when the user object is missing, and optString without a
        // fallback also gives "" when "nickname" is absent.
        JSONObject userObj = aObj.optJSONObject("user");
        String userNicName = "";
        if (userObj != null) {
            userNicName = userObj.optString("nickname");
        }
        // Passed as the raw string to NumberFormatUtil.formatCount; "" when absent.
        String rewardCount = aObj.optString("rewardCount", "");

        // The text is assembled in a fixed order: gray nickname, a space, then the tip label, the
        // formatted count and the gift suffix, all in the yellow color, with only the count also
        // bold.
        Spanny builder = new Spanny();
        // Resolved once and shared by the three yellow ranges; a new ForegroundColorSpan object is
        // still created for each range.
        int yellowColor = ContextCompat.getColor(context, R.color.tip_count_yellow);
        builder.appendSpan(userNicName, new ForegroundColorSpan(ContextCompat.getColor(context, R.color.kas_gray)));
        builder.append(" ");
        builder.appendSpan(context.getString(R.string.video_tip), new ForegroundColorSpan(yellowColor));
        // appendSpans applies both the color and the bold style to the count text, so the count
        // stands out from the surrounding yellow labels.
        builder.appendSpans(NumberFormatUtil.formatCount(rewardCount), new ForegroundColorSpan(yellowColor), new StyleSpan(Typeface.BOLD))
                .appendSpans(context.getString(R.string.video_send_gift_wave), new ForegroundColorSpan(yellowColor));

        // Only text is set on the segment; any other Segment fields keep their defaults.
        AutoTextLayout.Segment segment = new AutoTextLayout.Segment();
        segment.text = builder;
        return segment;
    }
}
