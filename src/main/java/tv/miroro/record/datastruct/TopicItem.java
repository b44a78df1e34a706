package tv.miroro.record.datastruct;

import org.json.JSONObject;

/**
 * A topic of the topic picker, read from a topic list reply.
 */
public class TopicItem extends Topic {

    public TopicItem(JSONObject object) {
        super(object.optInt("id"), object.optString("icon"), object.optString("title"), object.optString("content"),
                object.optInt("count"));
    }

    public String getName() {
        return title;
    }

    public String getIconUrl() {
        return icon;
    }

    public String getDescription() {
        return content;
    }
}
