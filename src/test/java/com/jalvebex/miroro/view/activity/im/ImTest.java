package com.jalvebex.miroro.view.activity.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvebex.miroro.AppTestBase;
import com.jalvebex.miroro.MiroRoTV;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.host.ServerRule;
import com.jalvebex.miroro.im.ChatManager;
import com.jalvebex.miroro.im.ImListener;
import com.jalvebex.miroro.im.message.content.NavContent;
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.ui.Activity_Settings;
import com.jalvebex.miroro.view.fragment.im.ConversationListFragment;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tv.miroro.im.client.ImClientExecutor;

/** The IM screens against the API and IM server stand-ins. Alice 1004 (room 1005), Bob 1008 (group 1010), Carol 1012. */
@RunWith(RobolectricTestRunner.class)
public class ImTest extends AppTestBase {

    private Activity host;

    /** Logs account in on a host screen (dropping an earlier user's login) and waits until its IM client is connected. */
    private Activity loginIm(String account) throws Exception {
        ServerRule.release();
        host = Robolectric.buildActivity(Activity_Settings.class).setup().get();
        login(host, account);
        assertTrue("IM not connected", waitFor(() -> !ImClientExecutor.getImClientId().isEmpty()));
        return host;
    }

    /** Waits until the IM server keeps count messages for an offline user: a link closed sooner may drop one still being written. */
    private void waitQueued(long uid, int count) throws Exception {
        java.lang.reflect.Field pending = server.im.getClass().getDeclaredField("pending");
        pending.setAccessible(true);
        java.util.Map<?, ?> queues = (java.util.Map<?, ?>) pending.get(server.im);
        assertTrue("not delivered", waitFor(() -> queues.get(uid) != null && ((List<?>) queues.get(uid)).size() >= count));
    }

