/*
 * Drives one screen-recording session: onStart binds ScreenRecorderService, and once connected the
 * activity starts a new recording, resumes displaying one already running, or stops one the
 * service reports finished. Starting may first pass through a screen-capture consent request,
 * whose result re-enters startRecording. While recording, the activity itself is posted to a
 * Handler each second to redraw the elapsed time from startTimeMillis. When the service reports
 * the muxed file, the activity stops and either deletes the file or opens it in VideoEditActivity.
 */
package tv.miroro.record.ui.recordlauncher;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import android4.com.jalvebex.screenrecorder.nativeapi.RecorderUtil;

import com.jalvebex.miroro.record.video.VideoWorker;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import tv.miroro.record.R;
import tv.miroro.record.ScreenRecorderService;
import tv.miroro.record.event.BusEvent;
import tv.miroro.record.event.BusProvider;
import tv.miroro.record.event.SynPrivacyEvent;
import tv.miroro.record.ui.base.BaseDialogActivity;
import tv.miroro.record.utils.MiroRoLuUtils;
import tv.miroro.record.utils.CsMideaProjection;
import tv.miroro.record.utils.InteractHelper;
import tv.miroro.record.utils.TCUtils;
import tv.miroro.record.utils.Utils;
import tv.miroro.record.utils.WindowUtils;

/**
 * 录制界面
 */
public class LocalRecordActivity extends BaseDialogActivity implements View.OnClickListener, Runnable {

