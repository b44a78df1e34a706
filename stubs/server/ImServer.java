/*
 * Stand-in for the app's IM server: a ServerSocket on loopback speaking the IM client's frames
 * (4-byte protocol 1, 4-byte length, then zlib of AES of the JSON, big-endian; the client sends one
 * JSON object a frame, the server a JSON array), plus the IM HTTP API (/im-server/api/...) on the
 * ApiServer it belongs to. It logs clients in with the API server's session tokens, answers
 * heartbeats, and delivers user and group chat to the recipients online (queued until a recipient
 * logs in; the sender's own connections get a copy); contacts, blacklist, chat settings, groups, members, admins and join applications are
 * kept in memory beside the API server's Store (the blacklist in it, which user cards read too).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class ImServer {

    static final int LOGIN_FAILED = 500, FORBIDDEN = 403;
    static final int ROLE_CREATOR = 1, ROLE_MANAGER = 2, ROLE_COMMON = 3, ROLE_OUTSIDER = -1;
    static final int CONFIG_INVITE_AUDIT = 2;
    static final int TARGET_ALONE = 0, TARGET_PERSONAL = 1, TARGET_GROUP = 2;
    /** The system message's item type of a group join application, which its row offers to agree (SystemMessageRow). */
    static final int NAV_GROUP_APPLY = 106;
    /** The key text both ends build the frame cipher from: the client's MessageCipher's (blank). */
    static final String KEY_TEXT = "";

    /** One logged-in connection. */
    class Client {
        final Socket socket;
        String id = "";
        long uid;

        Client(Socket socket) {
            this.socket = socket;
        }

        synchronized void send(JsonArray messages) {
            try {
                OutputStream out = socket.getOutputStream();
                out.write(frame(messages.toString()));
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void send(JsonObject message) {
            JsonArray a = new JsonArray();
            a.add(message);
            send(a);
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** An application to join a group that waits for its owner or an admin. */
    static class Apply {
        String key;
        long uid, groupId;
        String memo;
    }

    final ApiServer api;
    final Store store;
    final Map<Long, List<Client>> online = new HashMap<>();
    final Map<Long, List<JsonObject>> pending = new HashMap<>();
    final Map<Long, Map<Integer, String>> chatConfigs = new HashMap<>();
    /** Group settings by "groupId/uid" (each member's own) and "groupId/0" (the group's). */
    final Map<String, Map<Integer, String>> groupConfigs = new HashMap<>();
    final Map<Long, Set<Long>> admins = new HashMap<>();
    final Map<Long, String[]> groupTexts = new HashMap<>();
    final Map<Long, Long> groupTimes = new HashMap<>();
    final Map<String, Apply> applies = new LinkedHashMap<>();
    private final SecretKeySpec key;
    private ServerSocket server;

    ImServer(ApiServer api) {
        this.api = api;
        this.store = api.store;
        try {
            key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("SHA-256")
                    .digest(KEY_TEXT.getBytes(StandardCharsets.UTF_8)), 16), "AES");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        register();
    }

    /** Listens on 127.0.0.1:port (0 picks a free port) and returns the port. */
    public int start(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    new Thread(() -> serve(new Client(s)), "im-client").start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "im-server");
        t.setDaemon(true);
        t.start();
        return server.getLocalPort();
    }

    public void stop() throws IOException {
        server.close();
        synchronized (store) {
            for (List<Client> cs : online.values()) {
                for (Client c : cs) {
                    c.close();
                }
            }
            online.clear();
        }
    }

    // ---- the socket ----

    private void serve(Client c) {
        try (DataInputStream in = new DataInputStream(c.socket.getInputStream())) {
            while (true) {
                int protocol = in.readInt();
                byte[] content = new byte[in.readInt()];
                in.readFully(content);
                JsonObject msg = protocol == 1 ? read(content) : null;
                if (msg != null) {
                    synchronized (store) {
                        handle(c, msg);
                    }
                }
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            synchronized (store) {
                List<Client> cs = online.get(c.uid);
                if (cs != null) {
                    cs.remove(c);
                }
            }
            c.close();
        }
    }

    private void handle(Client c, JsonObject msg) {
        String type = str(msg, "type");
        if (type.equals("ImLoginMessage")) {
            login(c, str(msg, "token"));
        } else if (c.id.isEmpty()) {
            c.close();
        } else if (type.equals("ImClientHeartbeatMessage")) {
            JsonObject reply = new JsonObject();
            reply.addProperty("type", type);
            reply.addProperty("imClientId", c.id);
            c.send(reply);
        } else if (msg.has("toUid") && type.startsWith("ImUser")) {
            chat(c, msg);
        } else if (msg.has("groupId") && type.startsWith("ImGroup")) {
            groupChat(c, msg);
        }
        // entering or leaving a chat window (ImUserOn/Leave...) changes nothing here
    }

    /** A user logged out at the API server has the IM links ended too (code 1000); the client then closes them. */
    void logout(long uid) {
        JsonObject out = new JsonObject();
        out.addProperty("type", "ImLogoutMessage");
        out.addProperty("code", 1000);
        out.addProperty("message", "已退出登录");
        for (Client c : online.getOrDefault(uid, List.of())) {
            c.id = "";
            c.send(out);
        }
    }

    private void login(Client c, String token) {
        Store.User u = store.userByToken(token);
        JsonObject reply = new JsonObject();
        reply.addProperty("type", "ImLoginReplyMessage");
        if (u == null) {
            reply.addProperty("code", LOGIN_FAILED);
            reply.addProperty("message", "登录已失效");
            reply.addProperty("imClientId", "");
            c.send(reply);
            c.close();
            return;
        }
        c.uid = u.uid;
        c.id = "im" + store.newId();
        online.computeIfAbsent(u.uid, k -> new ArrayList<>()).add(c);
        reply.addProperty("code", ApiServer.OK);
        reply.addProperty("message", "");
        reply.addProperty("imClientId", c.id);
        c.send(reply);
        List<JsonObject> queued = pending.remove(u.uid);
        if (queued != null) {
            JsonArray a = new JsonArray();
            queued.forEach(a::add);
            c.send(a);
        }
    }

    /** A private message: stamped and handed to the recipient, unless the recipient blocks the sender. */
    private void chat(Client c, JsonObject msg) {
        long to = msg.get("toUid").getAsLong();
        Store.User sender = store.users.get(c.uid);
        if (!store.users.containsKey(to)) {
            return;
        }
        if (store.blacklists.getOrDefault(to, Set.of()).contains(c.uid)) {
            c.send(barrier(TARGET_PERSONAL, 0, to, "消息被拒收：你在对方的黑名单中", store.users.get(to)));
            return;
        }
        JsonObject out = stamp(msg, sender, TARGET_PERSONAL);
        deliver(to, out);
        echo(c, out);
    }

    private void groupChat(Client c, JsonObject msg) {
        Store.Group g = store.groups.get(msg.get("groupId").getAsLong());
        if (g == null || !g.members.contains(c.uid)) { // the sender's group chat shows why
            c.send(barrier(TARGET_GROUP, 1, msg.get("groupId").getAsLong(), g == null ? "群已解散" : "你不是群成员，消息未发送", store.users.get(c.uid)));
            return;
        }
        JsonObject out = stamp(msg, store.users.get(c.uid), TARGET_GROUP);
        for (long uid : g.members) {
            if (uid != c.uid) {
                deliver(uid, out);
            }
        }
        echo(c, out);
    }

    /** A refusal of a sent message (chatType 0 private, 1 group), shown in the sender's chat with targetKey. */
    private JsonObject barrier(int targetType, int chatType, long targetKey, String content, Store.User user) {
        JsonObject barrier = new JsonObject();
        barrier.addProperty("type", "ImChatBarrierMessage");
        barrier.addProperty("targetType", targetType);
        barrier.addProperty("chatType", chatType);
        barrier.addProperty("targetKey", String.valueOf(targetKey));
        barrier.addProperty("content", content);
        barrier.addProperty("createdTime", System.currentTimeMillis());
        barrier.add("user", user(user));
        return barrier;
    }

    /** The sender's own connections get the stamped message too, as read: the client shows its sent messages from it. */
    private void echo(Client c, JsonObject out) {
        JsonObject own = out.deepCopy();
        own.addProperty("new", false);
        deliver(c.uid, own);
    }

    private JsonObject stamp(JsonObject msg, Store.User sender, int targetType) {
        JsonObject out = msg.deepCopy();
        out.addProperty("id", store.newId());
        out.addProperty("createdTime", System.currentTimeMillis());
        out.addProperty("new", true);
        out.addProperty("targetType", targetType);
        out.add("user", user(sender));
        return out;
    }

    /** A mic room's chat line (ImMicRoomContentMessage, target type 3) to each user in the room. */
    void micRoomChat(Store.User sender, JsonObject room, String content, Iterable<Long> members) {
        JsonObject m = new JsonObject();
        m.addProperty("type", "ImMicRoomContentMessage");
        m.add("room", room);
        m.addProperty("content", content);
        JsonObject out = stamp(m, sender, 3);
        for (long uid : members) {
            deliver(uid, out);
        }
    }

    /** To every connection of the user, or kept until the user logs in. */
    void deliver(long uid, JsonObject msg) {
        List<Client> cs = online.get(uid);
        if (cs == null || cs.isEmpty()) {
            pending.computeIfAbsent(uid, k -> new ArrayList<>()).add(msg);
            return;
        }
        for (Client c : new ArrayList<>(cs)) {
            JsonObject m = msg.deepCopy();
            m.addProperty("imClientId", c.id);
            c.send(m);
        }
    }

    /** Tells an online user that a group joined (0) or left (1) their list. */
    private void groupListChanged(long uid, Store.Group g, int modifyType) {
        JsonObject m = new JsonObject();
        m.addProperty("type", "ImGroupListChangeNotifyMessage");
        m.addProperty("targetType", TARGET_ALONE);
        m.addProperty("modifyType", modifyType);
        m.add("groupInfo", group(g, uid));
        if (online.containsKey(uid)) {
            for (Client c : new ArrayList<>(online.get(uid))) {
                c.send(m);
            }
        }
    }

    byte[] frame(String json) {
        byte[] content = deflate(cipher(Cipher.ENCRYPT_MODE, json.getBytes(StandardCharsets.UTF_8)));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            out.writeInt(1);
            out.writeInt(content.length);
            out.write(content);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    private JsonObject read(byte[] content) {
        try {
            byte[] plain = cipher(Cipher.DECRYPT_MODE, inflate(content));
            JsonElement e = new JsonParser().parse(new String(plain, StandardCharsets.UTF_8));
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (Exception e) {
            return null;
        }
    }

    private byte[] cipher(int mode, byte[] data) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(mode, key);
            return c.doFinal(data);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static byte[] deflate(byte[] data) {
        Deflater d = new Deflater();
        d.setInput(data);
        d.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        while (!d.finished()) {
            out.write(buf, 0, d.deflate(buf));
        }
        d.end();
        return out.toByteArray();
    }

    private static byte[] inflate(byte[] data) throws Exception {
        Inflater i = new Inflater();
        i.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        while (!i.finished()) {
            int n = i.inflate(buf);
            if (n == 0 && (i.needsInput() || i.needsDictionary())) {
                throw new IOException("truncated");
            }
            out.write(buf, 0, n);
        }
        i.end();
        return out.toByteArray();
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    // ---- the HTTP API ----

    private void on(String path, ApiServer.Endpoint e) {
        api.on("im-server/api/" + path, e);
    }

    private void register() {
        on("user/get.htm", r -> user(found(store.users.get(num(r, "uid")))));
        on("friend/get-list.htm", r -> users(r.user().follows, null));
        on("friend/get-mutual-list.htm", r -> users(r.user().follows, r.user()));
        on("chat/blacklist/list.htm", r -> users(blacklist(r.user().uid), null));
        on("chat/blacklist/add.htm", r -> {
            blacklist(r.user().uid).add(found(store.users.get(num(r, "blackUid"))).uid);
            return new JsonObject();
        });
        on("chat/blacklist/remove.htm", r -> {
            blacklist(r.user().uid).remove(num(r, "blackUid"));
            return new JsonObject();
        });
        on("chat/config/list.htm", r -> configs(chatConfigs.get(r.user().uid), -1));
        on("chat/config/set-up.htm", r -> {
            chatConfigs.computeIfAbsent(r.user().uid, k -> new HashMap<>()).put((int) num(r, "type"), r.get("value"));
            return new JsonObject();
        });
        on("group/chat/config/list.htm", r -> {
            Store.Group g = member(r);
            JsonArray a = configs(groupConfigs.get(g.id + "/" + r.user().uid), g.id);
            configs(groupConfigs.get(g.id + "/0"), g.id).forEach(a::add);
            return a;
        });
        on("group/chat/config/set-up.htm", r -> {
            int type = (int) num(r, "type");
            Store.Group g = type == CONFIG_INVITE_AUDIT ? managed(r) : member(r);
            String k = g.id + "/" + (type == CONFIG_INVITE_AUDIT ? 0 : r.user().uid);
            groupConfigs.computeIfAbsent(k, x -> new HashMap<>()).put(type, r.get("value"));
            return new JsonObject();
        });

        on("group/get.htm", r -> {
            Store.Group g = group(r);
            JsonObject info = group(g, uidOf(r));
            if (!r.params.containsKey("_fr")) {
                return info;
            }
            JsonObject simple = new JsonObject();
            simple.add("group", info);
            simple.add("managerList", groupUsers(g, admins(g.id)));
            return simple;
        });
        on("group/get-count-info.htm", r -> group(group(r), uidOf(r)));
        on("group/member/get-group-list.htm", r -> {
            long me = r.user().uid;
            JsonArray a = new JsonArray();
            for (Store.Group g : store.groups.values()) {
                if (g.members.contains(me)) {
                    a.add(group(g, me));
                }
            }
            return a;
        });
        on("group/down-by-uid.htm", r -> {
            long owner = num(r, "uid"); // the groups he is in, as his space counts and lists them
            List<JsonObject> all = new ArrayList<>();
            for (Store.Group g : store.groups.values()) {
                if (g.members.contains(owner)) {
                    all.add(groupItem(g, uidOf(r)));
                }
            }
            return ApiServer.pageToEnd(all, r, "items");
        });
        on("group/create.htm", r -> {
            Store.User me = r.user();
            Store.Group g = new Store.Group();
            g.id = store.newId();
            g.ownerUid = me.uid;
            g.name = r.need("name");
            g.members.add(me.uid);
            store.groups.put(g.id, g);
            groupTexts.put(g.id, new String[]{r.get("announcement"), QiniuUpload.url(r, r.get("logo"))});
            groupTimes.put(g.id, System.currentTimeMillis());
            groupListChanged(me.uid, g, 0); // the creator's groups tab lists it at once
            return group(g, me.uid);
        });
        on("group/update-logo.htm", r -> updated(r, 1, "logo"));
        on("group/update-announcement.htm", r -> updated(r, 0, "announcement"));
        on("group/update-name.htm", r -> {
            Store.Group g = managed(r);
            g.name = r.need("name");
            return group(g, r.user().uid);
        });
        on("group/update-tags.htm", r -> {
            Store.Group g = managed(r);
            List<String> tags = new ArrayList<>();
            new JsonParser().parse(r.get("tagNames").isEmpty() ? "[]" : r.get("tagNames")).getAsJsonArray()
                    .forEach(t -> tags.add(t.getAsString()));
            g.tags = String.join(",", tags);
            return group(g, r.user().uid);
        });
        on("group/delete.htm", r -> {
            Store.Group g = owned(r);
            store.groups.remove(g.id);
            for (long uid : g.members) {
                groupListChanged(uid, g, 1);
            }
            return new JsonObject();
        });

        on("group/member/list.htm", r -> {
            Store.Group g = group(r);
            return groupUsers(g, g.members);
        });
        on("group/member/invite.htm", r -> {
            Store.Group g = member(r);
            Set<Long> added = new LinkedHashSet<>();
            for (String id : AccountApi.split(r.get("uidList"))) {
                Store.User u = store.users.get(Long.parseLong(id));
                if (u != null && g.members.add(u.uid)) {
                    added.add(u.uid);
                    groupListChanged(u.uid, g, 0);
                }
            }
            return groupUsers(g, added);
        });
        on("group/member/join.htm", r -> {
            Store.Group g = group(r);
            long me = r.user().uid;
            if (g.members.contains(me)) {
                return new JsonObject();
            }
            Map<Integer, String> settings = groupConfigs.getOrDefault(g.id + "/0", Map.of());
            if (!"1".equals(settings.get(CONFIG_INVITE_AUDIT))) {
                g.members.add(me);
                groupListChanged(me, g, 0);
                return new JsonObject();
            }
            Apply a = new Apply();
            a.key = "apply" + store.newId();
            a.uid = me;
            a.groupId = g.id;
            a.memo = r.get("memo");
            applies.put(a.key, a);
            Set<Long> deciders = new LinkedHashSet<>(admins(g.id));
            deciders.add(g.ownerUid);
            for (long uid : deciders) {
                JsonObject m = new JsonObject();
                m.addProperty("type", "ImUserAssistantChatMessage");
                m.addProperty("targetType", NAV_GROUP_APPLY); // the client reads it as the system row's item type
                m.addProperty("id", store.newId());
                m.addProperty("toUid", uid);
                m.addProperty("createdTime", System.currentTimeMillis());
                m.addProperty("new", true);
                m.addProperty("content", r.user().nickname + " 申请加入 " + g.name
                        + (a.memo.isEmpty() ? "" : ": " + a.memo));
                m.addProperty("targetKey", String.valueOf(g.id));
                m.addProperty("name", g.name);
                m.addProperty("cover", texts(g.id)[1]);
                JsonObject meta = new JsonObject();
                meta.addProperty("applyKey", a.key);
                m.add("meta", meta);
                m.add("user", user(r.user()));
                deliver(uid, m);
            }
            return new JsonObject();
        });
        on("user/relation/audit/agree.htm", r -> {
            Apply a = applies.get(r.need("metaTargetKey"));
            if (a == null) {
                throw new ApiServer.ApiError(ApiServer.NOT_FOUND, "申请不存在");
            }
            Store.Group g = found(store.groups.get(a.groupId));
            if (!manages(g, r.user().uid)) {
                throw new ApiServer.ApiError(FORBIDDEN, "只有群主或管理员可以同意");
            }
            applies.remove(a.key);
            if (g.members.add(a.uid)) {
                groupListChanged(a.uid, g, 0);
            }
            return new JsonObject();
        });
        on("group/member/remove.htm", r -> {
            Store.Group g = managed(r);
            long uid = num(r, "uid");
            if (uid == g.ownerUid) {
                throw new ApiServer.ApiError(FORBIDDEN, "不能移除群主");
            }
            if (g.members.remove(uid)) {
                admins(g.id).remove(uid);
                groupListChanged(uid, g, 1);
            }
            return new JsonObject();
        });
        on("group/member/leave.htm", r -> {
            Store.Group g = member(r);
            long me = r.user().uid;
            if (me == g.ownerUid) {
                throw new ApiServer.ApiError(FORBIDDEN, "群主不能退群，请解散群");
            }
            g.members.remove(me);
            admins(g.id).remove(me);
            return new JsonObject();
        });
        on("group/member/get-candidates.htm", r -> {
            Store.Group g = member(r);
            Set<Long> friends = new LinkedHashSet<>(r.user().follows);
            friends.removeAll(g.members);
            return users(friends, null);
        });
        on("group/member/online-room-list.htm", r -> {
            Store.Group g = group(r);
            JsonArray rooms = new JsonArray();
            for (long uid : g.members) {
                Store.Room room = store.rooms.get(store.users.get(uid).roomId);
                if (room != null && room.live) { // as nav items: the IM client reads onlineCount and creator
                    JsonObject item = ContentApi.room(r, room);
                    item.addProperty("onlineCount", room.viewers.size());
                    item.addProperty("creator", store.users.get(uid).nickname);
                    rooms.add(item);
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("name", g.name);
            data.addProperty("style", 1);
            data.add("navItemList", rooms);
            return data;
        });
        on("group/manager/list.htm", r -> {
            Store.Group g = group(r);
            return groupUsers(g, admins(g.id));
        });
        on("group/manager/add.htm", r -> {
            Store.Group g = owned(r);
            long uid = num(r, "uid");
            if (!g.members.contains(uid)) {
                throw new ApiServer.ApiError(ApiServer.BAD_REQUEST, "只有群成员可以成为管理员");
            }
            admins(g.id).add(uid);
            return groupUsers(g, admins(g.id));
        });
        on("group/manager/remove.htm", r -> {
            Store.Group g = owned(r);
            admins(g.id).remove(num(r, "uid"));
            return groupUsers(g, admins(g.id));
        });
        on("mic/room/invite.htm", r -> {
            // An invite to a mic room: a share of the room (nav item type 6) to a user (type 1)
            // or to a group's members (type 2), which the app shows as a team-up invite.
            Store.User me = r.user();
            JsonObject item = new JsonObject();
            item.addProperty("type", 6);
            item.addProperty("targetKey", r.need("roomId"));
            item.addProperty("metaTargetKey", r.need("roomId")); // the key a refusal (refuse-all.htm) sends back
            Store.Room room = store.rooms.get(num(r, "roomId"));
            item.addProperty("name", room == null ? me.nickname : room.title);
            item.addProperty("cover", room == null ? "" : room.cover);
            item.addProperty("gameName", room == null ? "" : room.game);
            item.addProperty("creator", String.valueOf(me.uid));
            item.addProperty("desc", me.nickname + " 邀请你加入 " + item.get("name").getAsString());
            JsonObject m = new JsonObject();
            m.add("navItem", item);
            long target = num(r, "targetKey");
            if (num(r, "type") == 2) {
                Store.Group g = found(store.groups.get(target));
                m.addProperty("type", "ImGroupShareChatMessage");
                m.addProperty("groupId", g.id);
                JsonObject out = stamp(m, me, TARGET_GROUP);
                for (long uid : g.members) {
                    if (uid != me.uid) {
                        deliver(uid, out);
                    }
                }
            } else {
                m.addProperty("type", "ImUserShareChatMessage");
                m.addProperty("toUid", found(store.users.get(target)).uid);
                deliver(target, stamp(m, me, TARGET_PERSONAL));
            }
            return new JsonObject();
        });
        on("im/client/active/offline.htm", r -> {
            List<Client> cs = online.getOrDefault(r.user().uid, List.of());
            for (Client c : new ArrayList<>(cs)) {
                if (c.id.equals(r.get("imClientId"))) {
                    cs.remove(c);
                    c.close();
                }
            }
            return new JsonObject();
        });
    }

    private JsonObject updated(ApiServer.Req r, int index, String key) {
        Store.Group g = managed(r);
        texts(g.id)[index] = key.equals("logo") ? QiniuUpload.url(r, r.get(key)) : r.get(key); // only the logo is an uploaded file
        return group(g, r.user().uid);
    }

    private static long num(ApiServer.Req r, String key) {
        try {
            return Long.parseLong(r.need(key));
        } catch (NumberFormatException e) {
            throw new ApiServer.ApiError(ApiServer.BAD_REQUEST, "参数错误：" + key);
        }
    }

    private static <T> T found(T t) {
        if (t == null) {
            throw new ApiServer.ApiError(ApiServer.NOT_FOUND, "不存在");
        }
        return t;
    }

    private static long uidOf(ApiServer.Req r) {
        Store.User u = r.userOrNull();
        return u == null ? -1 : u.uid;
    }

    private Store.Group group(ApiServer.Req r) {
        return found(store.groups.get(num(r, "groupId")));
    }

    private Store.Group member(ApiServer.Req r) {
        Store.Group g = group(r);
        if (!g.members.contains(r.user().uid)) {
            throw new ApiServer.ApiError(FORBIDDEN, "你不是群成员");
        }
        return g;
    }

    private boolean manages(Store.Group g, long uid) {
        return g.ownerUid == uid || admins(g.id).contains(uid);
    }

    private Store.Group managed(ApiServer.Req r) {
        Store.Group g = group(r);
        if (!manages(g, r.user().uid)) {
            throw new ApiServer.ApiError(FORBIDDEN, "只有群主或管理员可以操作");
        }
        return g;
    }

    private Store.Group owned(ApiServer.Req r) {
        Store.Group g = group(r);
        if (g.ownerUid != r.user().uid) {
            throw new ApiServer.ApiError(FORBIDDEN, "只有群主可以操作");
        }
        return g;
    }

    private Set<Long> blacklist(long uid) {
        return store.blacklists.computeIfAbsent(uid, k -> new LinkedHashSet<>());
    }

    private Set<Long> admins(long groupId) {
        return admins.computeIfAbsent(groupId, k -> new LinkedHashSet<>());
    }

    /** A group's announcement and logo. */
    private String[] texts(long groupId) {
        return groupTexts.computeIfAbsent(groupId, k -> new String[]{"", ""});
    }

    private static JsonArray configs(Map<Integer, String> values, long groupId) {
        JsonArray a = new JsonArray();
        if (values != null) {
            values.forEach((type, value) -> {
                JsonObject o = new JsonObject();
                o.addProperty("type", type);
                o.addProperty("value", value);
                if (groupId >= 0) {
                    o.addProperty("groupId", groupId);
                }
                a.add(o);
            });
        }
        return a;
    }

    /** The users among uids (those that mutually follow `mutualWith` when given). */
    private JsonArray users(Set<Long> uids, Store.User mutualWith) {
        JsonArray a = new JsonArray();
        for (long uid : uids) {
            Store.User u = store.users.get(uid);
            if (u != null && (mutualWith == null || u.follows.contains(mutualWith.uid))) {
                a.add(user(u));
            }
        }
        return a;
    }

    /** A user as the IM client reads one. */
    JsonObject user(Store.User u) {
        JsonObject o = new JsonObject();
        o.addProperty("uid", u.uid);
        o.addProperty("nickname", u.nickname);
        o.addProperty("avatar", u.avatar);
        o.addProperty("signature", u.signature);
        o.addProperty("gender", u.gender);
        o.addProperty("roomId", u.roomId == 0 ? -1 : u.roomId);
        o.addProperty("fansCount", AccountApi.fans(store, u));
        o.addProperty("isOnline", !online.getOrDefault(u.uid, List.of()).isEmpty());
        o.addProperty("point", u.coins);
        return o;
    }

    private int role(Store.Group g, long uid) {
        return uid == g.ownerUid ? ROLE_CREATOR : admins(g.id).contains(uid) ? ROLE_MANAGER : ROLE_COMMON;
    }

    private JsonArray groupUsers(Store.Group g, Set<Long> uids) {
        JsonArray a = new JsonArray();
        for (long uid : uids) {
            Store.User u = store.users.get(uid);
            if (u != null) {
                JsonObject o = user(u);
                o.addProperty("role", role(g, uid));
                o.addProperty("groupId", g.id);
                a.add(o);
            }
        }
        return a;
    }

    /** A group with its counts, owner and tags, and the viewer's place in it (role -1 outside). */
    /** A list item as the user's groups page reads it: targetKey, name, cover, meta (the viewer's role, count, max, announcement). */
    JsonObject groupItem(Store.Group g, long viewer) {
        JsonObject item = new JsonObject(), full = group(g, viewer), meta = new JsonObject();
        item.addProperty("targetKey", String.valueOf(g.id));
        item.addProperty("name", g.name);
        item.addProperty("cover", texts(g.id)[1]);
        meta.addProperty("role", full.getAsJsonObject("visitor") == null ? ROLE_OUTSIDER : full.getAsJsonObject("visitor").get("role").getAsInt());
        meta.addProperty("count", g.members.size());
        meta.addProperty("max", full.get("maxCount").getAsInt());
        meta.addProperty("announcement", texts(g.id)[0]);
        item.add("meta", meta);
        return item;
    }

    JsonObject group(Store.Group g, long viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("groupId", g.id);
        o.addProperty("name", g.name);
        o.addProperty("count", g.members.size());
        o.addProperty("maxCount", 100);
        int onlineCount = 0, rooms = 0;
        for (long uid : g.members) {
            onlineCount += online.getOrDefault(uid, List.of()).isEmpty() ? 0 : 1;
            Store.Room room = store.rooms.get(store.users.get(uid).roomId);
            rooms += room != null && room.live ? 1 : 0;
        }
        o.addProperty("onlineCount", onlineCount);
        o.addProperty("onlineRoomCount", rooms);
        o.addProperty("announcement", texts(g.id)[0]);
        o.addProperty("logo", texts(g.id)[1]);
        o.addProperty("createdTime", groupTimes.getOrDefault(g.id, 0L));
        Store.User owner = store.users.get(g.ownerUid);
        if (owner != null) {
            o.add("user", user(owner));
        }
        JsonArray tags = new JsonArray();
        AccountApi.split(g.tags).forEach(tags::add);
        o.add("tags", tags);
        if (store.users.containsKey(viewer)) { // an outsider's role is -1, which the group pages read as "apply to join"
            JsonObject visitor = user(store.users.get(viewer));
            visitor.addProperty("role", g.members.contains(viewer) ? role(g, viewer) : ROLE_OUTSIDER);
            visitor.addProperty("groupId", g.id);
            o.add("visitor", visitor);
        }
        return o;
    }
}