    /** Starts the activity the last screen asked for, as the system would. */
    private static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from.getApplication()).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        started = Robolectric.buildActivity(type, intent).setup();
        return started.get();
    }

    /** The last activity next() started, to close it as the system would. */
    private static org.robolectric.android.controller.ActivityController<? extends Activity> started;

    /** Waits until text shows under root, laid out as a phone screen. */
    private static void waitShown(View root, String text) throws Exception {
        assertTrue("not shown: " + text, waitFor(() -> shows(root, text)));
    }

    private static boolean shows(View root, String text) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
        return findText(root, text) != null;
    }

    /** The IM home as a user opens it from the start: the follow tab's attention icon, then the attention page's IM icon. */
    private static FragmentActivity openImHome() throws Exception {
        MiroRoTV main = startMain();
        ((ViewPager) main.findViewById(R.id.vp_main)).setCurrentItem(1);
        assertTrue(waitFor(() -> main.findViewById(R.id.im_to_attention) != null));
        main.findViewById(R.id.im_to_attention).performClick();
        Activity attention = next(main);
        attention.findViewById(R.id.im_remind).performClick();
        return (FragmentActivity) next(attention);
    }

    /** Opens the chat with a followed user (tab 2) or a group (tab 1) from the IM home's tab. */
    private static View openContactChat(Activity im, String name) throws Exception {
        return openChat(im, 2, name);
    }

    private static View openChat(Activity im, int tab, String name) throws Exception {
        ((ViewPager) im.findViewById(R.id.view_pager)).setCurrentItem(tab);
        tap(im.getWindow().getDecorView(), name);
        assertTrue(waitFor(() -> ((ViewPager) im.findViewById(R.id.view_pager)).getCurrentItem() == 0));
        return im.findViewById(R.id.lv_message_list);
    }

    /** Taps what shows text, as a finger would: its list row, or the nearest view that takes clicks. */
    private static void tap(View root, String text) throws Exception {
        waitShown(root, text);
        View view = findText(root, text);
        while (!(view.getParent() instanceof android.widget.AdapterView) && !view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        if (view.getParent() instanceof android.widget.AdapterView) {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
            list.performItemClick(view, list.getPositionForView(view), 0);
        } else {
            view.performClick();
        }
    }

    /** With the IM server down, the IM home's banner tells the failed connection in the app's language. */
    @Test
    public void imHomeTellsAFailedConnection() throws Exception {
        startIm();
        server.im.stop();
        login(Robolectric.buildActivity(Activity_Settings.class).setup().get(), "13800000002");
        FragmentActivity im = openImHome();
        waitShown(im.findViewById(R.id.ll_im_net), "IM连接失败");
    }

    /** The follow tab's attention page opens the IM home, whose group and contact tabs list the user's groups and follows. */
    @Test
    public void imHomeListsGroupsAndContacts() throws Exception {
        startIm();
        loginIm("13800000002");
        call("api/subscribe/add.htm", "uid", "1004");
        Activity im = openImHome();
        ViewPager pager = (ViewPager) im.findViewById(R.id.view_pager);
        pager.setCurrentItem(1);
        waitShown(im.getWindow().getDecorView(), "PUBG Mobile fans");
        View group = beside(im.getWindow().getDecorView(), "PUBG Mobile fans", R.id.iv_image);
        assertTrue("the group's detail draws nothing", ((android.widget.ImageView) group.findViewById(R.id.iv_detail)).getDrawable() != null);
        TextView notice = group.findViewById(R.id.tv_notice), search = im.findViewById(R.id.search_center);
        assertTrue("notice or search unreadable", contrast(notice.getCurrentTextColor(), 0xFFFAFAFA) >= 4.5 // on the page's light grey
                && contrast(search.getCurrentTextColor(), ((android.graphics.drawable.ColorDrawable) ((View) search.getParent()).getBackground()).getColor()) >= 4.5);
        pager.setCurrentItem(2);
        waitShown(im.getWindow().getDecorView(), "Alice");
    }

    /** A pull on the contacts that the screen takes back (a cancel, not a release) puts the refresh header away again. */
    @Test
    public void cancelledPullPutsTheContactsHeaderAway() throws Exception {
        startIm();
        loginIm("13800000002");
        call("api/subscribe/add.htm", "uid", "1004");
        Activity im = openImHome();
        ((ViewPager) im.findViewById(R.id.view_pager)).setCurrentItem(2);
        waitShown(im.getWindow().getDecorView(), "Alice");
        View list = findText(im.getWindow().getDecorView(), "Alice");
        while (!(list instanceof android.widget.ListView)) {
            list = (View) list.getParent();
        }
        long at = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(at, at, android.view.MotionEvent.ACTION_DOWN, 500, 300, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(at, at + 100, android.view.MotionEvent.ACTION_MOVE, 500, 1300, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(at, at + 200, android.view.MotionEvent.ACTION_CANCEL, 500, 1300, 0));
        assertTrue("the refresh header stays pulled out", ((android.widget.ListView) list).getChildAt(0).getPaddingTop() < 0);
    }

    /** A text sent from the chat shows as the sender's row and reaches the other user, whose IM home shows it as a new message; read, it counts no more. */
    @Test
    public void chatTextReachesTheOtherUser() throws Exception {
        startIm();
        loginIm("13800000002");
        call("api/subscribe/add.htm", "uid", "1004");
        Activity bob = openImHome();
        openContactChat(bob, "Alice");
        for (int i = 1; i <= 10; i++) {
            ((EditText) bob.findViewById(R.id.et_text_input)).setText("hello alice " + i);
            bob.findViewById(R.id.tv_btn_send).performClick();
        }
        waitShown(bob.findViewById(R.id.lv_message_list), "hello alice 10");
        waitQueued(1004, 10);
        bob.finish();

        loginIm("13800000001");
        Navigator.openImEntrance(host);
        Activity alice = next(host);
        readsOnItsBackground(alice.findViewById(R.id.im_entrance_tabs), "10"); // the unread badges: the 消息 tab's and the conversation's
        readsOnItsBackground(alice.findViewById(R.id.lv_conversation_list), "10");
        waitShown(openUnreadChat(alice, "10"), "hello alice 10");
        View tabs = alice.findViewById(R.id.im_entrance_tabs);
        assertTrue("the read chat still counts on the 消息 tab", waitFor(() -> !shows(tabs, "10")));
        ViewGroup list = alice.findViewById(R.id.lv_conversation_list);
        list.getChildAt(0).performClick(); // on to the notices' chat
        waitShown(alice.findViewById(R.id.tv_header_talkto), alice.getString(R.string.app_name));
        assertFalse("the read chat counts again", shows(list, "10") || shows(tabs, "10"));
    }

    /** Closing the IM home keeps its chats: a later load of the conversation list (another start) reads them from the local database; the floating IM icon it shows reads on its badge. */
    @Test
    public void closedImHomeKeepsItsChats() throws Exception {
        startIm();
        loginIm("13800000002");
        call("api/subscribe/add.htm", "uid", "1004");
        FragmentActivity bob = openImHome();
        openContactChat(bob, "Alice");
        ((EditText) bob.findViewById(R.id.et_text_input)).setText("see you");
        bob.findViewById(R.id.tv_btn_send).performClick();
        waitShown(bob.findViewById(R.id.lv_message_list), "see you");
        started.pause().stop().destroy();
        org.robolectric.shadows.ShadowWindowManagerImpl windows = org.robolectric.shadow.api.Shadow.extract(bob.getApplication().getSystemService(android.content.Context.WINDOW_SERVICE));
        TextView icon = (TextView) windows.getViews().stream().filter(v -> v instanceof TextView && "IM".contentEquals(((TextView) v).getText())).findFirst().get();
        assertTrue("IM unreadable on its badge", contrast(icon.getCurrentTextColor(), ((android.graphics.drawable.GradientDrawable) icon.getBackground()).getColor().getDefaultColor()) >= 4.5);
        com.jalvebex.miroro.im.widget.floatwindow.FloatIMIconMgr.getInstance().hide(); // the IM icon the closed IM home shows again
        org.robolectric.shadows.ShadowLooper.idleMainLooper();

        com.jalvebex.miroro.im.session.ChatSessionManager.destroy();
        com.jalvebex.miroro.im.session.ChatSessionManager.getInstance().loadConversations();
        assertTrue(com.jalvebex.miroro.im.session.ChatSessionManager.getInstance().findConversation("1004").messages.stream()
                .anyMatch(m -> m.content instanceof com.jalvebex.miroro.im.message.content.TextContent
                        && "see you".equals(((com.jalvebex.miroro.im.message.content.TextContent) m.content).text)));
    }

    /** A picture from the chat's gallery and a recorded voice are uploaded and reach the other user, who gets the picture's row and plays the voice from its URL. */
    @Test
    public void pictureAndVoiceReachTheOtherUser() throws Exception {
        startIm();
        loginIm("13800000002");
        call("api/subscribe/add.htm", "uid", "1004");
        FragmentActivity bob = openImHome();
        View messages = openContactChat(bob, "Alice");
        bob.findViewById(R.id.iv_btn_extended).performClick();
        waitShown(bob.findViewById(R.id.chat_extended_menu), "相册");
        ((View) findText(bob.findViewById(R.id.chat_extended_menu), "相册").getParent().getParent()).performClick(); // its menu button
        java.io.File picture = file("picture.jpg", "a picture");
        Intent picked = new Intent().setData(android.net.Uri.fromFile(picture));
        shadowOf(bob).receiveResult(shadowOf(bob).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
        assertTrue("no picture row", waitFor(() -> rows(messages, com.jalvebex.miroro.im.widget.message.ImageMessageRow.class) == 1));

        java.lang.reflect.Field recorder = ConversationListFragment.class.getDeclaredField("recordListener");
        recorder.setAccessible(true); // the host has no microphone: the recorder hands on a recorded file
        ((com.jalvebex.miroro.im.widget.keyboardpanel.VoiceRecorderView.OnRecordListener) recorder.get(fragment(bob, ConversationListFragment.class)))
                .onRecordFinished(file("voice.m4a", "a voice").getPath(), 3);
        assertTrue("no voice row", waitFor(() -> rows(messages, com.jalvebex.miroro.im.widget.message.VoiceMessageRow.class) == 1));
        waitQueued(1004, 2);
        bob.finish();

        loginIm("13800000001");
        Navigator.openImEntrance(host);
        FragmentActivity alice = (FragmentActivity) next(host);
        readsOnItsBackground(alice.findViewById(R.id.lv_conversation_list), "2"); // the badge of fewer than ten
        View list = openUnreadChat(alice, "2");
        waitShown(list, alice.getString(R.string.im_voice_length01, 3));
        assertEquals(1, rows(list, com.jalvebex.miroro.im.widget.message.ImageMessageRow.class));
        String url = ((com.jalvebex.miroro.im.message.content.ButtonContent) com.jalvebex.miroro.im.session.ChatSessionManager.getInstance()
                .findConversation("1008").messages.stream().filter(m -> m.category == 2).findFirst().get().content).url;
        try (java.io.InputStream in = new java.net.URL(com.jalvebex.miroro.parser.ApiClient.absolute(url)).openStream()) {
            assertEquals("a picture", new String(in.readAllBytes()));
        }
        View voice = findText(list, alice.getString(R.string.im_voice_length01, 3));
        while (!(voice instanceof com.jalvebex.miroro.im.widget.message.VoiceMessageRow)) {
            voice = (View) voice.getParent();
        }
        voice.findViewById(R.id.ll_voice_container).performClick();
        java.io.File played = new java.io.File(com.jalvebex.miroro.im.voice.ImUtils.getVoiceFilePath(alice, ((com.jalvebex.miroro.im.message.content.AudioContent)
                com.jalvebex.miroro.im.session.ChatSessionManager.getInstance().findConversation("1008").messages.stream().filter(m -> m.category == 3).findFirst().get().content).url));
        assertTrue("voice not fetched", waitFor(played::exists));
    }

    /** A voice recorded in a chat goes to that chat, though the user moved on to another before its upload ended. */
    @Test
    public void voiceGoesToTheChatItWasRecordedIn() throws Exception {
        startIm();
        loginIm("13800000002");
        call("api/subscribe/add.htm", "uid", "1004");
        FragmentActivity bob = openImHome();
        ((ViewPager) bob.findViewById(R.id.view_pager)).setCurrentItem(2); // the contacts' Alice, not a chat of an earlier test shown in the header
        tap(fragment(bob, com.jalvebex.miroro.view.fragment.im.IMContactListFragment.class).getView(), "Alice");
        assertTrue(waitFor(() -> ((ViewPager) bob.findViewById(R.id.view_pager)).getCurrentItem() == 0));
        java.lang.reflect.Field recorder = ConversationListFragment.class.getDeclaredField("recordListener");
        recorder.setAccessible(true); // the host has no microphone: the recorder hands on a recorded file
        ((com.jalvebex.miroro.im.widget.keyboardpanel.VoiceRecorderView.OnRecordListener) recorder.get(fragment(bob, ConversationListFragment.class)))
                .onRecordFinished(file("voice.m4a", "a voice").getPath(), 3);
        ((ViewGroup) bob.findViewById(R.id.lv_conversation_list)).getChildAt(0).performClick(); // on to the notices' chat while it uploads
        waitQueued(1004, 1);
    }

    /** The emoji panel lists the emoji of its tables; a tapped one goes into the text and is sent with it. */
    @Test
    public void emojiIsPickedAndSent() throws Exception {
        startIm();
        loginIm("13800000002");
        call("api/subscribe/add.htm", "uid", "1004");
        FragmentActivity bob = openImHome();
        assertTrue("emoji not loaded", waitFor(() -> !tv.miroro.zues.widget.emoji.EmojiManager.getInstance().getGroupIds("-1").isEmpty()));
        View messages = openContactChat(bob, "Alice");
        bob.findViewById(R.id.iv_btn_emoji).performClick();
        assertTrue("no emoji", waitFor(() -> !shows(bob.getWindow().getDecorView(), "\0") && emojiGrid(bob) != null && emojiGrid(bob).getCount() > 0));
        layOut(bob.getWindow().getDecorView());
        View panel = bob.findViewById(R.id.chat_extended_container), groups = ((ViewGroup) ((ViewGroup) bob.findViewById(R.id.chat_emoji_menu)).getChildAt(0)).getChildAt(1);
        assertTrue("the emoji groups' bar past the panel", top(groups) + groups.getHeight() <= top(panel) + panel.getHeight());
        android.widget.GridView grid = emojiGrid(bob);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals("[smile]", ((EditText) bob.findViewById(R.id.et_text_input)).getText().toString());
        bob.findViewById(R.id.tv_btn_send).performClick();
        waitShown(messages, "[smile]");
    }

    /** A voice press that the system cancels (a parent takes the touch) stops the recording and gives the button back its word. */
    @Test
    public void cancelledVoicePressResetsTheButton() throws Exception {
        startIm();
        loginIm("13800000002");
        call("api/subscribe/add.htm", "uid", "1004");
        FragmentActivity bob = openImHome();
        ((ViewPager) bob.findViewById(R.id.view_pager)).setCurrentItem(2);
        tap(fragment(bob, com.jalvebex.miroro.view.fragment.im.IMContactListFragment.class).getView(), "Alice"); // the contacts tab's row
        shadowOf(bob.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        bob.findViewById(R.id.iv_btn_voice).performClick();
        TextView say = bob.findViewById(R.id.tv_voice_input);
        say.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(bob.getString(R.string.chat_voice_release_stop), say.getText().toString());
        say.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_CANCEL, 10, 10, 0));
        assertEquals(bob.getString(R.string.chat_voice_press_say), say.getText().toString());
    }

    /** A second finger on the voice button while holding it leaves the recording running. */
    @Test
    public void secondFingerKeepsTheVoiceRecording() throws Exception {
        startIm();
        loginIm("13800000002");
        call("api/subscribe/add.htm", "uid", "1004");
        FragmentActivity bob = openImHome();
        ((ViewPager) bob.findViewById(R.id.view_pager)).setCurrentItem(2);
        tap(fragment(bob, com.jalvebex.miroro.view.fragment.im.IMContactListFragment.class).getView(), "Alice");
        shadowOf(bob.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        bob.findViewById(R.id.iv_btn_voice).performClick();
        TextView say = bob.findViewById(R.id.tv_voice_input);
        say.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        android.view.MotionEvent.PointerProperties[] fingers = {new android.view.MotionEvent.PointerProperties(), new android.view.MotionEvent.PointerProperties()};
        fingers[1].id = 1;
        android.view.MotionEvent.PointerCoords[] at = {new android.view.MotionEvent.PointerCoords(), new android.view.MotionEvent.PointerCoords()};
        at[0].x = at[0].y = at[1].x = at[1].y = 10;
        say.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_POINTER_DOWN | 1 << android.view.MotionEvent.ACTION_POINTER_INDEX_SHIFT,
                2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
        assertEquals(bob.getString(R.string.chat_voice_release_stop), say.getText().toString());
    }

    /** A group chat's header shows the online members and the live rooms; its video icon lists the members' lives by title and anchor, whose back closes them and leaves the IM home open. */
    @Test
    public void groupChatHeaderLeadsToTheMembersLives() throws Exception {
        startIm();
        loginIm("13800000002");
        FragmentActivity bob = openImHome();
        openChat(bob, 1, "PUBG Mobile fans");
        waitShown(bob.findViewById(R.id.tv_header_status), bob.getString(R.string.im_message_header_group, 1, 1));
        bob.findViewById(R.id.iv_header_video).performClick();
        View lives = bob.findViewById(R.id.fragment_container);
        waitShown(lives, "Bob's room");
        assertEquals(List.of("Bob"), ServerRule.texts(lives, R.id.tv_name));
        titleBar(lives, R.id.lv_list).performClick();
        assertFalse("back closed the IM home", bob.isFinishing());
        assertTrue("the lives page stays", waitFor(() -> !lives.findViewById(R.id.lv_list).isShown()));
    }

    /** An outsider who finds a group by the IM search is offered to apply (on a phone's screen the apply page's bar tops its field, and its submit takes a touch); the owner sees the application with agree, and agreeing makes a member. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void outsidersApplicationIsAgreedByTheOwner() throws Exception {
        startIm();
        loginIm("13800000002");
        as("13800000001", "im-server/api/group/member/join.htm", "groupId=1010"); // Alice joins and becomes a manager
        call("im-server/api/group/manager/add.htm", "groupId", "1010", "uid", "1004");
        Navigator.openImEntrance(host); // the owner's group settings, from the group tab's detail icon
        Activity bob = next(host);
        ((ViewPager) bob.findViewById(R.id.view_pager)).setCurrentItem(1, false);
        waitShown(bob.getWindow().getDecorView(), "PUBG Mobile fans");
        touchLaidOut(beside(bob.getWindow().getDecorView(), "PUBG Mobile fans", R.id.iv_image).findViewById(R.id.iv_detail));
        Activity detail = next(bob);
        assertTrue(waitFor(() -> detail.findViewById(R.id.iv_group_detail_settings).isShown()));
        touchLaidOut(detail.findViewById(R.id.iv_group_detail_settings));
        Activity settings = next(detail);
        com.zcw.togglebutton.ToggleButton join = settings.findViewById(R.id.btn_join_toggle);
        waitShown(settings.findViewById(R.id.rl_group_join), "允许直接加入"); // shown on while anyone joins
        readsOnItsBackground(settings.findViewById(R.id.tv_group_size), "/100人"); // the members of the maximum, on the page's grey
        assertTrue(join.isToggleOn());
        touchLaidOut(join); // joining needs the owner's agreement
        assertTrue("joining still free", waitFor(() -> !join.isToggleOn()));

        loginIm("13800000003");
        FragmentActivity carol = openImHome();
        carol.findViewById(R.id.iv_add).performClick();
        Activity search = next(carol);
        EditText text = (EditText) search.findViewById(R.id.search_text);
        text.setText("PUBG");
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        tap(search.getWindow().getDecorView(), "PUBG Mobile fans");
        Activity profile = next(search);
        waitShown(profile.findViewById(R.id.sv_content), "PUBG Mobile fans"); // the page's content, which loading hides
        waitShown(profile.findViewById(R.id.tv_apply_for_group), profile.getString(R.string.im_group_detail_apply));
        layOut(profile.getWindow().getDecorView());
        TextView applyButton = profile.findViewById(R.id.tv_apply_for_group);
        assertTrue("申请加群 reads as plain text", applyButton.getBackground() instanceof android.graphics.drawable.ColorDrawable
                && contrast(applyButton.getCurrentTextColor(), ((android.graphics.drawable.ColorDrawable) applyButton.getBackground()).getColor()) >= 4.5);
        profile.findViewById(R.id.tv_apply_for_group).performClick();
        Activity apply = next(profile);
        titleBar(apply.getWindow().getDecorView(), R.id.et_edit_autograph_input);
        ((EditText) apply.findViewById(R.id.et_edit_autograph_input)).setText("let me in");
        touchLaidOut(apply.findViewById(R.id.tv_edit_autograph_submit));
        assertTrue("not applied", waitFor(apply::isFinishing));

        loginIm("13800000002");
        Navigator.openImEntrance(host);
        View notices = next(host).findViewById(R.id.lv_message_list); // the app's notices are the conversation open first
        waitShown(notices, "Carol 申请加入 PUBG Mobile fans: let me in");
        readsOnItsBackground(notices, "同意");
        tap(notices, "同意");
        readsOnItsBackground(notices, "已同意");
        Navigator.openHisGroups(host, "1012"); // Carol's groups, as her space's 群组 opens them, now hold Bob's
        waitShown(next(host).getWindow().getDecorView(), "PUBG Mobile fans");
        Navigator.openGroupDetail(host, "1010");
        FragmentActivity group = (FragmentActivity) next(host);
        waitShown(group.getWindow().getDecorView(), "Carol");
        call("im-server/api/group/manager/add.htm", "groupId", "1010", "uid", "1012");
        Navigator.openGroupProfile(host, "1010");
        Activity managed = next(host);
        android.support.v7.widget.RecyclerView managers = managed.findViewById(R.id.lv_manager_list); // each manager an avatar, apart from the next
        assertTrue("managers not listed", waitFor(() -> managers.getAdapter().getItemCount() == 2));
        layOut(managed.getWindow().getDecorView());
        View first = managers.getChildAt(0), second = managers.getChildAt(1);
        assertTrue("managers' avatars stretched or touching", second != null && first.getWidth() <= 48 * managed.getResources().getDisplayMetrics().density
                && left(first) + first.getWidth() < left(second) && second.getHeight() == first.getHeight());

        // on the detail the owner takes Alice's admin on 管理成员: 全部成员 shows her as a plain member; removed there, she is listed no more
        ViewPager lists = group.findViewById(R.id.viewpager);
        lists.setCurrentItem(1, false);
        touchLaidOut(memberMenu(group, com.jalvebex.miroro.view.fragment.im.group.GroupManagerListFragment.class, "Alice").findViewById(R.id.rl_remove_admin));
        touchLaidOut(ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button));
        lists.setCurrentItem(0, false);
        View all = fragment(group, com.jalvebex.miroro.view.fragment.im.group.GroupMemberListFragment.class).getView();
        assertTrue("Alice still marked a manager", waitFor(() -> shows(all, "Alice") && findText(all, "Alice").getText().toString().startsWith("Alice")));
        android.app.Dialog menu = memberMenu(group, com.jalvebex.miroro.view.fragment.im.group.GroupMemberListFragment.class, "Alice");
        assertTrue("no 设为管理员 for Alice", menu.findViewById(R.id.rl_add_admin).isShown());
        touchLaidOut(menu.findViewById(R.id.rl_kick_out));
        touchLaidOut(ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button));
        assertTrue("a removed member still listed", waitFor(() -> !shows(all, "Alice")));
        waitShown(group.findViewById(R.id.tv_group_member_size), group.getString(R.string.im_group_detail_total, 2));
    }

    /** The member dialog of name's row on the detail's list of the given type, opened by a touch on the row's detail icon. */
    private static android.app.Dialog memberMenu(FragmentActivity group, Class<? extends android.support.v4.app.Fragment> list, String name) throws Exception {
        View rows = fragment(group, list).getView();
        waitShown(rows, name);
        touchLaidOut(beside(rows, name, R.id.iv_image).findViewById(R.id.iv_detail));
        return ((DialogFragment) group.getSupportFragmentManager().findFragmentByTag("managegroupmember")).getDialog();
    }

    /** A user's groups list shows each group's members of its maximum, a tap opens that group's profile, and past a page it scrolls to its last group and stays there. */
    @Test
    public void usersGroupsOpenTheGroup() throws Exception {
        startIm();
        for (int i = 0; i < 20; i++) { // Bob's groups: more than a page
            as("13800000002", "im-server/api/group/create.htm", "name=Team+" + i);
        }
        loginIm("13800000003");
        Navigator.openHisGroups(host, "1008");
        Activity groups = next(host);
        waitShown(groups.getWindow().getDecorView(), "PUBG Mobile fans");
        waitShown(groups.getWindow().getDecorView(), groups.getString(R.string.room_group_count, 1, 100));
        tap(groups.getWindow().getDecorView(), "PUBG Mobile fans");
        assertEquals("1010", shadowOf(groups).getNextStartedActivity().getStringExtra("groupid"));
        android.support.v7.widget.RecyclerView list = find(groups.findViewById(R.id.lv_his_groups), android.support.v7.widget.RecyclerView.class);
        groups.getWindow().getDecorView().requestLayout(); // back to the window's size
        for (int i = 0; i < 20 && findText(list, "Team 19") == null; i++) { // scrolled to the last of them, then once more: it stays
            list.smoothScrollBy(0, 1600);
            waitFor(() -> list.getScrollState() == 0 && list.canScrollVertically(1));
        }
        list.smoothScrollBy(0, 1600);
        assertFalse("the groups went back to their first page", waitFor(() -> findText(list, "Team 19") == null));
        titleBar(groups.getWindow().getDecorView(), R.id.lv_his_groups).performClick();
        assertTrue(groups.isFinishing());
    }

    /** The title bar's back, checked to draw an image beside the title, both above the view below. */
    private static View titleBar(View screen, int below) {
        layOut(screen.getRootView());
        View back = screen.findViewById(R.id.back_icon), title = screen.findViewById(R.id.tittle_name);
        assertTrue("back draws no image", back instanceof android.widget.ImageView && ((android.widget.ImageView) back).getDrawable() != null);
        assertTrue("title not beside back", top(title) < top(back) + back.getHeight() && top(back) < top(title) + title.getHeight());
        assertTrue("title bar under the page", top(title) + title.getHeight() <= top(screen.findViewById(below)));
        return back;
    }

    /** The row that shows text, checked to lay its picture left of the text, not above it. */
    private static View beside(View root, String text, int picture) {
        layOut(root.getRootView());
        View name = findText(root, text), row = name;
        while (row.findViewById(picture) == null) {
            row = (View) row.getParent();
        }
        View image = row.findViewById(picture);
        int[] at = new int[2];
        image.getLocationInWindow(at);
        assertTrue(text + "'s picture not beside it", at[0] + image.getWidth() <= left(name) && top(name) < at[1] + image.getHeight());
        return row;
    }

    private static int left(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[0];
    }

    /** Lays the window out again at its own size: shows() lays parts of it out on a tall page. */
    private static void layOut(View view) {
        view.forceLayout();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            layOut(((ViewGroup) view).getChildAt(i));
        }
        if (view.getParent() instanceof View) {
            return;
        }
        view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY));
        view.layout(0, 0, view.getWidth(), view.getHeight());
    }

    private static int top(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[1];
    }

    private static android.widget.GridView emojiGrid(Activity chat) {
        return chat.findViewById(tv.miroro.zues.R.id.emoji_gridView);
    }

    private static java.io.File file(String name, String text) throws java.io.IOException {
        java.io.File f = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), name);
        java.nio.file.Files.write(f.toPath(), text.getBytes());
        return f;
    }

    /** The rows of the given type under root. */
    private static int rows(View root, Class<?> type) {
        shows(root, "");
        int n = type.isInstance(root) && root.isShown() ? 1 : 0;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            n += rows(((ViewGroup) root).getChildAt(i), type);
        }
        return n;
    }

    /** The host's fragment of the given type, at any depth. */
    private static <T> T fragment(FragmentActivity host, Class<T> type) {
        java.util.Deque<android.support.v4.app.Fragment> all = new java.util.ArrayDeque<>(host.getSupportFragmentManager().getFragments());
        while (!all.isEmpty()) {
            android.support.v4.app.Fragment f = all.pop();
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            all.addAll(f.getChildFragmentManager().getFragments());
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Waits for text under root and checks it against the background it lies on (its own or the nearest behind it), a colour or a placeholder image. */
    private static void readsOnItsBackground(View root, String text) throws Exception {
        waitShown(root, text);
        TextView shown = findText(root, text);
        View behind = shown;
        while (behind.getBackground() == null) {
            behind = (View) behind.getParent();
        }
        android.graphics.drawable.Drawable back = behind.getBackground();
        int colour = back instanceof android.graphics.drawable.ColorDrawable ? ((android.graphics.drawable.ColorDrawable) back).getColor()
                : ((android.graphics.drawable.BitmapDrawable) back).getBitmap().getPixel(0, 0);
        assertTrue(text + " unreadable", contrast(shown.getCurrentTextColor(), colour) >= 4.5);
    }

    /** Opens the conversation with an unread count on the IM home and returns its message list. */
    private static View openUnreadChat(Activity im) throws Exception {
        return openUnreadChat(im, "1");
    }

    private static View openUnreadChat(Activity im, String unread) throws Exception {
        ViewGroup conversations = im.findViewById(R.id.lv_conversation_list);
        waitShown(conversations, unread);
        View item = findText(conversations, unread);
        while (item.getParent() != conversations) {
            item = (View) item.getParent();
        }
        item.performClick();
        return im.findViewById(R.id.lv_message_list);
    }

    /** A user blacklisted from the chat opened from the IM home's contacts (its contact menu, the user's card, manage) is listed on the IM settings' blacklist. */
    @Test
    public void blacklistedUserIsListed() throws Exception {
        startIm();
        loginIm("13800000002");
        call("api/subscribe/add.htm", "uid", "1012");
        FragmentActivity im = openImHome();
        openContactChat(im, "Carol");
        im.findViewById(R.id.iv_header_more).performClick();
        assertTrue(waitFor(() -> im.getSupportFragmentManager().findFragmentByTag("contactmanage") != null));
        ((DialogFragment) im.getSupportFragmentManager().findFragmentByTag("contactmanage")).getDialog().findViewById(R.id.rl_detail).performClick();
        assertTrue(waitFor(() -> im.getSupportFragmentManager().findFragmentByTag("userprofile") != null));
        android.app.Dialog card = ((DialogFragment) im.getSupportFragmentManager().findFragmentByTag("userprofile")).getDialog();
        waitShown(card.getWindow().getDecorView(), "Carol");
        card.findViewById(R.id.tv_profile_manage).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_blacklist).performClick();
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertTrue("not blacklisted", waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
        ((DialogFragment) im.getSupportFragmentManager().findFragmentByTag("userprofile")).dismiss(); // her card opened again knows it
        im.findViewById(R.id.iv_header_more).performClick();
        assertTrue(waitFor(() -> im.getSupportFragmentManager().findFragmentByTag("contactmanage") != null));
        ((DialogFragment) im.getSupportFragmentManager().findFragmentByTag("contactmanage")).getDialog().findViewById(R.id.rl_detail).performClick();
        assertTrue(waitFor(() -> im.getSupportFragmentManager().findFragmentByTag("userprofile") != null && ((DialogFragment) im.getSupportFragmentManager().findFragmentByTag("userprofile")).getDialog() != null));
        android.app.Dialog again = ((DialogFragment) im.getSupportFragmentManager().findFragmentByTag("userprofile")).getDialog();
        waitShown(again.getWindow().getDecorView(), "Carol");
        again.findViewById(R.id.tv_profile_manage).performClick();
        assertEquals("移出黑名单", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_blacklist)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        im.findViewById(R.id.iv_settings).performClick();
        waitFor(() -> im.findViewById(R.id.rl_im_blacklist) != null);
        im.findViewById(R.id.rl_im_blacklist).performClick();
        waitShown(im.findViewById(R.id.fragment_container), "Carol");
        View row = findText(im.findViewById(R.id.fragment_container), "Carol"); // removed again from her row
        while (row.findViewById(R.id.tv_remove_blacklist) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.tv_remove_blacklist).performClick();
        assertTrue("still listed", waitFor(() -> !shows(im.findViewById(R.id.fragment_container), "Carol")));
    }

    /** A group created from the IM home's group tab gets its invite step and shows in the tab at once; it is renamed by its owner, and its detail lists the name and members. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void groupIsCreatedRenamedAndListsMembers() throws Exception {
        startIm();
        loginIm("13800000002");
        call("api/subscribe/add.htm", "uid", "1004");
        FragmentActivity im = openImHome();
        ((ViewPager) im.findViewById(R.id.view_pager)).setCurrentItem(1);
        waitShown(im.getWindow().getDecorView(), "PUBG Mobile fans");
        ((View) im.findViewById(R.id.tv_group_count).getParent()).performClick();
        Activity create = next(im);
        ((EditText) create.findViewById(R.id.et_group_name)).setText("Night");
        ((EditText) create.findViewById(R.id.et_group_notice)).setText("Play at night");
        create.findViewById(R.id.iv_image).performClick(); // a logo from the album, uploaded at once
        FragmentActivity creating = (FragmentActivity) create;
        assertTrue(waitFor(() -> creating.getSupportFragmentManager().findFragmentByTag("choose") != null));
        ((DialogFragment) creating.getSupportFragmentManager().findFragmentByTag("choose")).getDialog().findViewById(R.id.photo_album).performClick();
        java.io.File picked = file("logo.png", "");
        android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, new java.io.FileOutputStream(picked));
        shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picked)));
        Intent crop = shadowOf(create).getNextStartedActivity();
        com.soundcloud.android.crop.CropImageActivity cropper = Robolectric.buildActivity(com.soundcloud.android.crop.CropImageActivity.class, crop).setup().get();
        assertTrue("crop not done", waitFor(() -> cropper.findViewById(com.soundcloud.android.crop.R.id.btn_done).performClick() && cropper.isFinishing()));
        shadowOf(create).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        java.lang.reflect.Field presenter = com.jalvebex.miroro.view.fragment.im.group.CreateGroupFragment.class.getDeclaredField("presenter");
        presenter.setAccessible(true);
        java.lang.reflect.Field logo = com.jalvebex.miroro.presenter.im.CreateGroupPresenter.class.getDeclaredField("avatarUrl");
        logo.setAccessible(true);
        assertTrue("logo not uploaded", waitFor(() -> {
            try {
                return !"".equals(logo.get(presenter.get(fragment(creating, com.jalvebex.miroro.view.fragment.im.group.CreateGroupFragment.class))));
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }));
        create.findViewById(R.id.tv_submit).performClick();
        waitShown(create.getWindow().getDecorView(), "Alice"); // the invite step lists the friends
        beside(create.getWindow().getDecorView(), "Alice", R.id.iv_contact_image);
        create.findViewById(R.id.cb_contact_item).performClick();
        create.findViewById(R.id.tv_submit).performClick();
        String gid = ((FragmentActivity) create).getSupportFragmentManager().findFragmentById(R.id.fl_create_group_container).getArguments().getString("group");
        waitShown(im.findViewById(R.id.view_pager), "Night");
        String logoUrl = call("im-server/api/group/get.htm", "groupId", gid).getJSONObject("data").getString("logo");
        try (java.io.InputStream in = new java.net.URL(logoUrl).openStream()) {
            org.junit.Assert.assertArrayEquals(java.nio.file.Files.readAllBytes(new java.io.File(com.jalvebex.miroro.StoragePaths.accountThumbnailDir, "cropped").toPath()), in.readAllBytes());
        }

        Navigator.openEditGroupName(host, gid, "Night");
        Activity rename = next(host);
        ((EditText) rename.findViewById(R.id.et_nickname)).setText("Night owls");
        readsOnItsBackground(rename.findViewById(R.id.tv_save), rename.getString(R.string.profile_save));
        rename.findViewById(R.id.tv_save).performClick();
        assertTrue("not saved", waitFor(rename::isFinishing));

        call("im-server/api/group/update-tags.htm", "groupId", gid, "tagNames", "[\"Box\",\"Delta\"]");
        Navigator.openGroupDetail(host, gid);
        Activity detail = next(host);
        waitShown(detail.findViewById(R.id.rl_top), "Night owls");
        for (String tag : new String[]{"Box", "Delta"}) { // each saved tag has its own place on the page
            waitShown(detail.findViewById(R.id.ll_group_tags), tag);
            assertTrue(tag + " has no width", findText(detail.findViewById(R.id.ll_group_tags), tag).getWidth() > 0);
        }
        waitShown(detail.findViewById(R.id.rl_list_container), "Bob"); // the lists, shown once the group loads
        waitShown(detail.findViewById(R.id.rl_list_container), "Alice"); // invited
        beside(detail.findViewById(R.id.rl_list_container), "Alice", R.id.iv_image);
        detail.findViewById(R.id.tv_group_notice).performClick(); // the owner edits the notice
        Activity notice = next(detail);
        ((EditText) notice.findViewById(R.id.et_edit_autograph_input)).setText("Play at dawn");
        notice.findViewById(R.id.tv_edit_autograph_submit).performClick();
        assertTrue("notice not saved", waitFor(notice::isFinishing));
        TextView open = (TextView) detail.findViewById(R.id.tv_group_notice); // the detail still open shows it
        assertTrue("open detail shows " + open.getText(), waitFor(() -> "Play at dawn".equals(open.getText().toString())));
        Navigator.openGroupDetail(host, gid);
        TextView shown = (TextView) next(host).findViewById(R.id.tv_group_notice);
        assertTrue("notice is " + shown.getText(), waitFor(() -> "Play at dawn".equals(shown.getText().toString())));
        View back = titleBar(detail.getWindow().getDecorView(), R.id.iv_head_icon_bg), bar = detail.findViewById(R.id.title_view);
        assertEquals(android.graphics.PixelFormat.OPAQUE, bar.getBackground() == null ? 0 : bar.getBackground().getOpacity());
        assertTrue("avatar under the title bar", top(detail.findViewById(R.id.iv_head_icon_bg)) >= top(bar) + bar.getHeight());
        for (int icon : new int[]{R.id.iv_group_detail_settings, R.id.iv_userpage_edit_avatar}) { // the owner's settings and avatar edit
            assertTrue("icon draws no image", detail.findViewById(icon).isShown() && ((android.widget.ImageView) detail.findViewById(icon)).getDrawable() != null);
        }
        touchLaidOut(detail.findViewById(com.getbase.floatingactionbutton.R.id.fab_expand_menu_button)); // the owner's + menu: invite, with its icon
        View invite = detail.findViewById(R.id.btn_invite);
        java.lang.reflect.Method icon = com.getbase.floatingactionbutton.FloatingActionButton.class.getDeclaredMethod("getIconDrawable");
        icon.setAccessible(true);
        assertTrue("invite draws no icon", invite.isShown() && icon.invoke(invite) instanceof android.graphics.drawable.BitmapDrawable);
        touchLaidOut(invite);
        Activity inviting = next(detail); // Bob's only friend is a member: the page says so above its button
        waitShown(inviting.getWindow().getDecorView(), inviting.getString(R.string.im_invite_empty_tip));
        layOut(inviting.getWindow().getDecorView());
        View none = findText(inviting.getWindow().getDecorView(), inviting.getString(R.string.im_invite_empty_tip));
        TextView submit = inviting.findViewById(R.id.tv_submit), go = inviting.findViewById(R.id.tv_button);
        assertTrue("no room for the empty label", none.getHeight() > 0 && top(none) + none.getHeight() <= top(submit));
        assertTrue("邀请 or 去看看 unreadable", contrast(submit.getCurrentTextColor(), ((android.graphics.drawable.ColorDrawable) submit.getBackground()).getColor()) >= 4.5
                && contrast(go.getCurrentTextColor(), android.graphics.Color.WHITE) >= 4.5);
        back.performClick();
        assertTrue(detail.isFinishing());
    }

    /** The IM search, opened from the IM home's add icon, finds a user and a group by a keyword, under headers whose more reads its word; a group shows the logo and announcement its owner set. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void imSearchFindsUserAndGroup() throws Exception {
        startIm();
        loginIm("13800000002");
        call("im-server/api/group/update-announcement.htm", "groupId", "1010", "announcement", "Squads at nine"); // Bob's group settings
        call("im-server/api/group/update-logo.htm", "groupId", "1010", "logo", "squad.png");
        FragmentActivity im = openImHome();
        for (int icon : new int[]{R.id.iv_settings, R.id.iv_add}) { // the IM home's title bar draws its icons
            assertTrue("icon draws nothing", ((android.widget.ImageView) im.findViewById(icon)).getDrawable() != null);
        }
        touchLaidOut(im.findViewById(R.id.iv_add));
        Activity search = next(im);
        EditText text = (EditText) search.findViewById(R.id.search_text);
        waitShown(search.getWindow().getDecorView(), "PUBG Mobile fans"); // the recommended groups
        View pubg = beside(search.getWindow().getDecorView(), "PUBG Mobile fans", R.id.iv_group_image);
        assertEquals("Squads at nine", ((TextView) pubg.findViewById(R.id.tv_group_notice)).getText().toString());
        assertTrue("no logo", String.valueOf(((tv.miroro.zues.widget.fresco.FrescoThumbnailView) pubg.findViewById(R.id.iv_group_image)).getController()).contains("files/squad.png"));
        View results = search.findViewById(R.id.fragment_container);
        assertTrue("the search field not above the list", top(text) + text.getHeight() <= top(results));
        assertTrue("search draws no image", ((android.widget.ImageView) search.findViewById(R.id.search_icon)).getDrawable() != null);
        text.setText("Carol"); // a user and no group: no 群组 section
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitShown(results, "Carol");
        assertTrue("a 群组 section with nothing found", findText(results, "群组") == null && findText(results, search.getString(R.string.csrec_more)) == null);
        text.setText("nobody"); // nothing found: the page's empty state
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitShown(results, search.getString(R.string.im_pagestatus_empty));
        text.setText("o");
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitShown(search.getWindow().getDecorView(), "Carol");
        waitShown(search.getWindow().getDecorView(), "Honor of Kings fans");
        beside(search.getWindow().getDecorView(), "Honor of Kings fans", R.id.iv_group_image);
        TextView more = findText(search.getWindow().getDecorView(), search.getString(R.string.csrec_more));
        assertTrue("more shows no word", more != null && more.getId() == R.id.tv_more);
        for (TextView button : new TextView[]{more, search.findViewById(R.id.iv_contact_right_button)}) { // 更多 and 关注
            assertTrue(button.getText() + " unreadable", contrast(button.getCurrentTextColor(), ((android.graphics.drawable.ColorDrawable) button.getBackground()).getColor()) >= 4.5);
        }
        touchLaidOut(more); // the 群组 tab: every group found, one opening as on the digest
        View tabs = search.findViewById(R.id.tabs), list = search.findViewById(R.id.lv_search_list);
        assertTrue("群组 tab not selected", waitFor(() -> findText(tabs, "群组") != null && findText(tabs, "群组").isSelected()));
        waitShown(list, "PUBG Mobile fans");
        waitShown(list, search.getString(R.string.search_count_hint, "3"));
        drawFrame(list); // the pager's scroll to the tab ends
        touchLaidOut(beside(list, "PUBG Mobile fans", R.id.iv_group_image));
        assertTrue(next(search) instanceof IMGroupProfileActivity);
    }

    /** The IM search turned with the phone shows one page, not a second copy over the restored one. */
    @Test
    public void imSearchTurnedShowsOnePage() throws Exception {
        startIm();
        loginIm("13800000002");
        FragmentActivity im = openImHome();
        im.findViewById(R.id.iv_add).performClick();
        next(im);
        Activity search = started.recreate().get();
        waitShown(search.getWindow().getDecorView(), "PUBG Mobile fans");
        ViewGroup pages = search.findViewById(R.id.fragment_container);
        int shown = 0;
        for (int i = 0; i < pages.getChildCount(); i++) {
            shown += pages.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        assertEquals("pages shown over each other", 1, shown);
    }

    /** A touch at the view's centre after the window is laid out again at its own size. */
    private static void touchLaidOut(View view) {
        layOut(view.getRootView());
        touch(view);
    }

    /** The live room's share offers 私信 beside the system's targets; a room shared there reaches the friend whose row (picture left, the detail image at the right) takes a touch at its centre on a phone's screen, and the card in the friend's chat opens the room. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void sharedRoomReachesTheFriend() throws Exception {
        startIm();
        loginIm("13800000002");
        call("api/subscribe/add.htm", "uid", "1004");
        MiroRoTV main = startMain();
        tap(main, "Alice's room");
        com.jalvebex.miroro.player.VideoPlayer_ player = next(main, com.jalvebex.miroro.player.VideoPlayer_.class);
        View button = player.findViewById(R.id.btn_player_share);
        assertTrue("no share in the room", waitFor(() -> player.getPlayInfo().getRoomInfo() != null) && button.isShown());
        touch(button);
        android.os.Parcelable[] targets = shadowOf(player.getApplication()).getNextStartedActivity().getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        assertTrue("the chooser offers no 私信", targets != null && "私信".contentEquals(((android.content.pm.LabeledIntent) targets[0]).getNonLocalizedLabel()));
        player.startActivity((Intent) targets[0]); // 私信 picked, as the system starts it
        Activity share = next(player);
        android.widget.ListView list = (android.widget.ListView) share.findViewById(R.id.lv_contact_list);
        waitShown(list, "Alice");
        View row = beside(list, "Alice", R.id.iv_image);
        assertTrue("the detail image not at the row's right", left(row.findViewById(R.id.iv_detail)) > left(row) + row.getWidth() / 2);
        touchLaidOut(row);
        assertTrue("not shared", waitFor(share::isFinishing));
        waitQueued(1004, 1);

        loginIm("13800000001");
        Navigator.openImEntrance(host);
        View chat = openUnreadChat(next(host));
        waitShown(chat, "Alice的直播间");
        touch(findText(chat, "Alice的直播间")); // the card
        Intent room = shadowOf(host.getApplication()).getNextStartedActivity();
        assertEquals("1005", room.getStringExtra("roomId"));
    }

    /** A friend's mic-room invite from the invite screen shows the invite dialog on the invited user's screen. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void micRoomInviteShowsTheInviteDialog() throws Exception {
        startIm();
        loginIm("13800000001");
        call("api/subscribe/add.htm", "uid", "1008");
        NavContent room = new NavContent();
        room.navItem.setType(1);
        room.navItem.setTargetKey("1005");
        room.navItem.setName("Alice's room");
        Navigator.openGangupInvite(host, room);
        Activity invite = next(host);
        waitShown(invite.getWindow().getDecorView(), "Bob");
        View tabs = invite.findViewById(R.id.tabs);
        assertTrue("tabs " + tabs.getHeight() + " px tall", tabs.getHeight() >= 44 * invite.getResources().getDisplayMetrics().density);
        View row = beside(invite.getWindow().getDecorView(), "Bob", R.id.iv_image), button = row.findViewById(R.id.tv_invite);
        TextView about = row.findViewById(R.id.tv_bottom); // Bob's signature, on the page's background
        assertTrue("signature unreadable", contrast(about.getCurrentTextColor(), ((android.graphics.drawable.ColorDrawable) invite.getWindow().getDecorView().getBackground()).getColor()) >= 4.5);
        assertTrue("邀请 reads as plain text", button.getBackground() instanceof android.graphics.drawable.ColorDrawable
                && contrast(((TextView) button).getCurrentTextColor(), ((android.graphics.drawable.ColorDrawable) button.getBackground()).getColor()) >= 4.5);
        touchLaidOut(button);
        waitShown(invite.getWindow().getDecorView(), "已邀请");

        FragmentActivity bob = (FragmentActivity) loginIm("13800000002");
        assertTrue("no invite dialog", waitFor(() -> bob.getSupportFragmentManager().findFragmentByTag("micRoomInvite") != null));
        DialogFragment dialog = (DialogFragment) bob.getSupportFragmentManager().findFragmentByTag("micRoomInvite");
        waitShown(dialog.getDialog().getWindow().getDecorView(), "Alice 邀请你加入 Alice's room");
    }

    /** A team-up room found by the team-up search shows its seats taken of its seats. */
    @Test
    public void teamUpRoomShowsItsSeats() throws Exception {
        startIm();
        loginIm("13800000002");
        Navigator.openGangupSearch(host);
        Activity search = next(host);
        EditText text = (EditText) search.findViewById(R.id.search_text);
        text.setText("Alice's room");
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitShown(search.findViewById(R.id.tv_count), search.getString(R.string.gangup_create_count, 1, 8));
    }

    /** Blacklists uid for the logged-in user, as the user card's manage action does. */
    private static void blacklist(String uid) throws Exception {
        String[] done = {null};
        ChatManager.getInstance().changeBlacklist(true, uid, new ImListener() {
            public void onLoaded() {
            }

            public void onResult(Object o) {
                done[0] = "";
            }

            public void onError(int code, String msg) {
                done[0] = "failed: " + msg;
            }
        });
        assertTrue(waitFor(() -> done[0] != null));
        assertEquals("", done[0]);
    }

    /** The blacklist barrier: a blacklisted user's message is refused by the IM server, and the sender is told so in the chat. */
    @Test
    public void blacklistedSendersMessageIsRefused() throws Exception {
        startIm();
        loginIm("13800000002");
        blacklist("1012");

        loginIm("13800000003");
        Navigator.openImConversation(host, "1008", "Bob", "");
        Activity carol = next(host);
        ((EditText) carol.findViewById(R.id.et_text_input)).setText("hi bob");
        carol.findViewById(R.id.tv_btn_send).performClick();
        waitShown(carol.findViewById(R.id.lv_message_list), "拒收");

        loginIm("13800000002");
        Navigator.openImEntrance(host);
        View conversations = next(host).findViewById(R.id.lv_conversation_list);
        assertFalse("a refused message reached Bob", waitFor(() -> shows(conversations, "1")));
    }

    /** A group message from a non-member is refused by the IM server, and the sender's group chat shows why. */
    @Test
    public void nonMembersGroupMessageIsRefused() throws Exception {
        startIm();
        loginIm("13800000003");
        Navigator.startGroupChat(host, "1010", "PUBG Mobile fans", "");
        Activity carol = next(host);
        ((EditText) carol.findViewById(R.id.et_text_input)).setText("hi all");
        carol.findViewById(R.id.tv_btn_send).performClick();
        waitShown(carol.findViewById(R.id.lv_message_list), "你不是群成员");
    }

    /** Only a group's owner or admins rename it: another user's rename is refused and the page stays open. */
    @Test
    public void nonOwnerCannotRenameTheGroup() throws Exception {
        startIm();
        loginIm("13800000003");
        Navigator.openEditGroupName(host, "1010", "PUBG Mobile fans");
        Activity rename = next(host);
        ((EditText) rename.findViewById(R.id.et_nickname)).setText("Taken over");
        rename.findViewById(R.id.tv_save).performClick();
        String refused = "只有群主或管理员可以操作";
        assertTrue("no refusal shown", waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(rename.isFinishing());
    }

    /** Private messages opened from outside a screen (the app's context) open from the screen on top, which plays their transition. */
    @Test
    public void imEntranceOpensFromTheScreenOnTop() throws Exception {
        startIm();
        loginIm("13800000002");
        boolean[] fromCaller = {false};
        Navigator.openImEntrance(new android.content.ContextWrapper(host.getApplicationContext()) {
            @Override
            public void startActivity(Intent intent) {
                fromCaller[0] = true;
                super.startActivity(intent);
            }
        });
        assertFalse("started from the caller's context", fromCaller[0]);
        assertTrue(next(host) instanceof IMEntranceActivity);
    }
}
