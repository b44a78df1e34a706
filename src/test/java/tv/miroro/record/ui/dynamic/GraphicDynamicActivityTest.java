package tv.miroro.record.ui.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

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
import tv.miroro.zues.widget.emoji.Emoji;
import tv.miroro.zues.widget.emoji.EmojiManager;

/** J26: a topic's join button (feed header, topic page) opens the publish page with the topic; an emoji picked from its panel goes into the text; the post reaches the server in that topic. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp") // the feed's header and posts on one screen
public class GraphicDynamicActivityTest extends AppTestBase {

    @Test
    public void postFromATopicJoinsIt() throws Exception {
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000003");
        MiroRoTV main = startMain(); // the start loads the emojis
        assertTrue("no emojis", waitFor(() -> !EmojiManager.getInstance().getGroupIds("0").isEmpty()));
        tap(main, main.getString(com.jalvebex.miroro.R.string.home_dynamics));
        tap(main, "Daily");
        TopicDetailActivity topic = next(main, TopicDetailActivity.class);
        waitForText(topic, "Hello from Carol");
        topic.findViewById(com.jalvebex.miroro.R.id.tv_join).performClick();
        GraphicDynamicActivity post = next(topic, GraphicDynamicActivity.class);
        EditText content = (EditText) post.findViewById(R.id.csrec_graphic_edt_content);
        assertEquals("#Daily#", content.getText().toString());
        content.append(" First clear of the day");
        post.findViewById(R.id.fragment_dynamic_emoji).performClick();
        View root = post.getWindow().getDecorView();
        GridView[] grid = {null};
        assertTrue("no emoji grid", waitFor(() -> {
            root.measure(1080 | View.MeasureSpec.EXACTLY, 1920 | View.MeasureSpec.EXACTLY);
            root.layout(0, 0, 1080, 1920);
            grid[0] = grid(root);
            return grid[0] != null && grid[0].getChildCount() > 0;
        }));
        Emoji emoji = (Emoji) grid[0].getItemAtPosition(0);
        grid[0].performItemClick(grid[0].getChildAt(0), 0, 0);
        assertTrue(content.getText().toString().contains(emoji.value));
        post.findViewById(R.id.csrec_graphic_btn_publish).performClick();
        assertTrue("the page did not close", waitFor(post::isFinishing));
        String uid = String.valueOf(LoginManager.getInstance().getUser().startTime);
        JSONObject mine = call("api/dynamics/userList.htm", "uid", uid).getJSONObject("data").getJSONArray("items").getJSONObject(0);
        assertEquals(content.getText().toString(), mine.getString("content"));
        assertEquals("1001", mine.getString("topicId")); // Daily's
    }

    private static GridView grid(View v) {
        if (v instanceof GridView && v.isShown()) {
            return (GridView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            GridView found = grid(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
