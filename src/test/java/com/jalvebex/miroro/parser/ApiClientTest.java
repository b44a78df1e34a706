package com.jalvebex.miroro.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalvebex.miroro.KasConfigManager;
import com.jalvebex.miroro.data.CacheEntry;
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
}
