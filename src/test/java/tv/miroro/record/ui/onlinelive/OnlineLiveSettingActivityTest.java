package tv.miroro.record.ui.onlinelive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jalvebex.miroro.AppTestBase;
import com.jalvebex.miroro.MiroRoTV;
import com.jalvebex.miroro.host.ServerRule;
import com.jalvebex.miroro.player.VideoPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import screencapture.ScreenCaptureConsent;
import tv.miroro.record.R;
import tv.miroro.record.ScreenRecorderService;
import tv.miroro.record.api.ContributionManager;
import tv.miroro.record.ui.AdminManagerActivity;

/** Going live from the "+" menu with a game picked from the tag panel, making a viewer who chats an admin (and another on the admin page), and ending on the end page. */
@RunWith(RobolectricTestRunner.class)
public class OnlineLiveSettingActivityTest extends AppTestBase {

    private ServiceController<ScreenRecorderService> recorder;

    @After
    public void stopRecorder() throws Exception {
        if (recorder != null) {
            recorder.destroy();
        }
        java.lang.reflect.Field users = tv.miroro.record.utils.UserManager.class.getDeclaredField("instance");
        users.setAccessible(true);
        users.set(null, null); // the next test starts as a fresh process, its one-time gender tip not yet shown
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // words measured as drawn
    public void goLiveWithAPanelGameMakeAChatterAdminAndEnd() throws Exception {
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000001");
        MiroRoTV main = startMain();
        tapPlusMenu(main, "直播");
        OnlineLiveSettingActivity setting = open(main, OnlineLiveSettingActivity.class);
        ((CheckBox) setting.findViewById(R.id.csrec_read_licence_checkbox)).setChecked(true);
        assertTrue("服务协议 hard to read", contrast(((TextView) setting.findViewById(R.id.csrec_service_licence)).getCurrentTextColor(), 0xFFFAFAFA) >= 4.5);
        ((TextView) setting.findViewById(R.id.csrec_live_title_edit)).setText("Evening run");
        setting.findViewById(R.id.csrec_live_tag_ll).performClick(); // the tag panel slides in
        frames(setting);
        assertTrue("the tag's confirm shows no image", solid(setting.findViewById(R.id.csrec_confirm_input_tag_btn)));
        waitForText(setting, "PUBG Mobile").performClick();
        setting.findViewById(R.id.csrec_portrait_btn).performClick();
        setting.findViewById(R.id.csrec_online_live_control_btn).performClick();
        ignore(setting, ""); // the unverified streamer's privacy prompt
        shadowOf(setting).receiveResult(shadowOf(setting).getNextStartedActivity(), Activity.RESULT_OK, ScreenCaptureConsent.grant());
        ignore(setting, "modifyGender"); // the first live's gender prompt
        FullScreenChatNewActivity room = open(setting, FullScreenChatNewActivity.class);
        assertEquals("PUBG Mobile", call("api/live-room/status.htm").getJSONObject("data").getString("gameName"));

        long roomId = call("api/live-room/status.htm").getJSONObject("data").getLong("id");
        as("13800000002", "chat/send.htm", "roomId=" + roomId + "&content=hello"); // Bob chats from his phone
        View line = waitForText(room, "hello");
        while (!line.hasOnClickListeners()) {
            line = (View) line.getParent();
        }
        line.performClick(); // his user card
        assertTrue(waitFor(() -> room.getSupportFragmentManager().findFragmentByTag("userCard") != null));
        View card = room.getSupportFragmentManager().findFragmentByTag("userCard").getView();
        assertEquals(room.getString(R.string.fsc_prompt_set_maneger), ((TextView) card.findViewById(R.id.tv_middle)).getText().toString());
        card.findViewById(R.id.tv_middle).performClick();
        for (int i = 0; i < 50 && !call("api/rec/room/manager/list.htm").toString().contains("Bob"); i++) {
            Thread.sleep(20);
        }
        assertTrue(call("api/rec/room/manager/list.htm").toString().contains("Bob"));

        // the admin page from the online count: Carol, muted, has her row on 禁言, and is made an admin by her name, told by the page's own toast
        assertEquals(0, call("api/chat/privilege/ban.htm", "roomId", roomId, "uid", "Carol").getInt("code"));
        assertEquals("0", ((TextView) room.findViewById(R.id.tv_online_num)).getText().toString()); // no viewer yet: the count shows 0
        room.findViewById(R.id.tv_online_num).performClick();
        AdminManagerActivity admins = open(room, AdminManagerActivity.class);
        android.view.ViewGroup adminTabs = admins.findViewById(R.id.csrec_tabs); // its tabs, chosen and not, read on the page's white
        for (int i = 0; i < adminTabs.getChildCount(); i++) {
            TextView tab = (TextView) adminTabs.getChildAt(i);
            assertTrue(tab.getText() + " can't be read", contrast(tab.getCurrentTextColor(), android.graphics.Color.WHITE) >= 4.5);
        }
        tap(admins, "禁言(");
        View banned = admins.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof tv.miroro.record.ui.admin.BannedFragment).findFirst().get().getView();
        assertTrue(waitFor(() -> findText(banned, "Carol") != null));
        drawFrame(banned);
        View carol = findText(banned, "Carol"), release = ((View) carol.getParent()).findViewById(R.id.csrec_btn_release);
        assertTrue("解除禁言 not beside her name", release.getLeft() >= carol.getRight() && release.getTop() < carol.getBottom() && carol.getTop() < release.getBottom());
        assertEquals("her row not as wide as the page", admins.getWindow().getDecorView().getWidth(), ((View) carol.getParent()).getWidth());
        tap(admins, "房管(");
        tap(admins, admins.getString(R.string.csrec_add));
        ((TextView) admins.findViewById(R.id.csrec_edt_condition)).setText("Carol");
        ShadowToast.reset(); // the card's own toast said the same for Bob
        admins.findViewById(R.id.csrec_btn_add).performClick();
        assertTrue(waitFor(() -> admins.getString(R.string.csrec_rec_add_admin_success).equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(call("api/rec/room/manager/list.htm").toString().contains("Carol"));
        assertTrue("close shows no image", solid(admins.findViewById(R.id.csrec_btn_close)));
        touch(admins.findViewById(R.id.csrec_btn_close)); // the add panel's mask takes the first touch, and closes the panel
        touch(admins.findViewById(R.id.csrec_btn_close));
        assertTrue("the admin page stays", waitFor(admins::isFinishing));

        // invited to the mic from his line: the streamer's mic room opens on the streamed game, and the invite reaches Bob
        line.performClick();
        assertTrue(waitFor(() -> room.getSupportFragmentManager().findFragmentByTag("userCard") != null));
        room.getSupportFragmentManager().findFragmentByTag("userCard").getView().findViewById(R.id.tv_right).performClick();
        long bob = call("api/user-card/get.htm", "uid", "Bob").getJSONObject("data").getJSONObject("userCardInfo").getLong("uid");
        java.lang.reflect.Field pending = server.im.getClass().getDeclaredField("pending");
        pending.setAccessible(true);
        java.util.Map<?, ?> queued = (java.util.Map<?, ?>) pending.get(server.im);
        assertTrue("no mic invite", waitFor(() -> String.valueOf(queued.get(bob)).contains("ImUserShareChatMessage")));
        // the mic room's game word reads on its backdrop: the QQ game's shown, and the two others the room sets
        TextView game = (TextView) room.findViewById(R.id.tv_open);
        assertTrue(waitFor(game::isShown));
        for (android.graphics.drawable.Drawable backdrop : new android.graphics.drawable.Drawable[]{((View) game.getParent()).getBackground(),
                room.getDrawable(R.drawable.fsc_mic_play_cs_game_bkg), room.getDrawable(R.drawable.fsc_mic_play_xl_game_bkg)}) {
            android.graphics.Bitmap drawn = ((android.graphics.drawable.BitmapDrawable) backdrop).getBitmap();
            assertTrue(game.getText() + " can't be read", contrast(game.getCurrentTextColor(), drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2)) >= 4.5);
        }

        // six viewers' gifts (fan i gives i) fill the board under the coin count, highest first: the leaders' names read on white, and its last row scrolls into the window
        String[] fans = new String[7];
        for (int i = 1; i <= 6; i++) {
            org.json.JSONObject fan = http("api/user/loginBySns.htm?type=1&uid=fan" + i).getJSONObject("data");
            fans[i] = fan.getString("nickname");
            for (int n = 0; n < i; n++) {
                assertEquals(0, http("api/gift/sendItem.htm?token=" + fan.getString("token") + "&roomId=" + roomId + "&giftId=1016").getInt("code"));
            }
        }
        TextView coins = (TextView) room.findViewById(R.id.tv_coin_num);
        assertTrue(waitFor(() -> !"0".equals(coins.getText().toString())));
        assertTrue("not every gift reached the room", waitFor(() -> {
            java.util.List<ContributionManager.ContributionItem> givers = ContributionManager.getInstance().getContributionList();
            return givers.size() == 6 && givers.get(0).point == 6 * givers.get(5).point;
        }));
        touch(coins);
        assertTrue(waitFor(() -> room.getSupportFragmentManager().findFragmentByTag("contribution") != null));
        android.app.Dialog board = ((ContributionListView) room.getSupportFragmentManager().findFragmentByTag("contribution")).getDialog();
        android.support.v7.widget.RecyclerView rows = (android.support.v7.widget.RecyclerView) board.findViewById(R.id.csrec_contribution_list);
        assertTrue(waitFor(() -> rows.getAdapter().getItemCount() == 6 && rows.getLayoutManager().findViewByPosition(2) != null));
        for (int i = 0; i < 3; i++) {
            TextView name = (TextView) rows.getLayoutManager().findViewByPosition(i).findViewById(R.id.csrec_user_name);
            assertTrue(name.getText() + " can't be read", contrast(name.getCurrentTextColor(), android.graphics.Color.WHITE) >= 4.5);
            assertEquals((i + 1) + " " + fans[6 - i], name.getText().toString());
        }
        rows.scrollToPosition(5);
        assertTrue(waitFor(() -> rows.getLayoutManager().findViewByPosition(5) != null));
        View content = board.findViewById(android.R.id.content), last = rows.getLayoutManager().findViewByPosition(5);
        int[] lastAt = new int[2], contentAt = new int[2];
        last.getLocationInWindow(lastAt);
        content.getLocationInWindow(contentAt);
        assertTrue("the board's last row lies past its window", lastAt[1] + last.getHeight() <= contentAt[1] + content.getHeight());
        board.onBackPressed();

        // the mic room's 邀请 opens the invite dialog, whose tab not chosen (申请) reads on the dialog's white
        touch(room.findViewById(R.id.ll_invite));
        assertTrue(waitFor(() -> room.getSupportFragmentManager().findFragmentByTag("inviteFriend") != null));
        TextView apply = (TextView) room.getSupportFragmentManager().findFragmentByTag("inviteFriend").getView().findViewById(R.id.tv_apply);
        assertTrue(apply.getText() + " can't be read", apply.isShown() && contrast(apply.getCurrentTextColor(), android.graphics.Color.WHITE) >= 4.5);
        // its five choices show whole; a touch on 聊天消息 lists who chatted in the room: Bob, once for his two lines, and his 邀请 reaches him
        String picture = as("13800000002", "api/upload/done.htm", "type=2&key=bob.png").getJSONObject("data").getString("avatar"); // his new picture, then a second line
        as("13800000002", "chat/send.htm", "roomId=" + roomId + "&content=me+again");
        waitForText(room, "me again");
        View invites = room.getSupportFragmentManager().findFragmentByTag("inviteFriend").getView();
        drawFrame(invites);
        for (int id : new int[]{R.id.rb_apply, R.id.rb_friend, R.id.rb_recent, R.id.rb_gift, R.id.rb_damu}) {
            TextView choice = invites.findViewById(id);
            assertTrue(choice.getText() + " not whole", choice.getLayout().getLineCount() == 1 && choice.getLayout().getLineWidth(0) <= choice.getWidth() - choice.getTotalPaddingLeft() - choice.getTotalPaddingRight()
                    && choice.getRight() <= ((View) choice.getParent()).getWidth());
        }
        touch(invites.findViewById(R.id.rb_damu), room.getString(R.string.csrec_lbl_filter_chat));
        assertTrue(((android.widget.RadioButton) invites.findViewById(R.id.rb_damu)).isChecked());
        android.support.v7.widget.RecyclerView chatters = invites.findViewById(R.id.rv);
        assertTrue("not the chatters' list", waitFor(() -> ((View) chatters.getParent()).isShown() && chatters.getAdapter().getItemCount() == 1 && chatters.getChildCount() == 1));
        View bobsRow = chatters.getChildAt(0);
        assertEquals("Bob", ((TextView) bobsRow.findViewById(R.id.tv_username)).getText().toString());
        assertTrue("not his picture", String.valueOf(((tv.miroro.zues.widget.fresco.FrescoThumbnailView) bobsRow.findViewById(R.id.iv_icon)).getController()).contains(picture));
        int invitesBefore = ((java.util.List<?>) queued.get(bob)).size();
        touch(bobsRow.findViewById(R.id.tv_invite), room.getString(R.string.csrec_invite_dialog_item_invite));
        assertTrue("the invite didn't reach him", waitFor(() -> ((java.util.List<?>) queued.get(bob)).size() > invitesBefore));

        room.findViewById(R.id.btn_stop_live).performClick();
        OnlineLiveEndActivity end = open(room, OnlineLiveEndActivity.class);
        assertEquals(false, call("api/live-room/status.htm").getJSONObject("data").getBoolean("live"));
        // the end page (assets/share.html) reports it is shown; its share and close buttons follow
        android.webkit.WebView page = (android.webkit.WebView) end.findViewById(R.id.csrec_share_web_view);
        assertEquals("file:///android_asset/share.html", shadowOf(page).getLastLoadedUrl());
        ((OnlineLiveEndActivity.JsBridge) shadowOf(page).getJavascriptInterface("MiroRoRecJS")).requestSuccess();
        assertTrue(waitFor(() -> end.findViewById(R.id.csrec_share_room_info_btn).isShown()));
        assertTrue("close shows no image", solid(end.findViewById(R.id.csrec_close_btn)));
        touch(end.findViewById(R.id.csrec_close_btn));
        assertTrue("the end page stays", end.isFinishing());
    }

    /** The settings page's back shows its image on a phone's screen, and a touch at its centre leaves the page. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void settingsBackLeaves() throws Exception {
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000001");
        MiroRoTV main = startMain();
        tapPlusMenu(main, "直播");
        OnlineLiveSettingActivity setting = open(main, OnlineLiveSettingActivity.class);
        assertTrue("back shows no image", solid(setting.findViewById(R.id.csrec_back_btn)));
        touch(setting.findViewById(R.id.csrec_back_btn));
        assertTrue("the page stays", setting.isFinishing());
    }

    /** More than a page (20) of gift lines reaching a room whose chat was empty within one poll all reach the board, each giver with his points. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void aBurstOfGiftsIntoAQuietRoomAllReachTheBoard() throws Exception {
        OnlineLiveSettingActivity setting = goLive("Quiet start", R.id.csrec_portrait_btn);
        FullScreenChatNewActivity room = open(setting, FullScreenChatNewActivity.class);
        long roomId = call("api/live-room/status.htm").getJSONObject("data").getLong("id"), quiet = android.os.SystemClock.uptimeMillis() + 4000;
        assertTrue(waitFor(() -> android.os.SystemClock.uptimeMillis() > quiet)); // the empty chat is polled
        for (int i = 1; i <= 3; i++) { // three viewers give seven flowers each, 21 lines
            String token = http("api/user/loginBySns.htm?type=1&uid=fan" + i).getJSONObject("data").getString("token");
            for (int n = 0; n < 7; n++) {
                assertEquals(0, http("api/gift/sendItem.htm?token=" + token + "&roomId=" + roomId + "&giftId=1016").getInt("code"));
            }
        }
        TextView coins = (TextView) room.findViewById(R.id.tv_coin_num);
        assertTrue(waitFor(() -> "21".equals(coins.getText().toString())));
        assertTrue("a gift line was lost", waitFor(() -> ContributionManager.getInstance().getContributionList().size() == 3 && ContributionManager.getInstance().getContributionList().get(2).point == 7));
        touch(coins);
        assertTrue(waitFor(() -> room.getSupportFragmentManager().findFragmentByTag("contribution") != null));
        android.support.v7.widget.RecyclerView rows = (android.support.v7.widget.RecyclerView) ((ContributionListView) room.getSupportFragmentManager().findFragmentByTag("contribution")).getDialog().findViewById(R.id.csrec_contribution_list);
        assertTrue(waitFor(() -> rows.getAdapter().getItemCount() == 3 && rows.getLayoutManager().findViewByPosition(2) != null));
        for (int i = 0; i < 3; i++) {
            assertEquals("贡献值 7", ((TextView) rows.getLayoutManager().findViewByPosition(i).findViewById(R.id.csrec_contribution_value)).getText().toString());
        }
        // the next energy level's name opens the levels' guide, a page of the app's host that lists that level
        TextView next = (TextView) room.findViewById(R.id.tv_next_pp_level);
        assertTrue(waitFor(() -> next.length() > 0));
        touch(next);
        try (java.util.Scanner in = new java.util.Scanner(new java.net.URL(shadowOf((android.webkit.WebView) room.findViewById(R.id.wv_pp_level)).getLastLoadedUrl()).openStream(), "UTF-8")) {
            String guide = in.useDelimiter("\\A").next();
            assertTrue(guide, guide.contains("<li>" + next.getText() + ": "));
        }
        room.findViewById(R.id.btn_stop_live).performClick(); // the live ends, as the next test expects of a new process
    }

    /** Landscape: the mic invite dialog's 聊天消息 row shows no points, and a giver's row under 礼物消息 shows his, readable. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void landscapeInviteDialogShowsPointsOnGiversOnly() throws Exception {
        OnlineLiveSettingActivity setting = goLive("Sideways", R.id.csrec_horizontal_btn);
        RuntimeEnvironment.setQualifiers("w640dp-h360dp-land-xxhdpi"); // the room asks for landscape, and the phone turns
        FullScreenChatNewActivity room = open(setting, FullScreenChatNewActivity.class);
        long roomId = call("api/live-room/status.htm").getJSONObject("data").getLong("id");
        as("13800000002", "chat/send.htm", "roomId=" + roomId + "&content=hello"); // Bob chats, then a fan gives three flowers
        View line = waitForText(room, "hello");
        while (!line.hasOnClickListeners()) {
            line = (View) line.getParent();
        }
        String token = http("api/user/loginBySns.htm?type=1&uid=fan1").getJSONObject("data").getString("token");
        for (int n = 0; n < 3; n++) {
            assertEquals(0, http("api/gift/sendItem.htm?token=" + token + "&roomId=" + roomId + "&giftId=1016").getInt("code"));
        }
        line.performClick(); // Bob invited to the mic from his card opens the mic room
        assertTrue(waitFor(() -> room.getSupportFragmentManager().findFragmentByTag("userCard") != null));
        room.getSupportFragmentManager().findFragmentByTag("userCard").getView().findViewById(R.id.tv_right).performClick();
        assertTrue(waitFor(() -> room.findViewById(R.id.ll_invite).isShown() && ContributionManager.getInstance().getGiftItems().size() == 1));
        touch(room.findViewById(R.id.ll_invite));
        assertTrue(waitFor(() -> room.getSupportFragmentManager().findFragmentByTag("inviteFriend") != null));
        View invites = room.getSupportFragmentManager().findFragmentByTag("inviteFriend").getView();
        android.support.v7.widget.RecyclerView rows = invites.findViewById(R.id.rv);
        for (int id : new int[]{R.id.rb_damu, R.id.rb_gift}) {
            drawFrame(invites);
            touch(invites.findViewById(id));
            assertTrue(waitFor(() -> rows.getAdapter().getItemCount() == 1 && rows.getChildCount() == 1));
            drawFrame(invites);
            TextView points = rows.getChildAt(0).findViewById(R.id.tv_gold_num);
            assertEquals(id == R.id.rb_gift, points.isShown());
            if (id == R.id.rb_gift) {
                assertEquals("3", points.getText().toString());
                assertTrue("his points can't be read", contrast(points.getCurrentTextColor(), android.graphics.Color.WHITE) >= 4.5);
            }
        }
        ((android.support.v4.app.DialogFragment) room.getSupportFragmentManager().findFragmentByTag("inviteFriend")).dismiss();
        room.findViewById(R.id.tv_leave).performClick(); // the mic room left (its game reported anew in the next room)
        assertTrue(waitFor(() -> room.getSupportFragmentManager().findFragmentByTag("leaveRoom") != null));
        room.getSupportFragmentManager().findFragmentByTag("leaveRoom").getView().findViewById(R.id.tv_left).performClick();
        as("13800000002", "chat/send.htm", "roomId=" + roomId + "&content=again"); // invited again from his new line, a new mic room opens and a second invite reaches him
        View again = waitForText(room, "again");
        while (!again.hasOnClickListeners()) {
            again = (View) again.getParent();
        }
        again.performClick();
        assertTrue(waitFor(() -> room.getSupportFragmentManager().findFragmentByTag("userCard") != null));
        room.getSupportFragmentManager().findFragmentByTag("userCard").getView().findViewById(R.id.tv_right).performClick();
        long bob = call("api/user-card/get.htm", "uid", "Bob").getJSONObject("data").getJSONObject("userCardInfo").getLong("uid");
        java.lang.reflect.Field pending = server.im.getClass().getDeclaredField("pending");
        pending.setAccessible(true);
        java.util.Map<?, ?> queued = (java.util.Map<?, ?>) pending.get(server.im);
        assertTrue("no second invite", waitFor(() -> ((java.util.List<?>) queued.get(bob)).size() == 2));
        room.findViewById(R.id.btn_stop_live).performClick();
    }

    /** In the mic room the streamer's mic, turned on, takes the sound off the speaker, and turned off puts it back there. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void micOnInTheMicRoomTakesTheSoundOffTheSpeaker() throws Exception {
        FullScreenChatNewActivity room = open(goLive("Mic check", R.id.csrec_portrait_btn), FullScreenChatNewActivity.class);
        long roomId = call("api/live-room/status.htm").getJSONObject("data").getLong("id");
        as("13800000002", "chat/send.htm", "roomId=" + roomId + "&content=hello");
        View line = waitForText(room, "hello");
        while (!line.hasOnClickListeners()) {
            line = (View) line.getParent();
        }
        line.performClick(); // Bob invited to the mic from his card opens the mic room
        assertTrue(waitFor(() -> room.getSupportFragmentManager().findFragmentByTag("userCard") != null));
        room.getSupportFragmentManager().findFragmentByTag("userCard").getView().findViewById(R.id.tv_right).performClick();
        assertTrue(waitFor(() -> recorder.get().isInRoom() && room.findViewById(R.id.tv_mute).isShown()));
        io.agora.rtc.RtcEngine sound = io.agora.rtc.RtcEngine.create(room, null, null); // the room's engine, joined on the speaker
        assertTrue(waitFor(sound::isSpeakerphoneEnabled));
        room.findViewById(R.id.tv_mute).performClick();
        assertTrue("the mic stays off", waitFor(() -> !recorder.get().isMicMuted()));
        assertTrue("the sound stays on the speaker", !sound.isSpeakerphoneEnabled());
        room.findViewById(R.id.tv_mute).performClick();
        assertTrue("the sound stays off the speaker", sound.isSpeakerphoneEnabled());
        room.findViewById(R.id.btn_stop_live).performClick();
    }

    /** The banned list pulled while the network is gone: its spinner stops when the failure comes, not at its 5 s timer, and the failure is told. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void aBannedListPullThatFailsEndsAndSaysWhy() throws Exception {
        FullScreenChatNewActivity room = open(goLive("Bans", R.id.csrec_portrait_btn), FullScreenChatNewActivity.class);
        room.findViewById(R.id.tv_online_num).performClick();
        AdminManagerActivity admins = open(room, AdminManagerActivity.class);
        tap(admins, "禁言(");
        View banned = admins.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof tv.miroro.record.ui.admin.BannedFragment).findFirst().get().getView();
        assertTrue(waitFor(() -> findText(banned, admins.getString(R.string.csrec_rec_free_banned)) != null));
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        drawFrame(banned); // the pager's scroll to the tab ends
        room.findViewById(R.id.btn_stop_live).performClick(); // the live ends, as the next test expects of a new process
        server.stop();
        ShadowToast.reset();
        in.srain.cube.views.ptr.PtrFrameLayout pull = banned.findViewById(R.id.csrec_ptr_layout);
        pull.setDurationToClose(0); // its header's slides repost themselves at once, which the host's held clock never lets end
        pull.setDurationToCloseHeader(0);
        int[] at = new int[2];
        pull.getLocationInWindow(at);
        float x = at[0] + pull.getWidth() / 2f, y = at[1] + 10;
        View root = pull.getRootView();
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(android.view.MotionEvent.obtain(0, i * 20, android.view.MotionEvent.ACTION_MOVE, x, y + i * pull.getHeight() / 15f, 0));
        }
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 220, android.view.MotionEvent.ACTION_UP, x, y + pull.getHeight() * 10 / 15f, 0));
        assertTrue("the pull started no refresh", pull.isRefreshing());
        long pulled = android.os.SystemClock.uptimeMillis();
        assertTrue("the failure not told on the page", waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().stream().anyMatch(t -> t.getView() != null && t.getView().getContext() == admins)));
        assertTrue("the spinner waits out its timer", waitFor(() -> !pull.isRefreshing()) && android.os.SystemClock.uptimeMillis() - pulled < 5000);
    }

    /** The view's image, drawn, fills its centre (a plain placeholder shape; a bare background or a framework menu icon's faint outline does not). */
    public static boolean solid(android.widget.ImageView view) {
        android.graphics.drawable.Drawable image = view.getDrawable() == null ? null : view.getDrawable().getCurrent();
        if (image instanceof android.graphics.drawable.GradientDrawable) { // a shape: its fill
            android.content.res.ColorStateList fill = ((android.graphics.drawable.GradientDrawable) image).getColor();
            return fill != null && android.graphics.Color.alpha(fill.getDefaultColor()) == 255;
        }
        if (image == null || image.getIntrinsicWidth() <= 0) {
            return false;
        }
        android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(image.getIntrinsicWidth(), image.getIntrinsicHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        image.setBounds(0, 0, drawn.getWidth(), drawn.getHeight());
        image.draw(new android.graphics.Canvas(drawn));
        return android.graphics.Color.alpha(drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2)) == 255;
    }

    /** The page the given one opened, with the recorder service bound as the app binds it. */
    private <T extends Activity> T open(Activity from, Class<T> type) throws InterruptedException {
        assertTrue(waitFor(() -> shadowOf(from).peekNextStartedActivity() != null));
        if (recorder == null) {
            Application app = RuntimeEnvironment.getApplication();
            recorder = Robolectric.buildService(ScreenRecorderService.class).create();
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ScreenRecorderService.class), recorder.get().onBind(null));
        }
        assertEquals(type.getName(), shadowOf(from).peekNextStartedActivity().getComponent().getClassName());
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** Alice goes live from the "+" menu on PUBG Mobile, her screen agreed to: the settings page, about to open her room. */
    private OnlineLiveSettingActivity goLive(String title, int orientation) throws Exception {
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000001");
        MiroRoTV main = startMain();
        tapPlusMenu(main, "直播");
        OnlineLiveSettingActivity setting = open(main, OnlineLiveSettingActivity.class);
        ((CheckBox) setting.findViewById(R.id.csrec_read_licence_checkbox)).setChecked(true);
        ((TextView) setting.findViewById(R.id.csrec_live_title_edit)).setText(title);
        setting.findViewById(R.id.csrec_live_tag_ll).performClick();
        frames(setting);
        waitForText(setting, "PUBG Mobile").performClick();
        setting.findViewById(orientation).performClick();
        setting.findViewById(R.id.csrec_online_live_control_btn).performClick();
        ignore(setting, "");
        shadowOf(setting).receiveResult(shadowOf(setting).getNextStartedActivity(), Activity.RESULT_OK, ScreenCaptureConsent.grant());
        ignore(setting, "modifyGender");
        return setting;
    }

    /** Draws the page's frames for a second, as the screen does while a panel slides. */
    private static void frames(Activity page) {
        View decor = page.getWindow().getDecorView();
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(1080, 1920, android.graphics.Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 1080, 1920);
            decor.draw(canvas);
            org.robolectric.shadows.ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }

    private static void ignore(OnlineLiveSettingActivity page, String dialogTag) throws InterruptedException {
        assertTrue(waitFor(() -> page.getSupportFragmentManager().findFragmentByTag(dialogTag) != null));
        page.getSupportFragmentManager().findFragmentByTag(dialogTag).getView().findViewById(R.id.csrec_dialog_negative_btn).performClick();
    }
}
