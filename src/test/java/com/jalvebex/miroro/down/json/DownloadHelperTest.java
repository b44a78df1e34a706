package com.jalvebex.miroro.down.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.widget.TextView;

import com.jalvebex.miroro.KasConfigManager;
import com.jalvebex.miroro.down.DownService;
import com.jalvebex.miroro.down.bean.DownloadNode;
import com.jalvebex.miroro.down.database.DownloadNodeStore;
import com.jalvebex.miroro.down.presenter.DownloadPresenterImpl;
import com.jalvebex.miroro.host.ServerRule;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.nio.file.Files;

import cn.pedant.SweetAlert.SweetAlertDialog;

/** J48: a game download, confirmed, is fetched from the server by the download service; the download list pauses, resumes and deletes it. */
@RunWith(RobolectricTestRunner.class)
public class DownloadHelperTest {

    @Rule
    public ServerRule server = new ServerRule();

    /** Waits, the clock running (the downloader batches its callbacks on the main thread), until the row has the status (-1: gone). */
    private static boolean reaches(DownloadNodeStore store, int status) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            DownloadNode row = store.findByTaskId("game-7");
            if ((row == null ? -1 : row.status) == status) {
                return true;
            }
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        return false;
    }

    @Test
    public void confirmedDownloadIsFetched() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        KasConfigManager.getInstance().offlineMode = true; // storage present
        KasConfigManager.getInstance().debugMode = true; // on wifi
        for (Class<?> c : new Class<?>[]{FileDownloadService.SharedMainProcessService.class, FileDownloadService.SeparateProcessService.class}) {
            FileDownloadService s = (FileDownloadService) Robolectric.buildService((Class) c).create().get();
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, c), s.onBind(new android.content.Intent(app, c)));
        }
        Robolectric.buildService(DownService.class).create();
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();

        DownloadNode node = new DownloadNode();
        node.taskId = "game-7";
        node.title = "Game 7";
        node.thumbnail = server.base + "m/game.htm?gameId=7";
        node.extra2 = new File(app.getCacheDir(), "game7.apk").getPath();
        boolean[] result = new boolean[2];
        new DownloadHelper().checkAndDownload(page, node, null, (ok, n, tip) -> { result[0] = true; result[1] = ok; });
        SweetAlertDialog confirm = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        confirm.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        DownloadNodeStore store = new DownloadNodeStore();
        assertTrue("not downloaded", reaches(store, 8));
        assertTrue(result[0] && result[1]);
        assertTrue(new String(Files.readAllBytes(new File(node.extra2).toPath()), "UTF-8").contains("<h1>Game</h1>"));

        DownloadPresenterImpl list = new DownloadPresenterImpl(); // Activity_Download's
        list.pauseTask(node);
        assertTrue("not paused", reaches(store, 7));
        list.restartTask(node); // the list's resume
        assertTrue("not resumed", reaches(store, 8));
        list.removeTask(node);
        assertTrue("not deleted", reaches(store, -1));
    }

    /** Refused before any download: no storage, no network, or the game already in the list; each says why and answers the caller. */
    @Test
    public void downloadsAreRefusedWithoutStorageOrNetworkOrWhenListed() throws Exception {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        DownloadNode node = new DownloadNode();
        node.taskId = "game-8";
        node.title = "Game 8";
        node.thumbnail = server.base + "m/game.htm?gameId=8";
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
