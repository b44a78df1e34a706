/*
 * Stand-in for the app's API server: the H5 pages that ApiClient.getUrl/buildUrl name, plain
 * HTML built from the store (the logged-in user's name and balance where a token is given).
 */
package server;

import server.ApiServer.Req;

class H5Pages {

    static final String[][] PAGES = {{"task", "Tasks"}, {"billboard", "Billboard"}, {"news", "News"},
            {"recharge", "Recharge"}, {"statement", "Statement"}, {"phone", "My phone"}, {"bankcard", "My bank card"},
            {"props", "My props"}, {"propstore", "Prop store"}, {"benefit", "My benefit"}, {"findpwd", "Find password"},
            {"agreement", "User agreement"}, {"about", "About"}, {"service", "Service"}, {"help", "Help"},
            {"group_agreement", "Group agreement"}, {"password", "Password"}, {"events", "Game events"},
            {"gamecenter", "Game center"}, {"gamegift", "Game gifts"}, {"loyal_open", "Loyal fans"}, {"loyal", "Loyal fans"},
            {"loyal_fans", "Loyal fans"}, {"realname", "Real name"}, {"noble", "Noble"}, {"pay", "Pay"}, {"room-billboard", "Room billboard"}, {"game", "Game"},
            {"anchor", "Anchor verify"}, {"playground", "Game hall"}, {"upload", "Upload agreement"}};

    /** The page at path, or null when there is none. */
    static String page(String path, Req r) {
        if (path.startsWith("m/ad/")) { // the splash ad's page: the live room it shows
            return splashAd(path, r.store);
        }
        if (path.equals("rec-help/bang-guide.htm")) { // the live room's energy levels, opened from the streamer's next level
            return bangGuide(r.store);
        }
        path = path.replaceFirst("^guide/", ""); // the publish page's agreement (guide/m/upload/agreement.htm)
        for (String[] p : PAGES) {
            if (path.equals("m/" + p[0] + ".htm") || path.startsWith("m/" + p[0] + "/")) {
                Store.User u;
                synchronized (r.store) {
                    u = r.userOrNull();
                }
                String who = u == null ? "" : "<p>" + u.nickname + ": " + u.coins + " coins</p>";
                if (p[0].equals("room-billboard")) {
                    who += billboard(path, r.store);
                } else if (p[0].equals("billboard")) {
                    who += anchors(path.startsWith("m/billboard/") ? path.substring(12, path.length() - 4) : "", r.store);
                } else if (p[0].equals("gamecenter")) {
                    who += games(r);
                }
                return "<html><head><title>" + p[1] + "</title></head><body><h1>" + p[1] + "</h1>" + who + "</body></html>";
            }
        }
        return null;
    }

    /**
     * The free-flow SDK's pages for the card on offer (the answer of api/freeflow/card.htm): the order
     * guide; the order jump (app/order), which goes on to the order page in "url" (Unicom's for type
     * 1, else the card's own); the card's own order page (cporder).
     */
    static String freeFlow(String path, Req r, com.google.gson.JsonObject cards) {
        if (path.endsWith("orderGuide")) {
            return orderGuide(r);
        }
        com.google.gson.JsonObject card = cards.getAsJsonObject("data").getAsJsonArray("freeCardList").get(0).getAsJsonObject();
        String name = card.get("name").getAsString(), head = "";
        String body = "<p>" + card.get("price").getAsString() + ": " + card.get("desc").getAsString() + "</p>";
        if (path.endsWith("cporder")) {
            body += "<p>" + card.get("tips").getAsString() + "</p><button>订购</button>";
        } else {
            String next = r.get("url").replace("\"", "&quot;");
            head = "<meta http-equiv=\"refresh\" content=\"0; url=" + next + "\">";
            body += "<p><a href=\"" + next + "\">" + ("1".equals(r.get("type")) ? "去联通订购" : "订购") + "</a></p>";
        }
        return "<html><head>" + head + "<title>" + name + "</title></head><body><h1>" + name + "</h1>" + body + "</body></html>";
    }

