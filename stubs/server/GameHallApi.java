/*
 * Stand-in for the game hall's part of the API server (com.jalvebex.game HttpMgr, xapi/...): a
 * share of a game makes a share code and link; a chushougame link's share code leads back to the
 * game's page. The games are those the Store's rooms play. A game's authorization gives the
 * logged-in user an open id and access token for that game, which the game's later calls carry:
 * its rooms' members (join, quit, kick), the user's follows and relationships (the app's own),
 * coins spent on props and entry fees (the app's balance), invites kept for their invitees, and
 * its about page. The invite list holds the users one follows (type 1) or the fans (type 2); the
 * games' feedback reports are kept.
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

    /** Refused: the paid arena's entry fee is not paid. */
    static final int NOT_PAID = 1121;
    /** A paid arena's entry fee in coins: the stand-in's own price (the game names none). */
    static final long ENTRY_FEE = 10;

    /** A game's authorization: its user and game. */
    private static class Grant {
        final Store.User user;
        final String game;

        Grant(Store.User user, String game) {
            this.user = user;
            this.game = game;
        }
    }

    static void register(ApiServer s) {
        Map<String, String> shares = new HashMap<>(); // share code -> "gameId mode"
        Map<String, Grant> grants = new HashMap<>(); // the access tokens authorize.htm handed out
        Map<String, Map<Long, String>> teams = new HashMap<>(); // "gameId gameRoomId" -> member uid -> role
        Map<Long, List<String[]>> invites = new HashMap<>(); // invitee uid -> {inviter uid, gameId, gameRoomId, mode} each
        java.util.Set<String> admissions = new java.util.HashSet<>(); // "uid gameId mode": entry fee paid
        s.on("xapi/game/share/action.htm", r -> {
            String gameId = r.need("gameId");
            JsonObject game = game(r, gameId);
            String code = Long.toString(r.store.newId(), 36);
            shares.put(code, gameId + " " + r.get("mode"));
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
            String accessToken = Store.md5(r.get("token") + " " + game);
            grants.put(accessToken, new Grant(me, game));
            o.addProperty("openUid", openUid(me, game));
            o.addProperty("accessToken", accessToken);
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
        s.on("xapi/game/stage/quit.htm", r -> {
            // the practice games' quit page, one for all (the app adds the game, mode and result)
            r.user();
            Map<String, String> o = new HashMap<>();
            o.put("url", ApiServer.base(r) + "m/game.htm");
            return o;
        });
        s.on("xapi/game/group/join.htm", r -> {
            Grant g = grant(grants, r);
            Map<Long, String> team = teams.computeIfAbsent(g.game + " " + r.need("gameRoomId"), k -> new java.util.LinkedHashMap<>());
            team.put(g.user.uid, r.get("role"));
            return members(r, g.game, team);
        });
        s.on("xapi/game/group/quit.htm", r -> {
            Grant g = grant(grants, r);
            Map<Long, String> team = member(teams, g, r.need("gameRoomId"), g.user);
            team.remove(g.user.uid);
            return members(r, g.game, team);
        });
        s.on("xapi/game/group/kick.htm", r -> {
            Grant g = grant(grants, r);
            Store.User target = player(r, g.game, r.need("openUid"));
            Map<Long, String> team = member(teams, g, r.need("gameRoomId"), g.user);
            member(teams, g, r.need("gameRoomId"), target).remove(target.uid);
            return members(r, g.game, team);
        });
        s.on("api/playground/game/group/quit.htm", r -> {
            // leaving the game: out of each of its rooms
            Store.User me = r.user();
            for (Map.Entry<String, Map<Long, String>> team : teams.entrySet()) {
                if (team.getKey().startsWith(r.need("gameId") + " ")) {
                    team.getValue().remove(me.uid);
                }
            }
            return null;
        });
        s.on("xapi/subscriber/get-subscriber-list.htm", r -> {
            // the users one follows, numPerPage from the breakpoint (an offset) on
            Grant g = grant(grants, r);
            List<Store.User> all = new ArrayList<>();
            for (Store.User u : r.store.users.values()) {
                if (g.user.follows.contains(u.uid)) {
                    all.add(u);
                }
            }
            int from = r.get("breakpoint").isEmpty() ? 0 : Integer.parseInt(r.get("breakpoint"));
            int to = Math.min(all.size(), from + (r.get("numPerPage").isEmpty() ? ApiServer.PAGE : Integer.parseInt(r.get("numPerPage"))));
            com.google.gson.JsonArray friends = new com.google.gson.JsonArray();
            for (Store.User u : all.subList(Math.min(from, to), to)) {
                JsonObject o = new JsonObject();
                o.addProperty("openUid", openUid(u, g.game));
                o.addProperty("nickname", u.nickname);
                o.addProperty("gender", u.gender);
                o.addProperty("avatar", u.avatar);
                friends.add(o);
            }
            JsonObject data = new JsonObject();
            data.addProperty("breakpoint", to < all.size() ? String.valueOf(to) : "");
            data.addProperty("totalCount", all.size());
            data.add("friends", friends);
            return data;
        });
        s.on("xapi/subscriber/get-relationship.htm", r -> {
            Grant g = grant(grants, r);
            com.google.gson.JsonArray users = new com.google.gson.JsonArray();
            for (String id : r.need("users").split(",")) {
                JsonObject o = new JsonObject();
                o.addProperty("openUid", id);
                o.addProperty("relationship", relationship(g.user, player(r, g.game, id)));
                users.add(o);
            }
            JsonObject data = new JsonObject();
            data.add("users", users);
            return data;
        });
        s.on("xapi/subscriber.htm", r -> {
            // a follow, as the app's own (AccountApi.follow)
            Grant g = grant(grants, r);
            Store.User target = player(r, g.game, r.need("targetUid"));
            if (target == g.user) {
                throw new ApiServer.ApiError(ApiServer.BAD_REQUEST, "不能关注该用户");
            }
            if (g.user.follows.add(target.uid)) {
                r.store.notify(target.uid, g.user.uid, "fans", "", 0);
            }
            Map<String, String> o = new HashMap<>();
            o.put("relationship", String.valueOf(relationship(g.user, target)));
            return o;
        });
        s.on("xapi/coin/consume/create.htm", r -> {
            Grant g = grant(grants, r);
            return spend(g.user, Long.parseLong(r.need("amount")));
        });
        s.on("xapi/coin/consume/admission.htm", r -> {
            Grant g = grant(grants, r);
            String paid = g.user.uid + " " + g.game + " " + r.get("mode");
            Map<String, Object> o = spend(g.user, admissions.contains(paid) ? 0 : ENTRY_FEE);
            admissions.add(paid);
            return o;
        });
        s.on("xapi/coin/consume/check-admission.htm", r -> {
            Grant g = grant(grants, r);
            if (!admissions.contains(g.user.uid + " " + g.game + " " + r.get("mode"))) {
                throw new ApiServer.ApiError(NOT_PAID, "未支付入场费");
            }
            return null;
        });
        s.on("xapi/game/insider/invite.htm", r -> {
            Grant g = grant(grants, r);
            Store.User to = r.store.target(r.need("targetUid"), null);
            if (to == null) {
                throw new ApiServer.ApiError(ApiServer.NOT_FOUND, "用户不存在");
            }
            invites.computeIfAbsent(to.uid, k -> new ArrayList<>()).add(new String[]{String.valueOf(g.user.uid), g.game, r.need("gameRoomId"), r.get("mode")});
            return null;
        });
        s.on("xapi/game/simple-info.htm", r -> {
            // the game's about page
            JsonObject game = game(r, r.need("gameId"));
            JsonObject o = new JsonObject();
            o.addProperty("title", "关于" + game.get("name").getAsString());
            o.addProperty("gameName", game.get("name").getAsString());
            o.addProperty("gameVersion", "1.0"); // the stand-in's games are all at their first version
            o.addProperty("icon", game.get("icon").getAsString());
            o.addProperty("desc", game.get("desc").getAsString());
            return o;
        });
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

    /** A game the Store's rooms play, as the share and about pages show it; else the request fails. */
    private static JsonObject game(ApiServer.Req r, String gameId) {
        int rooms = 0;
        for (Store.Room room : r.store.rooms.values()) {
            rooms += gameId.equals(room.game) ? 1 : 0;
        }
        if (rooms == 0) {
            throw new ApiServer.ApiError(ApiServer.NOT_FOUND, "游戏不存在");
        }
        JsonObject game = new JsonObject();
        game.addProperty("gameId", gameId);
        game.addProperty("name", gameId);
        game.addProperty("icon", "");
        game.addProperty("desc", rooms + " rooms playing");
        return game;
    }

    /** The user's id in a game. */
    private static String openUid(Store.User u, String game) {
        return Store.md5(u.uid + " " + game).substring(0, 16);
    }

    /** The authorization of the request's accessToken; else the request fails. */
    private static Grant grant(Map<String, Grant> grants, ApiServer.Req r) {
        Grant g = grants.get(r.need("accessToken"));
        if (g == null) {
            throw new ApiServer.ApiError(ApiServer.NOT_LOGGED_IN, "请先授权");
        }
        return g;
    }

    /** The user with this open id in the game; else the request fails. */
    private static Store.User player(ApiServer.Req r, String game, String openUid) {
        for (Store.User u : r.store.users.values()) {
            if (openUid(u, game).equals(openUid)) {
                return u;
            }
        }
        throw new ApiServer.ApiError(ApiServer.NOT_FOUND, "用户不存在");
    }

    /** The game room, which the user is in; else the request fails. */
    private static Map<Long, String> member(Map<String, Map<Long, String>> teams, Grant g, String gameRoomId, Store.User u) {
        Map<Long, String> team = teams.get(g.game + " " + gameRoomId);
        if (team == null || !team.containsKey(u.uid)) {
            throw new ApiServer.ApiError(ApiServer.NOT_FOUND, "不在该房间");
        }
        return team;
    }

    /** A game room's members: open id and role each. */
    private static Map<String, Object> members(ApiServer.Req r, String game, Map<Long, String> team) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map.Entry<Long, String> m : team.entrySet()) {
            Map<String, String> o = new HashMap<>();
            o.put("openUid", openUid(r.store.users.get(m.getKey()), game));
            o.put("role", m.getValue());
            list.add(o);
        }
        Map<String, Object> data = new HashMap<>();
        data.put("members", list);
        return data;
    }

    /** 1: one follows the other; 2: the other follows one; 3: both; 0: neither. */
    private static int relationship(Store.User me, Store.User other) {
        return (me.follows.contains(other.uid) ? 1 : 0) | (other.follows.contains(me.uid) ? 2 : 0);
    }

    /** Coins spent in a game, from the user's balance; refused when it is short. */
    private static Map<String, Object> spend(Store.User u, long amount) {
        if (amount < 0 || u.coins < amount) {
            throw new ApiServer.ApiError(ApiServer.NO_COINS, "余额不足");
        }
        u.coins -= amount;
        Map<String, Object> o = new HashMap<>();
        o.put("timestamp", System.currentTimeMillis());
        o.put("balance", String.valueOf(u.coins));
        return o;
    }
}
