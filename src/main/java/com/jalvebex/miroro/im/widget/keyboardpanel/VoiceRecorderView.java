/*
 * Shows the recording prompt while the host forwards a button's touch events to onTouch. A press
 * starts the recorder and a 30-second countdown. Dragging above the button switches to the cancel
 * hint. Releasing there discards the audio, and releasing anywhere else stops it and passes the
 * file path and duration to the listener. The timer, the timeout flag and recordAllowed are shared
 * between the touch handler, the timer callbacks and the start, stop and cancel helpers. Detaching
 * from the window cancels the timer and releases the recorder.
 */
package com.jalvebex.miroro.im.widget.keyboardpanel;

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

import com.jalvebex.miroro.R;
import tv.miroro.im.core.utils.VoiceRecorder;

import java.io.File;

import tv.miroro.zues.bus.RxBusHelper;
import tv.miroro.zues.toolkit.permission.PermissionUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.widget.emoji.event.VisibilityEvent;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

/**
 * 录音提示视图
 */
public class VoiceRecorderView extends RelativeLayout {

    private Context context;
    private FrescoThumbnailView waveView;
    private ImageView iconView;
    private TextView hintView;

    private VoiceRecorder recorder;
    /**
     * Wall-clock millis of the last accepted press, updated only when a press is accepted.
     * Starting at 0 lets the first press through, because any current time minus 0 exceeds 2000.
     */
    private long lastPressTime = 0;
    private OnRecordListener recordListener;
    /**
     * Decided on each ACTION_DOWN. It is false when a permission is missing or the press came too
     * soon, and then the UP and MOVE events of that gesture leave the recording and hints alone.
     */
    private boolean recordAllowed = true;
    private TextView timeView;
    private CountDownTimer countDownTimer;
    /**
     * Set when the countdown finishes, which has already stopped the recording, so the later
     * ACTION_UP does not stop it again. Cleared on every accepted press.
     */
    private boolean timeout;

