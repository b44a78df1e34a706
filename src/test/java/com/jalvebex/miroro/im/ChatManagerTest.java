package com.jalvebex.miroro.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.jalvebex.miroro.login.LoginManager;
import com.jalvebex.miroro.parser.ApiClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import server.ApiServer;
import tv.miroro.im.client.ImClientExecutor;

/** A login connects the IM client to the IM server stand-in, which logs it in by the session token. */
@RunWith(RobolectricTestRunner.class)
public class ChatManagerTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = new ApiServer();
        ApiClient.baseUrl = "http://127.0.0.1:" + server.start(0) + "/";
        ApiClient.release();
        System.setProperty("miroro.im.port", String.valueOf(server.im.start(0)));
        ChatManager.appKey = "127.0.0.1";
    }

    @After
    public void tearDown() throws Exception {
        ChatManager.release();
        server.im.stop();
        server.stop();
        System.clearProperty("miroro.im.port");
    }

    @Test
    public void loginConnectsToTheImServer() throws Exception {
        assertFalse(ImClientExecutor.getImClientId().length() > 0);
        login();
        assertTrue("login failed", LoginManager.getInstance().isLoggedIn());
        assertTrue("the IM server gave no client id", ImClientExecutor.getImClientId().length() > 0);
    }

    private static void login() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoginManager.getInstance().loginWithCredentials("13800000002", "123456", activity, null);
        for (int i = 0; i < 300 && ImClientExecutor.getImClientId().isEmpty(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }

    /** A link the server closed is noticed at once: a message sent then fails with an error instead of being lost. */
    @Test
    public void closedLinkFailsTheNextSend() throws Exception {
        login();
        server.im.stop();
        String[] result = {null};
        for (int i = 0; i < 30 && !"error".equals(result[0]); i++) {
            Thread.sleep(100);
            ImClientExecutor.send(new tv.miroro.im.client.message.category.heartbeat.ImClientHeartbeatMessage(), new tv.miroro.im.client.ImMessageSendCallback() {
                public void onSuccess(tv.miroro.im.client.message.ImMessage message) {
                    result[0] = "sent";
                }

                public void onError(tv.miroro.im.client.ErrorResponse error, tv.miroro.im.client.message.ImMessage message) {
                    result[0] = "error";
                }
            });
        }
        assertEquals("error", result[0]);
    }
}
