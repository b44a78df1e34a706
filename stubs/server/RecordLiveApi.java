/*
 * Stand-in for the record module's part of the API server (tv.miroro.record.api.ApiClient and
 * net.RecordApi): going live on the caller's own room, its chat, online count and energy, its
 * admins, bans and announcement, shares and user cards, the tag panel, and the caller's uploaded
 * videos, and the voice mic rooms. Every answer is computed from the Store and the state kept here
 * per Store.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

class RecordLiveApi {

    /** What the record endpoints keep beside the Store: chat and announcement per room, videos per user. */
    static class State {
        final Map<Long, List<JsonObject>> chat = new LinkedHashMap<>();
        final Map<Long, String> announcements = new LinkedHashMap<>();
        final Map<Long, List<JsonObject>> videos = new LinkedHashMap<>();
        final Map<Long, Long> heartbeats = new LinkedHashMap<>(); // live room -> its streamer's last heartbeat
        final Map<Long, List<String>> qos = new LinkedHashMap<>(); // live room -> the push statistics reported
        final Map<Long, Boolean> cameras = new LinkedHashMap<>(); // live room -> its camera shown
        final Map<String, long[]> csb = new LinkedHashMap<>(); // game payment number -> uid, amount (refunded: amount 0)
        final Map<String, String> uploads = new LinkedHashMap<>(); // "type/targetKey/index" -> the uploaded file's key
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
        registerMic(s);
        s.on("api/token/verify.htm", r -> {
            Store.User me = r.user();
            JsonObject o = new JsonObject();
            o.addProperty("token", r.get("token"));
            o.add("user", AccountApi.user(r, me));
            JsonArray rooms = new JsonArray();
            rooms.add(roomInfo(r, ownRoom(r)));
            o.add("roomList", rooms);
            return o;
        });
        s.on("api/category-panel/get.htm", r -> {
            JsonArray categories = new JsonArray();
            JsonObject category = new JsonObject();
            category.addProperty("categoryId", 1);
            category.addProperty("categoryName", "Games");
            JsonArray games = new JsonArray();
            JsonArray names = ContentApi.games(r);
            for (int i = 0; i < names.size(); i++) {
                String name = names.get(i).getAsJsonObject().get("name").getAsString();
                JsonObject game = new JsonObject();
                game.addProperty("id", i + 1);
                game.addProperty("gameId", String.valueOf(i + 1));
                game.addProperty("name", name);
                game.addProperty("poster", "");
                game.addProperty("gameNameRequired", false);
                games.add(game);
            }
            category.add("games", games);
            categories.add(category);
            return categories;
        });
        s.on("api/game/suggest.htm", r -> {
            JsonArray found = new JsonArray();
            for (com.google.gson.JsonElement game : ContentApi.games(r)) {
                if (game.getAsJsonObject().get("name").getAsString().toLowerCase().contains(r.get("name").toLowerCase())) {
                    found.add(game);
                }
            }
            return found;
        });
        s.on("api/live-room/get-rookie-push-url.htm", r -> {
            Store.Room room = ownRoom(r);
            JsonObject o = new JsonObject();
            o.addProperty("pushUrl", "rtmp://127.0.0.1/live/" + room.roomId);
            o.addProperty("liveSourceId", room.roomId);
            o.addProperty("liveMode", 0);
            o.addProperty("firstTimeOnline", !state(r.store).chat.containsKey(room.roomId));
            o.add("room", roomInfo(r, room));
            return o;
        });
        s.on("api/live-room/online.htm", r -> {
            Store.Room room = ownRoom(r);
            room.live = true;
            if (!r.get("roomName").isEmpty()) {
                room.title = r.get("roomName");
            }
            if (!r.get("gameName").isEmpty()) {
                room.game = r.get("gameName");
            }
            chat(r, room);
            return roomInfo(r, room);
        });
        s.on("api/live-room/offline.htm", r -> {
            Store.Room room = ownRoom(r);
            room.live = false;
            return roomInfo(r, room);
        });
        s.on("api/live-room/update-game.htm", r -> {
            Store.Room room = ownRoom(r);
            room.game = r.need("gameName");
            return roomInfo(r, room);
        });
        s.on("api/live-room/status.htm", r -> roomInfo(r, ownRoom(r)));
        s.on("api/live-room/config.htm", r -> roomInfo(r, ownRoom(r)));
        s.on("api/room/update-announcement.htm", r -> {
            Store.Room room = ownRoom(r);
            state(r.store).announcements.put(room.roomId, r.get("announcement"));
            return roomInfo(r, room);
        });
        s.on("api/room/get-online-count.htm", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("count", ContentApi.room(r, r.need("roomId")).viewers.size());
            return o;
        });
        s.on("api/live-point/get.htm", r -> livePoints(r));
        s.on("api/live-point/bang.htm", r -> livePoints(r));
        s.on("api/rec-duration/heartbeat.htm", r -> {
            Store.Room room = ownRoom(r);
            if (!room.live) {
                throw new ApiServer.ApiError(1001, "直播已关闭"); // the service ends its live
            }
            state(r.store).heartbeats.put(room.roomId, System.currentTimeMillis());
            return new JsonObject();
        });
        s.on("api/qos/rec.htm", r -> {
            state(r.store).qos.computeIfAbsent(ownRoom(r).roomId, k -> new ArrayList<>()).add(r.get("statistics"));
            return new JsonObject();
        });
        for (String camera : new String[]{"open", "close"}) {
            s.on("api/live-room/" + camera + "-camera.htm", r -> {
                Store.Room room = ownRoom(r);
                state(r.store).cameras.put(room.roomId, "open".equals(camera));
                JsonObject o = roomInfo(r, room);
                o.addProperty("camera", state(r.store).cameras.get(room.roomId));
                return o;
            });
        }
        s.on("api/room/announcement/get.htm", r -> {
            Store.Room room = r.get("roomId").matches("\\d+") && !"0".equals(r.get("roomId")) ? ContentApi.room(r, r.get("roomId")) : ownRoom(r);
            String announcement = state(r.store).announcements.get(room.roomId);
            JsonObject o = new JsonObject();
            o.addProperty("announcement", announcement == null ? "" : announcement);
            return o;
        });
        s.on("api/upload/notify.htm", r -> {
            // a file a web page had uploaded for its target: kept under the target, served at its URL
            state(r.store).uploads.put(r.need("type") + "/" + r.need("targetKey") + "/" + r.get("index"), r.need("uri"));
            JsonObject o = new JsonObject();
            o.addProperty("url", QiniuUpload.url(r, r.get("uri")));
            return o;
        });
        s.on("api/game/csb/consume.htm", r -> {
            Store.User me = r.user();
            long amount = Long.parseLong(r.need("amount"));
            if (amount <= 0 || me.coins < amount) {
                throw new ApiServer.ApiError(GiftApi.RECHARGE, "余额不足");
            }
            me.coins -= amount;
            String tradeNo = r.need("gameCode") + "-" + r.store.newId();
            state(r.store).csb.put(tradeNo, new long[]{me.uid, amount});
            JsonObject o = new JsonObject();
            o.addProperty("tradeNo", tradeNo);
            o.addProperty("userPoint", me.coins);
            return o;
        });
        s.on("api/game/csb/refund.htm", r -> {
            Store.User me = r.user();
            long[] trade = state(r.store).csb.get(r.need("transactionNo"));
            if (trade == null || trade[0] != me.uid || trade[1] == 0) {
                throw new ApiServer.ApiError(ApiServer.NOT_FOUND, "付费记录不存在");
            }
            me.coins += trade[1];
            trade[1] = 0;
            JsonObject o = new JsonObject();
            o.addProperty("tradeNo", r.get("transactionNo"));
            o.addProperty("userPoint", me.coins);
            return o;
        });
        s.on("api/space/topic/rec/list.htm", r -> {
            // with a category: its topics (those its posts joined); without: the hot topics (most posts first) and the caller's
            List<JsonObject> topics = new ArrayList<>();
            for (Store.Topic t : r.store.topics.values()) {
                boolean inCategory = r.get("categoryId").isEmpty();
                for (Store.Post p : r.store.posts.values()) {
                    inCategory |= p.topicId.equals(String.valueOf(t.id)) && p.category.equals(r.get("categoryId"));
                }
                if (inCategory) {
                    topics.add(SocialApi.topic(r, t));
                }
            }
            topics.sort((a, b) -> Integer.compare(b.get("count").getAsInt(), a.get("count").getAsInt()));
            JsonArray hot = new JsonArray();
            JsonArray mine = new JsonArray();
            for (JsonObject t : topics) {
                hot.add(t);
                if (t.get("isFavorite").getAsBoolean()) {
                    mine.add(t);
                }
            }
            if (!r.get("categoryId").isEmpty()) {
                return hot;
            }
            JsonObject o = new JsonObject();
            o.add("hotTopic", hot);
            o.add("userTopic", mine);
            return o;
        });
        s.on("api/gamezone/upload/get-categories.htm", r -> SocialApi.zones(r));
        s.on("api/gamezone/upload/get-labels.htm", r -> {
            // a game zone's videos carry its game; any other category asks for the game's name
            JsonObject o = new JsonObject();
            o.addProperty("needGameName", !r.store.zones.containsKey(Long.parseLong(r.need("categoryId"))));
            o.add("labels", new JsonArray());
            return o;
        });
        s.on("api/subscriber/subscribe.htm", r -> follow(r, r.need("targetUid"), true));
        s.on("api/subscriber/unsubscribe.htm", r -> follow(r, r.need("targetUid"), false));
        s.on("api/subscriber/multi-subscribe.htm", r -> {
            JsonArray followed = new JsonArray();
            for (String uid : r.need("uids").split(",")) {
                followed.add((JsonObject) follow(r, uid, true));
            }
            return followed;
        });
        s.on("im-server/api/mic/room/invite/revoke.htm", r -> {
            // MicRoomApi.revokeInvite: the caller's invites to the room that still wait in the target's queue go
            String room = r.need("roomId");
            long me = r.user().uid;
            List<JsonObject> queued = s.im.pending.getOrDefault(Long.parseLong(r.need("targetKey")), new ArrayList<>());
            int before = queued.size();
            queued.removeIf(m -> m.has("navItem") && room.equals(m.getAsJsonObject("navItem").get("targetKey").getAsString())
                    && m.getAsJsonObject("user").get("uid").getAsLong() == me);
            JsonObject o = new JsonObject();
            o.addProperty("count", before - queued.size());
            return o;
        });
        for (String cancel : new String[]{"api/share/cancel.htm", "api/mic/room/invite/refuse-all.htm"}) {
            s.on(cancel, r -> {
                // the caller's invites to rooms he turned down: taken from his queue
                List<String> keys = java.util.Arrays.asList(r.need("keys").split(","));
                List<JsonObject> queued = s.im.pending.getOrDefault(r.user().uid, new ArrayList<>());
                int before = queued.size();
                queued.removeIf(m -> m.has("navItem") && keys.contains(m.getAsJsonObject("navItem").get("targetKey").getAsString()));
                JsonObject o = new JsonObject();
                o.addProperty("count", before - queued.size());
                return o;
            });
        }
        s.on("chat/send.htm", r -> {
            Store.User me = r.user();
            MicRoom mic = micRooms(r.store).get(r.need("roomId").matches("\\d+") ? Long.parseLong(r.get("roomId")) : 0L);
            if (mic != null && mic.members.containsKey(me.uid)) { // a mic room's chat, as its page sends it
                JsonObject room = new JsonObject();
                room.addProperty("roomId", mic.roomId);
                room.addProperty("name", mic.name);
                JsonArray line = new JsonArray(); // the line's rich text: its sender's name, then what he wrote
                for (String text : new String[]{me.nickname + ": ", r.need("content")}) {
                    JsonObject segment = new JsonObject();
                    segment.addProperty("type", 0);
                    segment.addProperty("text", text);
                    line.add(segment);
                }
                s.im.micRoomChat(me, room, line.toString(), mic.members.keySet());
                return new JsonObject();
            }
            Store.Room room = ContentApi.room(r, r.need("roomId"));
            if (room.forbidden.contains(me.uid)) {
                throw new ApiServer.ApiError(403, "你在本房间已被禁言");
            }
            JsonObject m = new JsonObject();
            m.addProperty("id", r.store.newId());
            m.addProperty("type", 1);
            m.addProperty("roomId", room.roomId);
            m.addProperty("content", r.need("content"));
            m.addProperty("createdTime", System.currentTimeMillis());
            JsonObject user = AccountApi.user(r, me);
            user.addProperty("role", me.uid == room.ownerUid ? 3 : room.admins.contains(me.uid) ? 2 : 1);
            m.add("user", user);
            chat(r, room).add(m);
            return m;
        });
        s.on("chat/get.htm", r -> {
            // The cursor is the id of the last line the caller has (0: none yet, so every line); without one, the latest lines.
            List<JsonObject> lines = chat(r, ContentApi.room(r, r.need("roomId")));
            long after = r.get("breakpoint").isEmpty() ? -1 : Long.parseLong(r.get("breakpoint"));
            JsonArray items = new JsonArray();
            for (JsonObject m : lines.subList(after < 0 ? Math.max(0, lines.size() - ApiServer.PAGE) : 0, lines.size())) {
                if (m.get("id").getAsLong() > after) {
                    items.add(m);
                }
            }
            JsonObject o = new JsonObject();
            o.add("items", items);
            o.addProperty("breakpoint", lines.isEmpty() ? String.valueOf(Math.max(after, 0))
                    : lines.get(lines.size() - 1).get("id").getAsString());
            return o;
        });
        s.on("api/rec/room/manager/list.htm", r -> {
            JsonObject o = new JsonObject();
            o.add("managerList", users(r, ownRoom(r).admins));
            return o;
        });
        s.on("api/rec/room/manager/add.htm", r -> {
            Store.Room room = ownRoom(r);
            room.admins.add(find(r, r.need("keyword")).uid);
            JsonObject o = new JsonObject();
            o.add("managerList", users(r, room.admins));
            return o;
        });
        s.on("api/rec/room/manager/delete.htm", r -> {
            Store.Room room = ownRoom(r);
            room.admins.remove(find(r, r.need("uid")).uid);
            JsonObject o = new JsonObject();
            o.add("managerList", users(r, room.admins));
            return o;
        });
        s.on("api/room/blacklist/get-list.htm", r -> {
            Store.Room room = managedRoom(r);
            JsonArray items = new JsonArray();
            String keyword = r.get("keyword");
            for (com.google.gson.JsonElement e : users(r, room.forbidden)) {
                JsonObject u = e.getAsJsonObject();
                if (keyword.isEmpty() || u.get("uid").getAsString().equals(keyword) || u.get("nickname").getAsString().contains(keyword)) {
                    items.add(u);
                }
            }
            JsonObject o = new JsonObject();
            o.add("items", items);
            o.addProperty("total", items.size());
            o.addProperty("breakpoint", "");
            return o;
        });
        s.on("api/chat/privilege/ban.htm", r -> {
            Store.Room room = managedRoom(r);
            room.forbidden.add(find(r, r.need("uid")).uid);
            return null;
        });
        s.on("api/chat/privilege/free.htm", r -> {
            Store.Room room = managedRoom(r);
            room.forbidden.remove(find(r, r.need("keyword")).uid);
            return null;
        });
        s.on("api/user-card/get.htm", r -> {
            Store.User u = find(r, r.need("uid"));
            JsonObject card = AccountApi.user(r, u);
            card.addProperty("professional", 0);
            JsonObject meta = new JsonObject();
            meta.addProperty("roomId", u.roomId == 0 ? "" : String.valueOf(u.roomId));
            card.add("meta", meta);
            JsonObject o = new JsonObject();
            o.add("userCardInfo", card);
            return o;
        });
        s.on("api/share/info.htm", r -> {
            Store.Room room = ContentApi.room(r, r.need("targetKey"));
            JsonObject info = new JsonObject();
            info.addProperty("title", room.title);
            info.addProperty("content", r.store.users.get(room.ownerUid).nickname + ": " + room.game);
            info.addProperty("url", ApiServer.base(r) + "m/room/" + room.roomId + ".htm");
            info.addProperty("thumbnail", room.cover);
            JsonObject o = new JsonObject();
            o.add("shareInfo", info);
            return o;
        });
        s.on("api/gamezone/upload/upload.htm", r -> {
            Store.User me = r.user();
            JsonObject v = new JsonObject();
            v.addProperty("videoId", r.store.newId());
            v.addProperty("name", r.get("name"));
            v.addProperty("desc", r.get("desc"));
            v.addProperty("gameName", r.get("gameName"));
            v.addProperty("screenshot", r.get("screenshot"));
            v.addProperty("uri", r.need("uri"));
            boolean stored = false;
            for (String key : QiniuUpload.files(r.store).keySet()) {
                stored |= r.get("uri").equals(key) || r.get("uri").endsWith("/" + key);
            }
            v.addProperty("state", stored ? 0 : 2); // in review once its file is in the store; failed when it never came
            v.addProperty("createdTime", System.currentTimeMillis());
            // The video's own post: its comments and likes.
            Store.Post post = new Store.Post();
            post.id = r.store.newId();
            post.uid = me.uid;
            post.content = r.get("name");
            post.time = System.currentTimeMillis();
            post.videoId = v.get("videoId").getAsString();
            post.cover = r.get("screenshot");
            post.videoGame = r.get("gameName");
            r.store.posts.put(post.id, post);
            v.addProperty("timelineId", post.id);
            category(r, v, r.get("categoryId"));
            videos(r, me).add(0, v);
            return v;
        });
        s.on("api/gamezone/upload/get-list.htm", r -> {
            String type = r.get("type");
            JsonArray items = new JsonArray();
            for (JsonObject v : videos(r, r.user())) {
                // type 1: published; type 2: not published (in review 0, failed 2, returned 3)
                if (type.isEmpty() || ("1".equals(type) == (v.get("state").getAsInt() == 1))) {
                    JsonObject shown = v.deepCopy(); // its screenshot's key served as the address that the rows load
                    shown.addProperty("screenshot", QiniuUpload.url(r, v.get("screenshot").getAsString()));
                    items.add(shown);
                }
            }
            JsonObject o = new JsonObject();
            o.add("items", items);
            o.addProperty("count", items.size());
            o.addProperty("breakpoint", "");
            return o;
        });
        s.on("api/gamezone/upload/update.htm", r -> {
            JsonObject v = video(r, r.need("videoId"));
            for (String key : new String[]{"name", "desc", "gameName", "screenshot"}) {
                if (!r.get(key).isEmpty()) {
                    v.addProperty(key, r.get(key));
                }
            }
            if (!r.get("categoryId").isEmpty()) {
                category(r, v, r.get("categoryId"));
            }
            Store.Post post = SocialApi.post(r, v.get("timelineId").getAsString()); // its post shows the video as edited
            post.content = v.get("name").getAsString();
            post.cover = v.get("screenshot").getAsString();
            post.videoGame = v.get("gameName").getAsString();
            return v;
        });
        s.on("api/gamezone/upload/delete.htm", r -> {
            JsonObject v = video(r, r.need("videoId"));
            videos(r, r.user()).remove(v);
            r.store.posts.remove(v.get("timelineId").getAsLong()); // and its post with it
            return null;
        });
    }

    /** A room's energy (its gifts' coins), one level a gift kind (reached at ten of it), and the kinds of the levels reached. */
    private static JsonObject livePoints(ApiServer.Req r) {
        Store.Room room = ContentApi.room(r, r.need("roomId"));
        long point = 0;
        for (long coins : room.gifts.values()) {
            point += coins;
        }
        JsonObject o = new JsonObject();
        o.addProperty("point", point);
        JsonArray levels = new JsonArray();
        JsonArray reached = new JsonArray();
        for (Store.Gift g : r.store.giftKinds.values()) {
            JsonObject l = new JsonObject();
            l.addProperty("level", levels.size() + 1);
            l.addProperty("name", g.name);
            l.addProperty("point", g.price * 10);
            l.addProperty("readyIcon", "");
            l.addProperty("bangIcon", "");
            levels.add(l);
            if (point >= g.price * 10) {
                JsonObject gift = new JsonObject();
                gift.addProperty("id", g.id);
                gift.addProperty("name", g.name);
                gift.addProperty("desc", g.price + " coins");
                gift.addProperty("icon", "");
                gift.addProperty("point", g.price);
                reached.add(gift);
            }
        }
        o.add("bangList", levels);
        o.add("giftList", reached);
        return o;
    }

    /** The caller follows (or stops following) the user uid, as the app's own follow does. */
    private static Object follow(ApiServer.Req r, String uid, boolean on) {
        r.params.put("uid", uid);
        return AccountApi.follow(r, on);
    }

    /** The room the caller streams in, opened on first use. */
    private static Store.Room ownRoom(ApiServer.Req r) {
        Store.User me = r.user();
        Store.Room room = r.store.rooms.get(me.roomId);
        return room != null ? room : r.store.openRoom(me, me.nickname, "");
    }

    /** The room of "roomId" (else the caller's), which the caller must own or manage. */
    private static Store.Room managedRoom(ApiServer.Req r) {
        Store.User me = r.user();
        Store.Room room = r.get("roomId").isEmpty() ? ownRoom(r) : ContentApi.room(r, r.get("roomId"));
        if (room.ownerUid != me.uid && !room.admins.contains(me.uid)) {
            throw new ApiServer.ApiError(ApiServer.BAD_REQUEST, "没有管理该房间的权限");
        }
        return room;
    }

    /** The user a keyword names: a uid, else a nickname. */
    private static Store.User find(ApiServer.Req r, String keyword) {
        for (Store.User u : r.store.users.values()) {
            if (String.valueOf(u.uid).equals(keyword) || u.nickname.equals(keyword)) {
                return u;
            }
        }
        throw new ApiServer.ApiError(ApiServer.NOT_FOUND, "用户不存在");
    }

    private static JsonArray users(ApiServer.Req r, Iterable<Long> uids) {
        JsonArray arr = new JsonArray();
        for (long uid : uids) {
            JsonObject u = AccountApi.user(r, r.store.users.get(uid));
            JsonObject rank = new JsonObject();
            rank.addProperty("point", 0);
            u.add("rank", rank);
            arr.add(u);
        }
        return arr;
    }

    /** The room as the streamer's login and room replies give it. */
    private static JsonObject roomInfo(ApiServer.Req r, Store.Room room) {
        JsonObject o = new JsonObject();
        o.addProperty("id", room.roomId);
        o.addProperty("name", room.title);
        o.addProperty("gameName", room.game);
        o.addProperty("live", room.live);
        o.addProperty("shareUrl", ApiServer.base(r) + "m/room/" + room.roomId + ".htm");
        o.addProperty("professional", 0);
        String announcement = state(r.store).announcements.get(room.roomId);
        o.addProperty("announcement", announcement == null ? "" : announcement);
        return o;
    }

    /** A line of the caller's into the room's chat: type 1 a message, 2 a gift (its metaInfo: gift, count, points). */
    static JsonObject say(ApiServer.Req r, Store.Room room, int type, String content, JsonObject meta) {
        Store.User me = r.user();
        JsonObject m = new JsonObject();
        m.addProperty("id", r.store.newId());
        m.addProperty("type", type);
        m.addProperty("roomId", room.roomId);
        m.addProperty("content", content);
        m.addProperty("createdTime", System.currentTimeMillis());
        JsonObject user = AccountApi.user(r, me);
        user.addProperty("role", me.uid == room.ownerUid ? 3 : room.admins.contains(me.uid) ? 2 : 1);
        m.add("user", user);
        m.add("metaInfo", meta);
        chat(r, room).add(m);
        return m;
    }

    private static List<JsonObject> chat(ApiServer.Req r, Store.Room room) {
        List<JsonObject> lines = state(r.store).chat.get(room.roomId);
        if (lines == null) {
            lines = new ArrayList<>();
            state(r.store).chat.put(room.roomId, lines);
        }
        return lines;
    }

    /** An uploaded video as the player opens it: its uploader, name, screenshot, and its file as the stream. */
    static JsonObject playVideo(ApiServer.Req r, String id) {
        for (Map.Entry<Long, List<JsonObject>> e : state(r.store).videos.entrySet()) {
            for (JsonObject v : e.getValue()) {
                if (v.get("videoId").getAsString().equals(id)) {
                    JsonObject o = AccountApi.user(r, r.store.users.get(e.getKey()));
                    o.addProperty("name", v.get("name").getAsString());
                    o.addProperty("cover", QiniuUpload.url(r, v.get("screenshot").getAsString()));
                    o.addProperty("gameName", v.get("gameName").getAsString());
                    o.addProperty("playUrl", QiniuUpload.url(r, v.get("uri").getAsString()));
                    o.addProperty("desc", v.get("desc").getAsString());
                    o.addProperty("createdTime", v.get("createdTime").getAsLong());
                    JsonObject post = SocialApi.post(r, SocialApi.post(r, v.get("timelineId").getAsString()));
                    for (String key : new String[] {"timelineId", "commentCount", "upCount", "isUp"}) {
                        o.add(key, post.get(key));
                    }
                    return o;
                }
            }
        }
        throw new ApiServer.ApiError(ApiServer.NOT_FOUND, "视频不存在");
    }

    private static List<JsonObject> videos(ApiServer.Req r, Store.User me) {
        List<JsonObject> list = state(r.store).videos.get(me.uid);
        if (list == null) {
            list = new ArrayList<>();
            state(r.store).videos.put(me.uid, list);
        }
        return list;
    }

    private static JsonObject video(ApiServer.Req r, String id) {
        for (JsonObject v : videos(r, r.user())) {
            if (v.get("videoId").getAsString().equals(id)) {
                return v;
            }
        }
        throw new ApiServer.ApiError(ApiServer.NOT_FOUND, "视频不存在");
    }

    /** A video's category (a zone): on the video as the video manager reads it back, and on its post, which joins that zone. */
    private static void category(ApiServer.Req r, JsonObject v, String id) {
        JsonObject c = new JsonObject();
        c.addProperty("id", id);
        c.addProperty("name", id.matches("\\d+") ? r.store.zones.getOrDefault(Long.parseLong(id), "") : "");
        v.add("category", c);
        Store.Post post = r.store.posts.get(v.get("timelineId").getAsLong());
        if (post != null) {
            post.category = id;
        }
    }

    /** A voice mic room: its owner (the admin), settings and the users on it. */
    static class MicRoom {
        long roomId, adminUid, createTime = System.currentTimeMillis();
        String name = "", password = "", game = "", qqGroup;
        int capacity = 8, gameType; // the game's kind: 2 a QQ game played on the phone, 3 one played outside the app

        boolean display = true;
        final Map<Long, Long> members = new LinkedHashMap<>(); // uid -> last heartbeat
        final Map<Long, Long> points = new LinkedHashMap<>(); // uid -> gift points received
        final Map<Long, Map<Long, Long>> received = new LinkedHashMap<>(); // uid -> gift id -> how many he received
    }

    /** The gifts of a mic room: id, name, price in coins, the colour of its icon. */
    private static final Object[][] MIC_GIFTS = {{1, "Flower", 1, 0xE53935}, {2, "Cheer", 10, 0xFFB300}, {3, "Rocket", 100, 0x1E88E5}};

    private static final Map<Store, Map<Long, MicRoom>> MIC_ROOMS = new WeakHashMap<>();

    static synchronized Map<Long, MicRoom> micRooms(Store store) {
        return MIC_ROOMS.computeIfAbsent(store, k -> new LinkedHashMap<>());
    }

    /** The mic-room endpoints of net.RecordApi / network.ApiActionImpl / api.ApiClient. */
    static void registerMic(ApiServer s) {
        s.on("api/mic/room/manage/create.htm", r -> {
            Store.User me = r.user();
            Map<Long, MicRoom> rooms = micRooms(r.store);
            for (MicRoom m : rooms.values()) {
                m.members.remove(me.uid);
            }
            MicRoom room = new MicRoom();
            room.roomId = rooms.size() + 1;
            while (rooms.containsKey(room.roomId)) {
                room.roomId++;
            }
            room.adminUid = me.uid;
            room.name = me.nickname;
            Store.Room live = r.store.rooms.get(me.roomId);
            if (r.get("gameId").isEmpty() && live != null && live.live) { // a streamer's room: the game he streams, played on the phone (no QQ group)
                room.game = live.game;
                room.gameType = 2;
            } else {
                pickGame(r, room, r.get("gameId"));
            }
            room.members.put(me.uid, System.currentTimeMillis());
            rooms.put(room.roomId, room);
            return micReply(r, room);
        });
        s.on("api/mic/room/get.htm", r -> micReply(r, micRoom(r)));
        s.on("api/mic/room/search.htm", r -> {
            // The shown rooms whose id is the keyword or whose name holds it, newest first.
            String k = r.need("keyword").toLowerCase();
            List<JsonObject> found = new ArrayList<>();
            List<MicRoom> rooms = new ArrayList<>(micRooms(r.store).values());
            java.util.Collections.reverse(rooms);
            for (MicRoom room : rooms) {
                if (room.display && (String.valueOf(room.roomId).equals(k) || room.name.toLowerCase().contains(k))) {
                    JsonObject o = new JsonObject();
                    o.addProperty("roomId", room.roomId);
                    o.addProperty("name", room.name);
                    o.addProperty("onlineCount", room.members.size());
                    o.add("admin", micUserJson(r, room, room.adminUid));
                    found.add(o);
                }
            }
            return ApiServer.page(found, r, "items");
        });
        s.on("api/mic/room/enter.htm", r -> {
            Store.User me = r.user();
            MicRoom room = micRoom(r);
            if (!room.members.containsKey(me.uid) && room.members.size() >= room.capacity) {
                throw new ApiServer.ApiError(ApiServer.BAD_REQUEST, "房间已满");
            }
            if (!room.password.isEmpty() && me.uid != room.adminUid && !room.password.equals(r.get("key"))) {
                throw new ApiServer.ApiError(ApiServer.BAD_REQUEST, "房间密码错误");
            }
            room.members.put(me.uid, System.currentTimeMillis());
            return micReply(r, room);
        });
        s.on("api/mic/room/leave.htm", r -> {
            Store.User me = r.user();
            MicRoom room = micRoom(r);
            room.members.remove(me.uid);
            if (me.uid == room.adminUid) {
                micRooms(r.store).remove(room.roomId);
            }
            return new JsonObject();
        });
        s.on("api/mic/room/heartbeat/beat.htm", r -> {
            Store.User me = r.user();
            MicRoom room = micRooms(r.store).get(r.get("roomId").matches("\\d+") ? Long.parseLong(r.get("roomId")) : 0L);
            for (MicRoom m : micRooms(r.store).values()) { // roomId 0: the room he is still in
                room = room == null && "0".equals(r.get("roomId")) && m.members.containsKey(me.uid) ? m : room;
            }
            if (room == null) {
                return new JsonObject(); // the user is in no room
            }
            if (!room.members.containsKey(me.uid)) { // kicked out: his beats fail until his room closes
                throw new ApiServer.ApiError(ApiServer.BAD_REQUEST, "你已被请出房间");
            }
            room.members.put(me.uid, System.currentTimeMillis());
            return micReply(r, room);
        });
        s.on("api/mic/room/manage/kick.htm", r -> {
            MicRoom room = adminMicRoom(r);
            room.members.remove(Long.parseLong(r.need("uid")));
            return micReply(r, room);
        });
        s.on("api/mic/room/manage/update-display.htm", r -> {
            MicRoom room = adminMicRoom(r);
            room.display = "1".equals(r.need("display"));
            JsonObject o = micReply(r, room);
            o.addProperty("display", room.display ? 1 : 0);
            return o;
        });
        s.on("api/mic/room/manage/update-name.htm", r -> {
            MicRoom room = adminMicRoom(r);
            room.name = r.need("name");
            JsonObject o = micReply(r, room);
            o.addProperty("name", room.name);
            return o;
        });
        s.on("api/mic/room/manage/update-game.htm", r -> {
            MicRoom room = adminMicRoom(r);
            pickGame(r, room, r.get("gameName")); // the picker's id, as the room's settings send it
            return micReply(r, room);
        });
        s.on("api/mic/room/manage/update-capacity.htm", r -> {
            MicRoom room = adminMicRoom(r);
            int capacity = Integer.parseInt(r.need("capacity"));
            if (capacity < room.members.size()) {
                throw new ApiServer.ApiError(ApiServer.BAD_REQUEST, "人数超过麦位数");
            }
            room.capacity = capacity;
            JsonObject o = micReply(r, room);
            o.addProperty("capacity", room.capacity);
            return o;
        });
        s.on("api/mic/room/user/get.htm", r -> {
            JsonObject o = micUser(r);
            Map<Long, Long> counts = micRoom(r).received.getOrDefault(Long.parseLong(r.need("uid")), new LinkedHashMap<>());
            JsonArray received = new JsonArray(); // the gifts he received in the room, a kind each, as his card shows them
            for (JsonElement g : micGifts(r)) {
                Long count = counts.get(g.getAsJsonObject().get("id").getAsLong());
                if (count != null) {
                    JsonObject gift = new JsonObject();
                    gift.add("giftId", g.getAsJsonObject().get("id"));
                    gift.add("icon", g.getAsJsonObject().get("icon"));
                    gift.addProperty("count", count);
                    received.add(gift);
                }
            }
            o.add("giftList", received);
            return o;
        });
        s.on("api/mic/room/user/get-simple.htm", r -> micUser(r));
        s.on("api/mic/room/gift/panel.htm", r -> {
            JsonObject o = micUser(r);
            o.add("giftList", micGifts(r));
            o.addProperty("point", r.user().coins); // the sender's coins, which the panel checks a gift's price against
            o.addProperty("subscriber", r.user().follows.contains(Long.parseLong(r.need("uid"))) ? 1 : 0);
            return o;
        });
        s.on("api/mic/room/gift/send.htm", r -> {
            Store.User me = r.user();
            MicRoom room = micRoom(r);
            long to = Long.parseLong(r.need("uid"));
            Store.User target = r.store.users.get(to);
            long price = -1;
            for (Object[] g : MIC_GIFTS) {
                price = String.valueOf(g[0]).equals(r.need("giftId")) ? ((Integer) g[2]).longValue() : price;
            }
            if (target == null || price < 0) {
                throw new ApiServer.ApiError(ApiServer.NOT_FOUND, "用户或礼物不存在");
            }
            if (me.coins < price) {
                throw new ApiServer.ApiError(ApiServer.NO_COINS, "余额不足");
            }
            me.coins -= price;
            target.coins += price;
            room.points.merge(to, price, Long::sum);
            room.received.computeIfAbsent(to, k -> new LinkedHashMap<>()).merge(Long.parseLong(r.need("giftId")), 1L, Long::sum);
            micGift(s, r, room, me, target);
            JsonObject o = new JsonObject();
            o.addProperty("point", me.coins); // the sender's new balance, as of updatedTime
            o.addProperty("updatedTime", System.currentTimeMillis());
            return o;
        });
        s.on("api/mic/room/game/categories.htm", r -> {
            // each game played in a live room, as a mic room's game of type 3 (played outside the app, on voice)
            JsonArray categories = new JsonArray();
            JsonArray games = ContentApi.games(r);
            for (int i = 0; i < games.size(); i++) {
                JsonObject category = new JsonObject();
                category.addProperty("categoryId", i + 1);
                category.addProperty("categoryName", games.get(i).getAsJsonObject().get("name").getAsString());
                category.addProperty("type", 3);
                category.add("games", new JsonArray());
                categories.add(category);
            }
            return categories;
        });
        s.on("api/mic/room/game/play.htm", r -> {
            MicRoom room = micRoom(r);
            room.game = "1".equals(r.need("action")) ? r.need("gameId") : ""; // 1 opened, 2 and 3 left
            room.gameType = 3;
            return micReply(r, room);
        });
        s.on("api/mic/room/qq-group/get.htm", r -> {
            // the room's QQ group: made when its owner first asks with his QQ sign-in
            MicRoom room = micRoom(r);
            if (room.qqGroup == null && (room.adminUid != r.user().uid || r.get("openId").isEmpty())) {
                return null; // no group yet
            }
            room.qqGroup = room.qqGroup != null ? room.qqGroup : String.valueOf(r.store.newId());
            JsonObject o = new JsonObject();
            o.addProperty("groupId", room.qqGroup);
            o.addProperty("url", ApiServer.base(r) + "m/qq-group/" + room.qqGroup + ".htm");
            o.addProperty("ownerId", room.adminUid);
            return o;
        });
        s.on("api/mic/room/report.htm", r -> {
            Store.User me = r.user();
            MicRoom room = micRoom(r);
            r.store.reports.add(new String[]{"micRoom", String.valueOf(room.roomId), r.get("type"), String.valueOf(me.uid)});
            return new JsonObject();
        });
    }

    /** The game picked in the app's game picker, by its category id in game/categories.htm; any other id (连麦, -100) is none. */
    private static void pickGame(ApiServer.Req r, MicRoom room, String id) {
        JsonArray games = ContentApi.games(r);
        int picked = id.matches("\\d+") ? Integer.parseInt(id) : 0;
        room.game = picked >= 1 && picked <= games.size() ? games.get(picked - 1).getAsJsonObject().get("name").getAsString() : "";
        room.gameType = 3;
    }

    private static MicRoom micRoom(ApiServer.Req r) {
        MicRoom room = micRooms(r.store).get(r.need("roomId").matches("\\d+") ? Long.parseLong(r.get("roomId")) : 0L);
        if (room == null) {
            throw new ApiServer.ApiError(ApiServer.NOT_FOUND, "麦房不存在");
        }
        return room;
    }

    /** A sent gift (ImMicGiftMessage) to each user in the room, as the IM server tells them. */
    private static void micGift(ApiServer s, ApiServer.Req r, MicRoom room, Store.User from, Store.User to) {
        JsonObject m = new JsonObject();
        m.addProperty("type", "ImMicGiftMessage");
        m.addProperty("id", r.store.newId());
        m.addProperty("createdTime", System.currentTimeMillis());
        m.addProperty("targetType", 3);
        m.add("user", s.im.user(from));
        m.add("fromUser", s.im.user(from));
        m.add("toUser", s.im.user(to));
        m.addProperty("combo", 1);
        for (JsonElement gift : micGifts(r)) {
            if (gift.getAsJsonObject().get("id").getAsString().equals(r.need("giftId"))) {
                m.add("gift", gift);
            }
        }
        JsonObject micRoom = new JsonObject();
        micRoom.addProperty("roomId", room.roomId);
        micRoom.addProperty("name", room.name);
        m.add("room", micRoom);
        for (long uid : room.members.keySet()) {
            s.im.deliver(uid, m);
        }
    }

    /** The room of "roomId", which the caller must own. */
    private static MicRoom adminMicRoom(ApiServer.Req r) {
        MicRoom room = micRoom(r);
        if (room.adminUid != r.user().uid) {
            throw new ApiServer.ApiError(ApiServer.BAD_REQUEST, "没有管理该房间的权限");
        }
        return room;
    }

    private static JsonObject micUserJson(ApiServer.Req r, MicRoom room, long uid) {
        JsonObject u = AccountApi.user(r, r.store.users.get(uid));
        u.addProperty("professional", 0);
        u.addProperty("subscriber", u.get("isSubscribed").getAsBoolean() ? 1 : 0);
        JsonObject rank = new JsonObject();
        Long point = room.points.get(uid);
        rank.addProperty("point", point == null ? 0 : point);
        u.add("rank", rank);
        return u;
    }

    /** data of the room replies: micRoom, members, giftList and the RTC sdk of the room. */
    private static JsonObject micReply(ApiServer.Req r, MicRoom room) {
        JsonObject micRoom = new JsonObject();
        micRoom.addProperty("roomId", room.roomId);
        micRoom.addProperty("name", room.name);
        micRoom.addProperty("onlineCount", room.members.size());
        micRoom.addProperty("capacity", room.capacity);
        micRoom.addProperty("display", room.display ? 1 : 0);
        micRoom.addProperty("password", room.password);
        micRoom.addProperty("createTime", room.createTime);
        JsonObject game = new JsonObject();
        game.addProperty("name", room.game);
        game.addProperty("type", room.game.isEmpty() ? 0 : room.gameType);
        micRoom.add("game", game);
        micRoom.add("admin", micUserJson(r, room, room.adminUid));
        JsonArray members = new JsonArray();
        for (long uid : room.members.keySet()) {
            members.add(micUserJson(r, room, uid));
        }
        JsonObject sdk = new JsonObject();
        sdk.addProperty("source", 1);
        sdk.addProperty("sdkToken", "mic-" + room.roomId + "-" + r.user().uid);
        JsonObject o = new JsonObject();
        o.add("micRoom", micRoom);
        o.add("members", members);
        o.add("giftList", micGifts(r));
        o.add("sdk", sdk);
        return o;
    }

    private static JsonObject micUser(ApiServer.Req r) {
        MicRoom room = micRoom(r);
        long uid = Long.parseLong(r.need("uid"));
        if (r.store.users.get(uid) == null) {
            throw new ApiServer.ApiError(ApiServer.NOT_FOUND, "用户不存在");
        }
        JsonObject o = new JsonObject();
        o.addProperty("roomId", String.valueOf(room.roomId));
        o.add("user", micUserJson(r, room, uid));
        o.add("subscriber", o.getAsJsonObject("user").get("subscriber")); // the card's follow button reads it here
        JsonArray tags = new JsonArray();
        AccountApi.split(r.store.users.get(uid).tags).forEach(tags::add);
        o.add("tags", tags);
        return o;
    }

    private static JsonArray micGifts(ApiServer.Req r) {
        JsonArray gifts = new JsonArray();
        for (Object[] g : MIC_GIFTS) {
            JsonObject gift = new JsonObject();
            gift.addProperty("id", (Integer) g[0]);
            gift.addProperty("name", (String) g[1]);
            gift.addProperty("desc", g[2] + " coins");
            String icon = "gift/" + g[0] + ".png"; // a placeholder in the gift's colour, served from the file store
            QiniuUpload.files(r.store).computeIfAbsent(icon, k -> solidPng((Integer) g[3]));
            gift.addProperty("icon", QiniuUpload.url(r, icon));
            gift.addProperty("point", (Integer) g[2]);
            gifts.add(gift);
        }
        return gifts;
    }

    /** A 48 x 48 PNG of one colour. */
    private static byte[] solidPng(int rgb) {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(48, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 48 * 48; i++) {
            image.setRGB(i % 48, i / 48, rgb);
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(image, "png", out);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
