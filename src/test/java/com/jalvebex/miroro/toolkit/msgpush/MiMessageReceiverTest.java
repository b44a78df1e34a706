package com.jalvebex.miroro.toolkit.msgpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.jalvebex.miroro.ui.Activity_Scheme;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** A pushed message reaches the app's MiPush receiver, shows a notification, and the notification opens its target. */
@RunWith(RobolectricTestRunner.class)
public class MiMessageReceiverTest extends com.jalvebex.miroro.AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    private Notification push(String content, int id) throws InterruptedException {
        MiPushMessage message = new MiPushMessage();
        message.setContent(content);
        app.sendBroadcast(new Intent(MiPushClient.ACTION_RECEIVE_MESSAGE).setPackage(app.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE, message));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(manager).getNotification("chushoumsgnotify", id) != null); // a message's icon is fetched first
        return shadowOf(manager).getNotification("chushoumsgnotify", id);
    }

    private Intent target(Notification notification) {
        assertNotNull("no notification", notification);
        assertTrue("no channel, which Android 8+ asks of this target", notification.getChannelId() != null || app.getApplicationInfo().targetSdkVersion < 26);
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void roomPushOpensTheRoomThroughTheSchemeScreen() throws Exception {
        Notification shown = push("{\"itemtype\":\"1\",\"itemid\":\"1001\",\"messagetitle\":\"Live now\",\"createdate\":\"" + System.currentTimeMillis() + "\"}", 1);
        // the message's title and time read on the (light) notification
        android.view.View view = shown.contentView.apply(app, new android.widget.FrameLayout(app));
        for (int id : new int[]{com.jalvebex.miroro.R.id.tv_title, com.jalvebex.miroro.R.id.tv_time}) {
            android.widget.TextView text = view.findViewById(id);
            assertTrue(text.getText() + " unreadable", text.length() > 0 && contrast(text.getCurrentTextColor(), 0xFFFFFFFF) >= 4.5);
        }
        Intent intent = target(shown);
        assertEquals("chushoutv://room?roomId=1001", intent.getDataString());
        assertEquals("21", intent.getStringExtra("_fromView"));
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        assertEquals(Activity_Scheme.class.getName(), info.activityInfo.name);
    }

    /** A message with its icon, pushed to an app that shows no screen yet (the push started it), is notified too. */
    @Test
    public void messageWithAnIconIsNotified() throws Exception {
        String icon = com.jalvebex.miroro.parser.ApiClient.baseUrl + "m/game/icon.png?name=PUBG";
        Intent intent = target(push("{\"itemtype\":\"6\",\"itemid\":\"1008\",\"messagetitle\":\"Bob\",\"messageicon\":\"" + icon + "\"}", 6));
        assertEquals("chushoutv://userprofile?uid=1008", intent.getDataString());
    }

    @Test
    public void unknownTypesOpenTheMainScreenAndBadPayloadsShowNothing() throws Exception {
        assertTrue(target(push("{\"itemtype\":\"8\"}", 8)).getDataString().endsWith("main"));
        assertTrue(target(push("{\"itemtype\":\"9\",\"linkurl\":\"nohandler://x\"}", 9)).getDataString().endsWith("main"));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        int before = shadowOf(manager).size();
        push("not json", 0);
        push("{\"messagetitle\":\"no type\"}", 0);
        assertEquals(before, shadowOf(manager).size());
    }
}
