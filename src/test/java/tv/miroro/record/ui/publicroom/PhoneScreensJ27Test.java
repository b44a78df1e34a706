package tv.miroro.record.ui.publicroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.widget.TextView;

import com.jalvebex.miroro.AppTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import tv.miroro.record.R;
import tv.miroro.record.RtcService;

/** The mic room's screens (J45) at a phone's screen, touched at their controls' centres. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class PhoneScreensJ27Test extends AppTestBase {

    /** J45: after a restart the offer of the room she is still in reads its two choices as words; a touch on leave leaves. */
    @Test
    public void restartOfferLeavesTheRoom() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long roomId = as("13800000002", "api/mic/room/manage/create.htm", "").getJSONObject("data").getJSONObject("micRoom").getLong("roomId");
        as("13800000001", "api/mic/room/enter.htm", "roomId=" + roomId); // Alice sat in Bob's room when the app ended
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000001");
        RtcService rtc = Robolectric.buildService(RtcService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RtcService.class), rtc.onBind(null));
        startMain();
        Intent enter = null;
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            enter = "com.jalvebex.miroro.ACTION_ENTER_APP".equals(i.getAction()) ? i : enter;
        }
        rtc.onStartCommand(enter, 0, 1);
        assertTrue(waitFor(() -> shadowOf(app).peekNextStartedActivity() != null
                && RoomDialogActivity.class.getName().equals(shadowOf(app).peekNextStartedActivity().getComponent().getClassName())));
        RoomDialogActivity offer = Robolectric.buildActivity(RoomDialogActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        android.view.View window = ((DialogFragment) offer.getSupportFragmentManager().findFragmentByTag("preRoom")).getDialog().getWindow().getDecorView();
        TextView leave = window.findViewById(R.id.csrec_dialog_negative_btn), join = window.findViewById(R.id.csrec_dialog_positive_btn);
        assertEquals(offer.getString(R.string.csrec_fsc_prompt_leave_room), leave.getText().toString());
        assertEquals(offer.getString(R.string.csrec_public_room_join_room), join.getText().toString());
        int[] at = new int[2];
        leave.getLocationInWindow(at);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            window.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + leave.getWidth() / 2f, at[1] + leave.getHeight() / 2f, 0));
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue("the offer stays", offer.isFinishing());
        org.junit.Assert.assertNull("the room opened", shadowOf(offer).getNextStartedActivity()); // join's way, not leave's
        rtc.stopRoom();
    }
}
