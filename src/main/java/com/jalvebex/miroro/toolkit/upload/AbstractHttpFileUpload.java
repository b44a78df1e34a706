/*
 * Defines the contract for asynchronous file uploads: a caller registers a listener, then calls
 * upload with a file path, a parameter map keyed by the KEY_ constants and a target object. The
 * implementation later reports progress, errors and completion through the listener, handing that
 * same target back on each call. The RESULT_ codes tell whether an upload could start and classify
 * why one failed.
 */
package com.jalvebex.miroro.toolkit.upload;

import java.util.HashMap;

public abstract class AbstractHttpFileUpload
{
    /**
     * Upper bound of the progress values passed to onProgress; implementations scale a 0..1
     * fraction by it, so 0.5 becomes 50.
     */
    public final static int PROGRESS_MAX = 100;

    /**
     * Keys of the params map given to upload; of these, QiniuFileUpload reads PersistancePath,
     * AppVer, AUID, UploadKey and UploadToken.
     */
    public final static String KEY_RESPONSE_TOKEN = "ResponseToken";
    public final static String KEY_CLOUD_USER_ID = "CloudUserID";
    public final static String KEY_CLOUD_SECRET = "CloudSecret";
    public final static String KEY_UPLOAD_KEY = "UploadKey";
    public final static String KEY_UPLOAD_TOKEN = "UploadToken";
    public final static String KEY_UPLOAD_BUCKET = "UploadBucket";
    public final static String KEY_NOTIFY_URL = "NotifyURL";
    public final static String KEY_NOTIFY_BODY = "NotifyBody";
    public final static String KEY_VIDEO_TITLE = "VideoTitle";
    public final static String KEY_VIDEO_DESC = "VideoDesc";
    public final static String KEY_VIDEO_TAG = "VideoTag";
    public final static String KEY_UPLOAD_PERSISTANCE = "UploadPersistance";
    public final static String KEY_PERSISTANCE_PATH = "PersistancePath";
    public final static String KEY_DEST_URL = "DestURL";
    public final static String KEY_FILE_OFFSET = "FileOffset";
    public final static String KEY_APP_VER = "AppVer";
    public final static String KEY_AUID = "AUID";

    /**
     * Codes returned by upload and carried inside the UploaderException objects that the Qiniu
     * implementation passes to onError.
     */
    public final static int RESULT_OK = 0;
    public final static int RESULT_PARAM_ERROR = 1;

    public final static int RESULT_ERROR = 2;
    public final static int RESULT_FAILED = 3;
    public final static int RESULT_CANCELLED = 4;
    public final static int RESULT_NEED_RETRY = 5;
    public final static int RESULT_INVALID_REQUEST = 6;
    public final static String RETRY_TAG = "#Retry#";

    public final static String CANCEL_TAG = "#Cancel#";
    public final static String RESET_TAG = "#Reset#";
    public final static String FAIL_TAG = "#Fail#";
    /**
     * A null listener makes the Qiniu implementation skip every callback.
     */
    protected HttpFileUploadListener listener = null;
    /**
     * Handed back as the first argument of every listener call; the Qiniu implementation sets it
     * from upload's target argument.
     */
    protected Object callbackTarget = null;

    /**
     * 开始上传文件。
     *
     * @param filePath 要上传的文件路径。
     * @param params   上传参数。
     * @param target   回调时传回的对象。
     * @return RESULT_OK 上传成功启动。
     */
    public abstract int upload(String filePath, HashMap<String, Object> params, Object target);

    /**
     * 取消上传任务
     */
    public abstract void cancel();

    /**
     * 设置回调接口。
     *
     * @param listener 上传状态接收者。
     */
    public void setListener(HttpFileUploadListener listener) {
        this.listener = listener;
    }

    /**
     * 上传状态变化接收接口。
     */
    public interface HttpFileUploadListener {
        /**
         * progress runs from 0 to PROGRESS_MAX.
         */
        void onProgress(Object target, int progress);

        void onStateChange(Object target, Object state);

        /**
         * The Qiniu implementation passes an UploaderException holding one of the RESULT_ codes
         * and a message.
         */
        void onError(Object target, Object errmsg);

        /**
         * The Qiniu implementation passes the server's JSONObject reply here.
         */
        void onComplete(Object target, Object response);
    }
}
