package com.jalvebex.miroro.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.jalvebex.miroro.AppTestBase;
import com.jalvebex.miroro.MiroRoTV;
import com.jalvebex.miroro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** A room card of the home tab opens the live room, which plays the room's stream, carries a sent danmu and another viewer's line into the chat and follows the anchor, its header counting her fans; its 清晰度 popup offers each definition; its anchor tab is the streamer page. */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomTest extends AppTestBase {

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // words measured as drawn
    public void roomItemOpensThePlayingRoomWithChatAndFollow() throws Exception {
        as("13800000003", "api/subscribe/add.htm", "roomId=1005"); // Carol is Alice's fan
        VideoPlayer player = openAlicesRoom();
        assertTrue("room not loaded", waitFor(() -> player.getPlayInfo().getRoomInfo() != null));
        assertEquals("Alice", player.getPlayInfo().getRoomInfo().creator);
        assertTrue("not playing", waitFor(() -> player.getPlayer() != null && player.getPlayer().isPlaying()));

        ((EditText) player.findViewById(R.id.et_danmu)).setText("hello room");
        player.findViewById(R.id.btn_send_danmu).performClick();
        RecyclerView chat = (RecyclerView) player.findViewById(R.id.list_banrrage);
        assertTrue("sent danmu not in the chat", waitFor(() -> chat.getAdapter().getItemCount() > 0));
        as("13800000003", "chat/send.htm", "roomId=1005&type=1&content=hi+from+carol"); // another viewer's line, on a later poll
        assertTrue("Carol's line not in Bob's chat", waitFor(() -> findText(chat, "Carol：hi from carol") != null));
        for (int i = 1; i <= 12; i++) { // more lines than the chat's page holds
            as("13800000003", "chat/send.htm", "roomId=1005&type=1&content=line+" + i);
        }
        assertTrue(waitFor(() -> findText(chat, "Carol：line 12") != null));
        drag(player.getWindow().getDecorView(), chat, 0.1f, 0.9f); // Bob draws the chat back to older lines
        android.support.v7.widget.LinearLayoutManager lines = (android.support.v7.widget.LinearLayoutManager) chat.getLayoutManager();
        assertTrue("the chat not drawn back", waitFor(() -> chat.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) && chat.canScrollVertically(1));
        int left = lines.findFirstVisibleItemPosition(), said = chat.getAdapter().getItemCount();
        as("13800000003", "chat/send.htm", "roomId=1005&type=1&content=newest+line");
        android.widget.Button newer = (android.widget.Button) player.findViewById(R.id.btn_scrollbottom);
        assertTrue("no 有新消息 for the newest line", waitFor(() -> chat.getAdapter().getItemCount() > said && newer.isShown()));
        assertEquals("the chat left where Bob read", left, lines.findFirstVisibleItemPosition());
        assertTrue("有新消息 not whole", newer.getLayout().getLineCount() == 1 && newer.getLayout().getLineWidth(0) <= newer.getWidth() - newer.getTotalPaddingLeft() - newer.getTotalPaddingRight()
                && newer.getTotalPaddingTop() + newer.getLayout().getHeight() + newer.getTotalPaddingBottom() <= newer.getHeight());
        touch(newer, "有新消息");
        assertTrue("the newest line not shown", waitFor(() -> lines.findLastCompletelyVisibleItemPosition() == chat.getAdapter().getItemCount() - 1 && !newer.isShown()));

        View header = player.findViewById(R.id.danmu_header);
        assertTrue("the header shows no fans", waitFor(() -> findText(header, "1粉丝") != null));
        android.widget.TextView follow = (android.widget.TextView) header.findViewById(R.id.tv_like_button);
        waitForText(player, "关注");
        ((com.jalvebex.miroro.widget.SubscribeButton) follow).setState(2); // 互相关注 first: the header has no way to it, the button's other pages do
        for (String word : new String[]{"互相关注", "关注", "已关注"}) { // then a touch follows her
            waitForText(player, word);
            android.text.Layout line = follow.getLayout();
            assertTrue(word + " not whole on one line", line.getLineCount() == 1 && line.getLineWidth(0) <= follow.getWidth() - follow.getTotalPaddingLeft() - follow.getTotalPaddingRight()
                    && follow.getTotalPaddingTop() + line.getHeight() + follow.getTotalPaddingBottom() <= follow.getHeight());
            assertTrue(word + " can't be read", contrast(follow.getCurrentTextColor(), ((android.graphics.drawable.ColorDrawable) follow.getBackground()).getColor()) >= 4.5);
            if (word.equals("互相关注")) {
                ((com.jalvebex.miroro.widget.SubscribeButton) follow).setState(0);
            } else {
                player.findViewById(R.id.like_button).performClick();
            }
        }
        touch(player.findViewById(R.id.btn_player_setting), "清晰度"); // its popup: each definition whole on one line, and a touch picks it
        View settings = org.robolectric.Shadows.shadowOf(player.getApplication()).getLatestPopupWindow().getContentView();
        for (int id : new int[]{R.id.cb_sd, R.id.cb_hd, R.id.cb_shd}) {
            android.widget.RadioButton definition = (android.widget.RadioButton) settings.findViewById(id);
            assertTrue(definition.getText() + " not whole", definition.getLayout().getLineCount() == 1
                    && definition.getLayout().getLineWidth(0) <= definition.getWidth() - definition.getTotalPaddingLeft() - definition.getTotalPaddingRight());
        }
        touch(settings.findViewById(R.id.cb_shd));
        assertTrue("超清 not picked", ((android.widget.RadioButton) settings.findViewById(R.id.cb_shd)).isChecked());
    }

    /** A viewer muted in the room sends a danmu: the server turns it away, and the room tells him why in the app's language. */
    @Test
    public void aMutedViewersDanmuIsTurnedAway() throws Exception {
        as("13800000001", "api/room/forbid.htm", "roomId=1005&uid=1008"); // Alice mutes Bob in her room
        VideoPlayer player = openAlicesRoom();
        assertTrue("room not loaded", waitFor(() -> player.getPlayInfo().getRoomInfo() != null));
        ((EditText) player.findViewById(R.id.et_danmu)).setText("hello room");
        player.findViewById(R.id.btn_send_danmu).performClick();
        assertTrue(waitFor(() -> "你在本房间已被禁言".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
    }

    /** The room's anchor tab is the streamer page: the room's news, and a reply to one shows under it; a kind of news she has none of says so; its fans tab lists her fans. */
    @Test
    @Config(qualifiers = "w360dp-h1400dp") // the streamer page sizes its panels from the screen
    public void anchorTabShowsTheRoomNewsAndTakesAReply() throws Exception {
        as("13800000002", "api/subscribe/add.htm", "roomId=1005");
        as("13800000003", "api/subscribe/add.htm", "roomId=1005"); // Bob and Carol are Alice's fans
        VideoPlayer player = openAlicesRoom();
        ViewPager tabs = (ViewPager) player.findViewById(R.id.vp_main);
        assertTrue("room not loaded", waitFor(() -> player.getPlayInfo().getRoomInfo() != null && tabs.getAdapter() != null));
        tabs.setCurrentItem(1);
        waitForText(player, "Hello from Alice");

        waitForText(player, "回复").performClick();
        View bar = player.findViewById(R.id.fullEditBar);
        assertTrue("no reply bar", waitFor(bar::isShown));
        bar.findViewById(R.id.btn_send).performClick(); // empty: the app's own hint, nothing sent
        assertEquals(player.getString(R.string.content_no_null), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        ((EditText) bar.findViewById(R.id.et_input)).setText("my reply here");
        bar.findViewById(R.id.btn_send).performClick();
        waitForText(player, "my reply here");
        tap(player, "图片"); // her news with pictures: she has posted none
        waitForText(player, player.getString(R.string.str_nodata));

        View appbar = player.findViewById(R.id.appbar);
        findText(appbar.findViewById(R.id.tabs), "粉丝").performClick();
        View pages = ((View) appbar.getParent()).findViewById(R.id.viewpager);
        waitForText(player, "Bob");
        assertTrue("the second fan is off the list", waitFor(() -> findText(pages, "Carol") != null));
    }

    /** The room's header on the streamer page reports the room: a reason picked and confirmed, the confirm closes once the server has it, and a toast says so. */
    @Test
    public void reportingTheRoomClosesItsConfirmWhenDone() throws Exception {
        VideoPlayer player = openAlicesRoom();
        ViewPager tabs = (ViewPager) player.findViewById(R.id.vp_main);
        assertTrue("room not loaded", waitFor(() -> player.getPlayInfo().getRoomInfo() != null && tabs.getAdapter() != null));
        tabs.setCurrentItem(1);
        assertTrue("no room header", waitFor(() -> player.findViewById(R.id.room_detail_listview) != null
                && player.findViewById(R.id.room_detail_listview).findViewById(R.id.iv_head_icon) != null));
        player.findViewById(R.id.room_detail_listview).findViewById(R.id.iv_head_icon).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.rlDrag).performClick();
        android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        confirm.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertTrue("not reported", waitFor(() -> player.getString(R.string.report_success).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
        ShadowLooper.idleMainLooper();
        assertFalse("the confirm still spins", confirm.isShowing());
    }

    /** On a phone: the streamer page opens with its tabs above its bottom bar, and touches reach its tabs, its shares, 发消息 and the reply bar's 发送 (the room's orange icon covers none); its news, dragged past the end, ends rather than repeating. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void streamerPageTakesTouchesOnAPhone() throws Exception {
        VideoPlayer player = openAlicesRoom();
        View screen = player.getWindow().getDecorView();
        assertTrue("room not loaded", waitFor(() -> ((ViewPager) player.findViewById(R.id.vp_main)).getAdapter() != null));
        touch(screen, findText(player.findViewById(R.id.tabs), "主播"));
        View appbar = player.findViewById(R.id.appbar), bar = player.findViewById(R.id.rl_userpage_bottom_button);
        ViewPager pages = (ViewPager) ((View) appbar.getParent()).findViewById(R.id.viewpager);
        View fans = findText(appbar.findViewById(R.id.tabs), "粉丝");
        assertTrue("the tabs lie under the bottom bar", bottom(fans) <= top(bar));
        android.widget.TextView like = (android.widget.TextView) bar.findViewById(R.id.tv_like_button); // its 关注, coloured by a span
        assertTrue(waitFor(() -> like.getText().toString().endsWith(player.getString(R.string.like))));
        int likeColor = ((android.text.Spanned) like.getText()).getSpans(0, like.length(), android.text.style.ForegroundColorSpan.class)[0].getForegroundColor();
        assertTrue("关注 can't be read", contrast(likeColor, ((android.graphics.drawable.ColorDrawable) bar.getBackground()).getColor()) >= 4.5);
        android.widget.TextView follow = (android.widget.TextView) player.findViewById(R.id.room_detail_listview).findViewById(R.id.tv_like_button);
        for (String word : new String[]{"关注", "已关注"}) { // the room info's header follows her, its word read on its button
            assertTrue(waitFor(() -> word.contentEquals(follow.getText())));
            int paper = ((android.graphics.drawable.GradientDrawable) follow.getBackground().getCurrent()).getColor().getDefaultColor();
            assertTrue(word + " can't be read", contrast(follow.getCurrentTextColor(), paper) >= 4.5);
            follow.performClick();
        }
        String[] titles = {"Alice的个人主页", "Alice的直播间"}; // her page's share, and her room's in 房间信息
        View[] shares = {player.findViewById(R.id.share_icon), player.findViewById(R.id.room_detail_listview).findViewById(R.id.share_button)};
        for (int i = 0; i < shares.length; i++) {
            touch(screen, shares[i]);
            android.content.Intent shared = org.robolectric.Shadows.shadowOf(player).getNextStartedActivity();
            assertEquals("the share opened nothing", titles[i], shared == null ? null : shared.getStringExtra(android.content.Intent.EXTRA_TITLE));
        }
        touch(screen, fans);
        assertEquals(1, pages.getCurrentItem());
        touch(screen, player.findViewById(R.id.tv_userpage_send_message));
        assertNotNull("发消息 opened no chat", org.robolectric.Shadows.shadowOf(player).getNextStartedActivity());

        touch(screen, findText(appbar.findViewById(R.id.tabs), "房间信息"));
        ((android.support.design.widget.AppBarLayout) appbar).setExpanded(false, false); // as a drag up does
        ShadowLooper.idleMainLooper();
        assertTrue("the pages end under the bottom bar", bottom(pages) - pages.getPaddingBottom() <= top(bar));
        RecyclerView news = find(pages.getChildAt(0), RecyclerView.class);
        int rows = news.getAdapter().getItemCount();
        drag(screen, news, 0.9f, 0.1f); // past Alice's one post: the next page is empty, and the list ends
        assertTrue("the news not ended", waitFor(() -> player.getString(R.string.str_nomoredata).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
        drag(screen, news, 0.9f, 0.1f);
        assertEquals("the news repeats its posts", rows, news.getAdapter().getItemCount());
        news.scrollToPosition(news.getAdapter().getItemCount() - 1);
        for (String word : new String[]{"刚刚", "回复"}) { // the post's time and its reply link read on its white
            assertTrue(word + " can't be read", contrast(waitForText(player, word).getCurrentTextColor(), android.graphics.Color.WHITE) >= 4.5);
        }
        waitForText(player, "回复").performClick();
        View send = player.findViewById(R.id.btn_send);
        assertTrue("no reply bar", waitFor(send::isShown));
        ((EditText) player.findViewById(R.id.et_input)).setText("my reply here");
        ShadowLooper.idleMainLooper();
        touch(screen, send);
        assertTrue("the reply not sent", waitFor(() -> findText(pages, "my reply here") != null));
    }

    /** On a phone: her fans page, empty, reads 这里什么都没有 whole; back with the streamer tab's 动态详情 open (查看全部) closes that panel, not the room; the next back leaves the room. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void backClosesTheStreamerPagesNewsDetailFirst() throws Exception {
        for (int i = 1; i <= 4; i++) {
            as("13800000003", "api/timeline/comment.htm", "id=1007&content=reply+" + i); // Carol on Alice's post
        }
        VideoPlayer player = openAlicesRoom();
        View screen = player.getWindow().getDecorView();
        assertTrue("room not loaded", waitFor(() -> ((ViewPager) player.findViewById(R.id.vp_main)).getAdapter() != null));
        touch(screen, findText(player.findViewById(R.id.tabs), "主播"));
        tv.miroro.zues.widget.psts.PagerSlidingTabStrip pages = find(player.findViewById(R.id.appbar), tv.miroro.zues.widget.psts.PagerSlidingTabStrip.class);
        touch(screen, findText(pages, "粉丝")); // her fans, none yet: the empty page's word shows whole
        android.widget.TextView none = waitForText(player, "这里什么都没有");
        assertTrue("这里什么都没有 cut", none.getLayout().getHeight() <= none.getHeight());
        touch(screen, pages.getTabView(0));
        RecyclerView news = find(player.findViewById(R.id.room_detail_listview), RecyclerView.class);
        for (int i = 0; i < 3; i++) {
            drag(screen, news, 0.9f, 0.1f); // up to the foot of her post, its replies
        }
        assertTrue("the news still sliding", waitFor(() -> news.getScrollState() == RecyclerView.SCROLL_STATE_IDLE));
        touch(screen, waitForText(player, "查看全部4条回复"));
        View detail = player.findViewById(R.id.rlHisNewsDetailMenuView);
        assertTrue("no news detail", waitFor(detail::isShown));
        back(screen);
        assertTrue("the news detail still shown", waitFor(() -> !detail.isShown()));
        assertTrue("back closed the room", !player.isFinishing());
        back(screen);
        assertTrue("the second back kept the room", player.isFinishing());
    }

    /** On a phone: the owner's streamer page opens on 房间信息 with each tab's word whole in its cell, and a touch on 管理 reaches its tab (the post menu, which still opens, covers none). */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void ownersStreamerPageTabsTakeTouchesOnAPhone() throws Exception {
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000001");
        MiroRoTV main = startMain();
        tap(main, "Alice's room");
        VideoPlayer player = next(main, VideoPlayer_.class);
        ViewPager rooms = (ViewPager) player.findViewById(R.id.vp_main);
        assertTrue("room not loaded", waitFor(() -> rooms.getAdapter() != null));
        touch(findText(player.findViewById(R.id.tabs), "主播"), "主播");
        // Robolectric draws no frames, so the tab's slide runs through computeScroll, a frame each
        assertTrue("the streamer page not slid in", waitFor(() -> { rooms.computeScroll(); return rooms.getScrollX() == rooms.getWidth(); }));
        View appbar = player.findViewById(R.id.appbar);
        assertTrue("the post menu not shown", player.findViewById(R.id.menu_enter).isShown());
        android.view.ViewGroup cells = (android.view.ViewGroup) ((android.view.ViewGroup) appbar.findViewById(R.id.tabs)).getChildAt(0);
        for (int i = 0; i < cells.getChildCount(); i++) { // a CJK glyph is an em wide; Robolectric's paint measures none
            android.widget.TextView word = (android.widget.TextView) ((android.view.ViewGroup) cells.getChildAt(i)).getChildAt(0);
            assertTrue(word.getText() + " cut in its cell", word.length() * word.getTextSize() <= word.getWidth() - word.getPaddingLeft() - word.getPaddingRight());
        }
        touch(player.findViewById(R.id.fab_expand_menu_button)); // the menu still opens and takes a touch
        touch(player.findViewById(R.id.btn_upload_video));
        assertEquals(tv.miroro.record.ui.VideoUploadActivity.class.getName(), org.robolectric.Shadows.shadowOf(player).getNextStartedActivity().getComponent().getClassName());
        touch(findText(appbar.findViewById(R.id.tabs), "管理"), "管理");
        assertEquals(cells.getChildCount() - 1, ((ViewPager) ((View) appbar.getParent()).findViewById(R.id.viewpager)).getCurrentItem());
    }

    /** On a phone turned on its side and back: the room keeps playing and its chat, with no loading sign left over the stream. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void turningThePhoneKeepsTheRoomPlaying() throws Exception {
        VideoPlayer player = openAlicesRoom();
        assertEquals("the upright room turns sideways with the phone", android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getPackageManager().getActivityInfo(player.getComponentName(), 0).screenOrientation); // its sideways screen is the full screen it asks for
        assertTrue("not playing", waitFor(() -> player.getPlayer() != null && player.getPlayer().isPlaying()));
        ((EditText) player.findViewById(R.id.et_danmu)).setText("hello room");
        player.findViewById(R.id.btn_send_danmu).performClick();
        for (String side : new String[]{"w640dp-h360dp-land-xxhdpi", "w360dp-h640dp-port-xxhdpi"}) {
            turn(player, side);
            assertTrue("not playing", player.getPlayer().isPlaying());
            assertTrue("a loading sign over the playing stream", !player.findViewById(R.id.loadingview).isShown());
        }
        assertTrue("the chat lost", waitFor(() -> findText(player.findViewById(R.id.list_banrrage), "hello room") != null));
    }

    /** The screen turned to the given qualifiers, as the system tells a room that handles its own rotation. */
    static void turn(VideoPlayer room, String qualifiers) {
        org.robolectric.RuntimeEnvironment.setQualifiers(qualifiers);
        room.onConfigurationChanged(room.getApplication().getResources().getConfiguration());
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS); // the new screen built and resumed
        drawFrame(room.getWindow().getDecorView());
    }

    private static int top(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return at[1];
    }

    private static int bottom(View v) {
        return top(v) + v.getHeight();
    }

    /** A finger down and up at the view's centre, dispatched through the window. */
    private static void touch(View screen, View target) {
        touch(target);
        drawFrame(screen); // a page's scroll ends
    }

    /** A finger drawn along the list between these fractions of its height (0.9 to 0.1: up, to later rows), dispatched through the window. */
    private static void drag(View screen, View list, float start, float end) {
        int[] at = new int[2];
        list.getLocationInWindow(at);
        float x = at[0] + list.getWidth() / 2f, from = at[1] + list.getHeight() * start, to = at[1] + list.getHeight() * end;
        long t = android.os.SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, from, 0));
        for (int i = 1; i <= 10; i++) {
            ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS);
            screen.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 16 * i, android.view.MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 10, 0));
        }
        screen.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 176, android.view.MotionEvent.ACTION_UP, x, to, 0));
        drawFrame(screen);
    }

    /** The back key pressed and let go, dispatched through the window as the app receives it. */
    private static void back(View screen) {
        for (int action : new int[]{android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.ACTION_UP}) {
            screen.dispatchKeyEvent(new android.view.KeyEvent(action, android.view.KeyEvent.KEYCODE_BACK));
        }
        ShadowLooper.idleMainLooper();
    }

    /** Bob taps Alice's room in the home tab's live grid. */
    private static VideoPlayer openAlicesRoom() throws InterruptedException {
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000002");
        MiroRoTV main = startMain();
        tap(main, "Alice's room");
        return next(main, VideoPlayer_.class);
    }
}
