/*
 * Stand-in for the app's API server: the author's settings of a post ("dynamic") - who may
 * comment, private or public, pinned or not - and the post lists of one user, and the hot lists of
 * a category and of a topic. The settings are kept here per Store; the lists are computed from the
 * Store's posts with them.
 */
package server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import server.ApiServer.ApiError;

class DynamicsOpsApi {

    /** The author's settings per post id: comment permission, status ("1" private), order ("1" pinned). */
    static class State {
        final Map<Long, Integer> permissions = new HashMap<>();
        final Map<Long, String> statuses = new HashMap<>();
        final Map<Long, String> orders = new HashMap<>();
    }

    private static final Map<Store, State> STATES = new WeakHashMap<>();

    static synchronized State state(Store store) {
        State s = STATES.get(store);
        if (s == null) {
            s = new State();
            STATES.put(store, s);
        }
        return s;
    }

    static void register(ApiServer s) {
        s.on("api/dynamics/commentPermission.htm", r -> {
            Store.Post p = own(r);
            int type;
            try {
                type = Integer.parseInt(r.need("type"));
            } catch (NumberFormatException e) {
                throw new ApiError(ApiServer.BAD_REQUEST, "类型错误");
            }
            state(r.store).permissions.put(p.id, type);
            return item(r, p);
        });
        s.on("api/dynamics/privacy.htm", r -> {
            Store.Post p = own(r);
            state(r.store).statuses.put(p.id, "1".equals(r.need("status")) ? "1" : "0");
            return item(r, p);
        });
        s.on("api/dynamics/sticky.htm", r -> {
            Store.Post p = own(r);
            State st = state(r.store);
            boolean pin = "1".equals(r.need("order"));
            if (pin) {
                // One pinned post a user: pinning this one unpins the others.
                for (Store.Post o : r.store.posts.values()) {
                    if (o.uid == p.uid) {
                        st.orders.remove(o.id);
                    }
                }
            }
            st.orders.put(p.id, pin ? "1" : "0");
            return item(r, p);
        });
        s.on("api/dynamics/userList.htm", r -> {
            // The user's posts (type 1: text and pictures, 2: videos, else all), newest first with the pinned one on top; private ones only for the author.
            long uid = id(r.need("uid"));
            String type = r.get("type");
            List<JsonObject> pinned = new ArrayList<>();
            List<JsonObject> others = new ArrayList<>();
            for (Store.Post p : r.store.posts.values()) {
                if (p.uid == uid && shown(r, p) && (!type.matches("[12]") || "2".equals(type) != p.videoId.isEmpty())) {
                    ("1".equals(state(r.store).orders.get(p.id)) ? pinned : others).add(0, item(r, p));
                }
            }
            pinned.addAll(others);
            return ApiServer.pageToEnd(pinned, r, "items");
        });
        // A new post from the record module's publish page (text, and the uploaded images' keys).
        s.on("api/rec/space/timeline/happen/add.htm", r -> {
            // A "#name#" in the text joins the topic of that name.
            String topic = "";
            for (Store.Topic t : r.store.topics.values()) {
                topic = topic.isEmpty() && r.get("content").contains("#" + t.name + "#") ? String.valueOf(t.id) : topic;
            }
            Store.Post p = r.store.addPost(r.user(), r.get("content"), r.get("categoryId"), topic);
            String[] keys = r.get("attachments").split(","), sizes = r.get("pixels").split(",");
            for (int i = 0; i < keys.length; i++) {
                if (!keys[i].isEmpty()) {
                    p.pictures.add(new String[]{keys[i], i < sizes.length ? sizes[i] : ""});
                }
            }
            return item(r, p);
        });
        s.on("api/dynamics/categoryHotList.htm", r -> ApiServer.pageToEnd(hot(r, r.need("categoryId"), null), r, "items"));
        s.on("api/dynamics/topicHotList.htm", r -> ApiServer.pageToEnd(hot(r, null, r.need("topicId")), r, "items"));
    }

    /** Public posts of a category or a topic, most liked first. */
    private static List<JsonObject> hot(ApiServer.Req r, String category, String topicId) {
        List<Store.Post> posts = new ArrayList<>();
        for (Store.Post p : r.store.posts.values()) {
            if ((category == null || category.equals(p.category)) && (topicId == null || topicId.equals(p.topicId))
                    && !isPrivate(r, p)) {
                posts.add(p);
            }
        }
        posts.sort((a, b) -> b.likers.size() - a.likers.size());
        List<JsonObject> items = new ArrayList<>();
        for (Store.Post p : posts) {
            items.add(item(r, p));
        }
        return items;
    }

    private static boolean isPrivate(ApiServer.Req r, Store.Post p) {
        return "1".equals(state(r.store).statuses.get(p.id));
    }

    /** Whether the caller may see the post: a private one only its author. */
    static boolean shown(ApiServer.Req r, Store.Post p) {
        Store.User me = r.userOrNull();
        return me != null && me.uid == p.uid || !isPrivate(r, p);
    }

    /** The post the caller changes: it must exist and be the caller's own. */
    private static Store.Post own(ApiServer.Req r) {
        Store.User me = r.user();
        Store.Post p = SocialApi.post(r, r.need("id"));
        if (p.uid != me.uid) {
            throw new ApiError(403, "不是你的动态");
        }
        return p;
    }

    private static long id(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            throw new ApiError(ApiServer.BAD_REQUEST, "无效的ID");
        }
    }

    /** The post as the feed shows it, with the author's settings. */
    static JsonObject item(ApiServer.Req r, Store.Post p) {
        State st = state(r.store);
        JsonObject o = SocialApi.post(r, p);
        o.addProperty("status", st.statuses.getOrDefault(p.id, "0"));
        o.addProperty("order", st.orders.getOrDefault(p.id, "0"));
        o.addProperty("commentPermissionType", st.permissions.getOrDefault(p.id, 0));
        return o;
    }
}
