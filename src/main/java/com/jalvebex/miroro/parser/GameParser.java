/*
 * Turns game-section JSON responses into the app's data holders. Each public method reads the
 * response code and message and builds its result only under the conditions it checks. It wraps
 * everything in a CacheEntry: count holds the code (-1 when none is read), tag holds the message,
 * and payload holds the parsed object or null. Nested objects go to CommonParser and
 * CategoryParser, and parseGameNavList asks LoginHelper for a save path per entry. parseCategory
 * is package-private and returns a Group, or null when its JSON can't be read.
 */
package com.jalvebex.miroro.parser;

import com.jalvebex.miroro.data.Attribute;
import com.jalvebex.miroro.data.CacheEntry;
import com.jalvebex.miroro.data.Group;
import com.jalvebex.miroro.data.KeyValue;
import com.jalvebex.miroro.data.Notice;
import com.jalvebex.miroro.data.Order;
import com.jalvebex.miroro.data.Range;
import com.jalvebex.miroro.down.bean.DownloadNode;
import com.jalvebex.miroro.prefs.LoginHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.zues.utils.Logger;
import tv.miroro.zues.utils.StringUtils;

public class GameParser
{
    /**
     * Builds an Order from the player page data, including the optional shareInfo, gift and video
     * blocks and, inside video, its category, lable tags and creator. Payload stays null unless
     * code is 0 and data is present. Any exception is caught below, so a parse that fails halfway
     * still returns the partly filled Order.
     */
    public static CacheEntry parseGamePlayer(JSONObject jsonObject)
    {
        Logger.printf("Parser_GameZoom", "%s%s", "parserGamePlayer", jsonObject);
        Order order = null;
        int rc = -1;
        String msg = "";
        try
        {
            // optInt falls back to the current rc, so a missing code leaves -1. A null jsonObject
            // throws here and is caught below, leaving rc at -1 and msg empty.
            rc = jsonObject.optInt("code", rc);
            msg = jsonObject.optString("message");
            if ((rc == 0) && (jsonObject.has("data")))
            {
                order = new Order();
                JSONObject object = jsonObject.getJSONObject("data");
                order.selected = object.optBoolean("isSubscribe");
                order.refundable = object.optBoolean("hasUp", false);
                order.createdAt = object.optString("fansNum");
                order.orderNo = object.optString("roomId");
                // has() only checks that the key exists. getJSONObject throws if the value is not
                // an object, which ends the whole parse through the outer catch.
                if (object.has("shareInfo"))
                {
                    JSONObject dataObject = object.getJSONObject("shareInfo");
                    order.settings = CommonParser.parseShareInfo(dataObject);
                }
                if (object.has("gift"))
                {
                    // Gift id and point become the Range's start and end, and the three text
                    // fields fill pattern, prefix and name.
                    Range range = new Range();
                    JSONObject giftObject = object.getJSONObject("gift");
                    range.start = giftObject.optInt("id");
                    range.pattern = giftObject.optString("name");
                    range.prefix = giftObject.optString("desc");
                    range.name = giftObject.optString("icon");
                    range.end = giftObject.optInt("point");
                    order.options = range;
                }
                if (object.has("video"))
                {
                    JSONObject videoObject = object.getJSONObject("video");
                    order.extra = videoObject.optString("upCount", "");
                    order.amount = videoObject.optLong("createdTime", 0L);
                    order.tip = videoObject.optString("giftCount");
                    order.title = videoObject.optString("videoId");
                    order.buyer = videoObject.optString("lineId");
                    order.email = videoObject.optString("desc");
                    order.remark = videoObject.optString("playCount");
                    order.note = videoObject.optString("commentCount");
                    order.trackingNo = videoObject.optString("screenshot");
                    order.price = videoObject.optString("gameId");
                    order.currency = videoObject.optString("name");
                    // category and lable use opt getters, so absent or wrongly typed values are
                    // skipped instead of throwing.
                    JSONObject categoriesObject = videoObject.optJSONObject("category");
                    if (categoriesObject != null)
                    {
                        order.seller = CategoryParser.parseCategory(categoriesObject);
                    }
                    JSONArray tagsArray = videoObject.optJSONArray("lable");
                    if ((tagsArray != null) && (tagsArray.length() > 0))
                        for (int i = 0; i < tagsArray.length(); i++)
                        {
                            // A non-object element makes getJSONObject throw, ending the parse;
                            // tags added before it stay in order.items.
                            JSONObject tagObject = tagsArray.getJSONObject(i);
                            if (tagObject != null)
                            {
                                Attribute attribute = CommonParser.parseAttribute(tagObject);
                                order.items.add(attribute);
                            }
                        }
                    if (videoObject.has("creator"))
                    {
                        JSONObject creatorObject = videoObject.getJSONObject("creator");
                        order.discount = creatorObject.optString("uid");
                        order.status = creatorObject.optString("nickname");
                        order.method = creatorObject.optString("avatar");
                        order.address = creatorObject.optString("gender");
                        if (creatorObject.has("rank"))
                        {
                            JSONObject rankObject = creatorObject.getJSONObject("rank");
                            order.phone = rankObject.optString("point");
                        }
                        // Only exactly 1 sets paid; a missing flag reads as 0.
                        order.paid = (1 == creatorObject.optInt("professional", 0));
                    }
                }
            }
        }
        catch (Exception ex)
        {
            Logger.error("Parser_GameZoom", "error " + ex.toString());
        }
        CacheEntry entry = new CacheEntry();
        entry.payload = order;
        entry.count = rc;
        entry.tag = msg;
        return entry;
    }

