/*
 * Stand-in for the game hall's part of the API server (com.jalvebex.game HttpMgr, xapi/...): a
 * share of a game makes a share code and link; a chushougame link's share code leads back to the
 * game's page. The games are those the Store's rooms play.
 */
package server;

import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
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
                throw new ApiServer.ApiError(ApiServer.NOT_FOUND, "no such game");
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
        s.on("xapi/game/share/get-redirect-url.htm", r -> {
            String share = shares.get(r.need("shareCode"));
            if (share == null) {
                throw new ApiServer.ApiError(ApiServer.NOT_FOUND, "no such share");
            }
            String[] game = share.split(" (?=[^ ]*$)");
            Map<String, String> o = new HashMap<>();
            o.put("redirectUrl", ApiServer.base(r) + "m/game.htm?gameId=" + URLEncoder.encode(game[0], StandardCharsets.UTF_8) + "&mode=" + game[1]);
            return o;
        });
    }
}
