package com.jalvebex.miroro.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalvebex.miroro.KasConfigManager;
import com.jalvebex.miroro.data.CacheEntry;
import com.jalvebex.miroro.data.HomeBadgeData;
import com.jalvebex.miroro.data.ManagerList;
import com.jalvebex.miroro.data.UserItem;
import com.jalvebex.miroro.network.RequestManager;
import com.jalvebex.miroro.data.RoomInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.jalvebex.miroro.toolkit.update.UpdateRequest;

import server.ApiServer;
import tv.miroro.zues.CryptoUtils;

/** ApiClient against the API server stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    private ApiServer server;

    /** What one ApiCallback received. */
    static class Result implements ApiCallback {
        JSONObject json;
        String body;
        int failure;
        boolean done;

        public void onStart() {
        }

        public void onSuccess(String body, JSONObject json) {
            this.body = body;
            this.json = json;
            done = true;
        }

        public void onFailure(int errCode, String errMsg) {
            failure = errCode;
            done = true;
        }

        Result await() throws InterruptedException {
            for (int i = 0; i < 500 && !done; i++) {
                Thread.sleep(10);
                ShadowLooper.idleMainLooper();
            }
            assertTrue("no reply", done);
            return this;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = new ApiServer();
        ApiClient.baseUrl = "http://127.0.0.1:" + server.start(0) + "/";
        ApiClient.release();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** As LoginManager logs in: encrypted password, reply read by ResponseParser.parseUser. */
    @Test
    public void loginChecksThePasswordAndGivesAToken() throws Exception {
        Result bad = new Result();
        ApiClient.getInstance().login(bad, "13800000001", CryptoUtils.encrypt("wrong"), "imei", null);
        CacheEntry refused = ResponseParser.parseUser(bad.await().json, true);
        assertEquals(1112, refused.count);
        assertNull(refused.payload);

        Result good = new Result();
        ApiClient.getInstance().login(good, "13800000001", CryptoUtils.encrypt("123456"), "imei", null);
        CacheEntry entry = ResponseParser.parseUser(good.await().json, true);
        assertEquals(0, entry.count);
        RoomInfo user = (RoomInfo) entry.payload;
        assertEquals("Alice", user.anchorName);
        assertTrue(user.startTime > 0);

        // The token opens the session: a request that needs it now succeeds.
        ApiClient.getInstance().token = user.title;
        Result balance = new Result();
        ApiClient.getInstance().requestBalance(balance);
        assertEquals(0, balance.await().json.getInt("code"));
    }

    @Test
    public void requestWithoutSessionGetsAnErrorCode() throws Exception {
        Result r = new Result();
        ApiClient.getInstance().requestBalance(r);
        assertEquals(401, r.await().json.getInt("code"));
    }

    @Test
    public void unreachableServerIsAFailure() throws Exception {
        server.stop();
        Result r = new Result();
        ApiClient.getInstance().getHotWords(r);
        assertEquals(-1, r.await().failure);
        server.start(0);
    }

    /** The update check signs its query (CryptoUtils.digest); the server answers only a good signature. */
    @Test
    public void signedUpdateRequestFindsNewerPackage() throws Exception {
        KasConfigManager.application = RuntimeEnvironment.getApplication(); // as the app's start sets it
        String url = ApiClient.baseUrl + "v2/osmcommon?";
        Result older = new Result();
        UpdateRequest.request(url, older, "method", "common.getUpdateVersionInfo", "app_name", "com.jalvebex.funcso", "app_version", "1");
        older.await();
        assertTrue(older.body, older.body.contains("rc=\"0\"") && older.body.contains("<apk_versionCode>2<"));

        Result current = new Result();
        UpdateRequest.request(url, current, "method", "common.getUpdateVersionInfo", "app_name", "com.jalvebex.funcso", "app_version", "2");
        assertTrue(current.await().body.contains("rc=\"1\""));
    }

    /** The mine tab's badges: another user's like and comment show in MessageParser's unread counts. */
    @Test
    public void likesAndRepliesReachTheAuthorsUnreadCounts() throws Exception {
        String alice = login("13800000001");
        ApiClient.getInstance().token = login("13800000002");
        Result feed = new Result();
        ApiClient.getInstance().getTlcTimeline("1", null, feed, false);
        org.json.JSONArray posts = feed.await().json.getJSONObject("data").getJSONArray("items");
        String post = null;
        for (int i = 0; i < posts.length(); i++) {
            if (posts.getJSONObject(i).getJSONObject("creator").getString("nickname").equals("Alice")) {
                post = posts.getJSONObject(i).getString("timelineId");
            }
        }
        Result like = new Result();
        ApiClient.getInstance().likeDynamics(post, like, null);
        like.await();
        Result comment = new Result();
        ApiClient.getInstance().commentDynamics(comment, post, null, "nice", null);
        comment.await();

        ApiClient.getInstance().token = alice;
        Result unread = new Result();
        ApiClient.getInstance().requestUnreadMessages(unread);
        CacheEntry entry = MessageParser.parseUnreadCounts(unread.await().json);
        assertEquals(0, entry.count);
        HomeBadgeData badge = ((java.util.List<HomeBadgeData>) entry.payload).get(0);
        assertEquals("1", badge.upCount);
        assertEquals("1", badge.replyCount);
        assertEquals("2", badge.count);
    }

    /** Room managers: only the owner appoints them, and ManagerParser lists them for the owner. */
    @Test
    public void ownerAppointsManagersOthersAreRefused() throws Exception {
        JSONObject alice = loginReply("13800000001").getJSONObject("data");
        JSONObject bob = loginReply("13800000002").getJSONObject("data");
        String room = alice.getString("roomId");

        ApiClient.getInstance().token = bob.getString("token");
        Result refused = new Result();
        ApiClient.getInstance().addAdmin(room, bob.getString("uid"), refused);
        assertEquals(400, refused.await().json.getInt("code"));

        ApiClient.getInstance().token = alice.getString("token");
        Result added = new Result();
        ApiClient.getInstance().addAdmin(room, bob.getString("uid"), added);
        assertEquals(0, added.await().json.getInt("code"));
        Result list = new Result();
        RequestManager.getInstance().getManagers(list, room);
        ManagerList managers = (ManagerList) ManagerParser.parseManager(list.await().json).payload;
        assertTrue(managers.isCreator);
        assertEquals(bob.getString("uid"), ((UserItem) managers.managers.get(0)).uid);
    }

    private static JSONObject loginReply(String account) throws Exception {
        Result r = new Result();
        ApiClient.getInstance().login(r, account, CryptoUtils.encrypt("123456"), "imei", null);
        return r.await().json;
    }

    private static String login(String account) throws Exception {
        return ((RoomInfo) ResponseParser.parseUser(loginReply(account), true).payload).title;
    }
}
