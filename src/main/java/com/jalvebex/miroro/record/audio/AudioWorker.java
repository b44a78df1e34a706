/*
 * Runs audio capture and encoding on a dedicated Looper thread and drives everything through
 * handler messages. start2 launches the thread, waits for its handler, then posts a start message
 * that opens the microphone AudioRecord and an AudioEncoderCore. Each frame message offers one
 * buffer of PCM, drains encoded output, then posts the next frame unless paused or stopped, so
 * frames run back to back. PCM comes from the microphone or, after setPcmSource, from a
 * BytesSource; switching pauses frames, stops or reopens the recorder and resets encoder
 * timestamps. stop posts a final end-of-stream frame, releases everything and quits the looper,
 * after which run clears the flags so start2 works again.
 */
package com.jalvebex.miroro.record.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.jalvebex.miroro.record.EventReporter;
import com.jalvebex.miroro.record.data.source.BytesSource;

import java.lang.ref.WeakReference;

/**
 * Encode audio and keep callback.
 */
public class AudioWorker implements Runnable {
    private final String tag = AudioWorker.class.getSimpleName();
    /**
     * Guards running, ready, stopped and paused, and carries the wait/notify handshake between
     * start2 and the worker thread.
     */
    private final Object lock = new Object();
    private AudioConfig config;
    private ThreadGroup threadGroup;
    /**
     * Written on the worker thread and read by callers after start2 returns.
     */
    private volatile WorkerHandler workerHandler;
    private AudioEncoderCore encoder;
    private EventReporter callback;
    private AudioRecord audioRecord;
    private BytesSource pcmSource;

    private boolean running = false;
    private boolean ready = false;
    private boolean stopped = false;
    private boolean paused = false;
    /**
     * When true, each failure during start, frame processing or recorder restart also calls stop.
     */
    private boolean stopOnError = true;

    public AudioWorker() {
        this(new AudioConfig());
    }

    public AudioWorker(AudioConfig config) {
        this.config = config == null ? new AudioConfig() : config;
    }

    public AudioWorker(ThreadGroup threadGroup, AudioConfig config) {
        this(config);
        this.threadGroup = threadGroup;
    }

    public void setCallback(EventReporter callback) {
        this.callback = callback;
    }

    /**
     * Whether the given event code reported by this worker or its encoder is an error.
     */
    public static boolean isErrorCode(int code) {
        // Codes 11, 14 and 16 (config announced, started, stopped) and 24 and 25 (output format
        // changed, encoded buffer) are the non-error codes this worker and its encoder report.
        return code == 21
                || code == 22
                || code == 23
                || code == 26
                || code == 27
                || code == 28
                || code == 12
                || code == 13
                || code == 15;
    }

    /**
     * Blocks the caller until the worker thread has built its handler. A call while running logs
     * and returns; an interrupt during the wait is printed and the wait goes on.
     */
    public void start2() {
        synchronized (lock) {
            if (running) {
                Log.w(tag, "AudioWorker.start : is Running");
                return;
            }
            running = true;
            new Thread(threadGroup, this, "AudioWorker").start();

            // Waiting in a loop guards against spurious wakeups; run sets ready and notifies under
            // the same lock.
            while (!ready) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        // Sent outside the lock; workerHandler is non-null here because ready is set only after it
        // is assigned.
        workerHandler.sendEmptyMessage(WorkerHandler.MSG_START);
    }

    /**
     * Integer division truncates, so 23219 us becomes 23 ms; zero before start or while a
     * timestamp reset is pending.
     */
    public long getFrameDurationMs() {
        return encoder == null ? 0 : encoder.getFrameDurationUs()/1000;
    }

    /**
     * Runs on the worker thread. Steps go in order: announce config, create recorder, create
     * encoder, start recording, start encoder, report 14, queue the first frame. Each failure
     * reports its own code, may stop, and returns false.
     */
    private boolean handleStart() {
        Log.d(tag, "AudioWorker.handleStart : start");
        int audioSampleRate = config.sampleRate;
        int audioChannel = config.channelConfig;
        int audioFormat = config.audioFormat;
        int audioBufferSize = config.bufferSize;

        if (callback != null) {
            callback.report(11, config);
        }

        int minBuffSize = AudioRecord.getMinBufferSize(audioSampleRate, audioChannel, audioFormat);
        // Rounds the platform minimum up to a multiple of the configured buffer size; for example
        // a minimum of 3584 with 2048 gives ceil(1.75) = 2, so 4096 bytes.
        int bufferSize = (int) Math.ceil(1.0f * minBuffSize / audioBufferSize) * audioBufferSize;

        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, config.sampleRate, config.channelConfig, config.audioFormat, bufferSize);
        } catch (IllegalArgumentException e) {
            if (callback != null) {
                callback.report(12, e);
            }
            if (stopOnError) {
                stop();
            }
            return false;
        }

