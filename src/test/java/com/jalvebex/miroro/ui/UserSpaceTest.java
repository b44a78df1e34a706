package com.jalvebex.miroro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvebex.miroro.AppTestBase;
import com.jalvebex.miroro.MiroRoTV;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.host.ServerRule;
import com.jalvebex.miroro.login.LoginManager;
import com.jalvebex.miroro.parser.ApiClient;
import com.jalvebex.miroro.prefs.PrefsManager;
import com.jalvebex.miroro.view.activity.EditAutographActivity;
import com.jalvebex.miroro.view.activity.im.IMGroupProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import tv.miroro.record.ui.onlinelive.AnnounceActivity;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

/** The own space (the mine tab's 我的空间) shows the user's profile from the server, and its owner edits it there. */
@RunWith(RobolectricTestRunner.class)
public class UserSpaceTest extends AppTestBase {

    private static Activity_MyRoom_ openOwnSpace() throws InterruptedException {
        MiroRoTV main = startMain();
        ((ViewPager) main.findViewById(R.id.vp_main)).setCurrentItem(3);
        assertTrue(waitFor(() -> main.findViewById(R.id.user_zone) != null && main.findViewById(R.id.user_zone).isShown()));
        main.findViewById(R.id.user_zone).performClick();
        Activity_MyRoom_ space = next(main, Activity_MyRoom_.class);
        assertTrue("the space did not load", !ServerRule.shown(space, R.id.tv_live_signature).isEmpty()); // laid out as a phone shows it
        return space;
    }

