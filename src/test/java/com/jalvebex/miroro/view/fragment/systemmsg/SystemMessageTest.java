package com.jalvebex.miroro.view.fragment.systemmsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.jalvebex.miroro.AppTestBase;
import com.jalvebex.miroro.MiroRoTV;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.view.activity.SystemMessageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The message center from the mine tab's message icon. */
@RunWith(RobolectricTestRunner.class)
public class SystemMessageTest extends AppTestBase {

    private MiroRoTV main;

    private SystemMessageActivity openMessages(Activity host, String account) throws Exception {
        login(host, account);
        main = startMain();
        ((ViewPager) main.findViewById(R.id.vp_main)).setCurrentItem(3);
        main.findViewById(R.id.iv_message).performClick();
        return openedFrom(main, SystemMessageActivity.class);
    }

    /** A reply to one's post shows under replies; the inline reply reaches its writer; back on the mine tab, the read reply's badge is gone. */
    @Test
    public void inlineReplyReachesTheCommenter() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        login(host, "13800000002");
        call("api/timeline/comment.htm", "id", "1007", "content", "Nice play"); // Bob on Alice's post
        SystemMessageActivity messages = openMessages(host, "13800000001");
        ((View) waitForText(messages, messages.getString(R.string.rep_message_title)).getParent()).performClick(); // the replies tab
        View row = (View) waitForText(messages, "Nice play").getParent().getParent();
        row.findViewById(R.id.iv_reply).performClick();
        android.widget.TextView time = row.findViewById(R.id.tv_time), reply = row.findViewById(R.id.iv_reply), send = messages.findViewById(R.id.tv_btn_send);
        assertTrue("the time, 回复 or 发送 can't be read", contrast(time.getCurrentTextColor(), android.graphics.Color.WHITE) >= 4.5
                && contrast(reply.getCurrentTextColor(), ((android.graphics.drawable.ColorDrawable) reply.getBackground()).getColor()) >= 4.5
                && contrast(send.getCurrentTextColor(), ((android.graphics.drawable.ColorDrawable) send.getBackground()).getColor()) >= 4.5);
        assertTrue("the emoji button shows nothing", ((android.widget.ImageView) messages.findViewById(R.id.iv_btn_emoji)).getDrawable() != null);
        ((EditText) messages.findViewById(R.id.et_input)).setText("Thanks");
        messages.findViewById(R.id.tv_btn_send).performClick();
        assertTrue("no reply sent", waitFor(() -> !messages.findViewById(R.id.ll_bottom_bar).isShown()));
        messages.finish(); // back on the mine tab, the read reply's badge goes
        android.app.Instrumentation system = org.robolectric.shadows.ShadowInstrumentation.getInstrumentation();
        system.callActivityOnPause(main);
        system.callActivityOnResume(main);
        View badge = ((android.view.ViewGroup) main.findViewById(R.id.iv_message_badge).getParent()).getChildAt(1);
        assertTrue("the badge of a read reply stays", waitFor(() -> !badge.isShown()));
        login(host, "13800000002");
        assertTrue(call("api/message/replies.htm").toString().contains("Thanks"));
    }

    /** A reply the server refuses (the post is gone) shows the server's word and keeps the bar for a retry. */
    @Test
    public void refusedReplyKeepsTheBar() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        login(host, "13800000002");
        call("api/timeline/comment.htm", "id", "1007", "content", "Nice play");
        SystemMessageActivity messages = openMessages(host, "13800000001");
        ((View) waitForText(messages, messages.getString(R.string.rep_message_title)).getParent()).performClick();
        ((View) waitForText(messages, "Nice play").getParent().getParent()).findViewById(R.id.iv_reply).performClick();
        call("api/timeline/delete.htm", "id", "1007");
        ShadowToast.reset();
        ((EditText) messages.findViewById(R.id.et_input)).setText("Thanks");
        messages.findViewById(R.id.tv_btn_send).performClick();
        assertTrue(waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals("动态不存在", ShadowToast.getTextOfLatestToast());
        assertTrue(messages.findViewById(R.id.ll_bottom_bar).isShown());
    }

    /** A report is acknowledged by a notice, shown under system messages. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void noticesListTheServersNotices() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        login(host, "13800000001");
        call("api/report/add.htm", "uid", "1008", "reason", "spam");
        SystemMessageActivity messages = openMessages(host, "13800000001");
        ((View) waitForText(messages, messages.getString(R.string.sys_message_title)).getParent()).performClick();
        View content = waitForText(messages, "spam"), row = content;
        while (row.findViewById(R.id.iv_thumb) == null) {
            row = (View) row.getParent();
        }
        assertEquals("刚刚", ((android.widget.TextView) row.findViewById(R.id.tv_time)).getText().toString()); // its time
        int[] title = new int[2], text = new int[2];
        row.findViewById(R.id.tv_top).getLocationOnScreen(title);
        content.getLocationOnScreen(text);
        assertTrue("the icon spans the row", row.findViewById(R.id.iv_thumb).getWidth() < row.getWidth() / 3);
        assertTrue("the title is under the content", title[1] < text[1]);
    }

    /** With a reply and a like unread (the mine tab's count), a topic's hot posts head with both, and that header opens the message center, whose likes-and-replies entry, one row counting both, opens the likes; read, and back on the main screen, they head the hot posts no more. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h1400dp") // the feed's topics on one screen
    public void unreadHeaderOpensTheMessageCenter() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        login(host, "13800000002");
        call("api/timeline/comment.htm", "id", "1007", "content", "Nice play");
        call("api/timeline/like.htm", "id", "1007");
        login(host, "13800000001");
        MiroRoTV main = startMain();
        ((ViewPager) main.findViewById(R.id.vp_main)).setCurrentItem(3);
        View badge = ((android.view.ViewGroup) main.findViewById(R.id.iv_message_badge).getParent()).getChildAt(1);
        assertTrue("no unread count", waitFor(badge::isShown));
        ((ViewPager) main.findViewById(R.id.vp_main)).setCurrentItem(0);
        tap(main, main.getString(R.string.home_dynamics));
        tap(main, "Daily");
        com.jalvebex.miroro.view.activity.topic.TopicDetailActivity topic = next(main, com.jalvebex.miroro.view.activity.topic.TopicDetailActivity.class);
        tap(topic, topic.getString(R.string.csrec_lbl_more));
        Activity hot = next(topic, com.jalvebex.miroro.view.activity.topic.TopicHotDynamicsActivity.class);
        tap(hot, hot.getString(R.string.reply_msg_tips, "1", "1"));
        View back = hot.findViewById(R.id.back_icon), join = hot.findViewById(R.id.tv_join), list = hot.findViewById(R.id.fragment_container);
        assertEquals(hot.getString(R.string.topic_join), ((android.widget.TextView) join).getText().toString()); // the join button's word
        assertTrue("back draws no image", back instanceof android.widget.ImageView && ((android.widget.ImageView) back).getDrawable() != null && back.getParent() == join.getParent());
        assertEquals("the list ends above the page's bottom", ((View) list.getParent()).getHeight(), list.getBottom());
        Activity center = next(hot, com.jalvebex.miroro.view.activity.SingleFragmentWithTitleActivity.class);
        android.widget.TextView likes = waitForText(center, "赞和回复");
        View row = (View) likes.getParent();
        android.widget.TextView count = row.findViewById(R.id.tv_count_single);
        assertEquals("2", count.getText().toString()); // the like and the reply
        assertTrue("the count can't be read", contrast(count.getCurrentTextColor(), ((android.graphics.drawable.ColorDrawable) count.getBackground()).getColor()) >= 4.5);
        assertTrue("not one row", likes.getLeft() >= row.findViewById(R.id.iv).getRight() && row.getHeight() < likes.getHeight() * 4);
        tap(center, "赞和回复");
        SystemMessageActivity messages = next(center, SystemMessageActivity.class);
        assertEquals(0, messages.getIntent().getIntExtra("CurrentItem", -1)); // the likes tab
        ((View) waitForText(messages, messages.getString(R.string.rep_message_title)).getParent()).performClick(); // the reply read too
        waitForText(messages, "Nice play");
        for (Activity read : new Activity[]{messages, center, hot, topic}) {
            read.finish();
        }
        android.app.Instrumentation system = org.robolectric.shadows.ShadowInstrumentation.getInstrumentation();
        system.callActivityOnPause(main);
        system.callActivityOnResume(main); // back on the main screen, its poll finds nothing unread
        assertTrue(waitFor(() -> !badge.isShown()));
        tap(main, "Daily");
        Activity topicAgain = next(main, com.jalvebex.miroro.view.activity.topic.TopicDetailActivity.class);
        tap(topicAgain, topic.getString(R.string.csrec_lbl_more));
        Activity again = next(topicAgain, com.jalvebex.miroro.view.activity.topic.TopicHotDynamicsActivity.class);
        waitForText(again, "Hello from Carol");
        org.junit.Assert.assertNull("the read counts still head the hot posts", findText(again.getWindow().getDecorView(), hot.getString(R.string.reply_msg_tips, "1", "1")));
    }

    /** At a phone's screen a topic's hot posts' 参与话题 opens the post page with the topic once as "#name#", and the post, sent, is listed on the topic's page. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void hotListJoinPostsIntoTheTopic() throws Exception {
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000001");
        MiroRoTV main = startMainAsReturningUser();
        com.jalvebex.miroro.view.activity.topic.TopicDetailActivity topic = openTopic(main, "Daily");
        touch(waitForText(topic, topic.getString(R.string.csrec_lbl_more)));
        android.support.v4.app.FragmentActivity hot = next(topic, com.jalvebex.miroro.view.activity.topic.TopicHotDynamicsActivity.class);
        touch(hot.findViewById(R.id.tv_join), hot.getString(R.string.topic_join)); // 参与话题 posts into this topic
        assertTrue(waitFor(() -> hot.getSupportFragmentManager().findFragmentByTag("postDynamics") != null));
        touch(((android.support.v4.app.DialogFragment) hot.getSupportFragmentManager().findFragmentByTag("postDynamics")).getDialog().findViewById(R.id.btn_normal), "图片动态");
        tv.miroro.record.ui.dynamic.GraphicDynamicActivity post = next(hot, tv.miroro.record.ui.dynamic.GraphicDynamicActivity.class);
        EditText content = (EditText) post.findViewById(tv.miroro.record.R.id.csrec_graphic_edt_content);
        assertEquals("#Daily#", content.getText().toString());
        content.append(" Hot take");
        touch(post.findViewById(tv.miroro.record.R.id.csrec_graphic_btn_publish));
        assertTrue("the page did not close", waitFor(post::isFinishing));
        touch(waitForText(main, "Daily")); // the topic's page again
        waitForText(next(main, com.jalvebex.miroro.view.activity.topic.TopicDetailActivity.class), "#Daily# Hot take");
    }
    /** Replies, new fans and notices past two pages: dragged to the end and once more, each tab lists all 45, once, with no loader left. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void listsPageToTheirEnd() throws Exception {
        for (int i = 1; i <= 89; i++) {
            as("13800000002", "api/subscribe/toggle.htm", "uid=1004"); // Bob follows Alice 45 times
            as(i % 2 == 0 ? "13800000001" : "13800000002", i % 2 == 0 ? "api/report/add.htm" : "api/timeline/comment.htm", "id=1007&uid=1008&reason=spam&content=reply+" + i);
        }
        as("13800000001", "api/report/add.htm", "uid=1008&reason=spam");
        SystemMessageActivity messages = openMessages(Robolectric.buildActivity(Activity.class).setup().get(), "13800000001");
        View screen = messages.getWindow().getDecorView();
        for (int title : new int[]{R.string.rep_message_title, R.string.follow_message_title, R.string.sys_message_title}) {
            touch(waitForText(messages, messages.getString(title)));
            drawFrame(screen);
            android.view.ViewGroup pages = messages.findViewById(R.id.viewpager);
            View page = pages.getChildAt(0);
            for (int i = 0; i < pages.getChildCount(); i++) {
                page = pages.getChildAt(i).getLeft() == pages.getScrollX() ? pages.getChildAt(i) : page;
            }
            android.support.v7.widget.RecyclerView list = page.findViewById(R.id.swiprefreshrecyclerview);
            for (int k = 0; k < 4; k++) {
                int[] at = new int[2];
                list.getLocationInWindow(at);
                long t = android.os.SystemClock.uptimeMillis();
                for (int i = 0; i <= 11; i++) { // a finger drags the list up
                    screen.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 16 * i, i == 0 ? 0 : i == 11 ? 1 : 2, at[0] + 540, at[1] + list.getHeight() * (0.9f - 0.07f * Math.min(i, 10)), 0));
                    org.robolectric.shadows.ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS);
                }
                org.robolectric.shadows.ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
                waitFor(() -> list.getAdapter().getItemCount() > 45);
            }
            assertEquals(messages.getString(title), 45, list.getAdapter().getItemCount());
        }
    }
}
