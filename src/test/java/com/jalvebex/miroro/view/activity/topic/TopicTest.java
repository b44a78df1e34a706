package com.jalvebex.miroro.view.activity.topic;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.jalvebex.miroro.AppTestBase;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.prefs.Navigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J25: the topics list (Navigator.openTopicList) and a topic's detail page, opened from the list. */
@RunWith(RobolectricTestRunner.class)
public class TopicTest extends AppTestBase {

    @Test
    public void topicListOpensTheTopicsDynamics() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        login(activity, "13800000001");
        Navigator.openTopicList(activity, null);
        TopicListActivity list = Robolectric.buildActivity(TopicListActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        View item = waitForText(list, "Daily");
        while (!item.hasOnClickListeners()) {
            item = (View) item.getParent();
        }
        assertTrue(item.performClick());
        TopicDetailActivity detail = Robolectric.buildActivity(TopicDetailActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        waitForText(detail, detail.getString(R.string.topic_join_count, "3")); // the topic's three posts, counted by the server
        waitForText(detail, "Hello from Carol");
    }
}
