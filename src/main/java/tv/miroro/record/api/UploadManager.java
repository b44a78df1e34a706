package tv.miroro.record.api;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;

import org.json.JSONObject;

/**
 * Runs UploadTasks: fetches an upload token of the task's type from the API, then puts the
 * task's data into the cloud store (Qiniu) with it. TaskManager keeps the tasks started.
 */
public class UploadManager {

    private static UploadManager instance;
    /** The Qiniu upload host (host:port), setting miroro.qiniu.up; empty: the SDK's own hosts. */
    public static String upHost = System.getProperty("miroro.qiniu.up", "");

    private com.qiniu.android.storage.UploadManager uploader;
    private String uploaderHost;

    public static synchronized UploadManager getInstance() {
        if (instance == null) {
            instance = new UploadManager();
        }
        return instance;
    }

    /** Starts the task; false when there is none or it is already running. */
    public boolean addTask(final UploadTask task) {
        if (task == null || task.isUploading()) {
            return false;
        }
        TaskManager.getInstance().add(task);
        ApiClient.getInstance().getUploadToken(task.getType(), new ApiCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                JSONObject data = result.optJSONObject("data");
                String token = data == null ? result.optString("data") : data.optString("token");
                if (uploader == null || !upHost.equals(uploaderHost)) {
                    uploaderHost = upHost;
                    uploader = new com.qiniu.android.storage.UploadManager(upHost.isEmpty() ? new Configuration.Builder().build()
                            : new Configuration.Builder().zone(new FixedZone(new String[]{upHost})).build());
                }
                task.upload(uploader, token);
            }

            @Override
            public void onFailure(int code, String message) {
                task.fail("", code, message);
            }
        });
        return true;
    }
}
