package com.jalvebex.miroro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvebex.miroro.AppTestBase;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.prefs.PrefsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** J8: the settings page (opened from the mine tab's settings row). */
@RunWith(RobolectricTestRunner.class)
public class ActivitySettingsTest extends AppTestBase {

    private static void clickRow(Activity_Settings settings, int title) {
        ListView list = (ListView) settings.findViewById(R.id.setting_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            TextView text = (TextView) row.findViewById(R.id.tv_text);
            if (text != null && settings.getString(title).equals(text.getText().toString())) {
                list.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + settings.getString(title));
    }

    /** The hardware-decoding toggle is stored at once; the chosen quality is stored when the page closes. */
    @Test
    public void toggleAndQualityAreStored() throws Exception {
        boolean hardware = PrefsManager.getInstance().openHardware;
        ActivityController<Activity_Settings> controller = Robolectric.buildActivity(Activity_Settings.class).setup();
        Activity_Settings settings = controller.get();
        clickRow(settings, R.string.str_setting_hardware);

        clickRow(settings, R.string.str_setting_qingxidu);
        Dialog quality = ShadowDialog.getLatestDialog();
        assertTrue(quality.isShowing());
        quality.findViewById(R.id.cb_shd).performClick();
        settings.finish();
        controller.pause().stop().destroy();

        PrefsManager.getInstance().release();
        assertEquals(!hardware, PrefsManager.getInstance().openHardware);
        assertEquals("chaoqing", PrefsManager.getInstance().getChooseSource());
    }
}
