package tv.miroro.record.datastruct;

import org.json.JSONObject;

import tv.miroro.record.utils.UserManager;

/**
 * The room announcement as the server last gave it (room config or mic-room announcement) or
 * the streamer last saved it; it is kept in UserManager, where the announcement editor reads it.
 */
public class AnnounceStore {

    private static final AnnounceStore instance = new AnnounceStore();

    public static AnnounceStore getInstance() {
        return instance;
    }

    public void setAnnounce(String announce) {
        UserManager.getInstance().setAnnounce(announce);
    }

    /** Takes the "announcement" of a room config. */
    public void parse(JSONObject data) {
        if (data.has("announcement")) {
            setAnnounce(data.optString("announcement"));
        }
    }

    /** Takes the "announcement" of a mic room's announcement reply. */
    public void update(JSONObject data) {
        parse(data);
    }
}
