package tv.miroro.nike;

import org.json.JSONObject;

import tv.miroro.zues.utils.Logger;

/**
 * Event tracking ("feedback"): each event id goes to the server through the bridge the app set
 * with {@link #init(CSFeedbackConfig)}, to the url the bridge gives for {@link #KEY_URL}. Before
 * init, or without a bridge, events are only logged.
 */
public class CSFeedbackMgr {

    private static final String TAG = "CSFeedbackMgr";

    /** The key the bridge answers the event url for. */
    public static final String KEY_URL = "feedback_url";

    private static final CSFeedbackMgr instance = new CSFeedbackMgr();

    private CSFeedbackConfig config;

    public static CSFeedbackMgr getInstance() {
        return instance;
    }

    public void init(CSFeedbackConfig config) {
        this.config = config;
    }

    /** Sends one event: its id, and for module reports the module and type. */
    void send(Object... params) {
        CSFeedbackBridge bridge = config == null ? null : config.bridge;
        if (bridge == null) {
            Logger.debug(TAG, "event (no bridge): " + java.util.Arrays.toString(params));
            return;
        }
        String url = bridge.getValue(KEY_URL);
        if (url == null || url.length() == 0) {
            Logger.debug(TAG, "event (no url): " + java.util.Arrays.toString(params));
            return;
        }
        bridge.post(url, new CSFeedbackHttpHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(int status, String content) {
                Logger.warn(TAG, "event failed " + status + " " + content);
            }

            @Override
            public void onSuccess(String requestUrl, JSONObject response) {
            }
        }, params);
    }

    public void trackEvent(String eventId) {
        send("eventId", eventId);
    }

    public void onEvent(String eventId) {
        trackEvent(eventId);
    }

    public void report(String eventId) {
        trackEvent(eventId);
    }

    public void sendEvent(String eventId) {
        trackEvent(eventId);
    }

    public void sendPageEvent(String pageId) {
        send("pageId", pageId);
    }

    /** A module's event: the module, the event id and its type. */
    public static void report(String module, String eventId, String type) {
        instance.send("module", module, "eventId", eventId, "type", type);
    }

    public static void reportEvent(String module, String eventId, String type) {
        report(module, eventId, type);
    }
}
