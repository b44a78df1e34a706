/*
 * Bundles named byte arrays and files into one Qiniu upload job, with the task itself serving as
 * completion handler, progress handler and cancellation signal. `upload` records each usable key
 * in `pendingKeys` and starts one put per key. `complete` moves successful keys into
 * `completedKeys` through `markKeyDone`, which fires `onFinish` once no keys remain pending.
 * Failures that are not cancellations go to `notifyError`. When `clearDataOnFinish` is set, data
 * references are dropped as keys finish or on error. `cancel` sets a volatile flag the SDK reads
 * through `isCancelled` and empties the pending list.
 */
package tv.miroro.record.network;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;
import java.util.LinkedList;

import org.json.JSONObject;

import tv.miroro.record.utils.LogUtils;

/**
 * 对上传的封装，使用流程如下：
 * 1. 利用Builder类将需要上传的数据添加进Task中，可以添加byte[]和文件
 * 2. 调用upload方法，每个key上传成功后会回调{{@link onUploadTaskListener#onComplete(QiNiuUploadTask, String, ResponseInfo, JSONObject)}}，
 * 所有key完成后会回调{{@link onUploadTaskListener#onFinish(QiNiuUploadTask, LinkedList, LinkedList)}}
 */
public final class QiNiuUploadTask implements UpCancellationSignal, UpCompletionHandler, UpProgressHandler {

    public interface onUploadTaskListener {
        /**
         * 如果指定了{{@link Builder#setListener(onUploadTaskListener)}}，那么在对应的key
         * 上传成功后会有回调
         * @param task UploadTask
         * @param key {{@link Builder#addBytes(String, byte[])}}和{{@link Builder#addFile(String, File)}}中所填入的key
         * @param info 上传的结果，具体信息
         * @param response 返回的json数据
         */
        void onComplete(QiNiuUploadTask task, String key, ResponseInfo info, JSONObject response);

        /**
         * 单个文件的上传进度
         * @param task UploadTask
         * @param key {{@link Builder#addBytes(String, byte[])}}和{{@link Builder#addFile(String, File)}}中所填入的key
         * @param percent 进度
         */
        void onProgress(QiNiuUploadTask task, String key, double percent);

        /**
         * 由于是维持一个task，支持对多个文件的上传，那么当所有任务都完成之后，或者没有可上传的数据时，会触发这个事件
         * @param task
         * @param pendingKeys 上传中的key
         * @param completedKeys 上传成功的key
         */
        void onFinish(QiNiuUploadTask task, LinkedList<String> pendingKeys, LinkedList<String> completedKeys);

        /**
         * 获取token失败或者上传失败时，会在这里回传一个错误消息
         * @param task UploadTask
         * @param key 出错的key，非上传过程中的错误为空字符串
         * @param errorCode
         * @param errorMessage
         * @param pendingKeys 上传中的key
         * @param finishedKeys 已经完成了的key
         */
        void onError(QiNiuUploadTask task, String key, int errorCode, String errorMessage,
                     LinkedList<String> pendingKeys, LinkedList<String> finishedKeys);
    }

    /**
     * Both maps are created only on the first accepted add, so a builder with nothing added leaves
     * them null.
     */
    public static class Builder {
        private ArrayMap<String, byte[]> bytesMap;
        private ArrayMap<String, File> fileMap;

        private onUploadTaskListener listener;
        private UploadOptions uploadOptions;

        // true : 在上传完成或出错后，释放掉对数据的引用
        private boolean clearOnFinish = true;
        /**
         * Passed to QiNiuUploadHelper, where it selects the token cache entry and is sent with the
         * token request.
         */
        private int id;

        public Builder(int id) {
            this.id = id;
        }

        /**
         * The no-argument builder uses id 2.
         */
        public Builder() {
            this(2);
        }

        /**
         * Null arrays are ignored; adding the same key again replaces the earlier array.
         */
        public Builder addBytes(String key, byte[] data) {
            if (data != null) {
                if (bytesMap == null) {
                    bytesMap = new ArrayMap<>();
                }
                bytesMap.put(key, data);
            }
            return this;
        }

        /**
         * Files that are null or do not exist when added are dropped silently; a repeated key
         * replaces the earlier file.
         */
        public Builder addFile(String fileKey, File file) {
            if (file != null && file.exists()) {
                if (fileMap == null) {
                    fileMap = new ArrayMap<>();
                }
                fileMap.put(fileKey, file);
            }
            return this;
        }

        /**
         * A null or empty path is ignored rather than turned into a File.
         */
        public Builder addFilePath(String fileKey, String filename) {
            if (!TextUtils.isEmpty(filename)) {
                return addFile(fileKey, new File(filename));
            } else {
                return this;
            }
        }

        public Builder setListener(onUploadTaskListener listener) {
            this.listener = listener;
            return this;
        }

        public QiNiuUploadTask build() {
            return new QiNiuUploadTask(this);
        }
    }

    private int id;
    /**
     * Volatile so the value written by cancel() is visible to whichever thread calls isCancelled.
     */
    private volatile boolean cancelled = false;
    private ArrayMap<String, byte[]> byteData;
    private ArrayMap<String, File> fileData;

    // 使用在上传底层输入流时使用
    private UploadOptions uploadOptions;
    private boolean clearDataOnFinish;
    private onUploadTaskListener listener;

    // 用于记录上传任务存储
    private LinkedList<String> pendingKeys;
    private LinkedList<String> completedKeys;

