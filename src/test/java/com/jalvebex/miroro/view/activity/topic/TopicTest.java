package com.jalvebex.miroro.view.activity.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvebex.miroro.AppTestBase;
import com.jalvebex.miroro.MiroRoTV;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.host.ServerRule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

/** Topics from the feed header: a topic opens its page (its posts once each, its count, its hot posts in the hot bar, a follow from a post marking each post of that author); "All topics" opens the list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp") // the feed's header and posts on one screen
public class TopicTest extends AppTestBase {

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // the header's cover drawn
    public void feedTopicOpensTheTopicsDynamics() throws Exception {
        as("13800000003", "api/rec/space/timeline/happen/add.htm", "content=Carol%20again%20%23Daily%23");
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000001");
        MiroRoTV main = startMain();
        tap(main, main.getString(R.string.home_dynamics));
        tap(main, "Daily");
        TopicDetailActivity detail = next(main, TopicDetailActivity.class);
        waitForText(detail, detail.getString(R.string.topic_join_count, "4")); // the topic's four posts, counted by the server
        waitForText(detail, "Hello from Carol");
        assertEquals(1, Collections.frequency(ServerRule.shown(detail, R.id.tv_content), "Hello from Carol"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.hot_bar).getVisibility());
        TextView count = detail.findViewById(R.id.tv_count);
        View cover = detail.findViewById(R.id.iv_background);
        android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(cover.getWidth(), cover.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        cover.draw(new android.graphics.Canvas(drawn));
        int[] at = new int[2], from = new int[2];
        count.getLocationInWindow(at);
        cover.getLocationInWindow(from);
        int beside = drawn.getPixel(at[0] - from[0] + count.getWidth(), at[1] - from[1] + count.getHeight() / 2); // the cover just past the word
        assertTrue("the count unreadable on the cover", contrast(count.getCurrentTextColor(), beside) >= 4.5);
        View page = detail.getWindow().getDecorView();
        followButton(page, "Hello from Carol").performClick(); // Alice follows Carol from one of her two posts
        String followed = detail.getString(R.string.dynamics_subscribed);
        assertTrue("not each of her posts reads 已关注", waitFor(() -> Collections.frequency(ServerRule.texts(page, R.id.btn_subscribe), followed) == 2));
    }

    /** At a phone's screen: a pull down the topic page, drawn through its window, reloads the page and its spinner stops once the posts are back. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void topicPagePullToRefreshEnds() throws Exception {
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000001");
        MiroRoTV main = startMainAsReturningUser();
        TopicDetailActivity detail = openTopic(main, "Daily");
        waitForText(detail, "Hello from Carol");
        android.support.v4.widget.SwipeRefreshLayout swipe = detail.findViewById(R.id.swipe_refresh);
        int[] at = new int[2];
        swipe.getLocationInWindow(at);
        float x = at[0] + swipe.getWidth() / 2f, y = at[1] + 10;
        View root = swipe.getRootView();
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(android.view.MotionEvent.obtain(0, i * 20, android.view.MotionEvent.ACTION_MOVE, x, y + i * swipe.getHeight() / 15f, 0));
        }
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 220, android.view.MotionEvent.ACTION_UP, x, y + swipe.getHeight() * 10 / 15f, 0));
        assertTrue("the pull started no refresh", swipe.isRefreshing());
        android.graphics.Canvas frame = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        assertTrue("the spinner never stops", waitFor(() -> { // frames at the clock's time, as the window draws them: the spinner's pull ends, then the page reloads
            org.robolectric.util.ReflectionHelpers.setField(org.robolectric.util.ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime", android.os.SystemClock.uptimeMillis());
            root.draw(frame);
            return !swipe.isRefreshing();
        }));
        waitForText(detail, "Hello from Carol");
    }

    /** At a phone's screen: a topic of more than a page, walked to its end, lists each of its posts once. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void topicPageWalksToItsEnd() throws Exception {
        for (int i = 1; i <= 23; i++) {
            as("13800000003", "api/rec/space/timeline/happen/add.htm", "content=Post%20" + i + "%20%23Daily%23");
        }
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000001");
        TopicDetailActivity detail = openTopic(startMainAsReturningUser(), "Daily");
        waitForText(detail, "Post 23");
        scrollToEnd(detail.getWindow().getDecorView(), "Hello from Alice", "Post 23");
    }

    /** A reload of a topic's new posts that comes back empty (its posts gone) takes their rows off the list, so each row stays the entry it likes. */
    @Test
    public void emptyReloadTakesTheNewPostsOffTheList() throws Exception {
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000001");
        TopicDetailActivity detail = openTopic(startMainAsReturningUser(), "Daily");
        waitForText(detail, "Hello from Carol");
        com.jalvebex.miroro.presenter.topic.TopicDetailPresenter presenter = org.robolectric.util.ReflectionHelpers.getField(
                detail.getSupportFragmentManager().findFragmentById(R.id.fragment_container), "presenter");
        Object store = org.robolectric.util.ReflectionHelpers.getField(server, "store");
        synchronized (store) {
            ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getField(store, "posts")).clear();
        }
        int shown = presenter.timeLines.size();
        presenter.loadMore(true);
        assertTrue(waitFor(() -> presenter.timeLines.size() < shown));
        assertEquals(presenter.timeLines.size(), presenter.items.size());
    }

    /** The follow button of the post row that shows this text. */
    private static TextView followButton(View root, String post) {
        TextView content = root.findViewById(R.id.tv_content);
        if (content != null && content.getParent() == root && post.contentEquals(content.getText())) {
            return root.findViewById(R.id.btn_subscribe);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = followButton(((ViewGroup) root).getChildAt(i), post);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The feed header's "All topics" opens the topic list (TopicTabFragment on TopicTabPresenter), whose topic opens its page. */
    @Test
    public void allTopicsListOpensATopic() throws Exception {
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000001");
        MiroRoTV main = startMain();
        tap(main, main.getString(R.string.home_dynamics));
        TextView all = waitForText(main, "All topics");
        int allColour = ((Spanned) all.getText()).getSpans(0, all.length(), android.text.style.ForegroundColorSpan.class)[0].getForegroundColor();
        View bar = all;
        while (!(bar.getBackground() instanceof android.graphics.drawable.ColorDrawable) && bar.getParent() instanceof View) {
            bar = (View) bar.getParent();
        }
        int under = bar.getBackground() instanceof android.graphics.drawable.ColorDrawable ? ((android.graphics.drawable.ColorDrawable) bar.getBackground()).getColor() : 0xFF000000; // no background: the screen's black
        assertTrue("All topics unreadable", contrast(allColour, under) >= 4.5);
        tap(main, "All topics");
        TopicListActivity list = next(main, TopicListActivity.class);
        tap(list, "Daily");
        View back = list.findViewById(R.id.back_icon), title = list.findViewById(R.id.tittle_name), post = list.findViewById(R.id.tv_join);
        assertTrue("back draws no image", back instanceof android.widget.ImageView && ((android.widget.ImageView) back).getDrawable() != null);
        assertTrue("the title bar is not one row", back.getParent() == post.getParent() && back.getRight() <= title.getLeft() && title.getRight() <= post.getLeft());
        TopicDetailActivity detail = next(list, TopicDetailActivity.class);
        waitForText(detail, detail.getString(R.string.topic_join_count, "3"));
    }

    /** At a phone's screen the topic list's 发动态 opens the post dialog, whose rows read their choices; a touch on 图片动态 opens the picture post page. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void postDialogChoicesReadAndOpenThePostPage() throws Exception {
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000001");
        MiroRoTV main = startMain();
        tap(main, main.getString(R.string.home_dynamics));
        tap(main, "All topics");
        TopicListActivity list = next(main, TopicListActivity.class);
        tap(list, list.getString(R.string.post_dynamics));
        assertTrue(waitFor(() -> list.getSupportFragmentManager().findFragmentByTag("postDynamics") != null));
        android.app.Dialog dialog = ((android.support.v4.app.DialogFragment) list.getSupportFragmentManager().findFragmentByTag("postDynamics")).getDialog();
        assertEquals("视频动态 关闭", ((TextView) dialog.findViewById(R.id.btn_video)).getText() + " " + ((TextView) dialog.findViewById(R.id.csrec_close_btn)).getText());
        touch(dialog.findViewById(R.id.btn_normal), "图片动态");
        assertEquals(tv.miroro.record.ui.dynamic.GraphicDynamicActivity.class.getName(), org.robolectric.Shadows.shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }
}
