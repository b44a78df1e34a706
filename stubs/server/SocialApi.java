/*
 * Stand-in for the app's API server: posts ("dynamics") with likes and comments, topics,
 * the message center (likes, replies, new fans, unread counts), search over users, rooms,
 * posts and topics, and reports.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import server.ApiServer.ApiError;
import server.ApiServer.Req;

class SocialApi {

    /** The search answer's categories: type and name (a type below 0 is the digest). */
    static final String[][] SEARCH_KINDS = {{"-1", "综合"}, {"1", "直播"}, {"5", "用户"}};

    static void register(ApiServer s) {
        s.on("api/timeline/feed.htm", r -> {
            List<JsonObject> items = posts(r);
            Store.User me = r.userOrNull();
            if (me != null && r.get("category").isEmpty() && r.get("topicId").isEmpty() && r.get("uid").isEmpty() && r.get("roomId").isEmpty()) {
                // the logged-in user's feed: the posts of those the user follows
                items.removeIf(p -> !me.follows.contains(p.getAsJsonObject("creator").get("uid").getAsLong()));
            }
            if ("false".equals(r.get("refresh")) && r.get("breakpoint").isEmpty()) {
                items.clear(); // a follow-up page after the last one (whose breakpoint is ""): no more
            }
            return ApiServer.pageToEnd(items, r, "items");
        });
        s.on("api/timeline/home.htm", r -> {
            // One page of all posts, with the zones and the topics (each list ending in an id "0" entry: all of them).
            JsonObject data = ApiServer.pageToEnd(posts(r), r, "timelineList"), items = new JsonObject();
            items.add("timelineList", data.remove("timelineList"));
            JsonArray zones = zones(r), topics = topics(r);
            zones.add(more("name", "All zones"));
            topics.add(more("title", "All topics"));
            items.add("categoryList", zones);
            items.add("topics", topics);
            data.add("items", items);
            return data;
        });
        s.on("api/timeline/detail.htm", r -> {
            Store.Post p = post(r, r.need("id"));
            List<JsonObject> comments = new ArrayList<>();
            for (Store.Comment c : p.comments) {
                comments.add(comment(r, c));
            }
            JsonObject data = ApiServer.pageToEnd(comments, r, "items");
            data.add("timeline", DynamicsOpsApi.item(r, p)); // with the author's settings, which the post's menu reads
            data.addProperty("commentPermissionType", DynamicsOpsApi.state(r.store).permissions.getOrDefault(p.id, 0));
            return data;
        });
        s.on("api/timeline/likers.htm", r -> {
            List<JsonObject> users = new ArrayList<>();
            Store.Post p = post(r, r.need("id"));
            for (long uid : p.likers) {
                JsonObject o = new JsonObject();
                o.add("user", AccountApi.user(r, r.store.users.get(uid)));
                o.addProperty("createdTime", p.likeTimes.get(uid));
                users.add(o);
            }
            return ApiServer.pageToEnd(users, r, "items");
        });
        s.on("api/timeline/tips.htm", r -> {
            // The post's gift givers, most coins first: coins (amount) and gifts (count) each.
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject giver : GiftApi.givers(r, post(r, r.need("id")))) {
                JsonObject o = new JsonObject();
                o.add("user", giver.get("user"));
                o.add("amount", giver.get("rewardPoint"));
                o.add("count", giver.get("rewardCount"));
                items.add(o);
            }
            JsonObject data = ApiServer.pageToEnd(items, r, "items");
            data.addProperty("count", items.size());
            return data;
        });
        s.on("api/timeline/categories.htm", r -> {
            // The zones with posts are hot, the others follow.
            JsonObject data = new JsonObject();
            JsonArray hot = new JsonArray(), other = new JsonArray();
            for (com.google.gson.JsonElement z : zones(r)) {
                r.params.put("category", z.getAsJsonObject().get("id").getAsString());
                (posts(r).isEmpty() ? other : hot).add(z);
            }
            data.add("hotList", hot);
            data.add("otherList", other);
            return data;
        });
        s.on("api/timeline/category.htm", r -> {
            // The zone's newest and most liked posts, and the topics its posts joined.
            r.params.put("category", r.need("id"));
            List<JsonObject> newest = posts(r);
            JsonArray hotTopics = new JsonArray();
            for (com.google.gson.JsonElement t : topics(r)) {
                for (JsonObject p : newest) {
                    if (p.get("topicId").getAsString().equals(t.getAsJsonObject().get("id").getAsString()) && !hotTopics.contains(t)) {
                        hotTopics.add(t);
                    }
                }
            }
            JsonObject data = new JsonObject();
            data.add("hotTopics", hotTopics);
            data.add("simpleTimelineList", hot(newest, r));
            data.add("newTimelineList", ApiServer.page(newest, r, "items"));
            return data;
        });
        s.on("api/timeline/like.htm", r -> {
            Store.User me = r.user();
            Store.Post p = post(r, r.need("id"));
            // Liking twice takes the like back.
            boolean up = p.likers.add(me.uid) || !p.likers.remove(me.uid);
            if (up) {
                p.likeTimes.put(me.uid, System.currentTimeMillis());
                r.store.notify(p.uid, me.uid, "like", "", p.id);
            }
            JsonObject data = new JsonObject();
            data.addProperty("isUp", up);
            data.addProperty("upCount", p.likers.size());
            return data;
        });
        s.on("api/timeline/comment.htm", r -> {
            Store.User me = r.user();
            Store.Post p = post(r, r.need("id"));
            Store.Comment c = new Store.Comment();
            c.id = r.store.newId();
            c.uid = me.uid;
            c.content = r.need("content");
            c.time = System.currentTimeMillis();
            for (Store.Comment x : p.comments) {
                if (String.valueOf(x.id).equals(r.get("replyId"))) {
                    c.replyUid = x.uid;
                }
            }
            if (!r.get("replyUid").isEmpty()) {
                c.replyUid = Long.parseLong(r.get("replyUid"));
            }
            p.comments.add(c);
            r.store.notify(c.replyUid != 0 ? c.replyUid : p.uid, me.uid, "reply", c.content, p.id);
            return comment(r, c);
        });
        s.on("api/timeline/delete.htm", r -> {
            Store.Post p = post(r, r.need("id"));
            if (p.uid != r.user().uid) {
                throw new ApiError(ApiServer.BAD_REQUEST, "不是你的动态");
            }
            r.store.posts.remove(p.id);
            return null;
        });
        s.on("api/timeline/deleteComment.htm", r -> {
            Store.User me = r.user();
            for (Store.Post p : r.store.posts.values()) {
                for (Store.Comment c : p.comments) {
                    if (String.valueOf(c.id).equals(r.need("id")) && (c.uid == me.uid || p.uid == me.uid)) {
                        p.comments.remove(c);
                        return null;
                    }
                }
            }
            throw new ApiError(ApiServer.NOT_FOUND, "评论不存在");
        });
        s.on("api/topic/list.htm", r -> {
            // One group of topics (a category's tab: those its posts joined; else all), and the post categories.
            JsonObject group = new JsonObject();
            group.addProperty("name", "Topics");
            group.addProperty("icon", "");
            JsonArray topics = new JsonArray();
            for (Store.Topic t : r.store.topics.values()) {
                boolean joined = !r.get("listId").matches("\\d+") || !r.store.zones.containsKey(Long.parseLong(r.get("listId")));
                for (Store.Post p : r.store.posts.values()) {
                    joined |= p.topicId.equals(String.valueOf(t.id)) && p.category.equals(r.get("listId"));
                }
                if (joined) {
                    topics.add(topic(r, t));
                }
            }
            group.add("topics", topics);
            JsonArray groups = new JsonArray();
            groups.add(group);
            JsonObject items = new JsonObject();
            items.add("topicInfo", groups);
            items.addProperty("subTitle", "");
            JsonArray categories = new JsonArray();
            for (Store.Post p : r.store.posts.values()) {
                JsonObject c = new JsonObject();
                c.addProperty("id", p.category);
                c.addProperty("name", p.category.matches("\\d+") ? r.store.zones.getOrDefault(Long.parseLong(p.category), "") : "");
                if (!p.category.isEmpty() && !categories.contains(c)) {
                    categories.add(c);
                }
            }
            items.add("categoryList", categories);
            JsonObject data = new JsonObject();
            data.add("items", items);
            data.addProperty("breakpoint", "");
            return data;
        });
        s.on("api/topic/detail.htm", r -> {
            // The topic, the others as hot topics, its most liked and its newest posts.
            Store.Topic t = topic(r, r.need("id"));
            r.params.put("topicId", String.valueOf(t.id));
            List<JsonObject> newest = posts(r);
            JsonArray others = new JsonArray();
            for (Store.Topic x : r.store.topics.values()) {
                if (x != t) {
                    others.add(topic(r, x));
                }
            }
            JsonObject data = new JsonObject();
            data.add("topic", topic(r, t));
            data.add("hotTopics", others);
            data.add("hotTimelineList", hot(newest, r));
            data.add("newTimelineList", ApiServer.pageToEnd(newest, r, "items"));
            return data;
        });
        s.on("api/topic/favorite.htm", r -> {
            Store.User me = r.user();
            Store.Topic t = topic(r, r.need("id"));
            if (Boolean.parseBoolean(r.get("add"))) {
                t.fans.add(me.uid);
            } else {
                t.fans.remove(me.uid);
            }
            return topic(r, t);
        });
        s.on("api/message/unread.htm", r -> {
            Store.User me = r.user();
            int likes = 0, replies = 0, fans = 0, notices = 0;
            for (Store.Message m : r.store.messages) {
                if (m.toUid == me.uid && !m.read) {
                    likes += m.type.equals("like") ? 1 : 0;
                    replies += m.type.equals("reply") ? 1 : 0;
                    fans += m.type.equals("fans") ? 1 : 0;
                    notices += m.type.equals("system") ? 1 : 0;
                }
            }
            // The app reads a count that is there as news: a kind with nothing unread is left out, and the row too when nothing is.
            JsonObject o = new JsonObject();
            o.addProperty("type", "1");
            String[] names = {"upCount", "replyCount", "subscriberCount", "sysMessageCount", "count"};
            int[] counts = {likes, replies, fans, notices, likes + replies + fans + notices};
            for (int i = 0; i < names.length; i++) {
                if (counts[i] > 0) {
                    o.addProperty(names[i], String.valueOf(counts[i]));
                }
            }
            JsonArray data = new JsonArray();
            if (counts[4] > 0) {
                data.add(o);
            }
            return data;
        });
        s.on("api/message/center.htm", r -> { // the message center's entries (type as the app opens them) and unread counts
            Store.User me = r.user();
            JsonArray entries = new JsonArray();
            for (String[] e : new String[][]{{"1003", "like reply", "赞和回复"}, {"1002", "fans", "新粉丝"}, {"1001", "system", "通知"}, {"1004", "", "开播提醒"}}) {
                int unread = 0;
                for (Store.Message m : r.store.messages) { // the unread of the kinds the entry opens
                    unread += m.toUid == me.uid && !m.read && java.util.Arrays.asList(e[1].split(" ")).contains(m.type) ? 1 : 0;
                }
                JsonObject o = new JsonObject();
                o.addProperty("type", Integer.parseInt(e[0]));
                o.addProperty("title", e[2]);
                o.addProperty("icon", "");
                o.addProperty("unreadCount", unread);
                entries.add(o);
            }
            return entries;
        });
        s.on("api/message/likes.htm", r -> messages(r, "like"));
        s.on("api/message/replies.htm", r -> messages(r, "reply"));
        s.on("api/message/fans.htm", r -> messages(r, "fans"));
        s.on("api/message/system.htm", r -> messages(r, "system"));
        s.on("api/search/hotWords.htm", r -> {
            // The most searched words first.
            List<String> words = new ArrayList<>(new java.util.LinkedHashSet<>(r.store.searches));
            words.sort((a, b) -> Collections.frequency(r.store.searches, b) - Collections.frequency(r.store.searches, a));
            JsonObject data = new JsonObject();
            JsonArray arr = new JsonArray();
            for (String w : words.subList(0, Math.min(10, words.size()))) {
                arr.add(w);
            }
            data.add("hotWords", arr);
            return data;
        });
        s.on("api/search/suggest.htm", r -> {
            JsonArray arr = new JsonArray();
            for (JsonObject o : matches(r, r.need("keyword"))) {
                arr.add(o.get("name"));
            }
            JsonObject data = new JsonObject();
            data.add("keywords", arr);
            return data;
        });
        s.on("api/search/all.htm", r -> {
            String keyword = r.need("keyword");
            r.store.searches.add(keyword);
            JsonObject panel = new JsonObject();
            panel.addProperty("name", keyword);
            panel.addProperty("targetKey", keyword);
            JsonArray items = new JsonArray();
            for (JsonObject o : matches(r, keyword)) {
                items.add(o);
            }
            panel.add("navItemList", items);
            JsonArray panels = new JsonArray();
            if (items.size() > 0) { // no match: no panel and no tab
                panels.add(panel);
            }
            JsonObject data = new JsonObject();
            data.add("panels", panels);
            // The categories the results fall in: the digest (type below 0), then one tab a kind,
            // whose categoryId the list endpoint answers with that kind's matches, and their count.
            JsonArray tabs = new JsonArray();
            for (String[] kind : SEARCH_KINDS) {
                int count = 0;
                for (int i = 0; i < items.size(); i++) {
                    count += kind[0].equals("-1") || items.get(i).getAsJsonObject().get("type").getAsString().equals(kind[0]) ? 1 : 0;
                }
                if (count > 0) {
                    JsonObject tab = new JsonObject();
                    tab.addProperty("type", kind[0]);
                    tab.addProperty("name", kind[1]);
                    tab.addProperty("count", count);
                    tab.addProperty("targetKey", kind[0]);
                    tab.addProperty("categoryId", "search:" + kind[0] + ":" + keyword);
                    tabs.add(tab);
                }
            }
            data.add("subNavList", tabs);
            return data;
        });
        ApiServer.Endpoint lists = s.endpoints.get("api/list/items.htm");
        s.on("api/list/items.htm", r -> { // a search tab's list: the matches of one kind
            String[] key = r.get("targetKey").split(":", 3);
            if (key.length < 3 || !key[0].equals("search")) {
                return lists.handle(r);
            }
            List<JsonObject> kind = matches(r, key[2]);
            kind.removeIf(o -> !o.get("type").getAsString().equals(key[1]));
            return ApiServer.pageToEnd(kind, r, "items");
        });
        s.on("api/report/add.htm", r -> {
            Store.User me = r.user();
            String uid = r.get("uid").isEmpty() ? r.get("reportedUid") : r.get("uid"); // the record module sends reportedUid and type
            String reason = r.get("reason").isEmpty() ? r.get("type") : r.get("reason");
            r.store.reports.add(new String[]{String.valueOf(me.uid), uid, r.get("roomId"), r.get("postId"), reason});
            Store.User reported = uid.matches("\\d+") ? r.store.users.get(Long.parseLong(uid)) : null;
            r.store.notify(me.uid, 0, "system", "举报已受理：" + (reported != null ? reported.nickname + " " : "") + reason, 0); // a notice to the reporter
            return null;
        });
    }

    static List<JsonObject> posts(Req r) {
        List<JsonObject> items = new ArrayList<>();
        for (Store.Post p : r.store.posts.values()) {
            Store.User author = r.store.users.get(p.uid);
            if (DynamicsOpsApi.shown(r, p) && match(r, "category", p.category) && match(r, "topicId", p.topicId) && match(r, "uid", String.valueOf(p.uid))
                    && match(r, "roomId", String.valueOf(author.roomId))
                    && match(r, "tabType", "0", p.pictures.isEmpty() ? "1" : "2")) { // a room's news: all, text or with pictures
                items.add(post(r, p));
            }
        }
        Collections.reverse(items);
        return items;
    }

    /** The three most liked of these posts, as a page. */
    private static JsonObject hot(List<JsonObject> posts, Req r) {
        List<JsonObject> hot = new ArrayList<>(posts);
        hot.sort((a, b) -> b.get("upCount").getAsInt() - a.get("upCount").getAsInt());
        return ApiServer.page(hot.subList(0, Math.min(3, hot.size())), r, "items");
    }

    private static boolean match(Req r, String key, String... values) {
        return r.get(key).isEmpty() || java.util.Arrays.asList(values).contains(r.get(key));
    }

    static Store.Post post(Req r, String id) {
        try {
            Store.Post p = r.store.posts.get(Long.parseLong(id));
            if (p != null) {
                return p;
            }
        } catch (NumberFormatException ignored) {
        }
        for (Store.Post p : r.store.posts.values()) {
            if (p.videoId.equals(id)) { // a video's own post, asked by the video's id
                return p;
            }
        }
        throw new ApiError(ApiServer.NOT_FOUND, "动态不存在");
    }

    static JsonObject post(Req r, Store.Post p) {
        JsonObject o = new JsonObject();
        o.addProperty("timelineId", String.valueOf(p.id));
        o.addProperty("content", p.content);
        o.addProperty("createdTime", p.time);
        o.addProperty("category", p.category);
        o.addProperty("topicId", p.topicId);
        o.add("creator", AccountApi.user(r, r.store.users.get(p.uid)));
        o.addProperty("upCount", p.likers.size());
        o.addProperty("commentCount", p.comments.size());
        // The latest three comments, shown under the post in a streamer's room news.
        JsonArray replies = new JsonArray();
        for (int i = Math.max(0, p.comments.size() - 3); i < p.comments.size(); i++) {
            replies.add(comment(r, p.comments.get(i)));
        }
        o.add("replies", replies);
        JsonArray pictures = new JsonArray(), likes = new JsonArray();
        for (String[] pic : p.pictures) {
            JsonObject a = new JsonObject();
            a.addProperty("type", 1);
            a.addProperty("imageUrl", QiniuUpload.url(r, pic[0]));
            a.addProperty("thumbImageUrl", QiniuUpload.url(r, pic[0]));
            String[] size = (pic[1] + "x").split("x");
            a.addProperty("width", size[0].matches("\\d+") ? Integer.parseInt(size[0]) : 0);
            a.addProperty("height", size.length > 1 && size[1].matches("\\d+") ? Integer.parseInt(size[1]) : 0);
            pictures.add(a);
        }
        if (!p.videoId.isEmpty()) { // its video, opened by its id
            JsonObject v = new JsonObject();
            v.addProperty("type", 0);
            v.addProperty("imageUrl", QiniuUpload.url(r, p.cover));
            v.addProperty("roomId", p.videoId);
            v.addProperty("title", p.videoGame);
            pictures.add(v);
        }
        o.add("attachments", pictures);
        for (long uid : p.likers) {
            JsonObject l = new JsonObject();
            l.add("user", AccountApi.user(r, r.store.users.get(uid)));
            likes.add(l);
        }
        o.add("likes", likes); // who liked it, shown on its detail page
        Store.User me = r.userOrNull();
        o.addProperty("isUp", me != null && p.likers.contains(me.uid));
        return o;
    }

    static JsonObject comment(Req r, Store.Comment c) {
        JsonObject o = new JsonObject();
        o.addProperty("commentId", String.valueOf(c.id));
        o.addProperty("content", c.content);
        o.addProperty("createdTime", c.time);
        o.add("creator", AccountApi.user(r, r.store.users.get(c.uid)));
        if (c.replyUid != 0) {
            o.add("replyUser", AccountApi.user(r, r.store.users.get(c.replyUid)));
        }
        return o;
    }

    static Store.Topic topic(Req r, String id) {
        try {
            Store.Topic t = r.store.topics.get(Long.parseLong(id));
            if (t != null) {
                return t;
            }
        } catch (NumberFormatException ignored) {
        }
        throw new ApiError(ApiServer.NOT_FOUND, "话题不存在");
    }

    static JsonObject topic(Req r, Store.Topic t) {
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(t.id));
        o.addProperty("title", "#" + t.name + "#"); // a topic's title comes with its marks, as the post pages insert it
        o.addProperty("icon", "");
        o.addProperty("content", t.description);
        long posts = 0;
        for (Store.Post p : r.store.posts.values()) {
            posts += p.topicId.equals(String.valueOf(t.id)) ? 1 : 0;
        }
        o.addProperty("count", String.valueOf(posts));
        o.addProperty("fansCount", t.fans.size());
        Store.User me = r.userOrNull();
        o.addProperty("isFavorite", me != null && t.fans.contains(me.uid));
        return o;
    }

    static JsonArray topics(Req r) {
        JsonArray arr = new JsonArray();
        for (Store.Topic t : r.store.topics.values()) {
            arr.add(topic(r, t));
        }
        return arr;
    }

    static JsonArray zones(Req r) {
        JsonArray arr = new JsonArray();
        for (java.util.Map.Entry<Long, String> z : r.store.zones.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("id", String.valueOf(z.getKey()));
            o.addProperty("name", z.getValue());
            o.addProperty("icon", "");
            arr.add(o);
        }
        return arr;
    }

    /** The entry (id "0") that opens the whole list. */
    private static JsonObject more(String key, String name) {
        JsonObject o = new JsonObject();
        o.addProperty("id", "0");
        o.addProperty(key, name);
        o.addProperty("icon", "");
        return o;
    }

    private static JsonObject messages(Req r, String type) {
        Store.User me = r.user();
        List<JsonObject> items = new ArrayList<>();
        for (Store.Message m : r.store.messages) {
            if (m.toUid == me.uid && m.type.equals(type)) {
                m.read = true;
                JsonObject o = new JsonObject();
                o.addProperty("id", String.valueOf(m.id));
                o.addProperty("type", m.postId != 0 ? "2" : type); // a like or reply names its post (2)
                o.addProperty("content", m.content);
                o.addProperty("createdTime", m.time);
                if (m.fromUid == 0) { // a notice from the system: title and text
                    o.addProperty("title", "系统通知");
                } else {
                    o.add("creator", AccountApi.user(r, r.store.users.get(m.fromUid)));
                }
                JsonObject meta = new JsonObject();
                meta.addProperty("timelineId", m.postId == 0 ? "" : String.valueOf(m.postId));
                Store.Post p = r.store.posts.get(m.postId);
                meta.addProperty("originContent", p == null ? "" : p.content);
                o.add("meta", meta);
                items.add(0, o);
            }
        }
        return ApiServer.pageToEnd(items, r, "items");
    }

    /** Users (type "5", which opens a user's space) and live rooms whose name holds the keyword, as nav items. */
    static List<JsonObject> matches(Req r, String keyword) {
        String k = keyword.toLowerCase();
        List<JsonObject> out = new ArrayList<>();
        for (Store.User u : r.store.users.values()) {
            if (u.nickname.toLowerCase().contains(k)) {
                JsonObject o = AccountApi.user(r, u);
                o.addProperty("type", "5");
                o.addProperty("targetKey", String.valueOf(u.uid));
                o.addProperty("name", u.nickname);
                o.addProperty("cover", u.avatar);
                out.add(o);
            }
        }
        for (Store.Room room : r.store.rooms.values()) {
            if (room.title.toLowerCase().contains(k) || room.game.toLowerCase().contains(k)) {
                out.add(ContentApi.room(r, room));
            }
        }
        return out;
    }

    static List<JsonObject> list(JsonArray arr) {
        List<JsonObject> l = new ArrayList<>();
        arr.forEach(e -> l.add(e.getAsJsonObject()));
        return l;
    }
}
