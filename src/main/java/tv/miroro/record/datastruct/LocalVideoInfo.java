package tv.miroro.record.datastruct;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * One of the user's uploaded videos as the video manager lists it: published, under review, or
 * returned by the review with a reason.
 */
public class LocalVideoInfo implements Serializable {
    public static final int STATUS_PUBLISHED = 1;
    public static final int STATUS_UNPUBLISHED = 2;
    public static final int STATUS_RETURNED = 3;

    public long id;
    public long videoId;
    public String name = "";
    public String title = "";
    public String description = "";
    public String category = "";
    public int categoryId;
    public String categoryName = "";
    public int labelId;
    public String thumbnail = "";
    public String coverUrl = "";
    public long fileSize;
    /** Seconds. */
    public int duration;
    public int playCount;
    public int giftCount;
    public int commentCount;
    public int status;
    public String failReason = "";
    /** When it was uploaded, in milliseconds. */
    public long time;
    /** Paging of the list it came in: the count of all the user's videos, the next cursor. */
    public int total;
    public String breakpoint;

    public LocalVideoInfo() {
    }

    public LocalVideoInfo(JSONObject object) {
        id = object.optLong("videoId");
        videoId = id;
        name = object.optString("name");
        title = name;
        description = object.optString("desc");
        category = object.optString("gameName");
        thumbnail = object.optString("screenshot");
        coverUrl = thumbnail;
        fileSize = object.optLong("size");
        duration = object.optInt("duration");
        playCount = object.optInt("playCount");
        giftCount = object.optInt("giftCount");
        commentCount = object.optInt("commentCount");
        status = object.optInt("state");
        failReason = object.optString("reason");
        time = object.optLong("createdTime");
        JSONArray labels = object.optJSONArray("lable");
        if (labels != null && labels.length() > 0) {
            labelId = labels.optJSONObject(0).optInt("id");
        }
        JSONObject categoryObject = object.optJSONObject("category");
        if (categoryObject != null) {
            categoryId = categoryObject.optInt("id");
            categoryName = categoryObject.optString("name");
        }
    }
}
