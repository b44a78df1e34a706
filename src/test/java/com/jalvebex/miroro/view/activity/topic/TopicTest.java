package com.jalvebex.miroro.view.activity.topic;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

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

/** J25: topics from the feed header: a topic opens its page (its posts once each, its count, its hot posts in the hot bar); "All topics" opens the list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp") // the feed's header and posts on one screen
public class TopicTest extends AppTestBase {

    @Test
    public void feedTopicOpensTheTopicsDynamics() throws Exception {
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000001");
        MiroRoTV main = startMain();
        tap(main, main.getString(R.string.home_dynamics));
        tap(main, "Daily");
        TopicDetailActivity detail = next(main, TopicDetailActivity.class);
        waitForText(detail, detail.getString(R.string.topic_join_count, "3")); // the topic's three posts, counted by the server
        waitForText(detail, "Hello from Carol");
        assertEquals(1, Collections.frequency(ServerRule.shown(detail, R.id.tv_content), "Hello from Carol"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.hot_bar).getVisibility());
    }

    /** J25: the feed header's "All topics" opens the topic list (TopicTabFragment on TopicTabPresenter), whose topic opens its page. */
    @Test
    public void allTopicsListOpensATopic() throws Exception {
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000001");
        MiroRoTV main = startMain();
        tap(main, main.getString(R.string.home_dynamics));
        tap(main, "All topics");
        TopicListActivity list = next(main, TopicListActivity.class);
        tap(list, "Daily");
        TopicDetailActivity detail = next(list, TopicDetailActivity.class);
        waitForText(detail, detail.getString(R.string.topic_join_count, "3"));
    }
}
