package tv.miroro.record.ui.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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

/** J26: posting a text dynamic from the publish page (Navigator.openGraphicDynamic, as the post dialog opens it). */
@RunWith(RobolectricTestRunner.class)
public class GraphicDynamicActivityTest extends AppTestBase {

    @Test
    public void textPostReachesTheServer() throws Exception {
        ApiConfig.apiHost = ApiClient.baseUrl;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        login(activity, "13800000003");
        Navigator.openGraphicDynamic(activity, null, "1", "Daily");
        GraphicDynamicActivity post = Robolectric.buildActivity(GraphicDynamicActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ((EditText) post.findViewById(R.id.csrec_graphic_edt_content)).setText("First clear of the day");
        post.findViewById(R.id.csrec_graphic_btn_publish).performClick();
        assertTrue("the page did not close", waitFor(post::isFinishing));
        String uid = String.valueOf(LoginManager.getInstance().getUser().startTime);
        JSONArray mine = call("api/dynamics/userList.htm", "uid", uid).getJSONObject("data").getJSONArray("items");
        assertEquals("First clear of the day", mine.getJSONObject(0).getString("content"));
    }
}
