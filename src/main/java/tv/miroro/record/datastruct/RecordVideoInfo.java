/*
 * Serializable description of a recorded video, filled from a JSON object in which every key is
 * optional. A field whose key is absent keeps its default. The first value of the wrong type
 * throws a JSONException, which ends parsing and keeps what was set before it. toString formats
 * the duration and size through CommonUtils.
 */
package tv.miroro.record.datastruct;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.record.utils.CommonUtils;

/**
 * Video info vo.
 */
public class RecordVideoInfo implements Serializable {

    /**
     * index and author are not read by the JSON constructor.
     */
    public int index = 0;
    public String author = "";
    public String name = "";
    public String gameName = "";
    public String desc = "";
    public int playCount = 0;
    public int commentCount = 0;
    public int giftCount = 0;
    public long videoId = 0;
    public String screenshot = "";
    public int duration = 0;
    public int size = 0;
    public int state = 0;
    public long gameId = 0;
    public String labelName = "";
    public int labelId = 0;
    public int categoryId = 0;
    public String categoryName = "";

    /**
     * These are public static but not final, so other code can reassign them.
     */
    public static int STATUS_OK = 0;
    public static int STATUS_UNKNOWN = -1;
    public static int STATUS_NOT_FOUND = -3;
    public static int STATUS_ERROR = -4;

    public long createdTime;


    public RecordVideoInfo() {
    }

    public RecordVideoInfo(JSONObject object) {
        try {
            // Each field is read only if its key exists; a value that can't be read as the
            // expected type throws and skips every later field, including createdTime, gameId,
            // label and category.
            if (object.has("name")) name = object.getString("name");
            if (object.has("gameName")) gameName = object.getString("gameName");
            if (object.has("desc")) desc = object.getString("desc");
            if (object.has("playCount")) playCount = object.getInt("playCount");
            if (object.has("commentCount")) commentCount = object.getInt("commentCount");
            if (object.has("giftCount")) giftCount = object.getInt("giftCount");
            if (object.has("screenshot")) screenshot = object.getString("screenshot");
            if (object.has("videoId")) videoId = object.getLong("videoId");
            if (object.has("duration")) duration = object.getInt("duration");
            if (object.has("size")) size = object.getInt("size");
            if (object.has("state")) state = object.getInt("state");
            // optLong needs no has check and gives 0 when the key is missing.
            createdTime = object.optLong("createdTime");
            // getString also accepts a JSON number, so both "12" and 12 end up as 12.
            // A null or non-numeric gameId keeps the default.
            if (object.has("gameId")) {
                try {
                    gameId = Long.parseLong(object.getString("gameId"));
                } catch (NumberFormatException e) {
                    gameId = 0;
                }
            }
            // Only the first element of the "lable" array is used, e.g. [{"id":5,"name":"Fun"}]
            // gives labelId 5 and labelName "Fun"; an empty array throws and skips category.
            if (object.has("lable")) {
                JSONArray array;
                array = object.getJSONArray("lable");
                labelName = array.getJSONObject(0).getString("name");
                labelId = array.getJSONObject(0).getInt("id");
            }
            if (object.has("category")) {
                JSONObject category;
                category = object.getJSONObject("category");
                // id is required inside category, but name is optional and becomes "" when
                // missing.
                categoryId = category.getInt("id");
                categoryName = category.optString("name");
            }
        } catch (JSONException e) {
            // 忽略后续字段信息，避免抛出异常
        }
    }


    @Override
    public String toString() {
        // There is no separator after the name and gameName values, so those fields run into the
        // next label.
        return "name = " + this.name + "gameName = " + gameName + "desc = " + desc + " playCount = " + this.playCount
                + " commentCount = " + this.commentCount + " giftCount = " + this.giftCount
                + " shot url = " + this.screenshot + " video id = " + this.videoId + " duration " + CommonUtils.formatDuration(this.duration) + " video size = " + CommonUtils.formatFileSize(this.size);
    }
}
