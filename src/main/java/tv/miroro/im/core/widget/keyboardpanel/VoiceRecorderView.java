/*
 * Turns press-and-hold gestures on a separate speak button into voice recordings, and shows this
 * view as an overlay while recording. The owner forwards every touch event of that button to
 * onPressToSpeakBtnTouch. On down it checks permissions and a two-second debounce. While the
 * finger moves it swaps the cancel hints. On release it either cancels, when the finger is above
 * the button, or stops and hands the file and duration to the callback. A 30-second CountDownTimer
 * shows the elapsed time and stops the recording itself at the limit, and the timer and recorder
 * are released when the view leaves the window.
 */
package tv.miroro.im.core.widget.keyboardpanel;

import android.Manifest;
import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yanzhenjie.permission.checker.DoubleChecker;
import com.yanzhenjie.permission.checker.PermissionChecker;

import java.io.File;

import tv.miroro.athena.R;
import tv.miroro.im.core.utils.VoiceRecorder;
import tv.miroro.zues.utils.T;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

public class VoiceRecorderView extends RelativeLayout {
    private Context context;
    /**
     * Wall-clock time in ms of the last accepted press; starting at 0 lets the first press
     * through.
     */
    private long lastPressTime = 0L;
    /**
     * Set on every ACTION_DOWN; false makes the move, up and cancel events of the same gesture do
     * nothing, both when a permission is missing and when the press was debounced.
     */
    private boolean permissionGranted = true;
    private PermissionChecker permissionChecker = new DoubleChecker();

    private FrescoThumbnailView waveView;
    private ImageView recordImage;
    private TextView hintView;
    private TextView timeView;
    private CountDownTimer countDownTimer;
    /**
     * Set by the timer's onFinish so the release that follows does not stop a recording the timer
     * already stopped.
     */
    private boolean maxTimeReached;

    private VoiceRecorder voiceRecorder;

    /**
     * Replaced on every touch event with the callback passed to onPressToSpeakBtnTouch.
     */
    private VoiceRecorderCallback recorderCallback;

    public VoiceRecorderView(Context context) {
        this(context, null);
    }

