/*
 * Uploads one local file to cloud storage in three asynchronous steps: upload asks
 * MiroRoLuServerClient for a server timestamp, onTimestamp uses it to request an upload token, and
 * the token handler starts UploadManager.put. Each failure along the way, and the final upload
 * result, ends in completionHandler, which forwards to the OnQiNiuCallBack given to the
 * constructor; progress goes to the same callback. filePath and key are fields shared by these
 * steps, so a second upload started on the same object before the first gets its token replaces
 * them.
 */
package tv.miroro.record.network;

import com.sytafen.android.network.HttpHandler;
import com.sytafen.android.network.HttpResponse;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.storage.persistent.FileRecorder;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

import tv.miroro.record.utils.GlobalDef;
import tv.miroro.record.utils.LogUtils;

public class QiNiuUpLoad implements MiroRoLuServerClient.TimeStampCallback {

    /**
     * Directory where the upload recorder keeps records for resuming chunked uploads, under
     * GlobalDef.baseDir.
     */
    private final static String uploadRecordPath = new File(GlobalDef.baseDir, "uploadRecord").getAbsolutePath();
    private String uploadKey = null;
    private UploadManager uploadManager = null;  //存放上传manager 在创建的时候创建
    private OnQiNiuCallBack callBack = null;
    private int retryCount = 0;
    private String filePath = null;
    private String key = null;
    private String upToken = null;
    /**
     * Token type sent to getUpToken; the constructor replaces the default 1.
     */
    private int type = 1;
    private volatile AtomicBoolean cancelled = new AtomicBoolean(false);
    /**
     * Expects a JSON body with an integer code. Code 0 means data holds the token and the upload
     * starts; another code, a parse error or an HTTP failure is reported as an invalid-token
     * result through completionHandler, so the callback hears of the outcome in each case.
     */
    private HttpHandler upTokenHandler = new HttpHandler() {
        @Override
        public void onSuccess(HttpResponse response) {
            LogUtils.log("QiNiuUpLoad", "mUpTokenHttpHandler onSuccess");
            try {
                JSONObject jObject = new JSONObject(response.getText());
                int code = jObject.getInt("code");
                if (code == 0) {

                    String data = jObject.getString("data");
                    upToken = data;
                    LogUtils.log("QiNiuUpLoad", "mUpTokenHttpHandler onSuccess token received");
                    // Uses the filePath and key stored by upload; put runs asynchronously and
                    // reports through completionHandler and uploadOptions.
                    uploadManager.put(filePath, key, upToken, completionHandler, uploadOptions);
                } else {
                    String msg = jObject.getString("message");
                    LogUtils.log("QiNiuUpLoad", "mUpTokenHttpHandler error msg = " + msg);
                    completionHandler.complete(key, ResponseInfo.invalidToken(msg), null);
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.log("QiNiuUpLoad", "mUpTokenHttpHandler onSuccess exception = " + e.toString());
                completionHandler.complete(key, ResponseInfo.invalidToken(e.toString()), null);
            }
        }

        @Override
        public void onFailure(HttpResponse response) {
            LogUtils.log("QiNiuUpLoad", "mUpTokenHttpHandler onError = " + response.getText());
            completionHandler.complete(key, ResponseInfo.invalidToken(response.getText()), null);
        }
    };
    private final UpCompletionHandler completionHandler = new UpCompletionHandler() {

        @Override
        public void complete(String key, ResponseInfo responseInfo, JSONObject response) {
            LogUtils.log("QiNiuUpLoad", "7niu uploads complete key = " + key + " response = " + response);
            // Logs only the tail of the key from its last slash on, or the whole key if it has
            // none: "a/b/c.mp4" logs "/c.mp4", and a null key logs "null".
            LogUtils.log(key == null ? "null" : key.substring(Math.max(key.lastIndexOf("/"), 0)));
            // Flushes the log so each upload's outcome is written out when it ends.
            LogUtils.flush();
            if (callBack != null) {
                callBack.onComplete(key, responseInfo, response);
            }
        }
    };
    /**
     * No extra params, no mime type and no CRC check; progress is forwarded to callBack and
     * cancellation is read from the cancelled flag.
     */
    private final UploadOptions uploadOptions = new UploadOptions(null, null, false, new UpProgressHandler() {

        @Override
        public void progress(String key, double percent) {
            LogUtils.log("QiNiuUpLoad", "7niu uploads progress percent = " + percent + " key = " + key);
            if (callBack != null) {
                callBack.onProgress(key, percent);
            }
        }
    }, new UpCancellationSignal() {

        @Override
        public boolean isCancelled() {
            synchronized (cancelled) {
                return cancelled.get();
            }
        }
    });

    public QiNiuUpLoad(OnQiNiuCallBack callBack, int type) {
        this.type = type;
        initUploadManager();
        this.callBack = callBack;
    }

    private void initUploadManager() {
        FileRecorder recorder = null;

        try {
            // If the recorder can't be created, recorder stays null and the manager is built
            // without resume records.
            recorder = new FileRecorder(uploadRecordPath);
        } catch (Exception e) {
            //若上传记录文件创建失败，则重置null
        }
        // Files larger than 512 KB are uploaded in 256 KB chunks, so a 1 MB file goes as four
        // chunks; smaller files go in one request. Timeouts are 10 s to connect and 60 s for a
        // response.
        Configuration config = new Configuration.Builder()
                .chunkSize(256 * 1024)
                .putThreshhold(512 * 1024)
                .connectTimeout(10)
                .responseTimeout(60)
                .recorder(recorder)
                .build();

        uploadManager = new UploadManager(config);
    }

    /**
     * Only stores the path and key and starts the timestamp fetch; it returns at once and the
     * result arrives through the callback.
     */
    public void upload(String fmp4FilePath, final String targetPath) {
        this.filePath = fmp4FilePath;
        this.key = targetPath;
        MiroRoLuServerClient.getInstance().fetchTimestamp(this);
    }

    public interface OnQiNiuCallBack {

        void onProgress(String key, double percent);		//进度百分比

        void onComplete(String key, ResponseInfo responseInfo, JSONObject response);		//完成
    }

    @Override
    public void onTimestamp(String timestamp) {
        // "-1" means the timestamp request failed, so the upload ends at once as an invalid-token
        // result carrying "-1" instead of asking for a token.
        if (!timestamp.equals("-1"))
            MiroRoLuServerClient.getInstance().getUpToken(timestamp, upTokenHandler, type);
        else
            completionHandler.complete(key, ResponseInfo.invalidToken(timestamp), null);
    }
}
