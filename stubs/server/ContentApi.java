/*
 * Stand-in for the app's API server: live rooms and the lists built from them (home panels,
 * followed lives, categories), room status.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.ApiServer.ApiError;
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
                    panel.addProperty("icon", ApiServer.base(r) + "m/game/icon.png?name=" + room.game.replace(' ', '+'));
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
            return ApiServer.pageToEnd(items, r, "items");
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

    /** The key the game tab asks with for all games. */
    static final String ALL_GAMES = "-999";

    /** The key the discover page's hot lives ask with: every live room, the most watched first. */
    static final String HOT_LIVES = "2";

    /** The coins a wave of a video's gift costs, as the video's gift dialog prices it. */
    static final long VIDEO_WAVE_COINS = 10;

    static void registerMore(ApiServer s) {
        // Lists of live rooms: all, one game's (targetKey/categoryId/gameId), or a filter's.
        ApiServer.Endpoint rooms = r -> {
            String game = first(r, "targetKey", "categoryId", "gameId", "filter");
            game = HOT_LIVES.equals(game) ? "" : game;
            List<JsonObject> items = new ArrayList<>();
            for (Store.Room room : liveRooms(r.store)) {
                if (game.isEmpty() || room.game.equals(game) || String.valueOf(room.roomId).equals(r.get("roomId"))) {
                    items.add(room(r, room));
                }
            }
            return ApiServer.pageToEnd(items, r, "items"); // these lists end on an empty page: their presenters read "" as the first page
        };
        s.on("api/list/items.htm", rooms);
        // Navigation type 11 is the game categories themselves; any other id lists its rooms, under one tab of its own.
        s.on("api/category/navigation.htm", r -> {
            String id = r.get("categoryId");
            if ("11".equals(id)) {
                return ApiServer.pageToEnd(SocialApi.list(games(r)), r, "items"); // HomeCategoryPresenter reads "" as the first page
            }
            JsonObject data = (JsonObject) rooms.handle(r), tab = new JsonObject();
            JsonArray tabs = new JsonArray();
            tab.addProperty("id", id);
            tab.addProperty("name", HOT_LIVES.equals(id) ? "热门" : id);
            tab.addProperty("targetKey", id);
            tabs.add(tab);
            data.add("subNavList", id.isEmpty() ? new JsonArray() : tabs);
            data.add("navItemList", data.get("items")); // the first tab's rooms, shown with the tabs
            return data;
        });
        s.on("api/game/navigation.htm", r -> { // the game's live rooms, also as one panel of room cards (type 1)
            boolean all = ALL_GAMES.equals(r.get("targetKey")); // the game tab: every game's rooms, and a tab a game
            if (all) {
                r.params.remove("targetKey");
            }
            JsonObject data = (JsonObject) rooms.handle(r), panel = new JsonObject(), zone = new JsonObject();
            if (all) {
                JsonArray tabs = new JsonArray(), games = games(r);
                JsonObject first = new JsonObject();
                first.addProperty("id", ALL_GAMES);
                first.addProperty("name", "全部");
                first.addProperty("targetKey", ALL_GAMES);
                tabs.add(first);
                for (int i = 0; i < games.size(); i++) {
                    JsonObject game = games.get(i).getAsJsonObject(), tab = new JsonObject();
                    tab.addProperty("id", game.get("name").getAsString());
                    tab.addProperty("name", game.get("name").getAsString());
                    tab.addProperty("targetKey", game.get("targetKey").getAsString());
                    tabs.add(tab);
                }
                data.add("subNavList", tabs);
                r.params.put("targetKey", ALL_GAMES);
            }
            if (!all) {
                zone.addProperty("gameId", first(r, "targetKey"));
                zone.addProperty("name", first(r, "targetKey"));
                data.add("gameZone", apk(r, first(r, "targetKey"), zone)); // the header and its download button
                data.addProperty("libaoUrl", ApiServer.base(r) + "m/gamegift.htm"); // the zone's gift page and official room
                for (Store.Room official : liveRooms(r.store)) {
                    if (official.game.equals(first(r, "targetKey")) && !data.has("room")) {
                        JsonObject room = new JsonObject(), creator = new JsonObject();
                        room.addProperty("id", String.valueOf(official.roomId));
                        room.addProperty("name", official.title);
                        room.addProperty("subscriberCount", fans(r.store, official));
                        creator.addProperty("nickname", r.store.users.get(official.ownerUid).nickname);
                        room.add("creator", creator);
                        data.add("room", room);
                    }
                }
            }
            panel.addProperty("type", "1");
            panel.addProperty("name", first(r, "targetKey"));
            panel.add("items", data.get("items"));
            JsonArray panels = new JsonArray();
            panels.add(panel);
            data.add("panels", panels);
            return data;
        });
        s.on("api/category/filters.htm", r -> { // one filter panel: the games
            JsonObject panel = new JsonObject(), data = new JsonObject();
            panel.addProperty("name", "Games");
            panel.add("items", games(r));
            JsonArray panels = new JsonArray();
            panels.add(panel);
            data.add("panels", panels);
            return data;
        });
        s.on("api/gangup/filter.htm", r -> {
            JsonObject data = (JsonObject) rooms.handle(r);
            data.add("tabs", games(r));
            return data;
        });
        s.on("api/gangup/search.htm", r -> {
            String k = r.need("keyword").toLowerCase();
            for (Store.Room room : liveRooms(r.store)) {
                if (String.valueOf(room.roomId).equals(k) || room.title.toLowerCase().contains(k)) {
                    return room(r, room);
                }
            }
            return null;
        });
        s.on("api/game/zone.htm", r -> {
            JsonObject data = ApiServer.page(new ArrayList<>(), r, "items");
            String game = r.need("gameId");
            data.addProperty("name", game);
            data.add("items", ((JsonObject) rooms.handle(r)).get("items"));
            // The zone's info: its most watched room is the official one, up to three rooms are
            // its banners; gift and detail are H5 pages, the download an H5 game page.
            data.addProperty("gameId", game);
            data.addProperty("giftUrl", ApiServer.base(r) + "m/gamegift.htm");
            apk(r, game, data);
            data.addProperty("h5Flag", "0"); // the zone's games are installed packages, downloaded in the app
            JsonArray banners = new JsonArray();
            for (Store.Room room : liveRooms(r.store)) {
                if (room.game.equals(game) && banners.size() < 3) {
                    if (banners.size() == 0) {
                        data.addProperty("roomId", String.valueOf(room.roomId));
                        data.addProperty("roomName", room.title);
                        data.addProperty("roomCover", room.cover);
                        data.addProperty("followerCount", fans(r.store, room));
                    }
                    banners.add(room(r, room));
                }
            }
            data.add("banners", banners);
            return data;
        });
        s.on("api/game/downloads.htm", r -> {
            JsonArray arr = new JsonArray();
            for (JsonObject g : SocialApi.list(games(r))) {
                g.add("meta", apk(r, g.get("name").getAsString(), new JsonObject()));
                g.addProperty("desc", g.get("name").getAsString() + " for Android");
                arr.add(g);
            }
            JsonObject data = new JsonObject();
            data.add("navItemList", arr);
            return data;
        });
        s.on("api/home/banners.htm", r -> {
            // The three most watched live rooms.
            JsonArray arr = new JsonArray();
            for (Store.Room room : liveRooms(r.store)) {
                if (arr.size() < 3) {
                    arr.add(room(r, room));
                }
            }
            return arr;
        });
        s.on("api/ad/screen.htm", r -> {
            // The splash points at the web page of the most watched live room, if any (H5Pages).
            JsonObject data = new JsonObject();
            List<Store.Room> live = liveRooms(r.store);
            data.addProperty("duration", "3");
            data.addProperty("imageUrl", "");
            data.addProperty("showSkip", "1");
            data.addProperty("linkUrl", live.isEmpty() ? "" : ApiServer.base(r) + "m/ad/" + live.get(0).roomId + ".htm");
            return data;
        });
        s.on("api/room/info.htm", r -> {
            // A room, or with uid the user's page: his own room, or the user alone when he has none.
            Store.User user = r.get("uid").isEmpty() ? null : r.store.target(r.get("uid"), null);
            Store.Room room = user != null && user.roomId == 0 ? null : room(r, user != null ? String.valueOf(user.roomId) : r.need("roomId"));
            Store.User owner = room == null ? user : r.store.users.get(room.ownerUid);
            JsonObject o = room == null ? AccountApi.user(r, owner) : room(r, room);
            o.add("owner", AccountApi.card(r, owner));
            o.add("images", AccountApi.avatars(owner)); // the user's pictures
            // The room's three biggest senders of gifts, and its announcement.
            List<Map.Entry<Long, Long>> ranks = room == null ? new ArrayList<>() : new ArrayList<>(room.gifts.entrySet());
            ranks.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
            JsonArray top = new JsonArray();
            for (Map.Entry<Long, Long> e : ranks.subList(0, Math.min(3, ranks.size()))) {
                top.add(AccountApi.user(r, r.store.users.get(e.getKey())));
            }
            o.add("contributors", top);
            o.addProperty("announcement", room == null ? "" : RecordLiveApi.state(r.store).announcements.getOrDefault(room.roomId, ""));
            o.add("groups", memberGroups(s, owner));
            JsonObject share = new JsonObject(); // the link a share of the page sends: the user's page
            share.addProperty("url", ApiServer.base(r) + "m/user/" + owner.uid + ".htm");
            o.add("shareInfo", share);
            // The pictures of her latest posts, newest first, one row of the space's three; private posts only for her.
            JsonArray pictures = new JsonArray();
            List<Store.Post> posts = new ArrayList<>(r.store.posts.values());
            for (int i = posts.size() - 1; i >= 0; i--) {
                Store.Post p = posts.get(i);
                for (int k = 0; p.uid == owner.uid && DynamicsOpsApi.shown(r, p) && k < p.pictures.size() && pictures.size() < 3; k++) {
                    JsonObject picture = new JsonObject();
                    picture.addProperty("url", QiniuUpload.url(r, p.pictures.get(k)[0]));
                    picture.addProperty("title", p.content);
                    pictures.add(picture);
                }
            }
            o.add("timelineImages", pictures);
            return o;
        });
        s.on("api/room/playUrl.htm", r -> {
            // The stream itself is the player stand-in's: the URL only names the room.
            if (r.get("roomId").isEmpty()) {
                return RecordLiveApi.playVideo(r, r.need("videoId"));
            }
            Store.Room room = room(r, r.need("roomId"));
            Store.User me = r.userOrNull();
            for (Store.Room other : me == null ? java.util.Collections.<Store.Room>emptyList() : r.store.rooms.values()) {
                other.viewers.remove(me.uid); // one room at a time
            }
            if (me != null && room.live) {
                room.viewers.add(me.uid);
            }
            JsonObject o = room(r, room);
            o.addProperty("playUrl", room.live ? ApiServer.base(r) + "live/" + room.roomId : "");
            o.addProperty("hdUrl", room.live ? ApiServer.base(r) + "live/" + room.roomId + "?definition=hd" : "");
            o.addProperty("shdUrl", room.live ? ApiServer.base(r) + "live/" + room.roomId + "?definition=shd" : "");
            o.add("gifts", GiftApi.kinds(r.store));
            o.add("images", AccountApi.avatars(r.store.users.get(room.ownerUid))); // the anchor's pictures
            o.add("tags", new com.google.gson.Gson().toJsonTree(AccountApi.split(r.store.users.get(room.ownerUid).tags)));
            return o;
        });
        s.on("api/room/admins.htm", r -> {
            Store.Room room = room(r, r.need("roomId"));
            JsonObject data = new JsonObject(); // all of them: the managers list asks for no page
            data.add("managerList", new com.google.gson.Gson().toJsonTree(users(r, room.admins)));
            Store.User me = r.userOrNull();
            data.addProperty("isCreator", me != null && me.uid == room.ownerUid);
            return data;
        });
        s.on("api/room/addAdmin.htm", r -> manage(r, true, true));
        s.on("api/room/deleteAdmin.htm", r -> manage(r, true, false));
        s.on("api/room/forbid.htm", r -> manage(r, false, true));
        s.on("api/room/unforbid.htm", r -> manage(r, false, false));
        s.on("api/room/forbidden.htm", r -> ApiServer.pageToEnd(users(r, ownRoom(r).forbidden), r, "items"));
        s.on("api/room/contribution.htm", r -> {
            // Senders ranked by the coins they spent in the room.
            Store.Room room = room(r, r.need("roomId"));
            List<Map.Entry<Long, Long>> ranks = new ArrayList<>(room.gifts.entrySet());
            ranks.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
            List<JsonObject> items = new ArrayList<>();
            for (Map.Entry<Long, Long> e : ranks) {
                JsonObject o = AccountApi.user(r, r.store.users.get(e.getKey()));
                o.addProperty("point", e.getValue());
                o.addProperty("rank", items.size() + 1);
                items.add(o);
            }
            return ApiServer.page(items, r, "items");
        });
        s.on("api/fansclub/search.htm", r -> {
            // The loyal fans (senders of gifts to a room) whose uid is the keyword or whose
            // nickname holds it, each once.
            String k = r.need("keyword").toLowerCase();
            java.util.Set<Long> fans = new java.util.LinkedHashSet<>();
            for (Store.Room room : r.store.rooms.values()) {
                fans.addAll(room.gifts.keySet());
            }
            List<JsonObject> items = new ArrayList<>();
            for (long uid : fans) {
                Store.User u = r.store.users.get(uid);
                if (String.valueOf(uid).equals(k) || u.nickname.toLowerCase().contains(k)) {
                    JsonObject o = new JsonObject();
                    o.add("user", AccountApi.user(r, u));
                    o.addProperty("icon", "");
                    items.add(o);
                }
            }
            return ApiServer.page(items, r, "items");
        });
        s.on("api/fansclub/list.htm", r -> {
            // A room's loyal fans: the senders of gifts to it, most coins first; "count" is how
            // many there are. The asker's own card comes along when the asker is one of them:
            // experience is the coins sent, measured against the first fan's; the stand-in keeps
            // no gift dates, so every card is active with a whole term (30 days) left.
            Store.Room room = room(r, r.need("roomId"));
            List<Map.Entry<Long, Long>> ranks = new ArrayList<>(room.gifts.entrySet());
            ranks.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
            List<JsonObject> items = new ArrayList<>();
            for (Map.Entry<Long, Long> e : ranks) {
                JsonObject o = new JsonObject();
                o.add("user", AccountApi.user(r, r.store.users.get(e.getKey())));
                items.add(o);
            }
            JsonObject data = ApiServer.page(items, r, "items");
            data.addProperty("count", items.size());
            data.addProperty("groupName", r.store.users.get(room.ownerUid).nickname + "的铁粉团");
            Store.User me = r.userOrNull();
            Long sent = me == null ? null : room.gifts.get(me.uid);
            if (sent != null) {
                JsonObject card = new JsonObject();
                card.add("user", AccountApi.user(r, me));
                card.addProperty("experience", sent);
                card.addProperty("todayIntimacy", sent);
                card.addProperty("maxExperience", ranks.get(0).getValue());
                card.addProperty("status", 0);
                card.addProperty("remainDays", 30);
                data.add("fansInfo", card);
            }
            return data;
        });
        s.on("api/gift/send.htm", r -> {
            Store.User me = r.user();
            long waves = Long.parseLong(r.need("count"));
            long count = r.get("videoId").isEmpty() ? waves : waves * VIDEO_WAVE_COINS; // a video's gift counts waves (SendGiftDialog's price)
            if (count <= 0 || me.coins < count) {
                throw new ApiError(ApiServer.NO_COINS, "余额不足");
            }
            me.coins -= count;
            Store.Room room = r.store.rooms.get(parse(first(r, "roomId", "videoId")));
            if (room != null) {
                room.gifts.merge(me.uid, count, Long::sum);
                r.store.users.get(room.ownerUid).coins += count;
            } else if (!r.get("videoId").isEmpty()) { // a video's gift: its uploader's, counted on the video's post
                Store.Post video = SocialApi.post(r, r.get("videoId"));
                video.tips.add(new long[]{me.uid, count, System.currentTimeMillis()});
                r.store.users.get(video.uid).coins += count;
            }
            JsonObject data = new JsonObject();
            data.addProperty("coins", me.coins);
            long total = 0;
            for (long n : room == null ? java.util.Collections.<Long>emptyList() : room.gifts.values()) {
                total += n;
            }
            data.addProperty("giftCount", String.valueOf(total));
            return data;
        });
        s.on("api/mic/apply.htm", r -> {
            room(r, r.need("micRoomId"));
            JsonObject data = new JsonObject();
            data.addProperty("uid", String.valueOf(r.user().uid));
            return data;
        });
        s.on("api/pay/cancel.htm", r -> {
            r.user();
            return null;
        });
        s.on("api/freeflow/card.htm", r -> {
            // The one card on offer: the operator's free-flow service (type 1), ordered on the
            // traffic-proxy SDK's pages; its tip for the user's bound phone (a Unicom number or
            // not). No banner.
            Store.User me = r.userOrNull();
            String phone = me == null ? "" : me.phone;
            JsonObject card = new JsonObject();
            card.addProperty("type", 1);
            card.addProperty("name", "Unicom free flow");
            card.addProperty("price", "9/month");
            card.addProperty("desc", "Video and live rooms without data charges");
            card.addProperty("tips", phone.isEmpty() ? "Unicom cards only" : phone.matches("1(3[0-2]|45|5[56]|66|7[156]|8[56])\\d{8}")
                    ? "Your number " + phone + " can order" : "Your number " + phone + " is not a Unicom card");
            JsonArray cards = new JsonArray();
            cards.add(card);
            JsonObject data = new JsonObject();
            data.add("freeCardList", cards);
            return data;
        });
        s.on("api/gangup/list.htm", r -> {
            Store.User me = r.userOrNull();
            String k = r.get("keyword").toLowerCase();
            List<JsonObject> items = new ArrayList<>();
            for (Store.Room room : liveRooms(r.store)) {
                if ((r.get("category").isEmpty() || room.game.equals(r.get("category")))
                        && (k.isEmpty() || room.title.toLowerCase().contains(k))
                        && (!"true".equals(r.get("followed")) || me != null && me.follows.contains(room.ownerUid))) {
                    items.add(room(r, room));
                }
            }
            return ApiServer.page(items, r, "items");
        });
        s.on("api/gangup/reject.htm", r -> {
            // the caller's team-up invites to the rooms he turned down (their metaTargetKey): taken from his queue
            List<String> refused = AccountApi.split(r.get("roomIds"));
            List<JsonObject> queued = s.im.pending.getOrDefault(r.user().uid, new ArrayList<>());
            int before = queued.size();
            queued.removeIf(m -> m.has("navItem") && m.getAsJsonObject("navItem").has("metaTargetKey")
                    && refused.contains(m.getAsJsonObject("navItem").get("metaTargetKey").getAsString()));
            JsonObject o = new JsonObject();
            o.addProperty("count", before - queued.size());
            return o;
        });
        s.on("api/nearby/people.htm", r -> {
            // The other users; "meta" tells live (3, its room and game), signed in (2) or away (1).
            // No device reports a place here, so location stays empty.
            Store.User me = r.userOrNull();
            List<JsonObject> items = new ArrayList<>();
            for (Store.User u : r.store.users.values()) {
                if (u == me) {
                    continue;
                }
                JsonObject o = AccountApi.user(r, u);
                Store.Room room = r.store.rooms.get(u.roomId);
                JsonObject meta = new JsonObject();
                boolean live = room != null && room.live;
                meta.addProperty("state", live ? 3 : r.store.sessions.containsValue(u.uid) ? 2 : 1);
                meta.addProperty("roomId", live ? String.valueOf(room.roomId) : "");
                meta.addProperty("gameName", live ? room.game : "");
                meta.addProperty("liveType", live ? "1" : "");
                meta.addProperty("isSubscribe", me != null && me.follows.contains(u.uid));
                meta.addProperty("location", "");
                meta.addProperty("lastActiveTime", "");
                o.add("meta", meta);
                items.add(o);
            }
            return ApiServer.pageToEnd(items, r, "items");
        });
        s.on("api/nearby/list.htm", r -> {
            // Live rooms of the others whose place is known, nearest to the asker's first.
            double[] here = here(r);
            List<Store.Room> near = new ArrayList<>();
            for (Store.Room room : liveRooms(r.store)) {
                Store.User owner = r.store.users.get(room.ownerUid);
                if (owner != r.userOrNull() && point(owner.gps) != null) {
                    near.add(room);
                }
            }
            if (here != null) {
                near.sort(Comparator.comparingDouble(room -> km(here, point(r.store.users.get(room.ownerUid).gps))));
            }
            return ApiServer.pageToEnd(cards(r, near), r, "items");
        });
        s.on("api/nearby/cities.htm", r -> {
            // The asker's city: live rooms whose owners are within CITY_KM of the asker, most watched first.
            double[] here = here(r);
            List<Store.Room> inCity = new ArrayList<>();
            for (Store.Room room : liveRooms(r.store)) {
                double[] there = point(r.store.users.get(room.ownerUid).gps);
                if (here != null && there != null && km(here, there) <= CITY_KM) {
                    inCity.add(room);
                }
            }
            return ApiServer.pageToEnd(cards(r, inCity), r, "items");
        });
        s.on("api/group/recommend.htm", r -> {
            JsonObject data = new JsonObject();
            data.add("navItemList", groups(s, r, ""));
            return data;
        });
        s.on("api/group/tags.htm", r -> {
            // One category of tags to pick from: the games with rooms and the tags groups carry.
            java.util.Set<String> tags = new java.util.TreeSet<>();
            for (Store.Group g : r.store.groups.values()) {
                tags.addAll(AccountApi.split(g.tags));
            }
            for (JsonObject game : SocialApi.list(games(r))) {
                tags.add(game.get("name").getAsString());
            }
            JsonObject category = new JsonObject();
            category.addProperty("name", "games");
            JsonArray names = new JsonArray();
            tags.forEach(names::add);
            category.add("tags", names);
            JsonArray arr = new JsonArray();
            arr.add(category);
            return arr;
        });
        s.on("api/search/im.htm", r -> {
            String k = r.need("keyword");
            JsonObject users = new JsonObject();
            users.addProperty("name", "用户");
            JsonArray arr = new JsonArray();
            // The IM search's item types: "5" a user, "9" a group; "more" lists the groups.
            for (JsonObject o : SocialApi.matches(r, k)) {
                if ("5".equals(o.get("type").getAsString())) {
                    arr.add(o);
                }
            }
            users.add("navItemList", arr);
            JsonObject groups = new JsonObject();
            groups.addProperty("name", "群组");
            JsonArray found = imGroups(groups(s, r, k));
            groups.add("navItemList", found);
            JsonObject more = new JsonObject();
            more.addProperty("targetKey", k);
            JsonObject count = new JsonObject();
            count.addProperty("totalCount", found.size());
            more.add("meta", count);
            groups.add("moreNav", more);
            // A panel only for what was found; no tabs (the page's empty state) when nothing was.
            JsonArray panels = new JsonArray();
            if (arr.size() > 0) {
                panels.add(users);
            }
            if (found.size() > 0) {
                panels.add(groups);
            }
            // The tabs: a negative type the digest of the panels, then the groups' full list under the more's key.
            JsonArray tabs = new JsonArray();
            JsonObject digest = new JsonObject();
            digest.addProperty("type", "-1");
            digest.addProperty("name", "综合");
            if (panels.size() > 0) {
                tabs.add(digest);
            }
            if (found.size() > 0) {
                JsonObject groupTab = new JsonObject();
                groupTab.addProperty("type", "9");
                groupTab.addProperty("name", "群组");
                groupTab.addProperty("targetKey", k);
                tabs.add(groupTab);
            }
            JsonObject data = new JsonObject();
            data.add("panels", panels);
            data.add("subNavList", tabs);
            return data;
        });
        s.on("api/search/groups.htm", r -> ApiServer.pageToEnd(SocialApi.list(imGroups(groups(s, r, r.get("targetKey")))), r, "navItemList"));
    }

    /** Group nav items as the IM search lists them: type "9". */
    static JsonArray imGroups(JsonArray groups) {
        for (JsonObject o : SocialApi.list(groups)) {
            o.addProperty("type", "9");
        }
        return groups;
    }

    /** The groups the user is in, as the user's groups page lists them, with her role in each. */
    static JsonArray memberGroups(ApiServer s, Store.User u) {
        JsonArray arr = new JsonArray();
        for (Store.Group g : s.store.groups.values()) {
            if (g.members.contains(u.uid)) {
                arr.add(s.im.groupItem(g, u.uid));
            }
        }
        return arr;
    }

    /** Groups whose name or tags hold the keyword ("" for all), as nav items with the logo and announcement the IM server keeps. */
    static JsonArray groups(ApiServer s, Req r, String keyword) {
        JsonArray arr = new JsonArray();
        for (Store.Group g : r.store.groups.values()) {
            if (g.name.toLowerCase().contains(keyword.toLowerCase()) || AccountApi.split(g.tags).contains(keyword)) {
                JsonObject o = new JsonObject();
                o.addProperty("type", "group");
                o.addProperty("targetKey", String.valueOf(g.id));
                o.addProperty("name", g.name);
                String[] texts = s.im.groupTexts.getOrDefault(g.id, new String[]{"", ""});
                o.addProperty("cover", texts[1]);
                JsonObject meta = new JsonObject();
                meta.addProperty("count", g.members.size());
                meta.addProperty("announcement", texts[0]);
                o.add("meta", meta);
                arr.add(o);
            }
        }
        return arr;
    }

    /** The games that have rooms, as nav items, each with its count of live rooms. */
    static JsonArray games(Req r) {
        java.util.Map<String, Integer> live = new java.util.TreeMap<>();
        for (Store.Room room : r.store.rooms.values()) {
            if (!room.game.isEmpty()) {
                live.merge(room.game, room.live ? 1 : 0, Integer::sum);
            }
        }
        JsonArray arr = new JsonArray();
        for (String name : live.keySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("type", "2"); // a list: the game's rooms
            o.addProperty("targetKey", name);
            o.addProperty("name", name);
            o.addProperty("liveCount", live.get(name));
            arr.add(o);
        }
        return arr;
    }

    /** A game's package: its name, icon, detail page and the file to download (the game's page, served at that path). */
    static JsonObject apk(Req r, String game, JsonObject into) {
        String path = ApiServer.base(r) + "m/game/" + java.net.URLEncoder.encode(game, java.nio.charset.StandardCharsets.UTF_8).replace("+", "%20");
        into.addProperty("packageName", "com.game." + game.toLowerCase().replaceAll("[^a-z0-9]+", ""));
        into.addProperty("icon", path + ".png");
        into.addProperty("detailUrl", path + ".htm");
        into.addProperty("downloadUrl", path + ".apk");
        return into;
    }

    private static String first(Req r, String... keys) {
        for (String k : keys) {
            if (!r.get(k).isEmpty()) {
                return r.get(k);
            }
        }
        return "";
    }

    private static long parse(String id) {
        try {
            return Long.parseLong(id);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    static Store.Room room(Req r, String id) {
        Store.Room room = r.store.rooms.get(parse(id));
        if (room == null) {
            throw new ApiError(ApiServer.NOT_FOUND, "房间不存在");
        }
        return room;
    }

    /** The caller's own room. */
    private static Store.Room ownRoom(Req r) {
        return room(r, String.valueOf(r.user().roomId));
    }

    /** Adds or removes uid among the admins (or the forbidden) of the room, which the caller must own or manage. */
    private static Object manage(Req r, boolean admins, boolean add) {
        Store.User me = r.user();
        Store.Room room = r.get("roomId").isEmpty() ? ownRoom(r) : room(r, r.get("roomId"));
        if (room.ownerUid != me.uid && (admins || !room.admins.contains(me.uid))) {
            throw new ApiError(ApiServer.BAD_REQUEST, "没有管理该房间的权限");
        }
        long uid = 0; // the user's uid, or his nickname as the add dialog asks for it
        for (Store.User u : r.store.users.values()) {
            uid = String.valueOf(u.uid).equals(r.need("uid")) || u.nickname.equals(r.get("uid")) ? u.uid : uid;
        }
        if (uid == 0) {
            throw new ApiError(ApiServer.NOT_FOUND, "用户不存在");
        }
        java.util.Set<Long> set = admins ? room.admins : room.forbidden;
        if (add) {
            set.add(uid);
        } else {
            set.remove(uid);
        }
        return ApiServer.page(users(r, set), r, "items");
    }

    private static List<JsonObject> users(Req r, java.util.Set<Long> uids) {
        List<JsonObject> items = new ArrayList<>();
        for (long uid : uids) {
            items.add(AccountApi.user(r, r.store.users.get(uid)));
        }
        return items;
    }

    static final double CITY_KM = 50;

    /* The place the request gives (kept as the signed-in asker's), else the asker's last; null unknown. */
    static double[] here(Req r) {
        Store.User me = r.userOrNull();
        if (me != null && point(r.get("gps")) != null) {
            me.gps = r.get("gps");
        }
        return point(me != null ? me.gps : r.get("gps"));
    }

    static double[] point(String gps) {
        String[] p = gps.split(",");
        try {
            return p.length == 2 ? new double[]{Double.parseDouble(p[0]), Double.parseDouble(p[1])} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /* Kilometres between two "longitude,latitude" points (flat-earth approximation). */
    static double km(double[] a, double[] b) {
        double x = Math.toRadians(b[0] - a[0]) * Math.cos(Math.toRadians((a[1] + b[1]) / 2));
        return 6371 * Math.hypot(x, Math.toRadians(b[1] - a[1]));
    }

    static List<JsonObject> cards(Req r, List<Store.Room> rooms) {
        List<JsonObject> items = new ArrayList<>();
        for (Store.Room room : rooms) {
            items.add(room(r, room));
        }
        return items;
    }

    /** The room owner's followers. */
    static long fans(Store store, Store.Room room) {
        long fans = 0;
        for (Store.User u : store.users.values()) {
            fans += u.follows.contains(room.ownerUid) ? 1 : 0;
        }
        return fans;
    }

    static List<Store.Room> liveRooms(Store store) {
        List<Store.Room> rooms = new ArrayList<>();
        for (Store.Room room : store.rooms.values()) {
            if (room.live) {
                rooms.add(room);
            }
        }
        rooms.sort((a, b) -> b.viewers.size() - a.viewers.size());
        return rooms;
    }

    /** A room as a list item. */
    static JsonObject room(Req r, Store.Room room) {
        Store.User owner = r.store.users.get(room.ownerUid);
        JsonObject o = AccountApi.user(r, owner);
        o.addProperty("type", "1");
        o.addProperty("targetKey", String.valueOf(room.roomId));
        o.addProperty("roomId", String.valueOf(room.roomId));
        o.addProperty("name", room.title);
        o.addProperty("cover", room.cover);
        o.addProperty("gameName", room.game);
        o.addProperty("online", room.viewers.size());
        o.addProperty("live", room.live);
        RecordLiveApi.MicRoom mic = RecordLiveApi.micRooms(r.store).get(room.roomId); // a team-up room's seats: its mic room's, else the anchor alone
        o.addProperty("maxMembers", mic == null ? new RecordLiveApi.MicRoom().capacity : mic.capacity);
        o.addProperty("currentMembers", mic == null ? 1 : mic.members.size());
        o.addProperty("liveId", room.live ? String.valueOf(room.roomId) : ""); // the live show's id, as going live names it
        o.addProperty("fansCount", String.valueOf(AccountApi.fans(r.store, owner)));
        return o;
    }
}
