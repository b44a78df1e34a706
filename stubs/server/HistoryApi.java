/*
 * Stand-in for the API server's watch history: a logged-in user's play-URL request for a room
 * (the player's) records the room; list items of type 6 are that user's rooms, last watched first.
 */
package server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

class HistoryApi {

    static void register(ApiServer s) {
        Map<Long, LinkedHashSet<Long>> watched = new HashMap<>(); // uid -> room ids, oldest first
        ApiServer.Endpoint play = s.endpoints.get("api/room/playUrl.htm"), items = s.endpoints.get("api/list/items.htm");
        s.on("api/room/playUrl.htm", r -> {
            Object answer = play.handle(r);
            Store.User me = r.userOrNull();
            if (me != null && !r.get("roomId").isEmpty()) { // a video (videoId) is no room watched
                LinkedHashSet<Long> rooms = watched.computeIfAbsent(me.uid, k -> new LinkedHashSet<>());
                Long id = Long.valueOf(r.need("roomId"));
                rooms.remove(id);
                rooms.add(id);
            }
            return answer;
        });
        s.on("api/list/items.htm", r -> {
            if (!"6".equals(r.get("targetKey"))) {
                return items.handle(r);
            }
            List<JsonObject> list = new ArrayList<>();
            for (Long id : watched.getOrDefault(r.user().uid, new LinkedHashSet<>())) {
                list.add(0, ContentApi.room(r, r.store.rooms.get(id)));
            }
            return ApiServer.pageToEnd(list, r, "items");
        });
    }
}
