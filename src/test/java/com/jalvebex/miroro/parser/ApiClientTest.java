package com.jalvebex.miroro.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import server.ApiServer;
import tv.miroro.zues.CryptoUtils;

/** ApiClient against the API server stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    private ApiServer server;

    /** What one ApiCallback received. */
    static class Result implements ApiCallback {
        JSONObject json;
        int failure;
        boolean done;

        public void onStart() {
        }

        public void onSuccess(String body, JSONObject json) {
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

    @Test
    public void loginChecksThePasswordAndGivesAToken() throws Exception {
        Result bad = new Result();
        ApiClient.getInstance().login(bad, "13800000001", CryptoUtils.encrypt("wrong"), "imei", null);
        assertEquals(1112, bad.await().json.getInt("code"));

        Result good = new Result();
        ApiClient.getInstance().login(good, "13800000001", CryptoUtils.encrypt("123456"), "imei", null);
        JSONObject data = good.await().json.getJSONObject("data");
        assertEquals(0, good.json.getInt("code"));
        assertEquals("Alice", data.getString("nickname"));
        assertNotNull(data.getString("token"));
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
}
