package com.jalvebex.miroro.host;

import com.jalvebex.miroro.StoragePaths;
import com.jalvebex.miroro.parser.ApiClient;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import server.ApiServer;

/** The API server stand-in on loopback for one test, with the app's base URLs pointed at it. */
public class ServerRule extends ExternalResource {

    public ApiServer server;
    public String base;

    @Override
    protected void before() throws Throwable {
        server = new ApiServer();
        base = "http://127.0.0.1:" + server.start(0) + "/";
        ApiClient.baseUrl = base;
        StoragePaths.baseUrl = base;
        ApiClient.release();
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Idles the main looper, letting background requests answer, until done holds (at most ~5 s). */
    public static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return done.getAsBoolean();
    }
}
