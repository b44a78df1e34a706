package com.jalvebex.miroro.view.fragment.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.jalvebex.miroro.AppTestBase;
import com.jalvebex.miroro.MiroRoTV;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.host.ServerRule;
import com.jalvebex.miroro.parser.ApiCallback;
import com.jalvebex.miroro.parser.ApiClient;
import com.jalvebex.miroro.view.fragment.follow.FollowLiveFragment;
import tv.miroro.zues.widget.psts.PagerSlidingTabStrip;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/** The main screen's tabs as a logged-in user sees them after the splash. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest extends AppTestBase {

    private MiroRoTV tabs(int tab) throws Exception {
        MiroRoTV main = startMain();
        ((ViewPager) main.findViewById(R.id.vp_main)).setCurrentItem(tab);
        return main;
    }

    /** On a phone, the home tab's live grid shows the rooms the server has live, under their game's header; a touch on each tab shows its icon's page. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void homeTabShowsTheLiveRooms() throws Exception {
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000001");
        MiroRoTV main = tabs(0);
        View screen = main.getWindow().getDecorView();
        for (int i = 0; i < 3; i++) { // a new user's touches: the centre button's tip away (its menu opens), the menu shut, the filter's tip away
            touch(screen, screen.getWidth() / 2f, screen.getHeight() / 4f);
        }
        android.graphics.drawable.Drawable under = ((View) main.findViewById(R.id.vp_main).getParent()).getBackground();
        assertTrue("the tabs' pages lie on no background (MiroRoTV drops the window's)", under instanceof android.graphics.drawable.ColorDrawable);
        for (int tab : new int[]{3, 1, 2, 0}) { // clear of the centre button, each tab takes its touch
            TextView text = (TextView) ((ViewGroup) ((PagerSlidingTabStrip) main.findViewById(R.id.tabs)).getTabView(tab)).getChildAt(0);
            int[] at = new int[2];
            text.getLocationInWindow(at);
            touch(screen, at[0] + text.getWidth() / 2f, at[1] + text.getHeight() / 2f);
            assertEquals(tab, ((ViewPager) main.findViewById(R.id.vp_main)).getCurrentItem());
            assertTrue(text.getText() + " unreadable", contrast(text.getCurrentTextColor(), ((android.graphics.drawable.ColorDrawable) under).getColor()) >= 4.5);
            int room = text.getWidth() - text.getTotalPaddingLeft() - text.getTotalPaddingRight();
            assertTrue(text.getText() + " cut", text.getText().length() > 0 && text.getPaint().measureText(text.getText().toString()) <= room
                    && text.getCompoundDrawables()[1].getBounds().width() <= room);
        }
        View add = main.findViewById(R.id.im_to_attention); // the follow tab's title: its two tabs clear of its icons
        assertTrue("the follow tab's tabs run under its add icon", ((View) add.getParent()).findViewById(R.id.tabs).getRight() <= add.getLeft());
        List<String> titles = ServerRule.shown(main, R.id.tv_title);
        assertTrue(titles.toString(), titles.contains("Honor of Kings") && titles.contains("Carol's room") && !titles.contains("1"));
        View game = findText(main.getWindow().getDecorView(), "Honor of Kings"), icon = ((View) game.getParent()).findViewById(R.id.iv_image);
        int[] at = new int[2], iconAt = new int[2];
        game.getLocationInWindow(at);
        icon.getLocationInWindow(iconAt);
        assertTrue("the game's icon is not beside its name", iconAt[0] + icon.getWidth() <= at[0] && at[1] < iconAt[1] + icon.getHeight());
        View userInfo = ((View) findText(main.getWindow().getDecorView(), "Carol's room").getParent()).findViewById(R.id.rl_user_info);
        assertTrue("empty user info", userInfo.isShown() && userInfo.getHeight() > 0); // a live card holds its anchor's avatar
        PagerSlidingTabStrip strip = main.findViewById(R.id.tabs); // Alice has nothing unread: no red dot on 关注 or 我的
        assertFalse("a red dot with nothing unread", waitFor(() -> ((ViewGroup) strip.getTabView(1)).getChildCount() > 1 || ((ViewGroup) strip.getTabView(3)).getChildCount() > 1));
    }

    /** The discover tab shows the banners of the most watched rooms; a tap opens the room. */
    @Test
    public void discoverBannerOpensItsRoom() throws Exception {
        as("13800000002", "api/room/playUrl.htm", "roomId=1013"); // Bob watches Carol's room
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000001");
        MiroRoTV main = tabs(0);
        ((View) waitForText(main, main.getString(R.string.home_discover)).getParent()).performClick(); // the tab
        assertTrue("no banner", waitFor(() -> main.findViewById(R.id.ad_gallery) != null));
        AdapterView<?> gallery = main.findViewById(R.id.ad_gallery);
        assertTrue(gallery.performItemClick(null, 0, 0));
        Intent room = shadowOf(main).getNextStartedActivity();
        assertEquals("1013", room.getStringExtra("roomId")); // Carol's, the most watched
    }

    /** The follow tab lists the live room of an anchor the user follows; a tap opens that room. Its 动态 tab lists his posts, each with 分享, 评论 and the likes in one bar. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void followTabShowsAFollowedAnchorsLive() throws Exception {
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000001");
        boolean[] followed = {false};
        ApiClient.getInstance().subscribe(new ApiCallback() {
            public void onStart() {
            }

            public void onSuccess(String body, JSONObject json) {
                followed[0] = json.optInt("code") == 0;
            }

            public void onFailure(int errCode, String errMsg) {
            }
        }, null, "1008", "");
        assertTrue("follow of Bob (uid 1008) failed", waitFor(() -> followed[0]));
        MiroRoTV main = tabs(1);
        assertTrue(waitFor(() -> fragment(main.getSupportFragmentManager(), FollowLiveFragment.class) != null));
        View page = fragment(main.getSupportFragmentManager(), FollowLiveFragment.class).getView();
        assertTrue("not in the follow tab", waitFor(() -> findText(page, "Bob's room") != null));
        TextView footer = page.findViewById(R.id.footer_home_follow).findViewById(R.id.tv_text);
        assertTrue("the footer says nothing", footer.isShown() && footer.length() > 0);
        assertFalse("loading shows beside the list", page.findViewById(R.id.empty_view).isShown());
        ((View) findText(page, "Bob's room").getParent()).performClick(); // the row
        assertEquals("1009", shadowOf(main).getNextStartedActivity().getStringExtra("roomId"));
        ((ViewPager) main.findViewById(R.id.vp_main)).setCurrentItem(0); // Carol followed in her room shows here on the way back
        tap(main, "Carol's room");
        com.jalvebex.miroro.player.VideoPlayer carol = next(main, com.jalvebex.miroro.player.VideoPlayer_.class);
        waitForText(carol, "关注");
        touch(carol.findViewById(R.id.like_button));
        waitForText(carol, "已关注");
        carol.finish();
        ((ViewPager) main.findViewById(R.id.vp_main)).setCurrentItem(1);
        assertTrue("a follow made in a room not in the follow tab", waitFor(() -> findText(page, "Carol's room") != null));
        View dynamics = ((ViewGroup) ((PagerSlidingTabStrip) ((View) main.findViewById(R.id.im_to_attention).getParent()).findViewById(R.id.tabs)).getTabView(1)).getChildAt(0);
        assertTrue("动态 hard to read", contrast(((TextView) dynamics).getCurrentTextColor(), 0xFFF5F5F5) >= 4.5); // the tab not chosen
        touch(dynamics, "动态");
        View row = waitForText(main, "Hello from Bob");
        while (row.findViewById(R.id.tv_share) == null) {
            row = (View) row.getParent();
        }
        drawFrame(row);
        View share = row.findViewById(R.id.tv_share), comment = row.findViewById(R.id.tv_comment), like = row.findViewById(R.id.tv_like);
        assertTrue("分享, 评论 and the likes not side by side", share.getTop() == like.getTop() && comment.getTop() == like.getTop() && share.getWidth() < row.getWidth() / 2);
    }

    /** The follow tab's first open asks its first page once, so each followed anchor's live room shows once. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void followTabListsEachFollowedRoomOnce() throws Exception {
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000001");
        call("api/subscribe/toggle.htm", "uid", "1008");
        call("api/subscribe/toggle.htm", "uid", "1012");
        MiroRoTV main = tabs(1);
        assertTrue(waitFor(() -> fragment(main.getSupportFragmentManager(), FollowLiveFragment.class) != null));
        View page = fragment(main.getSupportFragmentManager(), FollowLiveFragment.class).getView();
        assertTrue("the followed rooms not listed", waitFor(() -> rows(page, "Bob's room") > 0 && rows(page, "Carol's room") > 0));
        assertFalse("a followed room listed twice", waitFor(() -> rows(page, "Bob's room") + rows(page, "Carol's room") > 2));
    }

    /** A drag of the home tab's live grid keeps the images the app has fetched on disk (a gift's icon here, as the host's windows fetch no thumbnails). */
    @Test
    public void draggingTheLiveGridKeepsFetchedImages() throws Exception {
        long room = as("13800000002", "api/mic/room/manage/create.htm", "").getJSONObject("data").getJSONObject("micRoom").getLong("roomId");
        android.net.Uri icon = android.net.Uri.parse(as("13800000002", "api/mic/room/gift/panel.htm", "roomId=" + room + "&uid=1008")
                .getJSONObject("data").getJSONArray("giftList").getJSONObject(0).getString("icon"));
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000001");
        MiroRoTV main = tabs(0);
        waitForText(main, "Honor of Kings");
        Fresco.getImagePipeline().fetchEncodedImage(com.facebook.imagepipeline.request.ImageRequest.fromUri(icon), null);
        assertTrue("the icon not fetched", waitFor(() -> Fresco.getImagePipeline().isInDiskCacheSync(icon)));
        View list = main.findViewById(R.id.home_live_recycler_view);
        float x = list.getWidth() / 2f, y = list.getHeight() * 0.8f;
        long t = android.os.SystemClock.uptimeMillis();
        for (int i = 0; i <= 4; i++) { // a finger down on the grid, drawn up in three steps and lifted
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i, i == 0 ? MotionEvent.ACTION_DOWN : i == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, x, y - 60 * Math.min(i, 3), 0));
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue("the drag dropped the fetched icon", Fresco.getImagePipeline().isInDiskCacheSync(icon));
    }

    /** The shown TextViews under root whose text contains the given text. */
    private static int rows(View root, String text) {
        int n = root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().contains(text) ? 1 : 0;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            n += rows(((ViewGroup) root).getChildAt(i), text);
        }
        return n;
    }

    private static void touch(View screen, float x, float y) {
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static <T extends Fragment> T fragment(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            T found = type.isInstance(f) ? type.cast(f) : f.isAdded() ? fragment(f.getChildFragmentManager(), type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The mine tab shows the user's name, the balance the server holds, labelled entries and the unread badge of a like. */
    @Test
    public void mineTabShowsProfileBalanceAndUnreadBadge() throws Exception {
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000003");
        assertEquals(0, as("13800000002", "api/timeline/like.htm", "id=1015").getInt("code")); // Bob likes Carol's post on his phone
        MiroRoTV main = tabs(3);
        View mine = fragment(main.getSupportFragmentManager(), HomeMineFragment.class).getView();
        assertTrue(waitFor(() -> ((TextView) mine.findViewById(R.id.tv_user_name)).getText().toString().startsWith("Carol"))); // then her gender icon
        TextView money = (TextView) mine.findViewById(R.id.user_money);
        assertTrue(money.getText().toString(), waitFor(() -> money.getText().toString().contains("100")));
        assertNotNull(findText(mine, main.getString(R.string.str_play_histroy)));
        assertTrue("the page lies on no background (MiroRoTV drops the window's)", mine.getBackground() instanceof android.graphics.drawable.ColorDrawable);
        for (int id : new int[]{R.id.user_zone, R.id.user_login}) { // 我的空间 and 登录 on the page's white
            assertTrue("unreadable", contrast(((TextView) mine.findViewById(id)).getCurrentTextColor(), ((android.graphics.drawable.ColorDrawable) mine.getBackground()).getColor()) >= 4.5);
        }
        View badge = ((ViewGroup) mine.findViewById(R.id.iv_message_badge).getParent()).getChildAt(1);
        assertTrue("no unread badge", waitFor(badge::isShown));
    }
}
