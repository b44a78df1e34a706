package com.jalvebex.game.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import com.jalvebex.game.ui.activity.AboutGameActivity;
import com.jalvebex.game.ui.activity.GameNextActivity;
import com.jalvebex.game.ui.activity.GameSchemeActivity;
import com.jalvebex.game.mgr.StatusMgr;
import com.jalvebex.game.ui.activity.GameHotelGameActivity;
import com.jalvebex.game.ui.fragment.invite.GameInviteDialog;
import com.jalvebex.game.ui.view.GameView;
import com.jalvebex.game.ui.view.HotelView;
import com.jalvebex.miroro.AppTestBase;
import com.jalvebex.miroro.MiroRoTV;
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.ui.Activity_H5;
import com.jalvebex.miroro.view.activity.SingleFragmentWithTitleActivity;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.host.ServerRule;
import com.jalvebex.miroro.parser.ApiCallback;
import com.jalvebex.miroro.parser.ApiClient;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The game hall and its chushougame:// links against the server stand-in's xapi endpoints. */
@RunWith(RobolectricTestRunner.class)
public class GameHallTest extends AppTestBase {

    private static Intent nextStarted(Activity activity) throws InterruptedException {
        ServerRule.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The Discover tab's game center opens the server's game center page (m/gamecenter.htm) under its title. */
    @Test
    public void discoverGameCenterOpensItsPage() throws Exception {
        MiroRoTV main = enterHall();
        main.findViewById(R.id.rl_game_center).performClick();
        Activity_H5 page = Robolectric.buildActivity(Activity_H5.class, nextStarted(main)).setup().get();
        assertEquals(ApiClient.baseUrl + "m/gamecenter.htm", page.url);
        ServerRule.idleUntil(() -> findText(page.getWindow().getDecorView(), page.getString(R.string.discover_game_center)) != null);
        assertNotNull(findText(page.getWindow().getDecorView(), page.getString(R.string.discover_game_center)));
        try (java.util.Scanner in = new java.util.Scanner(new java.net.URL(page.url).openStream(), "UTF-8")) {
            assertTrue(in.useDelimiter("\\A").next().contains("Honor of Kings")); // the games of the server's rooms
        }
    }

    /** The game zone's center button shows the hall page; its bridge shares a game and starts an H5 game, whose bridge authorizes the user, walks its friend list a page at a time, each once, and opens the invite dialog; the game's buttons and its exit dialog's read on their colours. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void gameCenterSharesAndStartsAGame() throws Exception {
        enterHall();
        SingleFragmentWithTitleActivity center = openHall();
        MiroRoGameHallJS bridge = hallBridge(center);
        bridge.csgGameShare("{\"csghGameId\":\"PUBG Mobile\",\"csghLaunchMode\":\"1\"}");
        Intent share = nextStarted(center).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("PUBG Mobile", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).contains("m/game.htm?csghShareCode="));

        GameHotelGameActivity game = startGame(center);
        MiroRoGameJS gameBridge = gameBridge(game);
        for (int i = 0; i < 22; i++) { // Alice follows 22: more than a page
            call("api/subscribe/add.htm", "uid", http("api/user/loginBySns.htm?type=qq&uid=" + i).getJSONObject("data").getString("uid"));
        }
        WebView page = ((GameView) game.findViewById(R.id.web_game_view)).getWebService().getWebView();
        java.util.Set<String> friends = new java.util.HashSet<>();
        String breakpoint = "";
        do { // the game's friend list, 10 a page, walked to its end
            String asked = shadowOf(page).getLastLoadedUrl();
            gameBridge.csGetFriendList("{\"accessToken\":\"" + StatusMgr.getInstance().getUser().accessToken + "\",\"numPerPage\":\"10\",\"breakpoint\":\"" + breakpoint + "\"}");
            assertTrue("no new page after " + breakpoint, ServerRule.idleUntil(() -> !asked.equals(shadowOf(page).getLastLoadedUrl())));
            JSONObject got = new JSONObject(new org.json.JSONArray("[" + shadowOf(page).getLastLoadedUrl().replaceAll("^javascript:onCSGetFriendList\\((.*)\\)$", "$1") + "]").getString(0));
            for (int i = 0; i < got.getJSONArray("friends").length(); i++) {
                assertTrue("listed twice", friends.add(got.getJSONArray("friends").getJSONObject(i).getString("openUid")));
            }
            breakpoint = got.getString("breakpoint");
        } while (!breakpoint.isEmpty());
        assertEquals(22, friends.size());
        gameBridge.csInviteToGame("{\"accessToken\":\"" + StatusMgr.getInstance().getUser().accessToken + "\",\"gameRoomId\":\"r1\",\"inviteMode\":\"1\"}");
        assertTrue("no invite dialog", ServerRule.idleUntil(() -> !game.getSupportFragmentManager().getFragments().isEmpty()
                && game.getSupportFragmentManager().getFragments().get(0) instanceof GameInviteDialog));
        GameInviteDialog invite = (GameInviteDialog) game.getSupportFragmentManager().getFragments().get(0);
        android.support.v7.widget.RecyclerView following = find(invite.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof com.jalvebex.game.ui.fragment.invite.GameInviteFriendFragment).findFirst().get().getView(), android.support.v7.widget.RecyclerView.class);
        assertTrue("not all 22 followees listed", waitFor(() -> following.getAdapter().getItemCount() == 22)); // the list asks once
        android.widget.Button invited = following.getChildAt(0).findViewById(R.id.btn_done);
        assertTrue("邀请 cut", invited.getLayout().getHeight() + invited.getTotalPaddingTop() + invited.getTotalPaddingBottom() <= invited.getHeight());
        touch(invited, "邀请");
        assertTrue("not invited", waitFor(() -> "已邀请".contentEquals(((android.widget.Button) following.getChildAt(0).findViewById(R.id.btn_done)).getText())));
        for (String word : new String[]{"微信", "QQ"}) { // its share row, on the dialog's white
            assertTrue(word + " unreadable", contrast(findText(invite.getDialog().getWindow().getDecorView(), word).getCurrentTextColor(), 0xFFFFFFFF) >= 4.5);
        }
        android.view.ViewGroup tabs = invite.getView().findViewById(R.id.tabs); // its tabs (Following, Fans), chosen and not, on their strip
        android.graphics.Bitmap strip = ((android.graphics.drawable.BitmapDrawable) tabs.getBackground()).getBitmap();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            android.widget.TextView tab = (android.widget.TextView) tabs.getChildAt(i);
            assertTrue(tab.getText() + " unreadable", contrast(tab.getCurrentTextColor(), strip.getPixel(strip.getWidth() / 2, strip.getHeight() / 2)) >= 4.5);
        }
        readable(game.findViewById(R.id.btn_share));
        touch(game.findViewById(R.id.btn_close), "退出游戏"); // the game's 退出游戏 asks first
        android.app.Dialog exit = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        readable(exit.findViewById(R.id.game_play));
        readable(exit.findViewById(R.id.game_quit));
    }

    /** A started game's bridge: its room (joined, a second player kicked, left; and left with the game through its exit dialog), a follow that the app's 关注 tab shows (mutual once followed back), an entry fee and props paid from the balance the 我的 tab shows (one past it refused), and the game's about page. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void startedGameTeamsFollowsAndSpends() throws Exception {
        MiroRoTV main = enterHall();
        GameHotelGameActivity game = startGame(openHall());
        MiroRoGameJS js = gameBridge(game);
        WebView page = ((GameView) game.findViewById(R.id.web_game_view)).getWebService().getWebView();
        String alice = "{\"accessToken\":\"" + StatusMgr.getInstance().getUser().accessToken + "\",\"gameRoomId\":\"r7\"";
        JSONObject bob = as("13800000002", "xapi/game/authorize.htm", "gameId=PUBG%20Mobile").getJSONObject("data"); // Bob in the same game, on his phone
        String bobJoins = "accessToken=" + bob.getString("accessToken") + "&gameRoomId=r7&role=2";
        String kickBob = alice + ",\"targetUid\":\"" + bob.getString("openUid") + "\"}";

        js.csJoinRoom(alice + ",\"role\":\"1\"}");
        assertTrue("not joined", pageGets(page, "onCSJoinRoom('{\"code\":0}')"));
        assertEquals(0, as("13800000002", "xapi/game/group/join.htm", bobJoins).getInt("code"));
        js.csKickOutUser(kickBob);
        assertTrue("Bob not kicked", pageGets(page, "onCSKickOutUser('{\"code\":0}')"));
        js.csKickOutUser(kickBob);
        assertTrue("a player no longer in the room kicked", pageGets(page, "onCSKickOutUser()"));
        js.csQuitRoom(alice + "}");
        assertTrue(pageGets(page, "onCSQuitRoom('{\"code\":0}')"));
        assertEquals(0, as("13800000002", "xapi/game/group/join.htm", bobJoins).getInt("code"));
        js.csKickOutUser(kickBob);
        assertTrue("Alice kicked after she left", pageGets(page, "onCSKickOutUser()"));

        js.csFollowUser(alice + ",\"targetUid\":\"" + bob.getString("openUid") + "\"}");
        assertTrue("Bob not followed", pageGets(page, "\"relationship\":\"1\""));
        as("13800000002", "api/subscribe/add.htm", "uid=" + http("api/user/login.htm?account=13800000001&password=e10adc3949ba59abbe56e057f20f883e").getJSONObject("data").getString("uid"));
        js.csGetUserRelationship(alice + ",\"users\":\"" + bob.getString("openUid") + "\"}");
        assertTrue("Bob's follow back not mutual", pageGets(page, "\\\"relationship\\\":3"));

        js.csCheckEntryFee(alice + "}");
        assertTrue("an unpaid fee taken as paid", pageGets(page, "onCSCheckEntryFee('{\"code\":" + 1121));
        js.csPayEntryFee(alice + ",\"cpOrderId\":\"o1\",\"cpPropName\":\"ticket\",\"cpPropId\":\"t\"}");
        assertTrue("fee not paid", pageGets(page, "onCSPayEntryFee('{\"code\":\"0\""));
        js.csCheckEntryFee(alice + "}");
        assertTrue("a paid fee not known", pageGets(page, "onCSCheckEntryFee('{\"code\":\"0\"}')"));
        for (String order : new String[]{"o2", "o3"}) { // 50 coins each, of the 90 left
            js.csPurchaseProps(alice + ",\"cpOrderId\":\"" + order + "\",\"cpPropName\":\"skin\",\"cpPropId\":\"s\",\"payAmmount\":50}");
            assertTrue(order + " not answered", pageGets(page, order.equals("o2") ? "onCSPurchaseProps('{\"code\":\"0\"" : "onCSPurchaseProps('{\"code\":1120"));
        }

        AboutGameActivity about = Robolectric.buildActivity(AboutGameActivity.class).setup().get(); // nothing opens it
        assertTrue("no about page", waitFor(() -> "PUBG Mobile".contentEquals(((android.widget.TextView) about.findViewById(R.id.gameabout_name)).getText())));

        js.csJoinRoom(alice + ",\"role\":\"1\"}"); // back in Bob's room, then out of the game through its exit dialog
        assertTrue(pageGets(page, "onCSJoinRoom('{\"code\":0}')"));
        String aliceInGame = StatusMgr.getInstance().getUser().openUid;
        touch(game.findViewById(R.id.btn_close), "退出游戏");
        touch(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.game_quit));
        assertTrue("still in the game's room after leaving it", waitFor(() -> {
            try {
                return !as("13800000002", "xapi/game/group/join.htm", bobJoins).toString().contains(aliceInGame); // the room's members
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }));
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        ViewPager tabs = main.findViewById(R.id.vp_main);
        tabs.setCurrentItem(1, false);
        assertTrue("the game's follow not in 关注", waitFor(() -> findText(main.getWindow().getDecorView(), "Bob's room") != null));
        tabs.setCurrentItem(3, false);
        android.widget.TextView money = main.findViewById(R.id.user_money);
        assertTrue(money.getText().toString(), waitFor(() -> money.getText().toString().contains("40")));
    }

    /** A game loaded again after its page failed to load reports the new page as loaded, not as the old failure. */
    @Test
    public void gameLoadedAfterAFailureFinishesAsLoaded() throws Exception {
        enterHall();
        GameView view = startGame(openHall()).findViewById(R.id.web_game_view);
        WebView page = view.getWebService().getWebView();
        java.util.List<String> heard = new java.util.ArrayList<>();
        view.setWebStatusListener(new WebStatusListener() {
            public void onUrlLoading(int loadPercent) {}
            public void onReceiveError() { heard.add("error"); }
            public void onUrlLoaded() { heard.add("loaded"); }
            public void onUrlStartLoading() {}
        });
        android.webkit.WebViewClient client = shadowOf(page).getWebViewClient();
        client.onReceivedError(page, (android.webkit.WebResourceRequest) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{android.webkit.WebResourceRequest.class}, (proxy, method, args) -> false), null); // a failed load (a part of the page, offline)
        String url = ApiClient.baseUrl + "m/game.htm";
        view.loadGame("PUBG Mobile", "1", "1", url);
        client.onPageFinished(page, url);
        assertEquals(java.util.Arrays.asList("error", "loaded"), heard);
    }

