package tv.miroro.record.ui.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.jalvebex.miroro.AppTestBase;
import com.jalvebex.miroro.MiroRoTV;
import com.jalvebex.miroro.login.LoginManager;
import com.jalvebex.miroro.view.activity.topic.TopicDetailActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tv.miroro.record.R;

/** J26: a topic's join button (feed header, topic page) opens the publish page with the topic; the post reaches the server in that topic. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp") // the feed's header and posts on one screen
public class GraphicDynamicActivityTest extends AppTestBase {

    @Test
    public void postFromATopicJoinsIt() throws Exception {
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000003");
        MiroRoTV main = startMain();
        tap(main, main.getString(com.jalvebex.miroro.R.string.home_dynamics));
        tap(main, "Daily");
        TopicDetailActivity topic = next(main, TopicDetailActivity.class);
        waitForText(topic, "Hello from Carol");
        topic.findViewById(com.jalvebex.miroro.R.id.tv_join).performClick();
        GraphicDynamicActivity post = next(topic, GraphicDynamicActivity.class);
        EditText content = (EditText) post.findViewById(R.id.csrec_graphic_edt_content);
        assertEquals("#Daily#", content.getText().toString());
        content.append(" First clear of the day");
        post.findViewById(R.id.csrec_graphic_btn_publish).performClick();
        assertTrue("the page did not close", waitFor(post::isFinishing));
        String uid = String.valueOf(LoginManager.getInstance().getUser().startTime);
        JSONObject mine = call("api/dynamics/userList.htm", "uid", uid).getJSONObject("data").getJSONArray("items").getJSONObject(0);
        assertEquals("#Daily# First clear of the day", mine.getString("content"));
        assertEquals("1001", mine.getString("topicId")); // Daily's
    }
}
