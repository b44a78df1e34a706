package com.jalvebex.miroro.host;

import static org.junit.Assert.assertTrue;

import com.jalvebex.miroro.StoragePaths;
import com.jalvebex.miroro.im.ChatManager;
import com.jalvebex.miroro.login.LoginManager;
import com.jalvebex.miroro.parser.ApiClient;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.ApiServer;
import tv.miroro.record.network.MiroRoLuApiParams;

/** The API server stand-in on loopback for one test, with the app's base URLs pointed at it. */
public class ServerRule extends ExternalResource {

    public ApiServer server;
    public String base;

    @Override
    protected void before() throws Throwable {
        server = new ApiServer();
        base = "http://127.0.0.1:" + server.start(0) + "/";
        pointAt(base);
    }

    @Override
    protected void after() {
        release();
        server.stop();
    }

    /** Points the app's base URLs at base, as the app reads them once at its start. */
    public static void pointAt(String base) {
        ApiClient.baseUrl = base;
        StoragePaths.baseUrl = base;
        MiroRoLuApiParams.apiBaseUrl = base; // the record module's host, read once at its start
        tv.miroro.record.net.ApiConfig.apiHost = base; // the record API's host, likewise
        tv.miroro.record.net.ApiConfig.chatHost = base; // the room chat's host, likewise
        tv.miroro.record.api.UploadManager.upHost = base.substring("http://".length(), base.length() - 1); // Qiniu's upload host
        com.tm.sdk.config.BaseConfig.getInstance().setPmsHost(base.substring(0, base.length() - 1)); // the free-flow order pages' host (miroro.freeflow.pms)
        com.talnobex.allmodules.util.Constant.baseApi = base; // the ad server (miroro.ad.base)
        ApiClient.release();
        try { // the IM HTTP API, whose base ImRequest reads once per process
            java.lang.reflect.Field im = tv.miroro.im.client.http.ImRequest.class.getDeclaredField("baseUrl");
            im.setAccessible(true);
            im.set(null, base + "im-server");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Drops a test's login: its IM client, so that a later test's login connects afresh, its mic seat, and its session. */
    public static void release() {
        ChatManager.release();
        tv.miroro.record.RtcService.syncStatusForOutMic(); // a mic seat turns IM invites away
        LoginManager.getInstance().clearUser();
    }

    /** Logs account (password 123456) in from host, as the login page does, and waits for the session. */
    public static void login(Activity host, String account) throws InterruptedException {
        LoginManager.getInstance().clearUser(); // a session of an earlier test's server
        LoginManager.getInstance().loginWithCredentials(account, "123456", host, null);
        assertTrue("login failed", idleUntil(() -> LoginManager.getInstance().isLoggedIn()));
    }

    /** Idles the main looper, letting background requests answer, until done holds (at most ~5 s). */
    public static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return done.getAsBoolean();
    }

    /** The texts of the views with the given id under root, in layout order. */
    public static List<String> texts(View root, int id) {
        List<String> out = new ArrayList<>();
        if (root.getId() == id && root instanceof TextView && root.isShown()) {
            out.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return out;
    }

    /** The texts shown under the given id once any shows (laid out as a phone screen). */
    public static List<String> shown(Activity activity, int id) throws InterruptedException {
        View root = activity.getWindow().getDecorView();
        ServerRule.idleUntil(() -> {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 4000);
            return !texts(root, id).isEmpty();
        });
        return texts(root, id);
    }
}
