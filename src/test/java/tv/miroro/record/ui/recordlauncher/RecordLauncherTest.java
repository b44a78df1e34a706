package tv.miroro.record.ui.recordlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import tv.miroro.record.R;
import tv.miroro.record.ui.onlinelive.OnlineLiveSettingActivity;

/** J47: the record launcher goes on to the live setting only once its licence box is ticked. */
@RunWith(RobolectricTestRunner.class)
public class RecordLauncherTest {

    @Test
    public void goLiveNeedsTheLicenceTicked() {
        RecordLauncherActivity launcher = Robolectric.buildActivity(RecordLauncherActivity.class).setup().get();
        launcher.findViewById(R.id.csrec_ll_online_live).performClick();
        assertEquals("请先同意用户协议", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(launcher).getNextStartedActivity());

        ((CheckBox) launcher.findViewById(R.id.csrec_read_licence_checkbox)).setChecked(true);
        launcher.findViewById(R.id.csrec_ll_online_live).performClick();
        assertEquals(OnlineLiveSettingActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }
}