    public VoiceRecorderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.im_chat_voice_record_view, this, true);
        waveView = (FrescoThumbnailView) findViewById(R.id.iv_record_view_wave);
        iconView = (ImageView) findViewById(R.id.iv_record_view_image);
        hintView = (TextView) findViewById(R.id.tv_record_view_hint);
        waveView.setAnimated(true);
        waveView.loadResource(R.drawable.im_record_wave);
        timeView = (TextView) findViewById(R.id.tv_record_time);
        recorder = new VoiceRecorder();
        recorder.setMaxDuration(30);
    }

    public VoiceRecorderView(Context context) {
        // Both shorter constructors chain into the three-argument one, so inflation and recorder
        // setup happen in one place.
        this(context, null);
    }

    public VoiceRecorderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 开始录音
     */
    private void startRecording() {
        try {
            setVisibility(View.VISIBLE);
            showSlideUpHint();
            // onDetachedFromWindow nulls the recorder, so a press after re-attaching needs a fresh
            // instance.
            if (recorder == null) {
                recorder = new VoiceRecorder();
            }
            recorder.startRecord2(context);
            // The countdown starts only after startRecord2 returns normally. If it throws, the
            // catch block undoes everything shown so far.
            startTimer();
        } catch (Exception e) {
            e.printStackTrace();
            // Rollback: discards any partial output, hides the prompt and drops a timer left from
            // an earlier run, so the next press can create a new one.
            recorder.cancelRecord();
            ToastUtils.show(context, R.string.record_view_failed);
            setVisibility(View.GONE);
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
        }
    }

    /**
     * 取消录音
     */
    private void cancelRecording() {
        // Hides the prompt, discards the audio and clears the elapsed-time text. Nulling the timer
        // lets startTimer create a new one on the next press.
        setVisibility(View.GONE);
        recorder.cancelRecord();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        timeView.setText("");
    }

    /**
     * 停止录音并回调结果
     */
    private void stopRecording() {
        setVisibility(View.GONE);
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // The codes from stopRecord2 are handled as follows: -1 shows the file-error toast and -2
        // the failure toast. Because the value is an int, the "under 1" branch only catches 0,
        // which shows the minimum-length message with 1. Any other value is treated as a finished
        // recording.
        int duration = recorder.stopRecord2();
        if (duration == -1) {
            ToastUtils.show(context, R.string.record_view_file_error);
        } else if (duration == -2) {
            ToastUtils.show(context, R.string.record_view_failed);
        } else if (duration >= 0 && duration < 1) {
            ToastUtils.showText(context, context.getString(R.string.record_view_length_error, 1));
        } else {
            // getRecordPath returns "" when there is no regular output file, and new File("") does
            // not exist, so that case also falls into the failure toast.
            String path = getRecordPath();
            File file = new File(path);
            if (!file.exists() || file.isDirectory() || file.length() <= 0) {
                ToastUtils.show(context, R.string.record_view_failed);
                // This early return skips clearing timeView, so the last elapsed-time text stays
                // set.
                return;
            }
            if (recordListener != null) {
                recordListener.onRecordFinished(getRecordPath(), duration);
            }
        }
        timeView.setText("");
    }

    /**
     * 显示上滑取消提示
     */
    public void showSlideUpHint() {
        hintView.setTextColor(context.getResources().getColor(R.color.kas_gray));
        hintView.setText(R.string.record_view_moveup_to_cancel);
        hintView.setBackgroundColor(0);//TextView清除背景色
        iconView.setImageResource(R.drawable.im_record_proceed);
    }

    /**
     * 显示松开取消提示
     */
    public void showCancelHint() {
        hintView.setTextColor(context.getResources().getColor(R.color.white));
        hintView.setText(R.string.record_view_release_to_cancel);
        hintView.setBackgroundResource(R.drawable.im_record_view_hint_background);
        iconView.setImageResource(R.drawable.im_record_cancel);
    }

    /**
     * Returns the recorder's output as an absolute path only when it is an existing non-directory
     * file, otherwise an empty string.
     */
    public String getRecordPath() {
        File r = recorder.getOutputFile();
        if (r != null && r.exists() && !r.isDirectory()) {
            return r.getAbsolutePath();
        } else {
            return "";
        }
    }

    /**
     * Replaces the stored listener on every event and casts v to TextView, so the touched view
     * must be one. It returns true so the whole gesture stays with this handler. Unlisted actions
     * such as ACTION_CANCEL fall to default, which discards the recording and restores the button
     * text.
     */
    public boolean onTouch(View v, MotionEvent event, OnRecordListener listener) {
        recordListener = listener;
        TextView action = (TextView) v;
        switch (event.getActionMasked()) {
            default:
                v.setPressed(false);
                cancelRecording();
                action.setText(R.string.chat_voice_press_say);
                RxBusHelper.post2(new VisibilityEvent(true));
                break;
            case MotionEvent.ACTION_DOWN:
                //判断语音权限
                if (!PermissionUtils.hasPermission(context, Manifest.permission.RECORD_AUDIO)) {
                    recordAllowed = false;
                    ToastUtils.show(context, R.string.permission_audio_denied);
                } else if (!PermissionUtils.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    recordAllowed = false;
                    ToastUtils.show(context, R.string.permission_external_storage_denied);
                } else {
                    long currentTime = System.currentTimeMillis();
                    // Example: with lastPressTime 10000, a press at 11500 gives 1500 and is
                    // rejected without moving lastPressTime. A press at 12001 gives 2001 and
                    // starts recording.
                    if (((currentTime - lastPressTime) > 2000)) {//间隔两秒允许操作
                        lastPressTime = currentTime;
                        recordAllowed = true;
                        //保持pressed状态
                        v.setPressed(true);
                        startRecording();
                        // timeout is reset after startRecording, before any timer tick can finish.
                        timeout = false;
                        action.setText(R.string.chat_voice_release_stop);
                    } else {
                        recordAllowed = false;
                    }
                }
                // Posted on every press, whether or not recording began. Release and cancel post
                // true.
                RxBusHelper.post2(new VisibilityEvent(false));
                break;
            case MotionEvent.ACTION_UP:
                if (recordAllowed) {
                    // A negative y means the finger was lifted above the view's top edge, which is
                    // the same test that shows the cancel hint during MOVE.
                    if (event.getY() < 0) {
                        cancelRecording();
                    } else {
                        // When the countdown already ran out, onFinish has stopped the recording
                        // and delivered the result, so only the button state is reset here.
                        if (!timeout) {
                            stopRecording();
                        }
                    }
                }
                //去掉保持的pressed状态
                v.setPressed(false);
                action.setText(R.string.chat_voice_press_say);
                RxBusHelper.post2(new VisibilityEvent(true));
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // extra fingers do not affect the recording in progress
                break;
            case MotionEvent.ACTION_MOVE:
                // The hint only changes when this gesture actually started recording.
                if (recordAllowed) {
                    if (event.getY() < 0) {
                        showCancelHint();
                    } else {
                        showSlideUpHint();
                    }
                }
                break;
        }
        return true;
    }

    private void startTimer() {
        // The null guard keeps a second countdown from starting. Every stop, cancel and failure
        // path nulls the field so the next press gets a new timer.
        if (countDownTimer == null) {
            countDownTimer = new CountDownTimer(30000L, 1000L) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Elapsed whole seconds: with 27400 ms left this gives (30000 - 27400) / 1000
                    // = 2. The tick at the start gives 0.
                    int count = (int) ((30000L - millisUntilFinished) / 1000L);
                    timeView.setText(context.getString(R.string.record_view_record_time_format, count));
                }

                @Override
                public void onFinish() {
                    ToastUtils.showText(context, context.getString(R.string.voice_record_max_hint, 30));
                    // Set before stopRecording, so the ACTION_UP that follows knows the recording
                    // is already finished.
                    timeout = true;
                    stopRecording();
                }
            };
            countDownTimer.start();
        }
    }

    /**
     * Releases the recorder and nulls it, so startRecording builds a new one if the view is used
     * again.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (recorder != null) {
            recorder.cancelRecord();
            recorder.destroy();
            recorder = null;
        }
    }

    /**
     * Called only when stopRecord2 returned something other than -1, -2 or 0 and the output is an
     * existing, non-empty regular file.
     */
    public interface OnRecordListener {
        void onRecordFinished(String path, int duration);
    }
}
