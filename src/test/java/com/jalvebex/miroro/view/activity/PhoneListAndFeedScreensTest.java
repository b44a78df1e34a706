package com.jalvebex.miroro.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.jalvebex.miroro.AppTestBase;
import com.jalvebex.miroro.MiroRoTV;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.view.activity.dynamics.DynamicsCategoryListActivity;
import com.jalvebex.miroro.view.activity.dynamics.DynamicsDetailActivity;
import com.jalvebex.miroro.view.activity.dynamics.UserDynamicsActivity;
import com.jalvebex.miroro.view.activity.topic.TopicDetailActivity;
import com.jalvebex.miroro.view.activity.topic.TopicListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


import tv.miroro.record.ui.VideoUploadActivity;

/** The home and discovery lists, the feed and its topics as a user meets them on a phone: each tapped control shows its word or image, and a touch at its centre reaches it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class PhoneListAndFeedScreensTest extends AppTestBase {

    /** The own post list's + opens its two choices, each with its image; a touch on the picture one opens the picture post page. */
    @Test
    public void ownDynamicsPostChoicesShowAndOpen() throws Exception {
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000001");
        MiroRoTV main = startMain();
        ((android.support.v4.view.ViewPager) main.findViewById(R.id.vp_main)).setCurrentItem(3); // the mine tab
        assertTrue(waitFor(() -> main.findViewById(R.id.user_zone) != null && main.findViewById(R.id.user_zone).isShown()));
        main.findViewById(R.id.user_zone).performClick();
        Activity space = next(main, com.jalvebex.miroro.ui.Activity_MyRoom_.class);
        assertTrue(waitFor(() -> space.findViewById(R.id.tv_dynamics_more) != null && space.findViewById(R.id.tv_dynamics_more).isShown()));
        space.findViewById(R.id.tv_dynamics_more).performClick();
        UserDynamicsActivity dynamics = next(space, UserDynamicsActivity.class);
        FloatingActionsMenu menu = dynamics.findViewById(R.id.menu_post_dynamics);
        touch(menu.findViewById(R.id.fab_expand_menu_button));
        assertTrue("+ did not open the choices", menu.isExpanded());
        for (int id : new int[]{R.id.btn_upload_video, R.id.btn_edit}) {
            java.lang.reflect.Method icon = FloatingActionButton.class.getDeclaredMethod("getIconDrawable");
            icon.setAccessible(true);
            assertTrue("a choice draws no image", icon.invoke(dynamics.findViewById(id)) instanceof android.graphics.drawable.BitmapDrawable);
        }
        touch(dynamics.findViewById(R.id.btn_edit));
        Intent post = shadowOf(dynamics).getNextStartedActivity();
        assertNotNull("the picture choice opened nothing", post);
        assertEquals(tv.miroro.record.ui.dynamic.GraphicDynamicActivity.class.getName(), post.getComponent().getClassName());
    }

    /** The centre button's menu reads each item's word under its image; a touch on 动态, then on 图片动态, opens the picture post page. */
    @Test
    public void centreMenuItemsShowTheirWords() throws Exception {
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000001");
        MiroRoTV main = startMain();
        touch(main.findViewById(R.id.iv_notify_home_tool_bar)); // a new user's first touch: the centre button's tip away, its menu opens
        View root = main.getWindow().getDecorView();
        for (String word : new String[]{"直播", "一起玩", "录屏"}) {
            assertTrue(word + " not shown", menuLabel(root, word).isShown() && menuLabel(root, word).getHeight() > 0);
        }
        touch(menuLabel(root, "动态"), "动态");
        touch(menuLabel(root, "图片动态"), "图片动态");
        Intent post = shadowOf(main).getNextStartedActivity();
        assertNotNull("图片动态 opened nothing", post);
        assertEquals(tv.miroro.record.ui.dynamic.GraphicDynamicActivity.class.getName(), post.getComponent().getClassName());
    }

    /** The word of the centre menu's item that reads it. */
    private static TextView menuLabel(View root, String word) {
        TextView label = null;
        for (View item : root.getTouchables()) {
            View text = item instanceof com.jalvebex.miroro.widget.circlefloatingactionmenu.SubActionButton ? ((android.view.ViewGroup) item).getChildAt(1) : null;
            label = text instanceof TextView && word.contentEquals(((TextView) text).getText()) ? (TextView) text : label;
        }
        assertNotNull("no menu item " + word, label);
        return label;
    }

    /** The game tab's titles show whole on their tabs (text measured as drawn), and a game's page heads with its name and 下载游戏 whole within the list, as wide as the screen. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void gamePageHeaderFitsTheScreen() throws Exception {
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000001");
        MiroRoTV main = startMain();
        ((android.support.v4.view.ViewPager) main.findViewById(R.id.vp_main)).setCurrentItem(2, false); // the game tab, shown as once its scroll ends
        touch(main.findViewById(R.id.iv_notify_home_tool_bar)); // the centre button's tip away: its menu opens
        touch(find(main.getWindow().getDecorView(), com.jalvebex.miroro.widget.circlefloatingactionmenu.FloatingActionButton.class)); // and shuts
        android.support.v4.view.ViewPager games = main.findViewById(R.id.tab_view_pager);
        assertTrue(waitFor(() -> games.getAdapter() != null && games.getAdapter().getCount() > 1));
        tv.miroro.zues.widget.psts.PagerSlidingTabStrip strip = ((View) games.getParent()).findViewById(R.id.tab_strip);
        for (int i = 0; i < games.getAdapter().getCount(); i++) {
            TextView title = (TextView) ((android.view.ViewGroup) strip.getTabView(i)).getChildAt(0);
            assertTrue(title.getText() + " cut on its tab", title.getPaint().measureText(title.getText().toString()) <= title.getWidth() - title.getTotalPaddingLeft() - title.getTotalPaddingRight());
        }
        touch(strip.getTabView(1));
        assertEquals(1, games.getCurrentItem());
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        assertTrue(waitFor(() -> {
            games.findViewsWithText(found, "Honor of Kings", View.FIND_VIEWS_WITH_TEXT);
            found.removeIf(v -> v.getId() != R.id.tv_game_name);
            return !found.isEmpty();
        }));
        View name = found.get(0), download = ((View) name.getParent()).findViewById(R.id.tv_download_button), list = name;
        while (!(list instanceof android.support.v7.widget.RecyclerView)) {
            list = (View) list.getParent();
        }
        int[] nameAt = new int[2], downloadAt = new int[2], listAt = new int[2];
        name.getLocationInWindow(nameAt);
        download.getLocationInWindow(downloadAt);
        list.getLocationInWindow(listAt);
        assertTrue("the game's name runs off the screen's left", nameAt[0] >= listAt[0]);
        assertTrue("下载游戏 runs off the screen's right", downloadAt[0] + download.getWidth() <= listAt[0] + list.getWidth());
    }

    /** The replies tab lists a reply to one's post over no loading view; its row's 查看原文 opens the post, and a touch on its 回复 opens the reply bar. */
    @Test
    public void replyTabTakesATouchOnReply() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        login(host, "13800000002");
        call("api/timeline/comment.htm", "id", "1007", "content", "Nice play"); // Bob on Alice's post
        login(host, "13800000001");
        MiroRoTV main = startMain();
        ((android.support.v4.view.ViewPager) main.findViewById(R.id.vp_main)).setCurrentItem(3, false); // the mine tab
        touch(main.findViewById(R.id.iv_notify_home_tool_bar)); // the centre button's tip away: its menu opens
        touch(find(main.getWindow().getDecorView(), com.jalvebex.miroro.widget.circlefloatingactionmenu.FloatingActionButton.class)); // and shuts
        touch(main.findViewById(R.id.iv_message));
        SystemMessageActivity messages = next(main, SystemMessageActivity.class);
        touch(waitForText(messages, messages.getString(R.string.rep_message_title)), messages.getString(R.string.rep_message_title));
        android.support.v4.view.ViewPager pages = messages.findViewById(R.id.viewpager);
        assertEquals(1, pages.getCurrentItem());
        pages.computeScroll(); // the frame that ends its scroll
        View row = (View) waitForText(messages, "Nice play").getParent().getParent();
        touch(findText(row, "Nice play"));
        touch(findText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "查看原文"));
        assertEquals("1007", next(messages, DynamicsDetailActivity.class).getIntent().getStringExtra("timelineid"));
        touch(row.findViewById(R.id.iv_reply), messages.getString(R.string.reply_main));
        assertTrue("回复 opened no reply bar", messages.findViewById(R.id.ll_bottom_bar).isShown());
    }

    /** A post's page has its back as an image, and its bottom bar's 分享 opens sharing. */
    @Test
    public void dynamicDetailBackAndShare() throws Exception {
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000002");
        MiroRoTV main = startMain();
        tap(main, main.getString(R.string.home_dynamics));
        tap(main, "Hello from Alice");
        DynamicsDetailActivity detail = next(main, DynamicsDetailActivity.class);
        waitForText(detail, "Hello from Alice");
        touch(waitForText(detail, detail.getString(R.string.dynamics_bottom_share)));
        Intent shared = shadowOf(detail).getNextStartedActivity();
        assertNotNull("分享 opened nothing", shared);
        assertEquals(Intent.ACTION_CHOOSER, shared.getAction());
        touch(backImage(detail));
        assertTrue("back did not close the page", detail.isFinishing());
    }

    /** The topic list's group head is a header, not a topic that opens a page; a topic's page has its back as an image. */
    @Test
    public void topicListHeaderAndTopicBack() throws Exception {
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000001");
        MiroRoTV main = startMain();
        tap(main, main.getString(R.string.home_dynamics));
        tap(main, "All topics");
        TopicListActivity list = next(main, TopicListActivity.class);
        View head = waitForText(list, "Topics"), page = head;
        waitForText(list, "PUBG Mobile"); // a category tab reads its zone's name, not its id
        assertNotNull("the group's head shows no icon", ((View) head.getParent()).findViewById(R.id.iv_icon));
        while (page.findViewById(R.id.empty_view) == null) {
            page = (View) page.getParent();
        }
        assertFalse("the loading view shows under the topics", page.findViewById(R.id.empty_view).isShown()); // the list's states reach it
        touch(head);
        assertNull("the group's head opened a topic", shadowOf(list).getNextStartedActivity());
        touch(waitForText(list, "Daily"));
        TopicDetailActivity detail = next(list, TopicDetailActivity.class);
        waitForText(detail, detail.getString(R.string.topic_detail_title));
        View shell = detail.findViewById(R.id.title_view), own = detail.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView().findViewById(R.id.title_view);
        int[] shellAt = new int[2], ownAt = new int[2];
        shell.getLocationInWindow(shellAt);
        own.getLocationInWindow(ownAt);
        assertTrue("two title bars, one under the other", ownAt[1] < shellAt[1] + shell.getHeight()); // the topic's own bar covers the loading bar
        touch(backImage(detail));
        assertTrue("back did not close the page", detail.isFinishing());
        touch(waitForText(list, "PUBG Mobile")); // a zone's tab: the topics its posts joined (the seeded posts joined Daily)
        drawFrame(list.getWindow().getDecorView());
        assertTrue("the zone's tab lists every topic", waitFor(() -> onScreen(list, "Daily") && !onScreen(list, "Games")));
    }

    /** The zones list has one title bar, the zones' own, whose back closes it. */
    @Test
    public void zonesListHasOneTitleBar() throws Exception {
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000003");
        MiroRoTV main = startMainAsReturningUser();
        touch(waitForText(main, main.getString(R.string.home_dynamics)));
        drawFrame(main.getWindow().getDecorView()); // the pager's scroll to the page ends
        touch(waitForText(main, "All zones"));
        DynamicsCategoryListActivity zones = next(main, DynamicsCategoryListActivity.class);
        waitForText(zones, "PUBG Mobile");
        long backs = zones.getWindow().getDecorView().getTouchables().stream().filter(v -> v.getId() == R.id.back_icon && v.isShown()).count();
        assertEquals("two title bars, each with its back", 1, backs);
        touch(backImage(zones));
        assertTrue("back did not close the list", zones.isFinishing());
    }

    private static boolean onScreen(Activity activity, String text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        int[] at = new int[2];
        for (View v : found) {
            v.getLocationOnScreen(at);
            if (v.isShown() && at[0] >= 0 && at[0] < activity.getWindow().getDecorView().getWidth()) {
                return true;
            }
        }
        return false;
    }

    /** The discover page's 热门直播 lists the live rooms, the most watched first, under its tab; a touch on a room opens it. */
    @Test
    public void discoverHotLivesListsTheRooms() throws Exception {
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000001");
        MiroRoTV main = startMainAsReturningUser();
        touch(waitForText(main, main.getString(R.string.home_discover)));
        drawFrame(main.getWindow().getDecorView()); // the pager's scroll to the page ends
        touch(waitForText(main, main.getString(R.string.str_hotlive)));
        GameZoneVideoListActivity hot = next(main, GameZoneVideoListActivity.class);
        touch(waitForText(hot, "Bob's room"));
        assertNull("the tab reads the list's key", findText(hot.findViewById(R.id.tab_strip), "2"));
        Intent room = shadowOf(hot).getNextStartedActivity();
        assertNotNull("the room opened nothing", room);
        assertEquals("1009", room.getStringExtra("roomId"));
    }

    /** With more live rooms than a page, the discover page's 热门直播 scrolled to its end lists every room once and stops; a touch on the last opens it. */
    @Test
    public void discoverHotLivesScrolledToTheEndListEachRoomOnce() throws Exception {
        String last = "";
        for (int i = 10; i < 35; i++) { // 25 more users go live: 28 rooms, two pages
            String token = http("api/user/loginBySns.htm?type=qq&uid=" + i).getJSONObject("data").getString("token");
            last = http("api/live-room/online.htm?token=" + token + "&roomName=Room" + i + "&gameName=PUBG+Mobile").getJSONObject("data").getString("id");
        }
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000001");
        MiroRoTV main = startMainAsReturningUser();
        touch(waitForText(main, main.getString(R.string.home_discover)));
        drawFrame(main.getWindow().getDecorView());
        touch(waitForText(main, main.getString(R.string.str_hotlive)));
        GameZoneVideoListActivity hot = next(main, GameZoneVideoListActivity.class);
        waitForText(hot, "Bob's room");
        android.support.v7.widget.RecyclerView list = find(hot.findViewById(R.id.fragment_container), android.support.v7.widget.RecyclerView.class);
        java.util.Map<Integer, String> rows = new java.util.TreeMap<>();
        for (int drag = 0; drag < 10; drag++) {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView title = list.getChildAt(i).findViewById(R.id.tv_title);
                rows.put(list.getChildAdapterPosition(list.getChildAt(i)), title == null ? "" : title.getText().toString());
            }
            drag(hot.getWindow().getDecorView(), list);
            int[] frames = {0};
            waitFor(() -> ++frames[0] > 30); // the next page's answer, if one is asked for
        }
        assertEquals("rows lost or repeated: " + rows, 28, new java.util.HashSet<>(rows.values()).size());
        assertEquals("the list is not the 28 rooms: " + rows, 28, list.getAdapter().getItemCount());
        touch(findText(list, "Room34"));
        assertEquals("the last row opened another room", last, shadowOf(hot).getNextStartedActivity().getStringExtra("roomId"));
    }

    /** The "+" menu's video post page: its fields and its category show what they take, and a touch on the category opens the zones to pick from. */
    @Test
    public void videoPostPageShowsItsFields() throws Exception {
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000001");
        MiroRoTV main = startMain();
        tapPlusMenu(main, "动态", "视频动态");
        VideoUploadActivity publish = next(main, VideoUploadActivity.class);
        assertEquals(publish.getString(R.string.csrec_input_video_title), String.valueOf(((TextView) publish.findViewById(R.id.csrec_video_dynamic_tiltile_edt)).getHint()));
        assertEquals(publish.getString(R.string.csrec_str_say_something), String.valueOf(((TextView) publish.findViewById(R.id.csrec_video_dynamic_edt_content)).getHint()));
        TextView category = publish.findViewById(R.id.csrec_video_dynamic_type_tv);
        assertEquals(publish.getString(R.string.dynamics_select_category), String.valueOf(category.getHint()));
        java.io.File clip = java.io.File.createTempFile("clip_", ".mp4");
        java.nio.file.Files.write(clip.toPath(), "a short clip".getBytes());
        shadowOf(publish).receiveResult(shadowOf(publish).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(clip))); // the system's video picker, which the page opens first
        touch(category);
        Intent zones = shadowOf(publish).getNextStartedActivity();
        assertNotNull("the category opened nothing", zones);
        assertEquals(DynamicsCategoryListActivity.class.getName(), zones.getComponent().getClassName());
    }

    /** A finger drawn up the list from near its foot to near its top and held there, dispatched through the window. */
    private static void drag(View screen, View list) {
        int[] at = new int[2];
        list.getLocationInWindow(at);
        float x = at[0] + list.getWidth() / 2f, from = at[1] + list.getHeight() * 0.9f, to = at[1] + list.getHeight() * 0.1f;
        long t = android.os.SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, from, 0));
        for (int i = 1; i <= 10; i++) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS);
            screen.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 16 * i, android.view.MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 10, 0));
        }
        screen.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 400, android.view.MotionEvent.ACTION_MOVE, x, to, 0)); // held, so no fling skips rows
        screen.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 400, android.view.MotionEvent.ACTION_UP, x, to, 0));
        drawFrame(screen);
    }

    /** The page's shown back control, checked to draw an image. */
    private static View backImage(Activity page) {
        View back = null;
        for (View v : page.getWindow().getDecorView().getTouchables()) {
            back = v.getId() == R.id.back_icon && v.isShown() ? v : back;
        }
        assertTrue("back draws no image", back instanceof ImageView && ((ImageView) back).getDrawable() != null);
        return back;
    }
}
