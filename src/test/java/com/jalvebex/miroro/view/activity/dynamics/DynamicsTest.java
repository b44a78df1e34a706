package com.jalvebex.miroro.view.activity.dynamics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvebex.miroro.AppTestBase;
import com.jalvebex.miroro.MiroRoTV;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.view.activity.SystemMessageActivity;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tv.miroro.record.ui.dynamic.GraphicDynamicActivity;

/** Dynamics (posts): the list, the detail page and their actions against the server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp") // the feed's header and posts on one screen
public class DynamicsTest extends AppTestBase {

    /** Alice's first post on the seeded server (uid 1004, post 1007). */
    private static final String ALICE = "1004", ALICE_POST = "1007";

    /** On the home tab's dynamics page the like button of a post likes it at the server and shows it; 关注 shows on another's post, not on one's own. */
    @Test
    public void likeInTheFeedReachesTheServer() throws Exception {
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000002");
        MiroRoTV main = startMain();
        tap(main, main.getString(R.string.home_dynamics));
        TextView follow = (TextView) subscribe(waitForText(main, "Hello from Alice"));
        assertTrue("no 关注 on Alice's post", follow.isShown());
        assertTrue("关注 unreadable", contrast(follow.getCurrentTextColor(), ((android.graphics.drawable.ColorDrawable) follow.getBackground()).getColor()) >= 4.5);
        assertFalse("关注 on Bob's own post", subscribe(waitForText(main, "Hello from Bob")).isShown());
        View row = waitForText(main, "Hello from Alice");
        while (row.findViewById(R.id.tv_like) == null) {
            row = (View) row.getParent();
        }
        TextView like = row.findViewById(R.id.tv_like), comment = row.findViewById(R.id.tv_comment);
        assertTrue("the counts show no images", like.getCompoundDrawables()[0] != null && comment.getCompoundDrawables()[0] != null);
        android.graphics.drawable.Drawable unliked = like.getCompoundDrawables()[0].getCurrent();
        tap(main, "Hello from Alice", R.id.tv_like);
        assertTrue("like not at the server", waitFor(() -> likes() == 1));
        assertTrue("the like does not show", waitFor(() -> like.getCompoundDrawables()[0].getCurrent() != unliked));
    }

    /** A post with one picture shows it within its row on the home tab's dynamics page. */
    @Test
    public void aPostsOnlyPictureStaysWithinItsRow() throws Exception {
        as("13800000001", "api/rec/space/timeline/happen/add.htm", "content=Beach+day&attachments=beach.png&pixels=400x300");
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000002");
        MiroRoTV main = startMain();
        tap(main, main.getString(R.string.home_dynamics));
        View row = waitForText(main, "Beach day");
        while (row.findViewById(R.id.photo_gallery) == null) {
            row = (View) row.getParent();
        }
        View gallery = row.findViewById(R.id.photo_gallery);
        assertTrue("the picture's gallery is " + gallery.getWidth() + " px wide in a row of " + row.getWidth(),
                gallery.getWidth() > 0 && left(gallery) + gallery.getWidth() <= left(row) + row.getWidth());
    }

    /** The follow button of the feed row that shows this text. */
    private static View subscribe(View row) {
        while (row.findViewById(R.id.btn_subscribe) == null) {
            row = (View) row.getParent();
        }
        return row.findViewById(R.id.btn_subscribe);
    }

    /** A post tapped in the feed opens its detail page, where a sent comment reaches the server and shows, and deleted goes, the feed reloading its count; three pages of comments scroll to their last one, which stays. */
    @Test
    public void commentIsPostedAndListed() throws Exception {
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000002");
        MiroRoTV main = startMain();
        tap(main, main.getString(R.string.home_dynamics));
        tap(main, "Hello from Alice");
        DynamicsDetailActivity detail = next(main, DynamicsDetailActivity.class);
        View header = (View) waitForText(detail, "Hello from Alice").getParent(); // the author's avatar beside her name, not a band
        assertTrue("the avatar spans the page", header.findViewById(R.id.iv_avatar).getWidth() < header.getWidth() / 3);
        ((EditText) detail.findViewById(R.id.et_input)).setText("Nice one");
        detail.findViewById(R.id.btn_send).performClick();
        View row = waitForText(detail, "Nice one");
        while (row.findViewById(R.id.iv_delete) == null) {
            row = (View) row.getParent();
        }
        View avatar = row.findViewById(R.id.iv_avatar), name = row.findViewById(R.id.tv_nickname); // the avatar beside the name, as in the header
        assertTrue("the comment's avatar is not beside its name", left(avatar) + avatar.getWidth() <= left(name) && top(name) < top(avatar) + avatar.getHeight());
        TextView time = row.findViewById(R.id.tv_time);
        assertTrue("the comment's time unreadable", contrast(time.getCurrentTextColor(), background(time)) >= 4.5);
        ImageView delete = row.findViewById(R.id.iv_delete); // shown on the user's own comment
        assertTrue("the delete button draws nothing", delete.isShown() && delete.getDrawable() != null);
        assertNotNull("not in the page's root", findText(detail.findViewById(R.id.rl_root), "Nice one"));
        JSONObject comment = call("api/timeline/detail.htm", "id", ALICE_POST).getJSONObject("data")
                .getJSONArray("items").getJSONObject(0);
        assertEquals("Nice one", comment.getString("content"));
        for (int i = 0; i < 40; i++) { // Carol's remarks: three pages of comments, which the post's page, opened again, scrolls to their end
            as("13800000003", "api/timeline/comment.htm", "id=" + ALICE_POST + "&content=Remark+" + i);
        }
        detail.finish();
        tap(main, "Hello from Alice");
        DynamicsDetailActivity again = next(main, DynamicsDetailActivity.class);
        row = waitForText(again, "Nice one"); // deleted, it goes from the page and the server, and the feed reloads its count
        while (row.findViewById(R.id.iv_delete) == null) {
            row = (View) row.getParent();
        }
        touch(row.findViewById(R.id.iv_delete));
        touch(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button), "确定");
        assertTrue("the comment stays", waitFor(() -> findText(again.getWindow().getDecorView(), "Nice one") == null));
        assertEquals(40, call("api/timeline/detail.htm", "id", ALICE_POST).getJSONObject("data").getJSONObject("timeline").getInt("commentCount"));
        assertTrue("the feed's count not reloaded", waitFor(() -> {
            View post = findText(main.getWindow().getDecorView(), "Hello from Alice");
            while (post != null && post.findViewById(R.id.tv_comment) == null) {
                post = (View) post.getParent();
            }
            return post != null && "40".contentEquals(((TextView) post.findViewById(R.id.tv_comment)).getText());
        }));
        staysAtItsEnd(waitForText(again, "Remark 0"), "Remark 39");
    }

    /** In the follow tab's dynamics a touch on a followee's picture opens the main screen's viewer, its bottom row (评论, 赞, 分享) within the screen, whose save and more controls show their images and open 保存图片 and 举报 at a touch; back closes it, and 评论 opens the post's page, whose picture opens its viewer with the bottom row within the screen too. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi") // a phone's screen: the viewer's controls take touches at their centres
    public void pictureInTheFollowFeedOpensTheViewer() throws Exception {
        for (int i = 0; i < 20; i++) { // with her first post and the next, more than a page of the feed
            as("13800000001", "api/rec/space/timeline/happen/add.htm", "content=Note+" + i);
        }
        as("13800000001", "api/rec/space/timeline/happen/add.htm", "content=Beach+day&attachments=beach.png&pixels=400x300");
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000003");
        assertEquals(0, call("api/subscribe/add.htm", "uid", ALICE).getInt("code"));
        as("13800000002", "api/timeline/comment.htm", "id=1015&content=Nice"); // Bob's reply to her post: a dot on 关注 and its 动态
        MiroRoTV main = startMainAsReturningUser();
        assertTrue("no dot on 关注 for an unread reply", waitFor(() -> ((ViewGroup) ((tv.miroro.zues.widget.psts.PagerSlidingTabStrip) main.findViewById(R.id.tabs)).getTabView(1)).getChildCount() > 1));
        ((android.support.v4.view.ViewPager) main.findViewById(R.id.vp_main)).setCurrentItem(1); // the follow tab
        View row = waitForText(main, "Beach day"), pager = row, tip = (View) main.findViewById(R.id.iv_notify_subscribe_list).getParent();
        while (pager.getId() != R.id.view_pager) {
            pager = (View) pager.getParent();
        }
        drawFrame(pager);
        assertTrue("no dot on 动态", ((ViewGroup) ((tv.miroro.zues.widget.psts.PagerSlidingTabStrip) ((View) pager.getParent()).findViewById(R.id.tabs)).getTabView(1)).getChildCount() > 1);
        assertTrue("no first-run tip over the follow tab", waitFor(tip::isShown));
        touch(tip);
        touch(findText(((View) pager.getParent()).findViewById(R.id.tabs), main.getString(R.string.follow_dynamics))); // its dynamics
        drawFrame(pager);
        while (row.findViewById(R.id.photo_gallery) == null) {
            row = (View) row.getParent();
        }
        View picture = ((ViewGroup) row.findViewById(R.id.photo_gallery)).getChildAt(0);
        touch(picture);
        View viewer = main.findViewById(R.id.expanded_image);
        assertTrue("no viewer of her post", viewer.isShown() && findText(viewer, "Alice") != null);
        assertBottomRowOnScreen(viewer);
        ImageView save = viewer.findViewById(R.id.iv_extra);
        assertTrue("the save control draws nothing", save.isShown() && save.getDrawable() != null);
        touch(save);
        android.support.v4.app.DialogFragment menu = (android.support.v4.app.DialogFragment) main.getSupportFragmentManager().findFragmentByTag("picOperateDialog");
        TextView item = menu.getDialog().findViewById(R.id.tv_operate_01);
        assertTrue("no 保存图片 in the menu", item.isShown() && "保存图片".contentEquals(item.getText()));
        menu.dismiss();
        ImageView more = viewer.findViewById(R.id.iv_more_operation);
        assertTrue("the more control draws nothing", more.isShown() && more.getDrawable() != null);
        touch(more);
        menu = (android.support.v4.app.DialogFragment) main.getSupportFragmentManager().findFragmentByTag("PhotoMoreOperationDialog");
        item = menu.getDialog().findViewById(R.id.tv_operate_01);
        assertTrue("no 举报 in the more menu", item.isShown() && item.getText().toString().endsWith(main.getString(R.string.profile_report)));
        menu.dismiss();
        main.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        assertTrue("back left the viewer open", waitFor(() -> !viewer.isShown()));
        assertFalse(main.isFinishing());
        touch(picture);
        touch(viewer.findViewById(R.id.tv_comment), "评论");
        DynamicsDetailActivity detail = next(main, DynamicsDetailActivity.class);
        drawFrame(waitForText(detail, "Beach day")); // the post's page, laid under a translucent status bar
        View postPicture = find(detail.getWindow().getDecorView(), com.jalvebex.miroro.widget.timeline.PhotoGallery.class).getChildAt(0);
        touch(postPicture); // puts away the keyboard that 评论 opened the page with
        touch(postPicture);
        View large = detail.findViewById(R.id.expanded_image);
        assertBottomRowOnScreen(large);
        touch(large.findViewById(R.id.tv_comment), "评论");
        assertFalse("评论 took no touch", large.isShown()); // it closes the viewer over the post's comments
        staysAtItsEnd(row, "Hello from Alice"); // the follow feed, scrolled to its oldest post and once more
    }

    /** Flings the list that holds the view down until the row showing last is seen, then once more: that row stays, the first page does not come back. */
    private static void staysAtItsEnd(View view, String last) throws InterruptedException {
        while (!(view instanceof android.support.v7.widget.RecyclerView)) {
            view = (View) view.getParent();
        }
        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) view;
        for (int i = 0; i < 20 && findText(list, last) == null; i++) {
            list.smoothScrollBy(0, 1600);
            waitFor(() -> list.getScrollState() == 0 && list.canScrollVertically(1));
        }
        assertNotNull("the list's end not shown", findText(list, last));
        list.smoothScrollBy(0, 1600);
        assertFalse("the list went back to its first page", waitFor(() -> findText(list, last) == null));
    }

    /** After the zoom, the viewer's 评论, 赞 and 分享 end within the screen. */
    private static void assertBottomRowOnScreen(View viewer) {
        assertTrue("no viewer", viewer.isShown());
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS); // the zoom
        for (int id : new int[]{R.id.tv_comment, R.id.tv_like, R.id.tv_share}) {
            int[] at = new int[2];
            viewer.findViewById(id).getLocationInWindow(at);
            assertTrue("the bottom row is cut by the screen's edge", at[1] + viewer.findViewById(id).getHeight() <= viewer.getRootView().getHeight());
        }
    }

    /** The post's author finds the like among the system messages' likes (Navigator.openSystemMessage, tab 0), with the post's text, which opens the post (with no 关注 in its title bar, its menu reading the pin and closed comments kept at the server). */
    @Test
    public void likeShowsInTheAuthorsMessages() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        login(activity, "13800000002");
        assertEquals(0, call("api/timeline/like.htm", "id", ALICE_POST).getInt("code"));
        login(activity, "13800000001");
        assertEquals(0, call("api/dynamics/sticky.htm", "id", ALICE_POST, "order", "1").getInt("code")); // as her post's menu does
        assertEquals(0, call("api/dynamics/commentPermission.htm", "id", ALICE_POST, "type", "1").getInt("code"));
        Navigator.openSystemMessage(activity, null, 0);
        SystemMessageActivity messages = next(activity, SystemMessageActivity.class); // closed after the test: its pages leave the app's bus
        android.view.View row = (android.view.View) waitForText(messages, "Bob").getParent();
        assertFalse("the hidden picture shows", row.findViewById(R.id.iv_timeline_info).isShown()); // the post has no picture
        assertEquals("刚刚", ((android.widget.TextView) row.findViewById(R.id.tv_time)).getText().toString());
        assertTrue(((android.widget.TextView) row.findViewById(R.id.tv_timeline_info)).getText().toString().startsWith("Hello from Alice"));
        row.performClick();
        DynamicsDetailActivity detail = next(messages, DynamicsDetailActivity.class);
        waitForText(detail, "Hello from Alice"); // the liked post
        assertFalse("the title bar offers to follow oneself", detail.findViewById(R.id.subscribe_btn_creator).isShown());
        detail.findViewById(R.id.iv_more_operation).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        android.app.Dialog menu = ((android.support.v4.app.DialogFragment) detail.getSupportFragmentManager().getFragments().get(0)
                .getChildFragmentManager().findFragmentByTag("MoreOperationDialog")).getDialog();
        assertEquals("the menu forgot the pin", detail.getString(R.string.dynamics_sticky_cancel), ((TextView) menu.findViewById(R.id.tv_operate_01)).getText().toString());
        assertEquals(detail.getString(R.string.dynamics_comment_open), ((TextView) menu.findViewById(R.id.tv_operate_03)).getText().toString());
    }

    /** A post's detail names its likers, whose total opens the likers page. */
    @Test
    public void likersListShowsTheLiker() throws Exception {
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000003");
        assertEquals(0, call("api/timeline/like.htm", "id", ALICE_POST).getInt("code"));
        MiroRoTV main = startMain();
        tap(main, main.getString(R.string.home_dynamics));
        tap(main, "Hello from Alice");
        DynamicsDetailActivity detail = next(main, DynamicsDetailActivity.class);
        TextView likers = waitForText(detail, "Carol");
        assertEquals(R.id.tv_like_list, likers.getId());
        ClickableSpan[] spans = ((Spanned) likers.getText()).getSpans(0, likers.length(), ClickableSpan.class);
        spans[spans.length - 1].onClick(likers); // the total at its end
        View row = waitForText(next(detail, DynamicsLikeListActivity.class), "Carol");
        while (row.findViewById(R.id.iv_avatar) == null) {
            row = (View) row.getParent();
        }
        View avatar = row.findViewById(R.id.iv_avatar), name = row.findViewById(R.id.tv_top); // a row: the avatar small beside the name, the like's time
        assertTrue("the avatar spans the row", avatar.getWidth() < row.getWidth() / 3 && left(avatar) + avatar.getWidth() <= left(name));
        assertTrue("no time", ((TextView) row.findViewById(R.id.tv_time)).length() > 0);
    }

    /** The feed header's last zone opens the zones list, whose zone opens its page of posts; on a phone's screen its bar tops the posts, which fill the page below it; its hot bar's 更多 opens 热门动态 with the zone's post, the row's avatar small beside the name; 发动态 opens posting in the zone and back closes it. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void zonesListOpensAZonesPosts() throws Exception {
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000003");
        MiroRoTV main = startMain();
        tap(main, main.getString(R.string.home_dynamics));
        tap(main, "All zones");
        DynamicsCategoryListActivity zones = next(main, DynamicsCategoryListActivity.class);
        tap(zones, "PUBG Mobile");
        DynamicsCategoryDetailActivity zone = next(zones, DynamicsCategoryDetailActivity.class);
        waitForText(zone, "Hello from Bob");
        assertEquals(null, findText(zone.getWindow().getDecorView(), "Hello from Alice")); // another zone's
        ImageView back = zone.findViewById(R.id.back_icon);
        TextView join = zone.findViewById(R.id.tv_join);
        View list = zone.findViewById(R.id.recycler_view), page = zone.findViewById(android.R.id.content);
        assertTrue("back draws no image", back.getDrawable() != null && top(back) + back.getHeight() <= top(list));
        assertEquals("the posts end short of the page's bottom", top(page) + page.getHeight(), top(list) + list.getHeight());
        assertEquals(zone.getString(R.string.post_dynamics), join.getText().toString());
        drawFrame(list);
        touch(zone.findViewById(R.id.tv_more_timeline), zone.getString(R.string.csrec_lbl_more));
        DynamicsCategoryHotListActivity hot = next(zone, DynamicsCategoryHotListActivity.class);
        assertEquals(hot.getString(R.string.discover_hot_dynamic), ((TextView) hot.findViewById(R.id.tittle_name)).getText().toString());
        View row = waitForText(hot, "Hello from Bob");
        while (row.findViewById(R.id.iv_avatar) == null) {
            row = (View) row.getParent();
        }
        drawFrame(row);
        assertTrue("the avatar spans the row", row.findViewById(R.id.iv_avatar).getWidth() < row.getWidth() / 3);
        View bobs = waitForText(zone, "Hello from Bob");
        while (bobs.findViewById(R.id.tv_like) == null) {
            bobs = (View) bobs.getParent();
        }
        TextView likes = bobs.findViewById(R.id.tv_like);
        assertTrue("the row's like count unreadable", contrast(likes.getCurrentTextColor(), background(likes)) >= 4.5);
        touch(join);
        android.content.Intent post = shadowOf(zone).getNextStartedActivity();
        assertEquals(GraphicDynamicActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("PUBG Mobile", post.getStringExtra("categoryName"));
        touch(back);
        assertTrue("back did not close the page", zone.isFinishing());
    }

    /** The colour the view's nearest coloured background (its own, a parent's or the window's) lays under it. */
    private static int background(View view) {
        while (!(view.getBackground() instanceof android.graphics.drawable.ColorDrawable)) {
            view = (View) view.getParent();
        }
        return ((android.graphics.drawable.ColorDrawable) view.getBackground()).getColor();
    }

    private static int top(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[1];
    }

    private static int left(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[0];
    }

    /** Her space's dynamics open her list, whose 视频 filter keeps her video posts alone. */
    @Test
    public void userDynamicsFilteredToVideos() throws Exception {
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000001");
        assertEquals(0, call("api/gamezone/upload/upload.htm", "name", "My clip", "uri", "clip.mp4").getInt("code"));
        MiroRoTV main = startMain();
        ((android.support.v4.view.ViewPager) main.findViewById(R.id.vp_main)).setCurrentItem(3); // the mine tab
        assertTrue(waitFor(() -> main.findViewById(R.id.user_zone) != null && main.findViewById(R.id.user_zone).isShown()));
        main.findViewById(R.id.user_zone).performClick();
        com.jalvebex.miroro.ui.Activity_MyRoom space = next(main, com.jalvebex.miroro.ui.Activity_MyRoom_.class);
        assertTrue(waitFor(() -> space.findViewById(R.id.tv_dynamics_more) != null && space.findViewById(R.id.tv_dynamics_more).isShown()));
        space.findViewById(R.id.tv_dynamics_more).performClick();
        UserDynamicsActivity dynamics = next(space, UserDynamicsActivity.class);
        waitForText(dynamics, "Hello from Alice");
        android.view.View page = dynamics.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        assertFalse("a second title bar under the page's", page.findViewById(R.id.tittle_name).isShown());
        assertEquals("the filter shows no word", dynamics.getString(R.string.str_all), ((TextView) dynamics.findViewById(R.id.tv_filter)).getText().toString());
        assertNotNull("back draws no image", ((ImageView) dynamics.findViewById(R.id.back_icon)).getDrawable());
        dynamics.findViewById(R.id.tv_filter).performClick();
        android.view.View filters = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        findText(filters, "视频").performClick();
        android.view.View list = dynamics.getWindow().getDecorView();
        assertTrue("not her video alone", waitFor(() -> findText(list, "My clip") != null && findText(list, "Hello from Alice") == null));
    }

    private static int likes() {
        try {
            return call("api/timeline/detail.htm", "id", ALICE_POST).getJSONObject("data").getJSONObject("timeline").optInt("upCount");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