    /** Waits till the game's page is handed a script holding the text. */
    private static boolean pageGets(WebView page, String text) throws InterruptedException {
        return ServerRule.idleUntil(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).contains(text));
    }

    /** The game zone (as chushoutv://gamezone opens it) and its center button: the game hall's page. */
    private static SingleFragmentWithTitleActivity openHall() throws InterruptedException {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("chushoutv://gamezone?gameId=Honor%20of%20Kings"));
        Intent next = shadowOf(Robolectric.buildActivity(com.jalvebex.miroro.ui.Activity_Scheme.class, link).setup().get()).getNextStartedActivity();
        Activity zone = Robolectric.buildActivity(com.jalvebex.miroro.view.activity.GameZoneActivity.class, next).setup().get();
        zone.findViewById(R.id.iv_game_zone_center).performClick();
        SingleFragmentWithTitleActivity center = Robolectric.buildActivity(SingleFragmentWithTitleActivity.class, nextStarted(zone)).setup().get();
        ServerRule.idleUntil(() -> center.findViewById(R.id.web_hotel) != null);
        WebView hall = ((HotelView) center.findViewById(R.id.web_hotel)).getWebService().getWebView();
        assertTrue(shadowOf(hall).getLastLoadedUrl(), shadowOf(hall).getLastLoadedUrl().startsWith(ApiClient.baseUrl + "m/playground.htm?"));
        while (shadowOf(center).getNextStartedActivity() != null) { // what the main screen opened at its start
        }
        return center;
    }

    private static MiroRoGameHallJS hallBridge(SingleFragmentWithTitleActivity center) {
        return (MiroRoGameHallJS) shadowOf(((HotelView) center.findViewById(R.id.web_hotel)).getWebService().getWebView()).getJavascriptInterface("MiroRoGameHallJS");
    }

    private static MiroRoGameJS gameBridge(GameHotelGameActivity game) {
        return (MiroRoGameJS) shadowOf(((GameView) game.findViewById(R.id.web_game_view)).getWebService().getWebView()).getJavascriptInterface("MiroRoGameJS");
    }

    /** The hall's bridge starts PUBG Mobile (H5), and its page asks for Alice's authorization. */
    private static GameHotelGameActivity startGame(SingleFragmentWithTitleActivity center) throws InterruptedException {
        hallBridge(center).csgStartGame("{\"csghGameId\":\"PUBG Mobile\",\"csghLaunchMode\":\"1\",\"csghStartGameUrl\":\"" + ApiClient.baseUrl + "m/game.htm\"}");
        GameHotelGameActivity game = Robolectric.buildActivity(GameHotelGameActivity.class, nextStarted(center)).setup().get();
        gameBridge(game).csAuthRequest("{\"h5AppName\":\"pubg\",\"inviteMode\":\"1\",\"gameRoomId\":\"r1\"}");
        assertTrue("not authorized", pageGets(((GameView) game.findViewById(R.id.web_game_view)).getWebService().getWebView(), "\"nickname\":\"Alice\""));
        return game;
    }

    /** The button's word reads on its colour. */
    private static void readable(android.widget.TextView button) {
        assertTrue(button.getText() + " unreadable", contrast(button.getCurrentTextColor(), ((android.graphics.drawable.ColorDrawable) button.getBackground()).getColor()) >= 4.5);
    }

    /** The hall's openers: a user's profile and a live room open as the app opens them; a share the server refuses opens no sheet; a recharge's prompt reads on its buttons. */
    @Test
    public void hallOpensProfilesAndRoomsAndRefusedSharesNothing() throws Exception {
        MiroRoTV main = enterHall();
        Navigator.openGameCenter(main);
        SingleFragmentWithTitleActivity center = Robolectric.buildActivity(SingleFragmentWithTitleActivity.class, nextStarted(main)).setup().get();
        ServerRule.idleUntil(() -> center.findViewById(R.id.web_hotel) != null);
        WebView hall = ((HotelView) center.findViewById(R.id.web_hotel)).getWebService().getWebView();
        MiroRoGameHallJS bridge = (MiroRoGameHallJS) shadowOf(hall).getJavascriptInterface("MiroRoGameHallJS");
        while (shadowOf(center).getNextStartedActivity() != null) { // what the main screen opened at its start
        }
        bridge.csgShowUserProfileDialog("{\"csghUserId\":\"1004\"}");
        Intent profile = nextStarted(center);
        assertEquals("com.jalvebex.miroro.ui.Activity_MyRoom_", profile.getComponent().getClassName());
        assertEquals("1004", profile.getStringExtra("mUserid"));
        bridge.csgEnterBroadcastRoom("{\"csghRoomId\":\"9\"}");
        Intent room = nextStarted(center);
        assertEquals("com.jalvebex.miroro.player.VideoPlayer_", room.getComponent().getClassName());
        assertEquals("9", room.getStringExtra("roomId"));

        bridge.csgGameShare("{\"csghGameId\":\"No such game\",\"csghLaunchMode\":\"1\"}");
        assertNull("a sheet for a refused share", nextStarted(center));
        bridge.csgStartCSCoinRecharge("{\"csghIsNeedAlert\":1}"); // a recharge that asks first
        android.app.Dialog ask = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        readable(ask.findViewById(R.id.game_invoke_cancle_button));
        readable(ask.findViewById(R.id.game_invoke_confirm_button));
        bridge.csgShareInvitation("{\"csghTitle\":\"Play with me\",\"csghContent\":\"Team up\",\"csghUrl\":\"" + ApiClient.baseUrl + "m/game.htm\",\"csghSource\":[1]}"); // the page's own invitation
        Intent invitation = nextStarted(center).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Team up " + ApiClient.baseUrl + "m/game.htm", invitation.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** A practice game (mode 50) started from the hall: its close button shows the game's quit page, whose 确定 (csgAlertViewSure) leaves the game. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void practiceGameQuitsThroughItsQuitPage() throws Exception {
        enterHall();
        SingleFragmentWithTitleActivity center = openHall();
        hallBridge(center).csgStartGame("{\"csghGameId\":\"PUBG Mobile\",\"csghLaunchMode\":\"50\",\"csghStartGameUrl\":\"" + ApiClient.baseUrl + "m/game.htm\"}");
        GameHotelGameActivity game = Robolectric.buildActivity(GameHotelGameActivity.class, nextStarted(center)).setup().get();
        gameBridge(game).csAuthRequest("{\"h5AppName\":\"pubg\",\"inviteMode\":\"1\",\"gameRoomId\":\"r1\"}");
        assertTrue("not authorized", pageGets(((GameView) game.findViewById(R.id.web_game_view)).getWebService().getWebView(), "\"nickname\":\"Alice\""));
        touch(game.findViewById(R.id.btn_close));
        assertTrue("no quit page", ServerRule.idleUntil(() -> game.getSupportFragmentManager().findFragmentByTag("h5popup") != null));
        WebView quit = find(game.getSupportFragmentManager().findFragmentByTag("h5popup").getView().findViewById(R.id.web_view), WebView.class);
        assertTrue(shadowOf(quit).getLastLoadedUrl(), shadowOf(quit).getLastLoadedUrl().startsWith(ApiClient.baseUrl + "m/game.htm?result=-1&mode=50&gameId=PUBG Mobile"));
        ((MiroRoGameHallJS) shadowOf(quit).getJavascriptInterface("MiroRoGameHallJS")).csgAlertViewSure();
        assertTrue("the game stays", ServerRule.idleUntil(game::isFinishing));
    }

    /** A hall sub-page (csgInnerh5) opens under its title; its back icon closes it and the hall page is told to refresh. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void hallSubPageClosesAndTheHallRefreshes() throws Exception {
        enterHall();
        SingleFragmentWithTitleActivity center = openHall();
        hallBridge(center).csgInnerh5("{\"csghH5url\":\"m/game.htm\",\"csghPageTitle\":\"Rules\"}");
        Intent opened = nextStarted(center);
        GameNextActivity next = Robolectric.buildActivity(GameNextActivity.class, opened).setup().get();
        assertNotNull(findText(next.getWindow().getDecorView(), "Rules"));
        touch(next.findViewById(R.id.back_icon));
        assertTrue(next.isFinishing());
        shadowOf(center).receiveResult(opened, shadowOf(next).getResultCode(), shadowOf(next).getResultIntent());
        assertTrue("the hall not refreshed", pageGets(((HotelView) center.findViewById(R.id.web_hotel)).getWebService().getWebView(), "onCSGpageRefresh()"));
    }

    /** Egret games' engine check: the signed query reaches the update server, which offers the runtime's package. */
    @Test
    public void egretEngineCheckFindsTheRuntime() throws Exception {
        String[] reply = {null};
        com.jalvebex.game.mgr.HttpMgr.getInstance().checkUpdateVersion("egretruntime", "0", response -> reply[0] = response);
        assertTrue(ServerRule.idleUntil(() -> reply[0] != null));
        com.jalvebex.game.bean.EgretGameInfo runtime = com.jalvebex.game.utils.ParseUtils.parseEgretGameInfo(reply[0]);
        assertNotNull(reply[0], runtime);
        assertEquals("1", runtime.mGameVerionCode);
        assertEquals(ApiClient.baseUrl + "m/egretruntime.zip", runtime.mUrl);
    }

    /** Logged in as Alice, MiroRoTV's home tab on its Discover page. */
    private MiroRoTV enterHall() throws InterruptedException {
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000001");
        MiroRoTV main = startMain();
        ServerRule.idleUntil(() -> main.findViewById(R.id.home_viewpager) != null);
        ((ViewPager) main.findViewById(R.id.home_viewpager)).setCurrentItem(2);
        ServerRule.idleUntil(() -> main.findViewById(R.id.rl_game_center) != null);
        return main;
    }

    /** A chushougame://gameH5 link with a share code opens the shared game's page. */
    @Test
    public void gameLinkOpensTheSharedGame() throws Exception {
        String[] code = new String[1];
        ApiClient.getInstance().post("xapi/game/share/action.htm", new ApiCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
            }

            @Override
            public void onSuccess(String body, JSONObject json) {
                code[0] = Uri.parse(json.optJSONObject("data").optString("shareUrl")).getQueryParameter("csghShareCode");
            }
        }, "gameId", "Honor of Kings", "mode", "2");
        assertTrue(ServerRule.idleUntil(() -> code[0] != null));

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("chushougame://gameH5?csghShareCode=" + code[0]));
        GameSchemeActivity scheme = Robolectric.buildActivity(GameSchemeActivity.class, link).setup().get();
        Intent next = nextStarted(scheme);
        assertNotNull("no game page opened", next);
        assertEquals(GameNextActivity.class.getName(), next.getComponent().getClassName());
        Uri game = Uri.parse(next.getStringExtra("url"));
        assertEquals("Honor of Kings", game.getQueryParameter("gameId"));
        assertEquals("2", game.getQueryParameter("mode"));
        assertTrue(scheme.isFinishing());
    }

    /** A link whose share code the server does not know opens nothing and closes its blank page. */
    @Test
    public void unknownGameLinkClosesItsPage() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("chushougame://gameH5?csghShareCode=none"));
        GameSchemeActivity scheme = Robolectric.buildActivity(GameSchemeActivity.class, link).setup().get();
        assertTrue("the link's blank page stays open", ServerRule.idleUntil(scheme::isFinishing));
        assertNull(shadowOf(scheme).getNextStartedActivity());
    }
}
