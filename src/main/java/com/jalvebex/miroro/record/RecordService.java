/*
 * Runs a screen-recording session as an Android service. An AudioWorker and a VideoWorker encode
 * audio and screen frames, and their callbacks push encoded samples into two shared queues. Either
 * MuxThread writes those samples to an MPEG-4 file through MediaMuxer, or RtmpThread sends them to
 * an RTMP server through RTMPDump. Callers must call prepareRecord first, then startMuxRecord or
 * startRtmpRecord, then stopRecord; checkRecord enforces this order through the flags bitmask and
 * the packed state field. Below Android 5.0 a native daemon is installed and awaited before
 * recording, and the screen surface goes to the native recorder. A Handler-driven privacy mode
 * feeds bundled images, one every 3 seconds, to the BitmapFrameSource that supplies the video
 * worker.
 */
package com.jalvebex.miroro.record;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.projection.MediaProjection;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;

import android4.com.jalvebex.screenrecorder.nativeapi.IDaemonListener;
import android4.com.jalvebex.screenrecorder.nativeapi.RecorderUtil;

import com.jalvebex.miroro.record.audio.AudioWorker;
import com.jalvebex.miroro.record.video.VideoWorker;
import com.jalvebex.miroro.record.video.capture.ScreenCapturer;
import com.jalvebex.miroro.record.video.display.ProjectionSource;
import com.jalvebex.miroro.record.video.frame.BitmapFrameSource;
import com.jalvebex.miroro.record.video.source.FrameSource;
import com.jalvebex.miroro.rtmpdump.RTMPDump;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Description : 录屏Service
 */
public class RecordService extends Service implements ProjectionSource.SurfaceReceiver {
    private String logTag = "RecordService";
    /**录屏线程集合*/
    protected static ThreadGroup recordGroup = new ThreadGroup(Thread.currentThread().getThreadGroup().getParent(), "record");

    /***********************************录制相关*****************************************************/
    protected final int stateStopped = 5;
    /**
     * The state constants pack two 2-bit worker codes into one value: the video code sits in bits
     * 0-1 and the audio code in bits 2-3, using workerStopped = 1 and workerReady = 2. So
     * stateStopped 5 is audio 1 (4) plus video 1, stateStarting 6 is audio stopped with video
     * ready, stateAudioReady 9 is audio ready (8) with video stopped, and stateReady 10 is both
     * ready.
     */
    protected final int stateStarting = 6;
    protected final int stateAudioReady = 9;
    protected final int stateReady = 10;
    protected final int workerReady = 2;//编码器准备完毕
    protected final int workerStopped = 1;//编码器已停止
    /**
     * Equal to stateReady, so the worker callbacks call onRecordReady when the second of the two
     * encoders reports its format.
     */
    protected int stateRecording = 10;
    /**
     * Written only through setAudioFlag and setVideoFlag from the worker callbacks. It is volatile
     * because MuxThread and RtmpThread poll it from their own threads.
     */
    protected volatile int state = stateStopped;//低2位为视频状态, 2~3位为音频状态
    /**
     * Bitmask of flagPrepared and flagStarted. It is set by prepareRecord and the start methods,
     * and reset to 0 by stopCapture and resetRecord; isRecording reads flagStarted from it.
     */
    protected int flags = 0;
    protected final int flagPrepared = 1;
    protected final int flagStarted = 2;

    protected MediaFormat audioFormat;
    protected MediaFormat videoFormat;

    /**
     * Created in startMuxRecord before the workers start, so the format callbacks can add their
     * tracks to it. MuxThread sets it back to null after stopping and releasing it.
     */
    protected MediaMuxer muxer;//录屏
    private MuxThread muxThread;
    protected AudioWorker audioWorker;//推流|录屏
    protected AudioWorker.AudioConfig audioConfig;
    protected VideoWorker videoWorker;
    protected VideoWorker.VideoConfig videoConfig;
    private RtmpThread rtmpThread;
    //安卓5.0以上不需要底层daemon库
    protected boolean daemonReady = false;
    /**
     * Monitor used by prepareDaemon to wait up to 3 s; it is notified when the daemon reports
     * ready or when getting a root process fails.
     */
    protected final Object lock = new Object();

    /**
     * Filled by the worker callbacks and drained by MuxThread or RtmpThread. With the default
     * LinkedBlockingQueue capacity, offer fails only after Integer.MAX_VALUE elements. Both queues
     * are cleared on prepare, stop and destroy.
     */
    protected volatile Queue<EncodedSample> audioQueue = new LinkedBlockingQueue<>();
    protected volatile Queue<EncodedSample> videoQueue = new LinkedBlockingQueue<>();
    /**
     * Muxer track indexes assigned when each worker reports its format. They stay -1 when no muxer
     * exists, as in RTMP mode, and each EncodedSample copies the value current at the time it is
     * created.
     */
    protected int audioTrack = -1, videoTrack = -1;

    /***********************************视频内容Binder相关*******************************************/
    public class LocalBinder extends Binder {
    }

    /**
     * The binder carries no methods, so bound clients can only get it, not call the service
     * through it.
     */
    private LocalBinder binder = new LocalBinder();

    /**
     * Listener given to jInstallDaemon. Only the ready and dead events change state here; the RTMP
     * and error events are ignored.
     */
    protected IDaemonListener daemonListener = new IDaemonListener() {
        @Override
        public void onDeamonReady() {
            Log.d(logTag, "onDeamonReady");
            // Set before notify so that a waiter in prepareDaemon sees true when it wakes, whether
            // it woke from the notify or from the timeout.
            daemonReady = true;
            synchronized(lock) {
                lock.notify();
            }
        }

        @Override
        public void onDeamonDead() {
            Log.d(logTag, "onDeamonDead");
            daemonReady = false;
        }

        @Override
        public void onRTMPSendFailed(int i) { }

        @Override
        public void onRTMPConnectFailed() { }

        @Override
        public void onRTMPConnectOK() { }

        @Override
        public void onRTMPStatistics(long l, long l1, long l2, long l3, long l4, long l5) { }

        @Override
        public void onMiscErrorCode(int i) { }
    };

    /***********************************信息记录相关*************************************************/
    protected long startTime = 0;
    protected MediaProjection projection;
    protected String outputPath;

    /***********************************隐私配置相关*************************************************/
    protected static boolean privacyOn = false;
    protected int[] privacyHorizontalRes = new int[]{
            R.drawable.privacy_hor_1,
            R.drawable.privacy_hor_2,
            R.drawable.privacy_hor_3,
            R.drawable.privacy_hor_4,
            R.drawable.privacy_hor_5
    };
    protected int[] privacyVerticalRes = new int[]{
            R.drawable.privacy_ver_1,
            R.drawable.privacy_ver_2,
            R.drawable.privacy_ver_3,
            R.drawable.privacy_ver_4,
            R.drawable.privacy_ver_5
    };
    /**
     * Created at field initialisation, so it uses the Looper of the thread that constructs the
     * service. All privacy messages run there.
     */
    protected MessageHandler handler = new MessageHandler(this);

    /***********************************生命周期相关*************************************************/
    @Override
    public void onCreate() {
        super.onCreate();
        //安卓4.4机型上监听底层daemon库
        if (RecorderUtil.getInstance().isAND_V4_4()) {
            // Starts listening for the native daemon on Android 4.4 only; prepareDaemon later
            // installs it.
            RecorderUtil.getInstance().jInit(2);
        }
    }

