package tv.miroro.record.ui.onlinelive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jalvebex.miroro.AppTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import screencapture.ScreenCaptureConsent;
import tv.miroro.record.R;
import tv.miroro.record.ScreenRecorderService;

/** J42: a first live from the setting page (capture allowed; recorder and RTMP stand-ins) marks the user's room live; ending shows the end page. */
@RunWith(RobolectricTestRunner.class)
public class OnlineLiveSettingActivityTest extends AppTestBase {

    @Test
    public void goingLiveMarksTheRoomLiveAndEndingShowsTheEndPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000001");
        ServiceController<ScreenRecorderService> recorder = Robolectric.buildService(ScreenRecorderService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ScreenRecorderService.class), recorder.get().onBind(null));

        OnlineLiveSettingActivity setting = Robolectric.buildActivity(OnlineLiveSettingActivity.class).setup().get();
        ((CheckBox) setting.findViewById(R.id.csrec_read_licence_checkbox)).setChecked(true);
        ((TextView) setting.findViewById(R.id.csrec_live_title_edit)).setText("Evening run");
        ((TextView) setting.findViewById(R.id.csrec_live_tag_tv)).setText("Arena");
        setting.findViewById(R.id.csrec_portrait_btn).performClick(); // the phone held upright
        setting.findViewById(R.id.csrec_online_live_control_btn).performClick();
        ignore(setting, ""); // the unverified streamer's privacy prompt
        shadowOf(setting).receiveResult(shadowOf(setting).getNextStartedActivity(), Activity.RESULT_OK, ScreenCaptureConsent.grant());
        ignore(setting, "modifyGender"); // the first live's gender prompt
        assertTrue(waitFor(() -> shadowOf(setting).peekNextStartedActivity() != null));
        assertTrue(call("api/live-room/status.htm").getJSONObject("data").getBoolean("live"));

        FullScreenChatNewActivity room = Robolectric.buildActivity(FullScreenChatNewActivity.class, shadowOf(setting).getNextStartedActivity()).setup().get();
        room.findViewById(R.id.btn_stop_live).performClick();
        assertTrue(waitFor(() -> shadowOf(room).peekNextStartedActivity() != null));
        assertEquals(OnlineLiveEndActivity.class.getName(), shadowOf(room).getNextStartedActivity().getComponent().getClassName());
        assertFalse(call("api/live-room/status.htm").getJSONObject("data").getBoolean("live"));
        recorder.destroy();
    }

    private static void ignore(OnlineLiveSettingActivity page, String dialogTag) throws InterruptedException {
        assertTrue(waitFor(() -> page.getSupportFragmentManager().findFragmentByTag(dialogTag) != null));
        page.getSupportFragmentManager().findFragmentByTag(dialogTag).getView().findViewById(R.id.csrec_dialog_negative_btn).performClick();
    }
}
