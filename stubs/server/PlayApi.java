/*
 * Stand-in for the app's API server: the calls of the play module (tv.miroro.play.utils.PlayApi):
 * its blacklist, which is the IM server's (a blacklisted user's chat is refused there too), one
 * page of it at a time; whether the user follows another; agreeing to an order. All from the
 * Store; orders come only from the play order flow, which this server does not hold, so an
 * order to agree to is never found (5201, as the message row expects for an order gone).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import server.ApiServer.ApiError;

class PlayApi {

    static final int ORDER_GONE = 5201;

    static void register(ApiServer s) {
        s.on("api/play/blacklist/list.htm", r -> {
            List<Long> all = new ArrayList<>(blacklist(s, r.user().uid));
            int from = r.get("breakpoint").isEmpty() ? 0 : Integer.parseInt(r.get("breakpoint"));
            int to = Math.min(all.size(), from + ApiServer.PAGE);
            JsonArray items = new JsonArray();
            for (Long uid : all.subList(Math.min(from, to), to)) {
                items.add(AccountApi.user(r, r.store.users.get(uid)));
            }
            JsonObject page = new JsonObject();
            page.add("items", items);
            page.addProperty("breakpoint", to < all.size() ? String.valueOf(to) : "");
            page.addProperty("count", all.size());
            return page;
        });
        s.on("api/play/blacklist/add.htm", r -> {
            Store.User other = r.store.users.get(Long.parseLong(r.need("uid")));
            if (other == null) {
                throw new ApiError(ApiServer.NOT_FOUND, "用户不存在");
            }
            blacklist(s, r.user().uid).add(other.uid);
            return null;
        });
        s.on("api/play/blacklist/remove.htm", r -> {
            blacklist(s, r.user().uid).remove(Long.parseLong(r.need("uid")));
            return null;
        });
        s.on("api/play/subscribe/check.htm", r -> r.user().follows.contains(Long.parseLong(r.need("uid"))));
        s.on("api/play/order/agree.htm", r -> {
            r.user();
            throw new ApiError(ORDER_GONE, "订单已失效");
        });
    }

    private static Set<Long> blacklist(ApiServer s, long uid) {
        return s.store.blacklists.computeIfAbsent(uid, k -> new java.util.LinkedHashSet<>());
    }
}
