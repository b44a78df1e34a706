package com.jalvebex.miroro.down.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvebex.miroro.KasConfigManager;
import com.jalvebex.miroro.down.DownService;
import com.jalvebex.miroro.down.bean.DownloadNode;
import com.jalvebex.miroro.down.database.DownloadNodeStore;
import com.jalvebex.miroro.AppTestBase;
import com.jalvebex.miroro.MiroRoTV;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.StoragePaths;
import com.jalvebex.miroro.parser.ApiClient;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.ui.Activity_Download;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.nio.file.Files;

import cn.pedant.SweetAlert.SweetAlertDialog;

/** Game downloads, from the downloads page as the mine tab opens it. */
@RunWith(RobolectricTestRunner.class)
public class DownloadHelperTest extends AppTestBase {

    private ServiceController<DownService> down;

    /** The download service stops as the app's exit stops it. */
    @After
    public void stopDownloads() {
        if (down != null) {
            down.destroy();
        }
    }

    /** Storage mounted, the given network, and the downloader's own service bound. */
    private static void device(Application app, int network) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, network, 0, true, NetworkInfo.State.CONNECTED));
        LoginHelper.initDefaults(); // as MiroRoTV reads them at its start
    }

    /** Waits, the clock running (the downloader batches its callbacks on the main thread), until the row has the status (-1: gone). */
    private static boolean reaches(DownloadNodeStore store, String game, int status) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            DownloadNode row = store.findByTaskId(game);
            if ((row == null ? -1 : row.status) == status) {
                return true;
            }
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        return false;
    }

    /** The row's action word reads on its button's image. */
    private static boolean buttonReads(View item) {
        Bitmap button = ((BitmapDrawable) item.findViewById(R.id.download_button).getBackground()).getBitmap();
        return contrast(((TextView) item.findViewById(R.id.tv_download_button)).getCurrentTextColor(), button.getPixel(button.getWidth() / 2, button.getHeight() / 2)) >= 4.5;
    }

    /** From the mine tab's "my games" row, a recommended game's download button fetches the package; the finished row installs it. */
    @Test
    public void recommendedGameIsDownloadedAndInstalled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        device(app, ConnectivityManager.TYPE_WIFI);
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000001");
        MiroRoTV main = startMain();
        ((ViewPager) main.findViewById(R.id.vp_main)).setCurrentItem(3);
        waitFor(() -> main.findViewById(R.id.rl_my_game) != null);
        main.findViewById(R.id.rl_my_game).performClick();
        Activity_Download page = Robolectric.buildActivity(Activity_Download.class, shadowOf(main).getNextStartedActivity()).setup().get();
        down = Robolectric.buildService(DownService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 0);
        View game = (View) waitForText(page, "Honor of Kings").getParent();
        TextView get = game.findViewById(R.id.tv_download_recommend_button);
        assertTrue("下载 unreadable", contrast(get.getCurrentTextColor(), ((ColorDrawable) get.getBackground()).getColor()) >= 4.5);
        get.performClick();
        ((SweetAlertDialog) ShadowDialog.getLatestDialog()).findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();

        DownloadNodeStore store = new DownloadNodeStore();
        assertTrue("not downloaded", reaches(store, "Honor of Kings", 8));
        DownloadNode node = store.findByTaskId("Honor of Kings");
        assertTrue(new String(Files.readAllBytes(new File(node.extra2).toPath()), "UTF-8").contains("<h1>Game</h1>"));
        assertFalse("task file kept", new File(StoragePaths.downloadDir + "/.index/Honor of Kings.kdtask").exists());
        ListView tasks = (ListView) page.findViewById(R.id.lv_list);
        View row = waitForText(page, "Honor of Kings"); // the row now in my games
        tasks.performItemClick(row, tasks.getPositionForView(row), 0);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(node.extra2, install.getData().getPath());
        View item = tasks.getChildAt(tasks.getPositionForView(row) - tasks.getFirstVisiblePosition());
        TextView status = item.findViewById(R.id.tv_status);
        assertTrue("status unreadable", contrast(status.getCurrentTextColor(), Color.WHITE) >= 4.5 && buttonReads(item)); // 安装

        PackageInfo installed = new PackageInfo(); // the user installs it and taps the row again: its gift button
        installed.packageName = node.extra4;
        shadowOf(app.getPackageManager()).installPackage(installed);
        tasks.performItemClick(row, tasks.getPositionForView(row), 0);
        View gift = waitForText(page, app.getString(R.string.download_gift));
        assertTrue("领礼包 unreadable", buttonReads((View) gift.getParent().getParent()));
        store.deleteAll();
    }

    /** On mobile data with Wi-Fi only set, resuming a paused game asks once; confirming resumes it. */
    @Test
    public void resumeOnMobileDataAsksOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        device(app, ConnectivityManager.TYPE_MOBILE);
        DownloadNodeStore store = new DownloadNodeStore();
        Activity_Download page = openWithPausedGame(app, store, 0);
        ListView tasks = (ListView) page.findViewById(R.id.lv_list);
        waitFor(() -> tasks.getChildCount() > 0);
        tasks.performItemClick(tasks.getChildAt(0), 0, 0);
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), page.getString(R.string.popmenu_resume)).performClick();
        SweetAlertDialog ask = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(page.getString(R.string.str_open_3G_connection), ((TextView) ask.findViewById(cn.pedant.SweetAlert.R.id.content_text)).getText().toString());
        assertEquals(page.getString(R.string.info_title), ((TextView) ask.findViewById(cn.pedant.SweetAlert.R.id.title_text)).getText().toString());
        ask.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertTrue("not resumed", reaches(store, "Paused", 8));
        assertSame("asked again", ask, ShadowDialog.getLatestDialog());
        store.deleteAll();
        KasConfigManager.getInstance().analyticsEnabled = true;
    }

    /** 多选: a touch on a row picks it, and 删除, confirmed, removes it; the games left, more than a screen, scroll to their end each once. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void touchedRowIsPickedAndDeleted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        device(app, ConnectivityManager.TYPE_WIFI);
        DownloadNodeStore store = new DownloadNodeStore();
        Activity_Download page = openWithPausedGame(app, store, 12);
        ListView tasks = (ListView) page.findViewById(R.id.lv_list);
        assertTrue(waitFor(() -> tasks.getChildCount() > 0));
        touch(page.findViewById(R.id.btn_mutiple));
        touch(tasks.getChildAt(0).findViewById(R.id.tv_name));
        assertTrue("not picked", ((android.widget.CheckBox) tasks.getChildAt(0).findViewById(R.id.iv_multiple_choice)).isChecked());
        touch(page.findViewById(R.id.tv_mul_delete));
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertTrue("not deleted", reaches(store, "Paused", -1));
        java.util.Map<Integer, String> rows = new java.util.TreeMap<>(); // each position's game, as the user flings down
        for (int i = 0; i < 50; i++, tasks.scrollListBy(300), ShadowLooper.idleMainLooper()) {
            for (int row = 0; row < tasks.getChildCount(); row++) {
                rows.put(tasks.getFirstVisiblePosition() + row, ((TextView) tasks.getChildAt(row).findViewById(R.id.tv_name)).getText().toString());
            }
        }
        assertEquals("rows repeat: " + rows, 12, new java.util.HashSet<>(rows.values()).size());
        store.deleteAll();
    }

    /** Opens the download page over a stored paused game "Paused" and the given number of games after it, its download service started. */
    private Activity_Download openWithPausedGame(Application app, DownloadNodeStore store, int games) {
        DownloadNode node = new DownloadNode();
        node.taskId = node.title = "Paused";
        node.thumbnail = ApiClient.baseUrl + "m/game/Paused.apk";
        node.extra2 = new File(app.getCacheDir(), "Paused.apk").getPath();
        node.id = String.valueOf(com.liulishuo.filedownloader.util.FileDownloadUtils.generateId(node.thumbnail, node.extra2));
        node.status = 7;
        store.insert2(node);
        for (int i = 1; i <= games; i++) {
            DownloadNode game = new DownloadNode();
            game.taskId = game.title = "Game " + i;
            game.status = 7;
            store.insert2(game);
        }
        Activity_Download page = Robolectric.buildActivity(Activity_Download.class).setup().get();
        down = Robolectric.buildService(DownService.class, shadowOf(app).getNextStartedService()).create();
        return page;
    }

    /** A download the server doesn't have fails: its row is marked failed and the app goes on. */
    @Test
    public void failedDownloadIsMarked() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        device(app, ConnectivityManager.TYPE_WIFI);
        down = Robolectric.buildService(DownService.class).create();
        DownloadNode node = new DownloadNode();
        node.taskId = node.title = "Missing";
        node.thumbnail = ApiClient.baseUrl + "m/missing.apk";
        node.extra2 = new File(app.getCacheDir(), "Missing.apk").getPath();
        new DownloadHelper().checkAndDownload(Robolectric.buildActivity(Activity.class).setup().get(), node, null, null);
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        DownloadNodeStore store = new DownloadNodeStore();
        assertTrue("not marked failed", reaches(store, "Missing", 11));
        ListView tasks = (ListView) Robolectric.buildActivity(Activity_Download.class).setup().get().findViewById(R.id.lv_list);
        assertTrue(waitFor(() -> tasks.getChildCount() > 0));
        TextView reason = tasks.getChildAt(0).findViewById(R.id.tv_status); // the failed row's reason
        assertTrue("reason unreadable", contrast(reason.getCurrentTextColor(), Color.WHITE) >= 4.5);
        store.deleteAll();
        DownloadUtils.deleteTaskFile("Missing"); // kept for a resume
    }

    /** Refused before any download: no storage, no network, or the game already in the list; each says why and answers the caller. */
    @Test
    public void downloadsAreRefusedWithoutStorageOrNetworkOrWhenListed() throws Exception {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        DownloadNode node = new DownloadNode();
        node.taskId = "game-8";
        node.title = "Game 8";
        node.thumbnail = ApiClient.baseUrl + "m/game.htm?gameId=8";
        boolean[] answer = new boolean[2];
        DownloadHelper.DownloadCallback callback = (ok, n, tip) -> { answer[0] = true; answer[1] = ok; };
        KasConfigManager config = KasConfigManager.getInstance();
        int[][] states = {{0, 1, 0}, {1, 0, 0}}; // storage, wifi, mobile
        int[] says = {com.jalvebex.miroro.R.string.str_insert_sdcard, com.jalvebex.miroro.R.string.s_no_available_network};
        for (int i = 0; i < states.length; i++) {
            config.offlineMode = states[i][0] == 1;
            config.debugMode = states[i][1] == 1;
            config.testMode = states[i][2] == 1;
            answer[0] = false;
            new DownloadHelper().checkAndDownload(page, node, null, callback);
            TextView text = (TextView) ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.content_text);
            assertEquals(page.getString(says[i]), text.getText().toString());
            assertTrue(answer[0] && !answer[1]);
        }

        config.offlineMode = true;
        config.debugMode = true;
        new DownloadNodeStore().insert2(node);
        answer[0] = false;
        new DownloadHelper().checkAndDownload(page, node, null, callback);
        assertEquals("Game 8 " + page.getString(com.jalvebex.miroro.R.string.str_double_download_check), ShadowToast.getTextOfLatestToast());
        assertTrue(answer[0] && answer[1]);
        new DownloadNodeStore().deleteAll();
    }
}
