/*
 * Drives one streaming session against the app's API and reports the outcome through an
 * InteractionResultCallback. start asks for the stream switch. A successful answer either goes
 * straight to the callback as a state change, or leads to a publish request, which may first fetch
 * a push IP. A successful publish hands the push URL back. While streaming, QosStatistic samples
 * byte counters every five seconds on its own HandlerThread and posts QoS reports and stall
 * warnings to the main thread. stop halts sampling and takes the session offline. The session id,
 * push IP, push URL and server state are shared by these steps.
 */
package tv.miroro.record;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import android4.com.jalvebex.screenrecorder.nativeapi.RecorderUtil;

import com.sytafen.android.network.HttpHandler;
import com.sytafen.android.network.HttpResponse;
import com.jalvebex.miroro.rtmpdump.RTMPDump;

import java.util.ArrayList;

import tv.miroro.record.datastruct.ApiResponseInfo;
import tv.miroro.record.datastruct.RecUploadQos;
import tv.miroro.record.network.ApiActionHandler;
import tv.miroro.record.network.ApiActionImpl;
import tv.miroro.record.network.MiroRoLuServerClient;
import tv.miroro.record.utils.MiroRoLuUtils;
import tv.miroro.record.utils.LogUtils;
import tv.miroro.record.utils.RTMPStatistics;
import tv.miroro.record.utils.ShaPreUtil;
import tv.miroro.record.utils.Utils;

public class ServerInteraction {
    /**
     * Holds the state value from the stream-switch answer; it is later sent as the publish code
     * and with every QoS report.
     */
    private int serverState = 1;
    private String pushIp = null;
    private String pushUrl = null;
    private long sessionId = 0;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private String deviceId = null;

    final private int flags = 0;
    private InteractionResultCallback resultCallback = null;

    /**
     * The session id and device id are read once here and used by status, QoS and offline reports;
     * start and requestPublish read the session id again instead.
     */
    private ServerInteraction() {
        sessionId = ShaPreUtil.getInstance().getSessionId();
        deviceId = MiroRoLuUtils.getDeviceId(RecordManager.getInstance().getApplication());
    }

    public static ServerInteraction newInstance() {
        return new ServerInteraction();
    }

    public boolean isInteracting() {
        return false;
    }

    /**
     * The callback must be set before the request, because every handler below reports through it.
     */
    public void start(InteractionResultCallback callback) {
        resultCallback = callback;
        ApiActionImpl.getInstance().requestStreamSwitch(ShaPreUtil.getInstance().getSessionId(), 1, flags, true, connectHandler);
    }


    // 请求推流
    ApiActionHandler<ApiResponseInfo<Void>> publishHandler = new ApiActionHandler<ApiResponseInfo<Void>> () {
        // Last step of the chain: the URL passed on is the one from the switch answer, possibly
        // rewritten by urlHandler.
        @Override
        public void onSuccess(ApiResponseInfo<Void> data) {
            resultCallback.onPushUrl(pushUrl);
        }

        @Override
        public void onFailure(int i, String msg) {
            onError(msg);
        }
    };

    // 第一步 连接-请求推流开关
    ApiActionHandler<ApiResponseInfo<Void>> connectHandler = new ApiActionHandler<ApiResponseInfo<Void>>() {
        // Codes 701 and 703 end the chain with a state change carrying the content and message.
        // Any other code stores the state and URL, and then publishes, fetching the push IP list
        // first when the state is 1.
        @Override
        public void onSuccess(ApiResponseInfo<Void> data) {
            if (data.code == 701 || data.code == 703)
            {
                if (resultCallback != null)
                    resultCallback.onStateChanged(data.code, data.content, data.message);
            }
            else
            {
                int code = data.state;
                pushUrl = data.content;
                serverState = code;
                if (data.state == 1) {
                    // 先获取推流IP，再请求推流
                    ApiActionImpl.getInstance().requestPushIpList(urlHandler);
                } else {
                    requestPublish(code);
                }
            }
        }

        @Override
        public void onFailure(int i, String msg) {
            onError(msg);
        }
    };

