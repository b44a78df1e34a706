package com.jalvebex.miroro;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvebex.miroro.host.ServerRule;
import com.jalvebex.miroro.login.LoginManager;
import com.jalvebex.miroro.parser.ApiClient;
import com.jalvebex.miroro.prefs.PrefsManager;
import com.jalvebex.miroro.ui.ViewWelcome;
import com.jalvebex.miroro.view.activity.topic.TopicDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import server.ApiServer;

/** The API server stand-in on loopback for a test, and the waits the app's asynchronous calls need. */
public abstract class AppTestBase {

    protected ApiServer server;
    private static MiroRoTV main;

    @Before
    public void startServer() throws Exception {
        server = new ApiServer();
        ServerRule.pointAt("http://127.0.0.1:" + server.start(0) + "/");
        LoginManager.release();
        PrefsManager.getInstance().release();
        // a fresh process: no MiroRoTV left over from another test class (a second one finishes at once)
        java.lang.reflect.Field top = MiroRoTV.class.getDeclaredField("topInstance");
        top.setAccessible(true);
        top.set(null, null);
        bindDownloader(); // the app's start checks the game engine, which downloads through it
    }

    /** Starts the IM server stand-in and points the IM client at it, before the login that connects it. */
    protected void startIm() throws java.io.IOException {
        System.setProperty("miroro.im.port", String.valueOf(server.im.start(0)));
        com.jalvebex.miroro.im.ChatManager.appKey = "127.0.0.1";
        KasConfigManager.getInstance().debugMode = true; // connected, as the network receiver sets it
        imStarted = true;
    }

    private boolean imStarted;

    /** The screens next() opened: destroyed after the test, so no page of theirs stays on the app's buses. */
    private static final java.util.List<org.robolectric.android.controller.ActivityController<?>> opened = new java.util.ArrayList<>();

    @After
    public void stopServer() throws java.io.IOException {
        for (int i = opened.size() - 1; i >= 0; i--) {
            opened.get(i).pause().stop().destroy();
        }
        opened.clear();
        if (main != null) {
            main.finish();
            main = null;
        }
        ServerRule.release();
        if (imStarted) {
            server.im.stop();
            KasConfigManager.getInstance().debugMode = false;
        }
        server.stop();
    }

