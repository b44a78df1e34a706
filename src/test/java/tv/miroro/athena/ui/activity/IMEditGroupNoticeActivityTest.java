package tv.miroro.athena.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.jalvebex.miroro.AppTestBase;
import com.jalvebex.miroro.ui.Activity_Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import tv.miroro.athena.R;

/** The second IM UI, started by the app with its bridge, edits a group's notice on the IM server. */
@RunWith(RobolectricTestRunner.class)
public class IMEditGroupNoticeActivityTest extends AppTestBase {

    @Test
    public void ownerSavesTheGroupNotice() throws Exception {
        login(Robolectric.buildActivity(Activity_Settings.class).setup().get(), "13800000002");

        Intent intent = new Intent().putExtra("groupid", "1010").putExtra("text", "old").putExtra("lengthlimit", 100);
        IMEditGroupNoticeActivity edit = Robolectric.buildActivity(IMEditGroupNoticeActivity.class, intent).setup().get();
        assertFalse("closed at once: no IM bridge", edit.isFinishing());
        assertTrue("back draws no image", ((android.widget.ImageView) edit.findViewById(R.id.back_icon)).getDrawable() != null);
        ((EditText) edit.findViewById(R.id.et_edit_autograph_input)).setText("new notice");
        edit.findViewById(R.id.tv_edit_autograph_submit).performClick();
        assertTrue("not saved", waitFor(edit::isFinishing));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
    }
}
