/*
 * Records the screen and microphone on its own thread. A MediaProjection-backed ScreenCapture
 * draws frames into an H.264 encoder's input surface while AudioRecord PCM is fed into an AAC
 * encoder, and run() alternates feeding and draining both codecs until quit() sets stopRequested.
 * When localRecording is true, encoded samples go only to an MP4 MediaMuxer whose tracks are added
 * as each encoder reports its output format. Otherwise codec config is sent to the RTMP connection
 * as headers, frames are queued with millisecond timestamps relative to a shared baseTimestamp,
 * and two sender threads drain the queues under rtmpLock; startLocalRecord can write an MP4 copy
 * at the same time. A privacy bitmap handed over under bitmapLock replaces the live picture, and
 * run()'s finally disconnects the stream and releases capture, codecs, microphone and muxer.
 */
package tv.miroro.record;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;

import com.jalvebex.miroro.rtmpdump.RTMPDump;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import tv.miroro.record.utils.MiroRoLuUtils;
import tv.miroro.record.utils.LogUtils;
import tv.miroro.record.utils.RTMPStatistics;
import tv.miroro.record.utils.AppUtils;
import tv.miroro.record.utils.Utils;
import tv.miroro.record.utils.WindowUtils;

/**
 * The capture-and-encode loop lives in run(), so the recorder works only after start(); quit()
 * ends the loop from any thread and run() then releases everything itself.
 */
public class ScreenRecorder extends Thread{
    /**
     * Static, so it is shared by every recorder: create() maps it to the encoded height (500000 to
     * 360, 1000000 to 480, 2000000 to 720; any other value leaves the base at 0), and
     * prepareVideoEncoder uses it as the encoder's target bit rate.
     */
    public static int videoBitrate = 500000;
    private static int lowWidth = 480;
    private static int lowHeight = 360;

    /**
     * Evaluated once when the class initializes, so every recorder built by create() in the same
     * process gets the same file name and timestamp.
     */
    private static final File outputFile = new File(Environment.getExternalStorageDirectory(),
            "record_" + System.currentTimeMillis() +".mp4");

    private static final String VIDEO_MIME_TYPE = "video/avc";
    private static final String AUDIO_MIME_TYPE = "audio/mp4a-latm";
    /**
     * Used both for the AAC encoder format and for AudioRecord, so raw PCM read from the
     * microphone matches what the encoder was configured for.
     */
    private static final int SAMPLE_RATE = 44100;
    /**
     * One channel, matching the CHANNEL_IN_MONO used when the AudioRecord is built.
     */
    private static final int CHANNEL_COUNT = 1;
    private static final int BIT_RATE = 64000;
    /**
     * Goes to KEY_FRAME_RATE; run() passes its own literal 24 to ScreenCapture.start, so the two
     * must be changed together.
     */
    private static final int FRAMES_PER_SECOND = 24;

    /**
     * Read by the constructor: 0 keeps the given width and height, 1 swaps them; any other value
     * leaves both dimensions at 0.
     */
    public static int orientation = 0;
    /**
     * Chooses the mode for the whole run: true writes only to the MP4 muxer created in run(),
     * false starts the RTMP sender threads and queues packets. run() and the drain methods read it
     * throughout, so it must be set before start() and left unchanged while recording.
     */
    public static boolean localRecording = false;
    private MediaProjection mediaProjection = null;
    private ScreenCapture.OnCreateVirtualDisplayListener virtualDisplayListener = null;
    private MediaMuxer muxer = null;
    private MediaCodec videoEncoder = null;

    /**
     * Byte threshold checked by RTMPVideoThread; once the queued video exceeds 10 MiB, older
     * frames are dropped up to the newest key frame.
     */
    private static int maxQueueBytes = 10*1024*1024;
    private int videoWidth = 0; // 存放最终的startcapture的detail width 和 height
    private int videoHeight = 0;
    private String outputPath = null;
    private int bitRate = 0;

    /**
     * Shared by the recording thread and both sender threads as their loop condition;
     * AtomicBoolean makes a set from quit() on another thread visible to all of them.
     */
    private AtomicBoolean stopRequested = new AtomicBoolean(false);
    private Surface inputSurface = null;
    /**
     * Holds the constructor's dpi argument (create() passes 1) and is forwarded unchanged to
     * ScreenCapture.start.
     */
    private int rotation = 0;
    // encoder settings
    private int timeoutUs = 5000;
    /**
     * writeSample writes nothing until this is true, because MediaMuxer accepts samples only after
     * start().
     */
    private boolean muxerStarted = false;
    /**
     * Both indices stay -1 until addTrack assigns them, either in the format-change handlers
     * (local mode) or in startLocalRecord.
     */
    private int videoTrackIndex = -1;
    private int audioTrackIndex = -1;

    private AudioRecord audioRecord = null;
    private MediaCodec audioEncoder = null;
    /**
     * Counts tracks added in local mode; the muxer starts when it reaches 2, or at 1 for video
     * when audio has already failed.
     */
    private int trackFormatCount = 0;

    private Object lock = new Object();
    final int captureSource = 2;
    private long lastVideoPtsNs = 0L;
    /**
     * Reused for every dequeueOutputBuffer call; only the recording thread touches these, so no
     * locking is needed.
     */
    private MediaCodec.BufferInfo videoBufferInfo = new MediaCodec.BufferInfo();
    private MediaCodec.BufferInfo audioBufferInfo = new MediaCodec.BufferInfo();
    private RTMPDump rtmpDump = null;
    /**
     * Serializes every use of rtmpDump: headers sent from the recording thread, sends from both
     * sender threads, and the disconnect in run()'s finally.
     */
    private final Object rtmpLock = new Object();
    private int audioBufferSize = 0;
    private ScreenCapture screenCapture = null;

