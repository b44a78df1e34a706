/*
 * Uploads a set of keyed byte arrays and files to Qiniu storage as one task and reports per-key
 * progress, completion and failure, and the end of the whole set, to a single UploadListener. The
 * builder collects the data. startUpload() puts each non-empty byte array and each existing file
 * under Integer.MAX_VALUE bytes through the given UploadManager, with this object as the
 * completion handler. The SDK's complete() callback then drives markKeyDone() or notifyError().
 * pendingKeys and completedKeys track the outstanding and finished puts, and onFinished fires when
 * pendingKeys becomes empty. With clearOnError, finished keys are removed from the maps and an
 * error drops both maps, so isFinished() tells whether anything is left for a retry.
 */
package tv.miroro.record.net;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;
import java.util.LinkedList;

import org.json.JSONObject;

import tv.miroro.record.utils.LogUtils;

public final class QiniuUploadTask implements com.qiniu.android.storage.UpCompletionHandler, com.qiniu.android.storage.UpProgressHandler,
        com.qiniu.android.storage.UpCancellationSignal {
    private ArrayMap<String, byte[]> bytesMap;
    private ArrayMap<String, File> fileMap;
    private LinkedList<String> pendingKeys;
    private LinkedList<String> completedKeys;
    /**
     * Selects which upload token applies; UploadRecordManager caches tokens per type.
     */
    private int type;

    private UploadOptions uploadOptions;
    /**
     * Defaults to true in the builder; it also controls removing uploaded keys in markKeyDone().
     */
    private boolean clearOnError;
    private UploadListener listener;

    private volatile boolean cancelled = false;

    private QiniuUploadTask(UploadTaskBuilder builder) {
        type = builder.type;
        bytesMap = builder.bytesMap;
        fileMap = builder.fileMap;
        uploadOptions = builder.options;
        // Without options from the builder, this task itself also becomes the progress handler and
        // the cancellation signal.
        if (uploadOptions == null) {
            uploadOptions = new UploadOptions(null, null, false,
                    this, this);
        }
        clearOnError = builder.clearOnError;
        listener = builder.listener;
        pendingKeys = new LinkedList<>();
        completedKeys = new LinkedList<>();
    }

    public void startUpload(UploadManager uploadManager, String uploadToken) {

        // cancelled is cleared so that a task cancelled earlier can be started again.
        cancelled = false;
        if (uploadManager == null) {
            // A null manager is reported as failure code 1 with an empty key, and no upload is
            // attempted.
            notifyError("", 1, "");
        } else if (isFinished()) {
            if (listener != null) {
                listener.onFinished(this, pendingKeys, completedKeys);
            }
        } else {
            if (bytesMap != null) {
                for (String key : bytesMap.keySet()) {
                    byte[] data = bytesMap.get(key);
                    // Null or empty arrays are skipped silently and never become pending.
                    if (data == null || data.length == 0) {

                    } else {
                        // A key present in both maps, or still pending from an earlier
                        // startUpload(), throws here; puts already issued in this call stay in
                        // flight.
                        if (pendingKeys.contains(key)) {
                            throw new IllegalArgumentException("repeated key!! please check your key is unique");
                        } else {
                            pendingKeys.add(key);
                            uploadManager.put(data, key, uploadToken, this, uploadOptions);
                        }
                    }
                }
            }

            if (fileMap != null) {
                for (String key : fileMap.keySet()) {
                    File file = fileMap.get(key);
                    if (file == null || !file.exists()) {

                    } else if (file.length() < Integer.MAX_VALUE) {
                        if (pendingKeys.contains(key)) {
                            throw new IllegalArgumentException("repeated key!! please check your key is unique");
                        } else {
                            pendingKeys.add(key);
                            uploadManager.put(file, key, uploadToken, this, uploadOptions);
                        }
                    }
                }
            }

            // If nothing was put, the task finishes at once with an empty pending list.
            if (pendingKeys.isEmpty() && listener != null) {
                listener.onFinished(this, pendingKeys, completedKeys);
            }
        }
    }

    public void notifyError(String key, int errorCode, String msg) {
        // The failed key is no longer pending, so a later startUpload() can put it again.
        pendingKeys.remove(key);
        // Dropping both maps means a later startUpload() finds isFinished() true and reports
        // onFinished without uploading anything.
        if (clearOnError) {
            bytesMap = null;
            fileMap = null;
        }
        if (listener != null) {
            listener.onFailure(this, key, errorCode, msg, pendingKeys, completedKeys);
        }
    }

    public void markKeyDone(String key) {
        if (TextUtils.isEmpty(key)) {

        } else {
            // Only a key that was pending moves to completed, so a repeated completion for the
            // same key is not counted twice.
            if (pendingKeys.remove(key)) {
                completedKeys.add(key);
                if (clearOnError) {
                    if (bytesMap != null) bytesMap.remove(key);
                    if (fileMap != null) fileMap.remove(key);
                }
            }
            // Checked after every non-empty key, so the last successful completion triggers
            // onFinished.
            if (pendingKeys.isEmpty()) {
                if (listener != null) {
                    listener.onFinished(this, pendingKeys, completedKeys);
                }
            }
        }
    }

    /**
     * Byte arrays are looked up first, so a key present in both maps returns its byte array; an
     * empty key returns null.
     */
    public Object getValue(String key) {
        Object object = null;
        if (TextUtils.isEmpty(key)) {

        } else {
            if (bytesMap != null) {
                object = bytesMap.get(key);
            }
            if (object == null && fileMap != null) {
                object = fileMap.get(key);
            }
        }
        return object;
    }

    /**
     * Returns true for a null or empty key even though nothing is removed; for any other key, true
     * only when one of the maps held it.
     */
    public boolean removeValue(String key) {
        boolean removed = true;
        if (TextUtils.isEmpty(key)) {

        } else {
            Object obj = null;
            if (bytesMap != null) {
                obj = bytesMap.remove(key);
            }
            if (obj == null && fileMap != null) {
                obj = fileMap.remove(key);
            }

            if (obj == null) {
                removed = false;
            }
        }
        return removed;
    }

    public boolean isFinished() {
        boolean bytesEmpty = bytesMap == null || bytesMap.size() == 0;
        boolean fileEmpty = fileMap == null || fileMap.size() == 0;
        return bytesEmpty && fileEmpty;
    }

    public int getType() {
        return this.type;
    }

    public void cancel() {
        // 标记取消，由 isCancelled() 提供给上传器
        cancelled = true;
        // Clearing pendingKeys forgets in-flight puts, so a later successful completion for one of
        // them is not added to completedKeys.
        pendingKeys.clear();
    }

    @Override
    public boolean isCancelled() {
        // cancelled is volatile, so a cancel() on one thread is seen by whichever thread calls
        // isCancelled().
        return cancelled;
    }

    @Override
    public void progress(String key, double percent) {
        LogUtils.debug("QiNiuUploadTask", "percent = " + percent);
        if (listener != null) {
            listener.onProgress(this, key, percent);
        }
    }

    @Override
    public void complete(String key, com.qiniu.android.http.ResponseInfo info, JSONObject response) {
        LogUtils.debug("QiNiuUploadTask", "complete key = " + key + "" + "" +
                "info = " + info + ", response = " + response);
        // onComplete comes before markKeyDone(), so for the last key the listener sees onComplete
        // then onFinished. When info.isCancelled() is true, nothing is reported and the key stays pending.
        if (info.isOK()) {
            if (listener != null) {
                listener.onComplete(this, key, info, response);
            }
            // 进行自动删除
            markKeyDone(key);
        } else if (!info.isCancelled()) {
            notifyError(key, info.statusCode, info.error);
        }
    }

    /**
     * Entries with null bytes or a missing file are dropped when added, and a later add with the
     * same key replaces the earlier value in that map.
     */
    public static class UploadTaskBuilder {
        private ArrayMap<String, byte[]> bytesMap;
        private ArrayMap<String, File> fileMap;
        private int type;

        private UploadOptions options;
        private boolean clearOnError = true;
        private UploadListener listener;

        public UploadTaskBuilder(int type) {
            this.type = type;
        }

        public UploadTaskBuilder() {
            this(2);
        }

        public UploadTaskBuilder setClearOnError(boolean clear) {
            clearOnError = clear;
            return this;
        }

        public UploadTaskBuilder addBytes(String key, byte[] bytes) {
            if (bytes != null) {
                if (bytesMap == null) {
                    bytesMap = new ArrayMap<>();
                }
                this.bytesMap.put(key, bytes);
            }
            return this;
        }

        public UploadTaskBuilder addFile(String key, File file) {
            if (file != null && file.exists()) {
                if (fileMap == null) {
                    fileMap = new ArrayMap<>();
                }
                this.fileMap.put(key, file);
            }
            return this;
        }

        /**
         * An empty path is ignored; otherwise the file must exist at this moment to be added.
         */
        public UploadTaskBuilder addFilePath(String key, String filePath) {
            if (TextUtils.isEmpty(filePath)) {

            } else {
                File file = new File(filePath);
                addFile(key, file);
            }
            return this;
        }

        public UploadTaskBuilder setListener(UploadListener listener) {
            this.listener = listener;
            return this;
        }

        public QiniuUploadTask build() {
            return new QiniuUploadTask(this);
        }
    }

    /**
     * onFailure and onFinished receive the task's own pending and completed lists, not copies.
     */
    public interface UploadListener {
        void onProgress(QiniuUploadTask task, String key, double percent);

        void onFailure(QiniuUploadTask task, String key, int errorCode, String msg, LinkedList<String> pendingKeys,
                       LinkedList<String> completedKeys);

        void onComplete(QiniuUploadTask task, String key, com.qiniu.android.http.ResponseInfo info, JSONObject response);

        void onFinished(QiniuUploadTask task, LinkedList<String> pendingKeys, LinkedList<String> completedKeys);
    }
}
