/*
 * Uploads files to Qiniu cloud storage through the Qiniu Android SDK, turning the SDK's progress,
 * cancellation polling and completion results into the base class's listener calls. A single SDK
 * UploadManager lives in static state shared by every instance and guarded by the class lock. The
 * constructor rebuilds it when the configured upload host changes, and the map-based upload
 * rebuilds it with a FileRecorder for resumable uploads when the AUID differs from the last one
 * seen. Each instance keeps its own cancel flag and callback target, and buildUploadKey creates
 * storage keys according to file type.
 */
package com.jalvebex.miroro.toolkit.upload;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.Recorder;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.storage.persistent.FileRecorder;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

import org.json.JSONObject;

import tv.miroro.zues.utils.KasLog;
import tv.miroro.zues.utils.Utils;

public class QiniuFileUpload extends AbstractHttpFileUpload
{
    /**
     * File type codes accepted by buildUploadKey; any other value falls through to its generic
     * branch.
     */
    public final static String TYPE_AVATAR = "2";
    public final static String TYPE_AUDIO = "10";
    public final static String TYPE_GROUP_ICON = "11";
    public final static String TYPE_REG_AVATAR = "12";
    public final static String TYPE_IMAGE = "13";
    public final static String TYPE_OTHER = "14";
    private static final String TAG = "QiniuFileUpload";
    /**
     * Shared by all instances; replaced by the constructor and by initManager, always while
     * holding the class lock.
     */
    private static UploadManager uploadManager = null;
    /**
     * The recorder in use by the current shared manager; it stays at its previous value if
     * creating a new FileRecorder fails.
     */
    private static Recorder recorder = null;
    /**
     * AUID the shared manager was last built for; null until the first map-based upload, so that
     * first call always rebuilds the manager the constructor made.
     */
    private static String currentAuid = null;
    /** The upload host the shared manager was built for (the setting miroro.qiniu.up). */
    private static String currentHost = null;
    /**
     * Read by the SDK through the cancellation signal; only cancel() sets it and nothing clears
     * it, so after a cancel every later upload on this instance also reports RESULT_CANCELLED.
     */
    private boolean cancelled = false;

    public QiniuFileUpload() {
        synchronized (QiniuFileUpload.class) {
            // Rebuilds without a recorder when no manager exists yet or when the host setting
            // differs from the one the current manager was built with.
            if (uploadManager == null || !tv.miroro.record.api.UploadManager.upHost.equals(currentHost)) {
                uploadManager = new UploadManager(configuration(null));
            }
        }
    }

    /**
     * The SDK's configuration with the recorder: its upload host is the setting miroro.qiniu.up
     * (host:port, as the record module's UploadManager reads it); unset, Qiniu's own hosts.
     */
    public static synchronized Configuration configuration(Recorder recorder) {
        // Recording the host here is what lets the constructor notice a later change of the
        // setting.
        currentHost = tv.miroro.record.api.UploadManager.upHost;
        Configuration.Builder builder = new Configuration.Builder().recorder(recorder);
        return (currentHost.isEmpty() ? builder : builder.zone(new FixedZone(new String[]{currentHost}))).build();
    }

    /**
     * 初始化uploadManager，用户变化时重新创建
     *
     * @param persistancePath 断点记录的保存路径
     */
    private synchronized void initManager(String persistancePath, String appVer, String auid) {
        // A different AUID drops the manager so that a new one, with a recorder at the given path,
        // is built below.
        if ((uploadManager != null) && (!auid.equals(currentAuid))) {
            uploadManager = null;
        }
        currentAuid = auid;
        if (uploadManager == null) {
            try {
                // Resumable-upload progress is stored under persistancePath; on an IOException the
                // static recorder keeps its previous value.
                recorder = new FileRecorder(persistancePath);
            } catch (IOException e) {
                e.printStackTrace();
            }
            uploadManager = new UploadManager(configuration(recorder));
        }
    }

    /**
     * 时间格式化为"yyyyMMddHHmmss"
     */
    private static String formatTime(long time) {
        // Uses the default time zone; Calendar months are zero-based, hence the +1, and the result
        // is always 14 digits.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int second = cal.get(Calendar.SECOND);
        return String.format(Locale.US, "%04d%02d%02d%02d%02d%02d", year, month, day, hour, minute, second);
    }

