/*
 * Stand-in for the app's API server: the room gift list, sending a room gift for coins, sending a
 * gift from the pocket, the pocket itself, and a post's gift givers, kept in the Store. Coins only move from the sender
 * to the room owner; a pocket gift costs nothing and pays nobody.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.ApiServer.ApiError;
import server.ApiServer.Req;

class GiftApi {

    /** The codes the gift panel tells apart: not enough coins (it offers a recharge), no such pocket gift. */
    static final int RECHARGE = 1027, NO_POCKET_GIFT = 1026;

    static void register(ApiServer s) {
        String[][] kinds = {{"Flower", "1"}, {"Cake", "10"}, {"Rocket", "100"}};
        for (String[] k : kinds) {
            Store.Gift g = new Store.Gift();
            g.id = s.store.newId();
            g.name = k[0];
            g.price = Long.parseLong(k[1]);
            s.store.giftKinds.put(g.id, g);
        }
        // The seed users start with three flowers in their pockets.
        long flower = s.store.giftKinds.keySet().iterator().next();
        for (Store.User u : s.store.users.values()) {
            u.pocket.put(flower, 3);
        }
        s.on("api/gift/sendItem.htm", r -> {
            Store.User me = r.user();
            Store.Room room = ContentApi.room(r, r.need("roomId"));
            Store.Gift g = kind(r, r.need("giftId"));
            if (me.coins < g.price) {
                throw new ApiError(RECHARGE, "余额不足");
            }
            me.coins -= g.price;
            room.gifts.merge(me.uid, g.price, Long::sum);
            r.store.users.get(room.ownerUid).coins += g.price;
            sent(r, room, g, g.price);
            return balance(me, r.store);
        });
        s.on("api/gift/sendPocket.htm", r -> {
            Store.User me = r.user();
            Store.Room room = ContentApi.room(r, r.need("roomId"));
            long id = kind(r, r.need("itemId")).id;
            Integer left = me.pocket.get(id);
            if (!"1".equals(r.get("type")) || left == null || left <= 0) {
                throw new ApiError(NO_POCKET_GIFT, "背包里没有这个礼物");
            }
            if (left == 1) {
                me.pocket.remove(id);
            } else {
                me.pocket.put(id, left - 1);
            }
            sent(r, room, r.store.giftKinds.get(id), 0);
            return balance(me, r.store);
        });
        s.on("api/timeline/reward.htm", r -> {
            // A post's gift billboard (its givers, most coins first), its givers again as notices
            // (the latest first), and its likers.
            Store.Post p = SocialApi.post(r, r.need("id"));
            JsonObject data = new JsonObject();
            List<JsonObject> givers = givers(r, p);
            JsonArray billboard = new JsonArray(), notices = new JsonArray();
            givers.forEach(billboard::add);
            givers.sort((a, b) -> Long.compare(b.get("sendDate").getAsLong(), a.get("sendDate").getAsLong()));
            givers.forEach(notices::add);
            data.add("rewardBillboard", billboard);
            data.add("rewardUserList", notices);
            JsonObject up = new JsonObject();
            up.addProperty("upCount", p.likers.size());
            JsonArray likers = new JsonArray();
            for (long uid : p.likers) {
                likers.add(AccountApi.user(r, r.store.users.get(uid)));
            }
            up.add("upUserList", likers);
            data.add("upInfo", up);
            return data;
        });
    }

    /** A post's gift givers, most coins first: the user, coins (rewardPoint), gifts (rewardCount) and the last one's time (sendDate) each. */
    static List<JsonObject> givers(Req r, Store.Post p) {
        Map<Long, long[]> senders = new LinkedHashMap<>();
        for (long[] t : p.tips) {
            long[] sum = senders.computeIfAbsent(t[0], k -> new long[3]);
            sum[0] += t[1];
            sum[1]++;
            sum[2] = t[2];
        }
        List<JsonObject> items = new ArrayList<>();
        senders.entrySet().stream().sorted((a, b) -> Long.compare(b.getValue()[0], a.getValue()[0])).forEach(e -> {
            JsonObject o = new JsonObject();
            o.add("user", AccountApi.user(r, r.store.users.get(e.getKey())));
            o.addProperty("rewardPoint", e.getValue()[0]);
            o.addProperty("rewardCount", e.getValue()[1]);
            o.addProperty("sendDate", e.getValue()[2]);
            items.add(o);
        });
        return items;
    }

    /** The gift, as a gift line (type 2) in the room's chat: the room's viewers and its anchor see it. */
    private static void sent(Req r, Store.Room room, Store.Gift g, long points) {
        JsonObject meta = new JsonObject();
        meta.addProperty("giftId", String.valueOf(g.id));
        meta.addProperty("giftName", g.name);
        meta.addProperty("count", 1);
        meta.addProperty("giftPoint", points);
        RecordLiveApi.say(r, room, 2, "sent " + g.name, meta);
    }

    private static Store.Gift kind(Req r, String id) {
        Store.Gift g = null;
        try {
            g = r.store.giftKinds.get(Long.parseLong(id));
        } catch (NumberFormatException ignored) {
        }
        if (g == null) {
            throw new ApiError(ApiServer.NOT_FOUND, "礼物不存在");
        }
        return g;
    }

    /** The room's gift list: every gift kind with its price. */
    static JsonArray kinds(Store store) {
        JsonArray a = new JsonArray();
        for (Store.Gift g : store.giftKinds.values()) {
            a.add(gift(g));
        }
        return a;
    }

    /** The user's coins and pocket ({"items": [...]}, each pocket gift with its count). */
    static JsonObject balance(Store.User u, Store store) {
        JsonObject data = new JsonObject();
        data.addProperty("coins", u.coins);
        JsonArray items = new JsonArray();
        for (Map.Entry<Long, Integer> e : u.pocket.entrySet()) {
            JsonObject o = gift(store.giftKinds.get(e.getKey()));
            o.addProperty("giftId", String.valueOf(e.getKey()));
            o.addProperty("type", "1");
            o.addProperty("count", e.getValue());
            items.add(o);
        }
        JsonObject pocket = new JsonObject();
        pocket.add("items", items);
        data.add("pocket", pocket);
        return data;
    }

    private static JsonObject gift(Store.Gift g) {
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(g.id));
        o.addProperty("name", g.name);
        o.addProperty("icon", "");
        o.addProperty("point", g.price);
        return o;
    }
}
