/*
 * Runs a screen recording to a local video file in one of two modes picked through Utils: a
 * ScreenRecorder thread fed by a MediaProjection, or a native daemon launched through a root shell
 * and driven through RecorderUtil. Start intents are expected in the order prepare_record,
 * start_record, stop_record. Preparing sets the shared recording flag and either opens the
 * launcher activity or starts the daemon, whose ready broadcast then opens that activity. Starting
 * goes foreground, holds a wake lock and starts the recorder plus a free-space watch. Stopping
 * tears the recorder down, waits for the file to settle, writes thumbnails and hands the file and
 * thumbnail paths to LocalRecordActivity. Worker threads report errors through a main-thread
 * Handler, and onDestroy deletes any recording whose path a finished stop did not clear.
 */
package tv.miroro.record;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.projection.MediaProjection;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.Surface;

import android4.com.jalvebex.screenrecorder.nativeapi.RecorderUtil;

import com.squareup.otto.Subscribe;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import tv.miroro.record.customview.view.VideoEditSlidLayout;
import tv.miroro.record.event.BusProvider;
import tv.miroro.record.event.RecordEventProcess;
import tv.miroro.record.event.SynPrivacyEvent;
import tv.miroro.record.ui.floatingwindow.FloatingRecordWindow;
import tv.miroro.record.ui.recordlauncher.LocalRecordActivity;
import tv.miroro.record.ui.recordlauncher.RecordLauncherActivity;
import tv.miroro.record.utils.MiroRoLuUtils;
import tv.miroro.record.utils.CsMideaProjection;
import tv.miroro.record.utils.LogUtils;
import tv.miroro.record.utils.MediaScanner;
import tv.miroro.record.utils.ProcessHelper;
import tv.miroro.record.utils.RTMPStatistics;
import tv.miroro.record.utils.Utils;
import tv.miroro.record.utils.WindowUtils;

/**
 * 录屏服务，将屏幕录制到本地文件
 */
