/*
 * Stand-in for the app's API server: the calls of the second IM UI (tv.miroro.im.core ImApi, athena's HttpClient) —
 * SMS codes and binding a phone, the countries a code can go to, accepting mic-room invites
 * (RecordLiveApi's refuse-all takes refused ones from the caller's queue), and the games one user
 * can invite another to, with the invite and its acceptance. All from the Store; the SMS gateway
 * is not rebuilt (the code is printed where the server runs).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import server.ApiServer.ApiError;
import server.ApiServer.Req;

class AthenaApi {

    /** The countries the SMS gateway serves: area code, name. */
    private static final String[][] COUNTRIES = {{"86", "China"}, {"852", "Hong Kong"}, {"853", "Macao"}, {"886", "Taiwan"}, {"1", "United States"}};

    /** A game invite: who sent it, to whom, which game. */
    private static class GameInvite {
        long from, to;
        String game;
    }

    static void register(ApiServer s) {
        Map<Long, GameInvite> invites = new HashMap<>();
        s.on("api/sms/country/list.htm", r -> {
            JsonArray a = new JsonArray();
            for (String[] c : COUNTRIES) {
                JsonObject o = new JsonObject();
                o.addProperty("areaCode", c[0]);
                o.addProperty("country", c[1]);
                a.add(o);
            }
            return a;
        });
        s.on("api/sms/send.htm", r -> {
            r.user();
            String phone = r.need("phoneNum");
            System.out.println("verify code for " + phone + ": " + r.store.newVerifyCode(phone));
            return null;
        });
        s.on("api/phone/verify.htm", r -> {
            Store.User me = r.user();
            String phone = r.need("phoneNum");
            if (!r.need("phoneVerifyCode").equals(r.store.verifyCodes.get(phone))) {
                throw new ApiError(ApiServer.WRONG_CODE, "验证码错误");
            }
            me.phone = phone;
            JsonObject bound = new JsonObject(); // the bound phone, and whether the account has a password (1) or not (0)
            bound.addProperty("phoneNum", phone);
            bound.addProperty("setPasswordType", me.password == null || me.password.isEmpty() ? "0" : "1");
            return bound;
        });
        s.on("api/mic/room/invite/accept.htm", r -> {
            r.user();
            long owner = Long.parseLong(r.need("targetKey"));
            for (RecordLiveApi.MicRoom room : RecordLiveApi.micRooms(r.store).values()) {
                if (room.adminUid == owner) {
                    JsonObject o = new JsonObject();
                    o.addProperty("micRoomId", String.valueOf(room.roomId));
                    o.addProperty("mc", r.get("mc"));
                    o.addProperty("targetKey", String.valueOf(owner));
                    return o;
                }
            }
            throw new ApiError(ApiServer.NOT_FOUND, "麦房已关闭");
        });
        s.on("api/playground/game/list.htm", r -> {
            JsonObject info = new JsonObject();
            info.add("leftUser", AccountApi.user(r, r.user()));
            info.add("rightUser", AccountApi.user(r, peer(r, "toUid")));
            JsonArray games = new JsonArray();
            for (com.google.gson.JsonElement g : ContentApi.games(r)) {
                String name = g.getAsJsonObject().get("name").getAsString();
                JsonObject game = new JsonObject();
                game.addProperty("gameId", name);
                game.addProperty("mode", "1");
                game.addProperty("modeName", name);
                games.add(game);
            }
            JsonObject category = new JsonObject();
            category.addProperty("name", "games");
            category.add("list", games);
            JsonArray items = new JsonArray();
            items.add(category);
            info.add("items", items);
            return info;
        });
        s.on("api/playground/game/invite.htm", r -> {
            // The invitee gets a share whose nav item (type 303, a waiting game invite) carries
            // the invite's key.
            Store.User me = r.user();
            Store.User to = peer(r, "toUid");
            GameInvite invite = new GameInvite();
            invite.from = me.uid;
            invite.to = to.uid;
            invite.game = r.need("gameId");
            long key = r.store.newId();
            synchronized (invites) {
                invites.put(key, invite);
            }
            JsonObject item = new JsonObject();
            item.addProperty("type", 303);
            item.addProperty("targetKey", String.valueOf(key));
            item.addProperty("name", invite.game);
            item.addProperty("gameName", invite.game);
            JsonObject m = new JsonObject();
            m.addProperty("type", "ImUserShareChatMessage");
            m.addProperty("id", r.store.newId());
            m.addProperty("createdTime", System.currentTimeMillis());
            m.addProperty("new", true);
            m.addProperty("targetType", 1);
            m.addProperty("toUid", to.uid);
            m.add("user", AccountApi.user(r, me));
            m.add("navItem", item);
            s.im.deliver(to.uid, m);
            return null;
        });
        s.on("api/playground/game/invite/agree.htm", r -> {
            Store.User me = r.user();
            GameInvite invite;
            synchronized (invites) {
                invite = invites.get(Long.parseLong(r.need("targetKey")));
            }
            if (invite == null || invite.to != me.uid) {
                throw new ApiError(ApiServer.NOT_FOUND, "邀请不存在");
            }
            return "http://" + r.host + "/m/game/play.htm?game=" + invite.game + "&with=" + invite.from;
        });
    }

    private static Store.User peer(Req r, String key) {
        Store.User u = r.store.users.get(Long.parseLong(r.need(key)));
        if (u == null) {
            throw new ApiError(ApiServer.NOT_FOUND, "用户不存在");
        }
        return u;
    }
}