        config.setRecordBufferSize(bufferSize);

        try {
            encoder = new AudioEncoderCore(config, callback);
        } catch (Exception e) {
            if (callback != null) {
                callback.report(21, e);
            }
            if (stopOnError) {
                stop();
            }
            return false;
        }

        try {
            audioRecord.startRecording();
        } catch (IllegalStateException e) {
            if (callback != null) {
                callback.report(13, e);
            }
            if (stopOnError) {
                stop();
            }
            return false;
        }

        try {
            encoder.start();
        } catch (Exception e) {
            if (callback != null) {
                callback.report(22, e);
            }
            if (stopOnError) {
                stop();
            }
            return false;
        }

        if (callback != null) {
            callback.report(14);
        }

        // Starts the self-repeating frame loop.
        workerHandler.sendEmptyMessage(WorkerHandler.MSG_FRAME);
        return true;
    }

    public void setPcmSource(BytesSource source) {
        // Frames are paused first; the record-stop message, handled later on the worker thread,
        // resumes them.
        pauseFrame();
        stopRecord();
        this.pcmSource = source;
    }

    /**
     * Does nothing without a source. The restart message reopens the microphone on the worker
     * thread, while the field is cleared at once on the calling thread.
     */
    public void clearPcmSource() {
        if (pcmSource != null) {
            pauseFrame();
            restartRecord();
            this.pcmSource = null;
        }
    }

    /**
     * Runs on the worker thread for one frame. A PCM source takes priority over the recorder; with
     * neither, nothing is offered but output is still drained.
     */
    private void processFrame(boolean endOfStream) {
        try {
            if (pcmSource != null) {
                byte[] bytes = pcmSource.readBytes();
                encoder.offerBytes(bytes, endOfStream);
            } else if (audioRecord != null) {
                encoder.offerRecord(audioRecord, endOfStream);
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.report(26, e);
            }
            if (stopOnError) {
                stop();
            }
            return;
        }

        try {
            encoder.drainEncoder(endOfStream);
        } catch (Throwable throwable) {
            if (callback != null) {
                callback.report(27, throwable);
            }
            if (stopOnError) {
                stop();
            }
            return;
        }

        // Checked under the lock, so a pause or stop arriving during this frame ends the loop
        // here.
        synchronized (lock) {
            if (stopped || paused) {
                return;
            }
        }

        // Each frame schedules the next; without this post, capture stops after one buffer.
        workerHandler.sendEmptyMessage(WorkerHandler.MSG_FRAME);
    }

    /**
     * Teardown is posted rather than done here, so it runs on the worker thread after messages
     * already queued.
     */
    public void stop() {
        synchronized (lock) {
            if (!running) {
                Log.w(tag, "AudioWorker.stop : is not running");
                return;
            }
            if (stopped) {
                Log.w(tag, "AudioWorker.stop : is stopped");
                return;
            }
        }
        stopped = true;
        workerHandler.sendEmptyMessage(WorkerHandler.MSG_STOP);
    }

    /**
     * The recorder is released in finally even if stop throws. An encoder release failure is
     * reported as 28, and encoder keeps its reference in that case.
     */
    private void handleStop() {
        try {
            if (audioRecord != null) {
                audioRecord.stop();
            }
        } catch (IllegalStateException e) {
            if (callback != null) {
                callback.report(15, e);
            }
        } finally {
            if (audioRecord != null) {
                audioRecord.release();
            }
            audioRecord = null;
        }
        try {
            encoder.release();
            encoder = null;
        } catch (Exception e) {
            if (callback != null) {
                callback.report(28, e);
            }
        }
        if (callback != null) {
            callback.report(16);
        }
    }

    /**
     * removeMessages drops a queued frame; a frame already running sees paused and does not post
     * another.
     */
    public void pauseFrame() {
        synchronized (lock) {
            if (stopped) {
                Log.w(tag, "AudioWorker.pauseFrame : is stopped");
                return;
            }
            if (paused) {
                Log.w(tag, "AudioWorker.pauseFrame : frame is paused");
                return;
            }
            paused = true;
        }
        workerHandler.removeMessages(WorkerHandler.MSG_FRAME);
    }

    /**
     * Posts exactly one frame, which then keeps reposting itself.
     */
    public void resumeFrame() {
        synchronized (lock) {
            if (stopped) {
                Log.w(tag, "AudioWorker.resumeFrame : is stopped");
                return;
            }
            if (!paused) {
                Log.w(tag, "AudioWorker.resumeFrame : frame is not paused");
                return;
            }
            paused = false;
        }
        workerHandler.sendEmptyMessage(WorkerHandler.MSG_FRAME);
    }

    public void stopRecord() {
        synchronized (lock) {
            if (stopped) {
                Log.w(tag, "AudioWorker.stopRecord : is stopped");
                return;
            }
        }
        workerHandler.sendEmptyMessage(WorkerHandler.MSG_RECORD_STOP);
    }

    /**
     * Runs on the worker thread after setPcmSource. The encoder is told to reset timestamps so the
     * switch to the byte source is handled, then the frames paused by setPcmSource resume.
     */
    private void handleRecordStop() {
        try {
            if (audioRecord != null) {
                audioRecord.stop();
                audioRecord.release();
            }
            audioRecord = null;
        } catch (IllegalStateException e) {
            if (callback != null) {
                callback.report(15, e);
            }
        }
        if (encoder != null) {
            encoder.resetTimestamp();
        }
        resumeFrame();
    }

    public void restartRecord() {
        synchronized (lock) {
            if (stopped) {
                Log.w(tag, "AudioWorker.restartRecord : is stopped");
                return;
            }
        }
        workerHandler.sendEmptyMessage(WorkerHandler.MSG_RECORD_START);
    }

    /**
     * If a recorder already exists it only resumes frames. Otherwise it builds and starts a new
     * recorder with the same buffer rounding as handleStart, but keeps the running encoder and
     * only resets its timestamps.
     */
    public boolean handleRestartRecord() {
        if (audioRecord != null) {
            Log.w(tag, "AudioWorker.restartRecord : record is not null");
            resumeFrame();
            return true;
        }
        int audioSampleRate = config.sampleRate;
        int audioChannel = config.channelConfig;
        int audioFormat = config.audioFormat;
        int audioBufferSize = config.bufferSize;

        if (callback != null) {
            callback.report(11, config);
        }

        int minBuffSize = AudioRecord.getMinBufferSize(audioSampleRate, audioChannel, audioFormat);
        int bufferSize = (int) Math.ceil(1.0f * minBuffSize / audioBufferSize) * audioBufferSize;

        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, config.sampleRate, config.channelConfig, config.audioFormat, bufferSize);
        } catch (IllegalArgumentException e) {
            if (callback != null) {
                callback.report(12, e);
            }
            if (stopOnError) {
                stop();
            }
            return false;
        }

        try {
            audioRecord.startRecording();
        } catch (IllegalStateException e) {
            if (callback != null) {
                callback.report(13, e);
            }
            if (stopOnError) {
                stop();
            }
            return false;
        }

        if (encoder != null) {
            encoder.resetTimestamp();
        }

        resumeFrame();

        return true;
    }

    @Override
    public void run() {
        // Raised priority for the capture thread, which has to keep up with the recorder.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_MORE_FAVORABLE);
        // The looper must exist before the handler is made, since a Handler binds to the current
        // thread's looper.
        Looper.prepare();
        synchronized (lock) {
            workerHandler = new WorkerHandler(this);
            ready = true;
            lock.notify();
        }
        // Blocks here processing messages until MSG_STOP quits the looper.
        Looper.loop();

        Log.d(tag, "AudioWorker.run : is quit");
        // Clearing these flags after the loop lets a later start2 launch a fresh thread.
        synchronized (lock) {
            paused = false;
            stopped = false;
            running = false;
            ready = false;
        }
    }

    /**
     * Defaults are 44100 Hz mono 16-bit PCM encoded as AAC at 64 kbps. bufferSize is the step that
     * the recorder buffer size is rounded to, and recordBufferSize stores the rounded result.
     */
    public static class AudioConfig {
        private int sampleRate = 44100;
        private int channelConfig = AudioFormat.CHANNEL_IN_MONO;
        private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
        private int bufferSize = 2048;
        private int recordBufferSize = bufferSize;

        private String mimeType = MediaFormat.MIMETYPE_AUDIO_AAC;
        private int bitrate = 64000;

        public int getSampleRate() {
            return sampleRate;
        }

        public int getBufferSize() {
            return bufferSize;
        }

        public String getMimeType() {
            return mimeType;
        }

        public int getBitrate() {
            return bitrate;
        }

        /**
         * Any channel setting other than stereo counts as one channel.
         */
        public int getChannelCount() {
            switch (channelConfig) {
                case AudioFormat.CHANNEL_IN_MONO:
                    return 1;

                case AudioFormat.CHANNEL_IN_STEREO:
                    return 2;

                default:
                    return 1;
            }
        }

        /**
         * Any encoding other than 16-bit counts as one byte per sample.
         */
        public int getBytesPerSample() {
            switch (audioFormat) {
                case AudioFormat.ENCODING_PCM_16BIT:
                    return 2;

                case AudioFormat.ENCODING_PCM_8BIT:
                    return 1;

                default:
                    return 1;
            }
        }

        public AudioConfig setRecordBufferSize(int bufferSize) {
            this.recordBufferSize = bufferSize;
            return this;
        }
    }

    /**
     * Holds the worker weakly, so messages arriving after the worker has been collected are
     * ignored.
     */
    private static class WorkerHandler extends Handler {
        private static final int MSG_START = 1;
        private static final int MSG_FRAME = 2;
        private static final int MSG_STOP = 3;
        private static final int MSG_RECORD_STOP = 4;
        private static final int MSG_RECORD_START = 5;

        private WeakReference<AudioWorker> owner;

        public WorkerHandler(AudioWorker owner) {
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            AudioWorker worker = owner.get();
            if (worker != null) {
                int type = msg.what;
                Object data = msg.obj;

                switch (type) {
                    case MSG_START:
                        worker.handleStart();
                        break;

                    case MSG_FRAME:
                        worker.processFrame(false);
                        break;

                    case MSG_STOP:
                        // A last frame with end of stream set flushes the encoder before
                        // everything is released and the loop ends.
                        worker.processFrame(true);
                        worker.handleStop();
                        getLooper().quit();
                        break;

                    case MSG_RECORD_STOP:
                        worker.handleRecordStop();
                        break;

                    case MSG_RECORD_START:
                        worker.handleRestartRecord();
                        break;

                    default:
                        break;
                }
            }
        }
    }
}
