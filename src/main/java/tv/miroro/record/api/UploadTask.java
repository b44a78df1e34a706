package tv.miroro.record.api;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadOptions;

import org.json.JSONObject;

import java.io.File;
import java.util.LinkedList;

/**
 * A set of files and byte arrays to put into the cloud store under their keys, with one upload
 * token of the task's type (1 video, 2 image). UploadManager runs it; the listener hears of each
 * key and of the end, or of the first failure.
 */
public class UploadTask implements UpCancellationSignal, UpCompletionHandler, UpProgressHandler {

    public interface UploadListener {
        void onUploadTaskFinish(UploadTask task, LinkedList<String> successKeys, LinkedList<String> failKeys);

        void onUploadItemSuccess(UploadTask task, String key, ResponseInfo response, JSONObject data);

        void onUploadItemProgress(UploadTask task, String key, double percent);

        void onUploadTaskFailure(UploadTask task, String key, int code, String msg,
                                 LinkedList<String> successKeys, LinkedList<String> failKeys);
    }

    public static class UploadTaskBuilder {
        private final int type;
        private final ArrayMap<String, Object> data = new ArrayMap<String, Object>();
        private UploadListener listener;

        public UploadTaskBuilder(int type) {
            this.type = type;
        }

        public UploadTaskBuilder() {
            this(2);
        }

        public UploadTaskBuilder addFile(String key, String path) {
            if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                data.put(key, new File(path));
            }
            return this;
        }

        public UploadTaskBuilder addFile(String key, byte[] bytes) {
            if (bytes != null && bytes.length > 0) {
                data.put(key, bytes);
            }
            return this;
        }

        public UploadTaskBuilder setListener(UploadListener listener) {
            this.listener = listener;
            return this;
        }

        public UploadTask build() {
            return new UploadTask(this);
        }
    }

    private final int type;
    private final ArrayMap<String, Object> data;
    private final UploadListener listener;
    private final LinkedList<String> pendingKeys = new LinkedList<String>();
    private final LinkedList<String> successKeys = new LinkedList<String>();
    private final LinkedList<String> failKeys = new LinkedList<String>();
    private volatile boolean stopped;
    private volatile boolean uploading;

    private UploadTask(UploadTaskBuilder builder) {
        type = builder.type;
        data = new ArrayMap<String, Object>(builder.data);
        listener = builder.listener;
    }

    public int getType() {
        return type;
    }

    public boolean isUploading() {
        return uploading;
    }

    /** Cancels the keys still being sent; the task can be added again later. */
    public void stop() {
        stopped = true;
        uploading = false;
    }

    /** Puts every key that is not yet done with the token. */
    void upload(com.qiniu.android.storage.UploadManager manager, String token) {
        stopped = false;
        pendingKeys.clear();
        failKeys.clear();
        for (int i = 0; i < data.size(); i++) {
            if (!successKeys.contains(data.keyAt(i))) {
                pendingKeys.add(data.keyAt(i));
            }
        }
        if (pendingKeys.isEmpty()) {
            if (listener != null) {
                listener.onUploadTaskFinish(this, successKeys, failKeys);
            }
            return;
        }
        uploading = true;
        UploadOptions options = new UploadOptions(null, null, false, this, this);
        for (String key : new LinkedList<String>(pendingKeys)) {
            Object value = data.get(key);
            if (value instanceof File) {
                manager.put((File) value, key, token, this, options);
            } else {
                manager.put((byte[]) value, key, token, this, options);
            }
        }
    }

    /** Reports a failure of the whole task, such as no token. */
    void fail(String key, int code, String msg) {
        uploading = false;
        if (listener != null) {
            listener.onUploadTaskFailure(this, key, code, msg, successKeys, failKeys);
        }
    }

    @Override
    public void complete(String key, ResponseInfo info, JSONObject response) {
        if (stopped || !pendingKeys.remove(key)) {
            return;
        }
        if (info.isOK()) {
            successKeys.add(key);
            if (listener != null) {
                listener.onUploadItemSuccess(this, key, info, response);
            }
            if (pendingKeys.isEmpty()) {
                uploading = false;
                if (listener != null) {
                    listener.onUploadTaskFinish(this, successKeys, failKeys);
                }
            }
        } else if (!info.isCancelled()) {
            failKeys.add(key);
            pendingKeys.clear();
            fail(key, info.statusCode, info.error);
        }
    }

    @Override
    public void progress(String key, double percent) {
        if (listener != null && !stopped) {
            listener.onUploadItemProgress(this, key, percent);
        }
    }

    @Override
    public boolean isCancelled() {
        return stopped;
    }
}
