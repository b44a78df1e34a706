package tv.miroro.record.ui.publicroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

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

import java.util.concurrent.TimeUnit;

import tv.miroro.record.R;
import tv.miroro.record.RtcService;
import tv.miroro.record.ui.onlinelive.SelectPlayGameCategory;

/** J45: a voice mic room opened from the "+" menu: a user who joins shows on a seat at the next heartbeat, the room's chat goes out, and a tap on his seat opens his gift card. */
@RunWith(RobolectricTestRunner.class)
public class PublicRoomActivityTest extends AppTestBase {

    private RtcService rtc;

    @After
    public void leaveRoom() {
        rtc.stopRoom(); // the engine is the app's one: a later test's room starts afresh
    }

    @Test
    public void openARoomSeeAJoinerChatAndOpenHisGiftCard() throws Exception {
        PublicRoomActivity room = openRoom();

        long roomId = rtc.getRoomInfo().getRoomId();
        as("13800000002", "api/mic/room/enter.htm", "roomId=" + roomId); // Bob joins from his phone
        assertTrue("Bob not seated", waitFor(() -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the room's heartbeat
            return ServerRule.texts(room.getWindow().getDecorView(), R.id.csrec_tv_nickname).contains("Bob");
        }));

        ((EditText) room.findViewById(R.id.csrec_edt_msg)).setText("gg");
        room.findViewById(R.id.btn_send).performClick();
        assertTrue(ServerRule.shown(room, R.id.csrec_tv_msg).toString().contains("gg"));

        View bob = findText(room.getWindow().getDecorView(), "Bob");
        while (!bob.hasOnClickListeners()) {
            bob = (View) bob.getParent();
        }
        bob.performClick();
        assertTrue(waitFor(() -> room.getSupportFragmentManager().findFragmentByTag("giftDialog") != null));
        assertEquals(View.VISIBLE, room.getSupportFragmentManager().findFragmentByTag("giftDialog").getView().findViewById(R.id.csrec_btn_subscriber).getVisibility());
    }

    /** J45: the owner invites a friend from the room's invite list; the invite, the room's share, reaches the friend over IM. */
    @Test
    public void ownerInvitesAFriend() throws Exception {
        PublicRoomActivity room = openRoom();
        call("api/subscribe/add.htm", "uid", "1008"); // Alice follows Bob: her friend
        room.findViewById(R.id.tv_invite).performClick();
        assertTrue(waitFor(() -> room.getSupportFragmentManager().findFragmentByTag("inviteFriend") != null));
        View list = room.getSupportFragmentManager().findFragmentByTag("inviteFriend").getView();
        assertTrue("no friend", waitFor(() -> findText(list, "Bob") != null));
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

    /** Alice opens a voice mic room from the "+" menu, playing PUBG Mobile. */
    private PublicRoomActivity openRoom() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        startIm(); // the room's chat comes back over IM
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000001");
        rtc = Robolectric.buildService(RtcService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RtcService.class), rtc.onBind(null));
        MiroRoTV main = startMain();
        tapPlusMenu(main, "一起玩");
        PublicRoomActivity room = Robolectric.buildActivity(PublicRoomActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Intent pick = shadowOf(room).getNextStartedActivity(); // the game to play
        SelectPlayGameCategory games = Robolectric.buildActivity(SelectPlayGameCategory.class, pick).setup().get();
        View game = waitForText(games, "PUBG Mobile");
        while (!game.hasOnClickListeners()) {
            game = (View) game.getParent();
        }
        game.performClick();
        shadowOf(room).receiveResult(pick, shadowOf(games).getResultCode(), shadowOf(games).getResultIntent());
        assertTrue(ServerRule.shown(room, R.id.csrec_tv_nickname).contains("Alice"));
        return room;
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
