/*
 * Stand-in for the app's API server: accounts (login with a password check, SNS login,
 * verify codes, register, logout), profiles, balances, avatars and follows.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import server.ApiServer.ApiError;
import server.ApiServer.Req;

class AccountApi {

    static void register(ApiServer s) {
        s.on("api/user/login.htm", r -> {
            Store.User u = r.store.accounts.get(r.need("account"));
            if (u == null) {
                throw new ApiError(ApiServer.NO_ACCOUNT, "该手机号还没有注册");
            }
            // The client sends CryptoUtils.encrypt(password): the stored form.
            if (!u.password.equals(r.need("password"))) {
                throw new ApiError(ApiServer.WRONG_PASSWORD, "密码错误");
            }
            return login(r, u);
        });
        s.on("api/user/loginBySns.htm", r -> {
            String account = "sns" + r.need("type") + ":" + r.need("uid");
            Store.User u = r.store.accounts.get(account);
            if (u == null) {
                u = r.store.addUser(account, "", "user" + r.store.newId(), "male");
            }
            return login(r, u);
        });
        s.on("api/user/logout.htm", r -> {
            s.im.logout(r.user().uid);
            r.store.sessions.remove(r.get("token"));
            return null;
        });
        s.on("api/user/sendVerifyCode.htm", r -> {
            String phone = r.need("phone");
            boolean exists = r.store.accounts.containsKey(phone);
            // bizType 1 signs up and 5 binds a phone to a social account: both need a new number;
            // the others act on an existing account.
            if (("1".equals(r.get("bizType")) || "5".equals(r.get("bizType"))) == exists) {
                throw new ApiError(exists ? ApiServer.ACCOUNT_EXISTS : ApiServer.NO_ACCOUNT,
                        exists ? "该手机号已注册" : "该手机号还没有注册");
            }
            // The SMS gateway is not rebuilt: the code is printed where the server runs.
            System.out.println("verify code for " + phone + ": " + r.store.newVerifyCode(phone));
            return null;
        });
        s.on("api/user/checkVerifyCode.htm", r -> {
            checkCode(r);
            return null;
        });
        s.on("api/user/register.htm", r -> {
            // Logged in by a social account (SnsVertifyActivity), the phone is bound to that account;
            // one that skipped the phone sends no account and no code, and only completes its profile.
            Store.User u = r.userOrNull();
            boolean social = u != null && u.account.startsWith("sns");
            if (!social || !r.get("account").isEmpty()) {
                String account = r.need("account");
                if (r.store.accounts.containsKey(account)) {
                    throw new ApiError(ApiServer.ACCOUNT_EXISTS, "该手机号已注册");
                }
                checkCode(r);
                if (social) {
                    r.store.accounts.put(account, u);
                    u.phone = account;
                    // A social sign-up sends the empty password encrypted: the account has none until one is set.
                    u.password = Store.md5("").equals(r.get("password")) ? "" : r.get("password");
                } else {
                    u = r.store.addUser(account, r.need("password"), r.need("nickname"), r.get("gender"));
                }
            }
            if (social) {
                u.nickname = r.need("nickname");
                u.gender = r.get("gender");
            }
            if (!r.get("avatar").isEmpty()) {
                u.avatar = QiniuUpload.url(r, r.get("avatar")); // the uploaded key, as done.htm serves it
            }
            return login(r, u);
        });
        s.on("api/user/profile.htm", r -> {
            Store.User u = r.store.target(r.get("uid"), r.get("roomId"));
            if (u == null) {
                throw new ApiError(ApiServer.NOT_FOUND, "用户不存在");
            }
            JsonObject data = new JsonObject();
            // Room roles with a roomId: "2" its owner, "1" its admin, "0" anyone else; the card's
            // user (managerLevel) and the asking user (roleType).
            Store.Room room = null;
            try {
                room = r.store.rooms.get(Long.parseLong(r.get("roomId")));
            } catch (NumberFormatException ignored) {
            }
            data.addProperty("managerLevel", roomRole(room, u));
            data.addProperty("roleType", roomRole(room, r.userOrNull()));
            data.add("userCardInfo", card(r, u));
            return data;
        });
        s.on("api/user/balance.htm", r -> GiftApi.balance(r.user(), r.store));
        s.on("api/user/addAvatar.htm", r -> {
            Store.User u = r.user();
            u.avatars.add(new String[]{String.valueOf(r.store.newId()), QiniuUpload.url(r, r.need("url"))}); // an uploaded key is served here
            return avatars(u);
        });
        s.on("api/user/replaceAvatar.htm", r -> {
            Store.User u = r.user();
            avatar(u, r.need("id"))[1] = QiniuUpload.url(r, r.need("url"));
            return avatars(u);
        });
        s.on("api/user/deleteAvatar.htm", r -> {
            Store.User u = r.user();
            u.avatars.remove(avatar(u, r.need("id")));
            return avatars(u);
        });
        s.on("api/user/modify.htm", r -> {
            Store.User u = r.user();
            if (r.params.containsKey("signature")) {
                u.signature = r.get("signature");
            }
            if (r.params.containsKey("gender")) {
                u.gender = r.get("gender");
            }
            return card(r, u);
        });
        s.on("api/user/nicknameCost.htm", r -> {
            JsonObject data = new JsonObject();
            data.addProperty("nicknameCost", nicknameCost(r.user()));
            data.addProperty("coins", r.user().coins);
            return data;
        });
        s.on("api/user/modifyNickname.htm", r -> {
            // The first rename is free; each later one costs more coins.
            Store.User u = r.user();
            long cost = nicknameCost(u);
            if (u.coins < cost) {
                throw new ApiError(ApiServer.NO_COINS, "余额不足");
            }
            u.coins -= cost;
            u.renames++;
            u.nickname = r.need("nickname");
            return card(r, u);
        });
        s.on("api/user/modifyPassword.htm", r -> {
            Store.User u = r.user();
            if (!u.password.equals(r.need("oldPassword"))) {
                throw new ApiError(ApiServer.WRONG_PASSWORD, "密码错误");
            }
            u.password = r.need("newPassword");
            return null;
        });
        s.on("api/user/allTags.htm", r -> {
            // Every tag any user or group carries, and whether it is the caller's.
            java.util.Set<String> all = new java.util.TreeSet<>();
            for (Store.User x : r.store.users.values()) {
                all.addAll(split(x.tags));
            }
            for (Store.Room room : r.store.rooms.values()) {
                all.add(room.game);
            }
            java.util.List<String> mine = split(r.user().tags);
            JsonArray arr = new JsonArray();
            for (String t : all) {
                JsonObject o = new JsonObject();
                o.addProperty("tagName", t);
                o.addProperty("selected", mine.contains(t));
                arr.add(o);
            }
            return arr;
        });
        s.on("api/user/updateTags.htm", r -> {
            r.user().tags = r.get("tags");
            JsonArray arr = new JsonArray();
            for (String t : split(r.user().tags)) {
                JsonObject o = new JsonObject();
                o.addProperty("tagName", t);
                arr.add(o);
            }
            return arr;
        });
        s.on("api/user/keywords.htm", r -> {
            JsonArray arr = new JsonArray();
            for (Store.Room room : ContentApi.liveRooms(r.store)) {
                if (!arr.contains(new com.google.gson.JsonPrimitive(room.game))) {
                    arr.add(room.game);
                }
            }
            JsonObject data = new JsonObject();
            data.add("keywords", arr);
            return data;
        });
        s.on("api/user/recommend.htm", r -> {
            // Owners of rooms whose game is one of the keywords, not yet followed.
            Store.User me = r.userOrNull();
            java.util.List<String> keywords = split(r.get("keywords"));
            JsonArray arr = new JsonArray();
            for (Store.Room room : r.store.rooms.values()) {
                if ((keywords.isEmpty() || keywords.contains(room.game)) && (me == null
                        || me.uid != room.ownerUid && !me.follows.contains(room.ownerUid))) {
                    arr.add(ContentApi.room(r, room));
                }
            }
            return arr;
        });
        s.on("api/subscribe/add.htm", r -> follow(r, true));
        s.on("api/subscribe/cancel.htm", r -> follow(r, false));
        s.on("api/subscribe/toggle.htm", r -> {
            Store.User target = r.store.target(r.get("uid"), r.get("roomId"));
            return follow(r, target == null || !r.user().follows.contains(target.uid));
        });
        s.on("api/subscribe/batch.htm", r -> {
            Store.User me = r.user();
            for (String roomId : split(r.need("roomIds"))) { // the recommended anchors' rooms (View_FavoriteSet)
                Store.User target = r.store.target(null, roomId);
                if (target != null && target != me && me.follows.add(target.uid)) {
                    r.store.notify(target.uid, me.uid, "fans", "", 0);
                }
            }
            return card(r, me);
        });
        s.on("api/subscribe/list.htm", r -> {
            // A user's followees, or its fans when targetKey is "fans"; push flags for one's own.
            Store.User u = r.get("uid").isEmpty() ? r.user() : r.store.target(r.get("uid"), null);
            if (u == null) {
                throw new ApiError(ApiServer.NOT_FOUND, "用户不存在");
            }
            java.util.List<JsonObject> items = new java.util.ArrayList<>();
            for (Store.User x : r.store.users.values()) {
                if ("fans".equals(r.get("targetKey")) ? x.follows.contains(u.uid) : u.follows.contains(x.uid)) {
                    JsonObject o = card(r, x);
                    o.addProperty("push", !u.pushOff.contains(x.uid));
                    items.add(o);
                }
            }
            JsonObject data = ApiServer.pageToEnd(items, r, "items");
            data.addProperty("count", items.size()); // the header's total
            return data;
        });
        s.on("api/subscribe/push.htm", r -> {
            // states: a JSON array of {roomId, push} (PushManager), or an object of room id to flag
            // (Activity_Common); a false flag turns that anchor's pushes off.
            Store.User me = r.user();
            com.google.gson.JsonElement states = new com.google.gson.JsonParser().parse(r.need("states"));
            java.util.Map<String, Boolean> flags = new java.util.LinkedHashMap<>();
            if (states.isJsonArray()) {
                for (com.google.gson.JsonElement e : states.getAsJsonArray()) {
                    flags.put(e.getAsJsonObject().get("roomId").getAsString(), e.getAsJsonObject().get("push").getAsBoolean());
                }
            } else {
                for (java.util.Map.Entry<String, com.google.gson.JsonElement> e : states.getAsJsonObject().entrySet()) {
                    flags.put(e.getKey(), e.getValue().getAsBoolean());
                }
            }
            for (java.util.Map.Entry<String, Boolean> f : flags.entrySet()) {
                Store.User anchor = r.store.target(null, f.getKey());
                if (anchor != null) {
                    me.pushOff.remove(anchor.uid);
                    if (!f.getValue()) {
                        me.pushOff.add(anchor.uid);
                    }
                }
            }
            return null;
        });
        s.on("api/upload/token.htm", QiniuUpload::token);
        s.on("api/upload/up-token.htm", s.endpoints.get("api/upload/token.htm")); // the record module's name for it
        s.on("api/upload/done.htm", r -> {
            Store.User u = r.user();
            if ("2".equals(r.get("type"))) { // QiniuFileUpload.TYPE_AVATAR
                u.avatar = QiniuUpload.url(r, r.need("key"));
            }
            return card(r, u);
        });
        s.on("api/feedback/add.htm", r -> {
            r.store.feedbacks.add(new String[]{r.need("content"), r.get("contact")});
            return null;
        });
    }

    static long nicknameCost(Store.User u) {
        return u.renames * 10L;
    }

    static java.util.List<String> split(String list) {
        java.util.List<String> l = new java.util.ArrayList<>();
        for (String s : list.split(",")) {
            if (!s.trim().isEmpty()) {
                l.add(s.trim());
            }
        }
        return l;
    }

    private static JsonObject login(Req r, Store.User u) {
        u.loginTime = System.currentTimeMillis();
        JsonObject data = user(r, u);
        data.addProperty("token", r.store.newSession(u));
        return data;
    }

    private static void checkCode(Req r) {
        String phone = r.params.containsKey("phone") ? r.need("phone") : r.need("account");
        String code = r.params.containsKey("code") ? r.need("code") : r.need("verifyCode");
        if (!code.equals(r.store.verifyCodes.get(phone))) {
            throw new ApiError(ApiServer.WRONG_CODE, "验证码错误");
        }
    }

    static Object follow(Req r, boolean on) {
        Store.User me = r.user();
        Store.User target = r.store.target(r.get("uid"), r.get("roomId"));
        if (target == null || target == me) {
            throw new ApiError(ApiServer.BAD_REQUEST, "不能关注该用户");
        }
        if (on ? me.follows.add(target.uid) : me.follows.remove(target.uid)) {
            if (on) {
                r.store.notify(target.uid, me.uid, "fans", "", 0);
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("isSubscribed", on);
        data.addProperty("fansCount", fans(r.store, target));
        return data;
    }

    static long fans(Store store, Store.User u) {
        long n = 0;
        for (Store.User x : store.users.values()) {
            n += x.follows.contains(u.uid) ? 1 : 0;
        }
        return n;
    }

    /** A user as lists and the login reply show one. */
    static JsonObject user(Req r, Store.User u) {
        JsonObject o = new JsonObject();
        o.addProperty("uid", String.valueOf(u.uid));
        o.addProperty("nickname", u.nickname);
        o.addProperty("avatar", u.avatar);
        o.addProperty("gender", u.gender);
        o.addProperty("signature", u.signature);
        o.addProperty("roomId", u.roomId == 0 ? "" : String.valueOf(u.roomId));
        Store.User me = r.userOrNull();
        o.addProperty("isSubscribed", me != null && me.follows.contains(u.uid));
        return o;
    }

    /** A user card: the user and the counts in "meta". */
    static JsonObject card(Req r, Store.User u) {
        JsonObject o = user(r, u);
        JsonObject meta = new JsonObject();
        meta.addProperty("roomId", o.get("roomId").getAsString());
        meta.addProperty("fansCount", fans(r.store, u));
        meta.addProperty("idolsCount", u.follows.size());
        long posts = 0; // her posts; private ones only for her, as her post list shows them
        for (Store.Post p : r.store.posts.values()) {
            posts += p.uid == u.uid && DynamicsOpsApi.shown(r, p) ? 1 : 0;
        }
        meta.addProperty("timelineCount", posts);
        meta.addProperty("isSubscribed", o.get("isSubscribed").getAsBoolean());
        Store.Room room = null; // the room the card is asked for: the user's role and ban there
        try {
            room = r.store.rooms.get(Long.parseLong(r.get("roomId")));
        } catch (NumberFormatException ignored) {
        }
        long given = 0;
        for (Store.Room x : r.store.rooms.values()) {
            given += x.gifts.getOrDefault(u.uid, 0L);
        }
        meta.addProperty("giftPointCount", given);
        meta.addProperty("bangCount", 0);
        meta.addProperty("managerLevel", roomRole(room, u));
        meta.addProperty("professional", u.roomId != 0); // a streamer: the user has a room
        meta.addProperty("lastLoginTime", u.loginTime);
        Store.User me = r.userOrNull(); // banned in the room asked for; without one, on the asker's blacklist
        meta.addProperty("isBanned", room != null ? room.forbidden.contains(u.uid) : me != null && r.store.blacklists.getOrDefault(me.uid, java.util.Set.of()).contains(u.uid));
        JsonArray games = new JsonArray(); // the games of the rooms the user streams in or follows, each once
        java.util.Set<String> names = new java.util.LinkedHashSet<>();
        for (Store.Room x : r.store.rooms.values()) {
            if ((x.ownerUid == u.uid || u.follows.contains(x.ownerUid)) && !x.game.isEmpty() && names.add(x.game)) {
                JsonObject game = new JsonObject();
                game.addProperty("name", x.game);
                games.add(game);
            }
        }
        meta.add("favoriteGames", games);
        o.add("meta", meta);
        if (u == r.userOrNull()) { // the bound phone, only on one's own card: a phone account's is its account
            o.addProperty("phone", u.phone.isEmpty() && !u.account.startsWith("sns") ? u.account : u.phone);
        }
        return o;
    }

    private static String[] avatar(Store.User u, String id) {
        for (String[] a : u.avatars) {
            if (a[0].equals(id)) {
                return a;
            }
        }
        throw new ApiError(ApiServer.NOT_FOUND, "头像不存在");
    }

    static JsonArray avatars(Store.User u) {
        JsonArray arr = new JsonArray();
        for (String[] a : u.avatars) {
            JsonObject o = new JsonObject();
            o.addProperty("id", a[0]);
            o.addProperty("avatar", a[1]);
            o.addProperty("uid", String.valueOf(u.uid));
            arr.add(o);
        }
        return arr;
    }

    private static String roomRole(Store.Room room, Store.User u) {
        if (room == null || u == null) {
            return "0";
        }
        return room.ownerUid == u.uid ? "2" : room.admins.contains(u.uid) ? "1" : "0";
    }
}