    // 获取推流IP，用其替换推流地址中的主机
    ApiActionHandler<ApiResponseInfo<ArrayList<String>>> urlHandler = new ApiActionHandler<ApiResponseInfo<ArrayList<String>>>() {
        @Override
        public void onSuccess(ApiResponseInfo<ArrayList<String>> data) {
            if (data.data.size() > 0) {
                pushIp = data.data.get(0);
            }

            if (pushIp != null) {
                String path = pushUrl.substring(7);
                pushUrl = "rtmp://" + pushIp + "/" + path;
            }

            requestPublish(serverState);
        }

        @Override
        public void onFailure(int i, String msg) {
            requestPublish(serverState);
        }
    };

    /**
     * Stream name and argument come from stored preferences. The current screen orientation is
     * sent along.
     */
    private void requestPublish(int code) {
        final String streamName = ShaPreUtil.getInstance().getStreamName();
        String arg = ShaPreUtil.getInstance().getStreamArg();
        ApiActionImpl.getInstance().requestPublish(ScreenRecorder.orientation, ShaPreUtil.getInstance().getSessionId(), code, arg, streamName, publishHandler);
    }

    private void onError(String msg) {
        if (resultCallback != null)
            resultCallback.onErrorMessage(msg);
    }

    private void onWarning(String msg) {
        if (resultCallback != null)
            resultCallback.onWarningMessage(msg);
    }

    /**
     * A server timestamp is fetched first and then sent with the status. Only error code 1001
     * reaches the callback, as a warning; other failures and all successes are ignored.
     */
    public void reportStatus(final String appStatus, final String arg) {
        MiroRoLuServerClient.getInstance().requestTimestamp(new MiroRoLuServerClient.TimeStampCallback() {
            @Override
            public void onTimestamp(String timeStamp) {
                ApiActionImpl.getInstance().reportAppStatus(sessionId, deviceId, appStatus, arg, timeStamp, new ApiActionHandler() {
                    @Override
                    public void onSuccess(Object data) {
                    }

                    @Override
                    public void onFailure(int errCode, String msg) {
                        if (errCode == 1001) {
                            onWarning(msg);
                        }
                    }
                });
            }
        });
    }

    private QosStatistic qosStatistic = null;

    /**
     * A second call reuses the existing sampler, so its previous counters carry over.
     */
    public void startQos(RTMPDump dump) {
        if (qosStatistic == null)
            qosStatistic = new QosStatistic(dump);
        qosStatistic.start();
    }

    private void stopQos() {
        if (qosStatistic != null)
            qosStatistic.stop();
    }


    QOSRunnable qosRunnable = new QOSRunnable();

    /**
     * Maps the event code to the QoS error flag: 110 gives 4, 32 gives 2, anything else 0. It then
     * sends a one-off report without speed or frame data.
     */
    public void reportCode(int code) {
        int qosFlag = 0;
        if (code == 110) {
            qosFlag = 4;
        } else if (code == 32) {
            qosFlag = 2;
        }

        RecUploadQos qos = new RecUploadQos();
        qos.appVersion = Utils.getAppVersion(RecordManager.getInstance().getApplication());
        qos.model = Build.MODEL;
        qos.osVersion = Build.VERSION.RELEASE;
        qos.pushIp = pushIp;
        qos.errorFlag = qosFlag;
        MiroRoLuServerClient.getInstance().reportQos(sessionId, serverState, qos, null);
    }

    /**
     * The callback gets state 1 whether going offline succeeds or fails.
     */
    public void stop() {
        stopQos();
        MiroRoLuServerClient.getInstance().goOffline(sessionId, new HttpHandler() {
            @Override
            public void onSuccess(HttpResponse response) {
                if (resultCallback != null)
                    resultCallback.onStateChanged(1);
            }

            @Override
            public void onFailure(HttpResponse response) {
                if (resultCallback != null)
                    resultCallback.onStateChanged(1);
            }
        });
    }

    /**
     * A single instance is reused for each periodic report, and its qos field is replaced before
     * every post.
     */
    class QOSRunnable implements Runnable {
        RecUploadQos qos;

        @Override
        public void run() {
            MiroRoLuServerClient.getInstance().reportQos(sessionId, serverState, qos, null);
        }
    }

    class QosStatistic {
        private RTMPDump dump = null;
        private Handler handler = null;
        private HandlerThread thread = null;
        /**
         * A value of -1 marks that no baseline has been taken yet. The first sample only fills
         * these fields.
         */
        private long prevBytes = -1;
        private long prevBlocks = -1;
        private long prevTimeUs = -1;
        /**
         * Wall-clock time of the last sample with positive speed, or -1 before the first one and
         * after a stall warning.
         */
        private long lastActiveTime = -1;