    private TextView timeText = null;
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected, so every use checks it for
     * null.
     */
    private ScreenRecorderService recordService;
    private Handler handler = new Handler();
    /**
     * -1 means no recording is being timed; otherwise it is the service's start time, used by the
     * ticking label and by the minimum-length check.
     */
    private long startTimeMillis = -1;
    private CheckBox privacyToggle = null;
    private ScreenRecorderService.OnMuxListener muxListener = new ScreenRecorderService.OnMuxListener() {
        @Override
        public void onMuxStart(String filePath) {

        }

        @Override
        public void onMuxFinished(int error, String path, long length, long duration, long width, long height) {
            // Stops the service and finishes this activity before the file is handled, so the
            // editor opens on its own.
            stopRecording();
            // error flag 4: the recorded file is discarded
            if ((error & 4) > 0) {
                new File(path).delete();
            } else {
                // The file path is carried as the path of the intent's data Uri.
                Uri uri = new Uri.Builder().appendPath(path).build();
                Intent intent = new Intent(LocalRecordActivity.this, VideoEditActivity.class);
                intent.setAction("com.jalvebex.miroro.lu.action.record_to_video_edit");
                intent.setData(uri);
                startActivity(intent);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent == null) {
            finish();
        } else {
            // A missing extra defaults to portrait; any other value selects the landscape layout
            // and orientation.
            int orientation = intent.getIntExtra("orientation", Configuration.ORIENTATION_PORTRAIT);
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                setContentView(R.layout.csrec_activity_recording);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                setContentView(R.layout.csrec_activity_recording_land);
            }

            View stopBtn = this.findViewById(R.id.csrec_btn_stop_record);
            stopBtn.setOnClickListener(this);
            timeText = (TextView) this.findViewById(R.id.csrec_tv_time);

            privacyToggle = (CheckBox) this.findViewById(R.id.csrec_cb_privacy_toggle);
            privacyToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Each toggle change is broadcast on the bus, so the privacy state is synced
                    // by listeners rather than stored here.
                    BusProvider.getInstance().getBus().post(new SynPrivacyEvent(isChecked));
                    InteractHelper.getInstance().onInteract(buttonView);
                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Intent intent = new Intent(this, ScreenRecorderService.class);
        bindService(intent, serviceConnection, Service.BIND_AUTO_CREATE);
        // Posts 0 on start and the current startTimeMillis on stop; -1 is posted when no recording
        // is being timed.
        BusProvider.getInstance().getBus().post(new BusEvent<Long>(0L));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the once-a-second refresh while hidden; restoreRecordingState reposts it after the
        // service connects again.
        unbindService(serviceConnection);
        handler.removeCallbacks(this);
        BusProvider.getInstance().getBus().post(new BusEvent<Long>(startTimeMillis));
    }

    @Override
    public void onBackPressed() {
        // Moves the task to the background instead of finishing, so the activity is not closed by
        // the back key.
        moveTaskToBack(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 17 is the request code used for the capture-consent intent in startRecording.
        if (requestCode == 17) {
            if (resultCode == RESULT_OK) {
                // Stores the granted projection before retrying, so the second startRecording pass
                // can use it.
                CsMideaProjection.getInstance().setProjectionResult(getApplicationContext(), resultCode, data);
                startRecording();
            } else {
                MiroRoLuUtils.showToast(getString(R.string.csrec_start_record_failed));
                finish();
            }
        }
    }

    /**
     * Returns true when the service is already recording. It adopts the service's start time and
     * privacy mode, so a rebound activity shows the running session instead of starting a new one.
     */
    private boolean restoreRecordingState() {
        boolean isRecording = false;
        if (recordService != null && recordService.isRecording()) {
            startTimeMillis = recordService.getStartTime();
            // The timer is only restarted for a positive start time; otherwise startTimeMillis
            // would make the displayed duration meaningless.
            if (startTimeMillis > 0) {
                handler.post(this);
            }
            if (privacyToggle != null) {
                privacyToggle.setChecked(ScreenRecorderService.isPrivacyMode());
            }
            isRecording = true;
        }
        return isRecording;
    }

    public void startRecording() {
        if (restoreRecordingState()) {
            return;
        }
        boolean bRecord = true;
        //android 5.0以上需要用户确认
        if (RecorderUtil.getInstance().isAND_V5() && !CsMideaProjection.getInstance().hasProjection()) {
            // Asks for capture consent when the isAND_V5 check is true and no projection is held
            // yet; recording then continues from onActivityResult, not here.
            Intent intent = CsMideaProjection.createCaptureIntent(this);
            try {
                startActivityForResult(intent, 17);
                bRecord = false;
            } catch (Exception err) {
                // If the consent screen cannot be launched, a message is shown and the activity is
                // left open without recording.
                bRecord = false;
                WindowUtils.showMessage(LocalRecordActivity.this, getString(R.string.csrec_rom_do_not_support));
            }
        }
        if (bRecord) {
            VideoWorker.VideoConfig config = new VideoWorker.VideoConfig(this);
            config.setQuality(VideoWorker.VideoConfig.Quality.HD);
            config.setOrientation(getRequestedOrientation());

            if (recordService != null) {
                Bitmap watermarkBmp = BitmapFactory.decodeResource(getResources(), R.drawable.watermark);
                float scale;
                // Orientation 0 equals ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE. For example, a
                // config height of 1080 gives a scale of 1080 / 720 = 1.5, so a 200×100 watermark
                // becomes 300×150.
                if (config.getOrientation() == 0) {
                    scale = config.getHeight() / 720.f;
                } else {
                    scale = config.getWidth() / 720.f;
                }
                Bitmap newBmp = Bitmap.createScaledBitmap(watermarkBmp,
                        Math.round(watermarkBmp.getWidth() * scale),
                        Math.round(watermarkBmp.getHeight() * scale),
                        false);
                // createScaledBitmap can return the source bitmap when the size is unchanged, so
                // the source is only recycled when a distinct copy was made.
                if (newBmp != watermarkBmp) {
                    watermarkBmp.recycle();
                }
                // When isAND_V4_4 is true, no projection is passed to the service, and a failed
                // start reports the not-root message instead of the generic failure.
                boolean useCamera = RecorderUtil.getInstance().isAND_V4_4();
                recordService.init(null, config, useCamera ? null:CsMideaProjection.getInstance().getProjection(), newBmp);
                if (!recordService.start(Utils.getRecordDir())) {
                    if (useCamera) {
                        WindowUtils.showMessage(LocalRecordActivity.this, getString(R.string.csrec_str_record_not_root));
                    } else {
                        MiroRoLuUtils.showToast(getString(R.string.csrec_start_record_failed));
                    }
                    finish();
                } else {
                    // Takes the start time from the service rather than the local clock, so the
                    // label matches what restoreRecordingState shows later.
                    startTimeMillis = recordService.getStartTime();
                    handler.post(this);

                    Map<String, Object> eventMap = new HashMap<>();
                    eventMap.put("屏幕方向", TCUtils.orientationName(config.getOrientation()));
                    TCAgent.onEvent(this, "录制", null, eventMap);
                }
            } else {
                MiroRoLuUtils.showToast(getString(R.string.csrec_start_record_failed));
                finish();
            }
        }
    }

    public void stopRecording() {
        // Resetting to -1 first, and removing the callback, keeps the label from ticking after
        // stop.
        startTimeMillis = -1L;
        handler.removeCallbacks(this);
        if (recordService != null) {
            recordService.stop();
        }
        finish();
    }

    @Override
    public void run() {
        // For example, 3725 elapsed seconds splits into 1 hour, 2 minutes and 5 seconds, shown as
        // "01:02:05".
        long durationInSeconds = (System.currentTimeMillis() - startTimeMillis) / 1000;
        long hours = durationInSeconds / (60 * 60);
        long minutes = (durationInSeconds % (60 * 60)) / 60;
        long seconds = durationInSeconds % 60;
        String timeString = String.format(Locale.CHINA, "%02d:%02d:%02d", hours, minutes, seconds);
        timeText.setText(timeString);
        // Reschedules itself each second until removeCallbacks runs in stopRecording or onStop.
        handler.postDelayed(this, 1000);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.csrec_btn_stop_record) {
            long currTime = System.currentTimeMillis();
            long durationInSeconds = (currTime - startTimeMillis) / 1000;
            // Stops shorter than 5 seconds are refused with a toast. While startTimeMillis is -1
            // the computed duration is huge, so the stop goes through.
            if (durationInSeconds < 5) {
                MiroRoLuUtils.showToast(LocalRecordActivity.this, getString(R.string.csrec_record_time_cannot_lt_5s));
            } else {
                stopRecording();
            }
        }
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ScreenRecorderService.RecordBinder binder = (ScreenRecorderService.RecordBinder) service;
            recordService = binder.getService();
            // The mux listener is attached before any start or stop, so completion of the file is
            // always reported here.
            recordService.setOnMuxListener(muxListener);
            if (!recordService.isRecording()) {
                startRecording();
            } else {
                //已经录制完成
                if (recordService.isRecordFinished()) {
                    // A session the service reports as finished is closed instead of being shown
                    // again.
                    stopRecording();
                } else {
                    restoreRecordingState();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only clears the reference; recording state stays in the service.
            recordService = null;
        }
    };
}
