package com.jalvebex.miroro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import android.widget.EditText;

import com.jalvebex.miroro.AppTestBase;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.host.ServerRule;
import com.jalvebex.miroro.view.activity.GameZoneActivity;
import com.jalvebex.miroro.view.activity.GameZoneVideoListActivity;
import com.jalvebex.miroro.view.activity.login.UserLoginActivity;

import tv.miroro.record.ui.publicroom.PublicRoomActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Deep links: Activity_Scheme opens the page a chushoutv:// link names. */
@RunWith(RobolectricTestRunner.class)
public class ActivitySchemeTest extends AppTestBase {

    private final java.util.List<org.robolectric.android.controller.ActivityController<?>> opened = new java.util.ArrayList<>();

    private Activity_Scheme open(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        org.robolectric.android.controller.ActivityController<Activity_Scheme> c = Robolectric.buildActivity(Activity_Scheme.class, intent).setup();
        opened.add(c);
        return c.get();
    }

    /** The links' screens end with the test (they wait on the app's bus for the login). */
    @org.junit.After
    public void closeScreens() {
        for (org.robolectric.android.controller.ActivityController<?> c : opened) {
            if (!c.get().isFinishing()) {
                c.pause().stop().destroy();
            }
        }
    }

    @Test
    public void gameZoneLinkOpensTheGameZone() {
        Intent next = shadowOf(open("chushoutv://gamezone?gameId=7")).getNextStartedActivity();
        assertEquals(GameZoneActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("7", next.getStringExtra("gameid"));
    }

    /** A mic-room link taken while logged out asks for the login first and opens the room once logged in. */
    @Test
    public void micRoomLinkWaitsForTheLogin() throws Exception {
        Activity_Scheme scheme = open("chushoutv://micRoom?micRoomId=1005");
        Intent login = shadowOf(scheme).getNextStartedActivity();
        assertEquals(UserLoginActivity.class.getName(), login.getComponent().getClassName());
        UserLoginActivity page = Robolectric.buildActivity(UserLoginActivity.class, login).setup().get();
        ((EditText) page.findViewById(R.id.user_name)).setText("13800000001");
        ((EditText) page.findViewById(R.id.password)).setText("123456");
        page.findViewById(R.id.login_button).performClick();
        assertTrue("not logged in", waitFor(() -> com.jalvebex.miroro.login.LoginManager.getInstance().isLoggedIn()));
        assertTrue("the room did not open", waitFor(() -> {
            Intent next = shadowOf(scheme).peekNextStartedActivity();
            return next != null && PublicRoomActivity.class.getName().equals(next.getComponent().getClassName());
        }));
        assertEquals(1005L, shadowOf(scheme).getNextStartedActivity().getLongExtra("roomId", 0));
        assertTrue(waitFor(page::isFinishing));
    }

    /** A user-profile link opens the user's page, which shows the user. */
    @Test
    public void userProfileLinkOpensTheUsersPage() throws Exception {
        Intent next = shadowOf(open("chushoutv://userprofile?uid=1008")).getNextStartedActivity();
        assertEquals(Activity_MyRoom_.class.getName(), next.getComponent().getClassName());
        Activity_MyRoom profile = Robolectric.buildActivity(Activity_MyRoom_.class, next).setup().get();
        waitForText(profile, "Bob");
    }

    @Test
    public void otherSchemesOpenNothing() {
        Activity_Scheme scheme = open("http://example.invalid/room?roomId=1");
        assertNull(shadowOf(scheme).getNextStartedActivity());
        assertTrue(scheme.isFinishing());
    }

    /** A list link opens the video list of its key (item type 2, GameZoneVideoListActivity), with the rooms the server lists under it. */
    @Test
    public void listLinkOpensTheVideoList() throws Exception {
        Intent next = shadowOf(open("chushoutv://list?targetKey=PUBG%20Mobile&title=PUBG")).getNextStartedActivity();
        assertEquals(GameZoneVideoListActivity.class.getName(), next.getComponent().getClassName());
        GameZoneVideoListActivity list = Robolectric.buildActivity(GameZoneVideoListActivity.class, next).setup().get();
        android.view.View root = list.getWindow().getDecorView();
        assertTrue(ServerRule.idleUntil(() -> {
            root.measure(1080 | android.view.View.MeasureSpec.EXACTLY, 4000 | android.view.View.MeasureSpec.EXACTLY);
            root.layout(0, 0, 1080, 4000);
            return ServerRule.texts(root, R.id.tv_title).contains("Bob's room");
        }));
    }
}
