package com.jalvebex.miroro.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvebex.miroro.AppTestBase;
import com.jalvebex.miroro.MiroRoTV;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.parser.ApiCallback;
import com.jalvebex.miroro.parser.ApiClient;
import com.jalvebex.miroro.parser.GiftParser;
import com.jalvebex.miroro.prefs.PrefsManager;
import com.jalvebex.miroro.ui.Activity_H5;
import com.jalvebex.miroro.ui.Activity_Settings;
import com.jalvebex.miroro.widget.gifts.NormalGiftViewP;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J28: in a room opened from the home tab the gift button opens the gift panel; a room gift costs coins and shows in the chat, a pocket gift uses up one item, too few coins opens the recharge page. */
@RunWith(RobolectricTestRunner.class)
public class GiftPanelTest extends AppTestBase {

    @Test
    public void giftsTakeCoinsPocketItemsAndTooFewCoinsOpenRecharge() throws Exception {
        login(Robolectric.buildActivity(android.app.Activity.class).setup().get(), "13800000002");
        // the mine tab has fetched the balance and pocket, which the panel shows from the preferences
        ApiClient.getInstance().requestBalance(new ApiCallback() {
            public void onStart() {
            }

            public void onSuccess(String body, JSONObject json) {
            }

            public void onFailure(int errCode, String errMsg) {
            }
        });
        assertTrue(waitFor(() -> PrefsManager.getInstance().getPoint() != null));
        MiroRoTV main = startMain();
        tap(main, "Alice's room");
        VideoPlayer player = next(main, VideoPlayer_.class);
        assertTrue("room not loaded", waitFor(() -> player.getPlayInfo().getRoomInfo() != null));

        java.util.List<CharSequence> effects = new java.util.ArrayList<>(); // the views the screen adds (the host clock may jump past a shown effect)
        ((ViewGroup) player.getSupportFragmentManager().findFragmentById(R.id.video_player_content).getView())
                .setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                    public void onChildViewAdded(android.view.View parent, android.view.View child) {
                        effects.add(child.getContentDescription());
                    }

                    public void onChildViewRemoved(android.view.View parent, android.view.View child) {
                    }
                });
        player.findViewById(R.id.btn_player_gift).performClick();
        NormalGiftViewP panel = (NormalGiftViewP) player.findViewById(R.id.normalGiftViewP);
        TextView balance = (TextView) panel.findViewById(R.id.tvMyMiroRoBi);
        assertTrue("balance not shown", waitFor(() -> balance.getText().toString().endsWith(" 100")));

        // the first room gift (a flower, 1 coin) is picked at first, once the room's gifts show
        ViewGroup gifts = (ViewGroup) panel.pages.get(0).findViewById(R.id.ll_daojus);
        assertTrue("no gifts shown", waitFor(() -> gifts.getChildCount() > 0));
        okhttp3.Dispatcher calls = ApiClient.httpClient.dispatcher();
        assertTrue(waitFor(() -> calls.runningCallsCount() == 0)); // the panel's balance refresh is back (it would show its older balance last)
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        panel.findViewById(R.id.btn_present).performClick();
        assertTrue("no gift effect", waitFor(() -> effects.contains("1016"))); // the flower's, over the video
        assertTrue("no coins taken", waitFor(() -> balance.getText().toString().endsWith(" 99")));
        waitForText(player, "Bob：sent Flower"); // the gift in the room's chat

        // the pocket tab: one of the three flowers is used up
        panel.findViewById(R.id.tab_daoji_all).performClick();
        ViewGroup pocket = (ViewGroup) panel.pages.get(1).findViewById(R.id.ll_daojus);
        assertEquals("3", ((TextView) pocket.getChildAt(0).findViewById(R.id.count)).getText().toString());
        pocket.getChildAt(0).performClick();
        panel.findViewById(R.id.btn_present).performClick();
        assertTrue("pocket item not used", waitFor(() ->
                "2".equals(((TextView) pocket.getChildAt(0).findViewById(R.id.count)).getText().toString())));

        // the rocket costs 100 coins, more than the 99 left: the server answers 1027, the recharge page opens
        panel.findViewById(R.id.tab_gift_all).performClick();
        gifts.getChildAt(2).performClick();
        panel.findViewById(R.id.btn_present).performClick();
        boolean[] recharge = {false}; // (the home tab's start may have opened other pages before)
        assertTrue("recharge not opened", waitFor(() -> {
            android.content.Intent page = shadowOf(player).getNextStartedActivity();
            recharge[0] |= page != null && Activity_H5.class.getName().equals(page.getComponent().getClassName());
            return recharge[0];
        }));
        assertTrue(balance.getText().toString(), waitFor(() -> balance.getText().toString().endsWith(" 99")));
    }

    /** A pocket gift of a kind this version can't send asks for an update and sends nothing. */
    @Test
    public void aPocketGiftOfAnotherKindAsksForAnUpdate() throws Exception {
        Activity_Settings host = Robolectric.buildActivity(Activity_Settings.class).setup().get();
        login(host, "13800000002");
        NormalGiftViewP panel = new NormalGiftViewP(host);
        panel.setContext(host);
        panel.applyLayout(false, false);
        panel.setGiftList(GiftParser.parseGifts(new JSONObject("{\"items\":[{\"id\":\"7\",\"type\":\"2\",\"name\":\"Star\",\"count\":1}]}")), false);
        panel.showDaojuTab();
        panel.findViewById(R.id.btn_present).performClick();
        assertEquals("请升级到最新版本", ShadowToast.getTextOfLatestToast());
    }
}
