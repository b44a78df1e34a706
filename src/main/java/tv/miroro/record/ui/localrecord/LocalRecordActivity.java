/*
 * Runs a screen recording session as a dialog-style activity while ScreenRecorderService does the
 * capture. onStart binds the service, and onServiceConnected decides whether to start a new
 * recording, stop one that was asked to stop, or resync the UI with one already running.
 * startRecording may first detour through the system capture-permission screen, coming back
 * through onActivityResult, before it configures video, scales the watermark and starts the muxed
 * recording. The activity is itself a Runnable that ticks the elapsed time once per second.
 * Stopping tears down the ticker, stops the service and finishes, and the service's stop callback
 * hands the saved file on to VideoEditActivity.
 */
package tv.miroro.record.ui.localrecord;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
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

import com.jalvebex.miroro.record.video.VideoWorker.VideoConfig;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import tv.miroro.record.R;
import tv.miroro.record.ScreenRecorderService;
import tv.miroro.record.event.EventMessage;
import tv.miroro.record.event.RecordPrivacyEvent;
import tv.miroro.record.ui.base.BaseDialogActivity;
import tv.miroro.record.utils.ClickTracker;
import tv.miroro.record.utils.DialogUtil;
import tv.miroro.record.utils.FileUtils2;
import tv.miroro.record.utils.ScreenCaptureHelper;
import tv.miroro.record.utils.StatisticsUtils;
import tv.miroro.record.utils.ToastUtils;
import tv.miroro.zues.bus.RxBusHelper;
import tv.miroro.zues.utils.NetworkUtils;

