package tv.miroro.record.ui.publicroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.jalvebex.miroro.host.ServerRule;
import com.jalvebex.miroro.parser.ApiCallback;
import com.jalvebex.miroro.parser.ApiClient;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import tv.miroro.record.R;
import tv.miroro.record.RtcService;

/** J45: joining a voice mic room through the RTC service (its engine a stand-in) seats the user beside the owner, as the server has them. */
@RunWith(RobolectricTestRunner.class)
public class PublicRoomActivityTest {

    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void joiningSeatsTheUser() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ServerRule.login(host, "13800000002"); // Bob opens a room
        String[] room = new String[1];
        ApiClient.getInstance().post("api/mic/room/manage/create.htm", new ApiCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String body, JSONObject json) {
                room[0] = body;
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                room[0] = errMsg;
            }
        });
        assertTrue(ServerRule.idleUntil(() -> room[0] != null));
        long roomId = new JSONObject(room[0]).getJSONObject("data").getJSONObject("micRoom").getLong("roomId");
        ServerRule.login(host, "13800000001"); // Alice joins it

        RtcService rtc = Robolectric.buildService(RtcService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RtcService.class), rtc.onBind(null));
        Intent intent = new Intent(app, PublicRoomActivity.class).putExtra("role", 0).putExtra("roomId", roomId);
        PublicRoomActivity page = Robolectric.buildActivity(PublicRoomActivity.class, intent).setup().get();
        assertEquals(Arrays.asList("Bob", "Alice"), ServerRule.shown(page, R.id.csrec_tv_nickname).subList(0, 2));
    }
}
