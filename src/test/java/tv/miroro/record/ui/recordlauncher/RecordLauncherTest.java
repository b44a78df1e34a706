package tv.miroro.record.ui.recordlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jalvebex.miroro.AppTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import tv.miroro.record.R;
import tv.miroro.record.ui.onlinelive.OnlineLiveSettingActivity;

/** The record launcher goes on to the live setting only once its licence box is ticked; its three choices read on their colours. */
@RunWith(RobolectricTestRunner.class)
public class RecordLauncherTest extends AppTestBase {

    @Test
    public void goLiveNeedsTheLicenceTicked() {
        RecordLauncherActivity launcher = Robolectric.buildActivity(RecordLauncherActivity.class).setup().get();
        for (int id : new int[]{R.id.csrec_ll_record_hor, R.id.csrec_ll_record_ver, R.id.csrec_ll_online_live}) {
            TextView choice = (TextView) launcher.findViewById(id);
            double c = contrast(choice.getCurrentTextColor(), ((ColorDrawable) choice.getBackground()).getColor());
            assertTrue(choice.getText() + ": " + c, c >= 4.5);
        }
        launcher.findViewById(R.id.csrec_ll_online_live).performClick();
        assertEquals("请先同意用户协议", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(launcher).getNextStartedActivity());

        ((CheckBox) launcher.findViewById(R.id.csrec_read_licence_checkbox)).setChecked(true);
        launcher.findViewById(R.id.csrec_ll_online_live).performClick();
        assertEquals(OnlineLiveSettingActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    /** A topic typed twice is coloured both times. */
    @Test
    public void aTopicTypedTwiceIsColouredTwice() {
        RecordLauncherActivity launcher = Robolectric.buildActivity(RecordLauncherActivity.class).setup().get();
        TextView content = (TextView) launcher.findViewById(R.id.csrec_edt_content);
        content.setText("#PUBG# and again #PUBG#");
        android.text.Spanned shown = (android.text.Spanned) content.getText();
        java.util.Set<Integer> starts = new java.util.HashSet<>();
        for (android.text.style.ForegroundColorSpan span : shown.getSpans(0, shown.length(), android.text.style.ForegroundColorSpan.class)) {
            starts.add(shown.getSpanStart(span));
        }
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList(0, 17)), starts);
    }
}