public class RecordToFileService extends Service implements ScreenCapture.OnCreateVirtualDisplayListener {
    private final String logTag = "RecordToFileService";
    private ScreenRecorder screenRecorder = null;
    private PowerManager.WakeLock wakeLock = null;
    private MediaMetadataRetriever metadataRetriever = null;
    /**
     * Runs the free-space watch started by startRecord and the file-settle and thumbnail task
     * started by stopRecord, so neither blocks the main thread.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(3);
    /**
     * Set to true by prepareRecord and to false by stopRecording or a failed root request. The
     * free-space loop runs only while it is true, and a deamon_ready broadcast opens the launcher
     * only while it is true.
     */
    private volatile AtomicBoolean recording = new AtomicBoolean(false);
    private RecordStateReceiver stateReceiver = null;
    /**
     * Path of the file being recorded. It stays set until a stop finishes its thumbnails; while it
     * is set, onDestroy treats the file as interrupted and deletes it.
     */
    private String recordPath = null;
    /**
     * Created lazily as a "thumbs" folder beside the record file. Cleared together with recordPath
     * so that onDestroy keeps the thumbnails of a finished recording.
     */
    private File thumbsDir = null;
    /**
     * 10 * 1024 * 1024 is 10,485,760 bytes; the watch stops only when usable space is at or below
     * this value.
     */
    private final long minFreeSpace = 10 * 1024 * 1024;//在录制时若用户手机存储空间小于 10M ，停止录制
    // 录制过程中出现的错误提示，均通过这个Handler显示
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The message object must be a String, which is what showMessage puts in it.
            final String obj = (String) msg.obj;
            WindowUtils.showTip(RecordToFileService.this, obj);
        }
    };
    // 事件处理
    private RecordEventProcess eventProcess;
    /**
     * Returned from onBind, so clients in the same process can reach this instance and call
     * isRecording, isPaused or showFloatWindow directly.
     */
    private LocalRecordBinder binder = new LocalRecordBinder();

    public class LocalRecordBinder extends Binder {
        public RecordToFileService getService() {
            return RecordToFileService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        LogUtils.info(logTag, "RecordToFileService onCreate");
        final PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The lock keeps the screen bright and is only created here. startRecord acquires it
        // without a timeout, and it is released by stopRecord or onDestroy.
        wakeLock = powerManager.newWakeLock((PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
                PowerManager.ON_AFTER_RELEASE), "");

        metadataRetriever = new MediaMetadataRetriever();
        stateReceiver = new RecordStateReceiver();
        // Each action listed here is a state report from the recording pipeline and is handled by
        // RecordStateReceiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction("deamon_ready");
        filter.addAction("deamon_dead");
        filter.addAction("install_deamon_failed");
        filter.addAction("record_openfile_failed");
        filter.addAction("record_pipeline_failed");
        filter.addAction("cs_heartbeat_timeout");
        registerReceiver(stateReceiver, filter);

        eventProcess = new RecordEventProcess();
        // Registers the @Subscribe method onEvent with the bus; onDestroy undoes this.
        BusProvider.getInstance().getBus().register(this);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int returnCode = super.onStartCommand(intent, flags, startId);


        if (intent != null) {
            final String action = intent.getAction();
            LogUtils.info(logTag, logTag + " onStartCommand " + action);
            // Each action maps to one step. An intent with any other action is ignored, apart from
            // being logged.
            if ("com.jalvebex.miroro.lu.action.prepare_record".equals(action)) {
                prepareRecord();
            } else if ("com.jalvebex.miroro.lu.action.start_record".equals(action)) {
                startRecord();
            } else if ("com.jalvebex.miroro.lu.action.stop_record".equals(action)) {
                stopRecord();
            } else if ("com.jalvebex.miroro.lu.action.show_record_float".equals(action)) {
                // If the extra is missing, the floating timer counts from the moment the intent is
                // handled.
                long startTimestamp = intent.getLongExtra("com.jalvebex.miroro.lu.params.show_record_float_start_timestamp", System.currentTimeMillis());
                showFloatWindow(startTimestamp);
            }
        } else {
            LogUtils.info(logTag, logTag + " onStartCommand null intent");
        }
        return returnCode;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.info(logTag, "RecordToFileService onDestroy");
        // Teardown order: leave the foreground and release the lock first, then stop the recorder
        // and native side, then stop accepting executor work. Tasks already running in the
        // executor keep going.
        stopForeground(true);
        releaseWakeLock();
        stopRecording();
        executor.shutdown();
        FloatingRecordWindow.getInstance().dismiss();
        CsMideaProjection.getInstance().release();
        // Deletes the record file only if recordPath is still set. A completed stop has cleared it
        // by now, so only an interrupted recording is removed, and that path also shows the
        // interrupted toast.
        cleanupFiles();

        wakeLock = null;
        metadataRetriever.release();
        metadataRetriever = null;
        handler.removeCallbacksAndMessages(null);
        unregisterReceiver(stateReceiver);

        eventProcess = null;
        BusProvider.getInstance().getBus().unregister(this);//注意注销事件,便于回收
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        FloatingRecordWindow.getInstance().onOrientationChanged(newConfig.orientation);
        // Only the root mode is told about rotation: landscape sends 1, every other orientation
        // sends 0.
        if (Utils.supportsRootRecord()) {
            final Configuration configuration = getResources().getConfiguration();
            if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                RecorderUtil.getInstance().notifyRotated(1);
            } else {
                RecorderUtil.getInstance().notifyRotated(0);
            }
        }
    }

    @Subscribe
    public void onEvent(final SynPrivacyEvent event) {
        // Passes on whatever recorder exists at the moment, which may be null before start or
        // after stop.
        event.recorder = screenRecorder;
        // stopRecording nulls the processor, so a privacy event that arrives after a stop gets a
        // fresh one.
        if (null == eventProcess) {
            eventProcess = new RecordEventProcess();
        }
        eventProcess.onEvent(event);
    }

    private void releaseWakeLock() {
        // Checking isHeld makes a second call (stopRecord, then onDestroy) do nothing instead of
        // releasing twice.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    private void stopRecording() {
        if (null != eventProcess) {
            eventProcess.release();
            eventProcess = null;
        }
        // Clearing the flag ends the free-space loop at its next check, within about 3 seconds.
        recording.set(false);
        if (Utils.supportsMediaProjection()) {
            if (screenRecorder != null) {
                screenRecorder.quit();
                screenRecorder = null;
            }
        } else if (Utils.supportsRootRecord()) {
            // In root mode the native recorder is stopped and the daemon uninstalled before the
            // local recorder thread is quit.
            killRemoteProcess();

            if (screenRecorder != null) {
                screenRecorder.quit();
                screenRecorder = null;
            }
        }
    }

    /**
     * Returns a file-scheme Uri builder whose first segment is the record path and whose further
     * segments are the written thumbnail paths, or null for an empty path. Exceptions from the
     * retriever or from parsing propagate to the caller in stopRecord.
     */
    private Uri.Builder createThumbs(final String recordPath) {
        Uri.Builder builder = null;
        if (!TextUtils.isEmpty(recordPath)) {
            builder = new Uri.Builder().appendPath(recordPath).scheme("file");
            metadataRetriever.setDataSource(recordPath);
            final String metaData = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The duration metadata is in milliseconds; if it is missing, the parse throws and no
            // thumbnails are made.
            int duration = Integer.valueOf(metaData);

            File file = new File(recordPath);
            String name = file.getName();
            // Drops the extension, so the file name must contain a dot; for example "a.mp4"
            // becomes "a".
            name = name.substring(0, name.lastIndexOf("."));
            if (null == thumbsDir) {
                thumbsDir = new File(file.getParent(), "thumbs");
            }
            if (!thumbsDir.exists()) {
                thumbsDir.mkdir();
            }

            // A zero interval gives zero thumbnails rather than a division by zero.
            int interval = VideoEditSlidLayout.getThumbInterval(this, duration);
            int count;
            if (interval == 0) {
                count = 0;
            } else {
                // Example: 10500 ms with a 2000 ms interval gives 5 frames, taken at 2000, 4000,
                // 6000, 8000 and 10000 ms.
                count = duration / interval;
            }

            LogUtils.info(logTag, "Start create thumbs ==> path : " + recordPath + "\n duration = " + duration);
            for (int i = 1; i <= count; i++) {
                // getFrameAtTime expects microseconds, so the millisecond offset is multiplied by
                // 1000.
                final Bitmap frameAtTime = metadataRetriever.getFrameAtTime(interval * i * 1000L);
                if (frameAtTime != null) {
                    // Named after the millisecond offset, for example "a_2000.png" in the thumbs
                    // folder.
                    final String thumbPath = thumbsDir.getPath() + File.separator + name + "_" + interval * i + ".png";
                    OutputStream outputStream;
                    try {
                        outputStream = new BufferedOutputStream(new FileOutputStream(thumbPath));
                        frameAtTime.compress(Bitmap.CompressFormat.PNG, 10, outputStream);
                        outputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The path is appended whenever a frame was decoded, even if writing the PNG
                    // threw.
                    builder.appendPath(thumbPath);
                }
            }
        }

        return builder;
    }

    /**
     * Runs only through cleanupFiles in onDestroy. A non-empty recordPath there means the
     * recording never completed, so the file is removed, the user is told it was interrupted, and
     * the app returns home.
     */
    private void deleteRecordFile() {
        if (!TextUtils.isEmpty(recordPath)) {
            File file = new File(recordPath);
            if (file.exists()) {
                file.delete();
            }
            MiroRoLuUtils.showToast(RecordManager.getInstance().getApplication(), RecordManager.getInstance().getString(R.string.video_record_stop_interrupt));
            finishToHome();
        }
    }

    /**
     * Removes the files inside the thumbs folder but not the folder itself.
     */
    private void deleteThumbs() {
        if (thumbsDir != null && thumbsDir.exists()) {
            final File[] files = thumbsDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
        }
    }

    private void cleanupFiles() {
        deleteRecordFile();
        deleteThumbs();
    }

    private void prepareRecord() {
        if (Utils.supportsMediaProjection()) {
            // The flag is set before the launcher or daemon starts, so the later deamon_ready
            // broadcast knows a recording was requested.
            recording.set(true);
            startRecordActivity();
        } else if (Utils.supportsRootRecord()) {
            recording.set(true);
            // The root path opens the launcher activity only once the daemon reports ready.
            launchRemote();
        } else {
            WindowUtils.showTip(this, getString(R.string.err_record_sys_not_support));
            finishToHome();
        }
    }

    private void startRecordActivity() {
        final Intent launcher = new Intent(this, RecordLauncherActivity.class);
        launcher.setAction("com.jalvebex.miroro.lu.action.start_record");
        launcher.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(launcher);
    }

    private void startRecord() {
        // Foreground id 1 with an empty notification keeps the service running for the whole
        // recording.
        Notification notification = new Notification();
        notification.contentView = null;
        startForeground(1, notification);
        wakeLock.acquire();
        // A ScreenRecorder thread is used with MediaProjection, or in root mode when the native
        // side can encode locally. Otherwise the native side records alone, without a Java
        // recorder.
        if (Utils.supportsMediaProjection() || (Utils.supportsRootRecord() && RecorderUtil.getInstance().supportLocalEncoding())) {
            MediaProjection mediaProjection = null;
            if (Utils.supportsMediaProjection()) {
                mediaProjection = CsMideaProjection.getInstance().getMediaProjection();
            }
            screenRecorder = ScreenRecorder.create(mediaProjection, this, null);
            // Fails if the projection was never handed over in projection mode, or if no recorder
            // could be built.
            if ((Utils.supportsMediaProjection() && null == mediaProjection) || null == screenRecorder) {
                WindowUtils.showTip(this, getString(R.string.err_recordtofile_pipeline_failed));
                finishToHome();
                return;
            }
            // A thread that is not in the NEW state has already been started and cannot be started
            // again, so an unfinished earlier session is stopped instead.
            if (screenRecorder.getState() != Thread.State.NEW) {
                WindowUtils.showTip(this, getString(R.string.err_recordtofile_last_action_not_stop));
                stopRecord();
                return;
            }
            // The path is fixed before start. In root mode onCreateVirtualDisplay then reuses it
            // through startNativeRecording.
            recordPath = Utils.createRecordFilePath();
            screenRecorder.setOutputPath(recordPath);
            Bitmap watermark = BitmapFactory.decodeResource(getResources(), R.drawable.watermark);
            LogUtils.info(logTag, " decode bitmap width = " + watermark.getWidth() + " height == " + watermark.getHeight() + ", size = " + watermark.getByteCount());
            screenRecorder.setBackgroundBitmap(watermark);
            screenRecorder.start();
        } else {
            if (Utils.supportsRootRecord()) {
                startNativeRecording(null);
            } else {
                WindowUtils.showTip(this, getString(R.string.err_record_sys_not_support));
                finishToHome();
                return;
            }
        }

        executor.submit(new Runnable() {
            @Override
            public void run() {
                // Watches the volume that holds the record file's directory.
                int index = recordPath.lastIndexOf("/");
                String dir = recordPath.substring(0, index);
                final File file = new File(dir);
                // Checks every 3 seconds while recording. On low space it tips once, opens the
                // stop screen without stopping itself, and leaves the loop.
                while (recording.get()) {
                    long freeSpace = file.getUsableSpace();
                    if (freeSpace > minFreeSpace) {//剩余空间大于 10M
                        try {
                            Thread.sleep(3 * 1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        showMessage(getString(R.string.str_free_space_not_enough));
                        backToStopRecording();
                        break;
                    }
                }
            }
        });
    }

    /**
     * Shuts the recorder down at once, then settles the output on the executor. If there is no
     * record path or no file, it toasts "interrupted" and goes home.
     */
    private void stopRecord() {
        FloatingRecordWindow.getInstance().dismiss();
        releaseWakeLock();
        stopRecording();
        stopForeground(true);
        if (!TextUtils.isEmpty(recordPath)) {
            final File recordFile = new File(recordPath);
            if (recordFile.exists()) {
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        long lastModified = 0;
                        Uri.Builder builder = null;
                        LogUtils.info(logTag, "handleActionStopRecord start file check ");
                        // 等待录制文件不再被写入
                        while (true) {
                            try {
                                Thread.sleep(500);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            long currentModified = recordFile.lastModified();
                            if (currentModified == lastModified) {
                                LogUtils.info(logTag, "handleActionStopRecord finish file check ");
                                LogUtils.info(logTag, "handleActionStopRecord start capture ");
                                try {
                                    builder = createThumbs(recordPath);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    LogUtils.errorWithThrowable(logTag, "handleActionStopRecord capture error", e);
                                }
                                LogUtils.info(logTag, "handleActionStopRecord finish capture " + builder);
                                // Clearing these before the service stops keeps onDestroy's
                                // cleanupFiles from deleting the finished file and its thumbnails.
                                recordPath = null;
                                thumbsDir = null;
                                if (builder == null) {
                                    showMessage(getString(R.string.capature_thumbs_failed));
                                    finishToHome();
                                } else { // 扫描新增视频文件后，notify MediaStore
                                    File directory = Utils.getRecordDirectory();
                                    // Falls back to a fixed folder under external storage when
                                    // Utils returns no directory but storage is mounted.
                                    if (null == directory && Environment.getExternalStorageState().equals(
                                            android.os.Environment.MEDIA_MOUNTED)) {
                                        directory = new File(Environment.getExternalStorageDirectory(),
                                                "jalvebex/chushoulu/record");
                                    }
                                    // Only when the directory exists is the folder scanned and the
                                    // result screen opened with the Uri; the service stops itself
                                    // after that.
                                    if (null != directory && directory.exists()) {
                                        LogUtils.warn(logTag, " scan video file start");
                                        MediaScanner.ScanFile scanFile = new MediaScanner.ScanFile(directory.getAbsolutePath(), "video/*");
                                        MediaScanner.getInstance().scanFile(getApplicationContext(), scanFile);
                                        final Intent intent = new Intent(RecordToFileService.this, LocalRecordActivity.class);
                                        intent.setAction("com.jalvebex.miroro.lu.action.stop_recording_finished");
                                        intent.setData(builder.build());
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                        stopSelf();
                                    }
                                }
                                break;
                            } else {
                                lastModified = currentModified;
                            }
                        }
                    }
                });
            } else {
                MiroRoLuUtils.showToast(RecordManager.getInstance().getApplication(), RecordManager.getInstance().getString(R.string.video_record_stop_interrupt));
                finishToHome();
            }
        } else {
            MiroRoLuUtils.showToast(RecordManager.getInstance().getApplication(), RecordManager.getInstance().getString(R.string.video_record_stop_interrupt));
            finishToHome();
        }
    }

    public boolean isRecording() {
        // Needs all three: a recorder object, its thread still alive, and the flag. In the
        // native-only mode there is no recorder, so this is false.
        return screenRecorder != null && screenRecorder.isAlive() && recording.get();
    }

    public boolean isPaused() {
        // Paused is reported only while recording, so a leftover paused recorder does not count.
        return isRecording() && screenRecorder.isPaused();
    }

    public void showFloatWindow(long startTimestamp) {
        if (screenRecorder != null) {
            // Syncs the paused state to the window before showing it, so the window starts in the
            // right state.
            FloatingRecordWindow.getInstance().setPaused(screenRecorder.isPaused());
        }
        FloatingRecordWindow.getInstance().show(this, startTimestamp);
    }

    /**
     * Ends the session: opens the record home screen and stops the service, which runs onDestroy
     * and its file cleanup.
     */
    private void finishToHome() {
        final Intent intent = new Intent(this, LocalRecordActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("com.jalvebex.miroro.lu.action.show_record_home");
        startActivity(intent);
        stopSelf();
    }

    /**
     * Unlike finishToHome, the service keeps running; the opened screen is expected to send the
     * stop itself.
     */
    private void backToStopRecording() {
        final Intent intent = new Intent(this, LocalRecordActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("com.jalvebex.miroro.lu.action.back_to_stop_recording");
        startActivity(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Writes commands to the root shell's stdin in launchRemote and is closed once that shell
     * finishes.
     */
    private DataOutputStream commandWriter = null;
    private Thread workerThread = null;

    private class RecordStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("deamon_ready".equals(action)) {
                //点击开始录制  如果daemon已经开启，就启动录制界面
                if (recording.get()) {
                    // The readiness broadcast arrives for the root path, where prepareRecord set
                    // the flag before launching the daemon.
                    startRecordActivity();
                }
            } else if ("deamon_dead".equals(action)) {
                // daemon 退出时不做处理
            } else if ("install_deamon_failed".equals(action)) {
                // Each failure stops the native side, shows its message through the handler, and
                // ends the session.
                stopWithMessage(getResources().getString(R.string.start_record_failed));
                finishToHome();
            } else if ("record_openfile_failed".equals(action)) {
                stopWithMessage(getString(R.string.create_record_file_failed));
                finishToHome();
            } else if ("cs_heartbeat_timeout".equals(action)) {
                stopWithMessage(getString(R.string.start_record_timeout));
                finishToHome();
            }
        }
    }

    ;


    /**
     * Stops the native recorder, then uninstalls the daemon, and interrupts the remote thread if
     * one is set.
     */
    private void killRemoteProcess() {
        RecorderUtil.getInstance().RecorderStop();
        RecorderUtil.getInstance().UninstallDeamon();
        LogUtils.debug(logTag, " kill remote ");
        if (remoteThread != null) {
            remoteThread.interrupt();
            remoteThread = null;
        }
    }

    private long daemonPort;
    final long portBase = 20000l;

    /**
     * Picks a port from 20000 to 39999. The mask clears the sign bit so the remainder is never
     * negative; for example, a masked value of 123456 gives 123456 % 20000 = 3456, so the port is
     * 23456.
     */
    private void generateDaemonPort() {
        SecureRandom rng = new SecureRandom();
        daemonPort = (rng.nextLong() & Long.MAX_VALUE) % portBase + portBase;
    }

    private Thread remoteThread = null;

    /**
     * Picks a fresh port, asks for root, and in the callback clears any unusable leftover server,
     * schedules the daemon install, and, unless a server was already usable, starts the native
     * binary through the root shell.
     */
    private void launchRemote() {
        LogUtils.debug("", "launchRemote-------------------------1---");
        generateDaemonPort();
        LogUtils.debug("", "launchRemote------------------------2----");
        ProcessHelper.getInstance().requestRoot(new ProcessHelper.RootCallBack() {
            @Override
            public void onRootGranted(final Process process) {
                Process localProcess = process;
                InputStream inputStream = null;
                boolean isServerAvailable = false;
                RTMPStatistics.getInstance().reset();
                // 先检查一下service是不是在运行，若在运行但不可用，就杀死，避免出现残留，录制失败
                if (2 == RecorderUtil.getInstance().getServerType()) {
                    boolean isServiceRunning;
                    int pid = 0;
                    LogUtils.info(logTag, "query service start");
                    if (ProcessHelper.getInstance().isReady()) {
                        pid = RecorderUtil.getInstance().getService();
                        isServiceRunning = pid != 0;
                    } else {
                        isServiceRunning = false;
                    }

                    if (isServiceRunning && RecorderUtil.getInstance().isServiceAvailable()) {
                        if (RecorderUtil.getInstance().checkServiceVersion()) {
                            isServerAvailable = true;
                        }
                    }

                    LogUtils.info(logTag, "query service end, isServerRunning = " + isServiceRunning + ", isServiceAvailable = " + isServerAvailable);

                    if (isServiceRunning && !isServerAvailable) {
                        LogUtils.info(logTag, "query service end, kill dead service, pid = " + pid);
                        if (pid > 0) {
                            Utils.killProcess(pid);
                        }
                    }
                }

                // Tries up to three times, sleeping 1.5 s before each try, about 4.5 s in all, and
                // installs the daemon on the chosen port as soon as the helper is ready. If it
                // never becomes ready, the user is told and the session ends.
                ProcessHelper.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        boolean started = false;
                        for (int i = 0; i < 3; i++) {
                            try {
                                Thread.sleep(1500);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            LogUtils.info(logTag, "InstallDeamon time " + i);
                            if (ProcessHelper.getInstance().isReady()) {
                                started = true;
                                RecorderUtil.getInstance().InstallDeamon(daemonPort);
                                LogUtils.info(logTag, "InstallDeamon success " + i + "," + daemonPort);
                                break;
                            }
                        }
                        if (!started) {
                            showMessage(getString(R.string.start_record_failed));
                            finishToHome();
                        }

                    }
                });

                // When a usable server already exists, nothing more is launched and the root shell
                // is left untouched.
                if (!isServerAvailable) {
                    try {
                        LogUtils.info("", "launchRemote---------------------------3-");
                        commandWriter = new DataOutputStream(localProcess.getOutputStream());
                        inputStream = new DataInputStream(localProcess.getInputStream());

                        commandWriter.writeBytes("chmod 755 /data/data/com.jalvebex.miroro.lu/lib/libkasscreenrecord.so \n");
                        commandWriter.flush();
                        LogUtils.info("", "launchRemote------------------------4----");
                        // Passes the server type and the port; 2>&1 merges the binary's stderr
                        // into stdout, which the loop below reads.
                        commandWriter.writeBytes("/data/data/com.jalvebex.miroro.lu/lib/libkasscreenrecord.so " + RecorderUtil.getInstance().getServerType() + " " + daemonPort + " 2>&1\n");
                        commandWriter.flush();
                        LogUtils.info("", "launchRemote--------------------5--------");
                        InputStream errorStream = localProcess.getErrorStream();
                        LogUtils.info("", "launchRemote---------------------6-------");
                        String lineIs = null;
                        String lineErr = null;
                        BufferedReader reader = null;
                        BufferedReader error = null;

                        if (inputStream != null) {
                            InputStreamReader isr = new InputStreamReader(inputStream);
                            reader = new BufferedReader(isr);
                        }
                        if (errorStream != null) {
                            InputStreamReader esr = new InputStreamReader(errorStream);
                            error = new BufferedReader(esr);
                        }

                        // Reads stdout until end of stream, then stderr, logging each line. This
                        // blocks the callback's thread until the launched binary closes its
                        // output.
                        while (((reader != null && (lineIs = reader.readLine()) != null))
                                || (error != null && (lineErr = error.readLine()) != null)) {
                            if (lineIs != null) {
                                LogUtils.debug("", "launch linIs" + lineIs);
                            }
                            if (lineErr != null) {
                                LogUtils.debug("", "launch lineErr" + lineErr);
                            }
                        }
                        // Waits for the root shell to exit. The finally block then closes both
                        // streams and destroys the process, swallowing any error from that.
                        int exitvalue = localProcess.waitFor();
                        LogUtils.debug("", "---------------Process exitvalue :" + exitvalue);

                    } catch (Exception e) {
                        LogUtils.warn("", "Unexpected error - Here is what I know:" + e.getMessage());
                    } finally {
                        try {
                            if (commandWriter != null) {
                                commandWriter.close();
                            }
                            if (inputStream != null) {
                                inputStream.close();
                            }
                            localProcess.destroy();
                        } catch (Exception e) {
                        }
                    }

                }
            }

            @Override
            public void onRootFailed() {
                // The toast is posted to the main-thread handler because the callback's thread is
                // not stated.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        MiroRoLuUtils.showToast(RecordToFileService.this, getString(R.string.str_record_not_root));
                    }
                });
                finishToHome();
                // Clearing the flag keeps a late deamon_ready broadcast from opening the launcher.
                recording.set(false);
            }
        });
    }

    @Override
    public void onCreateVirtualDisplay(Surface surface) {
        // Only in root mode with local encoding is the Surface handed to the native recorder. With
        // MediaProjection the Java recorder uses it itself.
        if (!Utils.supportsMediaProjection()) {
            startNativeRecording(surface);
        }
    }

    /**
     * Same native teardown as killRemoteProcess, plus a tip shown through the handler.
     */
    private void stopWithMessage(String msg) {
        RecorderUtil.getInstance().RecorderStop();
        RecorderUtil.getInstance().UninstallDeamon();
        if (remoteThread != null) {
            remoteThread.interrupt();
            remoteThread = null;
        }
        showMessage(msg);
    }


    /**
     * Can be called from any thread; the handler shows the text on the main thread.
     */
    private void showMessage(final String msg) {
        final Message message = handler.obtainMessage();
        message.obj = msg;
        handler.sendMessage(message);
    }


    private void startNativeRecording(Surface surface) {
        // Turns 0 into 1 and any other value into 0, so the value passed is the opposite of the
        // recorder's stored orientation.
        int correctOrientation = ScreenRecorder.orientation == 0 ? 1 : 0;
        // Reuses the path startRecord already set in the local-encoding mode; otherwise it creates
        // one and stores it so the space watch and stop can find the file.
        String path = recordPath != null ? recordPath : Utils.createRecordFilePath();
        recordPath = path;
        // Without local encoding no recorder was made: the size is the one a recorder would take.
        ScreenRecorder sized = screenRecorder != null ? screenRecorder : ScreenRecorder.create(null, this, null);
        // Besides the path, the call passes the flipped orientation, the fixed value 24, the size
        // taken from the recorder, the shared bitrate, and the Surface, which is null when the
        // native side records alone.
        RecorderUtil.getInstance().RecorderStart(path, "rtmp//:", true, correctOrientation, 24, sized.getVideoWidth(), sized.getVideoHeight(), ScreenRecorder.videoBitrate, true, surface);
    }

}