    /**
     * 开始上传文件
     *
     * @param filePath 要上传的文件路径
     * @param params   上传信息
     * @param target   回调时传回的对象
     * @return 是否能够上传成功开始。
     */
    @Override
    public int upload(String filePath, HashMap<String, Object> params, Object target) {
        // Exceptions thrown while preparing or starting the upload, such as a param of the wrong
        // type, are logged and reported through onError, and the method then returns RESULT_ERROR.
        try {
            // Set before anything that can fail, so that error callbacks already carry this call's
            // target.
            this.callbackTarget = target;
            UploadManager manager;
            // Taking the manager under the class lock pins this upload to one manager, even if
            // another thread rebuilds the shared one afterwards.
            synchronized (QiniuFileUpload.class) {
                initManager((String) params.get(KEY_PERSISTANCE_PATH), (String) params.get(KEY_APP_VER), (String) params.get(KEY_AUID));
                manager = uploadManager;
            }
            String key = (String) params.get(KEY_UPLOAD_KEY);
            String token = (String) params.get(KEY_UPLOAD_TOKEN);
            // An empty token ends the call before anything is sent, reporting RESULT_ERROR both
            // through onError and as the return value.
            if (Utils.isEmpty(token)) {
                if (listener != null) {
                    listener.onError(callbackTarget, new UploaderException(RESULT_ERROR, "upload token is empty"));
                }
                return RESULT_ERROR;
            }
            HashMap<String, String> params1 = new HashMap<String, String>();
            // No custom variables, no MIME type and no CRC check; the last two arguments hook
            // progress reporting and cancellation into the SDK.
            UploadOptions options = new UploadOptions(params1, null, false,
                    new UpProgressHandler() {

                        @Override
                        public void progress(String key, double float1) {
                            // The cast truncates the fraction: 0.456 times 100 becomes 45.
                            if (listener != null) {
                                listener.onProgress(
                                        callbackTarget,
                                        (int) (PROGRESS_MAX * float1));
                            }
                        }
                    }, new UpCancellationSignal() {
                @Override
                public boolean isCancelled() {
                    // The SDK polls this during the transfer, so cancel() takes effect on the next
                    // poll.
                    return cancelled;
                }
            }
            );
            // The outcome is classified in this order: missing info, invalid request, cancelled,
            // server or network error, retryable, other failure, and finally success; exactly one
            // callback fires, and none at all when no listener is set.
            UpCompletionHandler handler = new UpCompletionHandler() {

                @Override
                public void complete(String keyFile, ResponseInfo rinfo,
                                     JSONObject response) {
                    if (listener != null) {
                        if (rinfo == null) {
                            listener.onError(callbackTarget, new UploaderException(RESULT_ERROR, "rinfo == null"));
                        } else {
                            // The return is needed because without it the cancelled and error
                            // checks below would send a second onError for the same result.
                            if (rinfo.statusCode == -3 || rinfo.statusCode == -4) {
                                listener.onError(callbackTarget, new UploaderException(RESULT_INVALID_REQUEST, rinfo.toString()));
                                return;
                            }
                            if (cancelled || rinfo.isCancelled()) {
                                listener.onError(callbackTarget, new UploaderException(RESULT_CANCELLED, rinfo.toString()));
                            } else {
                                if (rinfo.isServerError() || rinfo.isNetworkBroken()) {
                                    listener.onError(callbackTarget, new UploaderException(RESULT_ERROR, rinfo.toString()));
                                } else if (!rinfo.isOK()) {
                                    if (rinfo.needRetry()) {
                                        listener.onError(callbackTarget, new UploaderException(RESULT_NEED_RETRY, rinfo.toString()));
                                    } else {
                                        // Only permanent failures get the current time and the
                                        // token prefixed to the SDK's response text.
                                        String info = formatTime(System.currentTimeMillis()) + ",token:" + token + ",";
                                        listener.onError(callbackTarget, new UploaderException(RESULT_FAILED, info + rinfo.toString()));
                                    }
                                } else {
                                    listener.onComplete(callbackTarget, response);
                                }
                            }
                        }
                    }
                }

            };
            // put is asynchronous, so RESULT_OK below means only that the upload started; the
            // outcome comes later through the handler.
            manager.put(filePath, key, token, handler, options);
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onError(callbackTarget, new UploaderException(RESULT_ERROR, e.toString()));
            }
            return RESULT_ERROR;
        }
        return RESULT_OK;

    }

    /**
     * 取消上传任务
     */
    @Override
    public void cancel() {
        cancelled = true;
    }

    /**
     * 开始上传文件
     *
     * @param filePath 要上传的文件路径
     * @param token    上传token
     * @param key      上传文件key值
     */
    public void upload(String filePath, String token, String key) {
        // Unlike the map-based upload, this variant takes no lock, skips initManager, returns
        // nothing and uses whatever shared manager and callbackTarget are current (the target is
        // null if never set).
        KasLog.debug(TAG, "upload " + filePath + " key=" + key);
        HashMap<String, String> params1 = new HashMap<String, String>();
        UploadOptions options = new UploadOptions(params1, null, false,
                new UpProgressHandler() {
                    @Override
                    public void progress(String key, double float1) {
                        if (listener != null) {
                            listener.onProgress(callbackTarget, (int) (PROGRESS_MAX * float1));
                        }
                    }
                }, new UpCancellationSignal() {
            @Override
            public boolean isCancelled() {
                return cancelled;
            }
        });
        // Classifies the result the same way as the map-based upload and also logs the raw
        // response.
        UpCompletionHandler handler = new UpCompletionHandler() {

            @Override
            public void complete(String keyFile, ResponseInfo rinfo, JSONObject response) {
                KasLog.debug(TAG, "complete response = " + response);
                if (listener != null) {
                    if (rinfo == null) {
                        listener.onError(callbackTarget, new UploaderException(RESULT_ERROR, "rinfo == null"));
                    } else {
                        if (rinfo.statusCode == -3 || rinfo.statusCode == -4) {
                            listener.onError(callbackTarget, new UploaderException(RESULT_INVALID_REQUEST, rinfo.toString()));
                            return;
                        }
                        if (cancelled || rinfo.isCancelled()) {
                            listener.onError(callbackTarget, new UploaderException(RESULT_CANCELLED, rinfo.toString()));
                        } else {
                            if (rinfo.isServerError() || rinfo.isNetworkBroken()) {
                                listener.onError(callbackTarget, new UploaderException(RESULT_ERROR, rinfo.toString()));
                            } else if (!rinfo.isOK()) {
                                if (rinfo.needRetry()) {
                                    listener.onError(callbackTarget, new UploaderException(RESULT_NEED_RETRY, rinfo.toString()));
                                } else {
                                    String info = formatTime(System.currentTimeMillis()) + ",token:" + token + ",";
                                    listener.onError(callbackTarget, new UploaderException(RESULT_FAILED, info + rinfo.toString()));
                                }
                            } else {
                                listener.onComplete(callbackTarget, response);
                            }
                        }
                    }
                }
            }

        };
        uploadManager.put(filePath, key, token, handler, options);
    }

    /**
     * 根据上传图片类型生成上传时的key值
     */
    public static String buildUploadKey(String type, String userid) {
        // A null or empty type yields a null key.
        if (Utils.isEmpty(type)) {
            return null;
        }

        // A null userid becomes empty, which leaves a double slash in the folder-style keys.
        if (userid == null) {
            userid = "";

        }
        StringBuilder builder = new StringBuilder();
        if (type.equals(TYPE_GROUP_ICON)) {
            //群图标
            builder.append("jellyfish/im/group/icon/").append(userid).append("/").append(System.currentTimeMillis())
                    .append(".jpg");
        } else if (type.equals(TYPE_IMAGE)) {
            //图片
            builder.append("jellyfish/im/image/").append(userid).append("/").append(System.currentTimeMillis())
                    .append(".jpg");
        } else if (type.equals(TYPE_AUDIO)) {
            // For example, an audio key for user 42 ends in im/audio/42/, followed by the current
            // milliseconds and .m4a.
            builder.append("jellyfish/im/audio/").append(userid).append("/").append(System.currentTimeMillis())
                    .append(".m4a");
        } else if (type.equals(TYPE_AVATAR)) {
            builder.append("jellyfish/avatar/").append(userid).append("/").append(System.currentTimeMillis())
                    .append(".jpg");
        } else if (type.equals(TYPE_REG_AVATAR)) {
            // The random suffix from 1 to 10 separates registration avatars created in the same
            // millisecond.
            Random r = new Random();
            int i = r.nextInt(10) + 1;
            builder.append("jellyfish/avatar/reg/").append(userid).append("/").append(System.currentTimeMillis())
                    .append("_").append(i).append(".jpg");
        } else if (type.equals(TYPE_OTHER)) {
            //其他图片由userid控制路径,填入路径后无需以"/"开头
            builder.append("/").append(userid + "_" + System.currentTimeMillis()).append(".jpg");
        } else {
            //其他文件
            builder.append(userid).append("/").append(System.currentTimeMillis()).append(".jpg");
        }
        // Keys end in .jpg for every type except TYPE_AUDIO.
        return builder.toString();
    }
}