    /**
     * True between startLocalRecord and stopLocalRecord in streaming mode; while it is set, the
     * drain methods write each sample to the muxer as well as queueing it.
     */
    private boolean isMuxing = false;

    /**
     * Once set, run() stops feeding and draining audio, and release() skips stop() on the audio
     * encoder.
     */
    private boolean audioError = false;
    /**
     * Set when drainVideoEncoder fails; release() then skips stop() on the video encoder, and if
     * audioError is also set, run() posts the server-error toast.
     */
    private boolean videoError = false;

    private Thread audioThread = null;
    private Thread videoThread = null;
    final int retryLimit = 10;
    final int maxQueueDelay = 500;
    /**
     * Millisecond timestamp of the last packet handed to the sender, written by the sender threads
     * and reset to -1 at the start of streaming.
     */
    long lastVideoTimestamp = -1;
    long lastAudioTimestamp = -1;
    /**
     * Set by whichever packet is enqueued first, audio or video, to its time in ms minus 1000, so
     * the first packet goes out at 1000 ms and every later one is relative to it. Example: the
     * first video pts of 5000000 us gives 5000 ms, the base becomes 4000 and the packet is stamped
     * 1000; audio at 5023219 us is then stamped 1023.
     */
    volatile long baseTimestamp = -1;  // ms
    private volatile WeakReference<Bitmap> previewBitmapRef = null;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the recorder, so
     * toasts requested from the recording thread are shown on that thread.
     */
    private Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_AUDIO_SERVER_ERROR:
                    MiroRoLuUtils.showToast(RecordManager.getInstance().getApplication(),
                            RecordManager.getInstance().getApplication().getString(R.string.audio_record_server_error));
                    break;
                case MSG_AUDIO_RECORD_INITITAL_ERROR:
                    MiroRoLuUtils.showToast(RecordManager.getInstance().getApplication(),
                            RecordManager.getInstance().getApplication().getString(R.string.audio_record_initial_error));
                    break;
                case MSG_AUDIO_RECORD_START_ERROR:
                    MiroRoLuUtils.showToast(RecordManager.getInstance().getApplication(),
                            RecordManager.getInstance().getApplication().getString(R.string.audio_record_start_error));
                    break;
            }
        }
    };
    /**
     * A non-null reference means privacy mode (see isPrivacyMode); it is weak, so a bitmap
     * collected before the loop shows it is simply skipped.
     */
    private volatile WeakReference<Bitmap> pendingBitmapRef = null;
    private final Object bitmapLock = new Object();
    /**
     * Set by setPrivacyBitmap and cleared by the recording loop once the bitmap has been passed to
     * ScreenCapture, so each bitmap is applied only once.
     */
    private boolean bitmapPending = false;
    /**
     * Handed to ScreenCapture.start as the starting picture and recycled right after start
     * returns.
     */
    private Bitmap backgroundBitmap = null;

    /**
     * Previous audio pts in microseconds, used to keep audio timestamps from going backwards.
     */
    private long lastAudioPtsUs = 0;

    /**
     * Wall-clock time of the last key frame, used only to log when key frames arrive more than
     * 3000 ms apart.
     */
    long lastKeyFrameTime = -1;
    int frameCounter = 0;

    /**
     * Both formats are captured when the encoders report INFO_OUTPUT_FORMAT_CHANGED;
     * startLocalRecord needs both to add tracks to a muxer in the middle of a stream.
     */
    private MediaFormat videoFormat = null;
    private MediaFormat audioFormat = null;

    /**
     * Used as FIFO queues: the recording thread appends and the sender threads remove index 0.
     * Both sides synchronize on the list object itself so that wait and notifyAll work on it.
     */
    CopyOnWriteArrayList<RTMPPushData> videoPacketQueue = new CopyOnWriteArrayList<>();
    CopyOnWriteArrayList<RTMPPushData> audioPacketQueue = new CopyOnWriteArrayList<>();

    /**
     * One encoded frame ready to send; size is the byte count passed to sendData, and timestamp is
     * in ms relative to baseTimestamp.
     */
    class RTMPPushData{
        byte[] data;
        int size;
        long timestamp;
        boolean keyFrame = false;
    }

    /**
     * width and height arrive in landscape order from create(); the static orientation decides
     * whether they are swapped, and dpi is kept as the rotation passed to ScreenCapture.
     */
    public ScreenRecorder(int width, int height, int bitrate,
                          int dpi, MediaProjection mp,
                          ScreenCapture.OnCreateVirtualDisplayListener listener, String outputp) {
        super();
        if(ScreenRecorder.this.orientation == 0){
            videoWidth = width;
            videoHeight = height;
        }else if(ScreenRecorder.this.orientation == 1){
            videoWidth = height;
            videoHeight = width;
        }
        this.bitRate = bitrate;
        this.rotation = dpi;
        this.mediaProjection = mp;
        this.virtualDisplayListener = listener;
        this.outputPath = outputp;
    }

    /**
     * Derives the encoded size from the display aspect ratio and the bitrate tier. density
     * multiplies both sides, so it cancels out of r; only the ratio of the long side to the short
     * side matters.
     */
    public static ScreenRecorder create(final MediaProjection mediaProjection, final ScreenCapture.OnCreateVirtualDisplayListener ovdl, RTMPDump rtmpDump){
        WindowManager mWindowManager = (WindowManager) RecordManager.getInstance().getApplication().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(mDisplayMetrics);
        int displayHeight = mDisplayMetrics.heightPixels;
        int displayWidth = mDisplayMetrics.widthPixels;
        float density = mDisplayMetrics.density;
        float w = density * Math.max(displayHeight,displayWidth);
        float h = density * Math.min(displayHeight,displayWidth);
        float r = w/h;

        int baseW = 0;
        if(videoBitrate == 1000000){
            baseW = 480;
        }else if(videoBitrate == 2000000){
            baseW = 720;
        }else if(videoBitrate == 500000){
            baseW = 360;
        }

        // Both dimensions are rounded up to a multiple of 16. Example: 1920x1080 gives r about
        // 1.778; with videoBitrate 500000 the base is 360, width is (640+15)/16*16 = 640 and
        // height is (360+15)/16*16 = 368.
        int width = (((int)(baseW*r)+15)/16)*16;
        int height = (baseW+15)/16*16;

        Log.d("ScreenRecorder", " display width = " +  width + " height = " + height);

        ScreenRecorder recorder= new ScreenRecorder(width, height, videoBitrate,
                1, mediaProjection, ovdl, outputFile.getAbsolutePath());
        // Assigned after construction because the constructor has no parameter for it; without it,
        // headers and packets are dropped by the null checks.
        recorder.rtmpDump = rtmpDump;
        return recorder;
    }


    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    /**
     * 将媒体数据保存下来
     * @param localPath
     */
    public void startLocalRecord(String localPath){
        // Works only while streaming and after both encoders have reported their output format;
        // otherwise the call does nothing. keyFrameWritten is reset so that video writes wait for
        // the next key frame. If muxer is already non-null, isMuxing is set but no new file is
        // opened.
        if(!isMuxing && audioFormat != null && videoFormat != null){
            keyFrameWritten = false;
            isMuxing = true;
            if(muxer == null){
                try {
                    // On IOException isMuxing stays true while muxer stays null, so writeSample
                    // then writes nothing.
                    muxer = new MediaMuxer(localPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                    audioTrackIndex = muxer.addTrack(audioFormat);
                    videoTrackIndex = muxer.addTrack(videoFormat);
                    muxer.start();
                    muxerStarted = true;
                    MiroRoLuUtils.showToast(RecordManager.getInstance().getApplication(), "本地录制启动成功！");
                } catch (IOException e) {
                    MiroRoLuUtils.showToast(RecordManager.getInstance().getApplication(), "启动异常");
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 停止本地录制
     */
    public void stopLocalRecord(){
        // isMuxing is cleared first so the drain methods stop calling writeSample. Stopping under
        // the muxer's own monitor excludes a writeSample in progress, and nulling muxer afterwards
        // makes writeSample's identity check fail for a muxer it had already captured.
        if(isMuxing){
            isMuxing = false;
            if(muxer != null){
                synchronized (muxer){
                    try{
                        muxer.stop();
                        muxer.release();
                    }catch (Exception e){
                        e.printStackTrace();
                        MiroRoLuUtils.showToast(RecordManager.getInstance().getApplication(), "停止失败");
                    }
                    muxer = null;
                    isMuxing = false;
                    muxerStarted = false;
                    MiroRoLuUtils.showToast(RecordManager.getInstance().getApplication(), "本地录制停止成功！");
                }
            }
        }
    }

    /**
     * 屏幕截图
     */
    public void takeScreenshot(String capturePath){
        // Screenshots are refused in privacy mode. Otherwise the call does nothing until run() has
        // created screenCapture.
        if(isPrivacyMode()){
            MiroRoLuUtils.showToast(RecordManager.getInstance().getApplication(), RecordManager.getInstance().getApplication().getString(R.string.privacy_mode_can_not_screen_cap));
        }else{
            if(screenCapture != null){
                screenCapture.takeScreenshot(capturePath, getVideoWidth(), getVideoHeight());
            }
        }
    }

    /**
     * 请求停止录制
     */
    public final void quit() {
        // Only sets flags; the recording loop and both sender threads exit at their next check,
        // and run()'s finally does the disconnect and release.
        stopRequested.set(true);
        virtualDisplayListener = null;
    }

    /**
     * 将当前虚拟屏幕设置为隐私模式，画面来自一张静态的bitmap
     * @param bitmap
     */
    public void setPrivacyBitmap(Bitmap bitmap){
        // Any earlier pending bitmap is recycled before being replaced, so the caller must not
        // reuse it. The new one is shown by the recording loop on its next pass.
        if(bitmapLock != null){
            synchronized (bitmapLock){
                recyclePendingBitmap();
                pendingBitmapRef = new WeakReference<Bitmap>(bitmap);
                bitmapPending = true;
            }
        }
    }

    /**
     * 正常直播
     */
    public void clearPrivacyBitmap(){
        // Ends privacy mode by recycling the pending bitmap and restoring live capture. It does
        // nothing until run() has created screenCapture, and until then pendingBitmapRef stays
        // set.
        if(bitmapLock != null && screenCapture != null){
            synchronized (bitmapLock){
                recyclePendingBitmap();
                screenCapture.clearStaticBitmap();
            }
        }
    }

    /**
     * 需要自己回收资源
     */
    private void recyclePendingBitmap(){
        // Callers hold bitmapLock; clearing the reference is what makes isPrivacyMode return
        // false.
        if(pendingBitmapRef != null){
            Bitmap bitmap = pendingBitmapRef.get();
            if(bitmap != null && !bitmap.isRecycled()){
                bitmap.recycle();
            }
        }
        pendingBitmapRef = null;
    }

    /**
     * Recycles any earlier background bitmap; the new one is used by run() when the capture starts
     * and is recycled there.
     */
    public void setBackgroundBitmap(Bitmap bitmap){
        recycleBackgroundBitmap();
        backgroundBitmap = bitmap;
    }

    /**
     * 一定要回收资源
     */
    private void recycleBackgroundBitmap(){
        if(backgroundBitmap != null){
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }
    }

    /**
     * 是否处于隐私模式
     * @return
     */
    public boolean isPrivacyMode() {
        synchronized (bitmapLock){
            return pendingBitmapRef != null;
        }
    }

    /**
     * Message codes handled by messageHandler; each picks which audio error toast is shown.
     */
    static final int MSG_AUDIO_SERVER_ERROR = 51;
    static final int MSG_AUDIO_RECORD_INITITAL_ERROR = 34;
    static final int MSG_AUDIO_RECORD_START_ERROR = 68;

    @Override
    public void run() {
        // Thread.run with no Runnable does nothing, so this call has no effect on the loop below.
        super.run();
        try {
            this.setName("ScreenRecord_Main");
            // In streaming mode the timestamp base, statistics and queues are reset before the
            // sender threads start, so they never see packets from an earlier run.
            if(!ScreenRecorder.localRecording){
                baseTimestamp = -1;
                lastVideoTimestamp = -1;
                lastAudioTimestamp = -1;

                RTMPStatistics.getInstance().reset();

                audioPacketQueue.clear();
                videoPacketQueue.clear();
                audioThread = new RTMPAudioThread();
                videoThread = new RTMPVideoThread();
                audioThread.start();
                videoThread.start();
            }

            lastVideoPtsNs = 0;

            // The video encoder must be ready first, because ScreenCapture.start draws into the
            // inputSurface it creates.
            prepareVideoEncoder();

            prepareAudioEncoder();

            // In local mode the muxer is opened now but started later, once the format-change
            // handlers have added the tracks.
            if(ScreenRecorder.localRecording){
                muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            }

            int recordingState;

            Bitmap bitmap = backgroundBitmap;

            screenCapture = new ScreenCapture(captureSource, mediaProjection, false);
            // ScreenCapture renders into the encoder's input surface, starting from the background
            // bitmap if one was set.
            screenCapture.start(videoWidth, videoHeight, rotation, 24, inputSurface, bitmap, virtualDisplayListener);

            if(bitmap != null){
                recycleBackgroundBitmap();
            }

            // The microphone is opened only after video capture is running; a failure here sets
            // audioError and recording continues with video only.
            initAudioRecord();

            // If startRecording leaves the recorder in the stopped state, audio is marked failed
            // and a toast is posted; the loop then handles only video.
            if(!audioError){
                audioRecord.startRecording();
                recordingState = audioRecord.getRecordingState();
                if(recordingState == AudioRecord.RECORDSTATE_STOPPED){
                    audioError = true;
                    messageHandler.sendEmptyMessage(MSG_AUDIO_RECORD_START_ERROR);
                }
            }else{
                recordingState = AudioRecord.RECORDSTATE_STOPPED;
            }

            // Each pass feeds one PCM buffer, drains at most one audio output, applies any pending
            // privacy bitmap, then draws and drains one video frame. Each codec call waits up to
            // timeoutUs (5 ms).
            while(!stopRequested.get()){
                if(!audioError && recordingState == AudioRecord.RECORDSTATE_RECORDING){
                    feedAudioEncoder();
                    drainAudioEncoder();
                }
                // The bitmap is applied on this thread because drawFrame is also called here, so
                // ScreenCapture is touched from one thread only.
                synchronized (bitmapLock){
                    if(bitmapPending && pendingBitmapRef != null && pendingBitmapRef.get()!= null){
                        screenCapture.showStaticBitmap(pendingBitmapRef.get());
                        bitmapPending = false;
                    }
                }
                drainVideoEncoder();
            }


        } catch (Exception pe) {
            LogUtils.debug("ScreenRecorder", " pe e=" + pe);

            if(audioError && videoError){
                LogUtils.info("ScreenRecorder" , " audio service error");
                messageHandler.sendEmptyMessageDelayed(MSG_AUDIO_SERVER_ERROR, 500);
            }

            // 停止录制屏幕广播
            Intent mediaCodecExceptionIntent = new Intent("stop_record_action");
            RecordManager.getInstance().getApplication().sendBroadcast(mediaCodecExceptionIntent);
        } finally {
            // Disconnect happens under rtmpLock, so it cannot interleave with a send in progress
            // on a sender thread.
            if(!ScreenRecorder.localRecording){
                synchronized (rtmpLock){
                    if(rtmpDump != null){
                        rtmpDump.disconnect();
                    }
                }
            }
            release();
        }
        Log.e("ScreenRecorder", "ScreenRecord_Main thread out");
    }

    /**
     * The minimum buffer size is rounded up to a multiple of 2048 bytes. Example: a minimum of
     * 3528 gives ceil(1.72) = 2, so the buffer is 4096.
     */
    private void initAudioRecord(){
        audioBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        audioBufferSize = (int) Math.ceil(1.0f * audioBufferSize / 2048) * 2048;
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, audioBufferSize);
        // An uninitialized AudioRecord cannot record; audioError makes run() skip startRecording
        // and all audio work.
        if(audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED){
            messageHandler.sendEmptyMessage(MSG_AUDIO_RECORD_INITITAL_ERROR);
            audioError = true;
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void feedAudioEncoder(){
        try{
            int inputBufferId = audioEncoder.dequeueInputBuffer(timeoutUs);
            if (inputBufferId >= 0) {
                ByteBuffer inputBuffer = null;
                // Before Lollipop there is no getInputBuffer, so the buffer array is indexed
                // instead.
                if(!AppUtils.isPreLollipop()){
                    inputBuffer = audioEncoder.getInputBuffer(inputBufferId);
                }else{
                    inputBuffer = audioEncoder.getInputBuffers()[inputBufferId];
                }
                if(inputBuffer != null){
                    inputBuffer.clear();
                    // At most remaining() bytes are read; the count actually read is what gets
                    // queued.
                    int readlen = audioRecord.read(inputBuffer, inputBuffer.remaining());
                    if(readlen != AudioRecord.ERROR_INVALID_OPERATION && readlen != AudioRecord.ERROR_BAD_VALUE)
                        audioEncoder.queueInputBuffer(inputBufferId, 0, readlen, System.nanoTime()/1000, 0);
                }
            }
        }catch (IllegalStateException e){
            // An IllegalStateException from the codec disables audio for the rest of the run,
            // without ending recording.
            audioError = true;
        }

    }

    private static final String TAG = "ScreenRecorder";

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void drainAudioEncoder(){
        try {
            int outputBufferId = audioEncoder.dequeueOutputBuffer(audioBufferInfo, timeoutUs);
            if (outputBufferId == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) { // 仅有一次
                // Saves the output format for startLocalRecord and, in local mode, adds the audio
                // track.
                onAudioFormatChanged();
            } else if (outputBufferId == MediaCodec.INFO_TRY_AGAIN_LATER) {

            } else if (outputBufferId >= 0) {
                ByteBuffer outputBuffer = null;
                if (!AppUtils.isPreLollipop()) {
                    outputBuffer = audioEncoder.getOutputBuffer(outputBufferId);
                } else {
                    outputBuffer = audioEncoder.getOutputBuffers()[outputBufferId];
                }
                // The codec config buffer is sent once as the audio header (1 is used for audio
                // here and in sendData). Its size is then zeroed so it is neither written to the
                // muxer nor queued as a frame.
                if ((audioBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    if(!ScreenRecorder.localRecording && outputBuffer != null){
                        byte[] data = new byte[outputBuffer.limit()];
                        outputBuffer.get(data);
                        for(int i = 0; i < data.length; i++){
                            Log.d(ScreenRecorder.TAG, " audio config byte = " + Integer.toHexString(data[i]));
                        }
                        synchronized (rtmpLock){
                            if(rtmpDump!= null){
                                rtmpDump.sendHeader(data, 1, data.length);
                            }
                        }
                    }
                    audioBufferInfo.size = 0;
                }

                if (audioBufferInfo.size == 0) {
                    outputBuffer = null;
                }

                if (outputBuffer != null) {
                    outputBuffer.position(audioBufferInfo.offset);
                    outputBuffer.limit(audioBufferInfo.offset + audioBufferInfo.size);

                    if(audioBufferInfo.presentationTimeUs < 0){
                        audioBufferInfo.presentationTimeUs = 0L;
                        Log.d("" , "audio presentationTimeUs small 0");
                    }

                    // A pts older than the previous one is moved forward by one frame duration.
                    // 23219 us is 1024 samples at 44100 Hz, the length of one AAC frame.
                    if(audioBufferInfo.presentationTimeUs < lastAudioPtsUs){
                        audioBufferInfo.presentationTimeUs = lastAudioPtsUs + 23219L; // 44100Hz 每帧时长
                    }

                    lastAudioPtsUs = audioBufferInfo.presentationTimeUs;

                    // The sample is copied out because the queued packet outlives the codec
                    // buffer, which is released below.
                    byte[] data = new byte[outputBuffer.limit()];
                    outputBuffer.get(data);

                    // Local mode writes only to the muxer. Streaming queues the packet and, while
                    // isMuxing, also writes it; audio is not held back waiting for a key frame.
                    if(ScreenRecorder.localRecording){
                        writeSample(audioTrackIndex, outputBuffer, audioBufferInfo);
                    }else{
                        if(data.length > 0){
                            if(isMuxing){
                                writeSample(audioTrackIndex, outputBuffer, audioBufferInfo);
                            }
                            enqueueAudioPacket(data, data.length, audioBufferInfo.presentationTimeUs);
                        }
                    }
                }
                // Every dequeued index is returned to the codec; without this it runs out of
                // output buffers and stalls.
                audioEncoder.releaseOutputBuffer(outputBufferId, false);
            }
        }catch (IllegalStateException e){
            audioError = true;
        }
    }

    /**
     * Takes a snapshot of muxer, locks it, and re-checks both muxerStarted and identity, so a
     * sample is never written to a muxer that stopLocalRecord has just stopped and cleared. The
     * BufferInfo parameter is used for both tracks, despite its name.
     */
    private void writeSample(int trackIndex, ByteBuffer outputBuffer, MediaCodec.BufferInfo audioBufferInfo){
        MediaMuxer currentMuxer = muxer;
        if(muxerStarted && currentMuxer != null){
            synchronized (currentMuxer){
                if(muxerStarted && muxer == currentMuxer){
                    currentMuxer.writeSampleData(trackIndex, outputBuffer, audioBufferInfo);
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void drainVideoEncoder(){
        try {
            screenCapture.drawFrame(System.nanoTime());
            final int eInfoOutputBufferIdx = videoEncoder.dequeueOutputBuffer(videoBufferInfo, timeoutUs);
            if(eInfoOutputBufferIdx >= 0){
                ByteBuffer outputBuffer = null;
                if (!AppUtils.isPreLollipop()) {
                    outputBuffer = videoEncoder.getOutputBuffer(eInfoOutputBufferIdx);
                } else {
                    outputBuffer = videoEncoder.getOutputBuffers()[eInfoOutputBufferIdx];
                }
                // The codec config buffer is sent as the video header (0 is used for video here
                // and in sendData). Its size is zeroed so it is not treated as a frame.
                if ((videoBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    if(!ScreenRecorder.localRecording && outputBuffer != null){
                        byte[] data = new byte[videoBufferInfo.size];
                        outputBuffer.position(videoBufferInfo.offset);
                        outputBuffer.limit(videoBufferInfo.offset + videoBufferInfo.size);
                        outputBuffer.get(data);
                        synchronized (rtmpLock){
                            if(rtmpDump!= null){
                                rtmpDump.sendHeader(data, 0, data.length);
                            }
                        }
                    }
                    videoBufferInfo.size = 0;
                }

                if (videoBufferInfo.size == 0) {
                    outputBuffer = null;
                }

                if (outputBuffer != null) {
                    // adjust the ByteBuffer values to match BufferInfo
                    outputBuffer.position(videoBufferInfo.offset);
                    outputBuffer.limit(videoBufferInfo.offset + videoBufferInfo.size);
                    // A zero pts is replaced with the current monotonic time in microseconds, so
                    // enqueueVideoPacket never computes a timestamp from 0.
                    if(videoBufferInfo.presentationTimeUs == 0){
                        Log.d("", " video presentationTimeUs is zero");
                        videoBufferInfo.presentationTimeUs = System.nanoTime()/1000;
                    }

                    byte[] data = new byte[videoBufferInfo.size];
                    outputBuffer.get(data);

                    // Key-frame spacing is logged only when it exceeds 3000 ms, against the
                    // 2-second interval requested in prepareVideoEncoder.
                    if(videoBufferInfo.flags == MediaCodec.BUFFER_FLAG_KEY_FRAME){ // i 帧统计
                        if(lastKeyFrameTime < 0){
                            lastKeyFrameTime = System.currentTimeMillis();
                            Log.e("", "==========keyframe time = " + lastKeyFrameTime);
                        }else{
                            long oldKeyFrameTime = lastKeyFrameTime;
                            lastKeyFrameTime = System.currentTimeMillis();
                            long deltaTime = lastKeyFrameTime - oldKeyFrameTime;
                            if(deltaTime > 3000){
                                Log.e("", "===================keyframe time = " + lastKeyFrameTime + " delta = " + deltaTime);
                            }
                        }
                    }

                    long artBegin = System.currentTimeMillis();
                    if(ScreenRecorder.localRecording){
                        writeSample(videoTrackIndex, outputBuffer, videoBufferInfo);
                    } else{
                        if(data.length > 0){
                            if(isMuxing){
                                // When muxing starts mid-stream, video is written only from the
                                // first key frame onward, so the MP4 begins with a decodable
                                // frame; every later frame is written after that.
                                if(videoBufferInfo.flags == MediaCodec.BUFFER_FLAG_KEY_FRAME && keyFrameWritten == false){
                                    keyFrameWritten = true;
                                }
                                if(keyFrameWritten){
                                    writeSample(videoTrackIndex, outputBuffer, videoBufferInfo);
                                }
                                LogUtils.info("ScreenRecorder" , " write video data consume time == " + (System.currentTimeMillis() - artBegin));
                            }
                            // The frame is queued for RTMP whether or not it was written to the
                            // muxer.
                            enqueueVideoPacket(data, data.length, videoBufferInfo.presentationTimeUs, videoBufferInfo.flags == MediaCodec.BUFFER_FLAG_KEY_FRAME);
                        }
                    }
                }

                // Keep this frame's pts in ns (µs × 1000).
                lastVideoPtsNs = videoBufferInfo.presentationTimeUs*1000;
                // render is false because the output is encoded data, not a frame for display.
                videoEncoder.releaseOutputBuffer(eInfoOutputBufferIdx, false);
            }else if(eInfoOutputBufferIdx == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED){
                onVideoFormatChanged();
            }else if(eInfoOutputBufferIdx == MediaCodec.INFO_TRY_AGAIN_LATER){
                try {
                    Thread.sleep(10);  // Wait for next frame
                } catch (InterruptedException e) {
                    // Ignore
                }
            }
        } catch (Exception e) {
            // videoError makes release() skip stop() on the video encoder. Both kinds of failure
            // become IllegalStateException, so run()'s catch handles them the same way.
            videoError = true;
            if(e instanceof IllegalStateException){
                throw new IllegalStateException(" video MediaCodec error");
            }else{
                throw new IllegalStateException(" openGL error " + e.toString());
            }
        }
    }

    /**
     * Reset by startLocalRecord and set at the first key frame after it; until then
     * drainVideoEncoder writes no video to the muxer.
     */
    private boolean keyFrameWritten = false;

    /**
     * Throws if the muxer has already started, because tracks cannot be added after start. In
     * local mode it adds the video track and starts the muxer once audio has been added too, or
     * right away when audio has already failed.
     */
    private void onVideoFormatChanged() {
        if (muxerStarted) {
            throw new IllegalStateException("output format already changed!");
        }

        // now that we have the Magic Goodies, start the muxer
        videoFormat = videoEncoder.getOutputFormat();
        if(ScreenRecorder.localRecording){
            videoTrackIndex = muxer.addTrack(videoFormat);
            ++trackFormatCount;
            if (trackFormatCount >= 2 || audioError) {
                muxer.start();
                muxerStarted = true;
            }
        }
        Log.i("ScreenRecorder", "started media muxer, videoIndex=" + videoTrackIndex);
    }

    /**
     * In local mode it adds the audio track and starts the muxer once it is the second track. It
     * is not reached after audioError is set, because audio is drained only while audio is
     * healthy.
     */
    private void onAudioFormatChanged() {
        // should happen before receiving buffers, and should only happen once
        audioFormat = audioEncoder.getOutputFormat();
        if(ScreenRecorder.localRecording){
            audioTrackIndex = muxer.addTrack(audioFormat);
            ++trackFormatCount;
            if (trackFormatCount >= 2) {
                muxer.start();
                muxerStarted = true;
            }
        }
    }

    /**
     * The first pass takes the first encoder listing video/avc. The second pass overrides it with
     * any AVC encoder that reports the High profile, and because later matches overwrite earlier
     * ones, the last such encoder in list order wins.
     */
    private void prepareVideoEncoder() throws IOException{
        int codecCount = MediaCodecList.getCodecCount();
        MediaCodecInfo selectedCodecInfo = null;
        for (int i = 0; i < codecCount && selectedCodecInfo == null; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (!codecInfo.isEncoder()) {
                continue;
            }

            String[] types = codecInfo.getSupportedTypes();
            boolean found = false;
            for (int j = 0; j < types.length && !found; j++) {
                if (types[j].equals(VIDEO_MIME_TYPE)) {
                    found = true;
                }
            }
            if (!found) {
                continue;
            }

            selectedCodecInfo = codecInfo;
        }

        // 优先选择支持 High Profile 的编码器
        for(int i = 0; i < MediaCodecList.getCodecCount(); i++){
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if(!codecInfo.isEncoder()){
                continue;
            }
            String[] types = codecInfo.getSupportedTypes();
            for(int j = 0; j < types.length; j++){
                if(types[j].equals(VIDEO_MIME_TYPE)){
                    MediaCodecInfo.CodecCapabilities codecCapabilities = codecInfo.getCapabilitiesForType(types[j]);
                    for(int z = 0; z < codecCapabilities.profileLevels.length; z++){
                        if(codecCapabilities.profileLevels[z].profile == MediaCodecInfo.CodecProfileLevel.AVCProfileHigh){
                            selectedCodecInfo = codecInfo;
                        }
                    }
                }
            }
        }
        Log.d(TAG, "Found " + selectedCodecInfo.getName() + " supporting " + VIDEO_MIME_TYPE);

        // The encoder is created by the chosen name instead of by type, so the High-profile
        // preference actually takes effect.
        videoEncoder = MediaCodec.createByCodecName(selectedCodecInfo.getName());
        // configure the format of the output video
        MediaFormat format = MediaFormat.createVideoFormat(VIDEO_MIME_TYPE, videoWidth, videoHeight);

        // Set some required properties. The media codec may fail if these aren't defined.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, videoBitrate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAMES_PER_SECOND);
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 0);
        // Requests a key frame every 2 seconds; RTMPVideoThread can only trim its queue at key
        // frames, so this also bounds how much is dropped.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 2);

        // create the actual encoder and a surface object to use
        videoEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // The input surface must be created after configure and before start; ScreenCapture draws
        // into it, so no input buffers are queued by hand.
        inputSurface = videoEncoder.createInputSurface();
        videoEncoder.start();
    }

    /**
     * The local audioFormat shadows the field; the field is filled later from the encoder's output
     * format in onAudioFormatChanged. The input format must match the AudioRecord setup, because
     * PCM is fed in unconverted.
     */
    private void prepareAudioEncoder() throws IOException{
        MediaFormat audioFormat = MediaFormat.createAudioFormat(AUDIO_MIME_TYPE, SAMPLE_RATE, CHANNEL_COUNT);
        audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
        audioEncoder = MediaCodec.createEncoderByType(AUDIO_MIME_TYPE);
        audioEncoder.configure(audioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        audioEncoder.start();
    }



    /**
     * stop task
     */
    public void release() {
        LogUtils.info("ScreenRecorder" , " screen record release ");
        if(screenCapture != null){
            screenCapture.release();
            screenCapture = null;
        }
        // An encoder that raised an error is released here without being stopped.
        if(videoEncoder != null){
            if(!videoError){
                videoEncoder.stop();
            }
            videoEncoder.release();
            videoEncoder = null;
        }

        if(audioEncoder != null){
            if(!audioError){
                audioEncoder.stop();
            }
            audioEncoder.release();
            audioEncoder = null;
        }

        // AudioRecord is stopped only if it is initialized and still recording, and always released.
        if(audioRecord != null){
            if(audioRecord.getState() == AudioRecord.STATE_INITIALIZED
                    && audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING){
                audioRecord.stop();
            }
            audioRecord.release();
            audioRecord =null;
        }
        // The muxer is stopped here only in local mode or while a streaming copy is being written;
        // exceptions from stop are logged so that release still finishes.
        if(ScreenRecorder.localRecording || isMuxing){
            if(muxer != null){
                try{
                    muxer.stop();
                    muxer.release();
                }catch (Exception e){
                    e.printStackTrace();
                }
                muxer = null;
            }
        }
    }

    /**
     * 加入视频队列中
     */
    void enqueueVideoPacket(byte[] data, final int size, long timestamp, boolean keyFrame){
        synchronized (videoPacketQueue){
            RTMPPushData rtmpPacket = new RTMPPushData();
            rtmpPacket.data = data;
            rtmpPacket.size = size;
            rtmpPacket.keyFrame = keyFrame;
            RTMPStatistics.getInstance().videoFrameCount++;
            // The first packet of either stream sets the shared base. Example: a pts of 12000000
            // us sets the base to 11000 ms and stamps this packet 1000.
            if(baseTimestamp < 0){
                baseTimestamp = timestamp/1000 - 1000;
            }
            rtmpPacket.timestamp = timestamp / 1000 - baseTimestamp;
            videoPacketQueue.add(rtmpPacket);
            RTMPStatistics.getInstance().videoQueueSize = videoPacketQueue.size();
            videoPacketQueue.notifyAll();
        }
    }

    /**
     * 加入队列中
     */
    void enqueueAudioPacket(byte[] data, final int size, long timestamp){
        // Same conversion as for video. Both methods share baseTimestamp, so audio and video
        // timestamps stay on one timeline whichever stream arrives first.
        synchronized (audioPacketQueue){
            RTMPPushData rtmpPacket = new RTMPPushData();
            rtmpPacket.data = data;
            rtmpPacket.size = size;
            RTMPStatistics.getInstance().audioFrameCount++;
            if(baseTimestamp < 0){
                baseTimestamp = timestamp/1000 - 1000;
            }
            rtmpPacket.timestamp = timestamp/1000 - baseTimestamp;
            audioPacketQueue.add(rtmpPacket);
            audioPacketQueue.notifyAll();
        }
    }

    /**
     * Removes the head packet while holding the queue's monitor, then sends it outside that
     * monitor but under rtmpLock, so enqueueing is not blocked by network sends.
     */
    class RTMPAudioThread extends Thread{
        @Override
        public void run() {
            super.run();
            this.setName("RTMPAudio_Thread");
            while(!ScreenRecorder.this.stopRequested.get()){
                RTMPPushData rtmpPacket = null;
                synchronized (audioPacketQueue){
                    try {
                        if(audioPacketQueue.size() > 0){
                            rtmpPacket = audioPacketQueue.remove(0);
                        }else{
                            // wait releases the monitor and returns after at most 30 ms, or
                            // earlier when enqueueAudioPacket calls notifyAll, so stopRequested is
                            // rechecked regularly.
                            audioPacketQueue.wait(30);
                        }
                    } catch (InterruptedException e) {
                    }
                }
                if (null != rtmpPacket){
                    ScreenRecorder.this.lastAudioTimestamp = rtmpPacket.timestamp;
                    synchronized (rtmpLock){
                        if(rtmpDump!= null){
                            rtmpDump.sendData(rtmpPacket.data, 1, rtmpPacket.size, rtmpPacket.timestamp);
                        }
                    }
                }
            }
            Log.e("ScreenRecorder", "RTMPAudioThread out");
        }
    }

    /**
     * Like the audio sender, but after each removal it totals the bytes still queued and, when
     * they exceed maxQueueBytes, trims the queue to the newest key frame and clears the audio
     * queue.
     */
    class RTMPVideoThread extends Thread{
        @Override
        public void run() {
            this.setName("RTMPVideo_Thread");
            super.run();
            while(!ScreenRecorder.this.stopRequested.get()){
                RTMPPushData rtmpPacket = null;
                synchronized (videoPacketQueue){
                    try{
                        if(videoPacketQueue.size() > 0 ){
                            rtmpPacket = videoPacketQueue.remove(0);
                            int size = videoPacketQueue.size();
                            long bufSize = 0;
                            for(int i = 0; i < size; i++){
                                bufSize += videoPacketQueue.get(i).size;
                            }
                            double m = bufSize*1.0/(1024*1024);
                            // 检查videoPacketQueue队列中所占用的缓存大小 一旦超过10M，将缓存中最新关键帧之前的部分释放掉
                            if(bufSize > maxQueueBytes) {
                                // Example: after the head is taken, the queue holds P,P,K,P,K,P;
                                // the newest key frame is at index 4, so four packets are removed,
                                // leaving K,P. K then replaces the packet taken first, which is
                                // never sent.
                                int index = -1;
                                // 找到最新的关键帧
                                for (int i = videoPacketQueue.size() - 1; i >= 0; --i) {
                                    // keyFrame 关键帧
                                    if (videoPacketQueue.get(i).keyFrame) {
                                        index = i;
                                        break;
                                    }
                                }
                                if (index >= 0) {
                                    // This decrement accounts for the packet taken before
                                    // trimming, which is dropped; the loop below accounts for each
                                    // packet it removes.
                                    if (RTMPStatistics.getInstance().videoQueueSize > 0) {
                                        --RTMPStatistics.getInstance().videoQueueSize;
                                    }
                                    // 舍弃掉之前的包
                                    for (int i = 0; i < index; ++i) {
                                        videoPacketQueue.remove(0);
                                        if (RTMPStatistics.getInstance().videoQueueSize > 0) {
                                            --RTMPStatistics.getInstance().videoQueueSize;
                                        }
                                    }
                                }
                                RTMPStatistics.getInstance().recordDrop();
                                // Even when no key frame is found and nothing is trimmed, the
                                // packet taken first is replaced by the next one.
                                if (videoPacketQueue.size() > 0) {
                                    rtmpPacket = videoPacketQueue.remove(0);
                                }
                                // Audio still queued is discarded together with the dropped video.
                                if (audioPacketQueue.size() > 0) {
                                    synchronized (audioPacketQueue) {
                                        audioPacketQueue.clear();
                                    }
                                }
                            }
                        }else{
                            videoPacketQueue.wait(30);
                        }
                    }catch(InterruptedException e) {
                    }
                }
                if (null != rtmpPacket){
                    ScreenRecorder.this.lastVideoTimestamp = rtmpPacket.timestamp;
                    synchronized (rtmpLock){
                        if(rtmpDump!= null){
                            // The queue-size statistic is decremented only when sendData returns
                            // 0.
                            if(rtmpDump.sendData(rtmpPacket.data, 0, rtmpPacket.size, rtmpPacket.timestamp) == 0
                                    && RTMPStatistics.getInstance().videoQueueSize > 0){
                                --RTMPStatistics.getInstance().videoQueueSize;
                            }
                        }
                    }
                }
            }
            Log.e("ScreenRecorder", "RTMPVideoThread out");
        }
    }

}
