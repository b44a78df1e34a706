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

import com.jalvebex.miroro.AppTestBase;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.host.ServerRule;
import com.jalvebex.miroro.im.ChatManager;
import com.jalvebex.miroro.im.ImListener;
import com.jalvebex.miroro.im.message.content.NavContent;
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.ui.Activity_Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tv.miroro.im.client.ImClientExecutor;

/** The IM screens (J34-J40) against the API and IM server stand-ins. Alice 1004 (room 1005), Bob 1008 (group 1010), Carol 1012. */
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

    /** Starts the activity the last screen asked for, as the system would. */
    private static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from.getApplication()).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits until text shows under root, laid out as a phone screen. */
    private static void waitShown(View root, String text) throws Exception {
        assertTrue("not shown: " + text, waitFor(() -> shows(root, text)));
    }

    private static boolean shows(View root, String text) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
        return findText(root, text) != null;
    }

    /** J34: the follow tab's attention page opens the IM home, whose group and contact tabs list the user's groups and follows. */
    @Test
    public void imHomeListsGroupsAndContacts() throws Exception {
        startIm();
        loginIm("13800000002");
        call("api/subscribe/add.htm", "uid", "1004");
        Navigator.openUserAttention(host);
        Activity attention = next(host);
        attention.findViewById(R.id.im_remind).performClick();
        Activity im = next(attention);
        ViewPager pager = (ViewPager) im.findViewById(R.id.view_pager);
        pager.setCurrentItem(1);
        waitShown(im.getWindow().getDecorView(), "PUBG Mobile fans");
        pager.setCurrentItem(2);
        waitShown(im.getWindow().getDecorView(), "Alice");
    }

    /** J35: a text sent from the chat shows as the sender's row and reaches the other user, whose IM home shows it as a new message. */
    @Test
    public void chatTextReachesTheOtherUser() throws Exception {
        startIm();
        loginIm("13800000002");
        Navigator.openImConversation(host, "1004", "Alice", "");
        Activity bob = next(host);
        ((EditText) bob.findViewById(R.id.et_text_input)).setText("hello alice");
        bob.findViewById(R.id.tv_btn_send).performClick();
        waitShown(bob.findViewById(R.id.lv_message_list), "hello alice");
        bob.finish();

        loginIm("13800000001");
        Navigator.openImEntrance(host);
        Activity alice = next(host);
        waitShown(openUnreadChat(alice), "hello alice");
    }

    /** Opens the conversation with an unread count on the IM home and returns its message list. */
    private static View openUnreadChat(Activity im) throws Exception {
        ViewGroup conversations = im.findViewById(R.id.lv_conversation_list);
        waitShown(conversations, "1");
        View item = findText(conversations, "1");
        while (item.getParent() != conversations) {
            item = (View) item.getParent();
        }
        item.performClick();
        return im.findViewById(R.id.lv_message_list);
    }

    /** J36: a user blacklisted from the chat (its contact menu, the user's card, manage) is listed on the IM settings' blacklist. */
    @Test
    public void blacklistedUserIsListed() throws Exception {
        startIm();
        loginIm("13800000002");
        Navigator.openImConversation(host, "1012", "Carol", "");
        FragmentActivity im = (FragmentActivity) next(host);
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

        im.findViewById(R.id.iv_settings).performClick();
        waitFor(() -> im.findViewById(R.id.rl_im_blacklist) != null);
        im.findViewById(R.id.rl_im_blacklist).performClick();
        waitShown(im.findViewById(R.id.fragment_container), "Carol");
    }

    /** J37: a created group gets its invite step, is renamed by its owner, and its detail lists the name and members. */
    @Test
    public void groupIsCreatedRenamedAndListsMembers() throws Exception {
        startIm();
        loginIm("13800000002");
        call("api/subscribe/add.htm", "uid", "1004");
        Navigator.launchActivity(host, IMCreateGroupActivity.class);
        Activity create = next(host);
        ((EditText) create.findViewById(R.id.et_group_name)).setText("Night");
        ((EditText) create.findViewById(R.id.et_group_notice)).setText("Play at night");
        create.findViewById(R.id.tv_submit).performClick();
        waitShown(create.getWindow().getDecorView(), "Alice"); // the invite step lists the friends
        create.findViewById(R.id.cb_contact_item).performClick();
        create.findViewById(R.id.tv_submit).performClick();
        String gid = ((FragmentActivity) create).getSupportFragmentManager().findFragmentById(R.id.fl_create_group_container).getArguments().getString("group");

        Navigator.openEditGroupName(host, gid, "Night");
        Activity rename = next(host);
        ((EditText) rename.findViewById(R.id.et_nickname)).setText("Night owls");
        rename.findViewById(R.id.tv_save).performClick();
        assertTrue("not saved", waitFor(rename::isFinishing));

        Navigator.openGroupDetail(host, gid);
        Activity detail = next(host);
        waitShown(detail.getWindow().getDecorView(), "Night owls");
        waitShown(detail.getWindow().getDecorView(), "Bob");
        waitShown(detail.getWindow().getDecorView(), "Alice"); // invited
    }

    /** J38: the IM search finds a user and a group by a keyword. */
    @Test
    public void imSearchFindsUserAndGroup() throws Exception {
        startIm();
        loginIm("13800000002");
        Navigator.launchActivity(host, IMSearchActivity.class);
        Activity search = next(host);
        EditText text = (EditText) search.findViewById(R.id.search_text);
        text.setText("o");
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitShown(search.getWindow().getDecorView(), "Carol");
        waitShown(search.getWindow().getDecorView(), "Honor of Kings fans");
    }

    /** J39: a room shared to a chat reaches the chosen friend. */
    @Test
    public void sharedRoomReachesTheFriend() throws Exception {
        startIm();
        loginIm("13800000002");
        call("api/subscribe/add.htm", "uid", "1004");
        NavContent room = new NavContent();
        room.navItem.setType(1);
        room.navItem.setTargetKey("1005");
        room.navItem.setName("Alice's room");
        Navigator.shareToIm(host, room, false);
        Activity share = next(host);
        android.widget.ListView list = (android.widget.ListView) share.findViewById(R.id.lv_contact_list);
        waitShown(list, "Alice");
        list.performItemClick(findText(list, "Alice"), 0, 0);
        assertTrue("not shared", waitFor(share::isFinishing));

        loginIm("13800000001");
        Navigator.openImEntrance(host);
        waitShown(openUnreadChat(next(host)), "Alice's room");
    }

    /** J40: a friend's mic-room invite from the invite screen shows the invite dialog on the invited user's screen. */
    @Test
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
        invite.findViewById(R.id.tv_invite).performClick();
        waitShown(invite.getWindow().getDecorView(), "已邀请");

        FragmentActivity bob = (FragmentActivity) loginIm("13800000002");
        assertTrue("no invite dialog", waitFor(() -> bob.getSupportFragmentManager().findFragmentByTag("micRoomInvite") != null));
        DialogFragment dialog = (DialogFragment) bob.getSupportFragmentManager().findFragmentByTag("micRoomInvite");
        waitShown(dialog.getDialog().getWindow().getDecorView(), "Alice 邀请你加入 Alice's room");
    }

    /** Blacklists uid for the logged-in user, as the user card's manage action does (J36). */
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
}
