/*
 * Stand-in for the app's API server: the QQ groups of its users (myhttp.api.TencentApi). Each
 * user with a room has one fans' QQ group, made from the Store: its id is the room's, its name
 * the owner's, its members the owner and the owner's followers; it keeps out whom its owner
 * blacklisted (the IM server's blacklist, as PlayApi's). Only its join permission is kept here.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import server.ApiServer.ApiError;
import server.ApiServer.Req;

class QQGroupApi {

    /* Join permissions by group id (QQGroupInfo: 0 anyone, -1 checked, -2 loyal fans only). */
    private static final Map<Store, Map<Long, Integer>> PERMISSIONS = new WeakHashMap<>();

    static void register(ApiServer s) {
        s.on("api/tencent/group/list.htm", r -> {
            // the groups of uid, or of the asker
            Store.User u = r.get("uid").isEmpty() ? r.user() : r.store.users.get(Long.parseLong(r.get("uid")));
            JsonArray items = new JsonArray();
            if (u != null && r.store.rooms.containsKey(u.roomId)) {
                items.add(group(r, u));
            }
            return items;
        });
        s.on("api/tencent/group/permission/update.htm", r -> {
            Store.User me = owner(r);
            int permission = Integer.parseInt(r.need("permission"));
            if (permission != 0 && permission != -1 && permission != -2) {
                throw new ApiError(ApiServer.BAD_REQUEST, "无效的入群权限");
            }
            permissions(r.store).put(me.roomId, permission);
            return group(r, me);
        });
        s.on("api/tencent/group/black/list.htm", r -> {
            JsonArray items = new JsonArray();
            for (long uid : blacklist(s, owner(r))) {
                items.add(member(r.store.users.get(uid)));
            }
            return items;
        });
        s.on("api/tencent/group/black/remove.htm", r -> {
            blacklist(s, owner(r)).remove(Long.parseLong(r.need("uid")));
            return null;
        });
    }

    /** The asker, when the group groupId is his; else the request fails. */
    private static Store.User owner(Req r) {
        Store.User me = r.user();
        if (!r.need("groupId").equals(String.valueOf(me.roomId))) {
            throw new ApiError(ApiServer.NOT_FOUND, "不是你的QQ群");
        }
        return me;
    }

    private static Set<Long> blacklist(ApiServer s, Store.User owner) {
        return s.store.blacklists.computeIfAbsent(owner.uid, k -> new LinkedHashSet<>());
    }

    private static synchronized Map<Long, Integer> permissions(Store store) {
        return PERMISSIONS.computeIfAbsent(store, k -> new java.util.HashMap<>());
    }

    private static JsonObject group(Req r, Store.User owner) {
        JsonObject o = new JsonObject();
        o.addProperty("groupId", owner.roomId);
        o.addProperty("groupName", owner.nickname + "的粉丝群");
        o.addProperty("groupMemo", r.store.rooms.get(owner.roomId).title);
        o.addProperty("groupIcon", owner.avatar);
        o.addProperty("groupMaxCapacity", 500);
        o.addProperty("memberCount", 1 + AccountApi.fans(r.store, owner));
        o.addProperty("evokeUrl", ApiServer.base(r) + "m/qq-group/" + owner.roomId + ".htm");
        o.addProperty("permission", permissions(r.store).getOrDefault(owner.roomId, 0));
        o.add("owner", member(owner));
        return o;
    }

    private static JsonObject member(Store.User u) {
        JsonObject o = new JsonObject();
        o.addProperty("uid", String.valueOf(u.uid));
        o.addProperty("nickName", u.nickname);
        o.addProperty("headIcon", u.avatar);
        o.addProperty("gender", u.gender);
        o.addProperty("desc", u.signature);
        return o;
    }
}
