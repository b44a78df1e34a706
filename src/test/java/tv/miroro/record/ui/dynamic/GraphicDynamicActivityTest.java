package tv.miroro.record.ui.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.EditText;

import com.jalvebex.miroro.AppTestBase;
import com.jalvebex.miroro.login.LoginManager;
import com.jalvebex.miroro.parser.ApiClient;
import com.jalvebex.miroro.prefs.Navigator;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tv.miroro.record.R;
import tv.miroro.record.net.ApiConfig;
import tv.miroro.zues.widget.emoji.Emoji;
import tv.miroro.zues.widget.emoji.EmojiManager;

/** J26: posting a text dynamic with an emoji picked from the panel on the publish page (Navigator.openGraphicDynamic, as the post dialog opens it). */
@RunWith(RobolectricTestRunner.class)
public class GraphicDynamicActivityTest extends AppTestBase {

    @Test
    public void textPostReachesTheServer() throws Exception {
        ApiConfig.apiHost = ApiClient.baseUrl;
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000003");
        Activity activity = startMain(); // the start loads the emojis
        assertTrue("no emojis", waitFor(() -> !EmojiManager.getInstance().getGroupIds("0").isEmpty()));
        Navigator.openGraphicDynamic(activity, null, "1", "Daily");
        GraphicDynamicActivity post = Robolectric.buildActivity(GraphicDynamicActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        EditText content = post.findViewById(R.id.csrec_graphic_edt_content);
        content.setText("First clear of the day");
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
        JSONArray mine = call("api/dynamics/userList.htm", "uid", uid).getJSONObject("data").getJSONArray("items");
        assertEquals(content.getText().toString(), mine.getJSONObject(0).getString("content"));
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
