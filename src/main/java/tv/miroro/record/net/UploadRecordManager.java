/*
 * Runs QiniuUploadTasks on one shared UploadManager, whose FileRecorder keeps resume records under
 * FileUtils.rootDir/uploadRecord, and caches upload tokens per task type. submit() starts a task
 * at once when a fresh token is cached. Otherwise it queues the task and requests a server
 * timestamp, and onTimestamp() takes the oldest queued task, fetches a token for its type, caches
 * it and starts the upload. Each timestamp reply consumes exactly one queued task, in FIFO order.
 */
package tv.miroro.record.net;

import android.util.LongSparseArray;

import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;

import tv.miroro.record.R;
import tv.miroro.record.RecordManager;
import tv.miroro.record.utils.FileUtils;

public class UploadRecordManager implements RecordApi.TimestampCallback {
    private static UploadRecordManager instance = new UploadRecordManager();
    private LinkedBlockingQueue<QiniuUploadTask> pendingTasks;

    /**
     * 3,500,000 ms is 58 minutes 20 seconds; findCachedToken() discards a cached token older than
     * that.
     */
    private final long cacheExpireMs = 3500000L;
    /**
     * Maps each task type to its tokens, keyed by the millisecond time each was fetched; keyAt(0)
     * is the oldest.
     */
    private HashMap<Integer, LongSparseArray<String>> tokenCache;

    private UploadManager uploadManager;

    private UploadRecordManager() {
        String cacheDir = new File(FileUtils.rootDir, "uploadRecord").getAbsolutePath();
        com.qiniu.android.storage.Configuration.Builder builder = new com.qiniu.android.storage.Configuration.Builder();
        // If the recorder cannot be created, the exception is printed and the manager is built
        // without a recorder.
        try {
            builder.recorder(new com.qiniu.android.storage.persistent.FileRecorder(cacheDir));
        } catch (Exception e) {
            e.printStackTrace();
        }
        uploadManager = new UploadManager(builder.build());
        pendingTasks = new LinkedBlockingQueue<>();
        tokenCache = new HashMap<>();
    }

    public static UploadRecordManager getInstance() {
        return instance;
    }

    public boolean submit(QiniuUploadTask task) {
        boolean success = false;
        if (task == null) {
            success = false;
        } else {
            String uploadToken = findCachedToken(task.getType());
            if (uploadToken != null) {
                task.startUpload(uploadManager, uploadToken);
                success = true;
            } else {
                // offer on this unbounded LinkedBlockingQueue succeeds, so the timestamp request
                // is sent for every non-null task without a token.
                success = pendingTasks.offer(task);
                if (success) {
                    RecordApi.getInstance().fetchTimestamp(this);
                }
            }
        }
        return success;
    }

    private String findCachedToken(int type) {
        String uploadToken = null;
        LongSparseArray<String> tokenArray = tokenCache.get(type);
        if (tokenArray == null || tokenArray.size() == 0) {
            uploadToken = null;
        } else {
            // Takes the oldest token. An expired one is removed and the search recurses; for
            // tokens fetched 70 and 10 minutes ago, the first is dropped and the second returned.
            long key = tokenArray.keyAt(0);
            if (System.currentTimeMillis() - key > cacheExpireMs) {
                tokenArray.remove(key);
                // 继续尝试获取缓存的Token
                uploadToken = findCachedToken(type);
            } else {
                uploadToken = tokenArray.get(key);
            }
        }
        return uploadToken;
    }

    @Override
    public void onTimestamp(String resultData) {
        // The timestamp value is only compared with "-1", which fails the task with code 502 and
        // the network error string.
        final QiniuUploadTask task = pendingTasks.poll();
        if ("-1".equals(resultData)) {
            task.notifyError("", 502, RecordManager.getInstance().getString(R.string.csrec_network_error_str));
        } else {
            RecordApi.getInstance().getUploadToken(new ResultCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    String uploadToken = jsonObject.optString("data");
                    LongSparseArray<String> tokenArray = tokenCache.get(task.getType());
                    if (tokenArray == null) {
                        tokenArray = new LongSparseArray<>();
                        tokenCache.put(task.getType(), tokenArray);
                    }
                    // Stored with its fetch time, so later submits of the same type reuse it until
                    // it expires.
                    tokenArray.append(System.currentTimeMillis(), uploadToken);

                    task.startUpload(uploadManager, uploadToken);
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    task.notifyError("", errorCode, msg);
                }
            }, task.getType());
        }
    }
}
