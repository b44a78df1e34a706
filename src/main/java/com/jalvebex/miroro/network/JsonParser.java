package com.jalvebex.miroro.network;

import com.jalvebex.miroro.bean.Keyword;
import com.jalvebex.miroro.bean.ListResult;
import com.jalvebex.miroro.constants.UserInfo2;
import com.jalvebex.miroro.parser.ResponseParser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Lists of the profile pages: followees with their push switch, recommended anchors, favourite
 * keywords. data stays null unless code is 0.
 */
public class JsonParser
{
    /** Followees, each with pushOn. */
    public static ListResult parsePushList(JSONObject json)
    {
        ListResult result = frame(json);
        JSONObject data = json == null ? null : json.optJSONObject("data");
        if (result.code == 0 && data != null)
        {
            result.data = ResponseParser.parseUsers(data.optJSONArray("items"), data.optString("breakpoint"));
        }
        return result;
    }

    /** Anchors to follow (an array of room cards). */
    public static ListResult parseRecommendUsers(JSONObject json)
    {
        ListResult result = frame(json);
        if (result.code == 0 && json.optJSONArray("data") != null)
        {
            result.data = ResponseParser.parseUsers(json.optJSONArray("data"), null);
        }
        return result;
    }

    /** Keywords to choose from; a keyword's id is its name. */
    public static ListResult parseKeywords(JSONObject json)
    {
        ListResult result = frame(json);
        JSONObject data = json == null ? null : json.optJSONObject("data");
        if (result.code == 0 && data != null)
        {
            ArrayList<Keyword> list = new ArrayList<>();
            JSONArray words = data.optJSONArray("keywords");
            for (int i = 0; words != null && i < words.length(); i++)
            {
                Keyword k = new Keyword();
                k.id = words.optString(i);
                k.name = k.id;
                list.add(k);
            }
            result.data = list;
        }
        return result;
    }

    /** Only the outcome of following the chosen anchors. */
    public static ListResult parseFollowResult(JSONObject json)
    {
        return frame(json);
    }

    private static ListResult frame(JSONObject json)
    {
        ListResult result = new ListResult();
        result.code = json == null ? -1 : json.optInt("code", -1);
        result.message = json == null ? "" : json.optString("message", "");
        return result;
    }
}