    public VoiceRecorderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoiceRecorderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.im_chat_voice_record_view, this, true);
        waveView = (FrescoThumbnailView) findViewById(R.id.iv_record_view_wave);
        recordImage = (ImageView) findViewById(R.id.iv_record_view_image);
        hintView = (TextView) findViewById(R.id.tv_record_view_hint);
        waveView.setAnimated(true);
        waveView.loadResource(R.drawable.im_record_wave);
        timeView = (TextView) findViewById(R.id.tv_record_time);
        voiceRecorder = new VoiceRecorder();
        // Matches the 30-second limit of the timer in startTimer.
        voiceRecorder.setMaxDuration(30);
    }

    private void startRecording() {
        try {
            setVisibility(VISIBLE);
            showMoveUpToCancelHint();
            if (voiceRecorder == null) {
                voiceRecorder = new VoiceRecorder();
            }
            voiceRecorder.startRecord2(context);
            startTimer();
        } catch (Exception e) {
            e.printStackTrace();
            voiceRecorder.cancelRecord();
            T.show(context, R.string.im_record_view_failed);
            setVisibility(GONE);
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
        }
    }

    private void cancelRecording() {
        setVisibility(GONE);
        voiceRecorder.cancelRecord();

        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        timeView.setText("");
    }

    private void stopRecording() {
        setVisibility(GONE);
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        // The -1 and -2 results show different error toasts. Because duration is an int, the third
        // branch matches only 0, which is reported against a 1-second minimum. Any value of 1 or
        // more is accepted.
        int duration = voiceRecorder.stopRecord2();
        if (duration == -1) {
            T.show(context, R.string.im_record_view_file_error);
        } else if (duration == -2) {
            T.show(context, R.string.im_record_view_failed);
        } else if (duration >= 0 && duration < 1) {
            T.show(context, context.getString(R.string.im_record_view_length_error, 1));
        } else {
            // getVoiceFile returns "" when there is no output file, and new File("") fails
            // exists(), so that case also ends with the failure toast below.
            String file = getVoiceFile();

            File f = new File(file);
            if (!f.exists() || f.isDirectory() || f.length() <= 0) {
                T.show(context, R.string.im_record_view_failed);
                return;
            }

            if (recorderCallback != null) {
                recorderCallback.onRecordComplete(getVoiceFile(), duration);
            }
        }
        timeView.setText("");
    }

    public void showMoveUpToCancelHint() {
        hintView.setTextColor(context.getResources().getColor(R.color.im_kas_gray));
        hintView.setText(R.string.im_record_view_moveup_to_cancel);
        // Colour 0 is fully transparent, clearing the background that showReleaseToCancelHint
        // sets.
        hintView.setBackgroundColor(0);
        recordImage.setImageResource(R.drawable.im_record_proceed);
    }

    public void showReleaseToCancelHint() {
        hintView.setTextColor(context.getResources().getColor(R.color.im_white));
        hintView.setText(R.string.im_record_view_release_to_cancel);
        hintView.setBackgroundResource(R.drawable.im_record_view_hint_background);
        recordImage.setImageResource(R.drawable.im_record_cancel);
    }

    public String getVoiceFile() {
        File file = voiceRecorder.getOutputFile();
        if (file != null && file.exists() && !file.isDirectory()) {
            return file.getAbsolutePath();
        }
        return "";
    }

    /**
     * Must get every touch event of the speak button, and that button must be a TextView, because
     * it is cast and its label is switched between the press and release texts. It always returns
     * true, so the button keeps receiving the rest of the gesture; a disabled button is ignored
     * but the event is still consumed.
     */
    public boolean onPressToSpeakBtnTouch(View v, MotionEvent event, VoiceRecorderCallback callback) {
        if (v.isEnabled()) {
            this.recorderCallback = callback;
            TextView speakButton = (TextView) v;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // The press stops at the first missing permission with its own toast; the
                    // storage check needs both write and read.
                    boolean hasRecordAudioPermission = permissionChecker.hasPermission(context, Manifest.permission.RECORD_AUDIO);
                    if (!hasRecordAudioPermission) {
                        permissionGranted = false;
                        T.show(context, R.string.im_permission_audio_denied);
                        break;
                    }
                    boolean hasStoragePermission = permissionChecker.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
                    if (!hasStoragePermission) {
                        permissionGranted = false;
                        T.show(context, R.string.im_permission_external_storage_denied);
                        break;
                    }

                    // presses within two seconds of the last accepted one are ignored
                    long currentTime = System.currentTimeMillis();
                    // lastPressTime moves only on an accepted press: with one accepted at 10000
                    // ms, a press at 11500 is ignored (1500 is not above 2000) and one at 12100 is
                    // accepted (2100 is above 2000).
                    if (currentTime - lastPressTime > 2 * 1000) {
                        lastPressTime = currentTime;
                        permissionGranted = true;
                        v.setPressed(true);

                        startRecording();
                        // Reset for each new recording so the release stops it, unless the timer
                        // reaches the limit first.
                        maxTimeReached = false;
                        speakButton.setText(R.string.im_chat_voice_release_stop);
                    } else {
                        permissionGranted = false;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (permissionGranted) {
                        // finger above the button means the recording will be cancelled on release
                        if (event.getY() < 0) {
                            showReleaseToCancelHint();
                        } else {
                            showMoveUpToCancelHint();
                        }
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                case MotionEvent.ACTION_POINTER_UP:
                    // extra fingers do not affect the recording in progress
                    break;
                case MotionEvent.ACTION_CANCEL:
                // ACTION_CANCEL and any action not listed end the gesture exactly as ACTION_UP
                // does below.
                default:
                    if (permissionGranted) {
                        if (event.getY() < 0) {
                            cancelRecording();
                        } else {
                            // When the timer already stopped the recording at the limit, stopping
                            // again is skipped.
                            if (!maxTimeReached) {
                                stopRecording();
                            }
                        }
                    }

                    v.setPressed(false);
                    speakButton.setText(R.string.im_chat_voice_press_say);
                    break;
                case MotionEvent.ACTION_UP:
                    if (permissionGranted) {
                        if (event.getY() < 0) {
                            cancelRecording();
                        } else {
                            if (!maxTimeReached) {
                                stopRecording();
                            }
                        }
                    }

                    v.setPressed(false);
                    speakButton.setText(R.string.im_chat_voice_press_say);
                    break;
            }
        }
        return true;
    }

    private void startTimer() {
        if (countDownTimer == null) {
            int totalAmount = 30;
            // Ticks every second for 30 s. The first onTick comes right after start with about
            // 30000 ms left and shows 0; with 27400 ms left, (30000 - 27400) / 1000 gives 2
            // seconds.
            countDownTimer = new CountDownTimer(totalAmount * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    int secondsPast = (int) ((totalAmount * 1000 - millisUntilFinished) / 1000);
                    timeView.setText(context.getString(R.string.im_record_view_record_time_format, secondsPast));
                }

                @Override
                public void onFinish() {
                    T.show(context, context.getString(R.string.im_voice_record_max_hint, totalAmount));
                    maxTimeReached = true;
                    // Stops the recording and delivers it through the callback without waiting for
                    // the finger to lift.
                    stopRecording();
                }
            };
            countDownTimer.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The timer is cancelled first so its onFinish cannot call stopRecording on a recorder
        // that is being destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        if (voiceRecorder != null) {
            voiceRecorder.cancelRecord();
            voiceRecorder.destroy();
            // Nulled here, which is why startRecording builds a new recorder when it finds none.
            voiceRecorder = null;
        }
    }

    /**
     * Receives the absolute path from getVoiceFile and the duration from stopRecord2, which is at
     * least 1 when this is called.
     */
    public interface VoiceRecorderCallback {
        void onRecordComplete(String voiceFilePath, int voiceTimeLength);
    }

}
