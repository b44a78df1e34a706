package com.jalvebex.miroro.parser;

import com.jalvebex.miroro.data.Avatar;

import org.json.JSONObject;

/**
 * A game category (of a video, a room ...): its id, name and icon.
 */
public class CategoryParser
{
    public static Avatar parseCategory(JSONObject obj)
    {
        Avatar category = new Avatar();
        category.type = "category";
        category.id = obj.optString("id");
        category.name = obj.optString("name");
        category.icon = obj.optString("icon");
        return category;
    }
}
