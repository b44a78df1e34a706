/*
 * Stand-in for the game hall's part of the API server (com.jalvebex.game HttpMgr, xapi/...): a
 * share of a game makes a share code and link; a chushougame link's share code leads back to the
 * game's page. The games are those the Store's rooms play. A game's authorization gives the
 * logged-in user an open id and access token for that game; the invite list holds the users one
 * follows (type 1) or the fans (type 2); the games' feedback reports are kept.
 */
package server;

import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class GameHallApi {

    static void register(ApiServer s) {
        Map<String, String> shares = new HashMap<>(); // share code -> "gameId mode"
        s.on("xapi/game/share/action.htm", r -> {
            String gameId = r.need("gameId");
            int rooms = 0;
            for (Store.Room room : r.store.rooms.values()) {
                rooms += gameId.equals(room.game) ? 1 : 0;
            }
            if (rooms == 0) {
                throw new ApiServer.ApiError(ApiServer.NOT_FOUND, "游戏不存在");
            }
            String code = Long.toString(r.store.newId(), 36);
            shares.put(code, gameId + " " + r.get("mode"));
            JsonObject game = new JsonObject();
            game.addProperty("gameId", gameId);
            game.addProperty("name", gameId);
            game.addProperty("icon", "");
            game.addProperty("desc", rooms + " rooms playing");
            JsonObject o = new JsonObject();
            o.addProperty("shareUrl", ApiServer.base(r) + "m/game.htm?csghShareCode=" + code);
            o.add("game", game);
            return o;
        });
        s.on("xapi/game/authorize.htm", r -> {
            Store.User me = r.user();
            String game = r.need("gameId");
            JsonObject user = new JsonObject(), o = new JsonObject();
            user.addProperty("nickname", me.nickname);
            user.addProperty("gender", me.gender);
            user.addProperty("avatar", me.avatar);
            o.addProperty("openUid", Store.md5(me.uid + " " + game).substring(0, 16));
            o.addProperty("accessToken", Store.md5(r.get("token") + " " + game));
            o.addProperty("balance", String.valueOf(me.coins));
            o.addProperty("currencyName", "coins");
            o.add("userInfo", user);
            return o;
        });
        s.on("xapi/relation/get-list.htm", r -> {
            Store.User me = r.user();
            com.google.gson.JsonArray items = new com.google.gson.JsonArray(); // the whole list: the invite dialog asks once, with no cursor
            for (Store.User u : r.store.users.values()) {
                if ("2".equals(r.get("type")) ? u.follows.contains(me.uid) : me.follows.contains(u.uid)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("uid", String.valueOf(u.uid));
                    o.addProperty("nickname", u.nickname);
                    o.addProperty("avatar", u.avatar);
                    o.addProperty("gender", u.gender);
                    o.addProperty("signature", u.signature);
                    o.addProperty("online", r.store.sessions.containsValue(u.uid)); // logged in
                    items.add(o);
                }
            }
            JsonObject data = new JsonObject();
            data.add("items", items);
            data.addProperty("count", items.size());
            com.google.gson.JsonArray tabs = new com.google.gson.JsonArray();
            for (String name : new String[]{"Following", "Fans"}) {
                JsonObject tab = new JsonObject();
                tab.addProperty("name", name);
                tabs.add(tab);
            }
            data.add("tabs", tabs);
            return data;
        });
        List<Map<String, String>> feedback = new ArrayList<>(); // the games' reports, as sent
        ApiServer.Endpoint report = r -> {
            feedback.add(new HashMap<>(r.params));
            return null;
        };
        s.on("xapi/game/feedback.htm", report);
        s.on("xapi/game/share/feedback.htm", report);
        s.on("xapi/game/share/get-redirect-url.htm", r -> {
            String share = shares.get(r.need("shareCode"));
            if (share == null) {
                throw new ApiServer.ApiError(ApiServer.NOT_FOUND, "分享不存在");
            }
            String[] game = share.split(" (?=[^ ]*$)");
            Map<String, String> o = new HashMap<>();
            o.put("redirectUrl", ApiServer.base(r) + "m/game.htm?gameId=" + URLEncoder.encode(game[0], StandardCharsets.UTF_8) + "&mode=" + game[1]);
            return o;
        });
    }
}
