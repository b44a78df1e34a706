/*
 * Parses home-screen responses: the welcome ad, the main live panels, subscriptions, posters and
 * followed lives. Each method returns a CacheEntry with the code in count (-1 when not read), the
 * message in tag, the result in payload and, for paged lists, the breakpoint in key.
 * parseHomeMainLive is the only method with a side effect: on a code-0 response it rewrites the
 * homelivenew table through updateHomeTable, serialized on a private lock. Room, panel and poster
 * details are delegated to GiftParser and CommonParser.
 */
package com.jalvebex.miroro.parser;

import com.jalvebex.miroro.constants.UserRoomInfo;
import com.jalvebex.miroro.data.ApiResult;
import com.jalvebex.miroro.data.CacheEntry;
import com.jalvebex.miroro.data.Packet;
import com.jalvebex.miroro.data.UserProfile;
import com.jalvebex.miroro.database.HomeLiveDao;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.zues.utils.Logger;

public class HomeParser
{
    /**
     * Fills an ApiResult from the splash ad data only when code is 0 and data exists, reusing its
     * generic fields: duration into code, imageUrl into message, canSkip into success, and
     * clickUrl into data. Any exception is logged and the entry is still returned. Payload is null
     * if the failure came before the ApiResult was created.
     */
    public static CacheEntry parseWelcomeAd(JSONObject jsonObject)
    {
        Logger.printf("Parser_Home", "%s%s", "parseWelcomeAd:", jsonObject);
        ApiResult data = null;
        int rc = -1;
        String msg = "";
        try
        {
            rc = jsonObject.optInt("code", rc);
            msg = jsonObject.optString("message");
            Logger.info("Parser_Home", "rc = " + rc + " msg=" + msg);
            if ((rc == 0) && (jsonObject.has("data")))
            {
                data = new ApiResult();
                JSONObject dataObject = jsonObject.getJSONObject("data");
                data.code = dataObject.optInt("duration");
                data.message = dataObject.optString("imageUrl");
                data.success = dataObject.optBoolean("canSkip");
                data.data = dataObject.optString("clickUrl");
                Logger.info("Parser_Home", "parser sucess");
            }
        }
        catch (Exception ex)
        {
            Logger.error("Parser_Home", "error " + ex.toString());
        }
        CacheEntry entry = new CacheEntry();
        entry.payload = data;
        entry.count = rc;
        entry.tag = msg;
        return entry;
    }

