package tv.miroro.athena.ui.dialog;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.jalvebex.miroro.AppTestBase;
import com.jalvebex.miroro.im.model.BaseUser;
import com.jalvebex.miroro.im.model.ChatMessage;
import com.jalvebex.miroro.im.message.content.NavContent;
import com.jalvebex.miroro.im.session.ChatSessionManager;
import com.jalvebex.miroro.view.dialog.im.IMGangupInviteDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tv.miroro.athena.R;
import tv.miroro.athena.model.im.KasImMessage;
import tv.miroro.athena.model.im.KasImUser;
import tv.miroro.athena.model.messagebody.ShareMessageBody;
import tv.miroro.athena.toolkit.mic.MicInviteController;
import tv.miroro.im.client.nav.NavItem;

/**
 * The mic-invite list (MicInviteController opens it; nothing in the app hands the controller an
 * activity yet, so the test does): an invite from Carol is shown, joining it clears the list,
 * refusing it takes it from the server. So does ignoring the first IM UI's team-up invites. A
 * second invite joins the open list.
 */
@RunWith(RobolectricTestRunner.class)
public class IMMicInviteDialogTest extends AppTestBase {

    @Test
    public void inviteShownAndClearedOnJoin() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        try {
            Fragment dialog = showInvite(host);
            assertNotNull(findText(dialog.getView(), "join my mic room"));
            View join = dialog.getView().findViewById(R.id.tv_join);
            join.performClick();
            assertTrue("still open", waitFor(() -> !dialog.isAdded()));
            assertTrue(MicInviteController.getInstance().getInvites().isEmpty());
        } finally {
            MicInviteController.getInstance().release(host);
        }
    }

    /** Dave invites her while Carol's invite is on screen: the open list shows his invite too. */
    @Test
    public void aSecondInviteJoinsTheOpenList() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment dialog = showInvite(host);
        try {
            MicInviteController.getInstance().addInvite(micInvite("1013", "Dave"));
            assertTrue("Dave's invite not shown", waitFor(() -> findText(dialog.getView(), "Dave") != null));
            assertNotNull(findText(dialog.getView(), "Carol"));
        } finally {
            ((android.support.v4.app.DialogFragment) dialog).dismiss(); // closed, so the next invite opens a new list
            waitFor(() -> !dialog.isAdded());
            MicInviteController.getInstance().release(host);
        }
    }

    /** Refusing all: the refused invite leaves the IM server, which kept it for Bob while he was off IM. */
    @Test
    public void refusedInviteLeavesTheServer() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        java.util.Map<?, ?> queues = carolInvitesBob(host);
        try {
            Fragment dialog = showInvite(host);
            dialog.getView().findViewById(R.id.tv_reject_invite).performClick();
            assertTrue("still open", waitFor(() -> !dialog.isAdded()));
            assertTrue("still kept", waitFor(() -> !String.valueOf(queues.get(1008L)).contains("\"targetKey\":\"77\"")));
        } finally {
            MicInviteController.getInstance().release(host);
        }
    }

    /** The first IM UI's team-up invite dialog (ChatManager shows it on an IM invite): 全部忽略 takes the invite from the queue the IM server keeps for Bob. */
    @Test
    public void ignoredTeamUpInviteLeavesTheServer() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        java.util.Map<?, ?> queues = carolInvitesBob(host);
        ChatMessage invite = new ChatMessage(4); // as ChatManager queues it for the dialog
        invite.sender = new BaseUser("1012");
        invite.sender.name = "Carol";
        NavContent room = new NavContent();
        room.navItem.setTargetKey("77");
        room.navItem.setMetaTargetKey("77");
        invite.content = room;
        ChatSessionManager.getInstance().upsertPendingMessage(invite);
        IMGangupInviteDialog dialog = new IMGangupInviteDialog();
        dialog.show(host.getSupportFragmentManager(), "micRoomInvite");
        waitFor(() -> dialog.getView() != null && findText(dialog.getView(), "Carol") != null);
        dialog.getView().findViewById(com.jalvebex.miroro.R.id.tv_reject_invite).performClick();
        assertTrue("still open", waitFor(() -> !dialog.isAdded()));
        assertTrue("still kept", waitFor(() -> !String.valueOf(queues.get(1008L)).contains("\"targetKey\":\"77\"")));
    }

    /** Bob logs in and Carol invites him to her mic room 77: the invites the IM server keeps for users off IM, by uid, hold it. */
    private java.util.Map<?, ?> carolInvitesBob(FragmentActivity host) throws Exception {
        login(host, "13800000002");
        as("13800000003", "im-server/api/mic/room/invite.htm", "type=1&roomId=77&targetKey=1008");
        java.lang.reflect.Field pending = server.im.getClass().getDeclaredField("pending");
        pending.setAccessible(true);
        java.util.Map<?, ?> queues = (java.util.Map<?, ?>) pending.get(server.im);
        assertTrue(String.valueOf(queues.get(1008L)).contains("\"targetKey\":\"77\""));
        return queues;
    }

    /** Carol's invite to her mic room 77, handed to the controller, shown in its list. */
    private static Fragment showInvite(FragmentActivity host) throws InterruptedException {
        MicInviteController.getInstance().init(host, "-1");
        MicInviteController.getInstance().addInvite(micInvite("1012", "Carol"));
        waitFor(() -> host.getSupportFragmentManager().findFragmentByTag("micinviteList") != null);
        Fragment dialog = host.getSupportFragmentManager().findFragmentByTag("micinviteList");
        assertNotNull("no invite list", dialog);
        waitFor(() -> dialog.getView() != null && findText(dialog.getView(), "Carol") != null);
        return dialog;
    }

    /** A mic invite from this user to his mic room 77, as the IM hands it to the controller. */
    private static KasImMessage micInvite(String uid, String name) {
        KasImMessage invite = new KasImMessage(4);
        invite.mFrom = new KasImUser(uid);
        invite.mFrom.mName = name;
        ShareMessageBody body = new ShareMessageBody();
        body.mItem = new NavItem();
        body.mItem.setType(11);
        body.mItem.setMicGameId("-1");
        body.mItem.setDesc("join my mic room");
        body.mItem.setTargetKey(uid);
        body.mItem.setMetaTargetKey("77");
        invite.mMessageBody = body;
        return invite;
    }
}
