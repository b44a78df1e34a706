package tv.miroro.record.ui.publicroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.request.ImageRequest;
import com.jalvebex.miroro.AppTestBase;
import com.jalvebex.miroro.MiroRoTV;
import com.jalvebex.miroro.host.ServerRule;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

import tv.miroro.record.R;
import tv.miroro.record.RtcService;
import tv.miroro.record.ui.onlinelive.OnlineLiveSettingActivityTest;
import tv.miroro.record.ui.onlinelive.SelectPlayGameCategory;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

/** A voice mic room opened from the "+" menu: a user who joins shows on a seat at the next heartbeat, the room's chat, typed in its box at a touch, goes out with its sender's name, and a tap on his seat opens his gift card, which sends him a gift from her balance (the room tells its users, and her chat shows it) and leads to his profile card, which shows his tags and the gifts he has received in the room, where she reports him; then she kicks him out. */
@RunWith(RobolectricTestRunner.class)
public class PublicRoomActivityTest extends AppTestBase {

    private RtcService rtc;
    private org.robolectric.android.controller.ActivityController<PublicRoomActivity> turned;

    @After
    public void leaveRoom() {
        rtc.stopRoom(); // the engine is the app's one: a later test's room starts afresh
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void openARoomSeeAJoinerChatAndOpenHisGiftCard() throws Exception {
        PublicRoomActivity room = openRoom("PUBG Mobile");
        assertEquals("PUBG Mobile", ((TextView) room.findViewById(R.id.csrec_tv_title)).getText().toString()); // not the game she streams

        long roomId = rtc.getRoomInfo().getRoomId();
        as("13800000002", "api/user/updateTags.htm", "tags=Sniper"); // Bob has set his tags on his phone
        as("13800000002", "api/mic/room/enter.htm", "roomId=" + roomId); // Bob joins from his phone
        assertTrue("Bob not seated", waitFor(() -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the room's heartbeat
            return ServerRule.texts(room.getWindow().getDecorView(), R.id.csrec_tv_nickname).contains("Bob");
        }));

        EditText box = room.findViewById(R.id.csrec_edt_msg);
        drawFrame(box);
        touch(box); // a new user's first guide over the room goes at a touch
        touch(box); // the chat's box under the room, which the keyboard's send key sends
        assertTrue("the chat's box takes no touch", box.hasFocus());
        box.setText("gg");
        box.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEND);
        assertTrue(ServerRule.shown(room, R.id.csrec_tv_msg).toString().contains("Alice: gg"));

