/*
 * Stand-in for the app's API server (its data): accounts, sessions, profiles, follows, rooms,
 * posts ("dynamics") with likes and comments, topics, messages and balances, all in memory.
 * A few accounts and rooms are created at start so that a fresh server has something to list.
 */
package server;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Store {

    static class User {
        long uid;
        String account, password, nickname, avatar = "", gender = "male", signature = "";
        long coins;
        long roomId;
        String tags = "", phone = "";
        /* Where the user's device last was ("longitude,latitude", sent with nearby requests); "" unknown. */
        String gps = "";
        int renames;
        /* When the user last logged in (ms); 0 never. */
        long loginTime;
        final List<Long> pushOff = new ArrayList<>();
        final Set<Long> follows = new LinkedHashSet<>();
        final List<String[]> avatars = new ArrayList<>();
        /* Pocket gifts: gift kind id to count. */
        final Map<Long, Integer> pocket = new LinkedHashMap<>();
    }

    static class Gift {
        long id, price;
        String name;
    }

    static class Room {
        long roomId, ownerUid;
        String title, cover = "", game;
        boolean live;
        /* Who watches it now: the users whose last opened room it is. */
        final Set<Long> viewers = new LinkedHashSet<>();
        final Set<Long> admins = new LinkedHashSet<>();
        final Set<Long> forbidden = new LinkedHashSet<>();
        final Map<Long, Long> gifts = new LinkedHashMap<>();
    }

    static class Group {
        long id, ownerUid;
        String name, tags = "";
        final Set<Long> members = new LinkedHashSet<>();
    }

    static class Topic {
        long id;
        String name, description = "";
        final Set<Long> fans = new LinkedHashSet<>();
    }

    static class Comment {
        long id, uid, replyUid, time;
        String content;
    }

    static class Post {
        long id, uid, time;
        String content, category = "", topicId = "";
        /* The pictures: uploaded key and its "WxH" size each. */
        final List<String[]> pictures = new ArrayList<>();
        /* A video post's video (its id), the video's screenshot key and its game. */
        String videoId = "", cover = "", videoGame = "";
        /* The gifts sent to a video post: sender uid, coins, time each. */
        final List<long[]> tips = new ArrayList<>();
        final Set<Long> likers = new LinkedHashSet<>();
        /* When each liker liked it. */
        final Map<Long, Long> likeTimes = new HashMap<>();
        final List<Comment> comments = new ArrayList<>();
    }

    static class Message {
        long id, toUid, fromUid, time, postId;
        String type, content;
        boolean read;
    }

    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<String, User> accounts = new HashMap<>();
    final Map<String, Long> sessions = new HashMap<>();
    final Map<Long, Room> rooms = new LinkedHashMap<>();
    final Map<Long, Gift> giftKinds = new LinkedHashMap<>();
    final Map<Long, Post> posts = new LinkedHashMap<>();
    final List<Message> messages = new ArrayList<>();
    final Map<Long, Topic> topics = new LinkedHashMap<>();
    /* The post zones (a game's posts): zone id to name. */
    final Map<Long, String> zones = new LinkedHashMap<>();
    final List<String[]> reports = new ArrayList<>();
    final Map<Long, Group> groups = new LinkedHashMap<>();
    final List<String[]> feedbacks = new ArrayList<>();
    final List<String> searches = new ArrayList<>();
    /* Each user's blacklist (the IM server's, the play module's and the QQ groups'): the uids he refuses. */
    final Map<Long, Set<Long>> blacklists = new HashMap<>();
    final Map<String, String> verifyCodes = new HashMap<>();
    /* Released builds: package name to {versionCode, version, description} (UpdateApi). */
    final Map<String, String[]> releases = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long nextId = 1000;

    Store() {
        releases.put("com.jalvebex.miroro", new String[]{"2", "1.1.0", "播放更流畅，修复了一些问题"});
        releases.put("com.jalvebex.funcso", new String[]{"2", "1.1", "播放器功能更新"});
        releases.put("egretruntime", new String[]{"1", "1.0", "Egret 运行时"}); // the game engine, served as a zip (UpdateApi.runtimeZip)
        String[][] seed = {{"13800000001", "123456", "Alice", "Honor of Kings", "female"},
                {"13800000002", "123456", "Bob", "PUBG Mobile", "male"}, {"13800000003", "123456", "Carol", "Honor of Kings", "female"}};
        for (String name : new String[]{"Daily", "Games", "Funny"}) {
            Topic t = new Topic();
            t.id = newId();
            t.name = name;
            topics.put(t.id, t);
        }
        for (String[] s : seed) {
            User u = addUser(s[0], md5(s[1]), s[2], s[4]);
            Room r = openRoom(u, s[2] + "'s room", s[3]);
            r.live = true;
            Group g = new Group();
            g.id = newId();
            g.ownerUid = u.uid;
            g.name = s[3] + " fans";
            g.tags = s[3];
            g.members.add(u.uid);
            groups.put(g.id, g);
            if (!zones.containsValue(s[3])) {
                zones.put(zones.size() + 1L, s[3]);
            }
            long zone = 0;
            for (Map.Entry<Long, String> z : zones.entrySet()) {
                zone = z.getValue().equals(s[3]) ? z.getKey() : zone;
            }
            addPost(u, "Hello from " + s[2], String.valueOf(zone), String.valueOf(topics.keySet().iterator().next()));
        }
        accounts.get("13800000002").gps = "116.40,39.90"; // Bob's phone was last in Beijing, Carol's in Shanghai
        accounts.get("13800000003").gps = "121.47,31.23";
    }

    synchronized long newId() {
        return ++nextId;
    }

    synchronized User addUser(String account, String password, String nickname, String gender) {
        User u = new User();
        u.uid = newId();
        u.account = account;
        u.password = password;
        u.nickname = nickname;
        u.gender = gender;
        u.coins = 100;
        users.put(u.uid, u);
        accounts.put(account, u);
        return u;
    }

    synchronized Room openRoom(User owner, String title, String game) {
        Room r = new Room();
        r.roomId = newId();
        r.ownerUid = owner.uid;
        r.title = title;
        r.game = game;
        owner.roomId = r.roomId;
        rooms.put(r.roomId, r);
        return r;
    }

    synchronized Post addPost(User author, String content, String category, String topicId) {
        Post p = new Post();
        p.id = newId();
        p.uid = author.uid;
        p.time = System.currentTimeMillis();
        p.content = content;
        p.category = category;
        p.topicId = topicId;
        posts.put(p.id, p);
        return p;
    }

    synchronized void notify(long toUid, long fromUid, String type, String content, long postId) {
        if (toUid == fromUid) {
            return;
        }
        Message m = new Message();
        m.id = newId();
        m.toUid = toUid;
        m.fromUid = fromUid;
        m.type = type;
        m.content = content;
        m.postId = postId;
        m.time = System.currentTimeMillis();
        messages.add(m);
    }

    synchronized String newSession(User u) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        String token = hex(b);
        sessions.put(token, u.uid);
        return token;
    }

    synchronized String newVerifyCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        verifyCodes.put(phone, code);
        return code;
    }

    synchronized User userByToken(String token) {
        Long uid = token == null ? null : sessions.get(token);
        return uid == null ? null : users.get(uid);
    }

    /** The user named by uid, or else the owner of roomId. */
    synchronized User target(String uid, String roomId) {
        try {
            if (uid != null && !uid.isEmpty()) {
                return users.get(Long.parseLong(uid));
            }
            Room r = roomId == null || roomId.isEmpty() ? null : rooms.get(Long.parseLong(roomId));
            return r == null ? null : users.get(r.ownerUid);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static String md5(String s) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }
}