    @Override
    public void onDestroy() {
        // Tears down in the same order as stopRecord: the sending threads stop first, then the
        // record thread group is interrupted, then the encoders stop. The queues are cleared last,
        // so no thread is still draining them.
        super.onDestroy();
        if (rtmpThread != null) {
            rtmpThread.stopThread();
            rtmpThread = null;
        }
        if(muxThread != null) {
            muxThread.stopThread();
            muxThread = null;
        }
        recordGroup.interrupt();
        stopCapture();
        stopForeground(true);
        audioQueue.clear();
        videoQueue.clear();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every binding gets the same LocalBinder instance.
        return binder;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (RecorderUtil.getInstance().isAND_V4_4()) {
            // Tells the native recorder the new orientation on Android 4.4 only: 0 for portrait
            // and 1 for any other orientation.
            int notify = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT ? 0 : 1;
            RecorderUtil.getInstance().nativenotifyRotated(notify);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or empty action falls straight through to the default return. Only two
        // action strings toggle privacy mode here.
        String action = null;
        if (intent != null) {
            action = intent.getAction();
        }
        if (!TextUtils.isEmpty(action)) {
            if (action.equals("com.jalvebex.miroro.record.start_privacy")) {
                startPrivacy();
            }
            else if (action.equals("com.jalvebex.miroro.record.stop_privacy")) {
                stopPrivacy();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /***********************************准备阶段**************************************************/

    protected void setAudioFlag(int flag) {
        // Keeps the video bits 0-1 and replaces the audio bits. From stateStopped 5, audio ready
        // gives (5 & 3) + (2 << 2) = 1 + 8 = 9, which is stateAudioReady. From stateReady 10,
        // audio stopped gives 2 + 4 = 6.
        this.state = (this.state & 3) + (flag << 2);
    }

    protected void setVideoFlag(int flag) {
        // Keeps the audio bits 2-3 and replaces the video bits. From 9, video ready gives (9 &
        // 0xc) + 2 = 8 + 2 = 10, which is stateReady. From 6, video stopped gives 4 + 1 = 5, which
        // is stateStopped.
        this.state = (this.state & 0xc) + flag;
    }

    /**
     * Hook called from a worker callback thread when both encoders are ready; subclasses override
     * it.
     */
    protected void onRecordReady() {

    }

    protected void resetRecord() {
        // Runs only after both workers report stopped. Clearing flagPrepared and the worker
        // references lets prepareRecord run again.
        flags = 0;
        audioWorker = null;
        videoWorker = null;
        audioTrack = -1;
        videoTrack = -1;
        recordGroup.interrupt();
    }

    /**
     * Hook for subclasses, called with the audio error code after the throwable in the event is
     * printed.
     */
    protected void onAudioError(int what) {

    }

    protected void onVideoError(int what) {

    }

    /**
     * Refuses to run unless both workers are stopped and no prepare is pending. It stores the
     * configs, creating defaults for null ones, builds both workers, and wires their events into
     * the state field and sample queues. It installs a BitmapFrameSource over the projection as
     * the video source, and may block up to 3 s in prepareDaemon.
     */
    public void prepareRecord(AudioWorker.AudioConfig config, VideoWorker.VideoConfig videoConfig,
                              MediaProjection projection, Bitmap bm) {
        if(state != stateStopped) {
            Log.w(logTag, "RecordService.prepareRecord : record not stop completely, flag = " + state);
            return;
        }
        if((flags & flagPrepared) != 0) {
            Log.w(logTag, "RecordService.prepareRecord : record have been prepared, flag = " + flags);
            return;
        }
        // Set before any work, so a second call returns early even while this one is still waiting
        // on the daemon.
        flags |= flagPrepared;

        this.audioConfig = config;
        this.videoConfig = videoConfig;
        this.projection = projection;
        audioQueue.clear();
        videoQueue.clear();

        // The field, not the parameter, is checked here, but it was just assigned from the
        // parameter, so a null config gets a default.
        if (audioConfig == null) {
            this.audioConfig = new AudioWorker.AudioConfig();
        }
        // Workers join recordGroup, so recordGroup.interrupt in resetRecord, stopRecord and
        // onDestroy interrupts them together with the mux and RTMP threads.
        audioWorker = new AudioWorker(recordGroup, this.audioConfig);
        audioWorker.setCallback(new EventReporter() {
            @Override
            public void report(int what, Object... obj) {
                // Error events carry a Throwable in obj[0]; the same event then still runs through
                // the code checks below.
                if(AudioWorker.isErrorCode(what)) {
                    ((Throwable)obj[0]).printStackTrace();
                    onAudioError(what);
                }

                // Code 24 carries the encoder's output MediaFormat. The track must be added here,
                // before MuxThread calls muxer.start, which it does only once state reaches
                // stateReady.
                if(what == 24) {
                    MediaFormat mediaFormat = (MediaFormat) obj[0];
                    audioFormat = mediaFormat;
                    if(muxer != null) {
                        audioTrack = muxer.addTrack(mediaFormat);
                    }
                    setAudioFlag(workerReady);
                    // True only when this event completes the pair, meaning video was already
                    // ready; the other callback handles the opposite order.
                    if(stateRecording == state) {
                        Log.d(logTag, "audioWorker ready finish");
                        onRecordReady();
                    }
                } else if(what == 25) {
                    // Code 25 carries the encoded buffer and its BufferInfo, which are wrapped
                    // with the current audioTrack. An OutOfMemoryError while copying drops just
                    // that sample.
                    try {
                        EncodedSample enSample = new EncodedSample(
                                audioTrack, (ByteBuffer) obj[0], (MediaCodec.BufferInfo) obj[1]);
                        if(!audioQueue.offer(enSample)) {
                            Log.w(logTag, "mAudioData is out of size, drop data:" + enSample);
                        }
                    } catch (OutOfMemoryError error) {
                        Log.e(logTag, "audioWorker : ", error);
                    }
                } else if(what == 16) {
                    // Once the video side is also stopped, state becomes stateStopped and the
                    // session resets; otherwise the reset waits for the video worker's stop event.
                    setAudioFlag(workerStopped);
                    if(stateStopped == state) {
                        Log.d(logTag, "audioWorker stop finish");
                        resetRecord();
                    }
                }
            }
        });

        // Same as the audio side: a null parameter leaves the field null, and a default config
        // built from this service replaces it.
        if (videoConfig == null) {
            this.videoConfig = new VideoWorker.VideoConfig(this);
        }
        videoWorker = new VideoWorker(recordGroup, this.videoConfig);
        videoWorker.setEventListener(new EventReporter() {
            @Override
            public void report(int type, Object... obj) {
                // Mirrors the audio callback, with the video track and queue, and with 36 as the
                // stopped code.
                if(VideoWorker.isErrorCode(type)) {
                    ((Throwable)obj[0]).printStackTrace();
                    onVideoError(type);
                }

                // Records the video format and adds the track while a muxer exists. When this
                // completes the pair, onRecordReady runs.
                if (type == 24) {
                    MediaFormat mediaFormat = (MediaFormat) obj[0];
                    videoFormat = mediaFormat;
                    if(muxer != null) {
                        videoTrack = muxer.addTrack(mediaFormat);
                    }
                    setVideoFlag(workerReady);
                    if(stateRecording == state) {
                        Log.d(logTag, "videoWorker ready finish");
                        onRecordReady();
                    }
                } else if(type == 25) {
                    try {
                        EncodedSample enSample = new EncodedSample(
                                videoTrack, (ByteBuffer) obj[0], (MediaCodec.BufferInfo) obj[1]);
                        if(!videoQueue.offer(enSample)) {
                            Log.w(logTag, "mVideoData is out of size, drop data:" + enSample);
                        }
                    } catch (OutOfMemoryError error) {
                        Log.e(logTag, "videoWorker : ", error);
                    }
                } else if(type == 36) {
                    // Whichever worker stops last brings state to 5 and triggers resetRecord.
                    setVideoFlag(workerStopped);
                    if(stateStopped == state) {
                        Log.d(logTag, "videoWorker stop finish");
                        resetRecord();
                    }
                }
            }
        });
        // The frame source wraps the projection source and the given bitmap, and serves as the
        // video worker's listener. getBitmapFrameSource later finds it there to swap privacy
        // images.
        ProjectionSource source = new ProjectionSource(2, projection, false);
        BitmapFrameSource frameSource = new BitmapFrameSource(source, bm, this);
        videoWorker.setListener(frameSource);

        // Runs on the caller's thread and can block it for up to 3 s below Android 5.0.
        prepareDaemon();
    }

    /**
     * Does nothing on Android 5.0 and above. Otherwise it checks whether a daemon process exists
     * and passes the version check, and kills a running but unusable one by pid. If none is
     * usable, it launches the native library through a root process with argument 2. Finally it
     * installs the listener and waits up to 3 s for onDeamonReady.
     */
    protected void prepareDaemon() {
        /**********安卓5.0以上不需要底层daemon库***********/
        if (!RecorderUtil.getInstance().isAND_V5()) {
            //Android4.4 需要查看daemon是否存活
            //在录屏service启动之后，需要确保录屏的服务已经启动，或者被启动，
            //这个是通过root权限的一次childprocess被启动
            boolean isServerRunning = false;
            // True only when a daemon pid was found, the daemon answers as available and its
            // version check passes.
            boolean isServiceAvailable = false;
            int pid = 0;
            //是否正在录屏
            if (ProcessHelper.getInstance().isRecording()) {
                // A pid of 0 from nativeGetService means no daemon process was found.
                pid = RecorderUtil.getInstance().nativeGetService();
                if (pid != 0) {
                    isServerRunning = true;
                }
            }
            //确认当前如果正在录屏的时候，daemon确实是可用的，并且守护进程版本确实是符合的
            if (isServerRunning && RecorderUtil.getInstance().nativeIsServiceAvailable()) {
                if (RecorderUtil.getInstance().nativeCheckServiceVersion()) {
                    isServiceAvailable = true;
                }
            }
            Log.d(logTag, "query service end, isServerRunning = " + isServerRunning +
                    ", isServiceAvailable = " + isServiceAvailable);
            // A daemon that runs but failed either check is killed, when its pid is positive, so
            // that a new one can be launched below.
            if (isServerRunning && !isServiceAvailable) {
                Log.d(logTag, "query service end, kill dead service, pid = " + pid);
                if (pid > 0) {
                    ProcessHelper.getInstance().killProcess(pid);
                }
            }
            //当前不可用
            //当服务不可用的时候需要进行申请root权限，并且设置守护进程
            if (!isServiceAvailable) {
                // The callback may run on another thread. On success it makes the library
                // executable and starts it with argument 2, then blocks until that root process
                // exits.
                ProcessHelper.getInstance().runWithRootProcess(new ProcessHelper.RootCallback() {
                    @Override
                    public void onSuccess(Process process) {
                        DataOutputStream os = null;
                        DataInputStream is = null;
                        try {
                            os = new DataOutputStream(process.getOutputStream());
                            is = new DataInputStream(process.getInputStream());
                            ApplicationInfo appInfo = getApplicationContext().getApplicationInfo();

                            // The library path is built from the app's data directory plus the lib
                            // subdirectory, not from a configured native library directory.
                            File libPath = new File(appInfo.dataDir, "lib");
                            File nativeLib = new File(libPath, "libkasscreenrecord.so");
                            String filePath = nativeLib.getAbsolutePath();
                            // Each command ends with a newline and is flushed, so the root shell
                            // runs it at once.
                            os.writeBytes("chmod 755 " + filePath + " \n");
                            os.flush();
                            os.writeBytes(filePath + " 2 \n");
                            os.flush();
                            //需要阻塞等待入口进程的 exit 然后才能输出退出 log
                            int result = process.waitFor();
                            // Logged only when the root process exits; a daemon that keeps running
                            // leaves this callback blocked in waitFor.
                            Log.d(logTag, "record server exit, result=" + result);
                        } catch (Exception e) {
                            Log.e(logTag, "Unexpected error - Here is what I know:", e);
                        } finally {
                            if (os != null) {
                                try {
                                    os.close();
                                } catch (Exception e) {
                                }
                            }
                            if (is != null) {
                                try {
                                    is.close();
                                } catch (Exception e) {
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure() {
                        Log.e(logTag, "onGetRootProcessFailure");
                        // Wakes the waiting prepareDaemon at once instead of letting it run the
                        // full 3 s, with daemonReady still false.
                        synchronized(lock) {
                            lock.notify();
                        }
                    }
                });
            }
            // Installed whether or not a daemon was launched above, so an already available daemon
            // can report ready through the listener.
            RecorderUtil.getInstance().jInstallDaemon(daemonListener);
            //异步等待底层库准备完毕消息到达
            synchronized(lock) {
                // Checked inside the lock so that a ready event that came before this point is not
                // missed. An interrupt or the 3 s timeout ends the wait with daemonReady still
                // false.
                if(!daemonReady) {
                    try {
                        lock.wait(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            Log.d(logTag, "RecordService.prepareRecordForAnd44 : daemonReady = " + daemonReady);
        }
    }

    /**
     * 是否能够调用开始
     */
    protected boolean checkRecord(String outputPath) {
        // Starting needs all of the following: both workers stopped, a prepare done, no start yet,
        // a ready daemon on Android 4.4, and a non-empty target. For RTMP the target is the URL.
        if(state != stateStopped) {
            Log.w(logTag, "RecordService.checkRecord : record not stop completely, flag = " + state);
            return false;
        }
        if((flags & flagPrepared) == 0) {
            Log.w(logTag, "RecordService.checkRecord : record not prepare, flag = " + (flags & flagPrepared));
            return false;
        }
        if((flags & flagStarted) != 0) {
            Log.w(logTag, "RecordService.checkRecord : record have been started, flag = " + (flags & flagStarted));
            return false;
        }
        // Below 4.4 this check does not apply, so only Android 4.4 refuses to start without the
        // daemon.
        if(RecorderUtil.getInstance().isAND_V4_4() && !daemonReady) {
            Log.w(logTag, "RecordService.checkRecord : daemon service is not started");
            return false;
        }
        if(TextUtils.isEmpty(outputPath)) {
            return false;
        }
        return true;
    }

    /**
     * 显示前台提醒
     */
    private void showForegroundNotification() {
        // Resources are looked up by name at run time, so each missing one (id 0) is skipped
        // rather than failing.
        Notification.Builder builder = new Notification.Builder(this);
        String pkgName = getApplicationContext().getPackageName();
        // From API 21 the icon named ic_launcher_alpha is used instead of ic_launcher.
        boolean isNeedAlphaIcon = (Build.VERSION.SDK_INT >= 21);
        int appResId = getResources().getIdentifier("app_name", "string", pkgName);
        int descResId = getResources().getIdentifier("app_record_service_tip", "string", pkgName);
        String iconName = isNeedAlphaIcon ? "ic_launcher_alpha" : "ic_launcher";
        int iconResId = getResources().getIdentifier(iconName, "mipmap", pkgName);
        // Falls back from the mipmap folder to the drawable folder when the icon is not found
        // among mipmaps.
        if(iconResId == 0) iconResId = getResources().getIdentifier(iconName, "drawable", pkgName);
        if(appResId > 0) builder.setContentTitle(getString(appResId));
        if(descResId > 0) builder.setContentText(getString(descResId));
        if(iconResId > 0) builder.setSmallIcon(iconResId);
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);
        Notification notification = builder.build();
        // hashCode is used as the notification id, so each service instance posts its own
        // foreground notification.
        startForeground(hashCode(), notification);
    }

    /***********************************录制阶段**************************************************/

    public MediaProjection getProjection() {
        // Returns the projection stored by the last prepareRecord, or null before any prepare.
        return projection;
    }

    /**
     * null without a projection (Android 4.x).
     */
    public ScreenCapturer getScreenCapturer() {
        // Builds a new capturer on each call, sized to the video config and the screen density.
        if (projection == null || videoConfig == null) {
            return null;
        }
        return new ScreenCapturer(projection, videoConfig.getWidth(), videoConfig.getHeight(),
                getResources().getDisplayMetrics().densityDpi);
    }

    public long getStartTime() {
        return startTime;
    }

    public String getOutputPath() {
        return outputPath;
    }

    /**
     * After checkRecord passes, it replaces any old mux thread, recreates the output file's
     * directory and the muxer, and goes foreground. It starts both encoders and then MuxThread,
     * which waits for both formats. On success it returns true and records the start time and
     * path; a failed muxer creation returns false with the flags unchanged.
     */
    public boolean startMuxRecord(String outputPath) {
        if(!checkRecord(outputPath)) return false;

        // A leftover mux thread is stopped so that two threads never drain the same queues into
        // different muxers.
        if(muxThread != null) {
            muxThread.stopThread();
            muxThread = null;
        }

        // An existing file at the path is deleted first, and missing parent directories are
        // created.
        File mediaFile = new File(outputPath);
        if(mediaFile.exists()) {
            mediaFile.delete();
        }
        File mediaParent = mediaFile.getParentFile();
        if(mediaParent != null) mediaParent.mkdirs();
        try {
            muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        // The service goes foreground, then starts itself, so it stays running after clients
        // unbind.
        showForegroundNotification();
        Intent intent = new Intent(this, getClass());
        startService(intent);

        // The encoders start after the muxer exists, so their format events can add tracks to it.
        audioWorker.start2();
        videoWorker.start();

        muxThread = new MuxThread(outputPath);
        muxThread.start();

        // Set only after everything started, so a failed muxer creation leaves the session
        // prepared but not started.
        flags |= flagStarted;
        startTime = System.currentTimeMillis();
        this.outputPath = outputPath;
        return true;
    }

    /**
     * Same sequence as startMuxRecord without a muxer. It stores rtmpMode, goes foreground, starts
     * both encoders and runs RtmpThread on the url. It does not set startTime or outputPath.
     */
    public boolean startRtmpRecord(String url, int rtmpMode) {
        boolean isSupport = checkRecord(url);
        if(!isSupport) return false;

        if(rtmpThread != null) {
            rtmpThread.stopThread();
            rtmpThread = null;
        }
        // rtmpMode is stored on the service before the thread starts.
        this.mode = rtmpMode;

        showForegroundNotification();
        Intent intent = new Intent(this, getClass());
        startService(intent);

        audioWorker.start2();
        videoWorker.start();

        // The constructor reads the bit rate and frame rate from videoConfig, which prepareRecord
        // always sets.
        rtmpThread = new RtmpThread(url);
        rtmpThread.start();

        flags |= flagStarted;
        return true;
    }

    @Override
    public void onSurfaceReady(Surface surface) {
        // Called by the projection source when its surface exists. Only below Android 5.0 is that
        // surface handed to the native recorder, with the configured width and height.
        if (!RecorderUtil.getInstance().isAND_V5()) {
            if (videoConfig != null) {
                RecorderUtil.getInstance().jRecorderStart(videoConfig.getWidth(), videoConfig.getHeight(), surface);
            }
        }
    }

    /**
     * Stops both workers, whose stop events later bring state to stateStopped. On Android 4.4 it
     * stops the native recorder and removes the daemon on a separate thread, so the caller does
     * not block.
     */
    protected void stopCapture() {
        if(audioWorker != null) {
            audioWorker.stop();
        }
        if(videoWorker != null) {
            videoWorker.stop();
        }
        if (RecorderUtil.getInstance().isAND_V4_4()) {
            new Thread(){
                @Override
                public void run() {
                    super.run();
                    try {
                        RecorderUtil.getInstance().jRecorderStop();
                        RecorderUtil.getInstance().jUninstallDaemon();
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                    // Cleared after the native calls, even when they throw, so the next
                    // checkRecord on 4.4 needs a new prepareDaemon.
                    daemonReady = false;
                }
            }.start();
        }
        // Samples still queued are dropped here, and clearing flags makes isRecording false at
        // once.
        audioQueue.clear();
        videoQueue.clear();
        flags = 0;
    }

    private void clearRecordInfo() {
        // Clears what getStartTime and getOutputPath return after a session.
        startTime = 0;
        outputPath = null;
    }

    public void stopRecord() {
        // The state is only logged; stopping continues in any state.
        if(state != stateRecording) {
            Log.w(logTag, "RecordService.stopRecord : record not start completely, flag = " + state);
        }

        // The sending threads are stopped before the encoders, so they stop draining while the
        // workers shut down.
        if(rtmpThread != null) {
            rtmpThread.stopThread();
            rtmpThread = null;
        }
        if(muxThread != null) {
            muxThread.stopThread();
            muxThread = null;
        }
        // Interrupts every thread in recordGroup, including the worker threads and the sending
        // threads.
        recordGroup.interrupt();

        // Privacy is cleared through the handler, so the image reset runs on the handler's Looper
        // thread after this method returns.
        stopPrivacy();
        stopCapture();
        clearRecordInfo();
        // stopSelf ends the started state begun with startService, and stopForeground then removes
        // the notification.
        stopSelf();
        stopForeground(true);
    }

    /**
     * True from a successful start until stopCapture or resetRecord clears flags.
     */
    public boolean isRecording() {
        return (flags & flagStarted) != 0;
    }

    /**************************************隐私***************************************************/
    protected BitmapFrameSource getBitmapFrameSource() {
        // Returns the video worker's current listener only when it is a BitmapFrameSource, and
        // null when there is no worker.
        BitmapFrameSource frameSource = null;
        if(videoWorker != null) {
            FrameSource listener = videoWorker.getListener();
            if(listener != null && (listener instanceof BitmapFrameSource)) {
                frameSource = ((BitmapFrameSource)listener);
            }
        }
        return frameSource;
    }

    /**
     * The flag is static, so it is shared by every instance of the service.
     */
    public static boolean isPrivacyOn() {
        return privacyOn;
    }

    /**
     * Only posts a message; the work runs in startPrivacyOverlay on the handler thread.
     */
    public void startPrivacy() {
        handler.sendEmptyMessage(MessageHandler.MESSAGE_START);
    }

    private void startPrivacyOverlay() {
        // A second start while the images are cycling does nothing.
        if(privacyOn) return;
        privacyOn = true;
        // Starts the image sequence at index 0 right away.
        Message message = handler.obtainMessage(MessageHandler.MESSAGE_FRAME);
        message.arg1 = 0;
        handler.sendMessage(message);
    }

    /**
     * Loads image index from the vertical set when the video orientation is 1, otherwise from the
     * horizontal set. It scales the image to the video size, fits it to the screen, and hands it
     * to the frame source. While privacy is on, it posts index + 1 three seconds later.
     */
    private void updatePrivacyFrame(int index) {
        // Index 5, posted after image 4, stops here without posting again. So the five images show
        // 3 s apart, and the last stays until privacy is cleared.
        if(index < 0 || index > 4) return;
        try {
            Bitmap bitmap = null;
            if(videoConfig.getOrientation() == 1) {
                bitmap = loadScaledBitmap(this.getResources(), privacyVerticalRes[index], videoConfig.getWidth(), videoConfig.getHeight());
            } else {
                bitmap = loadScaledBitmap(this.getResources(), privacyHorizontalRes[index], videoConfig.getWidth(), videoConfig.getHeight());
            }
            // fitBitmapToScreen either returns the same bitmap or a new one after recycling the
            // input. The isRecycled check avoids recycling twice.
            Bitmap scaledBitmap = fitBitmapToScreen(bitmap);
            if (scaledBitmap != bitmap) {
                if (!bitmap.isRecycled()) bitmap.recycle();
            } else {
                scaledBitmap = bitmap;
            }
            // A bitmap that fails to load makes this method return, so no next frame is posted and
            // the sequence stops at this index.
            if (scaledBitmap == null) return;
            updateBitmap(scaledBitmap);
        } catch (Exception e) {
            Log.e(logTag, "updateForegroundBm index = " + index, e);
        }
        // 5张图循环显示
        if(privacyOn) {
            // Runs also after an exception while loading, so one bad image only skips that frame.
            Message message = handler.obtainMessage(MessageHandler.MESSAGE_FRAME);
            message.arg1 = index + 1;
            handler.sendMessageDelayed(message, 3000);
        }
    }

    public void stopPrivacy() {
        if(privacyOn) {
            // Pending frame messages are removed first, so no delayed frame can replace the
            // cleared image.
            handler.removeMessages(MessageHandler.MESSAGE_FRAME);
            // Nothing is posted when privacy is already off.
            handler.sendEmptyMessage(MessageHandler.MESSAGE_CLEAR);
        }
    }

    public void clearPrivacy() {
        // The flag is cleared before the image, so any updatePrivacyFrame still running does not
        // post another frame.
        privacyOn = false;
        updateBitmap(null);
    }

    public void updateBitmap(Bitmap bitmap) {
        // A recycled bitmap is ignored; null passes through and clears the image in the frame
        // source.
        if(bitmap != null && bitmap.isRecycled()) return;
        BitmapFrameSource frameSource = getBitmapFrameSource();
        // Without a prepared video worker there is no frame source, and the call does nothing.
        if(frameSource != null) frameSource.setBitmap(bitmap);
    }

    /**********************************录制回调*********************************************/
    protected void onMuxStarted(String outputPath) {

    }

    /**
     * 录制结束
     */
    protected void onMuxFinished(int result, String outputPath, long audioBytes, long videoBytes, long lastAudioTs, long lastVideoTs) {
    }

    /**
     * Hooks for subclasses. The RTMP thread calls these with its result code, byte counts and last
     * timestamps in milliseconds, and after each sample it sends.
     */
    protected void onRtmpConnected(String url) {
    }

    protected void onRtmpFinished(int result, String url, long audioBytes, long videoBytes, long lastAudioTs, long lastVideoTs) {
    }

    protected void onAudioSampleSent(EncodedSample data) {
    }

    protected void onVideoSampleSent(EncodedSample data) {
    }

    /**********************************辅助工具*********************************************/
    private static class MessageHandler extends Handler {
        /**
         * Message codes handled on the handler's thread: start the sequence, show frame arg1, or
         * clear privacy.
         */
        public static final int MESSAGE_START = 1;//开始播放第一张隐私图片
        public static final int MESSAGE_FRAME = 2;//循环显示5张隐私图片
        public static final int MESSAGE_CLEAR = 3;//停止隐私

        /**
         * Held weakly, so delayed frame messages do not keep a destroyed service alive.
         */
        private WeakReference<RecordService> service;

        public MessageHandler(RecordService service) {
            this.service = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            RecordService s = service.get();
            // If the service was already collected, the message is dropped.
            if(s == null) return;

            int what = msg.what;
            Object obj = msg.obj;
            switch (what) {
                case MESSAGE_START:
                    s.startPrivacyOverlay();
                    break;
                case MESSAGE_FRAME:
                    s.updatePrivacyFrame(msg.arg1);
                    break;
                case MESSAGE_CLEAR:
                    s.clearPrivacy();
                    break;
            }
        }
    }

    /**
     * Decodes in two passes. The first pass reads only the bounds to pick a power-of-two sample
     * size, and the second decodes at that size. An OutOfMemoryError returns null.
     */
    private Bitmap loadScaledBitmap(Resources res, int resId,
                                    int destWidth, int destHeight) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This pass allocates no pixels and only fills outWidth and outHeight.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(res, resId, options);

            options.inSampleSize = calculateInSampleSize(options, destWidth, destHeight);
            options.inJustDecodeBounds = false;

            return BitmapFactory.decodeResource(res, resId, options);
        } catch (OutOfMemoryError e) { }
        // Reached only after an OutOfMemoryError, and always returns null.
        return bitmap;
    }

    /**
     * Doubles the sample size while halving again would still leave both sides above the target.
     * For a 1080x1920 image and a 480x854 target, 960 > 854 and 540 > 480 give 2, then 480 > 854
     * fails, so the result is 2.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int destWidth, int destHeight) {
        int originalHeight = options.outHeight;
        int originalWidth = options.outWidth;
        int inSampleSize = 1;

        if(originalHeight > destHeight || originalWidth > destWidth) {
            // Both sides must stay above the target, so the decoded image is never smaller than
            // the target in either dimension.
            while(originalHeight / 2 / inSampleSize > destHeight &&
                    originalWidth / 2 / inSampleSize > destWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * 根据分辨率调整图片大小
     */
    private Bitmap fitBitmapToScreen(Bitmap bitmap) {
        // Fits the image to the screen size, with width and height swapped to match the image's
        // orientation, by scaling it up to cover the screen and cropping the centre. A bitmap that
        // already matches the ratio, or that would need shrinking, is returned unchanged.
        if (bitmap == null) {
            return null;
        }
        Context context = getApplicationContext();
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int rotation = wm.getDefaultDisplay().getRotation();

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int destWidth;
        int destHeight;
        // Swaps the screen size when a landscape image meets rotation 0/180 or a portrait image
        // meets 90/270, so the target has the same orientation as the image.
        if (width > height && (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180)
                || width < height && (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270))
        {
            destWidth = screenHeight;
            destHeight = screenWidth;
        } else {
            destWidth = screenWidth;
            destHeight = screenHeight;
        }
        // Compares aspect ratios by cross-multiplying rather than dividing, so integer division
        // cannot hide a small difference.
        int screenRatio = destWidth * height;
        int imageRatio = destHeight * width;
        if (screenRatio != imageRatio && width * destWidth != height * destHeight) {

            // The output bitmap has the target size and the source's pixel config, and gets the
            // cropped centre below.
            Bitmap bitmapWithText = Bitmap.createBitmap(destWidth, destHeight, bitmap.getConfig());

            float scaleX, scaleY;
            float bitmapX = 0, bitmapY = 0;
            // A wider image is scaled by height and cropped at the sides; a taller image is scaled
            // by width and cropped top and bottom. For 720x1280 on a 1080x2340 target, scale =
            // 2340 / 1280 ≈ 1.83, the scaled width is ≈ 1316, and bitmapX = |1080 - 1316| / 2 ≈
            // 118.
            if (width * destHeight > height * destWidth) {
                scaleX = (float)destHeight / (float)height;
                scaleY = scaleX;
                bitmapX = Math.abs((destWidth - scaleX * width) * 0.5f);
            } else {
                scaleX = (float)destWidth / (float)width;
                scaleY = scaleX;
                bitmapY = Math.abs((destHeight - scaleX * height) * 0.5f);
            }
            // Only enlarging scales produce a new bitmap; a scale of 1 or less returns the input
            // as it is.
            if (scaleX > 1) {
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int)(width * scaleX), (int)(height * scaleY), false);
                Canvas canvas2 = new Canvas(bitmapWithText);
                Rect rect = new Rect(0,0, destWidth, destHeight);
                // Copies a target-sized window at the centring offset from the scaled image, so
                // the result has no borders.
                canvas2.drawBitmap(scaledBitmap, new Rect((int)bitmapX, (int)bitmapY, (int)(bitmapX + destWidth),
                        (int)(bitmapY + destHeight)), rect, null);
                bitmap.recycle();
                return bitmapWithText;
            } else {
                return bitmap;
            }
        } else {
            return bitmap;
        }
    }

    /**
     * Shared monitor for the 100 ms timed waits in both sending threads.
     */
    private final Object threadLock = new Object();

    /**
     * Waits until both encoders are ready and audio is queued, then starts the muxer. It writes
     * one audio and one video sample per pass, skipping codec-config buffers. It stops on request,
     * on a stopped state, on a write error or on low storage. Result bits: 1 audio failure, 2
     * video failure, 4 start or stop failure, 8 low storage.
     */
    protected final class MuxThread extends Thread {
        /**
         * Volatile so that stopThread from another thread ends the loops at once.
         */
        volatile boolean stopRequested = false;

        private String outputPath;
        /**
         * The loop ends with result bit 8 once free space on external storage falls to this 1 MiB
         * or less.
         */
        private final int bufferLimit = 1 * 1024 * 1024;//1M

        /**
         * Byte counts and last presentation times in milliseconds, reported to onMuxFinished.
         */
        long audioBytes = 0, videoBytes = 0, lastAudioTs = 0, lastVideoTs = 0;

        public MuxThread(String outputPath) {
            // Joins recordGroup, so the interrupts in stopRecord and onDestroy reach it, and runs
            // one step above normal priority.
            super(recordGroup, "MuxThread");
            this.outputPath = outputPath;
            setPriority(Thread.NORM_PRIORITY+1);
        }

        /**
         * Sets the flag and interrupts, so a thread sleeping or waiting wakes and sees it.
         */
        public void stopThread() {
            stopRequested = true;
            interrupt();
        }

        @Override
        public void run() {
            super.run();
            Log.d(logTag, "MuxThread.run : start");
            int result = 0;

            //等待直到音视频编码器都准备完毕，或者线程被中断
            synchronized (threadLock) {
                // Waits in 100 ms steps until both encoders are ready and audio has queued the samples checked
                // below, or the thread is interrupted or stopped. The muxer must not start before both tracks are added.
                while ((state != stateReady || audioQueue.size() <= 1) && !stopRequested && !Thread.currentThread().isInterrupted()) {
                    try {
                        threadLock.wait(100);
                    } catch (InterruptedException e) {
                        stopRequested = true;
                    }
                }
            }

            //启动混合器
            if(audioQueue.size() <= 1 || state != stateReady) {
                // When the wait ended without readiness: video still stopped (low bits 1) adds 2,
                // audio still stopped (bits 2-3 equal to 4) adds 1, and 4 is always added. For
                // state 9, (9 & 3) = 1 gives 2 | 4 = 6.
                if((state & 3) == 1) result |= 2;
                if((state & 0xc) == 4) result |= 1;
                result |= 4;
            }
            Log.d(logTag, "MuxThread.run : start " + state + ", code = " + result);
            // The muxer starts only when both tracks were added, since it must have every track
            // before start.
            if(result == 0) {
                muxer.start();
                onMuxStarted(outputPath);

                // Free space is checked on the external storage root on each pass, not on the
                // output file's own volume.
                String path = Environment.getExternalStorageDirectory().getPath();
                // A failed write sets stopRequested and breaks; a stopped state or low space only
                // breaks.
                while(!stopRequested) {
                    EncodedSample audioSample = audioQueue.poll();
                    EncodedSample videoSample = videoQueue.poll();

                    if(audioSample != null) {
                        // The sample's byte array is wrapped and limited to offset and size from
                        // its BufferInfo.
                        ByteBuffer data = ByteBuffer.wrap(audioSample.data);
                        MediaCodec.BufferInfo bufferInfo = audioSample.bufferInfo;
                        //跳过CodecConfig数据，MediaMuxer已经在addTrack中指定且写过
                        if((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                            data = null;
                        }
                        if(data != null) {
                            data.position(bufferInfo.offset);
                            data.limit(bufferInfo.offset + bufferInfo.size);
                            try {
                                // The sample carries the track index captured when it was queued.
                                muxer.writeSampleData(audioSample.trackIndex, data, bufferInfo);
                                long ts = bufferInfo.presentationTimeUs / 1000;
                                // An end-of-stream buffer is written and counted, but does not
                                // update the last timestamp.
                                if(bufferInfo.flags != MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
                                    lastAudioTs = ts;
                                }
                                audioBytes += bufferInfo.size;
                            } catch (Exception e) {
                                // Any write failure sets bit 1 for audio, then ends the loop and
                                // closes the muxer.
                                result |= 1;
                                stopRequested = true;
                                break;
                            }
                        }
                    }

                    // Same steps as audio, with bit 2 on failure.
                    if(videoSample != null) {
                        ByteBuffer data = ByteBuffer.wrap(videoSample.data);
                        MediaCodec.BufferInfo bufferInfo = videoSample.bufferInfo;
                        if((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                            data = null;
                        }
                        if(data != null) {
                            data.position(bufferInfo.offset);
                            data.limit(bufferInfo.offset + bufferInfo.size);
                            try {
                                muxer.writeSampleData(videoSample.trackIndex, data, bufferInfo);
                                long ts = bufferInfo.presentationTimeUs / 1000;
                                if(bufferInfo.flags != MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
                                    lastVideoTs = ts;
                                }
                                videoBytes += bufferInfo.size;
                            } catch (Exception e) {
                                result |= 2;
                                stopRequested = true;
                                break;
                            }
                        }
                    }

                    //如果停止录制，就直接关闭混合器
                    //如果空间不足，结束
                    if (state == stateStopped) break;
                    // A new StatFs is built on every pass, so the space check sees current values.
                    StatFs stat = new StatFs(path);
                    if(stat.getAvailableBytes() <= bufferLimit) {
                        result |= 8;
                        break;
                    }

                    // The thread sleeps 2 ms only when both queues are empty, so a backlog is
                    // drained without pause.
                    int audioSize = audioQueue.size();
                    int videoSize = videoQueue.size();
                    if(audioSize == 0 && videoSize == 0) {
                        try {
                            Thread.sleep(2);
                        } catch (InterruptedException e) {
                            stopRequested = true;
                        }
                    }
                }

                Log.d(logTag, "MuxThread.run: stop " + state);
                try {
                    // A failure while stopping or releasing adds bit 4. The muxer is set to null
                    // either way, so a later session creates a new one.
                    muxer.stop();
                    muxer.release();
                } catch (Exception e) {
                    e.printStackTrace();
                    result |= 4;
                }
                muxer = null;
            }

            // Runs also when the muxer never started, with zero counts.
            onMuxFinished(result, outputPath, audioBytes, videoBytes, lastAudioTs, lastVideoTs);

            // A failed session that is still marked started ends the whole recording here. A
            // normal stop arrives with flags already cleared.
            if(isRecording() && result > 0) {
                stopRecord();
            }
        }
    }

    /**
     * Holds the rtmpMode passed to startRtmpRecord.
     */
    protected int mode;
    /**
     * Connects to the server once both encoders are ready, then alternately sends video or audio,
     * picking whichever stream has the earlier last timestamp. A failed send switches to reconnect
     * mode, which probes the network each second for up to 60 s, then reconnects and resends the
     * stored codec headers. It ends on stop, on a network failure or when no audio arrives for 5
     * s.
     */
    protected final class RtmpThread extends Thread {
        volatile boolean stopRequested = false;
        private String url;

        private final int retries = 0;
        /**
         * Set after a failed send; both send methods return 2 while it holds, until the reconnect
         * succeeds.
         */
        private volatile boolean reconnecting = false;
        /**
         * Reconnect attempts give up with a network error once 60 s pass since the first failed
         * send.
         */
        private final long maxBlockMs = 60 * 1000;
        /**
         * sendAudio reports 3 once the audio queue has stayed empty this long.
         */
        private final long emptyTimeoutMs = 5 * 1000;
        private final int bufferSeconds = 30;//允许积压的最大秒数
        /**
         * The values set here are replaced by the constructor with figures from the video bit rate
         * and frame rate.
         */
        private int maxBufferBytes = 10 * 1024 * 1024;//不能超出的最大缓冲区大小
        private int maxBufferFrames = 100;//不能超出的最大缓冲区帧数

        long audioBytes = 0, videoBytes = 0, lastAudioTs = 0, lastVideoTs = 0;

        /**
         * The last codec-config samples sent, kept so they can be resent after a reconnect.
         */
        private EncodedSample audioHeader = null;
        /**
         * Monotonic millisecond time of the first empty poll in a row; 0 means the last poll found
         * a sample.
         */
        private long lastEmptyTs = 0;
        private EncodedSample videoHeader = null;

        public RtmpThread(String rtmpUrl) {
            super(recordGroup, "RTMPThread");
            url = rtmpUrl;
            // Bytes per second of video, times 30 seconds. For a 4,000,000 bps bit rate: 500,000
            // B/s and a 15,000,000-byte limit.
            int bufferByteSize = videoConfig.getBitRate() / 8;
            maxBufferBytes = bufferByteSize * bufferSeconds;
            // Equals about 30 times the frame rate. At 25 fps each frame is 20,000 bytes, giving
            // 15,000,000 / 20,000 = 750 frames.
            maxBufferFrames = maxBufferBytes/(bufferByteSize / videoConfig.getFrameRate());
        }

        /**
         * Returns 2 while reconnecting, 3 after 5 s of an empty queue, and 0 on an empty poll
         * within that time. Otherwise it returns the native send result. A codec-config sample is
         * sent as a header and stored.
         */
        private int sendAudio() {
            if(reconnecting) return 2;

            // An empty poll starts or continues the empty timer; a sample resets it.
            EncodedSample enSample = audioQueue.poll();
            if(enSample == null) {
                long current = System.nanoTime() / 1000000;
                if(lastEmptyTs <= 0) {
                    lastEmptyTs = current;
                }
                // Elapsed time uses nanoTime, so wall-clock changes do not affect the timeout.
                if(current - lastEmptyTs >= emptyTimeoutMs) {
                    return 3;
                }
                return 0;
            } else {
                lastEmptyTs = 0;
            }
            byte[] data = enSample.data;
            MediaCodec.BufferInfo bufferInfo = enSample.bufferInfo;
            int length = bufferInfo.size;
            int result = 0;
            if((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                audioHeader = enSample;
                result = RTMPDump.getInstance().sendHeader(data, 1, length);
                data = null;
            }
            // After a header, data is null, so only the byte count is added; a failed header or
            // data send skips the count.
            if(result == 0) {
                if(data != null) {
                    long pts = bufferInfo.presentationTimeUs / 1000;
                    result = RTMPDump.getInstance().sendData(data, 1, length, pts);
                    lastAudioTs = pts;
                    onAudioSampleSent(enSample);
                }
                // Counted only when the send returned 0.
                audioBytes += length;
            }
            return result;
        }

        /**
         * Like sendAudio but with media type 0 and no empty timeout: an empty queue returns 0.
         * End-of-stream buffers do not update the last timestamp, and bytes are counted even when
         * the send failed.
         */
        private int sendVideo() {
            if(reconnecting) return 2;

            EncodedSample enSample = videoQueue.poll();
            int result = 0;
            if (enSample != null) {
                byte[] data = enSample.data;
                MediaCodec.BufferInfo bufferInfo = enSample.bufferInfo;
                int length = bufferInfo.size;

                if((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    videoHeader = enSample;
                    result = RTMPDump.getInstance().sendHeader(data, 0, length);
                    data = null;
                }
                if(data != null) {
                    long pts = bufferInfo.presentationTimeUs / 1000;
                    result = RTMPDump.getInstance().sendData(data, 0, length, pts);
                    // Keeping lastVideoTs at the last real frame keeps the interleaving in run
                    // comparing real timestamps.
                    if(bufferInfo.flags != MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
                        lastVideoTs = pts;
                    }
                    onVideoSampleSent(enSample);
                }
                videoBytes += bufferInfo.size;
            }
            return result;
        }

        private boolean isBlockedTooLong(long lastBlockTs) {
            // A zero timestamp means nothing is blocked, so the timeout never fires before the
            // first failure.
            if(lastBlockTs <= 0) return false;
            long current = System.nanoTime() / 1000000;
            return current - lastBlockTs >= maxBlockMs;
        }

        private void waitShortly() {
            sleepMs(1);
        }

        private void sleepMs(long ms) {
            try {
                Thread.sleep(ms);
            } catch (InterruptedException e) {
                // An interrupt during a sleep is turned into a stop request.
                stopRequested = true;
            }
        }

        /**
         * Sets the flag and interrupts, so the 100 ms wait and the sleeps end early.
         */
        public void stopThread() {
            stopRequested = true;
            interrupt();
        }

        @Override
        public void run() {
            super.run();
            // Uses the Android thread priority call, which runs at foreground priority.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);
            Log.d(logTag, "RTMPThread.run : start");
            int result = 0;

            //等待直到音视频编码器都准备完毕，或者线程被中断
            synchronized (threadLock) {
                // Unlike MuxThread, only readiness or an interrupt ends this wait; stopThread
                // works through its interrupt.
                while (state != stateReady && !Thread.currentThread().isInterrupted()) {
                    try {
                        threadLock.wait(100);
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag, so the while condition sees it and exits.
                        Thread.currentThread().interrupt();
                    }
                }
            }

            //启动rtmp
            if(state != stateReady) {
                // Not ready after an interrupt, or an empty url, stops the whole recording without
                // connecting.
                Log.w(logTag, "RTMPThread.run : mux ready error");
                stopRecord();
            } else if(TextUtils.isEmpty(url)) {
                Log.w(logTag, "RTMPThread.run : url is empty");
                stopRecord();
            } else {
                // A failed first connect stops the recording and returns without calling
                // onRtmpFinished.
                boolean connected = RTMPDump.getInstance().jConnectServer(url);
                if (connected) {
                    onRtmpConnected(url);
                } else {
                    Log.w(logTag, "RTMPThread.run : connectServer[" + url + "] is fail");
                    stopRecord();
                    return;
                }

                // Counters are reset after a successful connect, so the report covers only this
                // connection.
                audioBytes = 0;
                videoBytes = 0;
                lastAudioTs = 0;
                lastVideoTs = 0;

                Log.d(logTag, "RTMPThread.run : connectServer[" + url + "] success ");
                // These locals decide the result code and whether stopRecord is called after the
                // loop.
                boolean isEmptiedAudio = false;
                boolean networkError = false;
                int audioErrorCount = 0;
                int videoErrorCount = 0;
                // Millisecond time of the first failed send since the last successful reconnect; 0
                // means not blocked.
                long lastBlockTs = 0;
                // Ends on a stop request or when the workers have stopped.
                while(!stopRequested && state != stateStopped) {
                    //先检测网络，确认网络恢复之后直接断开重新连接服务器
                    if (reconnecting) {
                        boolean hasError = false;
                        try {
                            // The network probe is a GET to a fixed HTTPS address, and only HTTP
                            // 200 counts as reachable.
                            URL u = new URL("https://www.baidu.com");
                            HttpURLConnection conn = (HttpURLConnection) u.openConnection();
                            int code = conn.getResponseCode();
                            conn.disconnect();
                            Log.d(logTag, "connect to " + "https://www.baidu.com" + ", code = " + code);
                            if (code != HttpURLConnection.HTTP_OK) hasError = true;
                        } catch (Exception e) {
                            Log.e(logTag, "connect to " + "https://www.baidu.com" + " error");
                            hasError = true;
                        }
                        if(hasError) {
                            //网络错误检查重发的超时时间
                            if (isBlockedTooLong(lastBlockTs)) {
                                // Once 60 s have passed since the first failure, the loop ends and
                                // the recording is stopped below.
                                networkError = true;
                                break;
                            } else {
                                //断线情况下尝试在后台连接,每1秒尝试一次
                                long waitInterval = 1 * 1000;
                                // Waits 1 s and probes again, without sending anything.
                                sleepMs(waitInterval);
                                continue;
                            }
                        } else {
                            //因为网络恢复，直接断开连接
                            Log.d(logTag, "rtmpThread reconnect...");
                            // The old session is dropped before reconnecting, and the stored
                            // headers are resent so the server can decode the data that follows.
                            RTMPDump.getInstance().disconnect();
                            boolean br = RTMPDump.getInstance().jConnectServer(url);
                            // A failed reconnect ends the loop as a network error, so
                            // stopRecord is called below.
                            if (!br) {
                                Log.e(logTag, "rtmpThread reconnect failure, stop it");
                                networkError = true;
                                break;
                            } else {
                                // A header that was never sent is skipped, and any header failure
                                // ends the loop as a network error.
                                if (audioHeader != null) {
                                    int resultAudio = RTMPDump.getInstance().sendHeader(
                                            audioHeader.data, 1,
                                            audioHeader.bufferInfo.size);
                                    if (resultAudio != 0) {
                                        networkError = true;
                                        Log.e(logTag, "rtmpThread send Audio Header failure, stop it");
                                        break;
                                    }
                                }
                                if (videoHeader != null) {
                                    int resultVideo = RTMPDump.getInstance().sendHeader(
                                            videoHeader.data, 0,
                                            videoHeader.bufferInfo.size);
                                    if (resultVideo != 0) {
                                        networkError = true;
                                        Log.e(logTag, "rtmpThread send Video Header failure, stop it");
                                        break;
                                    }
                                }
                                // Clearing reconnecting and lastBlockTs restarts the 60 s budget
                                // for the next failure.
                                reconnecting = false;
                                long current = System.nanoTime() / 1000000;
                                // Only used for the log: how long sending was blocked.
                                long blockTimeMs = current - lastBlockTs;
                                lastBlockTs = 0;
                                Log.d(logTag, "rtmpThread reconnect success, "
                                        + "blockTimeMs = " + blockTimeMs + " audio = " + audioErrorCount  +
                                        ", video = " + videoErrorCount);
                            }
                        }
                    }

                    //发送部分
                    if (lastVideoTs < lastAudioTs) {
                        // Video is sent only while its last timestamp is behind audio's. Both
                        // start at 0, so audio goes first, and video then follows audio's
                        // progress.
                        result = sendVideo();
                        if (result != 0) {
                            reconnecting = true;
                            videoErrorCount++;
                            if (lastBlockTs <= 0) {
                                lastBlockTs = System.nanoTime() / 1000000;
                            }
                            continue;
                        }
                    } else {
                        result = sendAudio();
                        if (result != 0) {
                            // Result 2 means the send was refused while reconnecting; this path
                            // does not set reconnecting itself.
                            if (result == 2) {
                                reconnecting = true;
                                audioErrorCount++;
                                if (lastBlockTs <= 0) {
                                    lastBlockTs = System.nanoTime() / 1000000;
                                }
                                continue;
                            }
                            // Five seconds with no audio ends streaming, and the recording is
                            // stopped below with result 3.
                            if (result == 3) {
                                isEmptiedAudio = true;
                                Log.e(logTag, "rtmpThread send Audio empty in 5s, stop it");
                                break;
                            }
                            // Any other audio failure just moves on to the next sample without
                            // reconnecting.
                            continue;
                        }
                    }
                    // Also checked after each send, so a stop from the workers ends the loop
                    // before the backlog check.
                    if (state == stateStopped) break;

                    int audioSize = audioQueue.size();
                    int videoSize = videoQueue.size();
                    // Sleeps 1 ms when either queue is empty. Trimming is considered only when
                    // both queues hold data.
                    if(audioSize == 0 || videoSize == 0) {
                        waitShortly();
                    } else if(videoSize >= maxBufferFrames){
                        //积压过多时清空队列
                        int frameCount = 0;
                        long frameSize = 0;
                        for (EncodedSample sample : videoQueue) {
                            // Sums the byte sizes of the first videoSize samples; new samples
                            // added meanwhile are not counted.
                            if (frameCount >= videoSize) break;
                            frameSize += sample.data.length;
                            frameCount++;
                        }
                        // Both queues are cleared together to keep audio and video aligned. The
                        // stored headers stay, so the stream continues from new samples.
                        if (frameSize >= maxBufferBytes) {
                            Log.d(logTag, "abandonByte = " + frameSize + "byte, clear");
                            videoQueue.clear();
                            audioQueue.clear();
                        }
                    }
                }

                // Marks the thread stopped so that later stopThread calls have no effect. The
                // stored headers are released.
                stopRequested = true;
                //清空变量
                audioHeader = null;
                videoHeader = null;
                // The result is 0 for a normal stop. It is 1 for a network failure and 3 for
                // missing audio, and both of those stop the recording only if it is still started.
                result = 0;
                if (isRecording()) {
                    if (networkError) {
                        Log.e(logTag, "RTMPThread.run: rtmp error : audio = " + audioErrorCount +
                                ", video = " + videoErrorCount);
                        stopRecord();
                        result = 1;
                    } else if (isEmptiedAudio) {
                        Log.e(logTag, "RTMPThread.run: audio error : no audio data");
                        stopRecord();
                        result = 3;
                    }
                }

                Log.d(logTag, "RTMPThread.run: stop " + state);
                onRtmpFinished(result, url, audioBytes, videoBytes,
                        lastAudioTs, lastVideoTs);
                // Disconnects and drops queued samples after reporting, so nothing from this
                // session is sent later.
                RTMPDump.getInstance().disconnect();
                audioQueue.clear();
                videoQueue.clear();
            }
        }
    }
}