        View bob = findText(room.getWindow().getDecorView(), "Bob");
        while (!bob.hasOnClickListeners()) {
            bob = (View) bob.getParent();
        }
        bob.performClick();
        assertTrue(waitFor(() -> room.getSupportFragmentManager().findFragmentByTag("giftDialog") != null));
        View card = room.getSupportFragmentManager().findFragmentByTag("giftDialog").getView();
        assertEquals(View.VISIBLE, card.findViewById(R.id.csrec_btn_subscriber).getVisibility());
        assertEquals("踢出房间", ((TextView) card.findViewById(R.id.csrec_btn_kick_out)).getText().toString()); // the owner's word to kick him
        TextView balance = (TextView) card.findViewById(R.id.csrec_tv_point);
        assertTrue(waitFor(() -> "100".equals(balance.getText().toString()))); // her coins
        android.support.v7.widget.RecyclerView gifts = card.findViewById(R.id.csrec_rv);
        assertTrue("one gift a screen", gifts.getChildCount() > 1 && gifts.getChildAt(1).getRight() <= gifts.getWidth()); // cells wrap their width
        card.findViewById(R.id.csrec_btn_send_gift).performClick(); // the first gift, a flower of 1 coin: the room tells its users, and her chat shows it
        assertTrue(waitFor(() -> "99".equals(balance.getText().toString())));
        String line = room.getString(R.string.csrec_fsc_mic_brocast_gift, "Alice", "Bob", "Flower");
        View decor = room.getWindow().getDecorView();
        View banner = room.findViewById(R.id.fl_gift); // the gift's banner over the room: its sender's name on its own background
        assertTrue("the banner's name unreadable", banner.getBackground() instanceof android.graphics.drawable.BitmapDrawable && contrast(((TextView) banner.findViewById(R.id.tv_gift_user)).getCurrentTextColor(),
                ((android.graphics.drawable.BitmapDrawable) banner.getBackground()).getBitmap().getPixel(0, 0)) >= 4.5);
        assertTrue("no gift line", ServerRule.idleUntil(() -> {
            decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 1080, 4000);
            return ServerRule.texts(decor, R.id.csrec_tv_msg).toString().contains(line);
        }));
        gifts.getChildAt(1).performClick(); // the second gift, a cheer of 10 coins, sent twice
        card.findViewById(R.id.csrec_btn_send_gift).performClick();
        assertTrue(waitFor(() -> "89".equals(balance.getText().toString())));
        card.findViewById(R.id.csrec_btn_send_gift).performClick();
        assertTrue(waitFor(() -> "79".equals(balance.getText().toString())));
        as("13800000003", "api/mic/room/gift/send.htm", "roomId=" + roomId + "&uid=1008&giftId=3"); // Carol sends him a rocket

        card.findViewById(R.id.csrec_iv_icon).performClick(); // his profile card, and its report reasons
        assertTrue(waitFor(() -> room.getSupportFragmentManager().findFragmentByTag("userDetail") != null));
        View tags = room.getSupportFragmentManager().findFragmentByTag("userDetail").getView().findViewById(R.id.csrec_ll_tags);
        assertTrue("his tags not shown", waitFor(() -> findText(tags, "Sniper") != null));
        android.support.v7.widget.RecyclerView received = room.getSupportFragmentManager().findFragmentByTag("userDetail").getView().findViewById(R.id.csrec_rv);
        assertTrue("his gifts not shown", waitFor(() -> received.getChildCount() == 3 && findText(received, "x1") != null && findText(received, "x2") != null)); // her flower and two cheers, Carol's rocket
        View profile = room.getSupportFragmentManager().findFragmentByTag("userDetail").getView();
        int[] at = new int[2], edge = new int[2];
        profile.getLocationInWindow(edge);
        java.util.Set<String> icons = new java.util.HashSet<>();
        for (int i = 0; i < 3; i++) { // each kind's own icon, which the server serves, inside the card at its window's width
            received.getChildAt(i).getLocationInWindow(at);
            assertTrue("a gift past the card's edge", at[0] + received.getChildAt(i).getWidth() <= edge[0] + profile.getWidth() - profile.getPaddingRight());
            String url = String.valueOf(((FrescoThumbnailView) received.getChildAt(i).findViewById(R.id.csrec_iv_icon)).getController()).replaceAll(".*uri=([^,]*),.*", "$1");
            DataSource<?> icon = Fresco.getImagePipeline().fetchEncodedImage(ImageRequest.fromUri(url), null);
            assertTrue(url, waitFor(icon::isFinished) && icon.getResult() != null);
            icons.add(url);
        }
        assertEquals("one icon a gift", 3, icons.size());
        room.getSupportFragmentManager().findFragmentByTag("userDetail").getView().findViewById(R.id.csrec_btn_report).performClick();
        assertTrue(waitFor(() -> room.getSupportFragmentManager().findFragmentByTag("reportUser") != null
                && ((ViewGroup) room.getSupportFragmentManager().findFragmentByTag("reportUser").getView()).getChildCount() > 0));
        ((ViewGroup) room.getSupportFragmentManager().findFragmentByTag("reportUser").getView()).getChildAt(0).performClick();
        assertTrue(waitFor(() -> room.getString(R.string.csrec_public_room_report_room_success).equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(call("api/message/system.htm").toString().contains("举报已受理：Bob 1")); // her notice names him and the reason's type

        android.widget.ImageView close = room.getSupportFragmentManager().findFragmentByTag("userDetail").getView().findViewById(R.id.csrec_btn_close);
        assertTrue("close shows no image", OnlineLiveSettingActivityTest.solid(close));
        touch(close);
        assertTrue("his profile stays", waitFor(() -> room.getSupportFragmentManager().findFragmentByTag("userDetail") == null));

        card.findViewById(R.id.csrec_btn_kick_out).performClick(); // she kicks him out: the prompt's buttons say what they do
        assertTrue(waitFor(() -> room.getSupportFragmentManager().findFragmentByTag("kickOut") != null));
        View prompt = room.getSupportFragmentManager().findFragmentByTag("kickOut").getView();
        assertEquals("取消", ((TextView) prompt.findViewById(R.id.csrec_dialog_positive_btn)).getText().toString());
        TextView kick = prompt.findViewById(R.id.csrec_dialog_negative_btn);
        assertEquals("踢出", kick.getText().toString());
        kick.performClick();
        assertTrue("Bob still seated", waitFor(() -> !ServerRule.texts(room.getWindow().getDecorView(), R.id.csrec_tv_nickname).contains("Bob")));
        assertEquals(room.getString(R.string.csrec_fsc_mic_toast_msg_kick_out, "Bob"), ShadowToast.getTextOfLatestToast());
        assertEquals("Bob still a member", 1, call("api/mic/room/get.htm", "roomId", roomId).getJSONObject("data").getJSONObject("micRoom").getInt("onlineCount"));
    }

    /** The owner invites a friend from the room's invite list, whose tab words read on its white; the invite, the room's share, reaches the friend over IM. */
    @Test
    public void ownerInvitesAFriend() throws Exception {
        PublicRoomActivity room = openRoom("PUBG Mobile");
        call("api/subscribe/add.htm", "uid", "1008"); // Alice follows Bob: her friend
        room.findViewById(R.id.tv_invite).performClick();
        assertTrue(waitFor(() -> room.getSupportFragmentManager().findFragmentByTag("inviteFriend") != null));
        View list = room.getSupportFragmentManager().findFragmentByTag("inviteFriend").getView();
        assertTrue("no friend", waitFor(() -> findText(list, "Bob") != null));
        TextView recent = list.findViewById(R.id.tv_recent); // the tab not chosen, on the list's white
        assertTrue("最近 unreadable", contrast(recent.getCurrentTextColor(), 0xFFFFFFFF) >= 4.5);
        View bob = findText(list, "Bob");
        while (bob.findViewById(R.id.tv_invite) == null) {
            bob = (View) bob.getParent();
        }
        bob.findViewById(R.id.tv_invite).performClick();
        java.lang.reflect.Field pending = server.im.getClass().getDeclaredField("pending");
        pending.setAccessible(true); // Bob is offline: the IM server keeps the invite for him
        java.util.Map<?, ?> queues = (java.util.Map<?, ?>) pending.get(server.im);
        String roomId = String.valueOf(rtc.getRoomInfo().getRoomId());
        assertTrue("no invite for Bob", waitFor(() -> String.valueOf(queues.get(1008L)).contains("\"targetKey\":\"" + roomId + "\"")));
    }

    /** A room opened on the picker's 连麦 plays no game, not the one its owner streams; its settings button changes the game, which the room then shows. */
    @Test
    public void aLianMaiRoomPlaysNoGameTillTheOwnerPicksOne() throws Exception {
        PublicRoomActivity room = openRoom("连麦");
        TextView title = room.findViewById(R.id.csrec_tv_title);
        assertEquals("", title.getText().toString());
        assertEquals(room.getString(R.string.gossip), ((TextView) room.findViewById(R.id.tv_open)).getText().toString());

        room.findViewById(R.id.csrec_btn_setting).performClick();
        pick(room, "PUBG Mobile");
        assertTrue("game not shown", waitFor(() -> "PUBG Mobile".equals(title.getText().toString())));
    }

    /** Alice, who streams Honor of Kings, opens a voice mic room from the "+" menu, playing the given game. */
    private PublicRoomActivity openRoom(String game) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        startIm(); // the room's chat comes back over IM
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000001");
        rtc = Robolectric.buildService(RtcService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RtcService.class), rtc.onBind(null));
        MiroRoTV main = startMain();
        tapPlusMenu(main, "一起玩");
        turned = Robolectric.buildActivity(PublicRoomActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        PublicRoomActivity room = turned.get();
        assertTrue(waitFor(() -> shadowOf(room).peekNextStartedActivity() != null)); // once the server says she is in no room
        pick(room, game);
        assertTrue(ServerRule.shown(room, R.id.csrec_tv_nickname).contains("Alice"));
        return room;
    }

    /** Picks a game in the game picker the room has opened, and hands the room its result. */
    private static void pick(PublicRoomActivity room, String game) throws Exception {
        Intent pick = shadowOf(room).getNextStartedActivity();
        SelectPlayGameCategory games = Robolectric.buildActivity(SelectPlayGameCategory.class, pick).setup().get();
        View entry = waitForText(games, game);
        while (!entry.hasOnClickListeners()) {
            entry = (View) entry.getParent();
        }
        View icon = entry.findViewById(R.id.iv_game_category); // the picker's window holds its three cells a row
        assertTrue("an icon past its cell", icon.getLeft() >= 0 && icon.getRight() <= entry.getWidth());
        entry.performClick();
        shadowOf(room).receiveResult(pick, shadowOf(games).getResultCode(), shadowOf(games).getResultIntent());
    }

    /** A packed-up room runs on under its floating icon, whose menu leads back to the room with its seats. */
    @Test
    public void packUpToTheFloatingIconAndBackToTheRoom() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000001");
        rtc = Robolectric.buildService(RtcService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RtcService.class), rtc.onBind(null));
        MiroRoTV main = startMain();
        tapPlusMenu(main, "一起玩");
        org.robolectric.android.controller.ActivityController<PublicRoomActivity> page =
                Robolectric.buildActivity(PublicRoomActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        PublicRoomActivity room = page.get();
        assertTrue(waitFor(() -> shadowOf(room).peekNextStartedActivity() != null));
        pick(room, "PUBG Mobile");
        assertTrue(ServerRule.shown(room, R.id.csrec_tv_nickname).contains("Alice"));

        room.findViewById(R.id.csrec_btn_background).performClick(); // 收起, and its first-time tip
        assertTrue(waitFor(() -> room.getSupportFragmentManager().findFragmentByTag("erralert") != null));
        room.getSupportFragmentManager().findFragmentByTag("erralert").getView().findViewById(R.id.csrec_dialog_positive_btn).performClick();
        assertTrue(room.isFinishing());
        page.pause().stop().destroy();
        org.robolectric.shadows.ShadowWindowManagerImpl windows = org.robolectric.shadow.api.Shadow.extract(app.getSystemService(android.content.Context.WINDOW_SERVICE));
        assertTrue("no floating icon", waitFor(() -> floating(windows, R.id.csrec_floating_icon) != null));
        floating(windows, R.id.csrec_floating_icon).getRootView().performClick(); // its menu
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        floating(windows, R.id.csrec_btn_back_room).performClick();
        rtc.onStartCommand(started(app, "com.jalvebex.miroro.ACTION_BACK_TO_ROOM"), 0, 2);
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(PublicRoomActivity.class.getName(), back.getComponent().getClassName());
        PublicRoomActivity again = Robolectric.buildActivity(PublicRoomActivity.class, back).setup().get();
        assertTrue(ServerRule.shown(again, R.id.csrec_tv_nickname).contains("Alice"));
    }

    /** On a phone turned on its side and back: the room keeps its seats and chat, which shows whole, no gift banner over it while no gift shows; a gift to her shows its banner, which goes after its while; its box and the owner's 邀请 take a touch. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xxhdpi")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void turningThePhoneKeepsTheRoomAndItsChat() throws Exception {
        EditText said = openRoom("PUBG Mobile").findViewById(R.id.csrec_edt_msg);
        said.setText("gg");
        said.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEND);
        for (String side : new String[]{"w640dp-h360dp-land-xxhdpi", "w360dp-h640dp-port-xxhdpi"}) {
            RuntimeEnvironment.setQualifiers(side);
            PublicRoomActivity room = turned.configurationChange().visible().get(); // rebuilt, as the manifest lets the system do
            assertTrue("seats lost", waitFor(() -> ServerRule.texts(room.getWindow().getDecorView(), R.id.csrec_tv_nickname).contains("Alice")));
            drawFrame(room.getWindow().getDecorView());
            assertTrue("still loading", room.getSupportFragmentManager().findFragmentByTag("__loadingDialog") == null);
            View chat = room.findViewById(R.id.csrec_rv_msg), line = findText(chat, "Alice: gg");
            assertTrue(side + ": the chat lost or cut", line != null && top(line) >= top(chat) && top(line) + line.getHeight() <= top(chat) + chat.getHeight());
            View newest = ((android.view.ViewGroup) chat).getChildAt(((android.view.ViewGroup) chat).getChildCount() - 1), gift = room.findViewById(R.id.csrec_gift);
            android.graphics.Rect under = new android.graphics.Rect(), over = new android.graphics.Rect();
            newest.getGlobalVisibleRect(under);
            gift.getGlobalVisibleRect(over);
            assertTrue(side + ": the gift banner covers the newest chat line while no gift shows", !gift.isShown() || !android.graphics.Rect.intersects(under, over));
            touch(room.findViewById(R.id.csrec_edt_msg));
            assertTrue("the box takes no touch", room.findViewById(R.id.csrec_edt_msg).hasFocus());
        }
        as("13800000003", "api/mic/room/gift/send.htm", "roomId=" + rtc.getRoomInfo().getRoomId() + "&uid=" + tv.miroro.record.utils.UserManager.getInstance().getUid() + "&giftId=1"); // Carol sends her a flower: its banner shows
        assertTrue("the gift shows no banner", waitFor(() -> findText(turned.get().findViewById(R.id.csrec_gift), "Carol") != null && turned.get().findViewById(R.id.csrec_gift).isShown()));
        assertTrue("the gift's banner stays over the chat", waitFor(() -> !turned.get().findViewById(R.id.csrec_gift).isShown())); // after its while it goes
        touch(turned.get().findViewById(R.id.tv_invite), "邀请管理员"); // the owner's 邀请
        assertTrue(waitFor(() -> turned.get().getSupportFragmentManager().findFragmentByTag("inviteFriend") != null));
    }

    private static int top(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return at[1];
    }

    /** The latest start of a service with the given action, as the system hands it to the service. */
    private static Intent started(Application app, String action) {
        Intent found = null;
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            found = action.equals(i.getAction()) ? i : found;
        }
        return found;
    }

    private static View floating(org.robolectric.shadows.ShadowWindowManagerImpl windows, int id) {
        for (View window : windows.getViews()) {
            View v = window.findViewById(id);
            if (v != null && v.isShown()) {
                return v;
            }
        }
        return null;
    }

    /** After a restart the app offers the room its user is still in; joining shows its seats, and the game its owner then picks. */
    @Test
    public void aRestartOffersTheRoomSheIsStillIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long roomId = as("13800000002", "api/mic/room/manage/create.htm", "").getJSONObject("data").getJSONObject("micRoom").getLong("roomId");
        as("13800000001", "api/mic/room/enter.htm", "roomId=" + roomId); // Alice sat in Bob's room when the app ended
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000001");
        rtc = Robolectric.buildService(RtcService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RtcService.class), rtc.onBind(null));
        startMain();
        rtc.onStartCommand(started(app, "com.jalvebex.miroro.ACTION_ENTER_APP"), 0, 1);
        assertTrue(waitFor(() -> shadowOf(app).peekNextStartedActivity() != null
                && RoomDialogActivity.class.getName().equals(shadowOf(app).peekNextStartedActivity().getComponent().getClassName())));
        RoomDialogActivity offer = Robolectric.buildActivity(RoomDialogActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        offer.getSupportFragmentManager().findFragmentByTag("preRoom").getView().findViewById(R.id.csrec_dialog_positive_btn).performClick();
        PublicRoomActivity room = Robolectric.buildActivity(PublicRoomActivity.class, shadowOf(offer).getNextStartedActivity()).setup().get();
        List<String> seats = ServerRule.shown(room, R.id.csrec_tv_nickname);
        assertTrue(seats.toString(), seats.contains("Bob") && seats.contains("Alice"));
        String game = as("13800000002", "api/mic/room/manage/update-game.htm", "roomId=" + roomId + "&gameName=1") // Bob changes the game
                .getJSONObject("data").getJSONObject("micRoom").getJSONObject("game").getString("name");
        TextView title = room.findViewById(R.id.csrec_tv_title);
        assertTrue("old game shown", waitFor(() -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the room's heartbeat
            return game.equals(title.getText().toString());
        }));

        room.findViewById(R.id.csrec_btn_exit).performClick(); // the exit dialog, its members' avatars to follow
        assertTrue(waitFor(() -> room.getSupportFragmentManager().findFragmentByTag("exitTip") != null));
        View exit = room.getSupportFragmentManager().findFragmentByTag("exitTip").getView();
        exit.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        exit.layout(0, 0, 1080, exit.getMeasuredHeight()); // the avatars bind (Fresco's image loader)
        android.support.v7.widget.RecyclerView members = exit.findViewById(R.id.csrec_rv);
        assertTrue(members.getChildCount() > 0);
        for (int i = 0; i < members.getChildCount(); i++) {
            assertTrue("a member past the list's edge", members.getChildAt(i).getLeft() >= 0 && members.getChildAt(i).getRight() <= members.getWidth());
        }
        exit.findViewById(R.id.csrec_btn_ok).performClick();
        assertTrue(room.isFinishing());
    }

    /** A viewer's tap on the owner's seat opens the owner's gift card, with no kick button. */
    @Test
    public void aViewerOpensTheOwnersGiftCard() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long roomId = as("13800000002", "api/mic/room/manage/create.htm", "").getJSONObject("data").getJSONObject("micRoom").getLong("roomId");
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000001");
        rtc = Robolectric.buildService(RtcService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RtcService.class), rtc.onBind(null));
        Intent join = new Intent(app, PublicRoomActivity.class).putExtra("role", 0).putExtra("roomId", roomId);
        PublicRoomActivity room = Robolectric.buildActivity(PublicRoomActivity.class, join).setup().get();
        assertTrue(ServerRule.shown(room, R.id.csrec_tv_nickname).contains("Bob"));
        View bob = findText(room.getWindow().getDecorView(), "Bob");
        while (!bob.hasOnClickListeners()) {
            bob = (View) bob.getParent();
        }
        bob.performClick();
        assertTrue(waitFor(() -> room.getSupportFragmentManager().findFragmentByTag("giftDialog") != null));
        assertEquals(View.GONE, room.getSupportFragmentManager().findFragmentByTag("giftDialog").getView().findViewById(R.id.csrec_btn_kick_out).getVisibility());
    }
}