    /** Lets the app's threads and the main looper run until the condition holds (at most about 10 s). */
    protected static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        return condition.getAsBoolean();
    }

    protected static void login(Activity activity, String account) throws InterruptedException {
        ServerRule.login(activity, account);
    }

    /** The server's reply to a GET through the app's client (with the logged-in user's token). */
    protected static org.json.JSONObject call(String path, Object... params) throws InterruptedException {
        org.json.JSONObject[] reply = {null};
        ApiClient.getInstance().get(path, new com.jalvebex.miroro.parser.ApiCallback() {
            public void onStart() {
            }

            public void onSuccess(String body, org.json.JSONObject json) {
                reply[0] = json;
            }

            public void onFailure(int errCode, String errMsg) {
            }
        }, params);
        assertTrue("no reply from " + path, waitFor(() -> reply[0] != null));
        return reply[0];
    }

    /** Another account's request over plain HTTP, as that user's own device makes it: a login, then path with its token. */
    protected static org.json.JSONObject as(String account, String path, String params) throws Exception {
        String token = http("api/user/login.htm?account=" + account + "&password=e10adc3949ba59abbe56e057f20f883e")
                .getJSONObject("data").getString("token");
        return http(path + "?token=" + token + "&" + params);
    }

    /** Another device's request over plain HTTP. */
    protected static org.json.JSONObject http(String path) throws Exception {
        try (java.util.Scanner in = new java.util.Scanner(new java.net.URL(ApiClient.baseUrl + path).openStream(), "UTF-8")) {
            return new org.json.JSONObject(in.useDelimiter("\\A").next());
        }
    }

    /** The app's start past the splash (no guide): MiroRoTV with the four tabs when logged in, else the login page. */
    protected static MiroRoTV startMain() throws InterruptedException {
        PrefsManager.getInstance().setGuideVersion(org.robolectric.RuntimeEnvironment.getApplication(), 2);
        main = Robolectric.buildActivity(MiroRoTV.class).setup().get();
        waitFor(() -> !(main.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof ViewWelcome));
        return main;
    }

    /** MiroRoTV for a returning user: the first-run tips over the tabs already seen. */
    protected static MiroRoTV startMainAsReturningUser() throws InterruptedException {
        PrefsManager.getInstance().setNotifyHomeToolbar(false);
        PrefsManager.getInstance().setNotifyHomeFilter(false);
        return startMain();
    }

    /** A topic's page as a user opens it: a touch on the dynamics tab, then on the topic's name there. */
    protected static TopicDetailActivity openTopic(MiroRoTV main, String topic) throws InterruptedException {
        touch(waitForText(main, main.getString(R.string.home_dynamics)));
        drawFrame(main.getWindow().getDecorView()); // the pager's scroll to the tab ends
        touch(waitForText(main, topic));
        return next(main, TopicDetailActivity.class);
    }

    /** Draws one frame of the view's window, so a pager's or page's scroll ends. */
    protected static void drawFrame(View view) {
        view.getRootView().draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888)));
    }

    /** The screen the given one started last, built and shown as Android would. */
    protected static <T extends Activity> T openedFrom(Activity from, Class<T> screen) {
        android.content.Intent next = org.robolectric.Shadows.shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing opened from " + from, next);
        org.junit.Assert.assertEquals(screen.getName(), next.getComponent().getClassName());
        org.robolectric.android.controller.ActivityController<T> opening = Robolectric.buildActivity(screen, next);
        opened.add(opening);
        return opening.setup().get();
    }

    /** The downloader's own service (FileDownloader's) bound in this process, as Android would bind it. */
    public static void bindDownloader() {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        for (Class<?> c : new Class<?>[]{com.liulishuo.filedownloader.services.FileDownloadService.SharedMainProcessService.class,
                com.liulishuo.filedownloader.services.FileDownloadService.SeparateProcessService.class}) {
            android.app.Service s = Robolectric.buildService((Class<? extends android.app.Service>) c).create().get();
            android.content.Intent bind = new android.content.Intent(app, c);
            org.robolectric.Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), s.onBind(bind));
        }
        // its service, in this process here, took the app's message receiver (which the app's side sets only once)
        com.liulishuo.filedownloader.message.MessageSnapshotFlow.getImpl().setReceiver(new com.liulishuo.filedownloader.MessageSnapshotGate());
    }

    /** Taps the room with this title in MiroRoTV's live grid and shows the player's anchor tab once the room is loaded. */
    protected static com.jalvebex.miroro.player.VideoPlayer anchorTab(MiroRoTV main, String title) throws InterruptedException {
        tap(main, title);
        com.jalvebex.miroro.player.VideoPlayer room = next(main, com.jalvebex.miroro.player.VideoPlayer_.class);
        android.support.v4.view.ViewPager tabs = (android.support.v4.view.ViewPager) room.findViewById(R.id.vp_main);
        assertTrue("room not loaded", waitFor(() -> room.getPlayInfo().getRoomInfo() != null && tabs.getAdapter() != null));
        tabs.setCurrentItem(1);
        return room;
    }

    /** The shown TextView under root whose text contains the given text, or null. */
    protected static TextView findText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text) && root.isShown()) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the main screen's "+" button, then the menu items with these labels in turn (as a user opens record pages). */
    protected static void tapPlusMenu(MiroRoTV main, String... labels) throws InterruptedException {
        View root = main.getWindow().getDecorView();
        Class<? extends View> plus = com.jalvebex.miroro.widget.circlefloatingactionmenu.FloatingActionButton.class;
        assertTrue("no + button", waitFor(() -> find(root, plus) != null));
        while (org.robolectric.Shadows.shadowOf(main).getNextStartedActivity() != null) {
            // a page the start opened (the splash ad's link), left behind
        }
        find(root, plus).performClick();
        for (String label : labels) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            View item = menuItem(root, label);
            assertNotNull("no menu item " + label, item);
            item.performClick();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the ring's animation
        }
    }

    private static View menuItem(View root, String label) {
        if (root instanceof com.jalvebex.miroro.widget.circlefloatingactionmenu.SubActionButton) {
            TextView text = findText(root, label);
            return text != null && text.getText().toString().equals(label) ? root : null;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = menuItem(((ViewGroup) root).getChildAt(i), label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first view of the given type under root, or null. */
    protected static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    protected static TextView waitForText(Activity activity, String text) throws InterruptedException {
        View root = activity.getWindow().getDecorView();
        waitFor(() -> findText(root, text) != null);
        TextView found = findText(root, text);
        assertNotNull("not shown: " + text, found);
        return found;
    }

    /** The WCAG contrast of a (translucent) text colour laid on its background, 1 to 21: 4.5 or more reads as normal-size text. */
    protected static double contrast(int text, int background) {
        float a = android.graphics.Color.alpha(text) / 255f;
        int laid = android.graphics.Color.rgb(Math.round(a * (text >> 16 & 255) + (1 - a) * (background >> 16 & 255)),
                Math.round(a * (text >> 8 & 255) + (1 - a) * (background >> 8 & 255)), Math.round(a * (text & 255) + (1 - a) * (background & 255)));
        double lt = android.graphics.Color.luminance(laid) + 0.05, lb = android.graphics.Color.luminance(background | 0xFF000000) + 0.05;
        return Math.max(lt, lb) / Math.min(lt, lb);
    }

    /** A finger down and up at the view's centre, dispatched through its window; then the click it posts runs. */
    protected static void touch(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0));
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Checks the control shows its word at a nonzero size, then touches its centre, as a user does. */
    protected static void touch(View control, String word) {
        assertTrue(word + " not shown", control.isShown() && control.getWidth() > 0 && control.getHeight() > 0 && word.contentEquals(((TextView) control).getText()));
        touch(control);
    }

    /** A user's flings down the list, each ending idle, where the list asks for more, until its last row shows; one more, and it stays at its end. */
    protected static void scrollToEnd(View root, String last, String first) throws InterruptedException {
        android.support.v7.widget.RecyclerView list = find(root, android.support.v7.widget.RecyclerView.class);
        for (int i = 0; i < 20 && findText(root, last) == null; i++) {
            list.smoothScrollBy(0, 1600);
            waitFor(() -> list.getScrollState() == android.support.v7.widget.RecyclerView.SCROLL_STATE_IDLE && list.canScrollVertically(1));
        }
        list.smoothScrollBy(0, 1600);
        org.junit.Assert.assertFalse("the list restarted", waitFor(() -> findText(root, first) != null));
        org.junit.Assert.assertNotNull("the list's end not shown", findText(root, last));
    }

    /** Taps the shown text as a user does: the nearest view at it that takes taps. */
    protected static void tap(Activity activity, String text) throws InterruptedException {
        View v = waitForText(activity, text);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        assertTrue(v.performClick());
    }

    /** Taps the view with the given id in the row (or panel) that shows the text. */
    protected static void tap(Activity activity, String text, int id) throws InterruptedException {
        View v = waitForText(activity, text);
        while (v.findViewById(id) == null) {
            v = (View) v.getParent();
        }
        assertTrue(v.findViewById(id).performClick());
    }

    /** The screen that from started last, created as the system creates it. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        android.content.Intent intent = org.robolectric.Shadows.shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, intent);
        org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
        org.robolectric.android.controller.ActivityController<T> screen = Robolectric.buildActivity(type, intent);
        opened.add(screen);
        return screen.setup().get();
    }
}