    /**
     * Builds the downloadable game list and an optional sub-navigation notice without checking
     * code; data is parsed whenever a data object exists. Payload is null when navItemList is
     * absent, and can be an empty list when every entry is skipped for lacking a download URL or
     * package name.
     */
    public static CacheEntry parseGameNavList(JSONObject jsonObject)
    {
        int rc = -1;
        String msg = "";
        ArrayList<DownloadNode> data = null;
        Notice notice = null;
        if (jsonObject != null)
        {
            rc = jsonObject.optInt("code", -1);
            msg = jsonObject.optString("message", "");
            JSONObject objectData = jsonObject.optJSONObject("data");
            if (objectData != null)
            {
                JSONArray node = objectData.optJSONArray("navItemList");
                if (node != null)
                {
                    data = new ArrayList<DownloadNode>();
                    for (int i = 0; i < node.length(); i++)
                    {
                        JSONObject nodeObj = node.optJSONObject(i);
                        JSONObject metaObj = nodeObj.optJSONObject("meta");
                        String downloadUrl = null;
                        String apname = null;
                        String detailUrl = null;
                        if (metaObj != null)
                        {
                            //apk的下载地址
                            downloadUrl = metaObj.optString("downloadUrl");
                            //apk的包名
                            apname = metaObj.optString("packageName");
                            //apk的下载详情地址
                            detailUrl = metaObj.optString("detailUrl");
                        }
                        //如果没有apk下载的位置，或者没有包名，则在下载列表中不显示
                        if (StringUtils.isEmpty(downloadUrl) || StringUtils.isEmpty(apname))
                            continue;
                        DownloadNode gameNode = new DownloadNode();
                        gameNode.taskId = nodeObj.optString("targetKey");
                        gameNode.extra5 = nodeObj.optString("desc");
                        gameNode.url = nodeObj.optString("cover");
                        gameNode.title = nodeObj.optString("name");
                        // The file name is the title plus ".apk"; for example, title "Foo" gives
                        // extra1 "Foo.apk" and extra2 LoginHelper's path for that name, so two
                        // entries with the same title share a path.
                        String savePath = LoginHelper.buildSavePath(gameNode.title+".apk");
                        gameNode.extra1 = gameNode.title+".apk";
                        gameNode.extra2 = savePath;
                        // The apk URL is stored in thumbnail while url holds the cover image;
                        // readers of DownloadNode must follow this mapping, not the field names.
                        gameNode.thumbnail = downloadUrl;
                        gameNode.extra4 = apname;
                        gameNode.extra6 = detailUrl;
                        data.add(gameNode);
                    }
                }
                JSONArray subNavArray = objectData.optJSONArray("subNavList");
                if ((subNavArray != null) && (subNavArray.length() > 0))
                {
                    // Only the first subNavList entry is used; its name and targetKey become the
                    // notice's title and content.
                    JSONObject subNavObj = subNavArray.optJSONObject(0);
                    notice = new Notice();
                    notice.title = subNavObj.optString("name", "");
                    notice.content = subNavObj.optString("targetKey", "");
                }
            }

        }
        CacheEntry entry = new CacheEntry();
        entry.count = rc;
        entry.tag = msg;
        entry.payload = data;
        entry.extra = notice;
        return entry;
    }

    /**
     * Maps a category object into a Group and turns each element of its meta array into a KeyValue
     * of targetKey and name. items is allocated on the first meta element if still null. A
     * JSONException, raised when meta is not an array or an element is not an object, makes the
     * method return null rather than a partial Group.
     */
    static Group parseCategory(JSONObject jsonObject)
    {
        Group user = new Group();
        try
        {
            user.name = jsonObject.optString("id");
            user.groupKey = jsonObject.optString("name");
            user.avatar = jsonObject.optString("targetKey");
            user.owner = jsonObject.optString("icon");
            user.title = user.groupKey; // the tab's title and key, as the pagers read them
            user.targetKey = user.avatar;
            if (jsonObject.has("meta"))
            {
                JSONArray array = jsonObject.getJSONArray("meta");
                if (array != null)
                {
                    for (int i = 0; i < array.length(); i++)
                    {
                        KeyValue kv = new KeyValue();
                        JSONObject obj = array.getJSONObject(i);
                        kv.key = obj.optString("targetKey");
                        kv.value = obj.optString("name");
                        if (user.items == null)
                        {
                            user.items = new ArrayList<KeyValue>();
                        }
                        user.items.add(kv);
                    }
                }
            }
        }
        catch (JSONException ex)
        {
            user = null;
        }
        return user;
    }
}
