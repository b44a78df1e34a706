/*
 * Handles upload results for log files. The task maps each key to a File. On a per-key error or
 * completion, the listener marks that file's name through LogUtils.markLogUploaded and then calls
 * LogUtils.deleteOldLogs. Progress is ignored, and the overall finish is only logged.
 */
package tv.miroro.record.utils;

import com.qiniu.android.http.ResponseInfo;

import java.io.File;
import java.util.LinkedList;

import org.json.JSONObject;

import tv.miroro.record.network.QiNiuUploadTask;

final class LogUploadListener implements QiNiuUploadTask.onUploadTaskListener {
    @Override
    public void onError(QiNiuUploadTask task, String currentKey, int number, String response, LinkedList<String> failedKeys, LinkedList<String> successKeys) {
        LogUtils.debug("uploadLogFile", "onUploadTaskFailure : " + number + "," + response);
        File file = (File) task.getData(currentKey);
        if (file != null) {
            LogUtils.markLogUploaded(file.getName());
            LogUtils.deleteOldLogs();
        }
        // The error path also drops the key's data from the task, which the completion path leaves
        // in place.
        task.removeData(currentKey);
    }

    @Override
    public void onProgress(QiNiuUploadTask task, String currentKey, double percent) {

    }

    @Override
    public void onFinish(QiNiuUploadTask task, LinkedList<String> failedKeys, LinkedList<String> successKeys) {
        LogUtils.debug("uploadLogFile", "onUploadTaskFinish");
    }

    @Override
    public void onComplete(QiNiuUploadTask task, String currentKey, ResponseInfo info, JSONObject response) {
        LogUtils.debug("uploadLogFile", "onUploadItemComplete : " + currentKey);
        File file = (File) task.getData(currentKey);
        if (file != null) {
            LogUtils.markLogUploaded(file.getName());
            LogUtils.deleteOldLogs();
        }
    }
}
