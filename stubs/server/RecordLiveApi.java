/*
 * Stand-in for the record module's part of the API server (tv.miroro.record.api.ApiClient and
 * net.RecordApi): going live on the caller's own room, its chat, online count and energy, its
 * admins, bans and announcement, shares and user cards, the tag panel, and the caller's uploaded
 * videos. Every answer is computed from the Store and the state kept here per Store.
 */
package server;

import com.google.gson.JsonArray;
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
            o.addProperty("count", ContentApi.room(r, r.need("roomId")).online);
            return o;
        });
        s.on("api/live-point/get.htm", r -> {
            Store.Room room = ContentApi.room(r, r.need("roomId"));
            long point = 0;
            for (long coins : room.gifts.values()) {
                point += coins;
            }
            JsonObject o = new JsonObject();
            o.addProperty("point", point);
            JsonArray levels = new JsonArray();
            for (int level = 1; level <= 3; level++) {
                JsonObject l = new JsonObject();
                l.addProperty("level", level);
                l.addProperty("name", "Lv" + level);
                l.addProperty("point", level * 100);
                levels.add(l);
            }
            o.add("bangList", levels);
            o.add("giftList", new JsonArray());
            return o;
        });
        s.on("chat/send.htm", r -> {
            Store.User me = r.user();
            Store.Room room = ContentApi.room(r, r.need("roomId"));
            if (room.forbidden.contains(me.uid)) {
                throw new ApiServer.ApiError(ApiServer.BAD_REQUEST, "you are banned in this room");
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
            // The cursor is the id of the last line the caller has; without one, the latest lines.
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
            o.addProperty("breakpoint", lines.isEmpty() ? r.get("breakpoint")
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
            JsonArray sources = new JsonArray();
            for (int i = 1; i <= 5; i++) {
                sources.add(i);
            }
            info.add("source", sources);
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
            v.addProperty("state", 2);
            v.addProperty("createdTime", System.currentTimeMillis());
            videos(r, me).add(0, v);
            return v;
        });
        s.on("api/gamezone/upload/get-list.htm", r -> {
            String type = r.get("type");
            JsonArray items = new JsonArray();
            for (JsonObject v : videos(r, r.user())) {
                if (type.isEmpty() || v.get("state").getAsString().equals(type)) {
                    items.add(v);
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
            return v;
        });
        s.on("api/gamezone/upload/delete.htm", r -> {
            videos(r, r.user()).remove(video(r, r.need("videoId")));
            return null;
        });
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
            throw new ApiServer.ApiError(ApiServer.BAD_REQUEST, "no right to manage this room");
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
        throw new ApiServer.ApiError(ApiServer.NOT_FOUND, "no such user");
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

    private static List<JsonObject> chat(ApiServer.Req r, Store.Room room) {
        List<JsonObject> lines = state(r.store).chat.get(room.roomId);
        if (lines == null) {
            lines = new ArrayList<>();
            state(r.store).chat.put(room.roomId, lines);
        }
        return lines;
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
        throw new ApiServer.ApiError(ApiServer.NOT_FOUND, "no such video");
    }
}
