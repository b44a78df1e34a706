package com.jalvebex.miroro.im;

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

/** J33: a login connects the IM client to the IM server stand-in, which logs it in by the session token. */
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
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(ImClientExecutor.getImClientId().length() > 0);
        LoginManager.getInstance().loginWithCredentials("13800000002", "123456", activity, null);
        for (int i = 0; i < 300 && ImClientExecutor.getImClientId().isEmpty(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        assertTrue("login failed", LoginManager.getInstance().isLoggedIn());
        assertTrue("the IM server gave no client id", ImClientExecutor.getImClientId().length() > 0);
    }
}