    /** The free-flow SDK's order page (pageType 1002) or its running order's detail (1003), for the carrier and order state the SDK sends. */
    static String orderGuide(Req r) {
        boolean detail = "1003".equals(r.get("pageType"));
        boolean unicom = "1".equals(r.get("carrierType"));
        String body = detail ? "<p>Your free flow order: " + ("1".equals(r.get("xiaowoOrderStatus")) ? "active" : "not active") + "</p>"
                : unicom ? "<p>Order Unicom free flow for " + r.get("orderType") + "</p><button>Order</button>" : "<p>Free flow needs a Unicom card</p>";
        String title = detail ? "Free flow detail" : "Free flow order";
        return "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
    }

    /** The splash ad's page of the room in m/ad/<roomId>.htm: its title, anchor, game and whether it is live; the app's web view opens no link into the app. */
    private static String splashAd(String path, Store store) {
        synchronized (store) {
            Store.Room room = null;
            try {
                room = store.rooms.get(Long.parseLong(path.replaceAll("\\D", "")));
            } catch (NumberFormatException ignored) {
            }
            if (room == null) {
                return null;
            }
            return "<html><head><title>" + room.title + "</title></head><body><h1>" + room.title + "</h1><p>"
                    + store.users.get(room.ownerUid).nickname + " · " + room.game + "</p><p>" + (room.live ? "正在直播" : "未开播")
                    + "</p></body></html>";
        }
    }

    /** The game center's list in m/gamecenter.htm: the games the server's rooms are played in. */
    private static String games(Req r) {
        StringBuilder sb = new StringBuilder("<ul>");
        synchronized (r.store) {
            for (com.google.gson.JsonElement g : ContentApi.games(r)) {
                sb.append("<li>").append(g.getAsJsonObject().get("name").getAsString()).append("</li>");
            }
        }
        return sb.append("</ul>").toString();
    }

    /** The energy levels in rec-help/bang-guide.htm, as api/live-point/get.htm lists them (RecordLiveApi): each level's name and the points it takes. */
    private static String bangGuide(Store store) {
        StringBuilder sb = new StringBuilder("<ol>");
        synchronized (store) {
            for (Store.Gift g : store.giftKinds.values()) {
                sb.append("<li>").append(g.name).append(": ").append(g.price * 10).append("</li>");
            }
        }
        return "<html><head><title>Energy levels</title></head><body><h1>Energy levels</h1>" + sb.append("</ol>") + "</body></html>";
    }

    /** The contribution board of the room in m/room-billboard/<roomId>.htm: senders by coins spent. */
    private static String billboard(String path, Store store) {
        StringBuilder sb = new StringBuilder("<ol>");
        synchronized (store) {
            Store.Room room = null;
            try {
                room = store.rooms.get(Long.parseLong(path.replaceAll("\\D", "")));
            } catch (NumberFormatException ignored) {
            }
            if (room != null) {
                java.util.List<java.util.Map.Entry<Long, Long>> ranks = new java.util.ArrayList<>(room.gifts.entrySet());
                ranks.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
                for (java.util.Map.Entry<Long, Long> e : ranks) {
                    sb.append("<li>").append(store.users.get(e.getKey()).nickname).append(": ").append(e.getValue()).append("</li>");
                }
            }
        }
        return sb.append("</ol>").toString();
    }

    /** The anchors' board in m/billboard.htm (all) or m/billboard/<game>.htm (that game's rooms): anchors by coins received. */
    private static String anchors(String game, Store store) {
        StringBuilder sb = new StringBuilder("<ol>");
        synchronized (store) {
            java.util.Map<Long, Long> received = new java.util.HashMap<>();
            for (Store.Room room : store.rooms.values()) {
                if (game.isEmpty() || ContentApi.ALL_GAMES.equals(game) || game.equals(room.game)) {
                    received.merge(room.ownerUid, room.gifts.values().stream().mapToLong(Long::longValue).sum(), Long::sum);
                }
            }
            java.util.List<java.util.Map.Entry<Long, Long>> ranks = new java.util.ArrayList<>(received.entrySet());
            ranks.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
            for (java.util.Map.Entry<Long, Long> e : ranks) {
                sb.append("<li>").append(store.users.get(e.getKey()).nickname).append(": ").append(e.getValue()).append("</li>");
            }
        }
        return sb.append("</ol>").toString();
    }
}
