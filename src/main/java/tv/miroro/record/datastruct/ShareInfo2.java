package tv.miroro.record.datastruct;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * What a share of a room or a live sends: title, content (text replaces it once the user edits
 * it), link and picture, the platforms it may go to ("source" ids) and those a screen leaves out.
 */
public class ShareInfo2 implements Serializable {
    public String title;
    public String content;
    public String text;
    public String url;
    public String thumbnail;
    public String imageUrl;
    public ArrayList<Integer> sources;
    public ArrayList<Integer> excludedPlatforms;

    /** The share info of a reply's "shareInfo" object; an empty one without it. */
    public static ShareInfo2 parse(JSONObject object) {
        ShareInfo2 info = new ShareInfo2();
        if (object != null) {
            info.thumbnail = object.optString("thumbnail");
            info.imageUrl = info.thumbnail;
            info.title = object.optString("title");
            info.url = object.optString("url");
            info.content = object.optString("content");
            JSONArray array = object.optJSONArray("source");
            if (array != null) {
                info.sources = new ArrayList<Integer>();
                for (int i = 0; i < array.length(); i++) {
                    info.sources.add(array.optInt(i));
                }
            }
        }
        return info;
    }
}