public class LocalRecordActivity extends BaseDialogActivity implements
        View.OnClickListener, Runnable {

    private TextView timeView = null;
    private Handler handler = new Handler();
    /**
     * Wall-clock start of the running recording, taken from the service, or -1 when none is known;
     * both the timer and the stop guard measure from it.
     */
    private long startTimeMillis = -1;
    private CheckBox privacyCheckBox = null;
    /**
     * Set only while bound; null before the connection arrives and after it drops.
     */
    private ScreenRecorderService recorderService;
    /**
     * Receives the service's stop report: the activity finishes first, then the file is either
     * discarded or opened for editing.
     */
    private ScreenRecorderService.RecordCallback recorderCallback = new
            ScreenRecorderService.RecordCallback() {
                @Override
                public void onRecordStopped(int errorCode, String savePath,
                                            long duration,
                                            long frameCount, long size, long
                                                    frameDropped) {
                    stopRecording();
                    // Bit value 4 in errorCode selects deletion; errorCode 6 gives 6 & 4 = 4 and
                    // deletes the file, while 1 gives 0 and opens the editor.
                    if ((errorCode & 4) > 0) {
                        File file = new File(savePath);
                        file.delete();
                    } else {
                        Uri.Builder builder = new Uri.Builder();
                        // The save path becomes the path of a scheme-less URI carried as the
                        // Intent's data.
                        Uri uri = builder.appendPath(savePath).build();
                        Intent intent = new Intent(LocalRecordActivity
                                .this, VideoEditActivity.class);
                        intent.setAction("com.jalvebex.miroro.lu.action.record_to_video_edit");
                        intent.setData(uri);
                        startActivity(intent);
                    }
                }

                @Override
                public void onRecordFile(String file){

                }
            };

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder hands over the service object directly, and the callback is attached
            // before any state check so a stop report is not missed.
            ScreenRecorderService.LocalBinder binder = (ScreenRecorderService
                    .LocalBinder) service;
            recorderService = binder.getService();
            recorderService.setRecordCallback(recorderCallback);
            // An idle service starts a new recording, a running one with a pending stop request is
            // stopped, and any other running one is adopted by copying its state.
            if (!recorderService.isRecording()) {
                startRecording();
            } else {
                if (recorderService.isStopRequested()) {
                    stopRecording();
                } else {
                    syncRecordingState();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Detaching the callback stops the service from calling into this activity.
            if (recorderService != null) {
                recorderService.setRecordCallback(null);
            }
            recorderService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if(intent == null){
            finish();
            return;
        }
        // Any value other than portrait selects the landscape layout and locks the activity to
        // landscape.
        int orientation = intent.getIntExtra("orientation", ActivityInfo
                .SCREEN_ORIENTATION_PORTRAIT);
        if(orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.csrec_activity_recording);
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            setContentView(R.layout.csrec_activity_recording_land);
        }
        findViewById(R.id.csrec_btn_stop_record).setOnClickListener(this);
        timeView = (TextView) findViewById(R.id.csrec_tv_time);
        privacyCheckBox = (CheckBox) findViewById(R.id
                .csrec_cb_privacy_toggle);
        privacyCheckBox.setOnCheckedChangeListener(new CompoundButton
                .OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Every toggle is posted on the bus, including state changes made by setChecked in
                // syncRecordingState.
                RxBusHelper.post(new RecordPrivacyEvent(isChecked));
                ClickTracker.getInstance().trackClick(buttonView);
            }
        });
        NetworkUtils.checkNetwork(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        Intent intent = new Intent(this, ScreenRecorderService.class);
        // Binding on each onStart and unbinding on each onStop ties the connection to visibility;
        // BIND_AUTO_CREATE creates the service if it is not running.
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
        RxBusHelper.post(new EventMessage<>(0L));
    }

    @Override
    public void onStop() {
        super.onStop();
        unbindService(serviceConnection);
        handler.removeCallbacks(this);
        // Posts the current start time, which is -1 once recording has stopped, while onStart
        // posts 0.
        RxBusHelper.post(new EventMessage<>(startTimeMillis));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (recorderService != null) {
            recorderService.setRecordCallback(null);
        }
    }

    @Override
    public void onBackPressed() {
        // Back sends the task to the background instead of finishing, so pressing back never calls
        // stopRecording.
        moveTaskToBack(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent
            data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 17 is the request code startRecording uses for the capture-permission screen. On
        // approval the result is handed to ScreenCaptureHelper before the retry, so the retry can
        // get a media projection; refusal ends the session.
        if (requestCode == 17) {
            if (resultCode == Activity.RESULT_OK) {
                ScreenCaptureHelper.getInstance().onPermissionResult(getApplicationContext(),
                        resultCode, data);
                startRecording();
            } else {
                ToastUtils.showToast(getString(R.string
                        .csrec_start_record_failed));
                finish();
            }
        }
    }

    /**
     * Returns true when the bound service is already recording, after restarting the timer from
     * its start time and copying the privacy flag into the checkbox; false tells startRecording to
     * begin a new recording.
     */
    private boolean syncRecordingState() {
        if (recorderService != null && recorderService.isRecording()) {
            startTimeMillis = recorderService.getStartTime();
            // A start time of 0 or less is not usable, so the timer is left stopped.
            if (startTimeMillis > 0) {
                handler.post(this);
            }

            if (privacyCheckBox != null && ScreenRecorderService
                    .getInstance() != null) {
                ScreenRecorderService service = ScreenRecorderService
                        .getInstance();
                privacyCheckBox.setChecked(ScreenRecorderService.isPrivacyOn());
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Does nothing when a recording is already running. On Android 5.0 and later without capture
     * permission it launches the permission screen and returns, and onActivityResult calls it
     * again.
     */
    public void startRecording() {
        if (!syncRecordingState()) {
            boolean startRecording = true;
            // Android 5.0 及以上需要先申请录屏权限
            if (RecorderUtil.getInstance().isAND_V5() &&
                    !ScreenCaptureHelper.getInstance().hasPermission()) {
                Intent intent = ScreenCaptureHelper.createCaptureIntent(this);
                try {
                    startActivityForResult(intent, 17);
                    startRecording = false;
                } catch (Exception e) {
                    DialogUtil.showTip(this, getString(R.string.csrec_rom_do_not_support));
                    startRecording = false;
                }
            }
            if (startRecording) {
                VideoConfig videoConfig = new VideoConfig(this);
                videoConfig.applyPreset(VideoConfig.Preset.HD);
                videoConfig.setOrientation(getRequestedOrientation());
                if (recorderService != null) {
                    Bitmap watermark = BitmapFactory.decodeResource
                            (getResources(), R.drawable.watermark);
                    float ratio;
                    // The ratio divides one config dimension by 720: the height when the
                    // orientation is 0, the width otherwise. A height of 1080 gives 1.5, turning a
                    // 100x40 watermark into 150x60.
                    if (videoConfig.getOrientation() == 0) {
                        ratio = videoConfig.getHeight() / 720.0f;
                    } else {
                        ratio = videoConfig.getWidth() / 720.0f;
                    }
                    Bitmap newWatermark = Bitmap
                            .createScaledBitmap(watermark, Math.round
                                            (watermark.getWidth() * ratio),
                                    Math.round(watermark.getHeight() *
                                            ratio), false);
                    // createScaledBitmap can return the source itself when the size is unchanged,
                    // so the original is recycled only when a new bitmap was made.
                    if (newWatermark != watermark) {
                        watermark.recycle();
                    }
                    boolean isReqRoot = RecorderUtil.getInstance()
                            .isAND_V4_4();
                    // When isAND_V4_4 is true no media projection is passed, and a start failure
                    // is reported with the not-root tip instead of the generic toast.
                    recorderService.prepareRecord(null, videoConfig, isReqRoot ? null :
                            ScreenCaptureHelper.getInstance().getMediaProjection(), newWatermark);
                    if (!recorderService.startMuxRecord(FileUtils2.getRecordPath())) {
                        if (isReqRoot) {
                            DialogUtil.showTip(this, getString(R.string
                                            .csrec_str_record_not_root));
                        } else {
                            ToastUtils.showToast(getString(R.string
                                    .csrec_start_record_failed));
                        }
                        finish();
                    } else {
                        // Takes the start time from the service, the same value syncRecordingState
                        // reads after a rebind, so the clock stays continuous.
                        startTimeMillis = recorderService.getStartTime();
                        handler.post(this);

                        Map<String, String> map = new HashMap<>();
                        map.put("屏幕方向", StatisticsUtils.getOrientationName(videoConfig
                                .getOrientation()));
                        StatisticsUtils.onEvent(this, "录制", null, map);
                    }
                } else {
                    ToastUtils.showToast(getString(R.string
                            .csrec_start_record_failed));
                    finish();
                }
            }
        }
    }

    //停止录制
    public void stopRecording() {
        // Resetting to -1 and removing callbacks stops the clock before the service is told to
        // stop; the activity finishes even when no service is bound.
        startTimeMillis = -1;
        handler.removeCallbacks(this);
        if (recorderService != null) {
            recorderService.stopRecord();
        }
        finish();
    }

    @Override
    public void run() {
        // Elapsed seconds are split into h:m:s: 3725 s gives 1 h, 125 / 60 = 2 min and 3725 % 60 =
        // 5 s, shown as 01:02:05. Hours are not capped, so 100 hours prints as 100:00:00.
        long runningSeconds = (System.currentTimeMillis() -
                startTimeMillis)
                / 1000;
        long hours = runningSeconds / 3600;
        long minutes = (runningSeconds % 3600) / 60;
        long seconds = runningSeconds % 60;
        String text = String.format(Locale.CHINA, "%02d:%02d:%02d",
                hours, minutes, seconds);
        timeView.setText(text);
        // Reposts itself every second; only the removeCallbacks calls in onStop and stopRecording
        // end the loop.
        handler.postDelayed(this, 1000);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.csrec_btn_stop_record) {
            // Uses the same elapsed-time formula as run(), so the guard agrees with the clock the
            // user sees.
            long runningSeconds = (System.currentTimeMillis() -
                    startTimeMillis)
                    / 1000;
            // 录制时间不能少于5秒
            if (runningSeconds < 5) {
                ToastUtils.showContextToast(this, getString(R.string
                        .csrec_record_time_cannot_lt_5s));
                return;
            }
            stopRecording();
        }
    }
}