    /**
     * Panels come from CommonParser.parsePanels and, on code 0, are written to the local table
     * before returning, so this call does database work on the caller's thread.
     */
    public static CacheEntry parseHomeMainLive(JSONObject jsonObject)
    {
        int rc = -1;
        String msg = "";
        String breakpoint = null;
        ArrayList<Packet> data = null;
        if (jsonObject != null)
        {
            Logger.debug("Parser_Home", "parserHomeMainLive :" + jsonObject.toString());
            try
            {
                // getInt turns a missing or non-numeric code into a JSONException, caught below
                // with rc still at -1.
                rc = jsonObject.getInt("code");
                msg = jsonObject.optString("message");
                Logger.info("Parser_Home", "rc = " + rc + " msg=" + msg);
                if ((rc == 0) && (jsonObject.has("data")))
                {
                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    breakpoint = dataObject.optString("breakpoint");
                    JSONArray node = dataObject.optJSONArray("panels");
                    data = CommonParser.parsePanels(node);
                    // updateHomeTable does nothing when parsePanels returns null, so the table
                    // keeps its old rows in that case.
                    updateHomeTable(data);
                    Logger.info("Parser_Home", "parser sucess");
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        CacheEntry entry = new CacheEntry();
        entry.payload = data;
        entry.count = rc;
        entry.tag = msg;
        entry.key = breakpoint;
        return entry;
    }

    /**
     * Parses regardless of code and always returns a non-null list, empty when nothing is parsed.
     * GiftParser.parseRoom fills a UserProfile from each item's room object, and items without a
     * room are skipped. key defaults to "" rather than null.
     */
    public static CacheEntry parseHomeSubscribe(JSONObject jsonObject)
    {
        int rc = -1;
        String msg = "";
        String after = "";
        ArrayList<UserProfile> data = new ArrayList<UserProfile>();
        Logger.printf("Parser_Home", "%s%s", "parseHomeSubscribe:", jsonObject);
        if (jsonObject != null)
        {
            rc = jsonObject.optInt("code", -1);
            msg = jsonObject.optString("message", "");
            JSONObject objectData = jsonObject.optJSONObject("data");
            if (objectData != null)
            {
                after = objectData.optString("breakpoint", "");
                JSONArray array = objectData.optJSONArray("items");
                if (array != null && array.length() > 0)
                {
                    for (int i = 0; i < array.length(); i++)
                    {
                        JSONObject itemObj = array.optJSONObject(i);
                        if (itemObj != null)
                        {
                            JSONObject objRoom = itemObj.optJSONObject("room");
                            if (objRoom != null)
                            {
                                UserProfile user = new UserProfile();
                                GiftParser.parseRoom(objRoom, user);
                                data.add(user);
                            }
                        }
                    }
                }
            }
        }
        CacheEntry entry = new CacheEntry();
        entry.count = rc;
        entry.tag = msg;
        entry.key = after;
        entry.payload = data;
        return entry;
    }
    /**
     * Payload is null unless code is 0 and the poster array is non-empty. Null or non-object
     * elements are skipped, so the list is empty only if every element is skipped.
     */
    public static CacheEntry parseHomePoster(JSONObject jsonObject)
    {
        int rc = -1;
        String msg = "";
        ArrayList<Object> data = null;
        if (jsonObject != null)
        {
            rc = jsonObject.optInt("code", -1);
            msg = jsonObject.optString("message", "");
            if ((0 == rc) && (jsonObject.has("data")))
            {
                //获得对应的data对象
                JSONObject objData = jsonObject.optJSONObject("data");
                if (objData != null)
                {
                    JSONArray array = objData.optJSONArray("poster");
                    if (array != null && array.length() > 0)
                    {
                        data = new ArrayList<Object>();
                        for (int i = 0; i < array.length(); i++)
                        {
                            JSONObject itemObj = array.optJSONObject(i);
                            if (itemObj != null)
                            {
                                data.add(CommonParser.parsePoster(itemObj));
                            }
                        }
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
     * Guards the homelivenew table so two concurrent main-live parses cannot interleave one
     * caller's clear with another's save.
     */
    private static final Object lock = new Object();
    private static void updateHomeTable(ArrayList<Packet> data)
    {
        Logger.info("Parser_Home", "updateTable() <-----");
        String tbname = "homelivenew";
        if (data != null)
        {
            synchronized (lock)
            {
                HomeLiveDao dao = (HomeLiveDao) HomeLiveDao.getInstance();
                // Check, create, clear and save all run under the lock, so the table is created at
                // most once even under concurrent calls.
                if (!dao.tableExists(tbname))
                {
                    dao.createTable(tbname);
                }
                dao.clearTable(tbname);
                dao.saveHomeLives(data);
            }
            Logger.info("Parser_Home", "updateTable() ----->");
        }
    }

    /**
     * The follow tab's lives: one UserRoomInfo a live room of a followed anchor (id and roomId the
     * room, thumb its cover, title its name, category its game, and the anchor's nickname, avatar
     * and gender). key is the next page's breakpoint; payload is empty, not null, on code 0.
     */
    public static CacheEntry parseFollowLiveList(JSONObject jsonObject)
    {
        CacheEntry entry = new CacheEntry();
        entry.count = jsonObject == null ? -1 : jsonObject.optInt("code", -1);
        entry.tag = jsonObject == null ? "" : jsonObject.optString("message", "");
        JSONObject data = jsonObject == null ? null : jsonObject.optJSONObject("data");
        // A non-zero code or missing data leaves payload and key unset on the fresh entry.
        if (entry.count == 0 && data != null)
        {
            ArrayList<Object> list = new ArrayList<Object>();
            JSONArray items = data.optJSONArray("items");
            // The null check sits in the loop condition, so a missing items array still yields an
            // empty list.
            for (int i = 0; items != null && i < items.length(); i++)
            {
                JSONObject item = items.optJSONObject(i);
                JSONObject room = item == null ? null : item.optJSONObject("room");
                if (room != null)
                {
                    UserRoomInfo info = new UserRoomInfo();
                    info.id = room.optString("roomId");
                    info.roomId = info.id;
                    info.thumb = room.optString("cover");
                    info.title = room.optString("name");
                    info.category = room.optString("gameName");
                    info.nickname = room.optString("nickname");
                    info.avatar = room.optString("avatar");
                    // gender falls back to "male" when missing, as in ImParser's meta parsing.
                    info.gender = room.optString("gender", "male");
                    list.add(info);
                }
            }
            entry.payload = list;
            entry.key = data.optString("breakpoint");
        }
        return entry;
    }
}
