package com.jalvebex.miroro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jalvebex.miroro.host.ServerRule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;


import tv.miroro.record.RtcService;
import tv.miroro.record.ScreenRecorderService;
import tv.miroro.record.ui.onlinelive.OnlineLiveSettingActivity;
import tv.miroro.record.ui.publicroom.PublicRoomActivity;

/** Dialogs' buttons at a phone's screen: each reads a word for what it does, and a touch at its centre reaches it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class PhoneDialogButtonsTest extends AppTestBase {

    /** An unverified streamer who picks a public live is asked to verify; her way out reads 暂不认证, not a state. */
    @Test
    public void publicLivePromptOffersToSkipVerifying() throws Exception {
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000001");
        MiroRoTV main = startMain();
        tapPlusMenu(main, "直播");
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<ScreenRecorderService> recorder = Robolectric.buildService(ScreenRecorderService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ScreenRecorderService.class), recorder.get().onBind(null));
        OnlineLiveSettingActivity setting = next(main, OnlineLiveSettingActivity.class);
        setting.findViewById(tv.miroro.record.R.id.public_live_btn).performClick();
        DialogFragment prompt = shown(setting.getSupportFragmentManager());
        TextView skip = prompt.getDialog().findViewById(tv.miroro.record.R.id.csrec_dialog_negative_btn);
        assertEquals("暂不认证", skip.getText().toString());
        touch(skip);
        assertTrue("the prompt stays", waitFor(() -> prompt.getDialog() == null || !prompt.getDialog().isShowing()));
        recorder.destroy();
    }

    /** The mic room's prompts read the app's words, not the system's: a gift past her balance offers a recharge or 取消, which closes it; 收起's tip reads 确定, which packs the room up. */
    @Test
    public void micRoomPromptsReadTheAppsWords() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long roomId = as("13800000002", "api/mic/room/manage/create.htm", "").getJSONObject("data").getJSONObject("micRoom").getLong("roomId");
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000001");
        RtcService rtc = Robolectric.buildService(RtcService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RtcService.class), rtc.onBind(null));
        Intent join = new Intent(app, PublicRoomActivity.class).putExtra("role", 0).putExtra("roomId", roomId);
        PublicRoomActivity room = Robolectric.buildActivity(PublicRoomActivity.class, join).setup().get();
        assertTrue(ServerRule.shown(room, tv.miroro.record.R.id.csrec_tv_nickname).contains("Bob"));
        View bob = findText(room.getWindow().getDecorView(), "Bob");
        while (!bob.hasOnClickListeners()) {
            bob = (View) bob.getParent();
        }
        bob.performClick();
        assertTrue(waitFor(() -> room.getSupportFragmentManager().findFragmentByTag("giftDialog") != null));
        Fragment gifts = room.getSupportFragmentManager().findFragmentByTag("giftDialog");
        TextView balance = gifts.getView().findViewById(tv.miroro.record.R.id.csrec_tv_point);
        assertTrue(waitFor(() -> "100".equals(balance.getText().toString())));
        gifts.getView().findViewById(tv.miroro.record.R.id.csrec_btn_send_gift).performClick(); // a flower: 99 left
        assertTrue(waitFor(() -> "99".equals(balance.getText().toString())));
        RecyclerView list = gifts.getView().findViewById(tv.miroro.record.R.id.csrec_rv);
        list.scrollToPosition(2);
        ShadowLooper.idleMainLooper();
        list.findViewHolderForAdapterPosition(2).itemView.performClick(); // the rocket, 100
        gifts.getView().findViewById(tv.miroro.record.R.id.csrec_btn_send_gift).performClick();
        DialogFragment prompt = shown(gifts.getChildFragmentManager());
        TextView cancel = prompt.getDialog().findViewById(tv.miroro.record.R.id.csrec_dialog_negative_btn);
        assertEquals("取消", cancel.getText().toString());
        touch(cancel);
        assertTrue("the prompt stays", waitFor(() -> prompt.getDialog() == null || !prompt.getDialog().isShowing()));
        room.findViewById(tv.miroro.record.R.id.csrec_btn_background).performClick(); // 收起, and its first-time tip
        assertTrue(waitFor(() -> room.getSupportFragmentManager().findFragmentByTag("erralert") != null));
        TextView ok = ((DialogFragment) room.getSupportFragmentManager().findFragmentByTag("erralert")).getDialog().findViewById(tv.miroro.record.R.id.csrec_dialog_positive_btn);
        assertEquals("确定", ok.getText().toString());
        touch(ok);
        assertTrue("the room stays", room.isFinishing());
        rtc.stopRoom();
    }

    /** The report on another's space lists its reasons by word; a touch on 外挂, confirmed, reports him with its code (7). */
    @Test
    public void reportFromHisSpaceListsItsReasons() throws Exception {
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000003");
        MiroRoTV main = startMain();
        tap(main, main.getString(R.string.home_dynamics));
        tap(main, "Hello from Bob", R.id.tv_nickname);
        Activity space = next(main, com.jalvebex.miroro.ui.Activity_MyRoom_.class);
        assertTrue("his space not loaded", waitFor(() -> {
            ShadowLooper.idleMainLooper();
            return space.findViewById(R.id.title_view_content) != null && space.findViewById(R.id.title_view_content).findViewById(R.id.detail_icon).isShown();
        }));
        View report = space.findViewById(R.id.title_view_content).findViewById(R.id.detail_icon);
        touch(report);
        DialogFragment reasons = shown(((android.support.v4.app.FragmentActivity) space).getSupportFragmentManager());
        TextView plugin = reasons.getDialog().findViewById(R.id.tv_report_04);
        assertEquals(space.getString(R.string.player_report_plugin), plugin.getText().toString());
        touch(plugin);
        android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue("no confirm", confirm.isShowing());
        confirm.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertTrue("not reported", waitFor(() -> {
            try {
                return call("api/message/system.htm").toString().contains("举报已受理：Bob 7");
            } catch (InterruptedException e) {
                return false;
            }
        }));
    }

    /** The dialog fragment the manager shows. */
    private static DialogFragment shown(FragmentManager manager) throws InterruptedException {
        assertTrue("no dialog", waitFor(() -> {
            ShadowLooper.idleMainLooper();
            for (Fragment f : manager.getFragments()) {
                if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) {
                    return true;
                }
            }
            return false;
        }));
        for (Fragment f : manager.getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) {
                return (DialogFragment) f;
            }
        }
        return null;
    }
}
