/*
 * Shows an animated privacy cover while privacy mode is on by queuing a new frame image into the
 * recorder every three seconds. It is driven by SynPrivacyEvent through an Otto @Subscribe method,
 * and everything runs on the Handler made in the constructor. frameIndex is shared between the
 * event method and the repeating runnable: -1 stops the loop and 0–4 picks the next frame.
 */
package tv.miroro.record.event;

import android.graphics.Bitmap;
import android.os.Handler;

import com.squareup.otto.Subscribe;

import tv.miroro.record.RecordManager;
import tv.miroro.record.R;
import tv.miroro.record.ScreenRecorder;
import tv.miroro.record.utils.BitmapUtils;
import tv.miroro.record.utils.LogUtils;

public class RecordEventProcess {
    private final String tag = "RecordEventProcess";
    private Handler handler;
    private int[] horizontalFrames = {
            R.drawable.privacy_hor_1,
            R.drawable.privacy_hor_2,
            R.drawable.privacy_hor_3,
            R.drawable.privacy_hor_4,
            R.drawable.privacy_hor_5
    };

    private int[] verticalFrames = {
            R.drawable.privacy_ver_1,
            R.drawable.privacy_ver_2,
            R.drawable.privacy_ver_3,
            R.drawable.privacy_ver_4,
            R.drawable.privacy_ver_5
    };

    private int frameIndex = -1;
    private Runnable frameRunnable = null;
    private ScreenRecorder frameRecorder = null;

    public RecordEventProcess() {
        // The no-argument Handler binds to the looper of the constructing thread, so this object
        // must be created on a thread that has one.
        handler = new Handler();
    }

    @Subscribe
    public void onEvent(SynPrivacyEvent event) {
        // Any pending frame is cancelled first, so repeated enabling events restart at frame 0
        // rather than running two loops.
        handler.removeCallbacks(frameRunnable);
        boolean isPrivacy = event.enabled;
        final ScreenRecorder recorder = event.recorder;
        if (isPrivacy) {
            frameIndex = 0;
            frameRecorder = recorder;
            // The runnable is built once and reads the recorder from the latest enabling event.
            // Later events reuse it.
            if (frameRunnable == null) {
                frameRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // Stops the loop when privacy has been turned off or the recorder was
                        // missing.
                        if (frameIndex < 0) return;
                        ScreenRecorder recorder = frameRecorder;
                        // Orientation is read on every tick, so the frame set switches if the
                        // screen rotates mid-loop.
                        boolean isHorizontal = ScreenRecorder.orientation == 0;
                        // Each image is decoded at the recorder's current video width and height.
                        int file = isHorizontal ? horizontalFrames[frameIndex] : verticalFrames[frameIndex];
                        if (recorder == null) {
                            frameIndex = -1;
                            return;
                        }
                        int width = recorder.getVideoWidth();
                        int height = recorder.getVideoHeight();
                        Bitmap bitmap = BitmapUtils.adjustBitmap(BitmapUtils.decodeBitmap(RecordManager.getInstance().getApplication().getResources(), file, width, height));
                        LogUtils.info(tag, " decode bitmap width = " + bitmap.getWidth() + " height == " + bitmap.getHeight() + ", size = " + bitmap.getByteCount());
                        recorder.queueBitmap(bitmap);
                        // Cycles 0 to 4 and back; both arrays have five entries, so the horizontal
                        // length serves both.
                        frameIndex = (frameIndex + 1) % horizontalFrames.length;
                        handler.postDelayed(this, 3 * 1000);
                    }
                };
            }
            LogUtils.info(tag, " main handler is comming ");
            handler.post(frameRunnable);
        } else {
            // The -1 index makes the runnable stop even if it was already running. The recorder
            // then goes back to normal capture.
            frameIndex = -1;
            if (recorder != null)
                recorder.resetCapture();
        }
    }

    /**
     * The handler is set to null here, so this object should get no further events after release.
     */
    public void release() {
        handler.removeCallbacksAndMessages(null);
        handler = null;
        frameRunnable = null;
        horizontalFrames = null;
        verticalFrames = null;
    }
}