        public QosStatistic(RTMPDump rtmpDump) {
            dump = rtmpDump;
            prevBytes = -1;
            prevBlocks = -1;
            prevTimeUs = -1;
            lastActiveTime = -1;
            thread = new HandlerThread("RTMP_Qos");
            thread.start();
            // Message 17 is self-rescheduling: each one takes a sample and queues the next one
            // five seconds later on the sampler thread.
            handler = new Handler(thread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 17) {
                        sendQos();
                        sendEmptyMessageDelayed(17, 5 * 1000);
                    }
                }
            };
        }

        public void stop() {
            handler.removeCallbacksAndMessages(null);
            if (thread.isAlive())
                thread.quitSafely();
        }

        public void start() {
            // Clearing the queue first keeps repeated starts from running two sampling loops at
            // the same time.
            handler.removeCallbacksAndMessages(null);
            handler.sendEmptyMessage(17);
        }

        public void sendQos() {
            long currentBytes = 0;
            long currentBlocks = 0;
            // Byte and block totals come from RTMPDump when its statistics are enabled or native
            // local encoding is used, and from RTMPStatistics for other native recording.
            // Otherwise both stay 0, so speed is never set.
            if (Utils.useRtmpDumpStats() || (Utils.isNativeRecorder() && RecorderUtil.getInstance().supportLocalEncoding())) {
                if (dump != null) {
                    long[] bytes = dump.getStatistics();
                    if (bytes != null && bytes.length == 2) {
                        currentBytes = bytes[0];
                        currentBlocks = bytes[1];
                    }
                }
            } else if (Utils.isNativeRecorder()) {
                currentBytes = RTMPStatistics.getInstance().sentBytes;
                currentBlocks = RTMPStatistics.getInstance().sentBlocks;
            }

            long nowTimeUs;
            if (prevBytes < 0) {
                prevBytes = currentBytes;
                prevBlocks = currentBlocks;
                prevTimeUs = System.nanoTime() / 1000;
            } else {
                nowTimeUs = System.nanoTime() / 1000;
                RecUploadQos qos = new RecUploadQos();
                qos.videoFrames = RTMPStatistics.getInstance().videoFrames;
                qos.blockVideo = RTMPStatistics.getInstance().blockVideo;
                if ((currentBytes - prevBytes) > 0) {
                    // Bytes per second: the byte delta times one million divided by the elapsed
                    // microseconds. For example, 500000 bytes over 5000000 µs gives 100000.
                    qos.speed = (long) ((currentBytes - prevBytes) * 1000000f / (nowTimeUs - prevTimeUs));
                }
                qos.appVersion = Utils.getAppVersion(RecordManager.getInstance().getApplication());
                qos.model = Build.MODEL;
                qos.osVersion = Build.VERSION.RELEASE;
                // The configured video bitrate divided by 1000, so 2000000 becomes 2000.
                qos.bitrate = ScreenRecorder.videoBitrate / 1000;
                qos.pushIp = pushIp;
                LogUtils.debug("ServerInteraction", "--send appversion = " + qos.appVersion + " model = " + qos.model + " osver = " + qos.osVersion + " speed= " + qos.speed + " block video " + qos.blockVideo + " bitrate = " + qos.bitrate + " pushIP = " + qos.pushIp);
                qosRunnable.qos = qos;
                // Network reporting is posted to the main thread and not run on the sampler
                // thread.
                mainHandler.post(qosRunnable);
                prevBytes = currentBytes;
                prevBlocks = currentBlocks;
                prevTimeUs = nowTimeUs;
                if (qos.speed > 0) {
                    lastActiveTime = System.currentTimeMillis();
                } else if (lastActiveTime > 0 && System.currentTimeMillis() - lastActiveTime > 65 * 1000) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onWarning(RecordManager.getInstance().getString(R.string.err_lontimezerospeed));
                            reportCode(32);
                        }
                    });
                    Log.e("ServerInteraction", "65 seconds time out");
                    lastActiveTime = -1;
                }
            }
        }
    }

    public interface InteractionResultCallback {
        public void onPushUrl(String pushUrl);
        public void onStateChanged(int state, Object... arg1);
        public void onErrorMessage(String error);
        public void onWarningMessage(String warning);
    }
}
