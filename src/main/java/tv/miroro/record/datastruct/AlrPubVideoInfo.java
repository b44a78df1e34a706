/*
 * Holds one published video as read from a JSON object, keeping field defaults for any key the
 * object lacks. The JSON constructor copies each present key into its field, and toString renders
 * the fields for logging, formatting duration and size through MiroRoLuUtils.
 */
package tv.miroro.record.datastruct;

import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.record.utils.MiroRoLuUtils;

public class AlrPubVideoInfo
{
    public static int STATUS_OK = 0;
    public static int STATUS_FAILED = -1;
    public static int STATUS_ERROR = -3;
    
    public int index = 0;
    
    public String path = "";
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
    public long uploadTime = 0;
    public long createdTime;
    /** The list's cursor for the next page. */
    public String breakpoint = "";
    
    public AlrPubVideoInfo(){}
    
    /**
     * Each field is read only when its key is present. A JSONException, such as a value that
     * cannot convert to the wanted type, stops parsing at that key and is swallowed. Fields read
     * before it keep their parsed values, and later ones keep their defaults. index, path,
     * uploadTime and breakpoint are never set here.
     */
    public AlrPubVideoInfo(JSONObject obj)
    {
        try
        {
            if (obj.has("name"))
                name = obj.getString("name");
            if (obj.has("gameName"))
                gameName = obj.getString("gameName");
            if (obj.has("desc"))
                desc = obj.getString("desc");
            if (obj.has("playCount"))
                playCount = obj.getInt("playCount");
            if (obj.has("commentCount"))
                commentCount = obj.getInt("commentCount");
            if (obj.has("giftCount"))
                giftCount = obj.getInt("giftCount");
            if (obj.has("screenshot"))
                screenshot = obj.getString("screenshot");
            if (obj.has("videoId"))
                videoId = obj.getLong("videoId");
            if (obj.has("duration"))
                duration = obj.getInt("duration");
            if (obj.has("size"))
                size = obj.getInt("size");
            if (obj.has("state"))
                state = obj.getInt("state");
            // optLong gives 0 when the key is absent or not numeric. So unlike the fields above,
            // createdTime is written whenever parsing reaches this line.
            createdTime = obj.optLong("createdTime");
        }
        catch (JSONException e)
        {
        }
    }
    
    @Override
    public String toString()
    {
        // Labels for name, gameName and desc follow their values with no space between. duration
        // and size pass through the utility formatters rather than printing raw.
        return "name = " + name + "gameName = " + gameName + "desc = " + desc + " playCount = " + playCount
                + " commentCount = " + commentCount + " giftCount = " + giftCount + " shot url = " + screenshot
                + " video id = " + videoId + " duration " + MiroRoLuUtils.formatDuration(duration) + " video size = " + MiroRoLuUtils.formatFileSize(size);
    }
    
}
