/*
 * Runs screen recording and RTMP live streaming on top of the base recording service, adds a voice
 * room with mic seats, chat and share messages, and can save a local MP4 copy of a live stream on
 * request. onCreate sets up the bus receiver, wake lock, room manager, network monitor and upload
 * database, then publishes the service in ServiceRegistry; onDestroy undoes this in reverse.
 * Intents, bus events and the base class's overridden hooks (mux, RTMP, sample and error
 * callbacks) trigger the work; most UI and callback work is posted to ServiceHandler so it runs on
 * the handler's looper thread. The room engine is built lazily by initRtcEngine; its callbacks
 * feed mixed PCM into the audio encoder and forward every event to the current rtcListener. The
 * local copy is written by CacheOnlineThread from frames queued by the sample hooks, and
 * stopCacheOnline waits for it before storing the file's row in the Video_Store table.
 */
package tv.miroro.record;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaCodec;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvebex.miroro.record.EncodedSample;
import com.jalvebex.miroro.record.RecordService;
import com.jalvebex.miroro.record.ServiceRegistry;
import com.jalvebex.miroro.record.data.source.BytesSource;
import com.jalvebex.miroro.record.video.capture.ScreenCapturer;
import com.jalvebex.miroro.rtmpdump.RTMPDump;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;

import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.category.chat.ImUserShareChatMessage;
import tv.miroro.im.client.message.category.mic.apply.ImMicRoomApplyNotifyMessage;
import tv.miroro.im.client.nav.NavItem;
import tv.miroro.record.api.ApiCallback;
import tv.miroro.record.api.ApiClient;
import tv.miroro.record.api.ContributionManager;
import tv.miroro.record.api.RoomManager;
import tv.miroro.record.api.TaskManager;
import tv.miroro.record.customview.toast.WindowToast;
import tv.miroro.record.datastruct.DanmuItem;
import tv.miroro.record.datastruct.LiveStatistics;
import tv.miroro.record.datastruct.OnlineRecordEvent;
import tv.miroro.record.datastruct.ShareInfo2;
import tv.miroro.record.db.UploadDBHelper;
import tv.miroro.record.event.EventMessage;
import tv.miroro.record.event.RecordPrivacyEvent;
import tv.miroro.record.event.ShareMessage;
import tv.miroro.record.event.StopRecordEvent;
import tv.miroro.record.rtc.AgoraAudioAssist;
import tv.miroro.record.rtc.CSRtcGame;
import tv.miroro.record.rtc.CSRtcQQGroup;
import tv.miroro.record.rtc.CSRtcRoomInfo;
import tv.miroro.record.rtc.CSRtcUserInfo;
import tv.miroro.record.rtc.RtcCallback;
import tv.miroro.record.rtc.RtcCommon;
import tv.miroro.record.rtc.RtcMicInfo;
import tv.miroro.record.ui.floatingwindow.RecordFloatingWindow;
import tv.miroro.record.ui.floatingwindow.FloatWindowManager;
import tv.miroro.record.ui.floatingwindow.FloatingWindowManager;
import tv.miroro.record.ui.localrecord.LocalRecordActivity;
import tv.miroro.record.ui.onlinelive.FullScreenChatNewActivity;
import tv.miroro.record.ui.onlinelive.ImClientHelper;
import tv.miroro.record.ui.onlinelive.QAuthLauncher;
import tv.miroro.record.utils.DialogUtil;
import tv.miroro.record.utils.FileUtils;
import tv.miroro.record.utils.LogUtils;
import tv.miroro.record.utils.NetworkMonitor;
import tv.miroro.record.utils.RecordStateHolder;
import tv.miroro.record.utils.ScreenCaptureHelper;
import tv.miroro.record.utils.StatisticsUtils;
import tv.miroro.record.utils.ToastUtils;
import tv.miroro.record.utils.UserManager;
import tv.miroro.zues.bus.RxBusHelper;
import com.hwangjr.rxbus.annotation.Subscribe;

public class ScreenRecorderService extends RecordService {
    /**
     * Used as the log tag, as the wake lock tag and as the key under which this service is stored
     * in ServiceRegistry, so getInstance depends on it staying the same.
     */
    private static final String TAG = "ScreenRecorderService";
    /**
     * Returned by onBind; LocalBinder.getService hands the bound client this service object
     * directly, so binding only works within the same process.
     */
    private LocalBinder binder = new LocalBinder();
    /**
     * Created in onCreate and used by onStartCommand, onConfigurationChanged and the screenshot
     * handler without a check, so those paths expect onCreate to have run.
     */
    private FloatWindowManager floatWindow = null;
    /**
     * Acquired in onCreate with no timeout and held for the whole service lifetime; only onDestroy
     * releases it.
     */
    private PowerManager.WakeLock wakeLock = null;
    private RoomManager roomManager;
    /**
     * Built on first use by initRtcEngine; resetState leaves the room and sets it back to null, so
     * the next initRtcEngine builds a fresh engine with fresh callbacks.
     */
    private RtcMicInfo rtcEngine;
    /**
     * The UI listener that every engine callback is forwarded to; replaced by enterMicRoom,
     * createMicRoom and setRtcListener, and each forward checks it for null.
     */
    private RtcCallback rtcListener;
    /**
     * Registered with the event bus in onCreate and unregistered in onDestroy.
     */
    private EventReceiver eventReceiver = new EventReceiver(this);
    private boolean videoEnabled = true;
    private boolean cameraEnabled = true;
    private boolean audioEnabled = true;
    /**
     * Supplies the network type and signal strength sent with each heartbeat; started in onCreate
     * and stopped in onDestroy.
     */
    private NetworkMonitor ioHelper = null;
    /**
     * pendingRoomKey holds the push URL from createMicRoom; the other four hold enterMicRoom's
     * arguments. All are read later by onRequestPreviousState when the engine reports the previous
     * state.
     */
    private String pendingRoomKey;
    private long pendingRoomId;
    private String pendingRoomCode;
    private String pendingTitle;
    private String pendingExtra;

    /**
     * Static and volatile so that code on other threads and without a service reference sees it;
     * set at the start of startRtmpRecord and cleared at the end of stopRecord.
     */
    public static volatile boolean isRecording = false;
    /**
     * Set when the user stops from the back-to-stop-recording intent and cleared when a positive
     * mic online id arrives on the bus; read through isStopRequested.
     */
    private boolean stopRequested = false;
    private UploadDBHelper dbHelper = null;

    /**
     * Delay in milliseconds before the timed screen capture requested by the FLOAT_SCREEN_CAPTURE
     * intent; 600 means the capture runs about 0.6 s after the intent.
     */
    private static int syncInterval = 600;
    /**
     * Wall-clock time in milliseconds of the last startRtmpRecord whose base call returned true.
     */
    public static long lastStartTime = 0L;
    /**
     * Kept so each statistics report in MSG_SYNC_FEEDBACK names the stream it belongs to.
     */
    private String pushUrl;

