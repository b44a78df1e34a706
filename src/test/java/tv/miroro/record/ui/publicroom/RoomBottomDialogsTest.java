package tv.miroro.record.ui.publicroom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import tv.miroro.record.AccountManager;
import tv.miroro.record.R;
import tv.miroro.record.rtc.CSRtcGameZone;

/** The mic room's bottom sheets: the room's game opens when installed, else its download; the online members and their count. */
@RunWith(RobolectricTestRunner.class)
public class RoomBottomDialogsTest {

    private final FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();

    @Test
    public void gameSheetOffersDownloadUntilInstalled() {
        View absent = showGame("com.example.absent");
        assertEquals("下载", ((TextView) absent.findViewById(R.id.csrec_tv_open_download)).getText().toString());
        absent.findViewById(R.id.csrec_ll_action).performClick();
        Intent download = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://127.0.0.1/game.apk", download.getDataString());

        View installed = showGame(host.getPackageName());
        assertEquals("打开游戏", ((TextView) installed.findViewById(R.id.csrec_tv_open_download)).getText().toString());
    }

    @Test
    public void membersSheetCountsTheSession() {
        OpenOnlineMembersDialog dialog = new OpenOnlineMembersDialog();
        dialog.setArguments(new Bundle());
        dialog.show(host.getSupportFragmentManager(), "members");
        ShadowLooper.idleMainLooper();
        int count = AccountManager.getInstance().createRtcEngine("CSAndroid").getOnlineUsers().size();
        RecyclerView list = (RecyclerView) dialog.getView().findViewById(R.id.rv_online_members);
        assertEquals(count, list.getAdapter().getItemCount());
        assertEquals(host.getString(R.string.csrec_online_ing, count), ((TextView) dialog.getView().findViewById(R.id.tv_online_ing)).getText().toString());
    }

    private View showGame(String packageName) {
        CSRtcGameZone zone = new CSRtcGameZone();
        zone.name = "Game";
        zone.packageName = packageName;
        zone.downloadUrl = "http://127.0.0.1/game.apk";
        Bundle args = new Bundle();
        args.putParcelable("gameZone", zone);
        OpenGameDialog dialog = new OpenGameDialog();
        dialog.setArguments(args);
        dialog.show(host.getSupportFragmentManager(), packageName);
        ShadowLooper.idleMainLooper();
        return dialog.getView();
    }
}
