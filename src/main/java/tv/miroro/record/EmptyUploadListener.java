/*
 * Supplies empty bodies for the callbacks of both QiniuUploadTask.UploadListener and
 * UploadTask.UploadListener, so one instance can be handed to either kind of upload task. Each
 * method ignores all of its arguments, including the success and failure key lists, and returns at
 * once with no side effects.
 */
package tv.miroro.record;

import com.qiniu.android.http.ResponseInfo;

import java.util.LinkedList;

import org.json.JSONObject;

import tv.miroro.record.api.UploadTask;
import tv.miroro.record.net.QiniuUploadTask;

/**
 * A no-op for every callback of both upload tasks, so a listener overrides only what it needs, as
 * uploadThumbnail does with onFinished and onFailure.
 */
public class EmptyUploadListener implements QiniuUploadTask.UploadListener, UploadTask.UploadListener {

    @Override
    public void onFailure(QiniuUploadTask task, String key, int responseCode, String errorMsg, LinkedList<String> successList, LinkedList<String> failureList) {

    }

    @Override
    public void onFinished(QiniuUploadTask task, LinkedList<String> successList, LinkedList<String> failureList) {

    }

    @Override
    public void onComplete(QiniuUploadTask task, String key, ResponseInfo qiniuResponseInfo, JSONObject response) {

    }

    @Override
    public void onProgress(QiniuUploadTask task, String key, double percent) {

    }

    /**
     * The UploadTask callbacks mirror the Qiniu ones above: one when the whole task ends with keys
     * split into succeeded and failed, one per item success, one per item progress percent, and
     * one on failure with a key, code and message.
     */
    @Override
    public void onUploadTaskFinish(UploadTask task, LinkedList<String> successKeys, LinkedList<String> failKeys) {

    }

    @Override
    public void onUploadItemSuccess(UploadTask task, String key, ResponseInfo response, JSONObject data) {

    }

    @Override
    public void onUploadItemProgress(UploadTask task, String key, double percent) {

    }

    @Override
    public void onUploadTaskFailure(UploadTask task, String key, int code, String msg, LinkedList<String> successKeys, LinkedList<String> failKeys) {

    }
}