    /**
     * Installed as the audio worker's PCM source while the room engine is connected, so the
     * encoder reads mixed room audio instead of its own input; onDisconnected removes it again.
     */
    private BytesSource pcmSource = new BytesSource() {
        @Override
        public byte[] readBytes() {
            byte[] pcm = AgoraAudioAssist.getInstance().getMixedPcm(1);
            long delay = 0;
            if (audioWorker != null) {
                delay = audioWorker.getFrameDurationMs();
            }
            // When no mixed PCM is ready the reader sleeps one frame duration before returning
            // null, so a caller that loops on readBytes does not spin; with a 20 ms frame that is
            // one 20 ms pause per empty read. With no worker or a zero duration it returns null at
            // once.
            if (pcm == null && delay > 0) {
                try {
                    Thread.sleep(delay);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return pcm;
        }
    };

    /**
     * Message codes for ServiceHandler; each case below uses obj as the type the sender put there
     * (String tip, Bitmap, long[] or Object[]).
     */
    static final int MSG_CAPTURE_SCREEN = 1;
    static final int MSG_SHOW_FLOAT_SCREEN_CAPTURE = 2;
    static final int MSG_TIMER_CAP_SCREEN = 3;
    static final int MSG_SEND_HEART_BEAT = 4;
    static final int MSG_SYNC_FEEDBACK = 5;
    static final int MSG_HEART_BEAT_CLOSE = 6;
    static final int MSG_SHOW_ERROR_AND_STOP = 7;
    static final int MSG_RELEASE_SERVICE_RESOURCES = 8;
    static final int MSG_CALLBACK_RECORD_FILE = 9;
    static final int MSG_STOP_RECORD_RESULT = 10;
    static final int MSG_SYNC_ON_FILE = 11;
    static final int MSG_SYNC_STOP_RESULT = 12;

    /**
     * Static, so it survives between service instances; chooses the floating panel (true) or the
     * floating ball (false) when the float view is shown, and releaseResources resets it to true.
     */
    private static boolean floatWindowEnabled = true;
    /**
     * msgShow and cameraOpen are static flags that only their setters change; unlike stopOnExit
     * and floatWindowEnabled, releaseResources does not reset them.
     */
    private static boolean msgShow = false;
    private static boolean cameraOpen = false;
    /**
     * Records the last setMute request, even when there was no audio worker to pause.
     */
    private boolean muted = false;
    private static boolean stopOnExit = false;
    /**
     * Static so isCacheOnlineRunning and the duration helpers work without an instance; the
     * running flag is set in startCacheOnline and cleared in stopCacheOnline after the writer
     * thread has finished.
     */
    private static boolean cacheOnlineRunning = false;
    private static long cacheOnlineStartTime = 0;

    /**
     * Holds at most one share message per sender uid, because onShareMessages drops the older
     * message from a uid before adding the new one; cleared by resetState and onUserShareChanged.
     */
    private ArrayList<ImUserShareChatMessage> shareMessages = new ArrayList<>();
    private ImClientHelper.ImClientCallback floatListener;
    /**
     * Read once in onCreate; onMicSlotsUpdated uses it to skip the speaker tip when the first slot
     * is this device's user.
     */
    private long localUserId;
    /**
     * Makes sure unregisterReceiver runs only after a registration and only once per registration,
     * since unregistering a receiver that is not registered throws.
     */
    private boolean headsetReceiverRegistered = false;
    /**
     * One receiver handles both wired and Bluetooth headsets and changes the RTC headset state
     * only while in a room. It is registered when the RTC engine connects during a recording and
     * unregistered, if it was, when it disconnects.
     */
    private BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The Bluetooth branch ignores the intent's extras and asks the adapter for the
            // headset profile state, so connecting, connected and disconnecting all count as
            // connected and only DISCONNECTED counts as unplugged.
            if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    int bluetoothHeadsetState = bluetoothAdapter.getProfileConnectionState(BluetoothHeadset.HEADSET);
                    if (bluetoothHeadsetState == BluetoothProfile.STATE_DISCONNECTED) {
                        onHeadsetDisconnected();
                    } else {
                        onHeadsetConnected();
                    }
                }
            } else if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
                // A wired plug intent without a "state" extra changes nothing; state 0 means
                // unplugged and any other value means plugged.
                if (intent.hasExtra("state")) {
                    if (intent.getIntExtra("state", 0) == 0) {
                        onHeadsetDisconnected();
                    } else {
                        onHeadsetConnected();
                    }
                }
            }
        }
    };

    /**
     * Writes the local copy of the live stream: the encoder hooks queue samples, run drains both
     * queues into mediaMuxer, and stopCacheOnline polls finished and reads failed once the loop
     * has ended. It runs in the base class's recordGroup thread group.
     */
    private class CacheOnlineThread extends Thread {
        /**
         * 1 MiB, that is 1,048,576 bytes; writing stops once external storage has this much free
         * space or less.
         */
        private final int bufferSize = 1024 * 1024;
        /**
         * Neither flag is synchronized; stopCacheOnline only reads failed after it has seen
         * finished, and run sets finished last.
         */
        private boolean finished = false; // 线程结束
        private boolean failed = false; // 写入失败
        /**
         * Set by requestStop from the stopping thread or by run itself on a write, space or
         * interrupt failure; once true, new samples are dropped by both queue methods.
         */
        volatile boolean stopped = false;
        /**
         * Unbounded queues shared between the encoder callback thread that offers samples and this
         * thread that polls them, so a slow disk lets the backlog grow in memory.
         */
        protected volatile Queue<EncodedSample> videoQueue = new LinkedBlockingQueue<>();
        protected volatile Queue<EncodedSample> audioQueue = new LinkedBlockingQueue<>();

        public CacheOnlineThread() {
            super(recordGroup, "CacheOnlineThread");
        }

        /**
         * Stores the object returned by frame.copy() rather than the caller's sample, and nothing
         * is queued once stop has been requested.
         */
        public void queueVideoFrame(EncodedSample frame) {
            if (stopped) return;
            videoQueue.offer(frame.copy());
        }

        public void queueAudioFrame(EncodedSample frame) {
            if (stopped) return;
            audioQueue.offer(frame.copy());
        }

        /**
         * The interrupt ends a 2 ms idle sleep at once instead of waiting for the next stopped
         * check.
         */
        public void requestStop() {
            stopped = true;
            this.interrupt();
        }

        /**
         * MediaMuxer and StatFs.getAvailableBytes need API 18, which the annotation marks. Both
         * tracks were added in startCacheOnline before this thread starts, as the muxer needs all
         * tracks added before start.
         */
        @Override
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
        public void run() {
            super.run();
            mediaMuxer.start();
            long videoPts = 0;
            long audioPts = 0;
            // Bit mask of failure causes: 1 video write, 2 audio write, 4 muxer stop or release, 8
            // low free space. Any set bit marks the file as failed; an interrupt during the idle
            // sleep sets no bit, so a requested stop is not a failure.
            int count = 0;
            String sdcardPath = Environment.getExternalStorageDirectory().getPath();
            while (!stopped) {
                // One sample is taken from each queue per pass, which interleaves video and audio
                // roughly in arrival order.
                EncodedSample videoFrame = videoQueue.poll();
                EncodedSample audioFrame = audioQueue.poll();
                if (videoFrame != null) {
                    ByteBuffer buffer = ByteBuffer.wrap(videoFrame.data);
                    MediaCodec.BufferInfo bufferInfo = videoFrame.bufferInfo;
                    // Codec config buffers are skipped, so only media samples are written to the
                    // file.
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        buffer = null;
                    }
                    if (buffer != null) {
                        // The first written sample's timestamp becomes the zero point of its
                        // track: a first video sample at 5,000,000 µs and the next at 5,033,333 µs
                        // are written as 0 and 33,333. Video and audio each keep their own base.
                        if (videoPts <= 0) {
                            videoPts = bufferInfo.presentationTimeUs;
                        }
                        bufferInfo.presentationTimeUs -= videoPts;
                        // position and limit narrow the wrapped array to the sample's bytes,
                        // offset up to offset plus size, which is the slice writeSampleData reads.
                        buffer.position(bufferInfo.offset);
                        buffer.limit(bufferInfo.offset + bufferInfo.size);
                        try {
                            mediaMuxer.writeSampleData(videoFrame.trackIndex, buffer, bufferInfo);
                        } catch (Exception e) {
                            // A write error stops the loop for good; the muxer is still stopped
                            // and released below, and the set bit later makes stopCacheOnline
                            // delete the file.
                            stopped = true;
                            count |= 1;
                            break;
                        }
                    }
                }
                if (audioFrame != null) {
                    ByteBuffer buffer = ByteBuffer.wrap(audioFrame.data);
                    MediaCodec.BufferInfo bufferInfo = audioFrame.bufferInfo;
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        buffer = null;
                    }
                    if (buffer != null) {
                        if (audioPts <= 0) {
                            audioPts = bufferInfo.presentationTimeUs;
                        }
                        bufferInfo.presentationTimeUs -= audioPts;
                        buffer.position(bufferInfo.offset);
                        buffer.limit(bufferInfo.offset + bufferInfo.size);
                        try {
                            mediaMuxer.writeSampleData(audioFrame.trackIndex, buffer, bufferInfo);
                        } catch (Exception e) {
                            stopped = true;
                            count |= 2;
                            break;
                        }
                    }
                }

                // 写入文件过程中检查空间。
                StatFs fs = new StatFs(sdcardPath);
                // Free space is checked on every pass, after this pass's samples have been
                // written.
                long freeSpace = fs.getAvailableBytes();
                if (freeSpace <= bufferSize) {
                    stopped = true;
                    count |= 0x08;
                    break;
                }

                // 线程休眠
                int videoCnt = videoQueue.size();
                int audioCnt = audioQueue.size();
                if (videoCnt == 0 && audioCnt == 0) {
                    try {
                        Thread.sleep(2);
                    } catch (InterruptedException e) {
                        stopped = true;
                        break;
                    }
                }
            }
            // state is the base class's stream state, logged together with the stop.
            Log.d(TAG, "CacheOnlineThread.run: stop " + state);
            try {
                // stop writes the MP4 trailer so the file can be read; mediaMuxer is cleared so a
                // later startCacheOnline creates a new muxer. Failure here sets bit 4.
                mediaMuxer.stop();
                mediaMuxer.release();
                mediaMuxer = null;
            } catch (Exception e) {
                e.printStackTrace();
                count |= 4;
            }
            if (count > 0) {
                failed = true;
            }
            // Set after failed, so stopCacheOnline never reads failed before the thread is done.
            finished = true;
        }
    }

    /**
     * Created with its tracks by startCacheOnline, then started, written, stopped and released
     * only by CacheOnlineThread.
     */
    private MediaMuxer mediaMuxer;
    /**
     * Path of the file being cached; stopCacheOnline always sets it back to null when it returns
     * past the running check.
     */
    private String cacheFilePath;
    private CacheOnlineThread cacheThread;
    /**
     * Guards the running check in both start and stop; stopCacheOnline waits on it in 300 ms steps
     * because run never calls notify.
     */
    private final Object cacheLock = new Object();
    /**
     * Cap on kept mic apply messages; onMicApplies drops the oldest entries beyond 200.
     */
    private final int maxMicApplies = 200;
    private List<ImMicRoomApplyNotifyMessage> micApplyMessages = new ArrayList<>();
    /**
     * Count of applies not yet taken with takePendingMicApplies; raised by each batch, lowered for
     * repeats, and set to zero by takePendingMicApplies.
     */
    private int micApplyCounter = 0;
    /**
     * Uids of the applies last taken; a repeat apply from one of them counts as new again in
     * onMicApplies, while a repeat from anyone else is not counted twice.
     */
    private HashSet<Long> appliedUids = new HashSet<>();
    /**
     * onMicApply grows the room capacity by one only while fewer than 10 users are online.
     */
    private final int maxMicSeats = 10;

    /**
     * Both methods run on the handler thread, posted by onMuxStarted and onMuxFinished.
     */
    public interface RecordCallback {
        /**
         * 通知已经录制的文件。
         */
        void onRecordFile(String file);

        /**
         * 停止录制时回调。
         */
        void onRecordStopped(int result, String file, long size, long frames, long dur, long durVideo);
    }

    /**
     * The RTMP counterpart of RecordCallback, posted by onRtmpConnected and onRtmpFinished and run
     * on the handler thread.
     */
    public interface SyncCallback {
        /**
         * 通知已经同步的文件。
         */
        void onSyncFile(String file);

        /**
         * 停止同步时回调。
         */
        void onSyncStopped(int result, String file, long size, long frames, long dur, long durVideo);
    }

    /**
     * Holds the service through a weak reference, and each handler returns early once the service
     * has been collected.
     */
    private static class EventReceiver {
        private WeakReference<ScreenRecorderService> serviceRef;

        public EventReceiver(ScreenRecorderService service) {
            this.serviceRef = new WeakReference<>(service);
        }

        /**
         * A start event ignores startCacheOnline's false result; a stop event shows the success
         * tip only when stopCacheOnline stored a database row, and the error tip otherwise,
         * including when no cache was running.
         */
        @Subscribe
        public void onEvent(OnlineRecordEvent recordEvent) {
            ScreenRecorderService service = serviceRef.get();
            if (service == null) return;
            if (recordEvent.start) {
                service.startCacheOnline();
            } else {
                if (service.stopCacheOnline()) {
                    service.showSuccessTip(
                            service.getString(R.string.csrec_online_record_success_tip_0)
                                    + service.getString(R.string.csrec_online_record_success_tip_1));
                } else {
                    service.showErrorTip(
                            service.getString(R.string.csrec_online_record_failure_tip_0)
                                    + service.getString(R.string.csrec_online_record_failure_tip_1));
                }
            }
        }

        /**
         * Turns privacy mode on or off as the event says.
         */
        @Subscribe
        public void onEvent(RecordPrivacyEvent event) {
            ScreenRecorderService service = serviceRef.get();
            if (service == null) return;
            if (event.enabled) {
                service.startPrivacy();
            } else {
                service.stopPrivacy();
            }
        }

        /**
         * Acts only while the base class reports recording. String data shows or hides the
         * floating window; Long data is a mic online id, where a positive id shows the floating
         * window with the current projection and zero or less dismisses it.
         */
        @Subscribe
        public void onEvent(EventMessage eventMessage) {
            ScreenRecorderService service = serviceRef.get();
            if (service == null || !service.isRecording()) return;
            if (eventMessage.data instanceof String) {
                String eventName = (String) eventMessage.data;
                if ("show_float_view_action".equals(eventName)) {
                    if (ScreenRecorderService.isFloatWindowEnabled()) {
                        RecordFloatingWindow.getInstance().showPanel(service);
                    } else {
                        RecordFloatingWindow.getInstance().showBall(service);
                    }
                } else if ("hide_float_view_action".equals(eventName)) {
                    RecordFloatingWindow.getInstance().release();
                }
            } else if (eventMessage.data instanceof Long) {
                long microphoneOnlineId = (long) eventMessage.data;
                if (microphoneOnlineId > 0) {
                    service.stopRequested = false;
                    FloatingWindowManager.getInstance().setProjection(service.getProjection());
                    FloatingWindowManager.getInstance().show(service, microphoneOnlineId);
                } else {
                    FloatingWindowManager.getInstance().dismiss();
                }
            }
        }

        /**
         * Any StopRecordEvent stops recording through the same path as the stop intent.
         */
        @Subscribe
        public void onEvent(StopRecordEvent close) {
            ScreenRecorderService service = serviceRef.get();
            if (service == null) return;
            service.stopRecord();
        }
    }

    public class LocalBinder extends Binder {
        public ScreenRecorderService getService() {
            return ScreenRecorderService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Static, so the change applies to later FLOAT_SCREEN_CAPTURE intents on any instance.
     */
    public static void setSyncInterval(int interval) {
        syncInterval = interval;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as when the system restarts the service, only reaches the base class.
        String action = (intent != null) ? intent.getAction() : null;
        if (!TextUtils.isEmpty(action)) {
            // The stop action is tested first; its string matches none of the later branches, so
            // nothing else runs for it.
            if (action.equals("com.jalvebex.miroro.ACTION_STOP_RECORD")) {
                stopRecord();
            }
            // Rewrites the action so the branches below reopen the right screen: while recording,
            // an empty outputPath (live stream) maps to back-to-live and a set path (local file)
            // to back-to-recording. When not recording it stops, and the unchanged action then
            // matches no branch.
            if (action.equals("com.jalvebex.miroro.ACTION_APP_KILLED_BACK_RECORD")) {
                if (isRecording()) {
                    if (TextUtils.isEmpty(outputPath)) {
                        action = "com.jalvebex.miroro.ACTION_BACK_TO_LIVE";
                    } else {
                        action = "com.jalvebex.miroro.ACTION_BACK_TO_RECORDING";
                    }
                } else {
                    stopRecord();
                }
            }
            if (action.equals("com.jalvebex.miroro.ACTION_SYNC_REST")) {
                floatWindow.removeControlWindow();
            } else if (action.equals("com.jalvebex.miroro.ACTION_BACK_TO_LIVE")) {
                Intent backToLive = new Intent(this, FullScreenChatNewActivity.class);
                backToLive.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (videoConfig != null) {
                    backToLive.putExtra("orientation", videoConfig.getOrientation());
                }
                startActivity(backToLive);
            } else if (action.equals("com.jalvebex.miroro.FLOAT_SCREEN_CAPTURE")) {
                // Posts MSG_TIMER_CAP_SCREEN after syncInterval milliseconds.
                Message msg = handler.obtainMessage(MSG_TIMER_CAP_SCREEN);
                handler.sendMessageDelayed(msg, syncInterval);
            } else if (action.equals("com.jalvebex.miroro.ACTION_BACK_TO_RECORDING")) {
                Intent backToRecording = new Intent(this, LocalRecordActivity.class);
                backToRecording.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(backToRecording);
            } else if (action.equals("com.jalvebex.miroro.ACTION_BACK_TO_STOP_RECORDING")) {
                stopRequested = true;
                // The path is read before stopRecord runs, so the activity receives the file of
                // the recording that is ending.
                String filePath = getOutputPath();
                Intent backToStopRecording = new Intent(this, LocalRecordActivity.class);
                backToStopRecording.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                backToStopRecording.setAction("com.jalvebex.miroro.ACTION_BACK_TO_STOP_RECORDING");
                backToStopRecording.putExtra("video_path", filePath);
                startActivity(backToStopRecording);
                stopRecord();
            }
        }
        // The base class decides the restart mode for every action.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered first, so bus events that arrive while the rest of setup runs reach a service
        // already in place.
        RxBusHelper.register(eventReceiver);
        floatWindow = FloatWindowManager.create(this);
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on and bright while the service lives;
        // ON_AFTER_RELEASE makes the screen stay on a while after release in onDestroy.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, TAG);
        wakeLock.acquire();
        roomManager = new RoomManager(getApplicationContext());
        roomManager.start();

        ioHelper = new NetworkMonitor(getApplicationContext());
        ioHelper.start();

        dbHelper = new UploadDBHelper(this.getApplicationContext());
        localUserId = UserManager.getInstance().getUid();

        // Published last, so getInstance only finds a service whose setup has finished.
        ServiceRegistry.put(TAG, this);
    }

    @Override
    public void onDestroy() {
        // Unregistered first so no bus event acts on a service that is being torn down.
        RxBusHelper.unregister(eventReceiver);
        RecordStateHolder.getInstance().stop();
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }

        // The room manager is only stopped if it reports started; otherwise the reference is kept.
        if (roomManager != null && roomManager.isStarted()) {
            roomManager.stop();
            roomManager = null;
        }

        if (ioHelper != null) {
            ioHelper.stop();
        }

        if (dbHelper != null) {
            dbHelper.close();
            dbHelper = null;
        }

        // resetState leaves the voice room and releaseResources frees the floating windows and
        // helper singletons before the base class tears down recording.
        resetState();
        releaseResources();
        super.onDestroy();
        // Cleared after super.onDestroy, so getInstance returns null from then on.
        ServiceRegistry.put(TAG, null);
    }

    /**
     * Returns whatever onCreate stored under TAG, or the null that onDestroy stored.
     */
    public static ScreenRecorderService getInstance() {
        return (ScreenRecorderService) ServiceRegistry.get(TAG);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Both floating UIs get the new orientation so they can lay themselves out again.
        RecordFloatingWindow.getInstance().onOrientationChanged(newConfig.orientation);
        floatWindow.onOrientationChanged(newConfig.orientation);
    }

    public boolean isVideoEnabled() {
        return videoEnabled;
    }

    /**
     * The video, camera and audio flags are only set and read through these methods; resetState
     * puts all three back to true.
     */
    public void disableVideo() {
        videoEnabled = false;
    }

    public void enableVideo() {
        videoEnabled = true;
    }

    public boolean isAudioEnabled() {
        return audioEnabled;
    }

    public void disableAudio() {
        audioEnabled = false;
    }

    public boolean isCameraEnabled() {
        return cameraEnabled;
    }

    public void setCameraEnabled(boolean enabled) {
        cameraEnabled = enabled;
    }

    public void setRtcListener(RtcCallback callback) {
        rtcListener = callback;
    }

    /**
     * Login is asynchronous. The room values are held until onRequestPreviousState uses them for joinRoom.
     */
    public void enterMicRoom(RtcCallback callback, String title, String cover, long categoryId, String nick) {
        // The engine must exist before restore; restore leads to onRequestPreviousState, which
        // reads the four values stored below once the engine reports back.
        initRtcEngine();
        rtcListener = callback;
        rtcEngine.restore();
        // categoryId is kept as the room id and nick as the room code that joinRoomById receives;
        // onRequestPreviousState clears all four after using them.
        pendingRoomId = categoryId;
        pendingRoomCode = nick;
        pendingTitle = title;
        pendingExtra = cover;
    }

    /**
     * pushUrl is kept for createRoom in onRequestPreviousState when there is no room to join.
     */
    public void createMicRoom(String pushUrl, RtcCallback callback) {
        initRtcEngine();
        rtcListener = callback;
        rtcEngine.restore();
        // Stored for onRequestPreviousState, which passes it to joinRoom when there is neither a
        // live previous room nor a pending room id.
        pendingRoomKey = pushUrl;
    }

    /**
     * Leaves the room before dropping the engine, and clears share messages and mic applies
     * because they belong to that room. It runs on every stopRecord and in onDestroy.
     */
    public void resetState() {
        if (rtcEngine != null) {
            rtcEngine.leave();
            rtcEngine = null;
        }
        videoEnabled = true;
        cameraEnabled = true;
        audioEnabled = true;
        QAuthLauncher.getInstance().setCallback(null);
        shareMessages.clear();
        micApplyMessages.clear();
    }

    private void onHeadsetDisconnected() {
        // Outside a room, or without an engine, plug changes are ignored.
        if (isInRoom() && rtcEngine != null) {
            rtcEngine.setHeadsetMode(true);
        }
    }

    private void onHeadsetConnected() {
        if (isInRoom() && rtcEngine != null) {
            rtcEngine.setHeadsetMode(false);
        }
    }

    /**
     * One receiver is registered under two filters; a single unregisterReceiver removes both. The
     * wired plug broadcast is sticky, so the receiver gets the current plug state right after
     * registering.
     */
    private void registerHeadsetReceiver() {
        IntentFilter headsetFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(headsetReceiver, headsetFilter);

        IntentFilter bluetoothFilter = new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        registerReceiver(headsetReceiver, bluetoothFilter);
        headsetReceiverRegistered = true;
    }

    private void initRtcEngine() {
        // The engine and its callbacks are created only once until resetState drops them; repeated
        // calls do nothing.
        if (rtcEngine == null) {
            rtcEngine = AccountManager.getInstance().createRtcEngine("CSRecAndroidTV");
            rtcEngine.setRtcCallback(new RtcCallback() {
                @Override
                public void onConnected() {
                    super.onConnected();
                    // Mixed-audio capture, the PCM source, the listener forward and the headset
                    // receiver are all set up only when the connection comes during a recording.
                    if (isRecording()) {
                        AgoraAudioAssist.getInstance().registerAudioObserver(audioConfig.getSampleRate());
                        if (audioWorker != null) {
                            audioWorker.setPcmSource(pcmSource);
                        }
                        if (rtcListener != null) {
                            rtcListener.onConnected();
                        }
                        registerHeadsetReceiver();
                    }
                }

                @Override
                public void onDisconnected() {
                    // Runs its cleanup whether or not a recording is active, and unregisters the
                    // headset receiver only if onConnected registered it.
                    super.onDisconnected();
                    AgoraAudioAssist.getInstance().unregisterAudioObserver();
                    if (audioWorker != null) {
                        audioWorker.clearPcmSource();
                    }
                    if (rtcListener != null) {
                        rtcListener.onDisconnected();
                    }
                    if (headsetReceiverRegistered) {
                        headsetReceiverRegistered = false;
                        unregisterReceiver(headsetReceiver);
                    }
                }

                @Override
                public void onUserJoined(CSRtcUserInfo userInfo) {
                    super.onUserJoined(userInfo);
                    if (rtcListener != null) {
                        rtcListener.onUserJoined(userInfo);
                    }
                    // The join tip is shown only while the floating panel or ball is visible.
                    if ((RecordFloatingWindow.getInstance().isPanelShown() || RecordFloatingWindow.getInstance().isBallShown())) {
                        String userDesc = getString(R.string.csrec_fsc_mic_sys_msg_join_room,
                                userInfo.getNickName());
                        RecordFloatingWindow.getInstance().showTip(false, userDesc);
                    }
                }

                @Override
                public void onUserLeft(CSRtcUserInfo userInfo) {
                    super.onUserLeft(userInfo);
                    if (rtcListener != null) {
                        rtcListener.onUserLeft(userInfo);
                    }
                }

                @Override
                public void onRoomInfoUpdated(CSRtcRoomInfo roomInfo) {
                    super.onRoomInfoUpdated(roomInfo);
                    if (rtcListener != null) {
                        rtcListener.onRoomInfoUpdated(roomInfo);
                    }
                }

                @Override
                public void onUserListUpdated(ArrayList<CSRtcUserInfo> userInfos) {
                    super.onUserListUpdated(userInfos);
                    if (rtcListener != null) {
                        rtcListener.onUserListUpdated(userInfos);
                    }
                }

                @Override
                public void onJoinResult(RtcCommon.RtcErrorCode error, CSRtcRoomInfo roomInfo, String desc) {
                    super.onJoinResult(error, roomInfo, desc);
                    // A failed join shows the engine's text and is not forwarded; a successful one
                    // first tells the IM helper the room id so chat uses the new room, then
                    // forwards.
                    if (error != RtcCommon.RtcErrorCode.CSRtc_Error_NoError) {
                        ToastUtils.show(desc);
                    } else {
                        if (roomInfo != null) {
                            ImClientHelper.getInstance().setRoomId(roomInfo.getRoomId());
                        }

                        if (rtcListener != null) {
                            rtcListener.onJoinResult(error, roomInfo, desc);
                        }
                    }
                }

                @Override
                public void onRejoinResult(RtcCommon.RtcErrorCode error, CSRtcRoomInfo roomInfo, String desc) {
                    super.onRejoinResult(error, roomInfo, desc);
                    // Handled like onJoinResult: failures become a toast, successes set the IM
                    // room id and are forwarded.
                    if (error != RtcCommon.RtcErrorCode.CSRtc_Error_NoError) {
                        ToastUtils.show(desc);
                    } else {
                        if (roomInfo != null) {
                            ImClientHelper.getInstance().setRoomId(roomInfo.getRoomId());
                        }

                        if (rtcListener != null) {
                            rtcListener.onRejoinResult(error, roomInfo, desc);
                        }
                    }
                }

                @Override
                public void onRequestPreviousState(RtcCommon.RtcErrorCode error, CSRtcRoomInfo roomInfo) {
                    super.onRequestPreviousState(error, roomInfo);
                    // Rebuilds the engine only if resetState dropped it since the request;
                    // otherwise this does nothing.
                    initRtcEngine();
                    if (error == RtcCommon.RtcErrorCode.CSRtc_Error_NoError) {
                        // Three choices: rejoin a previous room that still has users; else join
                        // the pending room from enterMicRoom and clear the pending values; else
                        // create a room from the push URL. For example, a previous room 123 with 2
                        // users online is rejoined even when enterMicRoom asked for room 45.
                        if (roomInfo != null && roomInfo.getRoomId() > 0 && roomInfo.getOnlineCount() > 0) {
                            rtcEngine.joinRoomById(roomInfo.getRoomId(), pendingRoomCode, null, pendingTitle, pendingExtra);
                        } else if (pendingRoomId > 0 && !TextUtils.isEmpty(pendingRoomCode)) {
                            rtcEngine.joinRoomById(pendingRoomId, pendingRoomCode, null, pendingTitle, pendingExtra);
                            pendingRoomId = 0;
                            pendingRoomCode = null;
                            pendingTitle = null;
                            pendingExtra = null;
                        } else {
                            rtcEngine.joinRoom(pendingRoomKey, -1, -1);
                        }
                    } else {
                        ToastUtils.show(getString(R.string.csrec_network_error_str));
                    }
                }

                @Override
                public void onMicChanged(RtcCommon.RtcErrorCode error, int seqId, String desc) {
                    super.onMicChanged(error, seqId, desc);
                    // Mic changes, added mic users and removed users are forwarded only on
                    // success; errors are dropped without a message.
                    if (error == RtcCommon.RtcErrorCode.CSRtc_Error_NoError) {
                        if (rtcListener != null) {
                            rtcListener.onMicChanged(error, seqId, desc);
                        }
                    }
                }

                @Override
                public void onMicUserAdded(RtcCommon.RtcErrorCode error, long seatId, String desc) {
                    super.onMicUserAdded(error, seatId, desc);
                    if (error == RtcCommon.RtcErrorCode.CSRtc_Error_NoError) {
                        if (rtcListener != null) {
                            rtcListener.onMicUserAdded(error, seatId, desc);
                        }
                    }
                }

                @Override
                public void onMicSlotsUpdated(RtcMicInfo.RtcMicSlot[] micSlots, int keepSpeakingSlotIndex) {
                    super.onMicSlotsUpdated(micSlots, keepSpeakingSlotIndex);

                    if (rtcListener != null) {
                        rtcListener.onMicSlotsUpdated(micSlots, keepSpeakingSlotIndex);
                    }

                    //floating window show speaker's name
                    if (!(RecordFloatingWindow.getInstance().isPanelShown() || RecordFloatingWindow.getInstance().isBallShown())
                            || micSlots == null || micSlots.length == 0) {
                        return;
                    }
                    // No tip when the first slot belongs to this device's user or is empty (uid
                    // 0).
                    long uid = micSlots[0].uid;
                    if (uid == localUserId || uid == 0) {
                        return;
                    }
                    ArrayList<CSRtcUserInfo> roomUsers = rtcEngine.getOnlineUsers();
                    if (roomUsers == null) {
                        return;
                    }

                    // The speaker is the first slot with volume above zero. With slots B at 0, C
                    // at 30 and D at 0, C is chosen and the tip is C's nickname followed by the
                    // person-count text for 3; if nobody speaks, no tip is shown.
                    long speaker = 0;
                    for (RtcMicInfo.RtcMicSlot slot : micSlots) {
                        if (slot.volume > 0) {
                            speaker = slot.uid;
                            break;
                        }
                    }
                    if (speaker == 0) return;

                    StringBuilder speakerName = new StringBuilder();
                    // If the speaker is not in the online list the name part stays empty and only
                    // the count text is shown.
                    for (CSRtcUserInfo userInfo : roomUsers) {
                        if (userInfo.getUid() == speaker) {
                            speakerName.append(userInfo.getNickName());
                            break;
                        }
                    }

                    if (micSlots.length > 1) {
                        speakerName.append(getString(R.string.csrec_float_online_tip_person_num,
                                micSlots.length));
                    }

                    RecordFloatingWindow.getInstance().showTip(true, speakerName.toString());
                }

                @Override
                public void onUserRemoved(RtcCommon.RtcErrorCode error, long seatId, String desc) {
                    super.onUserRemoved(error, seatId, desc);
                    if (error == RtcCommon.RtcErrorCode.CSRtc_Error_NoError) {
                        if (rtcListener != null) {
                            rtcListener.onUserRemoved(error, seatId, desc);
                        }
                    }
                }

                @Override
                public void onMessagesReceived(List<ImMessage> messages) {
                    super.onMessagesReceived(messages);
                    // getOwnerUid gives -1 when not in a room or when the room has no admin.
                    ImClientHelper.getInstance().dispatchMessages(getOwnerUid(), messages);
                    if (rtcListener != null) {
                        rtcListener.onMessagesReceived(messages);
                    }

                }

                @Override
                public void onRoomCleared(CSRtcRoomInfo roomInfo) {
                    super.onRoomCleared(roomInfo);
                    if (rtcListener != null) {
                        rtcListener.onRoomCleared(roomInfo);
                    }
                }

                @Override
                public void onRoomLeft(RtcCommon.RtcErrorCode error, CSRtcRoomInfo roomInfo) {
                    super.onRoomLeft(error, roomInfo);
                    if (rtcListener != null) {
                        rtcListener.onRoomLeft(error, roomInfo);
                    }
                }

                @Override
                public void onGameChanged(RtcCommon.RtcErrorCode error, CSRtcGame newGame, String desc) {
                    super.onGameChanged(error, newGame, desc);
                    if (rtcListener != null) {
                        rtcListener.onGameChanged(error, newGame, desc);
                    }
                }
            });
        }
    }

    /**
     * A room counts as joined only when the engine has room info with an id above zero.
     */
    public boolean isInRoom() {
        boolean inRoom = false;
        if (rtcEngine != null) {
            CSRtcRoomInfo roomInfo = rtcEngine.getRoomInfo();
            if (roomInfo != null && roomInfo.getRoomId() > 0) {
                inRoom = true;
            }
        }

        return inRoom;
    }

    public CSRtcRoomInfo getRoomInfo() {
        return (rtcEngine == null) ? null : rtcEngine.getRoomInfo();
    }

    public ShareInfo2 getShareInfo() {
        return (rtcEngine == null) ? null : rtcEngine.getShareInfo();
    }

    public List<CSRtcUserInfo> getRoomUsers() {
        return (rtcEngine == null) ? null : rtcEngine.getOnlineUsers();
    }

    /**
     * -1 means no room or no admin, so it never equals a real uid.
     */
    public long getOwnerUid() {
        if (isInRoom()) {
            CSRtcUserInfo ownerInfo = getRoomInfo().getAdmin();
            if (ownerInfo != null) return ownerInfo.getUid();
        }
        return -1;
    }

    /**
     * Compares against the uid UserManager gives now rather than the localUserId read in onCreate.
     */
    public boolean isOwner() {
        boolean isOwner = false;
        long localUid = UserManager.getInstance().getUid();
        if (isInRoom()) {
            CSRtcUserInfo ownerInfo = getRoomInfo().getAdmin();
            if (ownerInfo != null && ownerInfo.getUid() == localUid) {
                isOwner = true;
            }
        }
        return isOwner;
    }

    public CSRtcQQGroup getQQGroup() {
        return rtcEngine != null ? rtcEngine.getQQGroup() : null;
    }

    /**
     * Needs both a room id here and the engine's own in-room state.
     */
    public boolean isRtcStarted() {
        return isInRoom() ? rtcEngine.isInRoom() : false;
    }

    /**
     * The engine takes mic on, so the mute flag is inverted; outside a room the call does nothing.
     */
    public void setMicMuted(boolean muted) {
        if (isInRoom()) {
            rtcEngine.setMicMode(!muted);
        }
    }

    /**
     * True while this user's mic in the room is off, or outside a room.
     */
    public boolean isMicMuted() {
        return !isInRoom() || rtcEngine.getMicStatus() == 0;
    }

    /**
     * setHeadsetMode(true) is the unplugged state, on the speaker, as the headset receiver uses it.
     */
    public int setAudioRoute(boolean toSpeaker) {
        return (rtcEngine != null) ? rtcEngine.setHeadsetMode(toSpeaker) : -1;
    }

    /**
     * -1 without an engine; otherwise the engine's mic status, where 0 means muted as isMicMuted
     * reads it.
     */
    public int getRtcMode() {
        return (rtcEngine != null) ? rtcEngine.getMicStatus() : -1;
    }

    public void setMicCount(int count) {
        if (rtcEngine != null) {
            rtcEngine.setMicCount(count);
        }
    }

    /**
     * Assigns the mic seat in the current room to the given uid; outside a room nothing happens.
     */
    public void setRoomSeat(long uid) {
        if (isInRoom()) {
            CSRtcRoomInfo roomInfo = getRoomInfo();
            if (roomInfo != null) {
                rtcEngine.setMicUser(roomInfo.getRoomId(), (int) uid);
            }
        }
    }

    /**
     * Exact, case-sensitive matches of "male" and "female" pick the gendered icons; null, empty or
     * any other value gives the default icon.
     */
    public static int getUserIconRes(String sex) {
        int defaultIcon = R.drawable.csrec_default_user_icon;
        boolean isMale = !TextUtils.isEmpty(sex) && sex.equals("male");
        boolean isFemale = !TextUtils.isEmpty(sex) && sex.equals("female");
        if (isMale) {
            return R.drawable.csrec_iv_public_room_default_icon_male;
        } else if (isFemale) {
            return R.drawable.csrec_iv_public_room_default_icon_female;
        } else {
            return defaultIcon;
        }
    }

    /**
     * Delegates with action code 5; the outcome comes back through onInviteResult.
     */
    public boolean sendMicInvite(long uid) {
        return sendMicAction(uid, 5);
    }

    /**
     * True only means the request was handed to the IM helper while in a room; success or failure
     * arrives later through the IM callback.
     */
    public boolean sendMicAction(long uid, int action) {
        if (isInRoom()) {
            CSRtcRoomInfo roomInfo = getRoomInfo();
            if (roomInfo != null) {
                ImClientHelper.getInstance().inviteToMicRoom(action, String.valueOf(uid), (int) roomInfo.getRoomId());
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the live list, which the IM callbacks change as messages arrive.
     */
    public List<ImUserShareChatMessage> getShareMessages() {
        return shareMessages;
    }

    public void setFloatListener(ImClientHelper.ImClientCallback callback) {
        floatListener = callback;
    }

    public int getMicApplyCounter() {
        return micApplyCounter;
    }

    public boolean hasNewMicApply() {
        return micApplyCounter > 0;
    }

    /**
     * Returns a copy of the kept applies, resets the unseen counter and remembers exactly these
     * uids, dropping any earlier ones. For example, taking [A, B] leaves appliedUids {A, B}, so a
     * later repeat from A counts as one new apply.
     */
    public List<ImMicRoomApplyNotifyMessage> takePendingMicApplies() {
        List<ImMicRoomApplyNotifyMessage> pendingMicApplies = new ArrayList<>();
        pendingMicApplies.addAll(micApplyMessages);
        micApplyCounter = 0;
        appliedUids.clear();
        for (ImMicRoomApplyNotifyMessage msg : pendingMicApplies) {
            long applyUid = msg.getUser().getUid();
            appliedUids.add(applyUid);
        }

        return pendingMicApplies;
    }

    /**
     * The number of kept apply messages, which differs from the unseen counter returned by
     * getMicApplyCounter.
     */
    public int getMicApplyCount() {
        return (micApplyMessages != null) ? micApplyMessages.size() : 0;
    }

    public void onMicApply(ImMicRoomApplyNotifyMessage applyMessage) {
        if (applyMessage == null) {
            return;
        }
        // Only applies whose mic id equals the current room id are accepted, and they are accepted
        // automatically.
        if (isInRoom()) {
            CSRtcRoomInfo roomInfo = getRoomInfo();
            if (roomInfo.getRoomId() == applyMessage.getMicId()) {
                List<CSRtcUserInfo> roomUsers = getRoomUsers();
                if (roomUsers != null) {
                    // Grows capacity only when the room is full and under 10 users: with capacity
                    // 4 and 4 users the capacity becomes 5, while at 10 users it stays. The accept
                    // is sent either way.
                    if (roomUsers.size() < maxMicSeats && roomUsers.size() == roomInfo.getCapacity()) {
                        setMicCount(roomInfo.getCapacity() + 1);
                    }
                }

                ImClientHelper.getInstance().acceptMicApply(String.valueOf(applyMessage.getApplyId()), (int) applyMessage.getMicId());
            }
        }
    }

    /**
     * Cancels every other pending share and joins the room of the chosen one. With messages 7 (key
     * a) and 9 (key b) and a new share with id 9, cancelShares gets "a" and the room from message
     * 9 is entered.
     */
    public void onUserShareChanged(RtcCallback listener, ImUserShareChatMessage newShareMsg) {
        long shareUid = (newShareMsg != null) ? newShareMsg.getId() : 0;
        StringBuilder history = new StringBuilder();
        NavItem shareNav = null;
        for (ImUserShareChatMessage msg : shareMessages) {
            NavItem item = msg.getNavItem();
            if (item != null) {
                if (msg.getId() == shareUid) {
                    shareNav = msg.getNavItem();
                } else {
                    history.append(item.getMetaTargetKey()).append(",");
                }
            }
        }

        // Drops the trailing comma before the cancel call; with nothing to cancel no request is
        // sent.
        if (history.indexOf(",") > 0) {
            history.deleteCharAt(history.length() - 1);
            ApiClient.getInstance().cancelShares(history.toString(), null);
        }

        // The list is cleared before the room is entered, so a non-numeric target key, which makes
        // parseLong throw, still leaves the list empty.
        shareMessages.clear();
        if (shareNav != null) {
            enterMicRoom(listener, shareNav.getSs(), shareNav.getFromSource(),
                    Long.parseLong(shareNav.getTargetKey()), shareNav.getMetaTargetKey());
        }
    }

    public static boolean isStopOnExit() {
        return stopOnExit;
    }

    /**
     * Static; releaseResources resets it to false.
     */
    public static void setStopOnExit(boolean stopOnExit) {
        ScreenRecorderService.stopOnExit = stopOnExit;
    }

    /**
     * Whether the floating panel shows the room messages.
     */
    public static boolean isMsgShow() {
        return msgShow;
    }

    public static void setMsgShow(boolean show) {
        msgShow = show;
    }

    /**
     * Whether the floating camera is open over the live.
     */
    public static boolean isCameraOpen() {
        return cameraOpen;
    }

    public static void setCameraOpen(boolean open) {
        cameraOpen = open;
    }

    /**
     * Mutes or restores the live's sound; the audio encoder keeps running.
     */
    public void setMute(boolean mute) {
        if (audioWorker != null) {
            if (mute) {
                audioWorker.pauseFrame();
            } else {
                audioWorker.resumeFrame();
            }
        }
        // The flag is stored even without an audio worker, so isMute reports the request rather
        // than the encoder state.
        muted = mute;
    }

    public boolean isMute() {
        return muted;
    }

    public static boolean isFloatWindowEnabled() {
        return floatWindowEnabled;
    }

    public static void setFloatWindowEnabled(boolean floatWindowEnabled) {
        ScreenRecorderService.floatWindowEnabled = floatWindowEnabled;
    }

    @Override
    public void stopRecord() {
        // Stops the base recording first, then finishes the local copy (this blocks until the
        // writer thread ends), leaves the room, and releases the floating UI and helpers on the
        // handler thread. The static flag is cleared last.
        super.stopRecord();
        stopCacheOnline();
        LogUtils.setDebugEnabled(false);
        resetState();
        handler.sendEmptyMessage(MSG_RELEASE_SERVICE_RESOURCES);
        isRecording = false;
    }

    @Override
    protected void resetRecord() {
        // A reset also releases the floating UI and helpers, posted to the handler rather than run
        // inline.
        super.resetRecord();
        handler.sendEmptyMessage(MSG_RELEASE_SERVICE_RESOURCES);
    }

    public boolean isStopRequested() {
        return stopRequested;
    }

    public void sendScreenshot(Bitmap bitmap) {
        // A null bitmap is ignored here; the handler shows the capture in the floating window.
        if (bitmap != null) {
            Message msg = handler.obtainMessage(MSG_SHOW_FLOAT_SCREEN_CAPTURE, bitmap);
            handler.sendMessage(msg);
        }
    }

    /**
     * Runs from the handler after a stop or reset and directly from onDestroy, so every release it
     * calls must tolerate running twice.
     */
    private void releaseResources() {
        if (floatWindow != null) {
            floatWindow.release();
        }
        stopOnExit = false;
        floatWindowEnabled = true;
        TaskManager.getInstance().cancelAll();
        FloatingWindowManager.getInstance().release();
        ScreenCaptureHelper.getInstance().release();
        ImClientHelper.getInstance().release();
        ContributionManager.getInstance().release();
        RecordFloatingWindow.getInstance().release();
    }

    /**
     * Holds the service through a weak reference, so messages still queued after the service is
     * gone are dropped.
     */
    private static class ServiceHandler extends Handler {
        private WeakReference<ScreenRecorderService> serviceRef;

        private ServiceHandler(ScreenRecorderService service) {
            this.serviceRef = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ScreenRecorderService service = serviceRef.get();
            if (service == null) return;
            String tip;
            int what = msg.what;
            Object obj = msg.obj;
            switch (what) {
                // obj is the toast text, shown long.
                case MSG_CAPTURE_SCREEN:
                    tip = (String) obj;
                    ToastUtils.showLong(tip);
                    break;
                case MSG_SHOW_FLOAT_SCREEN_CAPTURE: {
                    StatisticsUtils.onEvent(service, "截屏");
                    // A null bitmap becomes a capture-failed toast by way of MSG_CAPTURE_SCREEN.
                    if (obj == null) {
                        tip = service.getString(R.string.csrec_screen_capture_failed);
                        obtainMessage(MSG_CAPTURE_SCREEN, tip).sendToTarget();
                    } else {
                        Bitmap bitmap = (Bitmap) obj;
                        service.floatWindow.showScreenCap(bitmap);
                    }
                    break;
                }
                case MSG_TIMER_CAP_SCREEN:
                    String msgCapScreenFailed;
                    // Without a capturer nothing happens; the capture callback posts messages, so
                    // the result is shown on this handler's thread whichever thread calls back.
                    ScreenCapturer capture = service.getScreenCapturer();
                    if (capture != null) {
                        msgCapScreenFailed = service.getString(R.string.csrec_screen_capture_failed);
                        capture.capture(new ScreenCapturer.CaptureCallback() {
                                @Override
                                public void onCaptured(Bitmap bitmap) {
                                    if (bitmap == null) {
                                        obtainMessage(MSG_CAPTURE_SCREEN, msgCapScreenFailed).sendToTarget();
                                    } else {
                                        obtainMessage(MSG_SHOW_FLOAT_SCREEN_CAPTURE, bitmap).sendToTarget();
                                    }
                                }
                            });
                    }
                    break;
                case MSG_SEND_HEART_BEAT:
                    // Heartbeats repeat every 60,000 ms after each success. Return code 1001 ends
                    // the stream through MSG_HEART_BEAT_CLOSE with the server's text; other
                    // failures retry in 60 s only while still recording. onRtmpFinished removes
                    // the queued heartbeat.
                    long roomId = UserManager.getInstance().getRoomId();
                    LogUtils.debug(TAG, "SEND_HEART_BEAT : roomId = " + roomId);
                    ApiClient.getInstance().sendHeartbeat(roomId, null, service.ioHelper.getNetworkType(), service.ioHelper.getSignalStrength(),
                            new ApiCallback<JSONObject>() {
                                @Override
                                public void onSuccess(JSONObject jsonObject) {
                                    sendMessageDelayed(obtainMessage(MSG_SEND_HEART_BEAT), 60L * 1000L);
                                }

                                @Override
                                public void onFailure(int retCode, String desc) {
                                    if (retCode == 1001) {
                                        obtainMessage(MSG_HEART_BEAT_CLOSE, desc).sendToTarget();
                                    } else {
                                        final ScreenRecorderService holder = serviceRef.get();
                                        if (holder != null && holder.isRecording()) {
                                            sendMessageDelayed(obtainMessage(MSG_SEND_HEART_BEAT), 60L * 1000L);
                                        }
                                    }
                                }
                            });
                    break;
                case MSG_SYNC_FEEDBACK:
                    LiveStatistics statisticsData = new LiveStatistics();
                    // The frame counts are the current backlogs of the base class's send queues,
                    // not totals.
                    statisticsData.videoFrameCount = service.videoQueue.size();
                    statisticsData.audioFrameCount = service.audioQueue.size();
                    statisticsData.deviceModel = Build.MODEL;
                    statisticsData.osVersion = Build.VERSION.RELEASE;

                    statisticsData.duration = (System.currentTimeMillis() - service.getStartTime()) / 1000; //second

                    // obj carries the previous pass's {bytes sent, time}. With 1,000,000 bytes
                    // before and 1,500,000 now, 5,000 ms apart, speed is 500,000 × 1000 / 5000 =
                    // 100,000 bytes per second.
                    long[] fallbackFeedback = new long[]{1, 1};
                    long[] nativeFeedback = RTMPDump.getInstance().nativeGetSendFeedback();
                    if (nativeFeedback != null) {
                        long tmpBytes = nativeFeedback[0];
                        long timeNow = System.currentTimeMillis();
                        long lastBytes = 0;
                        long lastConsumedTime = timeNow;
                        // On the first pass obj is null, so the elapsed time is zero and no speed
                        // is reported.
                        if (obj != null) {
                            long[] feedbackCache = (long[]) msg.obj;
                            lastBytes = feedbackCache[0];
                            lastConsumedTime = feedbackCache[1];
                        }
                        long speed = ((tmpBytes - lastBytes) * 1000);
                        long consumedTime = timeNow - lastConsumedTime;
                        if (consumedTime > 0) {
                            speed = speed / consumedTime;
                            statisticsData.sendSpeed = speed;
                        }

                        // When the native call returns null the next pass receives {1, 1} as its
                        // previous sample.
                        fallbackFeedback = new long[]{tmpBytes, timeNow};
                        statisticsData.streamState = service.state;
                    }

                    ApiClient.getInstance().reportStatistics(UserManager.getInstance().getRoomId(), service.pushUrl, statisticsData, null);
                    LogUtils.debug(TAG, "--send " + statisticsData.toString());

                    // Repeats every 5,000 ms with this pass's sample until onRtmpFinished removes
                    // the message.
                    sendMessageDelayed(obtainMessage(MSG_SYNC_FEEDBACK, fallbackFeedback), 5000L);
                    break;
                case MSG_HEART_BEAT_CLOSE:
                    // Stops before showing the dialog, so the server's reason appears after
                    // recording has ended.
                    service.stopRecord();
                    tip = (String) obj;
                    DialogUtil.showDialog(service, tip);
                    break;
                case MSG_SHOW_ERROR_AND_STOP:
                    // Shows the dialog only; senders that must end the recording call stopRecord
                    // themselves.
                    tip = (String) obj;
                    DialogUtil.showDialog(service, tip);
                    break;
                case MSG_RELEASE_SERVICE_RESOURCES:
                    service.releaseResources();
                    break;
                case MSG_CALLBACK_RECORD_FILE:
                    if (service.recordCallback != null) {
                        tip = (String) obj;
                        service.recordCallback.onRecordFile(tip);
                    }
                    break;
                case MSG_STOP_RECORD_RESULT:
                    if (service.recordCallback != null) {
                        // Unpacks the six values in the order onMuxFinished packed them: result,
                        // file, size, frames, duration, video duration.
                        Object[] params = (Object[]) obj;
                        int error = (Integer) params[0];
                        String fileName = (String) params[1];
                        long fileSize = (long) params[2];
                        long videoFrames = (long) params[3];
                        long duration = (long) params[4];
                        long durationVideo = (long) params[5];
                        service.recordCallback.onRecordStopped(error, fileName, fileSize, videoFrames, duration, durationVideo);
                    }
                    break;
                case MSG_SYNC_ON_FILE:
                    if (service.syncCallback != null) {
                        tip = (String) obj;
                        service.syncCallback.onSyncFile(tip);
                    }
                    break;
                case MSG_SYNC_STOP_RESULT:
                    if (service.syncCallback != null) {
                        // Same layout as the record result, packed by onRtmpFinished.
                        Object[] params = (Object[]) obj;
                        int error = (Integer) params[0];
                        String fileName = (String) params[1];
                        long fileSize = (long) params[2];
                        long videoFrames = (long) params[3];
                        long duration = (long) params[4];
                        long durationVideo = (long) params[5];
                        service.syncCallback.onSyncStopped(error, fileName, fileSize, videoFrames, duration, durationVideo);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Built in the field initializer with the no-argument Handler constructor, so it runs on the
     * looper of the thread that creates the service.
     */
    private ServiceHandler handler = new ServiceHandler(this);

    @Override
    protected void onRecordReady() {
        super.onRecordReady();
    }

    @Override
    protected void onVideoError(int error) {
        super.onVideoError(error);

        String tip = null;
        // Only error 42 has a tip here; with it the error dialog is posted and recording stopped,
        // while other codes are left to the base class.
        if (error == 42) {
            tip = getString(R.string.csrec_rec_record_error_interrupt);
        }

        if (!TextUtils.isEmpty(tip)) {
            handler.obtainMessage(MSG_SHOW_ERROR_AND_STOP, tip).sendToTarget();
            stopRecord();
        }
    }

    private RecordCallback recordCallback;

    public void setRecordCallback(RecordCallback callback) {
        recordCallback = callback;
    }

    @Override
    protected void onMuxStarted(String file) {
        super.onMuxStarted(file);
        if (recordCallback != null) {
            // The message is posted only when a callback is set when the mux starts; the handler
            // checks again before calling it.
            handler.obtainMessage(MSG_CALLBACK_RECORD_FILE, file).sendToTarget();
        }
    }

    @Override
    protected void onMuxFinished(int result, String file, long size, long frames, long duration, long durationVideo) {
        super.onMuxFinished(result, file, size, frames, duration, durationVideo);

        String tip = null;
        // Any positive result counts as failure. For example 9 has bit 8 set and gives the storage
        // tip, while 3 gives the generic tip with 3 in its text.
        if (result > 0) {
            // bit 8 marks a lack of free storage
            if ((result & 8) > 0) {
                tip = getString(R.string.csrec_str_free_space_not_enough);
            } else {
                tip = getString(R.string.csrec_rec_mux_stop_error, result);
            }
        }
        if (!TextUtils.isEmpty(tip)) {
            handler.obtainMessage(MSG_SHOW_ERROR_AND_STOP, tip).sendToTarget();
        }

        // The result is posted even when it is zero, so the callback always learns that the mux
        // ended.
        if (recordCallback != null) {
            Message msg = handler.obtainMessage(MSG_STOP_RECORD_RESULT);
            msg.obj = new Object[]{result, file, size, frames, duration, durationVideo};
            msg.sendToTarget();
        }
    }

    private SyncCallback syncCallback;

    public void setSyncCallback(SyncCallback callback) {
        syncCallback = callback;
    }

    @Override
    protected void onRtmpConnected(String file) {
        super.onRtmpConnected(file);
        // Both repeating loops start at once when the stream connects.
        handler.sendEmptyMessage(MSG_SEND_HEART_BEAT);
        handler.sendEmptyMessage(MSG_SYNC_FEEDBACK);
        if (syncCallback != null) {
            handler.obtainMessage(MSG_SYNC_ON_FILE, file).sendToTarget();
        }
    }

    @Override
    protected void onRtmpFinished(int result, String file, long size, long frames, long duration, long durationVideo) {
        // The pending heartbeat and statistics messages are removed first, so neither loop runs
        // again after the stream ends.
        handler.removeMessages(MSG_SEND_HEART_BEAT);
        handler.removeMessages(MSG_SYNC_FEEDBACK);

        if (syncCallback != null) {
            Message msg = handler.obtainMessage(MSG_SYNC_STOP_RESULT);
            msg.obj = new Object[]{result, file, size, frames, duration, durationVideo};
            msg.sendToTarget();
        }

        // 输出最后一次libRTMP返回的信息。
        long[] feedback = RTMPDump.getInstance().nativeGetSendFeedback();
        if (feedback != null && feedback.length >= 2) {
            // feedback[1] is divided by 1000 for the log; the size and frame values here are the
            // ones passed to this method.
            Log.d(TAG, "RTMPThread.run : nativeGetSendFeedback["
                    + file + "] \n bytes = " + feedback[0]
                    + ", consumedtime = " + (feedback[1] / 1000)
                    + "\n\naudio Size = " + size
                    + ", videoSize = " + frames
                    + ", audio time = " + duration
                    + ", video time = " + durationVideo);
        }

        // 提示停止原因。
        String tip = null;
        // Only results 1 and 3 produce a dialog; any other result ends without one.
        if (result == 1) {
            tip = getString(R.string.csrec_err_cs_heartbeat_timeout);
            handler.obtainMessage(MSG_SHOW_ERROR_AND_STOP, tip).sendToTarget();
        } else if (result == 3) {
            tip = getString(R.string.csrec_record_service_audio_src);
            handler.obtainMessage(MSG_SHOW_ERROR_AND_STOP, tip).sendToTarget();
        }
    }

    @Override
    public boolean startRtmpRecord(String webUrl, int screenSize) {
        // The static flag is set before the base call, and the engine and IM callback exist before
        // any stream starts.
        isRecording = true;
        initRtcEngine();

        RecordStateHolder.getInstance().start();
        LogUtils.setDebugEnabled(true);
        ImClientHelper.getInstance().setCallback(new ImClientHelper.ImClientCallback() {
            @Override
            public void onInviteResult(int error, String desc) {
                if (floatListener != null) {
                    floatListener.onInviteResult(error, desc);
                }

                // A positive error shows the IM helper's text; otherwise a bus message of type 5
                // carries the share info and the returned invite id, when share info exists.
                if (error > 0) {
                    ToastUtils.show(desc);
                } else {
                    ToastUtils.show(getString(R.string.csrec_fsc_prompt_send_invite_mic));
                    ShareInfo2 shareInfo = getShareInfo();
                    if (shareInfo != null) {
                        ShareMessage shareMsg = new ShareMessage();
                        shareMsg.type = 5;
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("share_info", shareInfo);
                        bundle.putString("mic_invite_id", desc);
                        shareMsg.extras = bundle;
                        RxBusHelper.post(shareMsg);
                    }
                }
            }

            @Override
            public void onApplyResult(int error, String desc) {
                if (floatListener != null) {
                    floatListener.onApplyResult(error, desc);
                }

                // On success desc holds the apply id, so parseLong turns it into the id to remove;
                // a non-numeric desc throws here.
                if (error > 0) {
                    ToastUtils.show(desc);
                    return;
                }

                long applyId = Long.parseLong(desc);
                int pos = -1;
                // Removes only the first kept apply with that id.
                for (int i = 0; i < micApplyMessages.size(); i++) {
                    ImMicRoomApplyNotifyMessage applyMsg = micApplyMessages.get(i);
                    if (applyMsg.getApplyId() == applyId) {
                        pos = i;
                        break;
                    }
                }
                if (pos >= 0) {
                    micApplyMessages.remove(pos);
                }

                ShareInfo2 info = getShareInfo();
                if (info != null) {
                    ShareMessage shareMsg = new ShareMessage();
                    // The bus message of type 10 carries the share info, a fixed invite id of
                    // "106" and the apply id.
                    shareMsg.type = 10;
                    Bundle args = new Bundle();
                    args.putSerializable("share_info", info);
                    args.putString("mic_invite_id", String.valueOf(106));
                    args.putString("mic_apply_id", desc);
                    shareMsg.extras = args;
                    RxBusHelper.post(shareMsg);
                }
            }

            @Override
            public void onMessages(List<DanmuItem> danmus) {
                // Comments are stored in the contribution manager before they are forwarded.
                ContributionManager.getInstance().addDanmus(danmus);
                if (floatListener != null) {
                    floatListener.onMessages(danmus);
                }
            }

            @Override
            public void onShareMessages(List<ImUserShareChatMessage> shareMsgList) {
                if (shareMsgList != null) {
                    // Keeps one message per sender uid, the newest: kept [A1, B1] plus incoming
                    // [A2] becomes [B1, A2].
                    Map<Long, ImUserShareChatMessage> temp = new HashMap<>();
                    for (ImUserShareChatMessage msg : shareMsgList) {
                        temp.put(msg.getUser().getUid(), msg);
                    }
                    Iterator<ImUserShareChatMessage> it = shareMessages.iterator();
                    while (it.hasNext()) {
                        ImUserShareChatMessage msg = it.next();
                        if (temp.containsKey(msg.getUser().getUid())) {
                            it.remove();
                        }
                    }

                    shareMessages.addAll(shareMsgList);
                    if (floatListener != null) {
                        floatListener.onShareMessages(shareMessages);
                    }
                }
            }

            @Override
            public void onMicApplies(List<ImMicRoomApplyNotifyMessage> applyList) {
                // Batches that arrive outside a room are ignored.
                if (applyList != null && isInRoom()) {
                    micApplyCounter += applyList.size();

                    // Counts each incoming apply, then takes one back for every replaced message
                    // whose uid was not already taken. Starting at 0 with [A] kept, a batch [A, B]
                    // gives 2 + 0 − 1 = 1... plus the earlier A, so 2 unseen in total.
                    Map<Long, ImMicRoomApplyNotifyMessage> temp = new HashMap<>();
                    for (ImMicRoomApplyNotifyMessage msg : applyList) {
                        temp.put(msg.getUser().getUid(), msg);
                    }
                    Iterator<ImMicRoomApplyNotifyMessage> it = micApplyMessages.iterator();
                    while (it.hasNext()) {
                        ImMicRoomApplyNotifyMessage msg = it.next();
                        long uid = msg.getUser().getUid();
                        if (temp.containsKey(uid)) {
                            it.remove();
                            if (!appliedUids.contains(uid)) {
                                micApplyCounter--;
                            }
                        }
                    }

                    micApplyMessages.addAll(applyList);
                    // Keeps the newest 200: 195 kept plus 10 new gives 205, so the five oldest at
                    // the front are removed.
                    int overCapacity = micApplyMessages.size();
                    if (overCapacity > maxMicApplies) {
                        overCapacity -= maxMicApplies;
                        micApplyMessages.subList(0, overCapacity).clear();
                    }
                    if (floatListener != null) {
                        floatListener.onMicApplies(micApplyMessages);
                    }

                    // The floating UI is refreshed only while its panel or ball is visible.
                    if (RecordFloatingWindow.getInstance().isPanelShown() || RecordFloatingWindow.getInstance().isBallShown()) {
                        RecordFloatingWindow.getInstance().onMicApplyChanged();
                    }
                }
            }
        });

        pushUrl = webUrl;
        // lastStartTime changes only when the base class reports that the stream started.
        boolean result = super.startRtmpRecord(webUrl, screenSize);
        if (result) {
            lastStartTime = System.currentTimeMillis();
        }

        return result;
    }

    private void showTipView(String tip, int bgColor, Drawable iconDrawable) {
        // A window toast inflated without a parent, stretched across the top edge with no margin.
        WindowToast tipView = new WindowToast(this);
        View layout = LayoutInflater.from(this).inflate(R.layout.csrec_upload_tip_layout, null);

        View mRootView = layout.findViewById(R.id.csrec_cs_space_tip_layout);
        mRootView.setBackgroundColor(bgColor);
        TextView contentView = (TextView) layout.findViewById(R.id.csrec_tip_content);
        contentView.setText(tip);
        ImageView imageView = (ImageView) layout.findViewById(R.id.csrec_tip_icon);
        imageView.setImageDrawable(iconDrawable);

        tipView.setView(layout);
        tipView.setDuration(1L);
        tipView.setMargin(0.0F, 0.0F);
        tipView.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
        tipView.show();
    }

    private void showSuccessTip(String tip) {
        // Success and error tips differ only in background color and icon.
        int bgColor = getResources().getColor(R.color.csrec_upload_success_tip_bkg);
        Drawable iconDrawable = getResources().getDrawable(R.drawable.csrec_confirm_hook);
        showTipView(tip, bgColor, iconDrawable);
    }

    private void showErrorTip(String tip) {
        int bgColor = getResources().getColor(R.color.csrec_upload_net_error_tip_bkg);
        Drawable iconDrawable = getResources().getDrawable(R.drawable.csrec_network_error_tip_icon);
        showTipView(tip, bgColor, iconDrawable);
    }

    public static boolean isCacheOnlineRunning() {
        return cacheOnlineRunning;
    }

    /**
     * Whole seconds since the cache started: 4,999 ms gives 4 and false, 5,000 ms gives 5 and
     * true.
     */
    public static boolean isCacheLongEnough() {
        long duration = (System.currentTimeMillis() - cacheOnlineStartTime) / 1000;
        return duration >= 5;
    }

    public static String getCacheDurationText() {
        long duration = (System.currentTimeMillis() - cacheOnlineStartTime) / 1000;
        return ToastUtils.formatDuration(duration);
    }

    /**
     * Refuses to start while a cache is running or before both encoder formats are known. The
     * muxer is created and both tracks added before the writer thread starts, and the running flag
     * is set before the thread exists, so the sample hooks begin queueing once cacheThread is
     * assigned. Any exception clears the path and returns false.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public boolean startCacheOnline() {
        synchronized (cacheLock) {
            if (cacheOnlineRunning) {
                Log.w(TAG, "startCacheOnline : cacheOnline is running");
                return false;
            }
        }

        if (videoFormat == null || audioFormat == null)
            return false;
        boolean rant = true;
        try {
            cacheFilePath = FileUtils.newRecordingPath();
            mediaMuxer = new MediaMuxer(cacheFilePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            videoTrack = mediaMuxer.addTrack(videoFormat);
            audioTrack = mediaMuxer.addTrack(audioFormat);
            cacheOnlineRunning = true;
            cacheOnlineStartTime = System.currentTimeMillis();
            cacheThread = new CacheOnlineThread();
            cacheThread.start();
        } catch (Exception e) {
            e.printStackTrace();
            rant = false;
            cacheFilePath = null;
        }

        return rant;
    }

    public boolean stopCacheOnline() {
        // A stop is requested even before the running check, so a thread left without the flag is
        // still told to end.
        if (cacheThread != null) {
            cacheThread.requestStop();
            cacheThread.interrupt();
        }

        boolean failed = false;
        synchronized (cacheLock) {
            if (!cacheOnlineRunning) {
                Log.w(TAG, "stopCacheOnline : cacheOnline is not running");
                return false;
            }

            if (cacheThread != null) {
                // 等待写入线程结束。
                while (!cacheThread.finished) {
                    try {
                        cacheLock.wait(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                failed = cacheThread.failed;
                cacheThread = null;
            }
        }

        // From here the result depends only on the file: missing gives false, failed is deleted
        // and gives false, otherwise it is measured and stored.
        cacheOnlineRunning = false;
        boolean rant = false;
        File mediaFile = new File(cacheFilePath);
        try {
            if (!mediaFile.exists()) {
                return false;
            }

            // 写入失败。
            if (failed) {
                mediaFile.delete();
                return false;
            }

            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(cacheFilePath);
            String durStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // Duration in milliseconds from the file's metadata, or 0 when the metadata has none.
            long duration = (durStr != null) ? Long.parseLong(durStr) : 0;

            SQLiteDatabase database = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("VideoFilePath", cacheFilePath);
            values.put("VideoSize", mediaFile.length());
            values.put("VideoDuration", duration);
            values.put("VideoName", mediaFile.getName());
            values.put("VideoTitle", UserManager.getInstance().getLiveTitle());

            long id = database.insert("Video_Store", null, values);
            database.close();

            // SQLite insert returns -1 on failure, so only a real row id counts as success; an
            // exception deletes the file.
            if (id >= 0) {
                rant = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (mediaFile.exists()) {
                mediaFile.delete();
            }
        } finally {
            cacheFilePath = null;
        }

        return rant;
    }

    @Override
    protected void onVideoSampleSent(EncodedSample videoFrame) {
        super.onVideoSampleSent(videoFrame);
        // Samples reach the cache only while it runs; the track index is set on the caller's
        // sample before the copy is queued, so the writer sends it to the video track.
        if (videoFrame != null && cacheThread != null && cacheOnlineRunning) {
            videoFrame.trackIndex = videoTrack;
            cacheThread.queueVideoFrame(videoFrame);
        }
    }

    @Override
    protected void onAudioSampleSent(EncodedSample audioFrame) {
        super.onAudioSampleSent(audioFrame);
        // Like the video hook, but the sample gets the audio track index.
        if (audioFrame != null && cacheThread != null && cacheOnlineRunning) {
            audioFrame.trackIndex = audioTrack;
            cacheThread.queueAudioFrame(audioFrame);
        }
    }
}