    private QiNiuUploadTask(Builder builder) {
        this.id = builder.id;
        this.byteData = builder.bytesMap;
        this.fileData = builder.fileMap;
        this.uploadOptions = builder.uploadOptions;

        // The default options use no extra params, no mime type and no CRC check, with this task
        // as progress handler and cancellation signal.
        if (uploadOptions == null) {
            uploadOptions = new UploadOptions(null, null,
                    false, this, this);
        }

        this.clearDataOnFinish = builder.clearOnFinish;
        this.listener = builder.listener;
        pendingKeys = new LinkedList<>();
        completedKeys = new LinkedList<>();
    }

    public void upload(UploadManager uploadManager, String token) {
        // Resetting the flag lets a cancelled task be uploaded again.
        cancelled = false;

        // With no manager, the task reports error code 1 with an empty key and message.
        if (uploadManager == null) {
            notifyError("", 1, "");
            return;
        }

        // With nothing to upload, onFinish fires at once with both lists as they are.
        if (isDataEmpty()) {
            if (listener != null) {
                listener.onFinish(this, pendingKeys, completedKeys);
            }
            return;
        }

        if (byteData != null) {
            // Empty arrays are skipped. Keys are unique within one map, so the duplicate check
            // trips on the same key in both maps or on keys still pending from an earlier upload
            // call. Example: addBytes("a") plus addFile("a") starts the byte put, then throws in
            // the file loop.
            for (String key : byteData.keySet()) {
                byte[] data = byteData.get(key);
                if (data != null && data.length != 0) {
                    if (pendingKeys.contains(key)) {
                        throw new IllegalArgumentException("repeated key!! please check your key is unique");
                    } else {
                        pendingKeys.add(key);
                    }
                    uploadManager.put(data, key, token, this, uploadOptions);
                }
            }
        }

        if (fileData != null) {
            for (String key : fileData.keySet()) {
                File file = fileData.get(key);
                // Files deleted since they were added, or of at least Integer.MAX_VALUE bytes, are
                // skipped without error.
                if (file != null && file.exists() && file.length() < Integer.MAX_VALUE) {
                    if (pendingKeys.contains(key)) {
                        throw new IllegalArgumentException("repeated key!! please check your key is unique");
                    } else {
                        pendingKeys.add(key);
                    }
                    uploadManager.put(file, key, token, this, uploadOptions);
                }
            }
        }

        // If every entry was skipped no completion callback will arrive, so onFinish fires here
        // instead.
        if (pendingKeys.isEmpty() && listener != null) {
            listener.onFinish(this, pendingKeys, completedKeys);
        }
    }

    // 获取token失败或者上传失败时调用
    public void notifyError(String key, int errorCode, String message) {
        if (clearDataOnFinish) { // 当前task会将这些键都移除
            byteData = null;
            fileData = null;
        }
        if (listener != null) {
            listener.onError(this, key, errorCode, message,
                    pendingKeys, completedKeys);
        }
    }

    /**
     * Only a key found in pendingKeys is moved to completedKeys; after cancel() has cleared the
     * list, later successes are not recorded. onFinish fires on every call made while no keys are
     * pending.
     */
    public void markKeyDone(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (pendingKeys.remove(key)) { // 移除上传队列成功，那么就标记一下
            completedKeys.add(key);

            if (clearDataOnFinish) {
                if (byteData != null) {
                    byteData.remove(key);
                }
                if (fileData != null) {
                    fileData.remove(key);
                }
            }
        }

        if (pendingKeys.isEmpty() && listener != null) {
            // 所有上传任务都已经完成了
            listener.onFinish(this, pendingKeys, completedKeys);
        }
    }

    /**
     * Byte arrays are searched before files, so a key present in both maps returns the byte array.
     */
    public Object getData(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        Object o = null;
        if (byteData != null) {
            o = byteData.get(key);
        }
        if (o == null && fileData != null) {
            o = fileData.get(key);
        }
        return o;
    }

    /**
     * An empty key returns true without removing anything; otherwise the result is true only if an
     * entry was removed.
     */
    public boolean removeData(String key) {
        if (TextUtils.isEmpty(key)) {
            return true;
        }
        Object o = null;
        if (byteData != null) {
            o = byteData.remove(key);
        }
        if (o == null && fileData != null) {
            o = fileData.remove(key);
        }
        return o != null;
    }

    /**
     * True when each map is null or empty.
     */
    public boolean isDataEmpty() {
        boolean emptyBytes = byteData == null || byteData.size() == 0;
        boolean emptyFile = fileData == null || fileData.size() == 0;
        return emptyBytes && emptyFile;
    }

    public int getId() {
        return id;
    }

    /**
     * Clearing the list stops later successes from being recorded, but puts already started keep
     * running until the SDK checks isCancelled.
     */
    public void cancel() {
        cancelled = true;
        pendingKeys.clear();
    }

    /**
     * The upload manager calls this once per put, since the task is passed as the completion
     * handler.
     */
    @Override
    public void complete(String key, ResponseInfo info, JSONObject response) {
        LogUtils.debug("QiNiuUploadTask", "complete key = " + key +
        "info = " + info + ", response = " + response);
        // When info.isOK() holds, the key is reported and marked done. Otherwise an error is reported
        // unless info.isCancelled() holds, in which case the key simply stays pending.
        if (info.isOK()) {
            if (listener != null) {
                listener.onComplete(this, key, info, response);
            }
            markKeyDone(key);

        } else if (!info.isCancelled()) {
            // 不是由于取消导致的失败，按错误处理
            notifyError(key, info.statusCode, info.error);
        }
    }

    /**
     * Read by the SDK through the cancellation signal set in uploadOptions.
     */
    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Progress is forwarded per key; there is no combined progress across keys.
     */
    @Override
    public void progress(String key, double percent) {
        LogUtils.debug("QiNiuUploadTask", "percent = " + percent);
        if (listener != null) {
            listener.onProgress(this, key, percent);
        }
    }
}
