package tv.miroro.record.ui.localrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;

import com.jalvebex.miroro.AppTestBase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import screencapture.ScreenCaptureConsent;
import tv.miroro.record.R;
import tv.miroro.record.ScreenRecorderService;

/** The "+" menu's record entry opens its two choices clear of the menu's others, asks for screen capture, records the screen to a file, refuses to stop before 5 s, then opens the editor on the file; a second recording follows. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xxhdpi")
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // the menu's words measured as drawn
public class LocalRecordTest extends AppTestBase {

    @Test
    public void recordsTheScreenToAFileOfAtLeastFiveSeconds() throws Exception {
        LocalRecordActivity recording = openRecording();
        // the system's consent screen: the user allows the capture
        Intent consent = shadowOf(recording).getNextStartedActivity();
        shadowOf(recording).receiveResult(consent, Activity.RESULT_OK, ScreenCaptureConsent.grant());
        assertTrue("not recording", service.isRecording());
        recording.onStop(); // she leaves the page: the record bubble, its menu's 回到录制 brings her back
        org.robolectric.shadows.ShadowWindowManagerImpl windows = org.robolectric.shadow.api.Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(android.content.Context.WINDOW_SERVICE));
        assertTrue("no record bubble", waitFor(() -> windows.getViews().stream().anyMatch(w -> w.findViewById(R.id.csrec_floating_icon) != null)));
        touch(windows.getViews().stream().filter(w -> w.findViewById(R.id.csrec_floating_icon) != null).findFirst().get());
        Thread.sleep(1000); // a tap within a second of the last is ignored (ClickUtils)
        touch(windows.getViews().stream().filter(w -> w.findViewById(R.id.csrec_btn_recording) != null).findFirst().get().findViewById(R.id.csrec_btn_recording));
        Intent back = null;
        for (Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(); i != null; i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) {
            back = i;
        }
        assertEquals("com.jalvebex.miroro.ACTION_BACK_TO_RECORDING", back.getAction());
        recording.onStart();

        recording.findViewById(R.id.csrec_btn_stop_record).performClick();
        assertEquals("录制时间不能少于5秒", ShadowToast.getTextOfLatestToast());
        assertTrue(service.isRecording());

        // the rule counts the wall clock: five real seconds of recording
        for (long end = System.currentTimeMillis() + 5100; System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        recording.findViewById(R.id.csrec_btn_stop_record).performClick();
        assertTrue(recording.isFinishing());
        Intent edit = null;
        for (int i = 0; i < 500 && (edit = shadowOf(recording).peekNextStartedActivity()) == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(VideoEditActivity.class.getName(), edit.getComponent().getClassName());
        assertTrue(new File(edit.getData().getPath()).length() > 0);
        // the trim page it opens: both trim handles lie inside the slider, neither past the screen's edge
        VideoEditActivity editor = Robolectric.buildActivity(VideoEditActivity.class, edit).setup().get();
        android.view.ViewGroup slider = editor.findViewById(R.id.csrec_slid_edit_progress);
        ShadowLooper.idleMainLooper();
        for (int handle : new int[]{62, 73}) {
            assertTrue("a trim handle past the slider", slider.findViewById(handle).getLeft() >= 0 && slider.findViewById(handle).getRight() <= slider.getWidth());
        }
        // once the surface exists (the system's call) and the player knows the video's size (a device's 1280x720), the picture keeps its shape
        android.view.SurfaceView surface = editor.findViewById(R.id.csrec_video_suface_view);
        editor.surfaceCreated(surface.getHolder());
        java.lang.reflect.Field player = VideoEditActivity.class.getDeclaredField("mediaPlayer"), sizes = MediaPlayer.class.getDeclaredField("mOnVideoSizeChangedListener");
        player.setAccessible(true);
        sizes.setAccessible(true);
        MediaPlayer mp = (MediaPlayer) player.get(editor);
        ((MediaPlayer.OnVideoSizeChangedListener) sizes.get(mp)).onVideoSizeChanged(mp, 1280, 720);
        ShadowLooper.idleMainLooper();
        assertTrue("no picture", surface.getWidth() > 0);
        assertEquals(surface.getWidth() * 720 / 1280, surface.getHeight());

        // the recorder is free again: the next recording starts
        shadowOf(recording).getNextStartedActivity();
        tapPlusMenu(main, "录屏", "竖屏录制");
        LocalRecordActivity again = Robolectric.buildActivity(LocalRecordActivity.class, record(1)).setup().get();
        shadowOf(again).receiveResult(shadowOf(again).getNextStartedActivity(), Activity.RESULT_OK, ScreenCaptureConsent.grant());
        assertTrue("a second recording refused", service.isRecording());
    }

    /** Without the user's consent to the capture nothing records: a toast, and the page closes. */
    @Test
    public void refusedCaptureRecordsNothing() throws Exception {
        LocalRecordActivity recording = openRecording();
        shadowOf(recording).receiveResult(shadowOf(recording).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals("启动录制失败", ShadowToast.getTextOfLatestToast());
        assertTrue(recording.isFinishing());
        assertFalse(service.isRecording());
    }

    /** On the trim page a start handle dragged past the end handle stays short of it, and the end handle still moves. */
    @Test
    public void theStartHandleStaysShortOfTheEndHandle() throws Exception {
        LocalRecordActivity recording = openRecording();
        shadowOf(recording).receiveResult(shadowOf(recording).getNextStartedActivity(), Activity.RESULT_OK, ScreenCaptureConsent.grant());
        for (long end = System.currentTimeMillis() + 5100; System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        recording.findViewById(R.id.csrec_btn_stop_record).performClick();
        Intent edit = null;
        for (int i = 0; i < 500 && (edit = shadowOf(recording).peekNextStartedActivity()) == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        android.view.ViewGroup slider = Robolectric.buildActivity(VideoEditActivity.class, edit).setup().get().findViewById(R.id.csrec_slid_edit_progress);
        ShadowLooper.idleMainLooper();
        android.view.View start = slider.findViewById(62), end = slider.findViewById(73);
        drag(start, slider.getWidth()); // far past the end handle
        int right = end.getRight();
        drag(end, -10);
        assertEquals("the end handle stuck", right - 10, end.getRight());
        assertTrue("the start handle passed the end handle", start.getRight() <= end.getLeft());
    }

    /** A finger pressed on the view's centre and moved dx pixels sideways. */
    private static void drag(android.view.View view, float dx) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_UP}) {
            view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, action == android.view.MotionEvent.ACTION_DOWN ? x : x + dx, y, 0));
        }
        ShadowLooper.idleMainLooper();
    }

    private ServiceController<ScreenRecorderService> controller;
    private com.jalvebex.miroro.MiroRoTV main;
    private ScreenRecorderService service;

    @After
    public void stopService() {
        controller.destroy();
    }

    /** The "+" menu's portrait record entry, with the recorder service bound and free space on the card. */
    private LocalRecordActivity openRecording() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
        controller = Robolectric.buildService(ScreenRecorderService.class).create();
        service = controller.get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ScreenRecorderService.class),
                service.onBind(new Intent(app, ScreenRecorderService.class)));
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000001");
        main = startMain();
        tapPlusMenu(main, "录屏"); // its two choices open beside the menu's four, covering none of their icons or words
        java.util.List<android.graphics.Rect> shown = new java.util.ArrayList<>();
        collectParts(main.getWindow().getDecorView(), shown);
        for (int i = 0; i < shown.size(); i++) {
            for (int j = i + 1; j < shown.size(); j++) {
                assertFalse("menu items overlap: " + shown.get(i) + " " + shown.get(j), android.graphics.Rect.intersects(shown.get(i), shown.get(j)));
            }
        }
        touch(findText(main.getWindow().getDecorView(), "竖屏录制"));
        LocalRecordActivity recording = Robolectric.buildActivity(LocalRecordActivity.class, record(1)).setup().get();
        ShadowLooper.idleMainLooper();
        return recording;
    }

    /** The window rects of each shown "+" menu item's icon and word. */
    private static void collectParts(android.view.View v, java.util.List<android.graphics.Rect> parts) {
        for (int i = 0; v instanceof android.view.ViewGroup && v.isShown() && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            android.view.View child = ((android.view.ViewGroup) v).getChildAt(i);
            if (v instanceof com.jalvebex.miroro.widget.circlefloatingactionmenu.SubActionButton) {
                int[] at = new int[2];
                child.getLocationInWindow(at);
                parts.add(new android.graphics.Rect(at[0], at[1], at[0] + child.getWidth(), at[1] + child.getHeight()));
            } else {
                collectParts(child, parts);
            }
        }
    }

    /** The record page's intent, as the "+" menu's entry opened it. */
    private static Intent record(int orientation) {
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LocalRecordActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(orientation, open.getIntExtra("orientation", -1));
        return open;
    }
}
