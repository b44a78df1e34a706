/*
 * Hands upload tasks a Qiniu upload token, reusing a cached one while it is fresh. `upload` runs
 * the task at once when the cache holds a valid token for the task's id. Otherwise it queues the
 * task and asks `ApiActionImpl` for a server timestamp, with this helper as the callback. Each
 * `onTimestamp` call takes the oldest queued task. It then either reports a network error or
 * fetches a new token, caches it and starts that task. `tokenCache` and `pendingTasks` are shared
 * between these two paths.
 */
package tv.miroro.record.network;

import android.util.LongSparseArray;

import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.persistent.FileRecorder;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;

import tv.miroro.record.RecordManager;
import tv.miroro.record.R;
import tv.miroro.record.utils.FileUtils;

public class QiNiuUploadHelper implements ApiActionImpl.TimeStampCallback {

    /**
     * Maximum age of a cached token: 3,500,000 ms, about 58.3 minutes. An older token is dropped
     * in getValidToken.
     */
    private final long expireMillis = 3500000L;

    /**
     * Created eagerly when the class loads, so every caller shares one UploadManager and one token
     * cache.
     */
    private static QiNiuUploadHelper instance = new QiNiuUploadHelper();
    private UploadManager uploadManager;
    private LinkedBlockingQueue<QiNiuUploadTask> pendingTasks;
    /**
     * Maps a task id to its tokens, each keyed by the System.currentTimeMillis() at which it was
     * fetched. LongSparseArray keeps keys sorted ascending, so index 0 is the oldest token.
     */
    private HashMap<Integer, LongSparseArray<String>> tokenCache;

    private QiNiuUploadHelper() {
        // Resumable-upload records are kept under FileUtils.rootDir/uploadRecord. If creating the
        // FileRecorder throws, the manager is built without a recorder.
        String dirPath = new File(FileUtils.rootDir, "uploadRecord").getAbsolutePath();
        Configuration.Builder config = new Configuration.Builder();
        try {
            config.recorder(new FileRecorder(dirPath));
        } catch (Exception e) {
            e.printStackTrace();
        }
        uploadManager = new UploadManager(config.build());
        pendingTasks = new LinkedBlockingQueue<>();
        tokenCache = new HashMap<>();
    }

    public static QiNiuUploadHelper getInstance() {
        return instance;
    }

    public boolean upload(QiNiuUploadTask task) {
        if (task == null) {
            return false;
        }

        // getValidToken may evict expired tokens as a side effect before returning null.
        String token = getValidToken(task.getId());
        if (token != null) {
            task.upload(uploadManager, token);
            return true;
        } else {
            // An unbounded LinkedBlockingQueue only rejects offers at Integer.MAX_VALUE entries,
            // so the timestamp request is skipped only in that case.
            boolean queueTaskSuccess = pendingTasks.offer(task);
            if (queueTaskSuccess) {
                ApiActionImpl.getInstance().fetchTimestamp(this);
            }
            return queueTaskSuccess;
        }
    }

    /**
     * Checks the oldest token first and recurses after removing it if it is too old, until a fresh
     * token or an empty array remains. Example: a token fetched at 1,000 ms, checked at 3,501,001
     * ms, is 3,500,001 ms old and is removed.
     */
    private String getValidToken(int type) {
        LongSparseArray<String> tokenArray = tokenCache.get(type);
        if (tokenArray == null || tokenArray.size() == 0) {
            return null;
        }

        long fetchDate = tokenArray.keyAt(0);
        long currentMillis = System.currentTimeMillis();
        if (currentMillis - fetchDate > expireMillis) {
            // 已经过期了
            tokenArray.remove(fetchDate);
            return getValidToken(type);
        } else {
            return tokenArray.get(fetchDate);
        }
    }

    @Override
    public void onTimestamp(String timestamp) {
        // Pairs this callback with the task queued longest ago, whatever task triggered the
        // timestamp request.
        final QiNiuUploadTask task = pendingTasks.poll();
        // A timestamp of "-1" is treated as failure and reported with status 502, an empty key and
        // the app's network-error string.
        if ("-1".equals(timestamp)) {
            task.notifyError("", 502, RecordManager.getInstance().getString(R.string.csrec_network_error_str));
        } else {
            // The timestamp value is not passed on; the token request is keyed only by the task
            // id.
            ApiActionImpl.getInstance().getUploadToken(new ApiActionHandler<JSONObject>() {
                @Override
                public void onSuccess(JSONObject data) {
                    String token = data.optString("data");
                    LongSparseArray<String> tokens = tokenCache.get(task.getId());
                    if (tokens == null) {
                        tokens = new LongSparseArray<>();
                        tokenCache.put(task.getId(), tokens);
                    }
                    // Keys are the current time, so they normally exceed existing keys and append
                    // stays at the end. The token is cached before use so later tasks with the
                    // same id skip the fetch.
                    tokens.append(System.currentTimeMillis(), token);
                    task.upload(uploadManager, token);
                }

                @Override
                public void onError(int errorCode, String message) {
                    task.notifyError("", errorCode, message);
                }

            }, task.getId());

        }

    }
}