    private static boolean onScreen(View view) {
        return view.isShown() && view.getGlobalVisibleRect(new Rect());
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** A new (social) user who never went live: name, counts, signature, gallery and favourite game show; the signature is edited from there. */
    @Test
    public void newUsersSpaceShowsAndEditsTheProfile() throws Exception {
        PrefsManager.getInstance().saveQqAuth(new String[]{"qq-new-user", "qq-token", "7200"}, null);
        LoginManager.getInstance().loginWithType(true, null, 2, null);
        assertTrue("social login failed", waitFor(() -> LoginManager.getInstance().isLoggedIn()));
        String uid = String.valueOf(LoginManager.getInstance().getUser().startTime);
        String name = LoginManager.getInstance().getUser().nickname;
        call("api/user/modify.htm", "signature", "Chess at night");
        call("api/user/addAvatar.htm", "url", "http://127.0.0.1/7002.png");
        call("api/subscribe/add.htm", "uid", "1008"); // Bob, who streams PUBG Mobile
        as("13800000002", "api/subscribe/add.htm", "uid=" + uid); // and follows back

        Activity_MyRoom_ space = openOwnSpace();
        assertTrue(text(space, R.id.tittle_name), text(space, R.id.tittle_name).startsWith(name));
        assertEquals(space.getString(R.string.follower_title) + " 1", text(space, R.id.tv_fans_list));
        assertEquals(space.getString(R.string.str_subscribe_btn) + " 1", text(space, R.id.tv_subscribe_list));
        space.findViewById(R.id.tv_subscribe_list).performClick(); // the one she follows, his name beside his avatar
        Activity following = next(space, com.jalvebex.miroro.view.activity.RoomInfoActivity.class);
        View bob = waitForText(following, "Bob"), row = bob;
        while (row.findViewById(R.id.iv_avatar) == null) {
            row = (View) row.getParent();
        }
        View picture = row.findViewById(R.id.iv_avatar);
        int[] at = new int[2], avatar = new int[2];
        bob.getLocationInWindow(at);
        picture.getLocationInWindow(avatar);
        assertTrue("his name not beside his avatar", at[0] >= avatar[0] + picture.getWidth() && at[1] < avatar[1] + picture.getHeight());
        assertFalse("a blank square in his row", row.findViewById(R.id.iv_fans_icon).isShown());
        assertEquals("Chess at night", text(space, R.id.tv_live_signature));
        assertEquals("the picture and the add cell", 2, ((GridView) space.findViewById(R.id.gridview)).getAdapter().getCount());
        assertEquals(Arrays.asList("PUBG Mobile"), ServerRule.shown(space, R.id.tv_tag));
        // without a room her notice, board, managers and groups hide whole, and so does her own follow / message bar
        for (int id : new int[]{R.id.tv_live_notice_title, R.id.iv_edit_notice, R.id.tv_contribution_title, R.id.tv_manager_title,
                R.id.tv_groups_title, R.id.tv_bottom_subscribe, R.id.tv_send_message}) {
            assertFalse(space.getResources().getResourceEntryName(id), space.findViewById(id).isShown());
        }
        assertTrue("the dynamics row has no size", space.findViewById(R.id.rl_live_dynamics).getHeight() > 0);
        // on a phone's screen: her gallery under the header, and her signature once she scrolls the header away
        space.getWindow().getDecorView().requestLayout();
        ShadowLooper.idleMainLooper();
        assertTrue("the gallery is off the screen", onScreen(space.findViewById(R.id.gridview)));
        View addCell = ((GridView) space.findViewById(R.id.gridview)).getChildAt(1);
        ImageView plus = (ImageView) addCell.findViewById(R.id.iv_add);
        assertTrue("the add sign is not on its cell", plus.getDrawable() != null && plus.getBottom() <= addCell.findViewById(R.id.iv_avatar).getBottom());
        ((AppBarLayout) space.findViewById(R.id.appbar)).setExpanded(false, false);
        ShadowLooper.idleMainLooper();
        assertTrue("the signature is off the screen", onScreen(space.findViewById(R.id.rl_signature)));

        space.findViewById(R.id.iv_edit_signature).performClick();
        EditAutographActivity edit = next(space, EditAutographActivity.class);
        ((EditText) edit.findViewById(R.id.et_edit_autograph_input)).setText("Chess every night");
        edit.findViewById(R.id.tv_edit_autograph_submit).performClick();
        assertTrue("not saved", waitFor(edit::isFinishing));
        assertEquals(Arrays.asList("Chess every night"), ServerRule.shown(space, R.id.tv_live_signature));
    }

    /** Another user's space (his name on his post in the 动态 feed) leaves his private post out of the feed, and shows his posts' row with their count, his private post left out, and the picture of his latest post; its share sends his page's link, and its back closes it. */
    @Test
    @Config(qualifiers = "w360dp-h1400dp") // the feed's header and posts on one screen
    public void othersSpaceShowsHisDynamics() throws Exception {
        as("13800000002", "api/rec/space/timeline/happen/add.htm", "content=Beach&attachments=news/beach.jpg&pixels=40x30");
        String diary = as("13800000002", "api/rec/space/timeline/happen/add.htm", "content=Diary").getJSONObject("data").getString("timelineId");
        as("13800000002", "api/dynamics/privacy.htm", "id=" + diary + "&status=1"); // made private, as his post's menu does
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000003");
        MiroRoTV main = startMain();
        tap(main, main.getString(R.string.home_dynamics));
        waitForText(main, "Beach");
        assertNull("his private post in her feed", findText(main.getWindow().getDecorView(), "Diary"));
        tap(main, "Hello from Bob", R.id.tv_nickname);
        Activity_MyRoom_ space = next(main, Activity_MyRoom_.class);
        assertTrue("no dynamics row", waitFor(() -> space.findViewById(R.id.tv_dynamics_more) != null && space.findViewById(R.id.tv_dynamics_more).isShown()));
        assertTrue(text(space, R.id.tv_dynamics_more), text(space, R.id.tv_dynamics_more).startsWith(space.getString(R.string.user_space_dynamics, "2")));
        ServerRule.shown(space, R.id.tv_dynamics_more); // laid out: the strip binds its pictures
        ViewGroup strip = (ViewGroup) space.findViewById(R.id.photo_gallery);
        assertEquals("his one picture", 1, strip.getChildCount());
        FrescoThumbnailView picture = (FrescoThumbnailView) strip.getChildAt(0).findViewById(R.id.iv_image);
        assertTrue(picture.isShown() && picture.getHeight() > 0);
        assertTrue(String.valueOf(picture.getController()).contains(ApiClient.baseUrl + "files/news/beach.jpg"));
        // his title bar's back and share show their images, and his follow / message bar hides the rows under it
        View title = space.findViewById(R.id.title_view_content);
        for (int id : new int[]{R.id.back_icon, R.id.share_icon}) {
            ImageView icon = (ImageView) title.findViewById(id);
            assertTrue(space.getResources().getResourceEntryName(id), icon.isShown() && icon.getWidth() > 0
                    && icon.getDrawable() != null && icon.getDrawable().getIntrinsicWidth() > 0);
        }
        Drawable bar = space.findViewById(R.id.rl_bottom_bar).getBackground();
        assertTrue("the bottom bar is see-through", bar != null && bar.getOpacity() == PixelFormat.OPAQUE);
        // a touch on his share opens the share sheet with his page's link
        View share = title.findViewById(R.id.share_icon);
        int[] at = new int[2];
        share.getLocationInWindow(at);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            space.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + share.getWidth() / 2f, at[1] + share.getHeight() / 2f, 0));
        }
        ShadowLooper.idleMainLooper();
        Intent chooser = org.robolectric.Shadows.shadowOf(space).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String sent = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(sent, sent.contains(ApiClient.baseUrl + "m/user/1008.htm"));
        title.findViewById(R.id.back_icon).performClick();
        assertTrue("back left the page open", space.isFinishing());
    }

    /** A streamer's own space: the room's top givers (贡献榜) and its managers (房管) rows show, the latter opening the room's managers; her one post counts under 动态, and her group (群组) row opens its profile; its notice pencil opens the announcement editor, whose notice reaches her room. */
    @Test
    public void ownersSpaceShowsContributionAndManagers() throws Exception {
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000001");
        as("13800000002", "api/gift/send.htm", "roomId=1005&count=5"); // Bob gives to Alice's room
        Activity_MyRoom_ space = openOwnSpace();
        assertTrue(text(space, R.id.tv_dynamics_more), text(space, R.id.tv_dynamics_more).startsWith(space.getString(R.string.user_space_dynamics, "1")));
        assertTrue("no groups row", space.findViewById(R.id.rl_live_groups).getHeight() > 0);
        assertTrue(text(space, R.id.tv_groups_more), text(space, R.id.tv_groups_more).startsWith(space.getString(R.string.user_space_groups, "1")));
        assertTrue("her group's members, 1 of 100", findText(space.findViewById(R.id.recycler_view), "1/100") != null);
        tap(space, "Honor of Kings fans");
        Intent group = org.robolectric.Shadows.shadowOf(space).getNextStartedActivity();
        assertEquals(IMGroupProfileActivity.class.getName(), group.getComponent().getClassName());
        assertEquals("her group", "1006", group.getStringExtra("groupid"));
        assertEquals(View.VISIBLE, space.findViewById(R.id.ll_user_space_contribution).getVisibility());
        assertEquals("Bob's picture", View.VISIBLE, space.findViewById(R.id.iv_image03).getVisibility());
        assertEquals(View.VISIBLE, space.findViewById(R.id.rl_manager).getVisibility());
        assertTrue("the rows have no size", space.findViewById(R.id.ll_user_space_contribution).getHeight() > 0
                && space.findViewById(R.id.rl_manager).getHeight() > 0);
        space.findViewById(R.id.rl_manager).performClick();
        Intent managers = org.robolectric.Shadows.shadowOf(space).getNextStartedActivity();
        assertEquals(1, managers.getIntExtra("type", 0));
        assertEquals("1005", managers.getStringExtra("roomid"));

        assertTrue("no notice pencil", space.findViewById(R.id.iv_edit_notice).isShown());
        space.findViewById(R.id.iv_edit_notice).performClick();
        AnnounceActivity editor = next(space, AnnounceActivity.class);
        ((TextView) editor.findViewById(tv.miroro.record.R.id.csrec_announcement_input_edit)).setText("Live at nine");
        editor.findViewById(tv.miroro.record.R.id.csrec_confirm_btn).performClick();
        assertTrue(waitFor(editor::isFinishing));
        assertEquals("Live at nine", call("api/live-room/status.htm").getJSONObject("data").getString("announcement"));
    }
}
