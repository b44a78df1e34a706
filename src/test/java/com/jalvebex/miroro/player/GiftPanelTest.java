package com.jalvebex.miroro.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** In a room opened from the home tab a touch on the gift button opens the gift panel (a touch on its mask hides it); a room gift costs coins and shows in the chat, a pocket gift uses up one item, too few coins opens the recharge page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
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
        View video = player.findViewById(R.id.video_root_view);
        boolean[] overVideo = {true}; // each effect laid out over the video, not pushing the page
        ((ViewGroup) player.getSupportFragmentManager().findFragmentById(R.id.video_player_content).getView())
                .setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                    public void onChildViewAdded(android.view.View parent, android.view.View child) {
                        effects.add(child.getContentDescription());
                        child.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> overVideo[0] &= b <= video.getBottom());
                    }

                    public void onChildViewRemoved(android.view.View parent, android.view.View child) {
                    }
                });
        // at a phone's screen every touch lands at the control's centre, through the window
        touch(player.findViewById(R.id.btn_player_gift), "礼物");
        NormalGiftViewP panel = (NormalGiftViewP) player.findViewById(R.id.normalGiftViewP);
        assertTrue("gift panel not shown", panel.isShown());
        TextView balance = (TextView) panel.findViewById(R.id.tvMyMiroRoBi);
        assertTrue("balance not shown", waitFor(() -> balance.getText().toString().endsWith(" 100")));

        // the first room gift (a flower, 1 coin), once the room's gifts show
        ViewGroup gifts = (ViewGroup) panel.pages.get(0).findViewById(R.id.ll_daojus);
        assertTrue("no gifts shown", waitFor(() -> gifts.getChildCount() > 0));
        okhttp3.Dispatcher calls = ApiClient.httpClient.dispatcher();
        assertTrue(waitFor(() -> calls.runningCallsCount() == 0)); // the panel's balance refresh is back (it would show its older balance last)
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        Button present = (Button) panel.findViewById(R.id.btn_present);
        touchOnScreen(gifts.getChildAt(1));
        touchOnScreen(gifts.getChildAt(0));
        assertTrue("flower not picked", gifts.getChildAt(0).isSelected() && !gifts.getChildAt(1).isSelected());
        assertTrue("pick not shown", gifts.getChildAt(0).getBackground().getCurrent() != gifts.getChildAt(1).getBackground().getCurrent());
        TextView price = (TextView) gifts.getChildAt(0).findViewById(R.id.count);
        int ink = price.getCurrentTextColor(), paper = ((android.graphics.drawable.ColorDrawable) panel.contentView.getBackground()).getColor();
        assertTrue("price not readable", Math.abs(android.graphics.Color.luminance(ink) - android.graphics.Color.luminance(paper)) > 0.5f);
        touch(present, "赠送");
        assertTrue("no gift effect", waitFor(() -> effects.contains("1016"))); // the flower's, over the video
        assertTrue("gift effect not over the video", overVideo[0]);
        assertTrue("no coins taken", waitFor(() -> balance.getText().toString().endsWith(" 99")));
        assertEquals(99, call("api/user/balance.htm").getJSONObject("data").getLong("coins"));
        waitForText(player, "Bob：sent Flower"); // the gift in the room's chat

        // the pocket tab: one of the three flowers is used up
        touch(panel.findViewById(R.id.tv_daoju), "道具");
        frame(panel); // the pager slides to the pocket page as the screen draws
        assertTrue("礼物 can't be read beside the chosen 道具", contrast(((TextView) panel.findViewById(R.id.tv_gift)).getCurrentTextColor(), paper) >= 4.5);
        ViewGroup pocket = (ViewGroup) panel.pages.get(1).findViewById(R.id.ll_daojus);
        assertEquals("3", ((TextView) pocket.getChildAt(0).findViewById(R.id.count)).getText().toString());
        touchOnScreen(pocket.getChildAt(0));
        touch(present, "赠送");
        assertTrue("pocket item not used", waitFor(() ->
                "2".equals(((TextView) pocket.getChildAt(0).findViewById(R.id.count)).getText().toString())));

        // the rocket costs 100 coins, more than the 99 left: the server answers 1027, the recharge page opens
        touch(panel.findViewById(R.id.tv_gift), "礼物");
        frame(panel);
        assertTrue("道具 can't be read beside the chosen 礼物", contrast(((TextView) panel.findViewById(R.id.tv_daoju)).getCurrentTextColor(), paper) >= 4.5);
        touchOnScreen(gifts.getChildAt(2));
        touch(present, "赠送");
        boolean[] recharge = {false}; // (the home tab's start may have opened other pages before)
        assertTrue("recharge not opened", waitFor(() -> {
            android.content.Intent page = shadowOf(player).getNextStartedActivity();
            recharge[0] |= page != null && Activity_H5.class.getName().equals(page.getComponent().getClassName());
            return recharge[0];
        }));
        assertTrue(balance.getText().toString(), waitFor(() -> balance.getText().toString().endsWith(" 99")));

        // a touch on the mask above the panel (its view beside the panel's content) hides it
        View mask = panel.getChildAt(1);
        int[] content = new int[2], above = new int[2];
        panel.contentView.getLocationInWindow(content);
        mask.getLocationInWindow(above);
        assertTrue("no mask above the panel", mask.isShown() && mask.getHeight() > 0 && above[1] + mask.getHeight() <= content[1]);
        touch(mask);
        assertFalse("gift panel still shown", panel.isShown());
    }

    /** The screen draws a frame of the view's window (a pager's scroll moves on as it is drawn). */
    private static void frame(View view) {
        view.getRootView().draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(1080, 1920, android.graphics.Bitmap.Config.ARGB_8888)));
    }

    /** Checks the control shows whole inside the window (with its image, if it is a gift), then touches its centre. */
    private static void touchOnScreen(View control) {
        int[] at = new int[2];
        control.getLocationInWindow(at);
        View root = control.getRootView();
        assertTrue("not on screen", control.isShown() && control.getWidth() > 0 && at[0] >= 0 && at[1] >= 0
                && at[0] + control.getWidth() <= root.getWidth() && at[1] + control.getHeight() <= root.getHeight());
        View icon = control.findViewById(R.id.icon);
        assertTrue("no image", icon == null || ((ImageView) icon).getDrawable() != null);
        touch(control);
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
