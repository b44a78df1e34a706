package com.jalvebex.miroro.network;

import com.jalvebex.miroro.constants.FanUser;
import com.jalvebex.miroro.constants.ParseResult;
import com.jalvebex.miroro.data.UserInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The replies of the nickname page and the fans list, in the older beans those screens use.
 * data stays null unless code is 0.
 */
public class ResponseParser2
{
    /** The user a profile change returns, as a UserInfo. */
    public static ParseResult parse(JSONObject json)
    {
        ParseResult result = frame(json);
        JSONObject data = json == null ? null : json.optJSONObject("data");
        if (result.code == 0 && data != null)
        {
            UserInfo user = new UserInfo();
            user.uid = data.optString("uid");
            user.id = user.uid;
            user.nickname = data.optString("nickname");
            user.avatar = data.optString("avatar");
            user.gender = data.optString("gender", "male");
            user.sex = user.gender;
            user.autograph = data.optString("signature");
            user.room = data.optString("roomId");
            result.data = user;
        }
        return result;
    }

    /** A page of fans; subscribeState is 1 when the user follows the fan back, else 0. */
    public static ParseResult parseFanList(JSONObject json)
    {
        ParseResult result = frame(json);
        JSONObject data = json == null ? null : json.optJSONObject("data");
        if (result.code == 0 && data != null)
        {
            ArrayList<FanUser> list = new ArrayList<>();
            JSONArray items = data.optJSONArray("items");
            for (int i = 0; items != null && i < items.length(); i++)
            {
                JSONObject obj = items.optJSONObject(i);
                if (obj != null)
                {
                    FanUser fan = new FanUser();
                    fan.uid = obj.optString("uid");
                    fan.nickname = obj.optString("nickname");
                    fan.avatar = obj.optString("avatar");
                    fan.gender = obj.optString("gender", "male");
                    fan.signature = obj.optString("signature");
                    fan.subscribeState = obj.optBoolean("isSubscribed") ? 1 : 0;
                    list.add(fan);
                }
            }
            result.data = list;
            result.breakpoint = data.optString("breakpoint");
        }
        return result;
    }

    private static ParseResult frame(JSONObject json)
    {
        ParseResult result = new ParseResult();
        result.code = json == null ? -1 : json.optInt("code", -1);
        result.message = json == null ? "" : json.optString("message", "");
        return result;
    }
}
