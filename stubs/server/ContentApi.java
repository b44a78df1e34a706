/*
 * Stand-in for the app's API server: live rooms and the lists built from them (home panels,
 * followed lives, categories), room status.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.ApiServer.Req;

class ContentApi {

    static void register(ApiServer s) {
        s.on("api/home/live.htm", r -> {
            // One panel a game, each with that game's live rooms, most watched first.
            Map<String, JsonObject> panels = new LinkedHashMap<>();
            for (Store.Room room : liveRooms(r.store)) {
                JsonObject panel = panels.get(room.game);
                if (panel == null) {
                    panel = new JsonObject();
                    panel.addProperty("type", "LIVE");
                    panel.addProperty("id", room.game);
                    panel.addProperty("name", room.game);
                    panel.add("items", new JsonArray());
                    panels.put(room.game, panel);
                }
                panel.getAsJsonArray("items").add(room(r, room));
            }
            return ApiServer.page(new ArrayList<>(panels.values()), r, "panels");
        });
        s.on("api/subscribe/lives.htm", r -> {
            Store.User me = r.user();
            List<JsonObject> items = new ArrayList<>();
            for (Store.Room room : liveRooms(r.store)) {
                if (me.follows.contains(room.ownerUid)) {
                    JsonObject o = new JsonObject();
                    o.add("room", room(r, room));
                    items.add(o);
                }
            }
            return ApiServer.page(items, r, "items");
        });
        s.on("api/room/status.htm", r -> {
            Store.User me = r.user();
            Store.Room room = r.store.rooms.get(me.roomId);
            if (room == null) {
                room = r.store.openRoom(me, me.nickname, "");
            }
            room.live = Boolean.parseBoolean(r.get("online"));
            return null;
        });
    }

    static List<Store.Room> liveRooms(Store store) {
        List<Store.Room> rooms = new ArrayList<>();
        for (Store.Room room : store.rooms.values()) {
            if (room.live) {
                rooms.add(room);
            }
        }
        rooms.sort((a, b) -> b.online - a.online);
        return rooms;
    }

    /** A room as a list item. */
    static JsonObject room(Req r, Store.Room room) {
        Store.User owner = r.store.users.get(room.ownerUid);
        JsonObject o = AccountApi.user(r, owner);
        o.addProperty("type", "room");
        o.addProperty("targetKey", String.valueOf(room.roomId));
        o.addProperty("roomId", String.valueOf(room.roomId));
        o.addProperty("name", room.title);
        o.addProperty("cover", room.cover);
        o.addProperty("gameName", room.game);
        o.addProperty("online", room.online);
        o.addProperty("live", room.live);
        return o;
    }
}
