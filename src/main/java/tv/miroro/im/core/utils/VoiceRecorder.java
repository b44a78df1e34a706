/*
 * Records microphone audio to an AAC/MPEG-4 file named by the current time, in a voice folder on
 * external storage, or in the app cache when external storage is not mounted. startRecord2 must
 * come first; stopRecord2 then returns the whole seconds recorded or a negative error code, and
 * cancelRecord deletes the file. When stop or cancel comes less than a second after start, the
 * recorder is moved to pendingRecorders and released a second later through the handler rather
 * than at once; destroy releases any still pending. errorCode, set by a failed start or by
 * onError, takes precedence in stopRecord2.
 */
package tv.miroro.im.core.utils;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;


import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.jalvebex.miroro.utils.WeakHandler;
import tv.miroro.zues.utils.KasLog;

/**
 * 音频录音
 */
public class VoiceRecorder implements MediaRecorder.OnErrorListener {
    public static final String TAG = "voice_recorder";
    /**
     * Sentinel that is neither an error code nor a possible length; it means no failure has been
     * recorded.
     */
    private static final int NO_ERROR = -100;
    public static final int ERROR_DIR_FAILED = -1;
    public static final int ERROR_START_FAILED = -2;
    private MediaRecorder recorder;
    /**
     * Limit in seconds; 0 or less means no limit. It is read only in startRecord2, so set it
     * before starting.
     */
    private int maxDuration;
    private int errorCode = NO_ERROR;
    private long startTime;
    private File outputFile;
    /**
     * Written both on the caller's path and from delayed handler runnables.
     */
    private volatile boolean recording = false;
    /**
     * Recorders whose release is deferred; a recorder is released only while still listed, so the
     * delayed runnable and destroy() cannot release the same one twice.
     */
    private final List<MediaRecorder> pendingRecorders = new ArrayList<MediaRecorder>();
    private WeakHandler handler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return true;
        }
    });

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        errorCode = ERROR_START_FAILED;
        if (mr != null) {
            mr.reset();
        }
    }

    /**
     * 开始录音
     */
    public void startRecord2(Context context) {
        KasLog.debug(TAG, "startRecord()<----");

        // Releases any recorder left from an earlier session and clears its values so they cannot
        // carry into this one.
        releaseRecorder();
        outputFile = null;
        startTime = 0l;

        errorCode = NO_ERROR;
        recording = false;
        File filesDir = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            filesDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/jalvebex/miroro" +  "/im" + "/voice");
        } else {
            File cacheDir = context.getApplicationContext().getCacheDir();
            filesDir = new File(cacheDir + "/jalvebex/miroro" + "/im" + "/voice");
        }
        if (!filesDir.exists() && !filesDir.mkdirs()) {
            errorCode = ERROR_DIR_FAILED;
            KasLog.debug(TAG, "record voice, creating file directory failed");
            return;
        }
        // A millisecond timestamp keeps successive recordings from overwriting each other; the
        // name has no extension.
        String voiceName = "voice_" + String.valueOf(System.currentTimeMillis());
        outputFile = new File(filesDir, voiceName);

        try {
            recorder = new MediaRecorder();
            recorder.setOnErrorListener(this);
            recorder.reset();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            //语音采样率
            recorder.setAudioSamplingRate(44100);
            //语音编码比特率
            recorder.setAudioEncodingBitRate(96 * 1000);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(outputFile.getAbsolutePath());
            if (maxDuration > 0) {
                // Seconds to milliseconds, e.g. 60 becomes 60000.
                recorder.setMaxDuration(maxDuration * 1000);
            }
            recorder.prepare();
            recorder.start();
            this.startTime = System.currentTimeMillis();
            recording = true;
        } catch (Exception e) {
            e.printStackTrace();
            errorCode = ERROR_START_FAILED;
            releaseRecorder();
            if (outputFile != null && outputFile.exists()) {
                outputFile.delete();
            }
            outputFile = null;
            recording = false;
            KasLog.debug(TAG, "record voice, prepare/start media record failed");
        }
        KasLog.debug(TAG, "startRecord()---->");
    }

    public void cancelRecord() {
        // Whole seconds since start, truncated: 999 ms gives 0, so anything under one second takes
        // the deferred-release branch.
        int length = (int) ((System.currentTimeMillis() - this.startTime) / 1000l);
        if (length < 1) {
            // The recorder is detached now and released 1000 ms later by the handler.
            final MediaRecorder pending = recorder;
            recorder = null;
            pendingRecorders.add(pending);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    releasePending(pending);
                    recording = false;
                }
            }, 1000);
        } else {
            releaseRecorder();
            recording = false;
        }

        if (outputFile != null && outputFile.exists()) {
            outputFile.delete();
        }
        outputFile = null;
        recording = false;
        KasLog.debug(TAG, "record voice, cancel record");
    }

    public int stopRecord2() {
        KasLog.debug(TAG, "stopRecord()<----mError=" + errorCode);

        int ret = NO_ERROR;
        // A recorded error takes precedence over the length, so the recorder is left untouched and
        // the code returned as is.
        if (errorCode != NO_ERROR) {
            ret = errorCode;
        } else {
            int length = (int) ((System.currentTimeMillis() - this.startTime) / 1000l);
            if (length < 1) {
                // Returns the truncated length, which is 0 here; the file is kept.
                ret = length;

                final MediaRecorder pending = recorder;
                recorder = null;
                pendingRecorders.add(pending);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        releasePending(pending);
                        recording = false;
                    }
                }, 1000);
            } else {
                ret = length;

                releaseRecorder();
                recording = false;
            }

            // Even with a valid length, a missing output file turns the result into
            // ERROR_DIR_FAILED.
            if (outputFile != null && outputFile.exists() && !outputFile.isDirectory()) {
                KasLog.debug(TAG, "record voice , file : " + outputFile.getAbsolutePath() + " length: " + ret);
                KasLog.debug(TAG, "stopRecord()---->");
            } else {
                ret = ERROR_DIR_FAILED;
                KasLog.debug(TAG, "record voice, voice file does not exists");
            }
        }
        return ret;
    }

    private void releaseRecorder() {
        KasLog.debug(TAG, "releaseMediaRecore()<----");
        if (recorder != null) {
            try {
                recorder.setOnErrorListener(null);
                recorder.stop();
                recorder.reset();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                recorder.release();
                recorder = null;
            }
        }
        KasLog.debug(TAG, "releaseMediaRecore()---->");
    }

    private void releasePending(MediaRecorder mr) {
        // Returning when the recorder is no longer listed makes a second release of the same
        // recorder do nothing.
        if (!pendingRecorders.remove(mr) || mr == null) {
            return;
        }
        try {
            mr.setOnErrorListener(null);
            mr.stop();
            mr.reset();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // release runs in finally, so the recorder is freed even if stop or reset throws.
            mr.release();
        }
    }

    public void destroy() {
        // Runs pending delayed releases at once. After this the handler is null.
        if (handler != null) {
            handler.removeCallbacksAndMessages((Object) null);
            handler = null;
        }
        // Iterates over a copy because releasePending removes each recorder from the list.
        for (MediaRecorder mr : new ArrayList<MediaRecorder>(pendingRecorders)) {
            releasePending(mr);
        }
    }

    /**
     * Null after a failed start or a cancel.
     */
    public File getOutputFile() {
        return outputFile;
    }

    public void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
    }
}
