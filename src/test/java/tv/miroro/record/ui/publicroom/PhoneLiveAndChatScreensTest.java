package tv.miroro.record.ui.publicroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvebex.miroro.AppTestBase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import tv.miroro.record.R;
import tv.miroro.record.RtcService;
import tv.miroro.record.ScreenRecorderService;
import tv.miroro.record.ui.onlinelive.OnlineLiveSettingActivity;

/** The live settings and the live's floating panel, the chat's extras and the mic room's screens at a phone's screen, touched at their controls' centres. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class PhoneLiveAndChatScreensTest extends AppTestBase {

    /** After a restart the offer of the room she is still in reads its two choices as words; a touch on leave leaves. */
    @Test
    public void restartOfferLeavesTheRoom() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long roomId = as("13800000002", "api/mic/room/manage/create.htm", "").getJSONObject("data").getJSONObject("micRoom").getLong("roomId");
        as("13800000001", "api/mic/room/enter.htm", "roomId=" + roomId); // Alice sat in Bob's room when the app ended
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000001");
        RtcService rtc = Robolectric.buildService(RtcService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RtcService.class), rtc.onBind(null));
        startMain();
        Intent enter = null;
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            enter = "com.jalvebex.miroro.ACTION_ENTER_APP".equals(i.getAction()) ? i : enter;
        }
        rtc.onStartCommand(enter, 0, 1);
        assertTrue(waitFor(() -> shadowOf(app).peekNextStartedActivity() != null
                && RoomDialogActivity.class.getName().equals(shadowOf(app).peekNextStartedActivity().getComponent().getClassName())));
        RoomDialogActivity offer = Robolectric.buildActivity(RoomDialogActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        android.view.View window = ((DialogFragment) offer.getSupportFragmentManager().findFragmentByTag("preRoom")).getDialog().getWindow().getDecorView();
        TextView leave = window.findViewById(R.id.csrec_dialog_negative_btn), join = window.findViewById(R.id.csrec_dialog_positive_btn);
        assertEquals(offer.getString(R.string.csrec_fsc_prompt_leave_room), leave.getText().toString());
        assertEquals(offer.getString(R.string.csrec_public_room_join_room), join.getText().toString());
        int[] at = new int[2];
        leave.getLocationInWindow(at);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            window.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + leave.getWidth() / 2f, at[1] + leave.getHeight() / 2f, 0));
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue("the offer stays", offer.isFinishing());
        org.junit.Assert.assertNull("the room opened", shadowOf(offer).getNextStartedActivity()); // join's way, not leave's
        rtc.stopRoom();
    }

    /** The live settings' 公开 and 私密 read on their row in the first commit's white, also after a touch on 私密. */
    @Test
    public void livePrivacyChoicesReadOnTheirRow() throws Exception {
        OnlineLiveSettingActivity setting = liveSettings();
        TextView open = setting.findViewById(R.id.public_live_btn), secret = setting.findViewById(R.id.private_live_btn);
        View behind = secret;
        while (!(behind.getBackground() instanceof ColorDrawable)) {
            behind = (View) behind.getParent();
        }
        int row = ((ColorDrawable) behind.getBackground()).getColor();
        for (int round = 0; round < 2; round++) {
            for (TextView choice : new TextView[]{open, secret}) {
                assertTrue(choice.getText() + " unreadable on its row", contrast(choice.getCurrentTextColor(), row) >= 2);
            }
            if (round == 0) {
                touch(secret, "私密");
            }
        }
        assertTrue("私密 not chosen", ((android.widget.RadioButton) secret).isChecked());
        recorder.destroy();
    }

    /** A streamer who leaves her live finds its floating panel; a chatter's line, name and words apart, and the menu's words read on the panel as drawn; 截屏 collapses it to a ball that covers no more than itself; back in the live both go. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // words measured as drawn
    public void liveFloatingPanelReadsOnItsBackground() throws Exception {
        OnlineLiveSettingActivity setting = liveSettings();
        ((android.widget.CheckBox) setting.findViewById(R.id.csrec_read_licence_checkbox)).setChecked(true);
        setting.findViewById(R.id.csrec_live_tag_ll).performClick(); // the tag panel slides in
        for (int i = 0; i < 60; i++) {
            drawFrame(setting.getWindow().getDecorView());
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
        waitForText(setting, "PUBG Mobile").performClick();
        ((TextView) setting.findViewById(R.id.csrec_live_title_edit)).setText("Evening run");
        setting.findViewById(R.id.csrec_portrait_btn).performClick();
        setting.findViewById(R.id.csrec_online_live_control_btn).performClick();
        for (String prompt : new String[]{"", "modifyGender"}) { // the privacy prompt, then the screen capture's consent and the gender prompt
            assertTrue(waitFor(() -> setting.getSupportFragmentManager().findFragmentByTag(prompt) != null));
            setting.getSupportFragmentManager().findFragmentByTag(prompt).getView().findViewById(R.id.csrec_dialog_negative_btn).performClick();
            if (prompt.isEmpty()) {
                shadowOf(setting).receiveResult(shadowOf(setting).getNextStartedActivity(), Activity.RESULT_OK, screencapture.ScreenCaptureConsent.grant());
            }
        }
        assertTrue(waitFor(() -> shadowOf(setting).peekNextStartedActivity() != null));
        org.robolectric.android.controller.ActivityController<?> live = Robolectric.buildActivity(tv.miroro.record.ui.onlinelive.FullScreenChatNewActivity.class, shadowOf(setting).getNextStartedActivity()).setup();
        as("13800000002", "chat/send.htm", "roomId=" + call("api/live-room/status.htm").getJSONObject("data").getLong("id") + "&content=hello");
        waitForText(live.get(), "hello");
        live.pause().stop(); // she leaves the app
        org.robolectric.shadows.ShadowWindowManagerImpl windows = org.robolectric.shadow.api.Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(android.content.Context.WINDOW_SERVICE));
        assertTrue("no floating panel", waitFor(() -> windows.getViews().stream().anyMatch(w -> w.findViewById(R.id.ll_toolbar) != null)));
        View panel = windows.getViews().stream().filter(w -> w.findViewById(R.id.ll_toolbar) != null).findFirst().get();
        int drawn = ((android.graphics.drawable.BitmapDrawable) panel.getBackground()).getBitmap().getPixel(0, 0);
        touch(panel.findViewById(R.id.iv_icon_left)); // the menu, where she turns the messages on
        touch(panel.findViewById(R.id.btn_msg_show));
        touch(panel.findViewById(R.id.ll_toolbar)); // the room's chat
        TextView name = ((View) findText(panel, "Bob").getParent()).findViewById(R.id.tv_name), words = ((View) name.getParent()).findViewById(R.id.csrec_msg_owner_msg_content);
        assertTrue("his name runs into his words", words.getLeft() > name.getRight());
        touch(panel.findViewById(R.id.iv_icon_left)); // the menu
        for (TextView text : new TextView[]{name, words, panel.findViewById(R.id.tv_last_msg), panel.findViewById(R.id.btn_home), panel.findViewById(R.id.btn_share)}) {
            assertTrue(text.getText() + " can't be read", contrast(text.getCurrentTextColor(), drawn) >= 4.5);
        }
        touch(panel.findViewById(R.id.btn_msg_show)); // the messages off again
        touch(panel.findViewById(R.id.btn_capture)); // 截屏 collapses the panel to its ball
        View ball = windows.getViews().stream().filter(w -> w.findViewById(R.id.csrec_floating_icon) != null).findFirst().get();
        assertTrue("the ball's window covers the screen under it", ball.getWidth() == ball.findViewById(R.id.csrec_floating_icon).getWidth() && ball.getHeight() < 1920);
        live.start(); // back in the live
        assertTrue("the panel stays", waitFor(() -> !windows.getViews().contains(panel) && !windows.getViews().contains(ball)));
        live.resume().get().findViewById(R.id.btn_stop_live).performClick();
        recorder.destroy();
    }

    private org.robolectric.android.controller.ServiceController<ScreenRecorderService> recorder;

    /** Alice opens the live settings from the "+" menu, the recorder service bound to it. */
    private OnlineLiveSettingActivity liveSettings() throws Exception {
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000001");
        com.jalvebex.miroro.MiroRoTV main = startMain();
        tapPlusMenu(main, "直播");
        Application app = RuntimeEnvironment.getApplication();
        recorder = Robolectric.buildService(ScreenRecorderService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ScreenRecorderService.class), recorder.get().onBind(null));
        return next(main, OnlineLiveSettingActivity.class);
    }

    /** The chats a test opened stay out of a later test's IM home (the sessions are held for the process). */
    @After
    public void forgetChats() {
        com.jalvebex.miroro.im.session.ChatSessionManager.destroy();
    }

    /** In a chat on a phone the extras' 拍照 and 相册 show their images and words inside their cells; a touch on 相册 opens the album. */
    @Test
    public void chatExtrasFitTheirCellsAndOpenTheAlbum() throws Exception {
        startIm();
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000002");
        assertTrue("IM not connected", waitFor(() -> !tv.miroro.im.client.ImClientExecutor.getImClientId().isEmpty()));
        call("api/subscribe/add.htm", "uid", "1004"); // Bob follows Alice
        com.jalvebex.miroro.MiroRoTV main = startMain();
        ((ViewPager) main.findViewById(com.jalvebex.miroro.R.id.vp_main)).setCurrentItem(1);
        assertTrue(waitFor(() -> main.findViewById(com.jalvebex.miroro.R.id.im_to_attention) != null));
        main.findViewById(com.jalvebex.miroro.R.id.im_to_attention).performClick();
        Activity attention = next(main, com.jalvebex.miroro.view.activity.user.UserAttentionActivity.class);
        attention.findViewById(com.jalvebex.miroro.R.id.im_remind).performClick();
        Activity im = next(attention, com.jalvebex.miroro.view.activity.im.IMEntranceActivity.class);
        ((ViewPager) im.findViewById(com.jalvebex.miroro.R.id.view_pager)).setCurrentItem(2, false); // the friends' tab
        touch(waitForText(im, "Alice"));
        View extras = im.findViewById(com.jalvebex.miroro.R.id.iv_btn_extended);
        assertTrue("the chat did not open", waitFor(extras::isShown));
        android.graphics.Canvas screen = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(1080, 1920, android.graphics.Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 60; frame++) { // the pager slides to the chat as frames draw
            im.getWindow().getDecorView().draw(screen);
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
        touch(extras);
        ViewGroup menu = im.findViewById(com.jalvebex.miroro.R.id.chat_extended_menu);
        assertTrue(waitFor(() -> menu.isShown() && menu.getChildCount() == 2));
        for (int i = 0; i < 2; i++) {
            ViewGroup cell = (ViewGroup) menu.getChildAt(i);
            android.widget.ImageView image = cell.findViewById(com.jalvebex.miroro.R.id.iv_extended_item_image);
            TextView word = cell.findViewById(com.jalvebex.miroro.R.id.tv_extended_item_name);
            assertTrue(word.getText() + "'s image past its cell", image.getDrawable() != null && image.getRight() <= cell.getWidth() && image.getWidth() > 0);
            assertTrue(word.getText() + " cut", word.getWidth() >= word.getTextSize() * word.length());
        }
        touch(menu.getChildAt(1));
        Intent album = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue("相册 opened no album", album != null && Intent.ACTION_GET_CONTENT.equals(album.getAction()) && "image/*".equals(album.getType()));
    }

    /** A picture of her space's gallery opens the viewer, which hides the page under its save and counter, the counter reading on it; a touch on save offers 保存图片. */
    @Test
    public void spaceGalleryViewerHidesThePage() throws Exception {
        for (String picture : new String[]{"7002.png", "7003.png"}) {
            as("13800000001", "api/user/addAvatar.htm", "url=http://127.0.0.1/" + picture);
        }
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000003");
        com.jalvebex.miroro.MiroRoTV main = startMainAsReturningUser();
        touch(waitForText(main, main.getString(com.jalvebex.miroro.R.string.home_dynamics)));
        View post = waitForText(main, "Hello from Alice");
        for (int frame = 0; frame < 30; frame++) { // the pager slides to the posts as frames draw
            drawFrame(post);
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
        while (post.findViewById(com.jalvebex.miroro.R.id.tv_nickname) == null) {
            post = (View) post.getParent();
        }
        touch(post.findViewById(com.jalvebex.miroro.R.id.tv_nickname));
        Activity space = next(main, com.jalvebex.miroro.ui.Activity_MyRoom_.class);
        android.widget.GridView gallery = space.findViewById(com.jalvebex.miroro.R.id.gridview);
        assertTrue(waitFor(() -> gallery.isShown() && gallery.getChildCount() == 2));
        drawFrame(gallery);
        touch(gallery.getChildAt(0));
        View viewer = space.findViewById(com.jalvebex.miroro.R.id.expanded_image);
        TextView counter = viewer.findViewById(com.jalvebex.miroro.R.id.tv_pic_index);
        assertTrue("no viewer", viewer.isShown() && "1/2".contentEquals(counter.getText()));
        View behind = counter;
        while (!(behind.getBackground() instanceof ColorDrawable) && behind != viewer) {
            behind = (View) behind.getParent();
        }
        assertTrue("the page shows through the viewer", behind.getBackground() instanceof ColorDrawable && behind.getBackground().getAlpha() == 255);
        assertTrue("the counter unreadable", contrast(counter.getCurrentTextColor(), ((ColorDrawable) behind.getBackground()).getColor()) >= 4.5);
        touch(viewer.findViewById(com.jalvebex.miroro.R.id.iv_extra));
        DialogFragment menu = (DialogFragment) ((android.support.v4.app.FragmentActivity) space).getSupportFragmentManager().findFragmentByTag("picOperateDialog");
        assertTrue("save offers no 保存图片", menu != null && "保存图片".contentEquals(((TextView) menu.getDialog().findViewById(com.jalvebex.miroro.R.id.tv_operate_01)).getText()));
        touch(menu.getDialog().findViewById(com.jalvebex.miroro.R.id.tv_operate_01)); // the menu closes
        touch(viewer.findViewById(com.jalvebex.miroro.R.id.pic)); // a tap on the picture closes the viewer into its cell
        assertTrue("the viewer not closed into its cell", !viewer.isShown() && gallery.isShown() && closedInto(viewer, gallery.getChildAt(0)));
        touch(gallery.getChildAt(1));
        assertTrue("the space takes no touches", viewer.isShown() && "2/2".contentEquals(counter.getText()));
        for (int action : new int[]{android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.ACTION_UP}) { // back, as the window hands it on
            space.dispatchKeyEvent(new android.view.KeyEvent(action, android.view.KeyEvent.KEYCODE_BACK));
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue("back not closing the viewer into its cell", !viewer.isShown() && gallery.isShown() && !space.isFinishing() && closedInto(viewer, gallery.getChildAt(1)));
    }

    /** The viewer, as its closing zoom left it (pivot at its corner), is drawn over the cell: as wide and on its centre. */
    private static boolean closedInto(View viewer, View cell) {
        int[] parent = new int[2], at = new int[2];
        ((View) viewer.getParent()).getLocationInWindow(parent);
        cell.getLocationInWindow(at);
        float width = viewer.getWidth() * viewer.getScaleX(), height = viewer.getHeight() * viewer.getScaleY();
        return Math.abs(width - cell.getWidth()) < 2 && Math.abs(parent[0] + viewer.getX() + width / 2 - at[0] - cell.getWidth() / 2f) < 2
                && Math.abs(parent[1] + viewer.getY() + height / 2 - at[1] - cell.getHeight() / 2f) < 2;
    }
}
