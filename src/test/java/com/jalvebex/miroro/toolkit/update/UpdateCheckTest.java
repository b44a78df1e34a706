package com.jalvebex.miroro.toolkit.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jalvebex.miroro.AppTestBase;
import com.jalvebex.miroro.KasConfigManager;
import com.jalvebex.miroro.MiroRoTV;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.StoragePaths;
import com.jalvebex.miroro.host.ServerRule;
import com.jalvebex.miroro.view.activity.SingleFragmentWithTitleActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.zip.ZipFile;

/** The app asks the update server at its start; a newer build is offered, downloaded and handed to the installer. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest extends AppTestBase {

    @Before
    public void setUp() {
        UpdateManager.release();
        UpdateManager.setBaseUrl("");
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED); // the phone's storage
        KasConfigManager.getInstance().offlineMode = true; // as the start reads it
    }

    private static Dialog offer(Dialog before) throws InterruptedException {
        ServerRule.idleUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().findViewById(R.id.text_update_change_log) != null);
        Dialog offer = ShadowDialog.getLatestDialog();
        return offer == before ? null : offer;
    }

    @Test
    public void aNewerBuildIsOfferedDownloadedAndInstalled() throws Exception {
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000001");
        // the device's package parser reads the downloaded archive as this app, signed as the installed one
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Signature[] signed = {new Signature(new byte[]{1, 2, 3})};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(pkg).signatures = signed;
        File apk = new File(StoragePaths.externalStorageDir + "/jalvebex/" + pkg + ".apk");
        PackageInfo archive = new PackageInfo();
        archive.packageName = pkg;
        archive.signatures = signed;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackageArchiveInfo(apk.getPath(), archive);

        MiroRoTV main = startMain();
        Dialog dialog = offer(null);
        assertNotNull("no update offered", dialog);
        assertEquals("播放更流畅，修复了一些问题", ((TextView) dialog.findViewById(R.id.text_update_change_log)).getText().toString());
        TextView update = (TextView) dialog.findViewById(R.id.btn_left);
        assertEquals(main.getString(R.string.update_now), update.getText().toString());
        update.performClick();

        assertTrue("the installer was not started", waitFor(() -> {
            Intent next = shadowOf(main).peekNextStartedActivity();
            return next != null && "application/vnd.android.package-archive".equals(next.getType());
        }));
        assertEquals(apk.getPath(), shadowOf(main).getNextStartedActivity().getData().getPath());
        try (ZipFile file = new ZipFile(apk)) { // the server's file for that build
            assertNotNull(file.getEntry("META-INF/release.txt"));
        }
    }

    /** The network drops after the offer: the download fails and the user is told so in place of a progress bar. */
    @Test
    public void aDroppedDownloadIsToldAsFailed() throws Exception {
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000001");
        MiroRoTV main = startMain();
        Dialog dialog = offer(null);
        assertNotNull("no update offered", dialog);
        server.stop();
        dialog.findViewById(R.id.btn_left).performClick();

        android.app.NotificationManager notifications = (android.app.NotificationManager) main.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        assertTrue("the failed download was not told", waitFor(() -> {
            android.app.Notification told = shadowOf(notifications).getNotification(1);
            return told != null && main.getString(R.string.notification_download_failed)
                    .equals(told.extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString());
        }));
    }

    /** The newest build asks and is offered nothing (here from the settings fragment's check-update row, which nothing in the app opens). */
    @Test
    public void theSameBuildIsNotOffered() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionCode = 2;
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
        assertNull("an update was offered for the same build", offer(progress));
    }
}
