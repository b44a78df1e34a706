package com.jalvebex.miroro.toolkit.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jalvebex.miroro.KasConfigManager;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.host.ServerRule;
import com.jalvebex.miroro.view.activity.SingleFragmentWithTitleActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J9: the settings page's "check update" row asks the update server; a newer build is offered in a dialog. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    @Rule
    public ServerRule server = new ServerRule();

    @Before
    public void setUp() {
        UpdateManager.release();
        UpdateManager.setBaseUrl("");
        KasConfigManager.getInstance().offlineMode = true; // storage present
    }

    private static Dialog checkUpdate() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleFragmentWithTitleActivity.class);
        intent.putExtra("type", SingleFragmentWithTitleActivity.TYPE_SETTINGS);
        SingleFragmentWithTitleActivity settings = Robolectric.buildActivity(SingleFragmentWithTitleActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) settings.findViewById(R.id.recycler_view);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.tv_setting_title);
            if (title != null && settings.getString(R.string.str_check_update).contentEquals(title.getText())) {
                row = list.getChildAt(i);
            }
        }
        assertNotNull("no check-update row", row);
        row.performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        ServerRule.idleUntil(() -> progress == null || !progress.isShowing());
        ServerRule.idleUntil(() -> ShadowDialog.getLatestDialog() != progress);
        Dialog offer = ShadowDialog.getLatestDialog();
        return offer == progress ? null : offer;
    }

    @Test
    public void aNewerBuildIsOffered() throws Exception {
        Dialog dialog = checkUpdate();
        assertNotNull("no update offered", dialog);
        assertTrue(dialog.isShowing());
        TextView changes = (TextView) dialog.findViewById(R.id.text_update_change_log);
        assertEquals("A newer build", changes.getText().toString());
    }

    @Test
    public void theSameBuildIsNotOffered() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionCode = 100000;
        Dialog dialog = checkUpdate();
        assertNull("an update was offered for the same build", dialog);
    }
}
